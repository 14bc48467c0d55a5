/*
 * Backs administration operations with database work done through the injected dao, using SQL text
 * held in a static table that is filled once at class load. Schedule tasks come in two kinds that
 * share one table: SQL tasks become database jobs created, switched and run through statements
 * built from task fields, while Java tasks are scheduled in Spring's TaskScheduler and tracked by
 * ID in an in-memory map. On context refresh the application context is stored first and every
 * task row is then loaded, so Java tasks can resolve their runnables. The rest covers dump file
 * retrieval, table alteration, wizards, pages, properties, timers, object rights and SafeSql
 * records.
 */
package cn.com.quaralio.admin;

import cn.com.quaralio.admin.bean.SafeSql;
import cn.com.quaralio.admin.bean.ScheduleTask;
import cn.com.quaralio.common.Config;
import cn.com.quaralio.common.KeyValue;
import cn.com.quaralio.common.ResultInfo;
import cn.com.quaralio.common.TreeNode;
import cn.com.quaralio.main.SmartRunnable;
import cn.com.quaralio.util.JavaUtils;
import cn.com.quaralio.util.SqlUtils;
import cn.com.quaralio.util.StringUtils;
import cn.com.quaralio.xform.bean.XPage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.regex.Matcher;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import oracle.jdbc.OracleBfile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.SingleColumnRowMapper;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.jdbc.support.JdbcUtils;
import org.springframework.orm.hibernate5.HibernateTemplate;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring component whose public methods run in transactions; it also listens for context refresh
 * to start the scheduled tasks.
 */
@Component
@Transactional
public class ConfigurationManager
        implements ApplicationListener<ContextRefreshedEvent> {
    /**
     * Every query and update goes through this dao; daoOf exposes it to other classes in the
     * package.
     */
    @Autowired
    private ConfigurationDao dao;

    @Autowired
    private Config config;

    @Autowired
    private TaskScheduler taskScheduler;

    /**
     * Maps task ID to the future of its scheduled Java task, or to the one-shot future waiting for
     * its start date. A concurrent map is used because the deferred-start lambda removes entries
     * from scheduler threads while request threads load and unload tasks.
     */
    private Map<String, ScheduledFuture> javaTasks = new ConcurrentHashMap<>();

    /**
     * Set only in onApplicationEvent and passed to JavaUtils when a Java task is built or run, so
     * it is null until the first refresh event.
     */
    private ApplicationContext applicationContext;

    /**
     * 按字符位置轮换使用的异或掩码
     */
    private static final int[] KEY_MASK = {24, 26, 80, 104, 65, 29, 56};

    /**
     * 编码存放的SQL及提示文本，类加载时解码
     */
    private static final String[] STRINGS;

    static {
        // Holds 135 entries, indexes 0 to 134; the two decode calls fill it back to back, the
        // second starting at the count the first returns.
        String[] strings = new String[135];
        // The first block starts at slot 0 with a first chunk of 43 characters and key 28; its
        // returned count is where the second block starts.
        int count = decodeStrings(strings, 0, "", 43, 28);
        decodeStrings(strings, count, "", 9, 10);
        STRINGS = strings;
    }

    // 每段数据由若干块组成，块前一个字符为该块长度；第一块长度单独给出
    private static int decodeStrings(String[] target, int count, String data, int firstLength, int key) {
        // Chunks are read in sequence: for a first length of 3, the chunk is characters 0 to 2,
        // the character at index 3 gives the next length, and the next chunk starts at index 4.
        int length = firstLength;
        int pos = -1;
        while (true) {
            pos++;
            // The pos++ at the loop top skips the length character, so each chunk covers exactly
            // length characters after it.
            target[count++] = decodeString(data.substring(pos, pos + length), key);
            pos += length;
            // Stops once the pointer reaches or passes the end; the returned count is the next
            // free slot in target.
            if (pos >= data.length()) {
                return count;
            }
            length = data.charAt(pos);
        }
    }

    /**
     * XOR is its own inverse, so applying the same key and mask sequence again restores the input.
     */
    private static String decodeString(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int i = 0;
        do {
            // The mask cycles every seven characters and is combined with the block key: with key
            // 28 at index 8 the mask entry is 26, and 28 ^ 26 = 6 is XORed into that character.
            chars[i] = (char) (chars[i] ^ (key ^ KEY_MASK[i % 7]));
            i++;
        } while (i < chars.length);
        // Interned so identical decoded strings share one instance; callers still compare with
        // equals.
        return new String(chars).intern();
    }

    /**
     * Each returned row is dispatched by type: SQL tasks get a database job only when none exists
     * yet, and Java tasks are (re)scheduled.
     */
    private void loadScheduleTasks() {
        List<ScheduleTask> tasks = dao.query(STRINGS[100], new BeanPropertyRowMapper<>(ScheduleTask.class));

        for (ScheduleTask task : tasks) {
            String taskType = task.getTaskType();
            if (taskType.equals(STRINGS[78])) {
                if (isSqlTaskCreated(task.getTaskName())) {
                    continue;
                }
                createSqlTask(task);
            }
            if (taskType.equals(STRINGS[96])) {
                loadJavaTask(task);
            }
        }
    }

    public InputStream getDumpFile(String fileName) {
        // Single quotes in the file name are doubled before it is concatenated into the query; a
        // null name is appended as the text null.
        String sql = STRINGS[91] + (fileName == null ? null : fileName.replace("'", "''")) + STRINGS[132];
        InputStream source = null;
        DataSource dataSource = dao.getDataSource();
        Connection oracleConn = null;
        Statement stmt = null;
        ResultSet rset = null;
        File temp = null;
        try {
            oracleConn = dataSource.getConnection();
            stmt = oracleConn.createStatement();
            rset = stmt.executeQuery(sql);
            // The temp file is created before the row check, so when no row matches the caller
            // still receives a stream, over an empty file.
            temp = File.createTempFile(STRINGS[20], STRINGS[22]);
            if (rset.next()) {
                OracleBfile object = (OracleBfile) rset.getObject(1);
                // The BFILE must be opened before its stream is read; closeFile runs in the
                // finally block even when the copy fails.
                object.openFile();
                try (InputStream blobStream = object.getBinaryStream(); FileOutputStream out = new FileOutputStream(temp)) {
                    IOUtils.copy(blobStream, out);
                } finally {
                    object.closeFile();
                }
            }

            // the temporary file goes when the caller closes the stream
            source = Files.newInputStream(temp.toPath(), StandardOpenOption.DELETE_ON_CLOSE);
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // releaseConnection closes the connection unless it is the one bound to the current
            // Spring transaction.
            JdbcUtils.closeResultSet(rset);
            JdbcUtils.closeStatement(stmt);
            DataSourceUtils.releaseConnection(oracleConn, dataSource);
            // The temp file is removed here only when no stream was opened; otherwise closing the
            // returned stream deletes it. deleteQuietly accepts a null file, which covers failures
            // before the file exists.
            if (source == null) {
                FileUtils.deleteQuietly(temp);
            }
        }

        return source;
    }

    public List<ScheduleTask> getScheduleTaskList() {
        String sql = STRINGS[24];
        return dao.query(sql, new BeanPropertyRowMapper<>(ScheduleTask.class));
    }

    /**
     * 在计划表中增加一条记录
     *
     * @return 新增的计划任务
     */
    public ScheduleTask addScheduleTask() {
        // The row is inserted with a fresh UUID and read back, so the caller sees the values the
        // database filled in.
        String newId = StringUtils.makeUUID();
        String sql = STRINGS[31];
        dao.update(sql, newId);
        return getScheduleTask(newId);
    }

    public ScheduleTask getScheduleTask(String taskID) {
        String getSql = STRINGS[68];
        List<ScheduleTask> list = dao.query(getSql, new Object[]{taskID}, new BeanPropertyRowMapper<>(ScheduleTask
                .class));
        // Returns null when no row has this ID.
        return list.isEmpty() ? null : list.get(0);
    }

    private boolean isSqlTaskCreated(String escName) {
        String sql = STRINGS[117];
        // True only when the count query returns exactly 1.
        return dao.queryForObject(sql, new Object[]{escName}, Integer.class) == 1;
    }

    /**
     * The stored row is read before the update because the update may rename the task, and the old
     * name is needed to drop the existing database job.
     */
    public ResultInfo saveScheduleTask(ScheduleTask scheduleTask) throws ParseException {
        ScheduleTask task = getScheduleTask(scheduleTask.getTaskID());
        String oldTaskName = task.getTaskName();

        // Persists the submitted bean through the dao's bean update before any job is dropped or
        // recreated.
        dao.update(STRINGS[36], STRINGS[18], scheduleTask, STRINGS[63]);

        if (isSqlTaskCreated(oldTaskName)) {
            String dropSql = STRINGS[48] + StringEscapeUtils.escapeSql(oldTaskName) + STRINGS[21];
            dao.execute(dropSql);
        }
        ResultInfo ri = new ResultInfo();
        String taskType = scheduleTask.getTaskType();
        // After the old job is dropped, an SQL task is recreated from the new values; a Java task
        // is loaded only when its active flag is 1.
        if (STRINGS[78].equals(taskType)) {
            ri = createSqlTask(scheduleTask);
        } else if (STRINGS[96].equals(taskType)) {
            if (scheduleTask.getActive() == 1) {
                loadJavaTask(scheduleTask);
            }
        }

        return ri;
    }

    public ResultInfo deleteScheduleTask(String taskID) {
        // Deactivating first disables the database job or unloads the Java task and clears the
        // flag before the cleanup below.
        setScheduleTaskActive(taskID, 0);

        ScheduleTask task = getScheduleTask(taskID);
        String taskType = task.getTaskType();
        String taskName = task.getTaskName();
        if (STRINGS[78].equals(taskType)) {
            if (isSqlTaskCreated(taskName)) {
                String dropSql = STRINGS[48] + StringEscapeUtils.escapeSql(taskName) + STRINGS[21];
                dao.execute(dropSql);
            }
        } else if (STRINGS[96].equals(taskType)) {
            unloadJavaTask(task);
        }

        // The row goes last, after the scheduler or database job has been removed.
        dao.delete(STRINGS[36], STRINGS[18], taskID);

        return new ResultInfo();
    }

    public ResultInfo setScheduleTaskActive(String taskID, int active) {
        ResultInfo ri = new ResultInfo();
        ScheduleTask task = getScheduleTask(taskID);
        String taskType = task.getTaskType();
        // Engine changes happen only when the stored flag differs from the request; the boxed
        // Integer is compared to the autoboxed int.
        if (!task.getActive().equals(active)) {
            if (STRINGS[78].equals(taskType)) {
                String taskName = task.getTaskName();
                if (isSqlTaskCreated(taskName)) {//Oracle上已经创建相应的定时任务
                    // The statement is assembled from fixed pieces, choosing the enable or disable
                    // fragment by active, with the job name SQL-escaped.
                    String switchSql =
                            STRINGS[62] + (active == 1 ? STRINGS[80] : STRINGS[25])
                                    + STRINGS[14] + StringEscapeUtils.escapeSql(taskName) + STRINGS[6];
                    dao.execute(switchSql);
                } else {
                    if (active == 1) { //需要启用，但Oracle还未创建定时任务
                        ri = createSqlTask(task);
                    }
                }
            } else if (STRINGS[96].equals(taskType)) {
                if (active == 1) {//原来是禁用，需要启用
                    loadJavaTask(task);
                } else {//原来是启用，需要禁用
                    unloadJavaTask(task);
                }
            }
        }
        // The flag is written unless job creation failed: for example, enabling an SQL task whose
        // job is missing calls createSqlTask, and a code of -1 there leaves the stored flag
        // unchanged.
        if (ri.getCode() == 0) {
            String updSql = STRINGS[110];
            dao.update(updSql, active, taskID);
        }
        return ri;
    }


    /**
     * Runs the creation call with the task name, then applies the job attributes; any exception
     * becomes code -1 with its message, so callers must check getCode rather than catch.
     */
    private ResultInfo createSqlTask(ScheduleTask scheduleTask) {
        ResultInfo ri = new ResultInfo();
        try {
            dao.execute(STRINGS[50], (CallableStatement cs) -> {
                cs.setString(1, scheduleTask.getTaskName());
                return cs.execute();
            });
            loadSqlTask(scheduleTask);
        } catch (Exception e) {
            e.printStackTrace();
            ri.setCode(-1);
            ri.setMessage(e.getMessage());
        }
        return ri;
    }

    private void unloadJavaTask(ScheduleTask task) {
        String taskId = task.getTaskID();
        // cancel(true) interrupts a run in progress; the entry is removed whether or not a future
        // was found.
        ScheduledFuture feature = javaTasks.get(taskId);
        if (feature != null) {
            feature.cancel(true);
        }
        javaTasks.remove(taskId);
    }

    private void loadJavaTask(ScheduleTask scheduleTask) {
        String taskId = scheduleTask.getTaskID();
        // Unloading first means reloading a task replaces its schedule instead of adding a second
        // one.
        unloadJavaTask(scheduleTask);
        String frequency = scheduleTask.getFrequency();
        Integer interval = scheduleTask.getInterval();
        // Tasks without both a frequency and an interval are left unscheduled, and after the
        // unload above nothing remains in the map.
        if (frequency != null && interval != null) {
            Date start = scheduleTask.getStartDate();
            // For a future start, a one-shot job is stored under the task ID so unloadJavaTask can
            // cancel it; when it fires it removes itself and calls this method again, which then
            // finds the start reached and schedules the real trigger.
            if (start != null && start.compareTo(new Date()) > 0) {
                // 到开始时间再加载
                javaTasks.put(taskId, taskScheduler.schedule(() -> {
                    javaTasks.remove(taskId);
                    loadJavaTask(scheduleTask);
                }, start));
                return;
            }
            Date end = scheduleTask.getEndDate();
            // A task whose end date has passed is not scheduled.
            if (end != null && end.compareTo(new Date()) < 0) {
                return;
            }
            // The runnable is built once here and the same instance is reused on every firing.
            SmartRunnable runnable = JavaUtils.getRunnable(scheduleTask.getTaskAction(), null, applicationContext,
                    config.getBasePath(), taskId);

            Runnable runnable2 = new Runnable() {
                @Override
                public void run() {
                    // The ID and database-logging flag are set just before each run.
                    runnable.intId = taskId;
                    runnable.logToDb = true;
                    SmartRunnable.runScheduleRunnable(runnable);
                }

                @Override
                public String toString() {
                    return runnable.toString();
                }
            };

            // SmartTrigger computes the firing times from frequency, interval and start date.
            javaTasks.put(taskId, taskScheduler.schedule(runnable2, new SmartTrigger(scheduleTask.getFrequency(),
                    scheduleTask.getInterval(), scheduleTask.getStartDate())));
        }
    }

    private void loadSqlTask(ScheduleTask scheduleTask) {
        // Only fields that are set produce a name/value pair; a task with just an action and a
        // description yields two pairs.
        List<KeyValue> params = new ArrayList<>();
        Integer interval = scheduleTask.getInterval();
        String repeat = scheduleTask.getFrequency();
        if (interval != null && repeat != null) {
            // The repeat attribute is composed from the frequency and the interval, and is added
            // only when both are present.
            String repeatInterval = STRINGS[104] + repeat + STRINGS[75] + interval;
            params.add(new KeyValue(STRINGS[127], repeatInterval));
        }
        String actionSql = scheduleTask.getTaskAction();
        if (actionSql != null) {
            params.add(new KeyValue(STRINGS[65], actionSql));
        }
        // A new formatter per call, so no SimpleDateFormat instance is shared between threads.
        SimpleDateFormat dateFormat = new SimpleDateFormat(STRINGS[43]);
        Date start = scheduleTask.getStartDate();
        if (start != null) {
            params.add(new KeyValue(STRINGS[119], dateFormat.format(start)));
        }
        Date end = scheduleTask.getEndDate();
        if (end != null) {
            params.add(new KeyValue(STRINGS[94], dateFormat.format(end)));
        }
        String desc = scheduleTask.getTaskDesc();
        if (desc != null) {
            params.add(new KeyValue(STRINGS[1], desc));
        }
        // Each pair picks one of three statements: a blank value uses STRINGS[76], a key ending in
        // STRINGS[60] uses STRINGS[125], and any other uses STRINGS[54] with the value bound as a
        // third parameter.
        for (KeyValue kv : params) {
            final String v = kv.getValue();
            String sql ;
            if (org.apache.commons.lang.StringUtils.isBlank(v)) {
                sql = STRINGS[76];
            } else if (kv.getKey().endsWith(STRINGS[60])) {
                sql = STRINGS[125];
            } else {
                sql = STRINGS[54];
            }
            dao.execute(sql, (CallableStatement stmt) -> {
                // The job name bound here is ZWX_ followed by the upper-cased task name.
                stmt.setString(1, "ZWX_" + scheduleTask.getTaskName().toUpperCase());
                stmt.setString(2, kv.getKey());
                if (org.apache.commons.lang.StringUtils.isNotBlank(v) && !kv.getKey().endsWith(STRINGS[60]))
                    stmt.setString(3, v);
                return stmt.execute();
            });
        }
   }

    /**
     * SQL tasks get their job created on demand and return early if that fails; Java tasks run
     * immediately through JavaUtils, outside the scheduler.
     */
    public ResultInfo runScheduleTask(String taskID) {
        ResultInfo ri = new ResultInfo();
        ScheduleTask task = getScheduleTask(taskID);
        String taskName = task.getTaskName();
        String taskType = task.getTaskType();
        if (STRINGS[78].equals(taskType)) {
            if (!isSqlTaskCreated(taskName)) {
                ri = createSqlTask(task);
            }
            if (ri.getCode() != 0) {
                return ri;
            }
            String runSql = STRINGS[89] + StringEscapeUtils.escapeSql(taskName) + STRINGS[6];
            dao.execute(runSql);
            return ri;
        }
        if (STRINGS[96].equals(taskType)) {
            JavaUtils.runJava(task.getTaskAction(), null, applicationContext, config.getBasePath(), taskID);
        }
        return ri;
    }

    public List<Map<String, Object>> getScheduleTaskLog(String taskID) {
        String sql = STRINGS[72];
        return dao.queryForList(sql, taskID);
    }

    /**
     * Only the stored flag changes; nothing is scheduled or cancelled.
     */
    public ResultInfo setTaskTypeActive(String taskID, int active) {
        String sql = STRINGS[67];
        dao.update(sql, active, taskID);
        return new ResultInfo();
    }

    /**
     * Works through every column row listed for the table: missing columns are added, and the
     * default-value statement runs for each column, existing or new.
     */
    public ResultInfo alterTable(String tableName) {
        String sql = STRINGS[109];

        List<Map<String, Object>> columns = dao.queryForList(sql, tableName);
        for (Map<String, Object> col : columns) {
            String columnCode = (String) col.get(STRINGS[102]);
            String defaultValue = (String) col.get(STRINGS[2]);
            String type = (String) col.get(STRINGS[58]);
            String checkSql = STRINGS[70];
            Integer columnType = dao.queryForObject(checkSql, new Object[]{tableName, columnCode}, Integer.class);
            // A null size becomes an empty string; for the STRINGS[9] type an empty size is
            // replaced by STRINGS[77].
            String size = col.get(STRINGS[44]) == null ? "" : col.get(STRINGS[44]) + "";
            if (STRINGS[9].equals(type) && size.equals("")) {
                size = STRINGS[77];
            }
            // One of two statement fragments is chosen by whether the check query returned 0.
            if (!SqlUtils.isColumnExist(tableName, columnCode, dao.getDataSource()))
                dao.execute(STRINGS[112] + tableName + " " +
                        (columnType == 0 ? STRINGS[53] : STRINGS[29]) + " " + columnCode + " " + type + size);

            // The table, column and default value are formatted into the statement text in that
            // order.
            String ddl = String.format(STRINGS[17], tableName, columnCode, defaultValue);
            dao.execute(ddl);
        }
        return new ResultInfo();
    }

    /**
     * 导出xml结构片段
     */
    public String exportXMLPart(int tableID) {
        String sql = STRINGS[116];
        // queryForObject throws when no table has this ID.
        String tableName = dao.queryForObject(sql, new Object[]{tableID}, String.class);

        sql = STRINGS[26];
        List<String> colNames = dao.query(sql, new Object[]{tableID}, new SingleColumnRowMapper<>(String.class));

        // Writes an opening element with the upper-cased table name, one element per column with
        // the upper-cased name in two places, and a closing element.
        StringBuffer xmlStringBuffer = new StringBuffer();
        xmlStringBuffer.append(STRINGS[115]).append(tableName.toUpperCase()).append(STRINGS[45]);
        for (String columnName : colNames) {
            xmlStringBuffer.append(STRINGS[83]).append(columnName.toUpperCase()).append(STRINGS[92])
            .append(columnName.toUpperCase()).append(STRINGS[88]);
        }
        xmlStringBuffer.append(STRINGS[111]).append(tableName.toUpperCase()).append(STRINGS[88]);
        return xmlStringBuffer.toString();
    }

    /**
     * 按MDB中的表名，在MDB中按本库结构建表，并写入本库数据
     */
    public void createUserTables(File file) {
        // Table names come from the MDB file itself, plus two fixed extra names, and each gets a
        // create statement built from this database's structure.
        DataSource msAccessDb = SqlUtils.createMdbDataSource(file.getAbsolutePath());
        JdbcTemplate jdbc = new JdbcTemplate(msAccessDb);
        List<String> msAccessTableNames = jdbc.query(STRINGS[123], new SingleColumnRowMapper<>(String.class));
        msAccessTableNames.add(STRINGS[79]);
        msAccessTableNames.add(STRINGS[124]);

        for (String tableName : msAccessTableNames) {
            // The create statement is generated from the application's data source but executed
            // against the MDB.
            String sql = SqlUtils.getCreateSql(dao.getDataSource(), tableName, null, STRINGS[128]);
            jdbc.execute(sql);
        }
        String sql = STRINGS[57];
        List<Map<String, Object>> list = dao.queryForList(sql);
        // The query result is then copied into the MDB table named by STRINGS[33].
        SqlUtils.saveList(list, STRINGS[33], null, dao.getDataSource(), msAccessDb, true, null);
    }

    public void saveAsXPage(Integer newPageID, String pageName, int bizID, XPage xpage) throws Exception {
        // The page is serialized to JSON, inserted as a new page row, and then linked to bizID.
        String xml = StringUtils.serializeToJson(xpage);
        String sql = STRINGS[39];
        dao.update(sql, newPageID, pageName, xml, STRINGS[87]);
        sql = STRINGS[47];
        dao.update(sql, bizID, newPageID);
    }

    public void saveXPage(int pageID, XPage xpage) throws Exception {
        String sql = STRINGS[97];
        dao.update(sql, StringUtils.serializeToJson(xpage), pageID);
    }

    public List<Map<String, Object>> getResourceString(List<String> names) {
        String sql = STRINGS[16];
        // Names are SQL-escaped and joined into a condition; an empty list adds no condition, so
        // every row is returned.
        String langCond = names.isEmpty() ? "" : STRINGS[13] + org.apache.commons.lang.StringUtils.join(names.stream().map(StringEscapeUtils::escapeSql).collect(Collectors.toList()), STRINGS[4]) + STRINGS[130];
        sql = sql + langCond;
        return dao.queryForList(sql);
    }

    public void updateResourceString(String name, String value) {
        // Bind order is value first, then name.
        dao.update(STRINGS[90], value, name);
    }

    public ResultInfo getProperty(String pageID, String uuid, String type, Map<String, Object> other) {
        List<Map<String, Object>> list = dao.getProperty(pageID, uuid);
        // No rows gives a code 0 result with no data.
        if (list == null || list.isEmpty())
            return new ResultInfo(0, STRINGS[101]);

        if (org.apache.commons.lang.StringUtils.isNotBlank(type)) {
            for (Iterator<Map<String, Object>> it = list.iterator(); it.hasNext(); ) {
                Map<String, Object> row = it.next();
                Object dbTypeTerm = row.get(STRINGS[10]);
                // split("") yields single characters, so a row is kept only when type equals one
                // character of the field: for field 12, type 1 is kept and type 12 is removed.
                // Rows with no such field are kept.
                if (dbTypeTerm != null && !ArrayUtils.contains(dbTypeTerm.toString().split(""), type)) {
                    it.remove();
                }
            }
        }
        for (Map<String, Object> row : list) {
            Object dataTypeObj = row.get(STRINGS[69]);
            if (dataTypeObj == null)
                continue;
            // parseInt throws on a non-numeric data type.
            int dataType = Integer.parseInt(dataTypeObj.toString());

            Object dictId = row.get(STRINGS[7]);
            Object sql = row.get(STRINGS[51]);
            // Matches 3 and 30 to 39, since for example 35 / 10 == 3.
            if (dataType == 3 || dataType / 10 == 3) {
                if (dictId != null) {
                    String[] li = dictId.toString().split("");
                    List<String[]> lvs = new ArrayList<>();
                    for (String item : li) {
                        String[] kvs = item.split(STRINGS[15]);
                        // Only items that split into exactly two parts become pairs.
                        if (kvs.length == 2) {
                            lvs.add(new String[]{kvs[0], kvs[1]});
                        }
                    }
                    row.put(STRINGS[12], lvs);
                }
                // When a query is also set, its rows replace the pair list under the same key,
                // each row becoming an array of its column values in map order.
                if (sql != null) {
                    List<Map<String, Object>> refList = dao.selectForList(handleSqlString(sql.toString(), other));
                    List<Object[]> newList = new ArrayList<>();
                    if (refList != null && !refList.isEmpty())
                        for (Map<String, Object> refItem : refList) {
                            newList.add(refItem.values().toArray());
                        }
                    row.put(STRINGS[12], newList);
                }
            }
            // Matches 4 and 40 to 49, and stores a tree built from the row's query.
            if (dataType == 4 || dataType / 10 == 4) {
                if (sql != null) {
                    row.put(STRINGS[12], dao.makeTree(handleSqlString(sql.toString(), other)));
                }
            }
            // The parsed integer is written back, replacing whatever type the column value had.
            row.put(STRINGS[5], dataType);
        }
        // The code carries the number of rows left after type filtering.
        ResultInfo ri = new ResultInfo(Integer.valueOf(list.size()));
        ri.setData(list);
        ri.setMessage(STRINGS[101]);
        return ri;
    }

    // 用参数值替换SQL中的占位参数
    private String handleSqlString(String dataSql, Map<String, Object> cfg) {
        String result = dataSql;
        for (String key : cfg.keySet()) {
            if (cfg.get(key) != null) {
                result = result.replaceAll(STRINGS[85] + key + STRINGS[8],
                        Matcher.quoteReplacement(StringEscapeUtils.escapeSql(cfg.get(key).toString())));
            }
        }
        return result;
    }

    /**
     * 保存模板的扩展属性项的属性
     */
    public ResultInfo saveProperty(String pageID, String uuid, Map<String, Object> params) {
        return dao.saveProperty(pageID, uuid, params);
    }

    public Integer hasPropertyDef(String pageID) {
        return dao.hasPropertyDef(pageID);
    }

    /**
     * Rows from the first query give name/value pairs; for page IDs starting with STRINGS[64], the
     * matching row of the page's own table then adds every column by label, overwriting entries of
     * the same name.
     */
    public Map<String, Object> getPageProperties(String pageID, String uuid) {
        Map<String, Object> properties = new HashMap<>();
        String sql = STRINGS[86];

        dao.query(sql, new Object[]{uuid, pageID}, new RowCallbackHandler() {
            @Override
            public void processRow(ResultSet rs) throws SQLException {
                properties.put(rs.getString(1), rs.getObject(2));
            }
        });

        if (pageID.startsWith(STRINGS[64])) {
            sql = STRINGS[46] + ConfigurationDao.tableName(pageID) + STRINGS[41];
            dao.query(sql, new Object[]{uuid}, new RowCallbackHandler() {
                @Override
                public void processRow(ResultSet rs) throws SQLException {
                    ResultSetMetaData meta = rs.getMetaData();
                    for (int i = 1; i <= meta.getColumnCount(); i++) {
                        properties.put(meta.getColumnLabel(i), rs.getObject(i));
                    }
                }
            });
        }
        return properties;
    }

    public List<String> getCustomProcedures() {
        String sql = STRINGS[122];
        return dao.query(sql, new SingleColumnRowMapper<>(String.class));
    }

    public String getSource(String name) {
        String sql = STRINGS[73];
        return dao.queryForObject(sql,  new Object[]{name}, String.class);
    }

    public ResultInfo saveSource(String name, String source) {
        // The submitted source text is executed as given.
        dao.execute(source);
        return new ResultInfo();
    }

    public ResultInfo addWizard() {
        String wizardId = StringUtils.makeUUID();
        String category = STRINGS[121];
        String sql = STRINGS[35];
        dao.update(sql, wizardId, category);
        // Code 0 with the new wizard ID as data.
        return new ResultInfo(Integer.valueOf(0), null, wizardId);
    }

    public ResultInfo deleteWizard(String wizardID) {
        String sql = STRINGS[56];
        dao.update(sql, wizardID);
        return new ResultInfo();
    }

    /**
     * 更新配置向导
     */
    public ResultInfo updateWizard(String wizardID, String wizardName, String json) {
        String sql = STRINGS[118];
        dao.update(sql, wizardName, json, wizardID);
        return new ResultInfo();
    }

    public List<TreeNode> getWizardList() {
        String sql = STRINGS[28];
        return dao.makeTree(sql);
    }

    public Map<String, Object> getWizardData(String wizardID) {
        String sql = STRINGS[113];
        return dao.queryForMap(sql, wizardID);
    }

    /**
     * 导入向导
     */
    public ResultInfo importWizard(Integer catalogID) throws Exception {
        ResultInfo ri = new ResultInfo();
        // catalogID is an Integer, so only its number or the text null is concatenated into the
        // query.
        String sql = STRINGS[126] + catalogID + STRINGS[23];
        List<TreeNode> tree = dao.makeTree(sql);

        sql = STRINGS[55];
        // queryForMap throws unless exactly one row matches.
        String wizardName = (String) dao.queryForMap(sql, catalogID).get(STRINGS[34]);
        String newId = StringUtils.makeUUID();
        String json = StringUtils.serializeToJson(tree);

        String insSql = STRINGS[71];
        // The new row gets a fresh UUID, and the returned map mirrors the inserted values.
        dao.update(insSql, newId, wizardName, json);
        Map<String, Object> map = new HashMap<>();
        map.put(STRINGS[61], newId);
        map.put(STRINGS[32], wizardName);
        map.put(STRINGS[74], json);
        ri.setData(map);
        return ri;
    }


    public ResultInfo makeTemplate(String templateName, String spName, boolean overwrite) throws IOException {
        // An existing procedure is rejected with -1 unless overwrite is set.
        if (dao.isProcedureExists(spName) && !overwrite) {
            return new ResultInfo(-1, STRINGS[59] + spName + STRINGS[30]);
        }
        String tempRoot = config.getBasePath();
        File tempFile = new File(tempRoot, STRINGS[52] + templateName + STRINGS[134]);
        // The name must be a bare file name, so any name carrying a path is rejected with -2, as
        // is a missing file.
        if (!templateName.equals(FilenameUtils.getName(templateName)) || !tempFile.exists()) {
            return new ResultInfo(-2, STRINGS[66] + templateName + STRINGS[120]);
        }
        String sourceStr = FileUtils.readFileToString(tempFile, STRINGS[11]);
        // replaceFirst treats templateName as a regex and spName as a replacement string, changing
        // only the first match.
        sourceStr = sourceStr.replaceFirst(templateName, spName);

        String cleanedSql = org.apache.commons.lang.StringUtils.stripEnd(sourceStr.trim(), "");
        dao.execute(cleanedSql);
        return new ResultInfo();
    }

    public void setAvatar(Integer humanID, String avatarID) {
        // Updates first and runs the second statement only when no row was changed, with the same
        // parameter order.
        if (dao.update(STRINGS[105], avatarID, humanID) == 0) {
            dao.update(STRINGS[131], avatarID, humanID);
        }
    }

    public void impDictFromTxt(Integer dictID, String text) {
        // IDs follow the current maximum: with maxId 40 and three lines the items get 41, 42 and
        // 43. A line with one part uses it for both text fields; parts after the second are
        // ignored.
        String[] lines = text.trim().split("\n");
        Integer maxId = dao.queryForObject(STRINGS[0], Integer.class);
        String sql = STRINGS[84];
        for (int i = 0; i < lines.length; i++) {
            String[] parts = lines[i].split(STRINGS[129]);
            int itemId = maxId + i + 1;
            if (parts.length == 1) {
                dao.update(sql, itemId, dictID, parts[0], parts[0], itemId);
            } else {
                dao.update(sql, itemId, dictID, parts[0], parts[1], itemId);
            }
        }
    }

    public void deleteAllDictItem(Integer dictID) {
        dao.update(STRINGS[42], dictID);
    }

    @Override
    public void onApplicationEvent(ContextRefreshedEvent event) {
        // The context must be stored before loading, since Java tasks are built with it. A
        // repeated refresh replaces Java schedules through the unload step and skips SQL jobs that
        // already exist.
        applicationContext = event.getApplicationContext();
        loadScheduleTasks();
    }

    public List<Map<String, Object>> statSys(Object[][] map) {
        return dao.statSys(map);
    }

    public List<SafeSql> getSafeSqlList() {
        return dao.getHibernateTemplate().loadAll(SafeSql.class);
    }

    public SafeSql addSafeSql() {
        SafeSql sql = new SafeSql();
        // The next free ID comes from the dao, and the default name appends that ID to
        // STRINGS[38].
        int avaiableID = dao.getAvaiableID(STRINGS[133], STRINGS[106], true);
        sql.setSqlID(avaiableID);
        sql.setSqlName(STRINGS[38] + avaiableID);
        dao.getHibernateTemplate().save(sql);
        return sql;
    }

    public SafeSql getSafeSql(Integer sqlID) {
        return dao.getHibernateTemplate().get(SafeSql.class, sqlID);
    }

    public ResultInfo deleteSafeSql(Integer sqlID) {
        HibernateTemplate hibernateTemplate = dao.getHibernateTemplate();
        // The entity is loaded first because HibernateTemplate.delete takes an entity, not an ID.
        hibernateTemplate.delete(hibernateTemplate.get(SafeSql.class, sqlID));
        return new ResultInfo();
    }

    public ResultInfo updateSafeSql(SafeSql safeSql) {
        dao.getHibernateTemplate().update(safeSql);
        return new ResultInfo();
    }

    public List<Map<String, Object>> listTimer(String procId) {
        return dao.queryForList(STRINGS[27], procId);
    }

    public ResultInfo addTimer(String procId) {
        String timerId = StringUtils.makeUUID();
        dao.update(STRINGS[40], timerId, procId, STRINGS[82]);
        return new ResultInfo(Integer.valueOf(0), null, timerId);
    }

    public ResultInfo deleteTimer(String timerId) {
        // Two statements run in order for the same timer ID.
        dao.update(STRINGS[107], timerId);
        dao.update(STRINGS[103], timerId);
        return new ResultInfo();
    }

    public ResultInfo updateTimer(String timerId, String timerName, Double limitTime, Double warningTime) {
        dao.update(STRINGS[98], timerName, limitTime, warningTime, timerId);
        return new ResultInfo();
    }

    public ResultInfo addTimerAct(String timerId, Integer actDefId) {
        dao.update(STRINGS[93], timerId, actDefId);
        return new ResultInfo();
    }

    public ResultInfo deleteTimerAct(String timerId, Integer actDefId) {
        dao.update(STRINGS[49], timerId, actDefId);
        return new ResultInfo();
    }

    public List<Integer> listTimerAct(String timerId) {
        return dao.queryForList(STRINGS[19], new Object[]{timerId}, Integer.class);
    }

    public Map<String, Object> getTimer(String timerId) {
        return dao.queryForMap(STRINGS[95], timerId);
    }

    public ResultInfo isUseCustomTimer(Integer actDefId) {
        // The count is unboxed and returned as data with code 0.
        int count = dao.queryForObject(STRINGS[81], new Object[]{actDefId}, Integer.class);
        return new ResultInfo(Integer.valueOf(0), null, Integer.valueOf(count));
    }

    public List<String> getObjectRight(String objectId, String objectType) {
        return dao.queryForList(STRINGS[99], new Object[]{objectId, objectType}, String.class);
    }

    public void addObjectRight(String objectId, String objectType, String roleId) {
        dao.update(STRINGS[3], objectId, objectType, roleId);
    }

    public void deleteObjectRight(String objectId, String objectType, String roleId) {
        dao.update(STRINGS[37], objectId, objectType, roleId);
    }

    public void batchAddObjectRight(String objectId, String objectType) {
        dao.update(STRINGS[114], objectId, objectType);
    }

    public void batchDeleteObjectRight(String objectId, String objectType) {
        dao.update(STRINGS[108], objectId, objectType);
    }

    static ConfigurationDao daoOf(ConfigurationManager configurationManager) {
        return configurationManager.dao;
    }

}
