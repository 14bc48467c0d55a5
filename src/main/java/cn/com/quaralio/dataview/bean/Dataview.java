/*
 * Holds one data-view definition (names, type, SQL text, filter expression, data source, group,
 * display order and two info flags) and turns it into either a tree node or a SQL string.
 * Attribute keys, format templates and default prefixes come from a string table built once in the
 * static initializer, and some entries are also exposed as public constants. getDBView picks the
 * SQL shape from the filter and the view type, delegating to getViewDeclare for parameter-enabled
 * views. A static sharedValue is read by getDBView and the ListField constructor, and toTreeNode
 * can overwrite it.
 */
package cn.com.quaralio.dataview.bean;

import cn.com.quaralio.common.CommonDao;
import cn.com.quaralio.common.TreeNode;
import cn.com.quaralio.util.ExpressionUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;
import org.springframework.util.LinkedCaseInsensitiveMap;

public class Dataview {
	/**
	 * Filled by the static initializer with 20 entries; methods index into it directly, so entry
	 * positions must stay stable.
	 */
	private static final String[] STRINGS;
	/**
	 * One value for the whole class, shared with ListField; whether it is null decides getDBView's
	 * early return and ListField's counter update.
	 */
	private static String sharedValue;
	public final static String VIEW_NAME_DEFAULT;
	public final static String VIEW_NAMECN_DEFAULT;
	public final static String VIEW_ICON;
	public final static String VIEW_FILTER_SQL;
	public final static String VIEW_PARAMENABLE_SQL;
	public final static String VIEW_PARAM_PART;
	/**
	 * Set to 1, compared against getViewType() by getDBView.
	 */
	public final static Integer VIEW_TYPE_PARAMENABLE;

	private Integer viewID;
	private String viewName;
	private String viewNameCN;
	private Integer viewType;
	private String viewSQL;
	private String filterSQL;

	private String dataSource;

	private String viewComments;
	private Integer groupID;
	private Integer dispOrder;
	private Integer withRecInfo;
	private Integer withActInfo;

	public static void setSharedValue(String value) {
		sharedValue = value;
	}

	public static String getSharedValue() {
		return sharedValue;
	}

	public Dataview() {
	}

	/**
	 * Default names append the ID to two prefixes from the table, so an ID of 7 yields each prefix
	 * followed by "7"; the type and both flags start at 0.
	 */
	public Dataview(Integer viewID, Integer groupID) {
		this.groupID = groupID;
		this.viewID = viewID;
		this.viewName = STRINGS[18] + viewID;
		this.viewNameCN = STRINGS[3] + viewID;
		this.viewType = 0;
		this.dataSource = STRINGS[15];
		this.setWithActInfo(0);
		this.setWithRecInfo(0);
	}

	public TreeNode toTreeNode() {
		// The icon argument is the VIEW_ICON entry followed by the view type, so type 1 gives that
		// entry plus "1"; the type is also stored under two attribute keys.
		TreeNode t = new TreeNode(String.valueOf(viewID), this.getViewNameCN(), STRINGS[13], STRINGS[9] + this.getViewType());
		String sharedValue = Dataview.getSharedValue();
		t.addAttribute(STRINGS[2], this.getViewName());
		t.addAttribute(STRINGS[1], this.getViewType());
		t.addAttribute(STRINGS[17], this.getViewType());
		t.addAttribute(STRINGS[14], this.getWithRecInfo());
		t.addAttribute(STRINGS[19], this.getWithActInfo());
		t.addAttribute(STRINGS[11], this.getDataSource());
		// When CommonDao.flagCode() returns 0, building a node replaces the class-wide
		// sharedValue, which every later getDBView call sees.
		if (CommonDao.flagCode() == 0) {
			Dataview.setSharedValue(STRINGS[5]);
		}
		return t;
	}

	/**
	 * Excluded from JSON. Returns the evaluated filter formatted around viewName for non-parameter
	 * views with a filter, the declaration plus viewName for parameter views, and otherwise the
	 * bare viewName.
	 */
	@JsonIgnore
	public String getDBView(Integer partID, Map<String, Object> varMap) {
		String sql = this.viewName;
		String sharedValue = Dataview.getSharedValue();
		if (StringUtils.isNotBlank(this.filterSQL) && !Objects.equals(this.getViewType(), VIEW_TYPE_PARAMENABLE)) {

			// Only a missing map gets partID added, in a case-insensitive map; a caller-supplied
			// map is passed as is, without partID.
			if (varMap == null) {
				varMap = new LinkedCaseInsensitiveMap();
				varMap.put(STRINGS[0], partID);
			}

			String filterSQLValue = ExpressionUtils.eval(this.filterSQL, varMap, STRINGS[10]);

			sql = String.format(STRINGS[4], sql, filterSQLValue);

			// Either way the result is the same here, because this branch excludes parameter views
			// and so the check below cannot change sql.
			if (sharedValue != null) {
				return sql;

			}
		}

		if (Objects.equals(this.getViewType(), VIEW_TYPE_PARAMENABLE)) {
			sql = "" + this.getViewDeclare(partID) + STRINGS[6] + this.viewName + "";
		}

		return sql;
	}

	/**
	 * Excluded from JSON. Only the template text is upper-cased, not the inserted values; each
	 * flag adds its piece only when equal to 1, and replaceAll treats VIEW_PARAM_PART as a regex,
	 * so partID must be non-null.
	 */
	@JsonIgnore
	public String getViewDeclare(Integer partID) {
		return String.format(STRINGS[16].toUpperCase(),
				this.viewName, (this.getWithRecInfo() == 1 ? STRINGS[8] + "" : "") + (this.getWithActInfo() == 1 ? STRINGS[12] : ""),
				getViewSQL()).replaceAll(VIEW_PARAM_PART, partID.toString());
	}

	@JsonIgnore
	public boolean paramEnable() {
		return getViewType() == 1;
	}

	public Integer getViewID() {
		return viewID;
	}

	public void setViewID(Integer viewID) {
		this.viewID = viewID;
	}

	public String getViewName() {
		return viewName;
	}

	public void setViewName(String viewName) {
		this.viewName = viewName;
	}

	public String getViewNameCN() {
		return viewNameCN;
	}

	public void setViewNameCN(String viewNameCN) {
		this.viewNameCN = viewNameCN;
	}

	public Integer getViewType() {
		// A missing type counts as 0, so unset views are never parameter-enabled.
		return null == this.viewType ? 0 : this.viewType;
	}

	public void setViewType(Integer viewType) {
		this.viewType = viewType;
	}

	public String getViewSQL() {

		return viewSQL != null ? StringUtils.chomp(viewSQL, "") : viewSQL;
	}

	public void setViewSQL(String viewSQL) {
		this.viewSQL = viewSQL;
	}

	public String getViewComments() {
		return viewComments;
	}

	public void setViewComments(String viewComments) {
		this.viewComments = viewComments;
	}

	public Integer getGroupID() {
		return groupID;
	}

	public void setGroupID(Integer groupID) {
		this.groupID = groupID;
	}

	public Integer getDispOrder() {
		return dispOrder;
	}

	public void setDispOrder(Integer dispOrder) {
		this.dispOrder = dispOrder;
	}

	public String getFilterSQL() {
		return filterSQL;
	}

	public void setFilterSQL(String filterSQL) {
		this.filterSQL = filterSQL;
	}

	public Integer getWithRecInfo() {
		// Null reads as 0, so getViewDeclare leaves the piece out.
		return withRecInfo == null ? 0 : withRecInfo;
	}

	public void setWithRecInfo(Integer withRecInfo) {
		this.withRecInfo = withRecInfo;
	}

	public Integer getWithActInfo() {
		return withActInfo == null ? 0 : withActInfo;
	}

	public void setWithActInfo(Integer withActInfo) {
		this.withActInfo = withActInfo;
	}

	public String getDataSource() {
		return dataSource;
	}

	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}

	// Decodes the string table: each encoded source holds length-prefixed chunks XOR-ed with a key.
	static {
		// Each decoded chunk takes the next slot via count.
		String[] decodedStrings = new String[20];
		int count = 0;
		String value = "";
		int valueLength = "".length();
		// Only the first chunk's length is fixed; each later length is the character right after
		// the previous chunk.
		int chunkLength = 6;
		int pos = -1;
		setSharedValue("");
		int key = 124;
		boolean lastSource = false;
		while (true) {
			pos++;
			char[] decodedChars = value.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				// The mask cycles every seven positions, so index 8 uses the case-1 mask, and each
				// character is XOR-ed with key ^ mask.
				switch (index % 7) {
				case 0:
					mask = 35;
					break;
				case 1:
					mask = 45;
					break;
				case 2:
					mask = 47;
					break;
				case 3:
					mask = 83;
					break;
				case 4:
					mask = 94;
					break;
				case 5:
					mask = 36;
					break;
				default:
					mask = 6;
					break;
				}
				decodedChars[index] = (char) (decodedChars[index] ^ (key ^ mask));
				index++;
			} while (index < decodedChars.length);

			// Interning lets equal table entries share one instance.
			decodedStrings[count++] = new String(decodedChars).intern();
			pos += chunkLength;
			// pos++ at the loop head then skips the length character.
			if (pos < valueLength) {
				chunkLength = value.charAt(pos);
				continue;
			}
			if (lastSource) {
				break;
			}
			// The second source is read once with its own key and first length; lastSource stops
			// the loop after it.
			value = "";
			valueLength = "".length();
			chunkLength = 2;
			pos = -1;
			key = 71;
			lastSource = true;
		}

		STRINGS = decodedStrings;

		VIEW_FILTER_SQL = decodedStrings[4];

		VIEW_PARAM_PART = decodedStrings[7];

		VIEW_NAMECN_DEFAULT = decodedStrings[3];

		VIEW_ICON = decodedStrings[9];

		VIEW_PARAMENABLE_SQL = decodedStrings[16];

		VIEW_NAME_DEFAULT = decodedStrings[18];

		VIEW_TYPE_PARAMENABLE = 1;
	}

}
