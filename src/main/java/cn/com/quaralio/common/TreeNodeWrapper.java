/*
 * Turns the row a JDBC ResultSet currently points at into a TreeNode without moving the cursor, so
 * callers must call next() before each getTreeNode. The first four columns build the node, column
 * five sets its checked flag, and any later columns become named attributes. A static block fills
 * the strings table once, when the class loads. getTreeNode uses those entries as the node state
 * and as the column type names it tests. An optional LobHandler, shared by every call, reads
 * columns of one matched type as String text.
 */
package cn.com.quaralio.common;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.support.lob.LobHandler;

/**
 * 树节点包装器<br>
 * 把结果集的一行当做可用数据的封装
 */
public class TreeNodeWrapper {
	private ResultSet rs;
	private LobHandler lobHandler;
	private static final String[] strings;

	static {
		// 解码字符串常量
		String encoded = "";
		String[] decoded = new String[3];
		int count = 0;
		int chunkLength = 4;
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				chars[j] = (char) (chars[j] ^ (86 ^ keyAt(j % 7)));
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos >= encoded.length()) {
				break;
			}
			chunkLength = encoded.charAt(pos);
		}
		strings = decoded;
	}

	private static int keyAt(int index) {
		switch (index) {
		case 0:
			return 96;
		case 1:
			return 68;
		case 2:
			return 10;
		case 3:
			return 111;
		case 4:
			return 14;
		case 5:
			return 18;
		default:
			return 117;
		}
	}

	public TreeNodeWrapper(ResultSet rs) {
		this(rs, null);
	}
	
	public TreeNodeWrapper(ResultSet rs, LobHandler lobHandler) {
		this.rs = rs;
		this.lobHandler = lobHandler;
	}
	
	/**
	 * 获取当前的树节点.
	 */
	public TreeNode getTreeNode() throws SQLException {
		// Columns are read by position, so a query must put the four node values in columns 1 to
		// 4, in the order TreeNode's constructor takes them.
		TreeNode node = new TreeNode(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4));
		node.setState(strings[0]);
		
		// With four or fewer columns the node gets no checked flag and no attributes.
		if (rs.getMetaData().getColumnCount() <= 4) return node;
		
		// Only the value 1 marks the node checked; 0, any other number, or SQL NULL (which getInt
		// reads as 0) leaves it unchecked.
		node.setChecked(rs.getInt(5) == 1);
		
		for (int i=6; i<=rs.getMetaData().getColumnCount(); i++) {
			// 字段类型名称
			String typeName = rs.getMetaData().getColumnTypeName(i); 
			Object value = null;
			
			// If the type matches but no LobHandler was given, this branch is skipped and the
			// column falls through to the checks below.
			if (strings[1].equalsIgnoreCase(typeName) && lobHandler != null) {
				value = lobHandler.getClobAsString(rs, i);
			} else if (strings[2].equalsIgnoreCase(typeName)) {
				// 该类型字段不读取，值为null
				value = null;
			} else {
				value = rs.getObject(i);
			}
			// Attributes are keyed by column label, so an alias in the SQL names the attribute;
			// with 7 columns, columns 6 and 7 give two attributes.
			node.addAttribute(rs.getMetaData().getColumnLabel(i), value);
		}
		return node;
	}
}
