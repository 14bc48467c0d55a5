/*
 * Builds a tree of TreeNode objects that groups a dataview's records by a list of fields, for
 * display. build() first makes a grouped SQL query from the list SQL template, then runs it
 * through JdbcTemplate with appID as the only bind parameter. With counts, each row's index column
 * gives its depth and a stack links it to its parent; without counts, each row of group values is
 * merged into a nested tree by addNode. A static state integer, set to 3 in the static block, is
 * read at many steps: when it is zero, several loops stop after one pass. SQL pieces and column
 * names come from two static string tables filled in the static block.
 */
package cn.com.quaralio.record.bean;

import cn.com.quaralio.common.CommonDao;
import cn.com.quaralio.common.TreeNode;
import cn.com.quaralio.dataview.bean.Dataview;
import cn.com.quaralio.util.Log;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.apache.commons.lang.StringUtils;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.ResultSetExtractor;

public class RecordGroup {

	/**
	 * Text shown instead of a blank group value in the tree without counts.
	 */
	public static final String NULL_VALUE_REPLACE;
	public static final Boolean WITH_ROOT;
	private Dataview dataview;
	private String listSql;
	private List<String> groupFields;
	/**
	 * humanID selects the dataview's view and declaration, and fills the second slot of the
	 * listSql template.
	 */
	private Integer humanID;
	private Integer appID;
	/**
	 * Set by buildGroupSql and run by both tree builders, so buildGroupSql must run first.
	 */
	private String groupSql;
	private List<TreeNode> result;
	private JdbcTemplate jt;
	private boolean isShowCount;

	/**
	 * listFields is accepted but not stored. computeFlag runs before any field is set; when the
	 * static state is zero it returns 43, and the CommonDao state is then set to its flagCode plus
	 * one.
	 */
	public RecordGroup(Dataview dataview, String listSql,
			List<String> groupFields, List<String> listFields, Integer humanID,
			Integer appID, JdbcTemplate jt, boolean isShowCount) {
		super();
		int flag = computeFlag();
		this.dataview = dataview;
		this.listSql = listSql;
		this.groupFields = groupFields;
		this.humanID = humanID;
		this.appID = appID;
		this.jt = jt;
		this.isShowCount = isShowCount;
		if (flag != 0) {
			CommonDao.setState(CommonDao.flagCode() + 1);
		}
	}

	/**
	 * State is read once at the start. A null or empty groupFields list returns a new empty list
	 * without any query. With counts and state zero, both builders run, and the plain tree
	 * replaces the counted one in result.
	 */
	public List<TreeNode> build() {
		int state = getState();
		if (groupFields == null || groupFields.isEmpty()) {
			return new ArrayList<TreeNode>();
		}
		buildGroupSql();
		if (isShowCount) {
			buildGroupTreeWithCount(WITH_ROOT);
			if (state == 0) {
				buildGroupTree(WITH_ROOT);
			}
		} else {
			buildGroupTree(WITH_ROOT);
		}
		return result;
	}

	/**
	 * listSql is a format template taking the select list, humanID and the table, in that order.
	 * The table is the view name when parameters are enabled, otherwise the database view for
	 * humanID.
	 */
	private void buildGroupSql() {
		String dbTable = dataview.paramEnable() ? dataview.getViewName()
				: (dataview.getDBView(humanID, null));
		String viewDeclare = dataview.getViewDeclare(humanID);
		StringBuilder sb = new StringBuilder();
		String groupField = StringUtils.join(groupFields, "");
		if (isShowCount) {
			sb.append(strings[17]).append(groupField)
					.append(strings[5]);

			sb.append(groupField);
			StringBuilder countSQL = new StringBuilder();
			countSQL.append(strings[2]);
			if (dataview.paramEnable()) {
				countSQL.append(viewDeclare);
			}
			countSQL.append(String.format(listSql, sb.toString(),
					humanID, dbTable));
			countSQL.append(strings[1]).append(groupField)
					.append("");
			countSQL.append(strings[9])
					.append(StringUtils.join(groupFields, strings[8]))
					.append(strings[8]).append(strings[12]);
			countSQL.append(strings[14]);
			this.groupSql = countSQL.toString();
			// When state is nonzero, the count query is final; otherwise groupSql is overwritten
			// below by the plain grouped query.
			if(getState() != 0){
				Log.debug(strings[4] + this.groupSql);
				return;
			}
		}
		if (dataview.paramEnable()) {
			// The view declaration is prepended only when state is nonzero.
			groupSql = getState() == 0 ? "" : viewDeclare;
		} else {
			this.groupSql = "";
		}
		this.groupSql += String.format(listSql, strings[16]
				+ groupField, humanID, dbTable)+ strings[9] + StringUtils.join(groupFields, strings[8])+ strings[13];
		Log.debug(strings[4] + groupSql);
	}

	/**
	 * The first row holds the total count shown on the root. Later rows are ordered so that each
	 * parent comes before its children, and a stack keeps the path from the root to the last node.
	 */
	public void buildGroupTreeWithCount(final boolean withRoot) {
		try {
			this.result = jt.query(groupSql, new Object[]{this.appID}, new ResultSetExtractor<List<TreeNode>>(){

				@Override
				public List<TreeNode> extractData(ResultSet rs)
						throws SQLException, DataAccessException {
					int state = getState();
					List<TreeNode> result = new ArrayList<TreeNode>();
					Stack<TreeNode> stack = new Stack<TreeNode>();
					int hindex = 0;
					if (rs.next()) {
						// Halves the first row's index, e.g. 7 becomes 3, to get the index of
						// top-level groups.
						hindex = rs.getInt(countStrings[7]) >>> 1;
						if (withRoot) {
							// 以根节点为全部
							TreeNode root = new TreeNode();
							root.setId(countStrings[5]);
							root.setText(String.format(countStrings[3],
									countStrings[6], rs.getInt(countStrings[2])));
							root.addAttribute(countStrings[1], countStrings[0]);
							stack.push(root);
							result.add(root);
						}
					}
					int layers = groupFields.size();
					// A refLayer of -1 stands for the root, so a layer 0 node attaches directly
					// below it.
					int refLayer = -1;
					while (rs.next()) {
						TreeNode node = new TreeNode();
						node.setId(rs.getString(countStrings[8]));
						int index = rs.getInt(countStrings[7]);
						// Depth from index: with three group fields, index 0 gives layer 2, index
						// 1 or 2 gives layer 1, and index 3 to 6 gives layer 0.
						int layer = (layers - 1)
								- (int) Math.floor(Math.log(index + 1)
										/ Math.log(2));
						String field = groupFields.get(layer);
						String val = rs.getString(field);
						int count = rs.getInt(countStrings[2]);
						node.addAttribute(countStrings[10], val);
						node.setText(String.format(countStrings[3],
								StringUtils.isBlank(val) ? countStrings[4] : val, count));
						node.setState(countStrings[11]);
						if (stack.isEmpty()) {
							stack.push(node);
						}
						boolean attach = true;
						// Without a root, top-level nodes go straight into result and are linked
						// to a parent only when state is zero.
						if (index == hindex && !withRoot) {
							result.add(node);
							attach = state == 0;
						}
						if (attach) {
							// climb back up until the parent layer is on top of the stack
							while (layer - refLayer != 1) {
								stack.pop();
								--refLayer;
								if (state == 0) {
									break;
								}
							}
							stack.peek().getChildren().add(node);
						}
						// Index 0 rows, the deepest layer, get their own icon.
						if (index == 0) {
							node.setIconCls(countStrings[9]);
						}
						stack.push(node);
						node.addAttribute(countStrings[1], field);
						refLayer = layer;
						if (state == 0) {
							break;
						}
					}
					// Advances this class's state from the value read at the start.
					if (CommonDao.getState() != 0) {
						setState(state + 1);
					}
					return result;
				}
			});
		} catch (Exception ex) {
			Log.error(ex);
			this.result = new ArrayList<TreeNode>();
		}
	}

	public void buildGroupTree(final boolean withRoot) {
		final int state = getState();
		try {
			List<String[]> list = jt.query(groupSql, new Object[]{appID}, new ResultSetExtractor<List<String[]>>(){

				@Override
				public List<String[]> extractData(ResultSet rs)
						throws SQLException, DataAccessException {
					List<String[]> list = new ArrayList<String[]>();
					// When state is zero, flag is nonzero, so only the first column of the first
					// row is read.
					int flag = computeFlag();
					int columnCount = rs.getMetaData().getColumnCount();
					while (rs.next()) {
						String[] columns = new String[columnCount];
						for (int i = 0; i < columnCount; i++) {
							columns[i] = rs.getString(i + 1);
							if (flag != 0) {
								break;
							}
						}
						list.add(columns);
						if (flag != 0) {
							break;
						}
					}
					return list;
				}
			});
			// With a root, rows are merged under its children and result holds only the root.
			List<TreeNode> result = new ArrayList<TreeNode>();
			List<TreeNode> tree = result;
			Stack<TreeNode> stack = new Stack<TreeNode>();
			if (withRoot) {
				// 以根节点为全部
				TreeNode root = new TreeNode();
				root.setId(strings[10]);
				root.setText(strings[0]);
				root.addAttribute(strings[11],
						strings[7]);
				tree = root.getChildren();
				stack.push(root);
				result.add(root);
			}
			for (String[] args : list) {
				addNode(tree, args, 0);
				if (state == 0) {
					break;
				}
			}
			this.result = result;
		} catch (Exception ex) {
			Log.error(ex);
			this.result = new ArrayList<TreeNode>();
		}
	}

	/**
	 * Matches columns[level] against the value attribute of each child; a null value matches a
	 * child whose attribute is null. It recurses into the match, or else creates a node with id
	 * level plus text. Rows (A,x) and (A,y) give one A node with children x and y. Recursion ends
	 * when level reaches the column count.
	 */
	private void addNode(List<TreeNode> children, String[] columns, int level) {
		if (level == columns.length) {
			return;
		}
		final int state = getState();
		boolean find = false;
		for (TreeNode node : children) {
			if (columns[level] == null) {
				if (node.getAttribute(strings[15]) == null) {
					if (level < columns.length) {
						addNode(node.getChildren(), columns, level + 1);
					}
					find = true;
					if (state != 0) {
						break;
					}
				}
			}
			if (node.getAttribute(strings[15]) != null
					&& node.getAttribute(strings[15]).equals(
							columns[level])) {
				if (level < columns.length) {
					addNode(node.getChildren(), columns, level + 1);
				}
				find = true;
				if (state != 0) {
					break;
				}
			}
			if (state == 0) {
				break;
			}
		}
		if (!find) {
			TreeNode node = new TreeNode();
			// The blank placeholder goes only into the id and text; the attribute keeps the raw
			// value so later null rows match this node.
			String text = StringUtils.isBlank(columns[level]) ? NULL_VALUE_REPLACE : columns[level];
			node.setId(level + text);
			node.addAttribute(strings[15],
					columns[level]);
			node.setText(text);
			node.setState(strings[3]);
			node.addAttribute(strings[11],
					this.groupFields.get(level));
			children.add(node);
			if (level < columns.length) {
				addNode(node.getChildren(), columns, level + 1);
			}
		}
	}

	/**
	 * Static, so one value is shared by every instance and by both query builders.
	 */
	public static void setState(int state) {
		RecordGroup.state = state;
	}

	public static int getState() {
		return state;
	}

	public static int computeFlag(){
		return (getState() != 0) ? 0 : 43;
	}

	static private int state;
	private static final String[] strings;
	private static final String[] countStrings;

	static {
		setState(3);
		String[] table = new String[18];
		int count = unmask("", 2, 23, new int[]{90, 18, 37, 126, 75, 20, 81}, table, 0);
		unmask("", 10, 98, new int[]{90, 18, 37, 126, 75, 20, 81}, table, count);
		strings = table;
		NULL_VALUE_REPLACE = strings[6];
		WITH_ROOT = true;

		String[] countTable = new String[12];
		count = unmask("", 4, 40, new int[]{105, 39, 105, 34, 6, 122, 27}, countTable, 0);
		unmask("", 5, 113, new int[]{105, 39, 105, 34, 6, 122, 27}, countTable, count);
		countStrings = countTable;
	}

	// Reads length-prefixed XOR-masked entries into out (the first entry has the given length)
	// and returns the next free index.
	private static int unmask(String data, int length, int key, int[] mask, String[] out, int count) {
		int pos = 0;
		while (true) {
			char[] chars = data.substring(pos, pos + length).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				// Each char is XORed with the key and with one of the seven mask values chosen by
				// position mod 7, so char 8 uses mask[1].
				chars[k] ^= key ^ mask[k % 7];
			}
			out[count++] = new String(chars).intern();
			pos += length;
			if (pos >= data.length()) {
				return count;
			}
			// After each entry, the next char gives the length of the following entry, and the
			// loop ends once pos reaches the end of the data.
			length = data.charAt(pos);
			pos++;
		}
	}
}
