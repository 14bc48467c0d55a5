/*
 * Runs the main page's SQL through the inherited CommonDao helpers: navigation, proxy
 * relationships and their navigation rights, preferences, data import definitions and procedures,
 * list fields, paged view data and shortcuts. Several lists return as two-level trees built by
 * makeGroupTree from rows aliased to groupID, groupName, itemID and itemName, while the data
 * import tree links groups by parentID in memory. Proxy data spans tbProxyHuman and
 * tbProxyNavItem, both keyed by appID, humanID and proxyHumanID. During Spring initialization the
 * bean also registers itself with SmartRunnable.
 */
package cn.com.quaralio.main;

import cn.com.quaralio.common.CommonDao;
import cn.com.quaralio.common.ResultInfo;
import cn.com.quaralio.common.TreeNode;
import cn.com.quaralio.common.ValueUtils;
import cn.com.quaralio.dataview.bean.Dataview;
import cn.com.quaralio.main.bean.DataImportGroup;
import cn.com.quaralio.main.bean.Dataimport;
import cn.com.quaralio.main.bean.NavGroup;
import cn.com.quaralio.main.bean.NavItem;
import cn.com.quaralio.main.bean.Shortcut;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.stereotype.Component;

/**
 * 主页Dao
 * <p>导航、代理人、个人偏好、数据导入、快捷图标、查询等主页功能的数据库操作
 */
@Component
public class MainDao extends CommonDao {

    /**
     * The base setup runs first, so SmartRunnable receives this DAO only after CommonDao's own
     * initialization.
     */
    @Override
    public void afterPropertiesSet() {
        super.afterPropertiesSet();
        // 计划任务的执行日志由SmartRunnable写入
        SmartRunnable.setLogTemplate(this);
    }

    /**
     * 应用的导航分组
     */
    public List<NavGroup> getNavGroups(int applicationID) {
        // BeanPropertyRowMapper fills NavGroup by matching column names to properties, so the
        // selected columns must match NavGroup's property names.
        return query("SELECT groupID, groupName FROM tbNavGroup WHERE appID = ? ORDER BY dispOrder",
                new BeanPropertyRowMapper<NavGroup>(NavGroup.class), applicationID);
    }

    /**
     * 人员在应用中可用的导航项目；agentHumanID大于0时为代理该人时授权的导航项目
     */
    public List<NavItem> getHumanNavItems(int humanID, int applicationID, int agentHumanID) {
        // Both branches share this join, which limits items to groups of the application.
        String sql = "SELECT i.* FROM tbNavItem i JOIN tbNavGroup g ON i.groupID = g.groupID WHERE g.appID = ?";
        // In proxy mode appID is bound twice, for the join and the subquery, then humanID to
        // tbProxyNavItem.humanID and agentHumanID to proxyHumanID; zero or less returns every item
        // of the application.
        if (agentHumanID > 0) {
            return query(sql + " AND i.navItemID IN (SELECT navItemID FROM tbProxyNavItem WHERE appID = ? AND humanID = ? AND proxyHumanID = ?)"
                    + " ORDER BY i.dispOrder", new BeanPropertyRowMapper<NavItem>(NavItem.class), applicationID, applicationID, humanID, agentHumanID);
        }
        return query(sql + " ORDER BY i.dispOrder", new BeanPropertyRowMapper<NavItem>(NavItem.class), applicationID);
    }

    /**
     * 应用的导航项目树，分组下为导航项目
     */
    public List<TreeNode> getNavItemList(Integer appID, Integer partID) {
        // The LEFT JOIN keeps groups that have no items, which makeGroupTree turns into empty
        // group nodes.
        return makeGroupTree(queryForList("SELECT g.groupID, g.groupName, i.navItemID itemID, i.navItemName itemName"
                + " FROM tbNavGroup g LEFT JOIN tbNavItem i ON i.groupID = g.groupID WHERE g.appID = ? ORDER BY g.dispOrder, i.dispOrder",
                appID), "navGroup", "navItem");
    }

    /**
     * 应用的全部导航项目ID，用于初始化代理人的权限
     */
    public List<Map<String, Object>> getCommonNavItemIDs(Integer appID, Integer partID) {
        return queryForList("SELECT i.navItemID FROM tbNavItem i JOIN tbNavGroup g ON i.groupID = g.groupID WHERE g.appID = ?", appID);
    }

    /**
     * 人员partID在应用中代理的人员列表
     */
    public List<Map<String, Object>> getProxyHumans(Integer appID, Integer partID) {
        return queryForList("SELECT p.*, h.humanName FROM tbProxyHuman p LEFT JOIN tbHuman h ON h.humanID = p.proxyHumanID"
                + " WHERE p.appID = ? AND p.humanID = ? ORDER BY h.humanName", appID, partID);
    }

    /**
     * 添加人员partID代理的人员
     */
    public void addProxyHumans(Integer appID, Integer partID, Object[] proxyHumanIDs) {
        // One insert per proxied person, all sent as one batch; proxyHumanIDs must not be null.
        List<Object[]> args = new ArrayList<Object[]>();
        for (Object proxyHumanID : proxyHumanIDs) {
            args.add(new Object[] { appID, partID, proxyHumanID });
        }
        batchUpdate("INSERT INTO tbProxyHuman (appID, humanID, proxyHumanID) VALUES (?, ?, ?)", args);
    }

    /**
     * 给新添加的代理关系授予全部导航项目
     */
    public void initProxyHumanAuthority(Integer appID, Integer partID, Object[] proxyHumanIDs, Object[] navItemIDs) {
        // Cross product: every proxied person gets every navigation item, so 2 people and 3 items
        // give 6 rows.
        List<Object[]> args = new ArrayList<Object[]>();
        for (Object proxyHumanID : proxyHumanIDs) {
            for (Object navItemID : navItemIDs) {
                args.add(new Object[] { appID, partID, proxyHumanID, navItemID });
            }
        }
        batchUpdate("INSERT INTO tbProxyNavItem (appID, humanID, proxyHumanID, navItemID) VALUES (?, ?, ?, ?)", args);
    }

    /**
     * 给代理关系(应用ID、人员ID、被代理人ID)授予导航项目
     */
    public void addProxyNavItems(Object[] proxyKeys, Object[] navItemIDs) {
        List<Object[]> args = new ArrayList<Object[]>();
        for (Object navItemID : navItemIDs) {
            // proxyKeys must hold appID, humanID and proxyHumanID at indexes 0 to 2; each
            // navigation item adds one row.
            args.add(new Object[] { proxyKeys[0], proxyKeys[1], proxyKeys[2], navItemID });
        }
        batchUpdate("INSERT INTO tbProxyNavItem (appID, humanID, proxyHumanID, navItemID) VALUES (?, ?, ?, ?)", args);
    }

    /**
     * 删除代理关系及其导航项目授权
     */
    public void deleteProxyHuman(Integer appID, Integer humanID, Integer proxyHumanID) {
        // Rights are removed before the relationship row, so no rights remain for a relationship
        // that has been deleted.
        update("DELETE FROM tbProxyNavItem WHERE appID = ? AND humanID = ? AND proxyHumanID = ?", appID, humanID, proxyHumanID);
        update("DELETE FROM tbProxyHuman WHERE appID = ? AND humanID = ? AND proxyHumanID = ?", appID, humanID, proxyHumanID);
    }

    /**
     * 可选为被代理人的人员树，单位下为人员；scope为1时只取行政区划cantonCode内的单位
     */
    public List<TreeNode> getHumans4Select(Integer appID, Integer partID, Integer scope, String cantonCode, String humanName, String unitName) {
        String sql = "SELECT u.unitID groupID, u.unitName groupName, h.humanID itemID, h.humanName itemName"
                + " FROM tbUnit u JOIN tbHuman h ON h.unitID = u.unitID"
                + " WHERE h.humanName LIKE ? AND u.unitName LIKE ? AND h.humanID <> ?"
                + " AND h.humanID NOT IN (SELECT proxyHumanID FROM tbProxyHuman WHERE appID = ? AND humanID = ?)";
        // Both names become contains patterns; arguments bind in order humanName, unitName, partID
        // to exclude the person, then appID and partID to exclude people already proxied.
        List<Object> args = new ArrayList<Object>(Arrays.asList("%" + humanName + "%", "%" + unitName + "%", partID, appID, partID));
        // The canton filter is a prefix match, so code 3201 also matches 320102; it applies only
        // when scope is 1 and cantonCode is not null.
        if (scope != null && scope == 1 && cantonCode != null) {
            sql += " AND u.cantonCode LIKE ?";
            args.add(cantonCode + "%");
        }
        return makeGroupTree(queryForList(sql + " ORDER BY u.unitName, h.humanName", args.toArray()), "unit", "human");
    }

    /**
     * 人员所在单位的行政区划代码
     */
    public String getCurrentCantonCode(Integer partID) {
        return queryForObject("SELECT u.cantonCode FROM tbHuman h JOIN tbUnit u ON u.unitID = h.unitID WHERE h.humanID = ?", String.class, partID);
    }

    /**
     * 人员信息
     */
    public Map<String, Object> getHumanInfo(int humanID) {
        return queryForMap("SELECT h.*, u.unitName, u.cantonCode FROM tbHuman h LEFT JOIN tbUnit u ON u.unitID = h.unitID WHERE h.humanID = ?", humanID);
    }

    /**
     * 单据当前所在的环节定义ID
     */
    public Integer getActDefID(int recID, Integer listID) {
        // Takes the actDefID from the row with the highest actID for the record, or null when the
        // record has none.
        List<Integer> ids = queryForList("SELECT actDefID FROM tbActInst WHERE recID = ? ORDER BY actID DESC", Integer.class, recID);
        return ids.isEmpty() ? null : ids.get(0);
    }

    /**
     * 人员的某类对象对应的单据ID，没有时为-1
     */
    public Integer getRecID(Integer humanID, String objType) {
        List<Integer> ids = queryForList("SELECT recID FROM tbHumanObject WHERE humanID = ? AND objType = ?", Integer.class, humanID, objType);
        // Returns -1 rather than null when no row exists; with several rows the first returned is
        // used, and the query sets no order.
        return ids.isEmpty() ? -1 : ids.get(0);
    }

    /**
     * 发给人员的系统消息
     */
    public List<Map<String, Object>> getSysMessage(int humanID) {
        // Wrapping both the stored list and the ID in commas means 12 matches ",3,12,7," but not
        // ",112,"; || is SQL string concatenation.
        return queryForList("SELECT messageId, senderName, messageTopic, sendDate FROM tbMessage"
                + " WHERE ',' || receiverIdList || ',' LIKE ? ORDER BY sendDate DESC", "%," + humanID + ",%");
    }

    /**
     * 按业务分组和查询(单据ID)列表查询单据
     */
    public List<Map<String, Object>> getQueryList(Integer humanID, Integer appID, List<Integer> groupList, List<Integer> queryList) {
        List<Object> args = new ArrayList<Object>();
        args.add(appID);
        // 1 = 0 opens an empty OR chain so each optional IN clause can be appended with OR; with
        // both lists empty no rows match. Arguments go appID, then group IDs, then record IDs.
        StringBuilder sql = new StringBuilder("SELECT r.recID, r.recName, r.bizID, b.bizName, r.viewID listID FROM tbRecord r"
                + " LEFT JOIN tbBiz b ON b.bizID = r.bizID WHERE r.appID = ? AND (1 = 0");
        if (!groupList.isEmpty()) {
            sql.append(" OR r.bizID IN (").append(StringUtils.repeat("?", ", ", groupList.size())).append(")");
            args.addAll(groupList);
        }
        if (!queryList.isEmpty()) {
            sql.append(" OR r.recID IN (").append(StringUtils.repeat("?", ", ", queryList.size())).append(")");
            args.addAll(queryList);
        }
        sql.append(") ORDER BY r.bizID, r.recID");
        return queryForList(sql.toString(), args.toArray());
    }

    /**
     * 以树形结构查询单据，业务下为单据
     */
    public List<TreeNode> queryTreeHandle(String g, String q, Integer humanID, Integer appID) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        // g and q are comma-separated ID strings; each result row is renamed to the keys
        // makeGroupTree expects, grouping records under their business.
        for (Map<String, Object> row : getQueryList(humanID, appID, toIntegerList(g), toIntegerList(q))) {
            Map<String, Object> node = new HashMap<String, Object>();
            node.put("groupID", row.get("bizID"));
            node.put("groupName", row.get("bizName"));
            node.put("itemID", row.get("recID"));
            node.put("itemName", row.get("recName"));
            rows.add(node);
        }
        return makeGroupTree(rows, "biz", "record");
    }

    private List<Integer> toIntegerList(String s) {
        List<Integer> list = new ArrayList<Integer>();
        if (StringUtils.isNotBlank(s)) {
            // Full-width commas become ASCII commas before splitting and blank parts are skipped,
            // so "1，2,,3" gives 1, 2 and 3; a non-numeric part throws NumberFormatException.
            for (String id : s.replace('，', ',').split(",")) {
                if (StringUtils.isNotBlank(id)) {
                    list.add(Integer.valueOf(id.trim()));
                }
            }
        }
        return list;
    }

    /**
     * 个人偏好设置的定义，content为"值:名称"以分号分隔的可选项
     */
    public List<Map<String, Object>> getPreferencesDefList() {
        return queryForList("SELECT name, content FROM tbPreferenceDef ORDER BY dispOrder");
    }

    /**
     * 人员的个人偏好设置
     */
    public List<Map<String, Object>> getPreferencesByHumanID(Integer humanID) {
        return queryForList("SELECT name, prefValue FROM tbHumanPreference WHERE humanID = ?", humanID);
    }

    /**
     * 保存人员的个人偏好设置
     */
    public void savePreferenceInfo(Integer humanID, String[] fields, Object[] values) {
        for (int i = 0; i < fields.length; i++) {
            // Each preference is replaced by a delete and an insert; fields and values pair by
            // index, so values needs at least as many entries as fields, and a null value is
            // stored as null.
            update("DELETE FROM tbHumanPreference WHERE humanID = ? AND name = ?", humanID, fields[i]);
            update("INSERT INTO tbHumanPreference (humanID, name, prefValue) VALUES (?, ?, ?)", humanID, fields[i],
                    values[i] == null ? null : values[i].toString());
        }
    }

    /**
     * 数据导入的树，分组下为数据导入
     */
    public List<TreeNode> getDataimportList() {
        List<DataImportGroup> groupList = query("SELECT * FROM tbDataImportGroup ORDER BY groupID",
                new BeanPropertyRowMapper<DataImportGroup>(DataImportGroup.class));
        // Groups are linked in a second pass after all nodes exist, so a child group may precede
        // its parent in groupID order; a group whose parentID matches no group becomes a root.
        Map<Integer, TreeNode> groups = new LinkedHashMap<Integer, TreeNode>();
        for (DataImportGroup group : groupList) {
            TreeNode node = group.toTreeNode();
            node.setChildren(new ArrayList<TreeNode>());
            groups.put(group.getGroupID(), node);
        }
        List<TreeNode> tree = new ArrayList<TreeNode>();
        for (DataImportGroup group : groupList) {
            TreeNode parent = groups.get(group.getParentID());
            if (parent != null) {
                parent.getChildren().add(groups.get(group.getGroupID()));
            } else {
                tree.add(groups.get(group.getGroupID()));
            }
        }
        // Imports are added after all groups are linked, so within a group its sub-groups come
        // first, then its imports in dataimportID order; an import whose group is missing is
        // placed at the top level.
        for (Dataimport dataimport : query("SELECT * FROM tbDataImport ORDER BY dataimportID",
                new BeanPropertyRowMapper<Dataimport>(Dataimport.class))) {
            TreeNode parent = groups.get(dataimport.getGroupID());
            if (parent != null) {
                parent.getChildren().add(dataimport.toTreeNode());
            } else {
                tree.add(dataimport.toTreeNode());
            }
        }
        return tree;
    }

    /**
     * 删除数据导入分组及其中的数据导入
     */
    public void delDataGroup(int groupID) {
        // Imports are removed before their group; only rows whose groupID equals this one are
        // deleted.
        update("DELETE FROM tbDataImport WHERE groupID = ?", groupID);
        update("DELETE FROM tbDataImportGroup WHERE groupID = ?", groupID);
    }

    /**
     * 数据导入的定义
     */
    public Map<String, Object> getDataImportInfo(String dataImpID) {
        return queryForMap("SELECT * FROM tbDataImport WHERE dataimportID = ?", dataImpID);
    }

    /**
     * 执行数据导入过程：(uniqueID, humanID, recID, uuid, 输出code, 输出message)
     */
    public ResultInfo execDataImp(String uniqueID, String procName, Integer humanID, Integer recID, String uuid) {
        // Passes four inputs and asks for two outputs typed INTEGER then VARCHAR; the code goes
        // through ValueUtils.getInt, so a null code becomes 0.
        Object[] out = callProcedureForObjects(procName, new Object[] { uniqueID, humanID, recID, uuid },
                new int[] { Types.INTEGER, Types.VARCHAR });
        return new ResultInfo(ValueUtils.getInt(out[0]), (String) out[1]);
    }

    /**
     * 执行数据导入的明细过程：(uniqueID, recID, humanID, 输出明细)
     */
    public String getDetail(String uniqueID, Integer recID, int humanID, String detailProcName) {
        // Asks for a single VARCHAR output and returns that first element as the detail text.
        return (String) callProcedureForObjects(detailProcName, new Object[] { uniqueID, recID, humanID },
                new int[] { Types.VARCHAR })[0];
    }

    /**
     * 创建过程或函数的模板
     */
    public void createProcTemplate(String ddl) {
        execute(ddl);
    }

    /**
     * 函数是否存在，存在时为1
     */
    public Integer getFnIsExists(String fnName) {
        // Turns the boolean check into 1 or 0 for callers that expect a number.
        return isProcedureExists(fnName) ? 1 : 0;
    }

    /**
     * 视图的列表字段
     */
    public List<Map<String, Object>> getListFields(Integer viewID) {
        return queryForList("SELECT * FROM tbListField WHERE viewID = ? AND listField = 1 ORDER BY displayOrder", viewID);
    }

    /**
     * 关键字(以逗号分隔的字段名)中仍在视图中的字段名
     */
    public List<String> getListFields(String keyword, Integer viewID) {
        // keyword is split on plain commas without trimming, so "A, B" looks up "A" and " B";
        // matches come back in display order, not keyword order.
        List<String> names = Arrays.asList(keyword.split(","));
        List<Object> args = new ArrayList<Object>();
        args.add(viewID);
        args.addAll(names);
        return queryForList("SELECT fieldName FROM tbListField WHERE viewID = ? AND fieldName IN (" + StringUtils.repeat("?", ", ", names.size())
                + ") ORDER BY displayOrder", String.class, args.toArray());
    }

    /**
     * 视图的全部字段，keyword为1的字段是数据导入的关键字
     */
    public List<Map<String, Object>> getViewFields(int viewID, int dataimportID) {
        List<String> keywords = queryForList("SELECT keyword FROM tbDataImport WHERE dataimportID = ?", String.class, dataimportID);
        // A missing import row or a null keyword gives an empty list, so every field gets keyword
        // 0; matching is exact and case-sensitive.
        List<String> names = keywords.isEmpty() || keywords.get(0) == null ? Collections.<String>emptyList() : Arrays.asList(keywords.get(0).split(","));
        List<Map<String, Object>> fields = queryForList("SELECT fieldName, dataType, displayOrder FROM tbListField WHERE viewID = ? ORDER BY displayOrder", viewID);
        for (Map<String, Object> field : fields) {
            field.put("keyword", names.contains(field.get("fieldName")) ? 1 : 0);
        }
        return fields;
    }

    /**
     * 分页取得视图数据，queryKey字段包含queryValue；返回total及rows
     */
    public Map<String, Object> getDataset(Dataview dataview, String queryMeta, Integer page, Integer rows, String queryKey, String queryValue,
            Integer humanID, Map<String, Object> params) {
        // The source text is built from the view for this person and parameters; the optional
        // filter is added to the same string so the count and page queries share it.
        String from = " FROM " + dataview.getDBView(humanID, params);
        List<Object> args = new ArrayList<Object>();
        if (StringUtils.isNotBlank(queryKey) && queryValue != null) {
            from += " WHERE " + queryKey + " LIKE ?";
            args.add("%" + queryValue + "%");
        }
        Map<String, Object> result = new HashMap<String, Object>();
        // The count binds only the filter argument, before the paging values are appended.
        result.put("total", queryForObject("SELECT COUNT(*)" + from, Integer.class, args.toArray()));
        int pageSize = rows == null ? 10 : rows;
        // Page defaults to 1 and size to 10; page 3 with 20 rows binds offset 40 and fetch 20.
        args.add(((page == null ? 1 : page) - 1) * pageSize);
        args.add(pageSize);
        result.put("rows", queryForList("SELECT *" + from + " OFFSET ? ROWS FETCH NEXT ? ROWS ONLY", args.toArray()));
        return result;
    }

    /**
     * 快捷图标；showRight为1时只取需显示的快捷图标
     */
    public List<Shortcut> getShortcuts(int parentID, int humanID, Integer showRight) {
        // showRight binds into ? = 0, so 0 returns every shortcut under the parent and any other
        // value only those with showRight 1; a null makes ? = 0 unknown, which also keeps only
        // showRight 1.
        return query("SELECT * FROM tbShortcut WHERE parentID = ? AND (? = 0 OR showRight = 1) ORDER BY dispOrder",
                new BeanPropertyRowMapper<Shortcut>(Shortcut.class), parentID, showRight);
    }

    /**
     * 视图的数据，whereExpr为查询条件
     */
    public List<Map<String, Object>> getViewData(String viewName, String whereExpr) {
        String sql = "SELECT * FROM " + viewName;
        if (StringUtils.isNotBlank(whereExpr)) {
            sql += " WHERE " + whereExpr;
        }
        return queryForList(sql);
    }

    /**
     * 由groupID、groupName、itemID、itemName行组成两级树
     */
    private List<TreeNode> makeGroupTree(List<Map<String, Object>> rows, String groupType, String itemType) {
        // LinkedHashMap keeps groups in first-seen order, so the query's ORDER BY decides tree
        // order, and rows of one group need not be adjacent.
        Map<String, TreeNode> groups = new LinkedHashMap<String, TreeNode>();
        for (Map<String, Object> row : rows) {
            String groupID = String.valueOf(row.get("groupID"));
            TreeNode group = groups.get(groupID);
            if (group == null) {
                // groupType and itemType fill the iconCls slot of the four-argument constructor;
                // items also record their group's ID as pID.
                group = new TreeNode(groupID, (String) row.get("groupName"), null, groupType);
                group.setChildren(new ArrayList<TreeNode>());
                groups.put(groupID, group);
            }
            // A row with a null itemID, as from a LEFT JOIN on an empty group, still creates the
            // group but adds no item.
            if (row.get("itemID") != null) {
                TreeNode item = new TreeNode(String.valueOf(row.get("itemID")), (String) row.get("itemName"), groupID, itemType);
                item.setChildren(new ArrayList<TreeNode>());
                item.setLeaf(true);
                group.getChildren().add(item);
            }
        }
        return new ArrayList<TreeNode>(groups.values());
    }
}
