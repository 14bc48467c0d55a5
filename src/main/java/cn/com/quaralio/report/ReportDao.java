/*
 * Reads and updates report records through the inherited CommonDao helpers. Every query text and
 * map key comes from a static string table that is filled once when the class loads and is read by
 * index. getReportList builds a report tree and falls back to a second query when the first
 * returns nothing. execListMultiple then expands that tree's nodes in place with children from
 * further queries.
 */
package cn.com.quaralio.report;

import cn.com.quaralio.common.CommonDao;
import cn.com.quaralio.common.TreeNode;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.stereotype.Component;

/**
 * 报表
 */
@Component
public class ReportDao extends CommonDao {
    /**
     * Each method reads entries by fixed index, so the order in which the static block decodes
     * entries must match those indexes.
     */
    private static final String[] STRINGS;

    static {
        // Both decodeAll calls fill this one array, and the second starts at the index the first
        // returned, so together they must fill exactly 19 slots.
        String[] decoded = new String[19];
        int count = decodeAll(decoded, 0, "", '\u00d8', 1);
        decodeAll(decoded, count, "", '\u0271', 40);
        STRINGS = decoded;
    }

    /**
     * 解码一串分段文本：第一段长度单独给出，之后每段以一个长度字符开头
     */
    private static int decodeAll(String[] target, int count, String encoded, int length, int mask) {
        // Decodes a segment of the current length, then reads the next character as the next
        // segment's length; for example, a first length of 2 over five characters covers positions
        // 0-1, position 2 gives the next length, and a length of 2 covers 3-4, ending the loop.
        // Returns the next free index so a later call can continue there.
        int pos = 0;
        while (true) {
            target[count++] = decode(encoded.substring(pos, pos + length), mask);
            pos += length;
            if (pos >= encoded.length()) {
                return count;
            }
            length = encoded.charAt(pos);
            pos++;
        }
    }

    private static String decode(String chunk, int mask) {
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            // The key is chosen by position modulo 7, so it repeats every seven characters, and
            // applying the same XOR again restores the input.
            chars[index] = (char) (chars[index] ^ (mask ^ keyAt(index % 7)));
            index++;
        } while (index < chars.length);
        // Interning makes equal decoded entries share one instance.
        return new String(chars).intern();
    }

    /**
     * Positions 0 to 5 get their own values, and position 6 falls to the default.
     */
    private static int keyAt(int position) {
        switch (position) {
            case 0:
                return 100;
            case 1:
                return 42;
            case 2:
                return 66;
            case 3:
                return 60;
            case 4:
                return 32;
            case 5:
                return 78;
            default:
                return 28;
        }
    }

    /**
     * 查找所有的定义ID对应的报表
     * 
     * @param actDefID
     * @param partID
     * @param recID
     * @return 报表列表 模板 根据活动ID和流水号来查找所有的报表
     */
    public List<TreeNode> getReportList(int actDefID, int partID, int recID) {
        // The first query uses all three ids; if it yields no nodes, a query using only actDefID
        // and recID replaces it, and that result is returned even if empty.
        List<TreeNode> list = makeTree(String.format(STRINGS[16], actDefID, partID, recID));
        if (list.isEmpty()) {
            list = makeTree(String.format(STRINGS[17], actDefID, recID));
        }
        return list;
    }

    /**
     * 保存打印次数
     * 
     * @param reportID
     * @param recID
     * @param userName
     */
    public int savePrintLog(int reportID, int recID, String userName) {
        int ret = 0;
        // The update runs only when the count query returns exactly 1, so any other count returns
        // 0.
        if (queryForObject(STRINGS[5], Integer.class, reportID) == 1) {
            ret = update(STRINGS[8], reportID, recID, userName);
        }
        return ret;
    }

    /**
     * 获取报表设计文件
     * 
     * @param reportId
     */
    public InputStream getReportDesign(int reportId) {
        // Only the first column of the first row is read, and a missing row or a null column gives
        // null rather than an empty stream.
        return query(STRINGS[7], new Object[] { reportId },
                new ResultSetExtractor<InputStream>() {
                    @Override
                    public InputStream extractData(ResultSet rs)
                            throws SQLException, DataAccessException {
                        if (rs.next()) {
                            byte[] design = rs.getBytes(1);
                            return design == null ? null : new ByteArrayInputStream(design);
                        }
                        return null;
                    }
                });
    }

    /**
     * 取得报表的信息
     * 
     * @param reportID
     */
    public Map<String, Object> getReportInfo(int reportID) {
        List<Map<String, Object>> list = queryForList(STRINGS[9], reportID);
        // Only the first row is returned, or null when there are none.
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * 更新打印次数
     * 
     * @param recId
     * @param reportId
     * @param remainCounts
     */
    public void updateRemainCounts(int recId, int reportId,
            Integer remainCounts) {
        // Stores one less than the given value, so a null remainCounts throws NullPointerException
        // on unboxing.
        update(STRINGS[10], remainCounts - 1, recId, reportId);
    }

    public void insertPrintCount(Integer recID, Integer reportID) {
        // recID and reportID are repeated in the order the query's five placeholders expect.
        update(STRINGS[0], recID, reportID, reportID, recID, reportID);
    }

    /**
     * 取得最新的报表树，可重复打印次数，直接更新到attributes中
     * 
     * @param list
     */
    public void execListMultiple(List<TreeNode> list, Integer recID) {
        // The caller's list is changed in place, so it must support removal through its iterator.
        if (list != null && !list.isEmpty()) {
            Iterator<TreeNode> iterator = list.iterator();
            while (iterator.hasNext()) {
                TreeNode node = iterator.next();
                Map<String, Object> info = queryForMap(STRINGS[3], node.getId());

                // 如果模板参数为空则根据活动取得
                if ("".equals(Objects.toString(info.get(STRINGS[15]), ""))) {
                    List<TreeNode> children = makeTree(String.format(STRINGS[12],
                            info.get(STRINGS[4]), info.get(STRINGS[13]), recID));
                    if (children.isEmpty()) {
                        // A node with no children is dropped from the caller's list.
                        iterator.remove();
                        continue;
                    }

                    for (TreeNode child : children) {
                        if (StringUtils.isBlank(child.getText())) {
                            child.setText("");
                        }
                        // Each child gets its own copy of the parent's attributes, so changing one
                        // child's map leaves its siblings and the parent unchanged.
                        Map<String, Object> attributes = new HashMap<String, Object>();
                        attributes.putAll(node.getAttributes());
                        attributes.put(STRINGS[11], node.getId());
                        attributes.put(STRINGS[18], node.getText());
                        attributes.put(STRINGS[14], child.getId());
                        child.setAttributes(attributes);
                    }

                    node.setChildren(children);
                    node.setIconCls(STRINGS[6]);
                    node.getAttributes().put(STRINGS[2], STRINGS[1]);
                }
            }
        }
    }
}
