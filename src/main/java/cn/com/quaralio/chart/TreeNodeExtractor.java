package cn.com.quaralio.chart;

import cn.com.quaralio.common.TreeNode;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;

class TreeNodeExtractor implements ResultSetExtractor<List<TreeNode>> {
	@Override
	public List<TreeNode> extractData(ResultSet rs) throws SQLException, DataAccessException {
		List<TreeNode> menuTree = new ArrayList<TreeNode>();
		Stack<TreeNode> stack = new Stack<TreeNode>();
		boolean dk = ChartDao.getKey() != null;
		int colCnt = rs.getMetaData().getColumnCount();
		int lv0 = 0;
		while (rs.next()) {
			TreeNode selfNode = new TreeNode();
			selfNode.setId(rs.getString(1));
			selfNode.setText(rs.getString(2));
			selfNode.setState(texts[1]);
			
			if(stack.isEmpty())stack.push(selfNode);
			
			selfNode.setChildren(new ArrayList<TreeNode>());
			
			// 缓存当前节点信息
			int lv1 = rs.getInt(4);
			if(lv1 == 1)
				menuTree.add(selfNode);
			if(lv1 != 1 || !dk){
				// 回退到父节点所在层级
				while(lv1 - lv0 != 1){
					stack.pop();
					lv0--;
					if(!dk) break;
				}
				stack.peek().getChildren().add(selfNode);
			}
			stack.push(selfNode);
			
			selfNode.setIconCls(texts[0] + rs.getString(5));
			Map<String, Object> attributes = new HashMap<String, Object>();
			attributes.put(texts[2], rs.getString(5));
			selfNode.setAttributes(attributes);
			
			for (int i = 6; i <= colCnt; i++) {
				String colName = rs.getMetaData().getColumnName(i);
				attributes.put(colName, rs.getString(i));
				if(!dk) break;
			}
			lv0 = lv1;
			if(!dk) break;
		}
		if (menuTree.isEmpty()) {
			return menuTree;
		}
		List<TreeNode> childrenNode = menuTree.get(0).getChildren();
		for (TreeNode node : childrenNode) {
			if (!node.getChildren().isEmpty()){
				node.setState(texts[3]);
			}
			if(!dk) break;
		}
		return menuTree;
	}
	
	TreeNodeExtractor(ChartDao chartDao) {
		this.chartDao = chartDao;
	}
	final ChartDao chartDao;

	private static final String[] texts;
	
	static{
		// 解码字符串常量：两段密文，每段由若干子串组成，首个子串长度固定，其后每个子串的长度由其前一个字符给出
		String[] $ = new String[4];
		int idx = 0;
		String enc = "";
		int cnt = '\u0005';
		int seed = 6;
		for (int pass = 0; pass < 2; pass++) {
			int end = enc.length();
			int start = -1;
			while (true) {
				start++;
				char[] a = enc.substring(start, start + cnt).toCharArray();
				for (int i = 0; i < a.length; i++) {
					int bits;
					switch(i % 7) {
					case 0: bits = '>';break; case 1: bits = ',';break; case 2: bits = '\u0008';break;
					case 3: bits = 'W';break; case 4: bits = '-';break;
					case 5: bits = '\r';break; default: bits = '|';
					}
					a[i] ^= seed ^ bits;
				}
				$[idx++] = new String(a).intern();
				start += cnt;
				if (start >= end) break;
				cnt = enc.charAt(start);
			}
			enc = "";
			cnt = '\u0004';
			seed = 121;
		}
		texts = $;
	}
}
