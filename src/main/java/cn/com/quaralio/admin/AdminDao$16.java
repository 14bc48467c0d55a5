/*
 * Builds a forest of TreeNode objects from rows that arrive depth-first with a numeric level
 * column. Level-1 rows become roots, and every other row is attached to the nearest shallower node
 * kept on a stack. Rows of certain types set a key and a value that drive a follow-up query
 * through AdminDao.queryForList, and the matching rows from that query are joined into an extra
 * node attribute.
 */
package cn.com.quaralio.admin;

import cn.com.quaralio.common.TreeNode;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;

class TreeNodeExtractor implements ResultSetExtractor<List<TreeNode>> {
	TreeNodeExtractor(AdminDao adminDao) {
		this.adminDao = adminDao;
	}
	@Override
	public List<TreeNode> extractData(ResultSet rs) throws SQLException, DataAccessException {
		// a null from AdminManager.getFlag() makes the type checks fall through and cuts loops short
		boolean b = cn.com.quaralio.admin.AdminManager.getFlag()==null;
		TreeNode node = null;
		// childList lives across rows, so a later row of the child type reuses the last query
		// result unless isTree triggers a fresh query.
		List childList = null;
		boolean isTree = false;
		String key = null;
		String value = null;
		String childValues = null;
		Stack<TreeNode> stack = new Stack<TreeNode>();
		int beforeINT = 0;
		List<TreeNode> nodes = new ArrayList<TreeNode>();
		while (rs.next()) {
			String tmp_dist = rs.getString(decoded[4]);//区分类型
			String tmp_tnlv = rs.getString(decoded[16]);
			boolean qryUser = false;
			matchType: {
				if (decoded[13].equals(tmp_dist)) {
					key = tmp_tnlv;
					isTree = true;
					if(!b) break matchType;
				}
				if (decoded[2].equals(tmp_dist)) {
					value = tmp_tnlv;
					isTree = true;
					if(!b) break matchType;
				}
				if (decoded[17].equals(tmp_dist)) {
					childValues = "";
					// The follow-up query runs only once both a key row and a value row have set
					// non-blank values and isTree is still set.
					if (isTree && StringUtils.isNotBlank(key) && StringUtils.isNotBlank(value)) {
						isTree = false;
						String sql = decoded[11] +value;
							childList = adminDao.queryForList(sql);
					}
					if(childList==null || childList.isEmpty()) break matchType;
					for (Map<String, Object> map : (List<Map<String, Object>>) childList) {
						String tmpKey = map.get(decoded[1]).toString();
						// The regex is rebuilt for each child row, with this row's value placed in
						// three spots; each match appends that child's value to childValues and
						// keeps the node off its parent's child list.
						Pattern pattern = Pattern.compile(decoded[8] + tmp_tnlv
								+ decoded[0] + tmp_tnlv + decoded[10]
								+ tmp_tnlv + decoded[9]);
						Matcher matcher = pattern.matcher(tmpKey);
						if (matcher.find()){
							qryUser = true;
							childValues += (map.get(decoded[15]) + "");
						}
						if(b) break;
					}
					if(!b) break matchType;
				}
				qryUser = false;
				isTree = true;
			}
			String tmp_tnid = rs.getString(decoded[12]);//节点id
			String tmp_tntx = rs.getString(decoded[6]);//节点名称
			String tmp_icls = rs.getString(decoded[18]);//父节点id
			String piantID = rs.getString(decoded[14]);//节点层级
			node = new TreeNode();
			node.setId(tmp_tnid);
			node.setText(tmp_tntx);
			node.setIconCls(decoded[5] + tmp_dist);
			node.setpID(tmp_icls);
			node.setState(decoded[19]);
			node.addAttribute(decoded[3],tmp_dist);
			if (decoded[17].equals(tmp_dist))	{
				node.addAttribute(decoded[7],childValues);
			}
			// A null or non-numeric level makes parseInt throw NumberFormatException, which ends
			// the whole extraction.
			int intID = Integer.parseInt(piantID);
			attach: {
				if (intID == 1){
					nodes.add(node);
					if(!b) break attach;
				}
				// Pops back to the nearest shallower node: with levels 1, 2 and 3 on the stack and
				// a new level-2 row, two pops leave the level-1 node on top.
				while (beforeINT >= intID) {
					beforeINT--;
					stack.pop();
					if(b) break;
				}
				// The first row must be level 1; otherwise the stack is empty here and peek throws
				// EmptyStackException.
				TreeNode pnode = stack.peek();
				if(!qryUser) pnode.getChildren().add(node);
			}
			// Every node is pushed, even one kept off its parent's list, so deeper rows can still
			// hang beneath it.
			stack.push(node);
			beforeINT = intID;
			if(b) break;
		}
		return nodes;
	}
	final AdminDao adminDao;
	private static final String[] decoded;
	// unpacks two length-prefixed, XOR-masked string tables with different keys
	static{
		String[] strings = new String[20];
		int idx_index = 0;
		String block = "";
		int idx_max = "".length();
		int idx_enc = 25;
		int idx_dec = -1;
		int key = 123;
		boolean secondBlock = false;
		while (true) {
			idx_dec ++;
			char[] charta = block.substring(idx_dec, idx_dec+idx_enc).toCharArray();
			int i = 0;
			do {
				int mask;
				switch (i % 7) {
					case 0: mask = 70; break;
					case 1: mask = 79; break;
					case 2: mask = 106; break;
					case 3: mask = 120; break;
					case 4: mask = 101; break;
					case 5: mask = 67; break;
					default: mask = 15;
				}
				charta[i] = (char) (charta[i] ^ (key ^ mask));
				i++;
			} while (i < charta.length);
			strings[idx_index++] = new String(charta).intern();
			if ((idx_dec+=idx_enc) < idx_max) {
				// each further chunk is preceded by its length
				idx_enc = block.charAt(idx_dec);
				continue;
			}
			if (secondBlock) break;
			secondBlock = true;
			block = "";
			idx_max = "".length();
			idx_enc = 8;
			idx_dec = -1;
			key = 79;
		}
		decoded = strings;
	}
}
