/*
 * Builds and runs the record-list queries, group trees, counters and the import and export of
 * records and their documents, passing nearly all data access to the injected RecordDao.
 * getRecList and getCounter both go through getListSql, which returns a format string whose three
 * slots are filled in order with the select fields (or the count expression in strings[3]), the
 * human ID and the resolved view name. Export and import use EtlManager's MDB routines with files
 * in the temp directory, ZipUtils for archives and FileManager for document downloads. Every SQL
 * text and column key comes by index from the static strings table, which is filled when the class
 * loads. Several methods read a static flag on RecordDao, and its value changes which view name is
 * used, how many loop rounds run and whether a method returns early.
 */
package cn.com.quaralio.record;

import cn.com.quaralio.common.CommonDao;
import cn.com.quaralio.common.FileItem;
import cn.com.quaralio.common.FileManager;
import cn.com.quaralio.common.ResultInfo;
import cn.com.quaralio.common.TreeNode;
import cn.com.quaralio.dataview.bean.Dataview;
import cn.com.quaralio.etl.EtlManager;
import cn.com.quaralio.etl.ForeignKey;
import cn.com.quaralio.etl.Table;
import cn.com.quaralio.record.bean.RecordGroup;
import cn.com.quaralio.util.Log;
import cn.com.quaralio.util.ZipUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.CallableStatementCallback;
import org.springframework.jdbc.core.SingleColumnRowMapper;
import org.springframework.stereotype.Component;

/**
 * 纪录管理器
 */
@Component
public class RecordManager {

    /**
     * Builds the list SQL, the query and order expressions and the group data, and runs all
     * queries and updates for this class.
     */
    @Autowired
    private RecordDao recordDao;

    @Autowired
    private FileManager fileManager;

    /**
     * Supplies the shared table map and table list used for MDB export, and runs the MDB export
     * and import.
     */
    @Autowired
    private EtlManager etlManager;

    /**
     * 保存记录列表项字段及分组设置
     */
    public void saveFieldSetting(int humanID, String fields, int listID, int viewID) {
        recordDao.saveFieldSetting(humanID, fields, listID, viewID);
    }

    /**
     * 获得人员所配置的列表显示字段列表
     */
    public List<Map<String, Object>> getFieldSetting(int humanID, int viewID, int listID) {
        return recordDao.getFieldSetting(humanID, viewID, listID);
    }

    /**
     * 获得人员配置的列表字段,没有配置时使用视图默认字段并保存为人员设置
     */
    public List<Map<String, Object>> getHumanListField(int humanID, int listID, int viewID) {

        // When the human has no saved fields for this list and view, the view's default fields are
        // returned instead. Those defaults are also saved as the human's setting, so the next call
        // finds a personal configuration and skips this branch.
        List<Map<String, Object>> listFields = recordDao.getHumanListField(humanID, listID, viewID);
        if (listFields.isEmpty()) {
            listFields = recordDao.getHumanListField(viewID);
            recordDao.saveHumanDefaultField(humanID, listID, viewID);
        }
        return listFields;
    }

    /**
     * 获得记录列表数据
     *
     * @param showSummary 为1时同时查询统计栏数据
     */
    public Map<String, Object> getRecList(Integer bizId, Integer humanID, Integer listID, int rows, int page, String queryKey,
                                          String queryValue, Dataview dataview, String recId, Integer appID,
                                          Integer simpleBizID, Integer unreadGet, String sort, String order,
                                          Integer queryBoxType, String filterExpr, Integer showSummary) {

        Map<String, Object> result = new HashMap<>();
        // Read once here; it chooses the view name for parameterised views, lets the count block
        // exit early, and at the end is written back inverted when CommonDao.getState() is
        // nonzero.
        boolean isForInsUpdate = RecordDao.getFlag();

        Integer viewId = dataview.getViewID();

        // These field names are joined with commas into the first slot of the format string from
        // getListSql.
        List<String> listFields = recordDao.getListFields(humanID, listID, dataview);
        String listSql = getListSql(bizId, humanID, listID, queryKey, queryValue, dataview, recId, simpleBizID, unreadGet,
                queryBoxType, filterExpr, viewId);
        String viewName;
        // A parameterised view gets its declaration put in front of the SQL. It then uses the
        // plain view name only while the flag is set; otherwise, like a non-parameterised view, it
        // uses the name from getDBView.
        if (dataview.paramEnable()) {
            listSql = dataview.getViewDeclare(humanID) + listSql;
            viewName = dataview.getViewName();
            if (!isForInsUpdate) {
                viewName = dataview.getDBView(humanID, null);
            }
        } else {
            viewName = dataview.getDBView(humanID, null);
        }
        String orderBy = recordDao.getOrderByExpr(listID, dataview, humanID, sort, order);
        // Both bounds derive from the 1-based page number, e.g. rows 20 and page 3 give start 40
        // and end 60; the paging format in strings[4] receives end before start.
        int start = (page - 1) * rows;
        int end = page * rows;
        // Only views with withRecInfo equal to 1 bind appID as the single positional argument;
        // every other view runs these queries with no bind values.
        boolean hasAppView = dataview.getWithRecInfo() == 1;
        Object[] args;
        if (hasAppView) {
            args = new Object[]{appID};
        } else {
            args = new Object[0];
        }

        // Fills the format slots in order: joined field list, human ID, view name. The text has no
        // ORDER BY yet.
        String listQueryStr = String.format(listSql, StringUtils.join(listFields, ','), humanID, viewName);

        //获得统计栏字段相关信息
        if (showSummary == 1) {
            // The summary query is built only when the view has statistic fields. It wraps
            // listQueryStr before the ORDER BY is appended, so its aggregates cover every matching
            // row, not one page. With no statistic fields, no summary entry is put in the result.
            String queryStatisticField = RecordManager.strings[9];
            List<String> statisticFields = recordDao.queryForList(queryStatisticField, new Object[]{dataview.getViewID()}, String.class);
            if (!statisticFields.isEmpty()) {
                String statisticFieldSql = RecordManager.strings[17] + StringUtils.join(statisticFields, "") + RecordManager.strings[21] + listQueryStr + "";
                List<Map<String, Object>> statisticFieldsValue = recordDao.queryForList(statisticFieldSql, args);
                result.put(RecordManager.strings[33], statisticFieldsValue);
            }
        }

        //执行分页查询
        listQueryStr = listQueryStr + orderBy;
        // Wraps the ordered query with the end and start bounds computed above.
        String listPageSql = String.format(RecordManager.strings[4], listQueryStr, end, start);
        List<Map<String, Object>> retList = recordDao.queryForList(listPageSql, args);
        
        // Support flags are added only for list 1 on views with record info, and only when rows
        // came back.
        if (hasAppView && listID == 1 && retList != null && !retList.isEmpty()) {
            recordDao.addSupFlag(retList);
        }
        
        result.put(RecordManager.strings[46], retList);

        // The total is set only on page 1. A short first page is already the whole result, e.g.
        // rows 20 with 7 returned gives total 7. A full first page runs a count query where
        // strings[3] replaces the field list. Later pages put no total in the result. When the
        // flag is set, the labelled break skips the second test after a short page.
        countBlock:
        {
            if (retList.size() < rows && page == 1) {
                result.put(RecordManager.strings[28], retList.size());
                if (isForInsUpdate) {
                    break countBlock;
                }
            }

            if (retList.size() == rows && page == 1) {
                String countSql = String.format(listSql, RecordManager.strings[3], humanID, viewName);
                int count = recordDao.queryForObject(countSql, args, Integer.class);
                result.put(RecordManager.strings[28], count);
            }
        }

        // Writes the inverted flag back to RecordDao, so the next call that reads it takes the
        // other branches.
        if (CommonDao.getState() != 0) {
            RecordDao.setFlag(!isForInsUpdate);
        }

        return result;
    }

    /**
     * 获得记录列表SQL,返回的SQL为格式串,使用前需依次填入查询字段、人员ID和视图名
     */
    private String getListSql(Integer bizId, Integer humanID, Integer listID, String queryKey, String queryValue,
                              Dataview dataview, String recId, Integer simpleBizID,
                              Integer unreadGet, Integer queryBoxType, String filterExpr, Integer viewId) {
        // Base filter from the query key and value for this view; recId, unread and filter clauses
        // are appended after it.
        String queryWhere = recordDao.getQueryExpr(queryKey, queryValue, viewId, false);

        if (StringUtils.isNotEmpty(recId)) {
            // recId goes through CommonDao.formatSafe once and is then joined into four places of
            // the fragments built from strings[1], [2], [48], [23] and [49].
            recId = CommonDao.formatSafe(recId);
            queryWhere = queryWhere + RecordManager.strings[1] + recId + RecordManager.strings[2] + recId
                    + RecordManager.strings[48] + recId + RecordManager.strings[23] + recId + RecordManager.strings[49];
        }
        // A value of 1 adds the unread condition from strings[37]; getCounter sets it from the
        // counter type.
        if (unreadGet == 1) {
            queryWhere += RecordManager.strings[37];
        }
        if (StringUtils.isNotBlank(filterExpr)) {
            filterExpr = RecordManager.strings[39] + filterExpr.replaceAll("", RecordManager.strings[35]);
        } else {
            filterExpr = "";
        }

        String queryWhereAll = queryWhere + filterExpr;

        //根据业务分类查询
        String owningBizSql = "";
        // A bizId of 0 means no business filter; otherwise strings[5] followed by the ID is passed
        // to the DAO's list SQL builder.
        if (bizId != 0) {
            owningBizSql = RecordManager.strings[5] + bizId;
        }

        String listSql = recordDao.getListSql(listID, simpleBizID, owningBizSql, dataview, queryBoxType, humanID);

        // Views with record info get the combined clause appended as is. For other views the
        // clause is added only when it is non-empty: the connector from strings[24] is inserted,
        // and the first match of the regular expression in strings[30] is removed from the trimmed
        // clause.
        if (dataview.getWithRecInfo() == 1) {
            listSql = listSql + queryWhereAll;
        } else if (!queryWhereAll.isEmpty()) {
            listSql = listSql + RecordManager.strings[24] + queryWhereAll.trim().replaceFirst(RecordManager.strings[30], "");
        }
        return listSql;
    }

    /**
     * 获得记录对应的活动ID
     */
    public int queryActID(int recID) {
        return recordDao.queryActID(recID);
    }

    /**
     * 获得视图可用的列表字段
     */
    public List<Map<String, Object>> getAvailableFields(int viewID) {
        return recordDao.getHumanListField(viewID);
    }

    /**
     * 获得相关记录列表
     */
    public Map<String, Object> getRelRecordList(int viewID, String viewName, int rows, int page, String queryValue,
                                                int srcBizID, int simpleBizID, int humanID, int appID) {
        //查询相关记录列表
        return recordDao.getRelRecordList(viewID, viewName, rows, page, queryValue, srcBizID, simpleBizID, humanID, appID);
    }

    /**
     * 获得记录关系定义信息
     *
     * @param relDefID 关系定义ID
     */
    public Map<String, Object> getRelDefInfo(int relDefID) {
        // A single-row lookup that passes one key-column name and relDefID as its one value to the
        // DAO helper.
        return recordDao.selectForMap(RecordManager.strings[20],
                new String[]{RecordManager.strings[8]},
                new String[]{RecordManager.strings[19]},
                new Object[]{relDefID});
    }

    /**
     * 获得树形分组列表
     */
    public List<TreeNode> getGroupTree(int humanID, int viewID, int listID, String whichTree, String matchingWord) {

        // While RecordDao.isFlagOff() is true, the loop below stops after the first node.
        boolean isForInsUpdate = RecordDao.isFlagOff();

        List<TreeNode> groupTreeList = new ArrayList<>();
        try {
            List<Map<String, Object>> group = recordDao.getGroupTree(humanID, viewID, listID, whichTree, matchingWord);
            for (Map<String, Object> row : group) {
                TreeNode node = new TreeNode();
                // The same column supplies both the node ID and its display text. Any exception is
                // logged and the nodes built so far are returned, so callers never see the error.
                node.setId(row.get(RecordManager.strings[11]).toString());
                node.setText(row.get(RecordManager.strings[11]).toString());
                groupTreeList.add(node);
                if (isForInsUpdate) {
                    break;
                }
            }
        } catch (Exception e) {
            Log.error(e);
            e.printStackTrace();
        }

        return groupTreeList;
    }

    /**
     * 保存树形分组设置
     *
     * @param unselectedGroup 未选中的分组
     * @param selectedGroup   选中的分组
     */
    public void saveGroupTree(int humanID, int viewID, int listID, String unselectedGroup, String selectedGroup) {
        try {
            // Failures are logged and swallowed; the caller gets no sign that the setting was not
            // saved.
            recordDao.saveGroupTree(humanID, viewID, listID, unselectedGroup, selectedGroup);
        } catch (Exception e) {
            Log.error(e);
            e.printStackTrace();
        }
    }

    /**
     * 获得业务对应记录数量
     */
    public List<TreeNode> getBizStat(int bizId, int userID, int listID, String queryKey, String queryValue,
                                     Dataview dataview, String recId, Integer appID, Integer simpleBizID,
                                     boolean isShowCount, Integer queryBoxType) {
        List<TreeNode> bizNodeList = recordDao.getBizStat(bizId, userID, listID, queryKey, queryValue, dataview, recId,
                appID, simpleBizID, isShowCount, queryBoxType);
        return bizNodeList;
    }

    /**
     * 获得列排序配置
     */
    public List<Map<String, Object>> getSortSetting(int humanID, int listID, int viewID) {
        return recordDao.getSortSetting(humanID, listID, viewID);
    }

    /**
     * 更新列排序配置
     *
     * @param fieldName 字段名
     * @param sortFlag  对应字段的排序标志
     */
    public void updateSortFlag(int humanID, int listID, int viewID, String[] fieldName, String[] sortFlag) {
        recordDao.updateSortFlag(humanID, listID, viewID, fieldName, sortFlag);
    }

    /**
     * 设置为已读
     *
     * @param actId:活动ID
     */
    public int markAsRead(int actId) {
        //设置活动为已读
        return recordDao.markAsRead(actId);
    }

    /**
     * 判断记录是否能编辑
     */
    public int isRecEditable(int recId, int partId) {
        return recordDao.getEditable(recId, partId);
    }

    /**
     * 获得导航项信息
     */
    public Map<String, Object> getNavItemMap(Integer itemID) {
        Map<String, Object> navItem = new HashMap<>();
        // A null itemID, or a DAO failure, returns the initial empty map rather than null.
        if (itemID != null) {
            try {
                navItem = recordDao.getNavItem(itemID);
            } catch (Exception e) {
                Log.error(e);
            }
        }
        return navItem;
    }

    /**
     * 获得人员分组树
     *
     * @param defaultGroupFields 人员未配置分组字段时使用的分组字段
     */
    public List<TreeNode> getHumanGroup(Integer bizId, Integer humanID, Integer listID, String queryKey, String queryValue,
                                        Dataview dataview, Integer appID, Integer simpleBizID, boolean isShowCount,
                                        Integer queryBoxType, String defaultGroupFields) {
        // The DAO list must accept addAll, because the default fields are added to it when the
        // human has no group fields configured.
        List<String> groupFields = getGroupFields(listID, humanID, dataview.getViewID());

        if (groupFields.size() == 0 && StringUtils.isNotBlank(defaultGroupFields)) {
            groupFields.addAll(Arrays.asList(defaultGroupFields.split("")));
        }
        List<String> listFields = recordDao.getListFields(humanID, listID, dataview);
        String remarkBizIDStr = "";
        if (bizId != 0) {
            remarkBizIDStr = RecordManager.strings[5] + bizId;
        }
        // Unlike getListSql, this builds the grouping SQL without the recId, unread or filter
        // clauses, and appends the query clause with no connector, whatever the view type.
        String queryWhere = recordDao.getQueryExpr(queryKey, queryValue, dataview.getViewID(), false);
        String listSql = recordDao.getListSql(listID, simpleBizID, remarkBizIDStr, dataview, queryBoxType, humanID);
        listSql = listSql + queryWhere;
        // RecordGroup runs the grouped queries through the same recordDao and turns them into tree
        // nodes, with counts when isShowCount is true.
        RecordGroup listGroup = new RecordGroup(dataview, listSql, groupFields, listFields, humanID, appID, recordDao, isShowCount);
        List<TreeNode> humanGroupList = listGroup.build();
        return humanGroupList;
    }

    /**
     * 列表分组字段
     */
    public List<String> getGroupFields(Integer listID, Integer humanID, Integer viewID) {
        return recordDao.getGroupFields(listID, humanID, viewID);
    }

    /**
     * 取记录相关记录回溯
     */
    public List<Map<String, Object>> getRecRelBackTracking(Integer recID, Integer viewID) {
        List<Map<String, Object>> list = recordDao.getRecRelBackTracking(recID, viewID);
        return list;
    }

    public Integer getProcRelView(Integer recID) {
        // Reads one integer keyed by recID; strings[10], [42] and [14] give the lookup source,
        // column and key column.
        return recordDao.queryForInt(RecordManager.strings[10], RecordManager.strings[42], new String[]{RecordManager.strings[14]}, new Object[]{recID});
    }

    /**
     * 纪录导出
     */
    public ResultInfo exportRec(Integer recID) {
        ResultInfo result = new ResultInfo();

        boolean isForInsUpdate = RecordDao.getFlag();

        String viewNameSql = RecordManager.strings[12];
        // The column in strings[16] of this row, followed by a timestamp and the suffix in
        // strings[43], forms the export file name.
        Map<String, Object> viewName = recordDao.queryForMap(viewNameSql, new Object[]{recID});
        //导出的文件名称:名称+时间戳
        String fileName = viewName.get(RecordManager.strings[16]) + cn.com.quaralio.util.StringUtils.getTimeStamp() + RecordManager.strings[43];

        String exportTables = RecordManager.strings[31];
        // Each table name for the record that EtlManager does not know gets a Table built from
        // strings[18], with one foreign key to the strings[26] table. The table is added to the
        // map and list EtlManager returned. When the flag is false, only the first name is
        // checked.
        List<String> tableNames = recordDao.query(exportTables, new Object[]{recID}, new SingleColumnRowMapper<String>(String.class));

        Map<String, Table> tablesMap = etlManager.getTablesMap();
        List<Table> tablesList = etlManager.getTablesList();

        for (String tableName : tableNames) {
            if (!tablesMap.containsKey(tableName)) {
                Table t = new Table(tableName, RecordManager.strings[18], null);
                t.addForeignKey(new ForeignKey(RecordManager.strings[18], RecordManager.strings[26], RecordManager.strings[18],
                        null, null, RecordManager.strings[13]));
                tablesMap.put(tableName, t);
                tablesList.add(t);
            }

            if (!isForInsUpdate) {
                break;
            }
        }
        // These three names are appended after the loop, so they are exported without being
        // checked against the table map.
        tableNames.add(RecordManager.strings[26]);
        tableNames.add(RecordManager.strings[27]);
        tableNames.add(RecordManager.strings[25]);

        String path = new File(FileUtils.getTempDirectory(), fileName).getAbsolutePath();

        // Exports all listed tables into an MDB file in the temp directory, using strings[26] as
        // the root table and strings[22] joined with the record ID as its filter.
        boolean success = etlManager.exportMdb(path, RecordManager.strings[26], RecordManager.strings[22] + recID, tableNames);
        // The result keeps its default code only when the export succeeded and the flag is set.
        // Otherwise the code is set to -1, even after a successful export has already put the file
        // name into the message.
        if (success) {
            result.setMessage(fileName);
            if (isForInsUpdate) {
                return result;
            }
        }
        result.setCode(-1);
        return result;
    }

    /**
     * 纪录文档导出
     *
     * @param outputPath 文档输出目录,导出后压缩为zip
     * @throws FileNotFoundException
     */
    public ResultInfo exportDocs(Integer recID, String outputPath) throws FileNotFoundException {
        boolean isForInsUpdate = RecordDao.getFlag();

        ResultInfo result = new ResultInfo();
        // For each file ID, the file's record is loaded, the first matching document definition
        // name is used as a prefix (empty if none), and the file is downloaded into outputPath
        // under a name built from that prefix, the file ID and the file name.
        List<Map<String, Object>> fileInfo = recordDao.getFileIDs(recID);
        for (Map<String, Object> d : fileInfo) {
            String fileId = (String) d.get(RecordManager.strings[45]);
            FileItem fileItem = recordDao.select(RecordManager.strings[40], RecordManager.strings[36], FileItem.class, fileId);
            String docDefName = "";

            List<Map<String, Object>> docDefs = recordDao.getDocDefNameByFileID(fileId);
            if (docDefs != null && !docDefs.isEmpty()) {
                docDefName = docDefs.get(0).get(RecordManager.strings[34]).toString();
            }

            //文件全名(文件ID+文件名称)，对应文档服务器上保存的文件名
            String fileName = fileItem.getFileName();
            String realName = fileItem.getFileID() + "" + fileName;
            String path = fileItem.getFilePath() + "";

            File file = new File(outputPath, RecordManager.strings[47] + docDefName + RecordManager.strings[44] + fileId + "" + fileName);
            // Throws FileNotFoundException straight to the caller if the output directory does not
            // exist or the file cannot be created.
            OutputStream output = new FileOutputStream(file);

            // Downloads from the file's server, using the stored path joined with the file ID and
            // file name.
            fileManager.download(fileItem.getServerID(), path + realName, output);
            IOUtils.closeQuietly(output);

            // When the flag is false, only the first document is downloaded before zipping.
            if (!isForInsUpdate) {
                break;
            }
        }

        // The archive name is outputPath with the strings[41] suffix appended directly, so the
        // archive sits next to the directory, not inside it. Any earlier archive at that path is
        // deleted before zipping.
        String zipFileName = outputPath + RecordManager.strings[41];

        File fZipFile = new File(zipFileName);
        fZipFile.delete();
        ZipUtils.getInstance().zipDir(outputPath, zipFileName, true);

        return result;
    }

    /**
     * 添加收藏
     *
     * @param recID:记录ID
     * @param humanID:人员ID
     */
    public void addFav(int recID, Integer humanID) {
        //添加收藏
        String sql = RecordManager.strings[0];
        // recID and humanID are each bound twice, in this order, to match the four placeholders of
        // the SQL in strings[0].
        recordDao.update(sql, new Object[]{recID, humanID, recID, humanID});
    }

    /**
     * 删除收藏
     *
     * @param recID:记录ID
     * @param humanID:人员ID
     */
    public void deleteFav(int recID, Integer humanID) {
        //删除收藏
        String sql = RecordManager.strings[32];
        recordDao.update(sql, new Object[]{recID, humanID});
    }

    /**
     * 通过存储过程导出
     *
     * @param spName 存储过程名
     */
    public ResultInfo exportFile(final String recID, String spName) {
        ResultInfo result = new ResultInfo();
        // The call text joins strings[38], the procedure name and strings[7]. Parameter 1 is the
        // record ID, parameter 2 is a CLOB output returned as a character stream in the result
        // data, and parameter 3 is a VARCHAR output put in the message.
        recordDao.execute(RecordManager.strings[38] + spName + RecordManager.strings[7], new CallableStatementCallback<Object>() {
            @Override
            public Object doInCallableStatement(CallableStatement cs) throws SQLException, DataAccessException {
                cs.setString(1, recID);
                cs.registerOutParameter(2, Types.CLOB);
                cs.registerOutParameter(3, Types.VARCHAR);
                cs.execute();

                Clob clob = cs.getClob(2);
                String path = cs.getString(3);
                result.setData(clob.getCharacterStream());
                result.setMessage(path);
                return null;
            }
        });
        return result;
    }

    /**
     * 导入纪录
     */
    public ResultInfo importRecInfo(String fileName, Integer recID, final int humanID) {
        File tempDir = FileUtils.getTempDirectory();
        String baseName = FilenameUtils.getBaseName(fileName);

        File oldFile = new File(tempDir, fileName);

        //待导入的文件,压缩包时为解压后的文件
        File newFile = null;

        // Only two kinds of name are handled: a name ending in strings[43] is imported directly. A
        // name ending in strings[41] has entry strings[15] extracted into the temp directory,
        // under the base name with the strings[43] suffix.
        if (fileName.endsWith(RecordManager.strings[43])) {
            newFile = oldFile;
        } else if (fileName.endsWith(RecordManager.strings[41])) {
            newFile = new File(tempDir, baseName + RecordManager.strings[43]);
            ZipUtils.getInstance().extractFile(oldFile.getAbsolutePath(), RecordManager.strings[15], newFile);
        }

        final List<Object> list = new ArrayList<>();
        // The record ID is passed to the import only when it is positive. The procedure below
        // reads list.get(0), so the list must hold at least one element by the time the import
        // succeeds.
        if (recID != null && recID > 0) {
            list.add(recID);
        }
        if (etlManager.importMdb(newFile.getAbsolutePath(), RecordManager.strings[26], null, list, humanID)) {
            String sql = RecordManager.strings[29];

            // After a successful MDB import, the procedure in strings[29] is called: output 1 is
            // an integer code, input 2 is the first list element as a string, input 3 is the human
            // ID, and output 4 is a VARCHAR message. The result carries the code, the message and
            // the comma-joined list.
            return recordDao.execute(sql, new CallableStatementCallback<ResultInfo>() {
                @Override
                public ResultInfo doInCallableStatement(CallableStatement cs)
                        throws SQLException, DataAccessException {

                    cs.registerOutParameter(1, Types.INTEGER);
                    cs.setString(2, String.valueOf(list.get(0)));
                    cs.setInt(3, humanID);
                    cs.registerOutParameter(4, Types.VARCHAR);
                    cs.execute();

                    ResultInfo result = new ResultInfo(cs.getInt(1), cs.getString(4), StringUtils.join(list, ","));
                    return result;
                }
            });
        }

        // A failed MDB import returns code -1 without calling the procedure.
        return new ResultInfo(-1, "", StringUtils.join(list, ""));
    }

    /**
     * 获取计数器
     */
    public Integer getCounter(Integer bizId, int humanID, Integer listID, String queryKey, String queryValue,
                              Dataview dataview, String recId, Integer appID, Integer simpleBizID,
                              Integer queryBoxType, String filterExpr, String counterType) {
        // Note the opposite sense to getRecList: here getDBView replaces the plain name for a
        // parameterised view when isFlagOff() is true.
        boolean isForInsUpdate = RecordDao.isFlagOff();

        // The unread condition is added only when counterType equals strings[6].
        String listSql = getListSql(bizId, humanID, listID, queryKey, queryValue, dataview, recId, simpleBizID,
                counterType.equals(RecordManager.strings[6]) ? 1 : 0, queryBoxType, filterExpr, dataview.getViewID());

        String viewName;
        if (dataview.paramEnable()) {
            listSql = dataview.getViewDeclare(humanID) + listSql;
            viewName = dataview.getViewName();
            if (isForInsUpdate) {
                viewName = dataview.getDBView(humanID, null);
            }
        } else {
            viewName = dataview.getDBView(humanID, null);
        }

        // strings[3] replaces the field list, so the same format string gives a count query with
        // no paging or ordering.
        String countSql = String.format(listSql, RecordManager.strings[3], humanID, viewName);

        // appID is always bound here, whatever the view's withRecInfo value, unlike getRecList.
        return recordDao.queryForObject(countSql, new Object[]{appID}, Integer.class);
    }
    /**
     * Filled once by the static block below; the methods above read every SQL text and column key
     * from it by index.
     */
    private static final String[] strings;
    // decodes the class's string table
    static{
        // Splits the encoded source into segments, each led by a character giving its length. Each
        // character is XORed with the current key combined with one of seven constants chosen by
        // its position mod 7, and each decoded segment is interned and stored in order. When the
        // first source runs out, decoding goes on from a second source with key 61, and the loop
        // ends when that one runs out.
        String[] s = new String[50];
        int si = 0;
        String s2 = "";
        int hj = s2.length();
        char hs = 135;
        int hi = -1;
        top_loop:
        for(;;){
            int key = 36;
            String sd = s2.substring(++hi, hi + hs);
            int sihi = -1;
            for(;;){
                char[] sc = sd.toCharArray();
                int sl = sc.length;
                int ii = 0;
                do {
                    char c = sc[ii];
                    sc[ii] = (char)(c ^ (key ^ ((ii % 7)==0 ? 85 : (ii % 7)==1 ? 118 : (ii % 7)==2 ? 92 : (ii % 7)==3 ? 76 : (ii % 7)==4 ? 90 : (ii % 7)==5 ? 82 : 122)));
                    ii++;
                } while (ii < sl);
                String sv = new String(sc).intern();
                switch (sihi) {
                    case 0:
                        s[si++] = sv;
                        hi += hs;
                        if(hi<hj){
                            hs = s2.charAt(hi);
                            break;
                        }
                        break top_loop;
                    default:
                        s[si++] = sv;
                        hi += hs;
                        if(hi<hj){
                            hs = s2.charAt(hi);
                            continue top_loop;
                        }
                        s2 = "";
                        hj = s2.length();
                        hs = 119;
                        hi = -1;
                        break;
                }
                key = 61;
                sd = s2.substring(++hi, hi + hs);
                sihi = 0;
            }
        }
        strings = s;
    }

}
