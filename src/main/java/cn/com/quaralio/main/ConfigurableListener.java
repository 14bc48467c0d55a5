/*
 * Base for event listeners whose settings are rows in a database, selected by the listener's uuid.
 * getAttributes runs one query through a lazily created JdbcTemplate and caches a map built from
 * two columns of the result; reload clears the cache and queries again. The SQL text and the two
 * column names are decoded in the static block before any instance exists. uuid and dataSource
 * must both be set before the first getAttributes call, which EventManager does through the
 * setters before it registers an instance.
 */
package cn.com.quaralio.main;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.ResultSetExtractor;

public abstract class ConfigurableListener implements EventListener {
	@Autowired
	protected DataSource dataSource;
	@Autowired
	protected String uuid;
	
	private JdbcTemplate jdbcTemplate;
	/**
	 * null means not loaded yet; getAttributes fills it on first access.
	 */
	protected Map<String,String> attributes = null;
	
	private final static String ATTRIBUTES_QUERY;
	// column names read by the attribute extractor
	private final static String[] COLUMNS = new String[2];

	static {
		// Decoded by XOR with 121 XOR queryKeyAt(i), the same scheme as the column names but with
		// its own key cycle.
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ (121 ^ queryKeyAt(i)));
		}
		ATTRIBUTES_QUERY = new String(chars).intern();

		// packed strings: the first has length 8, every later one is preceded by its length char
		String packed = "";
		// Layout trace: the first name spans chars 0 to 7, the char at position 8 gives the second
		// name's length n, and that name spans positions 9 to 8+n; the loop ends when pos reaches
		// the end.
		int length = 8;
		int pos = 0;
		int index = 0;
		while (true) {
			chars = packed.substring(pos, pos + length).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				chars[i] = (char) (chars[i] ^ (74 ^ columnKeyAt(i)));
			}
			COLUMNS[index++] = new String(chars).intern();
			pos += length;
			if (pos >= packed.length())
				break;
			length = packed.charAt(pos++);
		}
	}
	
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	
	public Map<String, String> getAttributes() {
		// Loads only when the cache is null, so setAttributes(null) also forces a fresh query on
		// the next call.
		if(attributes==null){
			String sql = ATTRIBUTES_QUERY;
			// uuid is bound as the query's only parameter.
			attributes = getJdbcTemplate().query(sql,
					new Object[] { uuid }, new ResultSetExtractor<Map<String,String>>(){
						@Override	
						public Map<String, String> extractData(ResultSet rs) throws SQLException,
								DataAccessException {
						// EventObject's static block sets its flag true, so flag here is false and
						// the loop reads every row.
						boolean flag = EventObject.isNotFlag();
						Map<String,String> map = new HashMap<String,String>();
						while (rs.next()) {
							// First column is the key and second the value; when a key repeats,
							// the last row's value wins.
							map.put(rs.getString(COLUMNS[0]), rs.getString(COLUMNS[1]));
							if (flag)
								break;
						}
						return map;
					}});}
		return attributes;
	}
	
	
	public void setAttributes(Map<String, String> attributes) {
		this.attributes = attributes;
	}
	
	public DataSource getDataSource() {
		return dataSource;
	}
	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}
	
	public JdbcTemplate getJdbcTemplate() {
		// Built from whatever dataSource holds at the first call; a later setDataSource does not
		// replace an existing template.
		if(jdbcTemplate==null)
			jdbcTemplate = new JdbcTemplate(dataSource);
		return jdbcTemplate;
	}
	public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}
	
	public void reload(){
		// Cleared first so getAttributes runs the query again instead of returning the cached map.
		this.attributes = null;
		getAttributes();
	}

	private static int queryKeyAt(int position) {
		switch (position % 7) {
		case 0: return 60;
		case 1: return 20;
		case 2: return 125;
		case 3: return 37;
		case 4: return 32;
		case 5: return 63;
		default: return 122;
		}
	}

	private static int columnKeyAt(int position) {
		switch (position % 7) {
		case 0: return 102;
		case 1: return 13;
		case 2: return 84;
		case 3: return 112;
		case 4: return 23;
		case 5: return 127;
		default: return 37;
		}
	}
}
