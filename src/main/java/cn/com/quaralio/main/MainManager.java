/*
 * Service layer that turns DAO and SQL-helper calls into results for the web tier. It builds a
 * user's navigation menu, manages proxy humans and the nav items they may use, stores preferences,
 * and keeps data-import definitions and groups. It also calls stored procedures, uploads files,
 * moves Excel data through a cell-per-row staging table, serves autocomplete lists and runs ETL
 * scripts. SQL text, table and column names and map keys come from the STRINGS table built once in
 * the static initializer. customPageCache is filled on the first getCustomPage call, and
 * updateCustomPageCache depends on that having happened.
 */
package cn.com.quaralio.main;

import cn.com.quaralio.admin.bean.SafeSql;
import cn.com.quaralio.common.Config;
import cn.com.quaralio.common.KeyValue;
import cn.com.quaralio.common.ResultInfo;
import cn.com.quaralio.common.TreeNode;
import cn.com.quaralio.common.ValueUtils;
import cn.com.quaralio.dataview.bean.Dataview;
import cn.com.quaralio.main.bean.DataImportGroup;
import cn.com.quaralio.main.bean.Dataimport;
import cn.com.quaralio.main.bean.NavGroup;
import cn.com.quaralio.main.bean.NavItem;
import cn.com.quaralio.main.bean.PreferenceInfo;
import cn.com.quaralio.main.bean.ProxyHumanInfo;
import cn.com.quaralio.main.bean.Shortcut;
import cn.com.quaralio.util.ExpressionUtils;
import cn.com.quaralio.util.JavaUtils;
import cn.com.quaralio.util.Log;
import cn.com.quaralio.util.ServletUtils;
import cn.com.quaralio.util.SqlUtils;

import com.aspose.cells.Cells;
import com.aspose.cells.Workbook;
import com.aspose.cells.Worksheet;
import com.aspose.cells.WorksheetCollection;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.jdbc.OracleTypes;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.ColumnMapRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.SqlOutParameter;
import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.object.StoredProcedure;
import org.springframework.jdbc.support.rowset.SqlRowSet;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.commons.CommonsMultipartFile;

@Component
@Transactional
public class MainManager {
    /**
     * Also passed to Procedure's JdbcTemplate constructor parameter, so MainDao must be a
     * JdbcTemplate subtype; it serves both the DAO helpers and raw JDBC operations.
     */
    @Autowired
    private MainDao dao;
    @Autowired
    private SqlUtils sqlUtils;
    @Autowired
    private Config config;
    /**
     * Holds every custom-page row keyed by one column's string value. It stays null until the
     * first getCustomPage call and is never reloaded as a whole afterwards.
     */
    private Map<String, Map<String, Object>> customPageCache;
    /**
     * Constant text looked up by fixed index throughout the class: some entries are complete SQL
     * statements, others table or column names, procedure parameter names and result-map keys.
     */
    private static final String[] STRINGS;

    // Decodes the constant strings from two length-prefixed chunk sequences.
    static {
        // Sized for 99 entries, and the highest index read anywhere in the class is 98. The first
        // pass fills from index 0 and returns the next free slot, which the second pass uses as
        // its start, so the two sequences land back to back.
        String[] decoded = new String[99];
        int count = decodeChunks("", 12, 79, decoded, 0);
        decodeChunks("", 10, 25, decoded, count);
        STRINGS = decoded;
    }

    /**
     * Reads a chunk of chunkLength characters, decodes it with the given seed and stores it at
     * target[count]. The single character after each chunk gives the next chunk's length. It
     * returns the index just past the last stored entry once pos reaches the end of data.
     */
    private static int decodeChunks(String data, int chunkLength, int seed, String[] target, int count) {
        int pos = 0;
        while (true) {
            target[count++] = decode(data.substring(pos, pos + chunkLength), seed);
            pos += chunkLength;
            if (pos >= data.length()) {
                return count;
            }
            // The character's code value itself is the length, not a digit.
            chunkLength = data.charAt(pos);
            pos++;
        }
    }

    /**
     * Each character is XORed with seed ^ mask(i % 7), so the key repeats every seven positions
     * and depends on both the seed and the position. intern() makes equal results share one String
     * instance.
     */
    private static String decode(String chunk, int seed) {
        char[] chars = chunk.toCharArray();
        int i = 0;
        do {
            chars[i] = (char) (chars[i] ^ (seed ^ mask(i % 7)));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    /**
     * Supplies the per-position key for decode. The index is always i % 7, so it lies in 0..6, and
     * the default branch serves position 6.
     */
    private static int mask(int index) {
        switch (index) {
            case 0:
                return 108;
            case 1:
                return 113;
            case 2:
                return 42;
            case 3:
                return 29;
            case 4:
                return 86;
            case 5:
                return 112;
            default:
                return 113;
        }
    }

    /**
     * Loads all nav groups of the application and then the items the human (or agent) may see.
     * Each item is appended to the first group whose ID equals the item's group ID. Items matching
     * no group are dropped, and groups left with no items are removed. The group objects returned
     * by the DAO are changed in place.
     */
    public List<NavGroup> getHumanNavItems(int humanID, int applicationID, String q, int agentHumanID) {
        List<NavGroup> navGroups = this.dao.getNavGroups(applicationID);
        Iterator itemIterator = this.dao.getHumanNavItems(humanID, applicationID, agentHumanID).iterator();

        // The labeled continue is how both the "placed" and the "no matching group" paths move on
        // to the next item; the outer while(true) runs just once, because the code after the item
        // loop returns.
        nextItem:
        while(true) {
            while(itemIterator.hasNext()) {
                NavItem item = (NavItem)itemIterator.next();
                Iterator groupIterator = navGroups.iterator();

                while(true) {
                    NavGroup group;
                    do {
                        if (!groupIterator.hasNext()) {
                            continue nextItem;
                        }

                        group = (NavGroup)groupIterator.next();
                    } while(group.getGroupID() != item.getGroupID().intValue());

                    // Groups arrive with no item list; one is created only when the first item
                    // lands in the group.
                    if (group.getItems() == null) {
                        group.setItems(new ArrayList());
                    }

                    group.getItems().add(item);
                    continue nextItem;
                }
            }

            // Empty groups are gathered first and removed afterwards, because removing from
            // navGroups while iterating it would throw ConcurrentModificationException.
            List<NavGroup> needRemoves = new ArrayList();
            Iterator groupIterator = navGroups.iterator();

            while(groupIterator.hasNext()) {
                NavGroup navGroup = (NavGroup)groupIterator.next();
                if (navGroup.getItems() == null || navGroup.getItems().isEmpty()) {
                    needRemoves.add(navGroup);
                }
            }

            navGroups.removeAll(needRemoves);
            return navGroups;
        }
    }

    public Map<String, Object> getHumanInfo(int humanID) {
        return this.dao.getHumanInfo(humanID);
    }

    /**
     * A null listID becomes -1. With actId > 0 and listID other than 105, the ID is read from a
     * table keyed by recId and actId; otherwise the DAO's own lookup by recId and listID is used.
     * For example, actId 3 with a null listID takes the first path, and actId 3 with listID 105
     * takes the second.
     */
    public Integer getActDefID(int recId, int actId, Integer listID) {
        if (listID == null) {
            listID = -1;
        }

        return actId > 0 && listID != 105 ? this.dao.queryForInt(STRINGS[79], STRINGS[95], new String[]{STRINGS[54], STRINGS[11]}, new Object[]{recId, actId}) : this.dao.getActDefID(recId, listID);
    }

    public Integer getRecID(Integer humanID, String objType) {
        return this.dao.getRecID(humanID, objType);
    }

    /**
     * recNum is bound as a parameter of a fixed single-value query, and the result is read as an
     * Integer.
     */
    public Integer getRecIdByRecNum(String recNum) {
        String sql = STRINGS[59];
        return this.dao.queryForObject(sql, new Object[]{recNum}, Integer.class);
    }

    /**
     * Builds a call to procName at run time from database metadata and returns its output map. A
     * status key starts at 0 and is overwritten by the procedure's outputs when their names match.
     * Any failure sets it to -1, stores a fixed message, and the map is still returned rather than
     * thrown.
     */
    public Map<String, Object> executeProcedure(String recId, String procName, String uuid, int humanId) {
        Map<String, Object> map = new HashMap();
        map.put(STRINGS[80], 0);

        try {
            StoredProcedure sp = new Procedure(this, this.dao, procName);
            sp.setFunction(false);
            List<Object> paramValues = new ArrayList();
            // JDBC metadata lookup by procedure name, uppercased because Oracle stores unquoted
            // identifiers that way; the null catalog and schema do not narrow the search.
            ResultSet rs = SqlUtils.getDatabaseMetaData(this.dao.getDataSource()).getProcedureColumns((String)null, (String)null, procName.toUpperCase(), (String)null);

            HashSet<String> allParamTypes = new HashSet();
            while(rs.next()) {
                // Column 4 of getProcedureColumns is COLUMN_NAME in the JDBC metadata layout. Only
                // whether each of the two marker substrings occurs anywhere is recorded, not how
                // often.
                String paramName = rs.getString(4);
                if (paramName.indexOf(STRINGS[76]) != -1) {
                    allParamTypes.add(STRINGS[76]);
                } else if (paramName.indexOf(STRINGS[22]) != -1) {
                    allParamTypes.add(STRINGS[22]);
                }
            }

            // Parameters are declared and their values appended in the same order, because
            // StoredProcedure.execute(Object...) binds values by position. The optional recId
            // first, humanId always, then the optional uuid must match the procedure's own
            // parameter order.
            if (allParamTypes.contains(STRINGS[76])) {
                sp.declareParameter(new SqlParameter(STRINGS[51], Types.INTEGER));
                paramValues.add(recId);
            }

            sp.declareParameter(new SqlParameter(STRINGS[86], Types.INTEGER));
            paramValues.add(humanId);
            if (allParamTypes.contains(STRINGS[22])) {
                sp.declareParameter(new SqlParameter(STRINGS[28], Types.VARCHAR));
                paramValues.add(uuid);
            }

            // The two OUT parameters are declared last and have no input values, so paramValues
            // holds only the IN arguments.
            sp.declareParameter(new SqlOutParameter(STRINGS[68], Types.INTEGER));
            sp.declareParameter(new SqlOutParameter(STRINGS[5], Types.VARCHAR));
            sp.compile();
            map.putAll(sp.execute(paramValues.toArray(new Object[0])));
        } catch (Exception e) {
            Log.error(e);
            map.put(STRINGS[80], -1);
            // Uses the same key as the VARCHAR OUT parameter, so callers read the error text where
            // a successful call leaves its message.
            map.put(STRINGS[5], STRINGS[37]);
        }

        return map;
    }

    /**
     * Single-count query with humanID bound as its one parameter.
     */
    public Integer getUnreadMsgCount(int humanID) {
        String sql = STRINGS[43];
        return this.dao.queryForObject(sql, Integer.class, new Object[]{humanID});
    }

    public List<Map<String, Object>> getSysMessage(int humanID) {
        return this.dao.getSysMessage(humanID);
    }

    /**
     * Full-width commas are turned into ASCII commas so either separator works, and null becomes
     * an empty string, which toIntegerList turns into an empty list.
     */
    public List<Map<String, Object>> getQueryList(String groupList, String queryList, Integer humanID, Integer appID) {
        groupList = groupList == null ? "" : groupList.replace('，', ',');
        queryList = queryList == null ? "" : queryList.replace('，', ',');
        return this.dao.getQueryList(humanID, appID, this.toIntegerList(groupList), this.toIntegerList(queryList));
    }

    /**
     * Blank input yields an empty list. Otherwise each part is converted by ValueUtils.getInt, so
     * the list has one entry per part in input order.
     */
    private List<Integer> toIntegerList(String s) {
        List<Integer> list = new ArrayList();
        if (StringUtils.isBlank(s)) {
            return list;
        } else {
            String[] parts = s.split("");
            int length = parts.length;

            for(int i = 0; i < length; ++i) {
                String string = parts[i];
                list.add(ValueUtils.getInt(string));
            }

            return list;
        }
    }

    /**
     * Returns the row count and the rows under two separate keys, the total-plus-rows shape a
     * paged grid reads.
     */
    public Map<String, Object> getProxyHumans(Integer appID, Integer partID) {
        Map<String, Object> map = new HashMap();
        List<Map<String, Object>> proxyHumans = this.dao.getProxyHumans(appID, partID);
        map.put(STRINGS[20], proxyHumans.size());
        map.put(STRINGS[69], proxyHumans);
        return map;
    }

    public List<TreeNode> getHumans4Select(Integer appID, Integer partID, Integer scope, String cantonCode, String humanName, String unitName) {
        // Null name filters become empty strings so the DAO always receives non-null text.
        humanName = humanName == null ? "" : humanName;
        unitName = unitName == null ? "" : unitName;
        List<TreeNode> list = this.dao.getHumans4Select(appID, partID, scope, cantonCode, humanName, unitName);
        list = ServletUtils.removeEmptyGroup(list, STRINGS[8]);
        return list;
    }

    public String getCurrentCantonCode(Integer partID) {
        return this.dao.getCurrentCantonCode(partID);
    }

    /**
     * Parses the ID string, inserts the proxy humans, then grants each of them the application's
     * common nav items. If the DAO finds no common items, no authority rows are written. A
     * non-numeric part makes Integer.parseInt throw before anything is inserted.
     */
    public void addProxyHumans(Integer appID, Integer partID, String proxyHumanIDs) {
        String[] idStrs = proxyHumanIDs.split("");
        List<Integer> ids = new ArrayList();
        String[] idArray = idStrs;
        int length = idStrs.length;

        for(int i = 0; i < length; ++i) {
            String idStr = idArray[i];
            ids.add(Integer.parseInt(idStr));
        }

        this.dao.addProxyHumans(appID, partID, ids.toArray());
        List<Map<String, Object>> result = this.dao.getCommonNavItemIDs(appID, partID);
        if (result != null && !result.isEmpty()) {
            List<Object> resultIds = new ArrayList();
            Iterator iterator = result.iterator();

            while(iterator.hasNext()) {
                Map<String, Object> subResult = (Map)iterator.next();
                // Only the ID column of each common-item row is kept, in row order.
                resultIds.add(subResult.get(STRINGS[74]));
            }

            this.dao.initProxyHumanAuthority(appID, partID, ids.toArray(), resultIds.toArray());
        }
    }

    /**
     * Copies every field declared on ProxyHumanInfo itself (not its superclasses) into a
     * name-to-value map through the bean's getters, so each such field needs a readable property.
     * The two date fields are parsed from text with a fixed pattern and left out of the map when
     * null. The map then supplies named values to the update, delete and insert below.
     */
    public void saveProxyHumanInfo(ProxyHumanInfo proxyHumanInfo) throws Exception {
        Map<String, Object> param = new HashMap();
        BeanWrapper src = PropertyAccessorFactory.forBeanPropertyAccess(proxyHumanInfo);
        Field[] fields = proxyHumanInfo.getClass().getDeclaredFields();
        int fieldCount = fields.length;

        for(int i = 0; i < fieldCount; ++i) {
            Field f = fields[i];
            String name = f.getName();
            if (STRINGS[61].equals(name) || STRINGS[62].equals(name)) {
                Object value = src.getPropertyValue(name);
                if (value != null) {
                    param.put(name, (new SimpleDateFormat(STRINGS[65])).parse(value.toString()));
                }
            } else {
                param.put(f.getName(), src.getPropertyValue(f.getName()));
            }
        }

        // The proxy type is unboxed, so it must be present in the bean. Only type 1 runs the
        // update, with three key column names and four column names, two of them the parsed dates.
        Integer proxyType = (Integer)param.get(STRINGS[21]);
        if (proxyType == 1) {
            this.dao.update(STRINGS[58], new String[]{STRINGS[2], STRINGS[34], STRINGS[26]}, new String[]{STRINGS[53], STRINGS[39], STRINGS[61], STRINGS[62]}, (Map)param);
        }

        // The select-all flag is also unboxed, so it must be non-null. When true, the proxy's nav
        // item rows for the three keys are deleted and then rebuilt from the ID list. An empty
        // list returns right after the delete, leaving no rows.
        boolean selectAll = (Boolean)param.get(STRINGS[7]);
        if (selectAll) {
            this.dao.delete(STRINGS[32], new String[]{STRINGS[2], STRINGS[34], STRINGS[26]}, (Map)param);
            String navItemIDsStr = param.get(STRINGS[48]).toString();
            if (navItemIDsStr == null || navItemIDsStr.isEmpty()) {
                return;
            }

            String[] itemIds = navItemIDsStr.split("");
            List<Integer> itemIdList = new ArrayList();
            String[] itemIdArray = itemIds;
            int itemCount = itemIds.length;

            for(int j = 0; j < itemCount; ++j) {
                String itemId = itemIdArray[j];
                itemIdList.add(Integer.parseInt(itemId));
            }

            // The key tuple is taken from the map in the same order as the three key names used by
            // the delete above, so the new rows match what was removed.
            this.dao.addProxyNavItems(new Object[]{param.get(STRINGS[2]), param.get(STRINGS[34]), param.get(STRINGS[26])}, itemIdList.toArray());
        }

    }

    public void deleteProxyHuman(Integer appID, Integer humanID, Integer proxyHumanID) {
        this.dao.deleteProxyHuman(appID, humanID, proxyHumanID);
    }

    public List<TreeNode> getNavItemList(Integer appID, Integer partID) {
        return this.dao.getNavItemList(appID, partID);
    }

    /**
     * Returns the nav item IDs already granted to one proxy of a human in an application. The ID
     * column arrives as BigDecimal, as Oracle NUMBER values do through JDBC, and is narrowed with
     * intValue. Any other numeric type would throw ClassCastException.
     */
    public List<Integer> getCheckedNavItems(Integer appID, Integer humanID, Integer proxyHumanID) {
        List<Map<String, Object>> result = this.dao.selectForList(STRINGS[32], new String[]{STRINGS[50], STRINGS[18], STRINGS[90]}, new String[]{STRINGS[35]}, new Object[]{appID, humanID, proxyHumanID});
        List<Integer> ids = new ArrayList();

        Map map;
        // The add runs in the for-update clause, after the body has assigned map for the current
        // row.
        for(Iterator iterator = result.iterator(); iterator.hasNext(); ids.add(((BigDecimal)map.get(STRINGS[74])).intValue())) {
            map = (Map)iterator.next();
        }

        return ids;
    }

    public void activateProxyHuman(Integer appID, Integer humanID, Integer proxyHumanID) {
        // The value array is positional: the first five values (1, 0, null, null, 1) go to the
        // five column names, and the last three (appID, humanID, proxyHumanID) to the three key
        // names, so both name lists and values must stay aligned.
        this.dao.update(STRINGS[58], new String[]{STRINGS[92], STRINGS[24], STRINGS[97], STRINGS[10], STRINGS[21]}, new String[]{STRINGS[50], STRINGS[18], STRINGS[90]}, new Object[]{1, 0, null, null, 1, appID, humanID, proxyHumanID});
    }

    /**
     * Always reports code 0. The data map gets up to two entries: the option definitions per
     * preference key and this human's current values per the same key. A null or empty source list
     * leaves its entry out entirely instead of adding an empty map.
     */
    public void getPreferencesDefList(Integer humanID, ResultInfo resultInfo) {
        List<Map<String, Object>> defList = this.dao.getPreferencesDefList();
        List<Map<String, Object>> preferences = this.dao.getPreferencesByHumanID(humanID);
        Map<String, Object> resultMap = new HashMap();
        Map retValMap;
        String content;
        Map<String, Object> map;
        if (defList != null && !defList.isEmpty()) {
            retValMap = new HashMap();
            Iterator defIterator = defList.iterator();

            while(defIterator.hasNext()) {
                map = (Map)defIterator.next();
                List<KeyValue> kvList = new ArrayList();
                retValMap.put(map.get(STRINGS[56]).toString(), kvList);
                content = map.get(STRINGS[30]).toString();
                // Each definition's content is split into entries, and each entry is split into
                // key and value by a fixed separator. An entry without the separator has no
                // pair[1] and throws ArrayIndexOutOfBoundsException.
                String[] entries = content.split("");
                int length = entries.length;

                for(int i = 0; i < length; ++i) {
                    String s = entries[i];
                    String[] pair = s.split(STRINGS[78]);
                    KeyValue kv = new KeyValue();
                    kv.setKey(pair[0]);
                    kv.setValue(pair[1]);
                    kvList.add(kv);
                }
            }

            resultMap.put(STRINGS[15], retValMap);
        }

        if (preferences != null && !preferences.isEmpty()) {
            retValMap = new HashMap();
            Iterator preferenceIterator = preferences.iterator();

            while(preferenceIterator.hasNext()) {
                map = (Map)preferenceIterator.next();
                // A human having two rows for one preference key keeps the last row's value.
                retValMap.put(map.get(STRINGS[56]).toString(), map.get(STRINGS[85]));
            }

            resultMap.put(STRINGS[63], retValMap);
        }

        resultInfo.setData(resultMap);
        resultInfo.setCode(0);
    }

    public void savePreferenceInfo(PreferenceInfo preferenceInfo, Integer humanID, ResultInfo resultInfo) {
        // The four column names and the four getter values are matched by position, so reordering
        // one array without the other writes values into the wrong columns.
        String[] fields = new String[]{STRINGS[25], STRINGS[46], STRINGS[77], STRINGS[57]};
        Object[] values = new Object[]{preferenceInfo.getP_num_per_page(), preferenceInfo.getP_theme(), preferenceInfo.getP_exit_confirm(), preferenceInfo.getP_scanner_type()};
        this.dao.savePreferenceInfo(humanID, fields, values);
        resultInfo.setCode(0);
    }

    /**
     * Errors are logged and swallowed, so callers get an empty list both when there are no imports
     * and when loading fails.
     */
    public List<TreeNode> getDataimportList() {
        List<TreeNode> list = new ArrayList();

        try {
            list = this.dao.getDataimportList();
        } catch (Exception e) {
            Log.error(e);
        }

        return list;
    }

    public TreeNode addDataimport(int groupID) throws Exception {
        // The new ID is the larger of the values getAvaiableID returns for two table/column pairs;
        // for example, 12 and 15 give 15. addDataGroup draws from the same first pair, so import
        // and group IDs come from a shared sequence.
        int importID = Math.max(this.dao.getAvaiableID(STRINGS[71], STRINGS[42], true), this.dao.getAvaiableID(STRINGS[38], STRINGS[49], true));
        Dataimport data = new Dataimport(importID);
        data.setGroupID(groupID);
        this.dao.insert(STRINGS[71], (Class)Dataimport.class, data);
        return data.toTreeNode();
    }

    public TreeNode addDataGroup(int parentID) {
        int maxID = Math.max(this.dao.getAvaiableID(STRINGS[71], STRINGS[42], true), this.dao.getAvaiableID(STRINGS[1], STRINGS[88], true));
        DataImportGroup importGroup = new DataImportGroup();
        importGroup.setGroupID(maxID);
        // The default group name is a fixed prefix followed by the ID; ID 15 gives the prefix plus
        // "15".
        importGroup.setGroupName(STRINGS[23] + maxID);
        importGroup.setParentID(parentID);
        this.dao.insert(STRINGS[91], (Class)DataImportGroup.class, importGroup);
        return importGroup.toTreeNode();
    }

    public void deleteDataimport(Integer dataimportID) throws Exception {
        this.dao.delete(STRINGS[71], STRINGS[42], dataimportID);
    }

    public void delDataGroup(int groupID) {
        this.dao.delDataGroup(groupID);
    }

    public void updateDataviewBasicInfo(Dataimport dataimmport) throws Exception {
        this.dao.update(STRINGS[71], STRINGS[42], Dataimport.class, dataimmport);
    }

    /**
     * Replaces the import's keyword with the joined list of field names the DAO returns for that
     * keyword and view. A blank keyword is left as is and the DAO is not queried.
     */
    private void adjustKeyWord(Dataimport dataimport) {
        if (!StringUtils.isBlank(dataimport.getKeyword())) {
            List<?> list = this.dao.getListFields(dataimport.getKeyword(), dataimport.getViewid());
            String fieldNames = StringUtils.join(list, "");
            dataimport.setKeyword(fieldNames);
        }
    }

    /**
     * The keyword is rewritten only on the returned object and is not written back by this method.
     * A null result from the DAO is returned as null without adjustment.
     */
    public Dataimport getDataById(int dataimmportId) throws Exception {
        Dataimport dataimport = (Dataimport)this.dao.select(STRINGS[71], STRINGS[42], (Class)Dataimport.class, (Object)dataimmportId);

        try {
            if (dataimport != null) {
                this.adjustKeyWord(dataimport);
            }
        } catch (Exception e) {
            throw e;
        }

        return dataimport;
    }

    public DataImportGroup getDataGroupById(int groupID) throws Exception {
        return (DataImportGroup)this.dao.select(STRINGS[91], STRINGS[88], (Class)DataImportGroup.class, (Object)groupID);
    }

    public List<Map<String, Object>> getViewFields(int viewId, int dataimportid) throws Exception {
        return this.dao.getViewFields(viewId, dataimportid);
    }

    public ResultInfo execDataImp(String uniqueID, String procName, Integer humanID, Integer recID, String uuid) {
        ResultInfo resultInfo = this.dao.execDataImp(uniqueID, procName, humanID, recID, uuid);
        return resultInfo;
    }

    /**
     * Empty and whitespace-only query values are turned into null, so the DAO sees them the same
     * as a missing value.
     */
    public Map<String, Object> getDataset(Dataview dataview, String queryMeta, Integer page, Integer rows, String queryKey, String queryValue, String keys, Integer humanID, Map<String, Object> params) {
        if (StringUtils.isBlank(queryValue)) {
            queryValue = null;
        }

        Map<String, Object> listMap = this.dao.getDataset(dataview, queryMeta, page, rows, queryKey, queryValue, humanID, params);
        return listMap;
    }

    public int saveDataGroup(DataImportGroup dataImportGroup) {
        return this.dao.update(STRINGS[13], STRINGS[49], DataImportGroup.class, dataImportGroup);
    }

    /**
     * Resolves the import's configured identifier from its row and passes it to the DAO. A missing
     * import map or a null value in that column throws NullPointerException.
     */
    public String getDetail(String uniqueId, Integer recId, int humanId, String dataImpId) {
        Map<String, Object> dataImportMap = this.dao.getDataImportInfo(dataImpId);
        String cueBamId = dataImportMap.get(STRINGS[55]).toString();
        return this.dao.getDetail(uniqueId, recId, humanId, cueBamId);
    }

    /**
     * The procedure source is a fixed prefix, the raw procName and a fixed suffix. The name is
     * concatenated unquoted, so it must be a valid database identifier.
     */
    public void createDetailProcTemplate(String procName) {
        this.dao.createProcTemplate(STRINGS[84] + procName + STRINGS[41]);
    }

    public Integer getFnIsExists(String fnName) {
        return this.dao.getFnIsExists(fnName);
    }

    /**
     * Same build-and-create pattern as createDetailProcTemplate, with a different prefix and
     * suffix for a function.
     */
    public void createImpFunction(String fnName) {
        this.dao.createProcTemplate(STRINGS[94] + fnName + STRINGS[40]);
    }

    public List<Shortcut> getShortcuts(int parentID, int humanID, Integer showRight) {
        List<Shortcut> list = this.dao.getShortcuts(parentID, humanID, showRight);
        return list;
    }

    public List<TreeNode> queryTreeHandle(String g, String q, Integer humanID, Integer appID) {
        List<TreeNode> list = this.dao.queryTreeHandle(g, q, humanID, appID);
        return list;
    }

    /**
     * Loads the ETL script stored for impID. A blank script returns code -1 with a fixed message
     * and runs nothing. Otherwise each record map gets humanID and recID added, changing the
     * caller's maps, and the script runs once per record. The script results are not collected,
     * and the default ResultInfo is returned.
     */
    public ResultInfo runETL(int impID, List<Map<String, Object>> records, Integer humanID, Integer recID) {
        ResultInfo retVal = new ResultInfo();
        String script = this.dao.selectForString(STRINGS[0], new String[]{STRINGS[87]}, STRINGS[64], new Object[]{impID});
        if (StringUtils.isNotBlank(script)) {
            Iterator iterator = records.iterator();

            while(iterator.hasNext()) {
                Map<String, Object> params = (Map)iterator.next();
                params.put(STRINGS[27], humanID);
                params.put(STRINGS[75], recID);
                this.sqlUtils.runEtlScript(script, params);
            }

            return retVal;
        } else {
            retVal.setCode(-1);
            retVal.setMessage(STRINGS[19]);
            return retVal;
        }
    }

    public List<Object> runScript(String script) {
        // Runs the script with no parameter map.
        return this.sqlUtils.runEtlScript(script, (Map)null);
    }

    /**
     * Calls a fixed procedure with humanID and applicationID and reads its Oracle REF CURSOR
     * output. ColumnMapRowMapper turns each cursor row into a column-name map. Failures are logged
     * and yield an empty list.
     */
    public List<Map<String, Object>> getTodoListMsg(Integer humanID, Integer applicationID) {
        List<Map<String, Object>> todoList = new ArrayList();

        try {
            StoredProcedure sp = new Procedure(this, this.dao, STRINGS[60]);
            sp.declareParameter(new SqlParameter(STRINGS[9], Types.INTEGER));
            sp.declareParameter(new SqlParameter(STRINGS[33], Types.INTEGER));
            // OracleTypes.CURSOR ties this call to an Oracle driver; the mapper tells Spring how
            // to turn the cursor into the list read back under the same parameter name.
            sp.declareParameter(new SqlOutParameter(STRINGS[4], OracleTypes.CURSOR, new ColumnMapRowMapper()));
            sp.compile();
            Map<String, Object> map = sp.execute(new Object[]{humanID, applicationID});
            todoList = (List)map.get(STRINGS[4]);
        } catch (Exception e) {
            Log.error(e);
        }

        return todoList;
    }

    /**
     * With no fixed ID or name, each file gets a fresh UUID and keeps its original file name.
     */
    public ResultInfo commonFileUpload(List<MultipartFile> files, String filePath) {
        return this.commonFileUpload(files, filePath, (String)null, (String)null);
    }

    /**
     * Saves each file as ID + '_' + name directly under filePath, which is joined by plain
     * concatenation, so it must end with a separator. A file that fails sets code -1 and a fixed
     * message, but the loop goes on. The data list holds an ID/name entry only for the files that
     * were saved. Passing the same fileID and fileName for several files makes later files
     * overwrite earlier ones.
     */
    public ResultInfo commonFileUpload(List<MultipartFile> files, String filePath, String fileID, String fileName) {
        ResultInfo retVal = new ResultInfo(0, STRINGS[17]);
        List<Map<String, Object>> list = new ArrayList();
        Iterator iterator = files.iterator();

        while(iterator.hasNext()) {
            MultipartFile file = (MultipartFile)iterator.next();
            String id = StringUtils.isNotBlank(fileID) ? fileID : cn.com.quaralio.util.StringUtils.makeUUID();
            // This cast sits outside the try block, so a MultipartFile that is not a
            // CommonsMultipartFile throws ClassCastException out of the method.
            CommonsMultipartFile cf = (CommonsMultipartFile)file;
            String name = StringUtils.isNotBlank(fileName) ? fileName : cf.getOriginalFilename();
            // With a null fileID, UUID u and original name a.xlsx, the stored file is u_a.xlsx,
            // and the returned entry keeps u and a.xlsx separately.
            String virtName = id + '_' + name;

            try {
                File dest = new File(filePath + virtName);
                dest.createNewFile();
                FileUtils.copyInputStreamToFile(file.getInputStream(), dest);
                Map<String, Object> vo = new HashMap();
                vo.put(STRINGS[14], id);
                vo.put(STRINGS[47], name);
                list.add(vo);
            } catch (Exception e) {
                retVal.setCode(-1);
                retVal.setMessage(STRINGS[12]);
                Log.error(e);
            }
        }

        retVal.setData(list);
        return retVal;
    }

    public List<Map<String, Object>> getViewData(String viewName, String whereExpr) {
        return this.dao.getViewData(viewName, whereExpr);
    }

    /**
     * Runs a fixed statement on the table, bulk-saves the rows (skipping skipRows and optionally
     * adding row numbers), then runs the procedure named spName. It always returns true; a failure
     * surfaces as an exception.
     */
    public boolean importExcel(List<List<Object>> list, String tableName, String spName, int skipRows, boolean addRowNum) {
        // The lock is the String instance passed in, so two callers share it only when they pass
        // the same object; equal but distinct strings do not exclude each other, and the lock
        // covers only this JVM.
        synchronized(tableName) {
            String sql = STRINGS[31] + tableName;
            this.dao.update(sql);
            SqlUtils.saveList(list, tableName, this.dao.getDataSource(), skipRows, addRowNum);
            this.dao.execute(STRINGS[3] + spName + STRINGS[82]);
        }

        return true;
    }

    /**
     * Fixed single-value query with uuid and name bound as parameters, in that order.
     */
    public String getPropertyValue(String uuid, String name) {
        String sql = STRINGS[72];
        return this.dao.queryForObject(sql, new Object[]{uuid, name}, String.class);
    }

    /**
     * The first call loads all custom-page rows and keys them by one column's string value, so a
     * later row with a duplicate key replaces the earlier one. Later calls read only the map, so
     * rows added in the database afterwards are not seen. An unknown page returns null.
     */
    public Map<String, Object> getCustomPage(String page) {
        if (this.customPageCache == null) {
            this.customPageCache = new HashMap();
            String sql = STRINGS[96];
            Iterator iterator = this.dao.queryForList(sql).iterator();

            while(iterator.hasNext()) {
                Map<String, Object> map = (Map)iterator.next();
                this.customPageCache.put(map.get(STRINGS[73]).toString(), map);
            }
        }

        return (Map)this.customPageCache.get(page);
    }

    /**
     * Only changes the in-memory map, which must already exist, so getCustomPage has to have run
     * at least once or this throws NullPointerException.
     */
    public void updateCustomPageCache(String page, Map<String, Object> data) {
        this.customPageCache.put(page, data);
    }

    /**
     * Lists a fixed folder under the base path, sorts the names as strings and returns the last
     * one when version is null or that name sorts after version; otherwise it returns null. A
     * missing folder or an empty one also gives null. Ordering is by String.compareTo, so
     * "1.10.zip" sorts before "1.2.zip".
     */
    public String checkUpdate(String version) {
        String path = this.config.getBasePath() + STRINGS[52];
        File dir = new File(path);
        if (dir.exists()) {
            String[] files = dir.list();
            if (files.length > 0) {
                Arrays.sort(files);
                String newFile = files[files.length - 1];
                if (version == null || newFile.compareTo(version) > 0) {
                    return newFile;
                }
            }
        }

        return null;
    }

    public List<Map<String, Object>> getListFields(Integer viewID) {
        return this.dao.getListFields(viewID);
    }

    /**
     * Picks the SQL by viewID: a numeric ID is appended to one fixed prefix, text containing a
     * marker (checked case-insensitively) is evaluated as an expression over parameters, and any
     * other text is appended to another prefix. The query must return an ID in column 1 and a
     * display name in column 2. q is uppercased first, so it must be non-null.
     */
    public List<Map<String, Object>> getAutoCompleteData(String viewID, String q, Map<String, Object> parameters, Integer limit) throws IOException {
        Object unused = null;
        String sql;
        if (StringUtils.isNumeric(viewID)) {
            sql = STRINGS[36] + viewID;
        } else if (viewID.toLowerCase().contains(STRINGS[70])) {
            sql = ExpressionUtils.eval(viewID, parameters);
        } else {
            sql = STRINGS[93] + viewID;
        }

        List<Map<String, Object>> result = new ArrayList();
        q = q.toUpperCase();
        // The extractor adds matches straight into result and stops at limit; its own return value
        // is ignored.
        this.dao.query(sql, new KeywordMatchExtractor(this, q, (List)result, limit));
        return (List)result;
    }

    /**
     * Copies every cell of each worksheet into a staging table, one batch per sheet. Then it calls
     * spName as a function with args and returns its status code and message. A missing code
     * becomes -1.
     */
    public ResultInfo importAnyExcel(String filePath, String spName, String args) throws Exception {
        Workbook file = new Workbook(filePath);
        WorksheetCollection sheets = file.getWorksheets();
        String sql = STRINGS[44];
        Iterator iterator = sheets.iterator();

        while(true) {
            if (iterator.hasNext()) {
                Worksheet sheet = (Worksheet)iterator.next();
                Cells cells = sheet.getCells();
                int sheetIndex = sheet.getIndex();
                // The data range is converted from last indexes to counts; a last data row index
                // of 2 and column index of 3 give 3 rows and 4 columns, so 12 statements for that
                // sheet.
                int maxRow = cells.getMaxDataRow() + 1;
                int maxColumn = cells.getMaxDataColumn() + 1;
                this.dao.batchUpdate(sql, new WorksheetCellsSetter(this, maxColumn, cells, sheetIndex, maxRow));
                continue;
            }

            StoredProcedure sp = new Procedure(this, this.dao, spName);
            // With setFunction(true), Spring treats the first declared parameter, the INTEGER OUT,
            // as the function's return value, so it must stay declared before the IN and second
            // OUT parameters.
            sp.setFunction(true);
            sp.declareParameter(new SqlOutParameter(STRINGS[16], Types.INTEGER));
            sp.declareParameter(new SqlParameter(STRINGS[89], Types.VARCHAR));
            sp.declareParameter(new SqlOutParameter(STRINGS[83], Types.VARCHAR));
            Map<String, Object> result = sp.execute(new Object[]{args});
            int code = ValueUtils.getInt(result, STRINGS[16], -1);
            String message = ValueUtils.getString(result, STRINGS[83]);
            return new ResultInfo(code, message);
        }
    }

    /**
     * Opens a template from a fixed folder under the base path, runs spName with recID and
     * humanID, then reads rows of sheet index, row, column and value from a fixed query. Each
     * value is written as text into that cell, and the workbook is saved to filePath. The
     * procedure runs before the query, and StoredProcedure compiles itself on the first execute,
     * so no compile call is needed.
     */
    public ResultInfo expAnyExcel(String template, String spName, String filePath, Integer recID, Integer humanID) throws Exception {
        String tmplPath = this.config.getBasePath() + STRINGS[6] + template;
        Workbook file = new Workbook(tmplPath);
        StoredProcedure sp = new Procedure(this, this.dao, spName);
        sp.setFunction(false);
        sp.declareParameter(new SqlParameter(STRINGS[81], Types.INTEGER));
        sp.declareParameter(new SqlParameter(STRINGS[9], Types.INTEGER));
        sp.execute(new Object[]{recID, humanID});
        String sql = STRINGS[66];
        SqlRowSet rs = this.dao.queryForRowSet(sql);
        WorksheetCollection wsc = file.getWorksheets();

        while(rs.next()) {
            int index = rs.getInt(STRINGS[45]);
            int row = rs.getInt(STRINGS[29]);
            int col = rs.getInt(STRINGS[98]);
            String value = rs.getString(STRINGS[67]);
            // Sheet index, row and column come straight from the database, so they must address a
            // sheet that exists in the template.
            wsc.get(index).getCells().get(row, col).setValue(value);
        }

        file.save(filePath);
        return new ResultInfo();
    }

    /**
     * Loads the class by name and tries to fetch a Spring bean of that type; if the lookup throws,
     * bean stays null. args is split into entries and each entry into a name/value pair. Only the
     * value is kept, and it is null when an entry does not split into exactly two parts. Every
     * argument is passed as a String, and empty args means no arguments.
     */
    public ResultInfo runJavaMethod(String fullClassName, String method, String args) throws ClassNotFoundException {
        Class<?> clas = Class.forName(fullClassName);
        Object bean = null;

        try {
            bean = this.config.getApplicationContext().getBean(clas);
        } catch (Exception e) {
            ;
        }

        String[] argsWithNames = args.equals("") ? new String[0] : args.split("");
        Object[] argsValue = new Object[argsWithNames.length];

        for(int i = 0; i < argsWithNames.length; ++i) {
            String[] kv = argsWithNames[i].split("");
            argsValue[i] = kv.length == 2 ? kv[1] : null;
        }

        return JavaUtils.callMethod(clas, bean, method, argsValue);
    }

    /**
     * Loads a stored SafeSql record by ID through Hibernate and runs its text with params. A
     * missing record or null text returns an empty list, so the caller supplies only an ID, never
     * SQL text.
     */
    public List<Object> runSafeScript(Integer sqlID, Map<String, Object> params) {
        SafeSql sql = this.dao.getHibernateTemplate().get(SafeSql.class, sqlID);
        if (sql != null) {
            String text = sql.getSqlText();
            if (text != null) {
                return this.sqlUtils.runEtlScript(text, params);
            }
        }

        return new ArrayList();
    }

    /**
     * Spring's StoredProcedure is abstract, so this subclass exists only to make the procedure
     * calls above instantiable with the DAO as the JdbcTemplate.
     */
    static class Procedure extends StoredProcedure {
        final MainManager mainManager;

        Procedure(MainManager mainManager, JdbcTemplate template, String name) {
            super(template, name);
            this.mainManager = mainManager;
        }
    }

    /**
     * Scans the autocomplete query's rows and keeps an ID/name map for each row whose name, or the
     * getFirstSpell form of it, contains the keyword. The comparison is case-sensitive, and the
     * caller passes an uppercased keyword. Scanning stops once the number of matches reaches
     * limit.
     */
    static class KeywordMatchExtractor implements ResultSetExtractor<Object> {
        final String keyword;
        final List result;
        final Integer limit;
        final MainManager mainManager;
        /**
         * This class's own two-entry table, holding the two result-map keys.
         */
        private static final String[] STRINGS;

        // Decodes the constant strings from a length-prefixed chunk sequence.
        static {
            // Fills a two-element array with the same chunk format as the outer class, but with a
            // different seed and key.
            STRINGS = decodeChunks("", 4, 72, new String[2]);
        }

        /**
         * Same chunk walk as MainManager.decodeChunks, except it always starts at index 0 and
         * returns the filled array rather than a count.
         */
        private static String[] decodeChunks(String data, int chunkLength, int seed, String[] target) {
            int count = 0;
            int pos = 0;
            while (true) {
                target[count++] = decode(data.substring(pos, pos + chunkLength), seed);
                pos += chunkLength;
                if (pos >= data.length()) {
                    return target;
                }
                chunkLength = data.charAt(pos);
                pos++;
            }
        }

        /**
         * XORs each character with seed ^ mask(i % 7) as the outer decode does, with this class's
         * own key table.
         */
        private static String decode(String chunk, int seed) {
            char[] chars = chunk.toCharArray();
            int i = 0;
            do {
                chars[i] = (char) (chars[i] ^ (seed ^ mask(i % 7)));
                i++;
            } while (i < chars.length);
            return new String(chars).intern();
        }

        /**
         * Per-position key for this class's decode; positions run 0..6, with the default serving
         * 6.
         */
        private static int mask(int index) {
            switch (index) {
                case 0:
                    return 115;
                case 1:
                    return 108;
                case 2:
                    return 7;
                case 3:
                    return 67;
                case 4:
                    return 34;
                case 5:
                    return 16;
                default:
                    return 39;
            }
        }

        KeywordMatchExtractor(MainManager mainManager, String keyword, List result, Integer limit) {
            this.mainManager = mainManager;
            this.keyword = keyword;
            this.result = result;
            this.limit = limit;
        }

        /**
         * A null name is treated as empty, so it matches only an empty keyword. limit is unboxed
         * in the size check, so it must be non-null. The check runs after every row, matched or
         * not; with limit 10 the scan ends right after the 10th match. The method always returns
         * null, because the results live in the shared list.
         */
        @Override
        public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
            while(rs.next()) {
                String id = rs.getString(1);
                String name = rs.getString(2);
                if (name == null) {
                    name = "";
                }

                if (name.contains(this.keyword) || cn.com.quaralio.util.StringUtils.getFirstSpell(name).contains(this.keyword)) {
                    Map<String, Object> map = new HashMap();
                    map.put(STRINGS[1], id);
                    map.put(STRINGS[0], name);
                    this.result.add(map);
                }

                if (this.result.size() == this.limit) {
                    break;
                }
            }

            return null;
        }
    }

    /**
     * Feeds a batch insert one statement per worksheet cell, walking the used cell rectangle in
     * row-major order. The four parameters are the sheet index, row, column and the cell's display
     * text, which must match the placeholder order of the insert statement.
     */
    static class WorksheetCellsSetter implements BatchPreparedStatementSetter {
        final int maxColumn;
        final Cells cells;
        final int sheetIndex;
        final int maxRow;
        final MainManager mainManager;

        WorksheetCellsSetter(MainManager mainManager, int maxColumn, Cells cells, int sheetIndex, int maxRow) {
            this.mainManager = mainManager;
            this.maxColumn = maxColumn;
            this.cells = cells;
            this.sheetIndex = sheetIndex;
            this.maxRow = maxRow;
        }

        /**
         * Maps the flat batch index to a cell: with maxColumn 4, i = 7 gives row 1, column 3.
         */
        public void setValues(PreparedStatement ps, int i) throws SQLException {
            int row = i / this.maxColumn;
            int column = i % this.maxColumn;
            String value = this.cells.get(row, column).getDisplayStringValue();
            ps.setInt(1, this.sheetIndex);
            ps.setInt(2, row);
            ps.setInt(3, column);
            ps.setString(4, value);
        }

        /**
         * One statement per cell in the rectangle, including empty cells, which are sent with
         * their display text.
         */
        public int getBatchSize() {
            return this.maxRow * this.maxColumn;
        }
    }
}
