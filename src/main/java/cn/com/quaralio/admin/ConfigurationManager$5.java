/*
 * Result-set extractor that fills a caller's map whose keys name columns, replacing each value
 * with that column's value from the query's first row; with an empty result set the map keeps the
 * values it came with.
 */
package cn.com.quaralio.admin;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;

class ConfigurationManager$5 implements ResultSetExtractor<Object>{


	private final ConfigurationManager configurationManager;/*synthetic field*/


	final Map result;


	public Object extractData(ResultSet resultSet) throws SQLException, DataAccessException {
		// only the first row is read; every key of the map is filled from it
		if (resultSet.next()) {
			// Only the values of keys already present are replaced, so the key set does not change
			// while it is iterated.
			Iterator it = this.result.keySet().iterator();
			while(it.hasNext()) {
				String key = (String) it.next();
				Object object = resultSet.getObject(key);
				this.result.put(key, object);
			}
		}
		return null;
	}

	ConfigurationManager$5(ConfigurationManager configurationManager, Map map) {
		this.configurationManager = configurationManager;
		this.result = map;
	}
}
