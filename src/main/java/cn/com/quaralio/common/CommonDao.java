/*
 * Spring JDBC data-access component that builds SQL text from table names, column lists, beans and
 * maps, then runs it through the inherited JdbcTemplate methods. Most methods fill a pattern from
 * the static strings table with String.format, collect bind values from bean properties through a
 * BeanWrapper or from map keys, and pass both to update, query or queryForObject, so the order of
 * collected values must match the order of the placeholders. The reflection-driven builders
 * (buildSql and the bean insert and update overloads) leave out final and static fields.
 * Stored-procedure calls go through the inner creator and callback classes, while query results
 * can be turned into TreeNode lists and then pruned by execFilter. afterPropertiesSet has to run
 * before any query, because it supplies the data source.
 */
package cn.com.quaralio.common;

import cn.com.quaralio.util.Log;
import cn.com.quaralio.util.SqlUtils;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Modifier;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.hibernate.SessionFactory;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.CallableStatementCallback;
import org.springframework.jdbc.core.CallableStatementCreator;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.PreparedStatementCallback;
import org.springframework.jdbc.core.PreparedStatementSetter;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.SingleColumnRowMapper;
import org.springframework.jdbc.core.StatementCreatorUtils;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.support.lob.LobCreator;
import org.springframework.jdbc.support.lob.LobHandler;
import org.springframework.jdbc.support.rowset.SqlRowSet;
import org.springframework.jdbc.support.rowset.SqlRowSetMetaData;
import org.springframework.orm.hibernate5.HibernateTemplate;
import org.springframework.stereotype.Component;

/**
 * 通用Dao
 * <p>提供通用的数据库操作方法
 */
@Component
public class CommonDao extends JdbcTemplate {

    /**
     * Injected data source; the inherited JdbcTemplate only receives it in afterPropertiesSet, so
     * the template has no connection source before that call.
     */
    @Autowired
    protected DataSource dataSource;
    /**
     * Injected configuration, exposed through getConfig; the database type checks read the static
     * Config.DATABASE_TYPE rather than this instance.
     */
    @Autowired
    protected Config config;
    //处理Clob需要
    @Autowired
    protected LobHandler lobHandler;
    //用于建立Hibernate模板
    @Autowired
    protected SessionFactory sessionFactory;

    /**
     * Created from sessionFactory in afterPropertiesSet; afterPropertiesSet replaces whatever the
     * setter stored before it, so only a later setter call takes effect.
     */
    protected HibernateTemplate hibernateTemplate;

    /**
     * setDataSource must come before super.afterPropertiesSet, because the JdbcTemplate check
     * rejects a template without a data source; the injected fields are only filled once Spring
     * calls this after injection.
     */
    @Override
    public void afterPropertiesSet() {
        setDataSource(dataSource);
        hibernateTemplate = new HibernateTemplate(sessionFactory);
        super.afterPropertiesSet();
    }

    public HibernateTemplate getHibernateTemplate() {
        return hibernateTemplate;
    }

    public void setHibernateTemplate(HibernateTemplate hibernateTemplate) {
        this.hibernateTemplate = hibernateTemplate;
    }

    /**
     * 检测是否是Oracle数据库
     *
     * @return boolean true为oracle数据库，false为其它数据库
     */
    public boolean isOracle() {
        // True only when the static database type is ORACLE; several update builders choose their
        // binding path by this and isSqlServer.
        return getDatabaseType() == DatabaseType.ORACLE;
    }

    /**
     * 检测是否是SQL Server数据库
     *
     * @return boolean true为SQL Server数据库，false为其它数据库
     */
    public boolean isSqlServer() {
        return getDatabaseType() == DatabaseType.SQLSERVER;
    }

    /**
     * 获取当前使用的数据库类型
     *
     * @return DatabaseType
     */
    public DatabaseType getDatabaseType() {
        // Reads the static Config.DATABASE_TYPE, so every CommonDao instance reports the same type
        // no matter which config was injected.
        return Config.DATABASE_TYPE;
    }

    public Config getConfig() {
        return config;
    }

    /**
     * 根据查询条件查询对象列表
     *
     * @param tableName 表名
     * @param props     属性信息(Field/Alias)
     * @param c         对象的Class
     * @param where     查询条件，无需写where关键字
     * @return 查询到的对象列表
     */
    public <T> List<T> select(String tableName, Map<String, String> props, Class<T> c, String where) {
        // BeanPropertyRowMapper fills the properties of c whose names match the result column
        // labels; buildSql aliases each mapped column to its field name so that this match holds.
        return query(buildSql(tableName, props, c, where), new BeanPropertyRowMapper<T>(c));
    }

    /**
     * 构建SQL语句
     *
     * @param tableName 表面
     * @param props
     * @param c         对象的Class
     * @param where     查询条件，无需写where关键字
     * @return SQL语句
     */
    private <T> String buildSql(String tableName, Map<String, String> props, Class<T> c, String where) {
        // Starts from the column list built from props; the where text is then appended without
        // changes.
        StringBuffer sql = new StringBuffer(buildSql(tableName, props, c));
        // An empty where gives the plain select with no condition clause.
        if (where.isEmpty()) {
            return sql.toString();
        }
        // strings[18] goes between the base select and the caller's condition text.
        sql.append(strings[18]).append(where);
        return sql.toString();
    }

    /**
     * 更新数据
     *
     * @param tableName  表面
     * @param IDFieldNme
     * @param c
     * @param o
     * @param fields
     * @return 本次操作影响的行数，非Oracle和SQL Server数据库返回-1
     */
    public int update(String tableName, String IDFieldNme, Class c, Object o, String fields) {
        // Values are collected by property name from o, in the same order as the names in
        // fieldArray, so the SET placeholders line up with them.
        BeanWrapper cw = PropertyAccessorFactory.forBeanPropertyAccess(o);
        String[] fieldArray = fields.split("");
        List values = new ArrayList();
        // The ID value is read first but appended after the SET values, because its placeholder is
        // the last one, in the WHERE clause.
        Object idValue = cw.getPropertyValue(IDFieldNme);
        for (int i = 0; i < fieldArray.length; i++) {
            values.add(cw.getPropertyValue(fieldArray[i]));
        }
        values.add(idValue);
        // The SET list joins the field names with strings[35] and adds strings[29] after the last
        // name; the ID name plus strings[41] forms the condition.
        String sql = String.format(strings[40], tableName, StringUtils.join(fieldArray, strings[35]) + strings[29], IDFieldNme + strings[41]);
        // Oracle receives the values without explicit SQL types.
        if (isOracle()) {
            return update(sql, values.toArray());
        }
        // For SQL Server each parameter type is derived from the bean property type with
        // StatementCreatorUtils, in the same order as values: the n SET fields and then the ID, so
        // the type array has n+1 entries. Example: two fields give types at indexes 0 and 1 and
        // the ID type at index 2.
        if (isSqlServer()) {
            int[] fieldTypes = new int[fieldArray.length + 1];
            for (int i = 0; i < fieldArray.length; i++) {
                fieldTypes[i] = StatementCreatorUtils.javaTypeToSqlParameterType(cw.getPropertyType(fieldArray[i]));
            }
            fieldTypes[fieldArray.length] = StatementCreatorUtils.javaTypeToSqlParameterType(cw.getPropertyType(IDFieldNme));
            return update(sql, values.toArray(), fieldTypes);
        }
        // Any other database type executes nothing and returns -1.
        return -1;
    }

    /**
     * 根据主键删除数据
     *
     * @param tableName
     * @param idFieldName
     * @param idValue
     * @return
     */
    public int delete(String tableName, String idFieldName, Object idValue) {
        // Pattern strings[6] takes the table first and the ID column second; idValue is the only
        // bind parameter.
        String sql = String.format(strings[6], tableName, idFieldName);
        return update(sql, idValue);
    }

    /**
     * 针对某些表没有自增长的IDENTITY列，可用此方法获取一个可用的ID
     *
     * @param tableName    表面
     * @param IDFiledName  id字段名
     * @param defaultValue
     * @param asc          true时取最大值加1，false时取最小值减1
     * @return
     */
    public synchronized int getAvaiableID(String tableName, String IDFiledName, Integer defaultValue, boolean asc) {
        // synchronized makes calls on this instance run one at a time; the method only reads the
        // table and writes nothing to it.
        String sql;
        if (asc) {
            // Ascending uses pattern strings[14] and descending strings[34], each filled with
            // column then table; the single result is read as an Integer.
            sql = String.format(strings[14], IDFiledName, tableName);
        } else {
            sql = String.format(strings[34], IDFiledName, tableName);
        }
        Integer maxID = queryForObject(sql, Integer.class);
        if (asc) {
            // Ascending keeps the larger of the table value and defaultValue. Example: a table
            // maximum of 41 with default 0 keeps 41 and returns 42; a maximum of -5 with default 0
            // keeps 0 and returns 1.
            defaultValue = maxID > defaultValue ? maxID : defaultValue;
        } else {
            // Descending keeps the smaller one. Example: a table minimum of -3 with default 0
            // keeps -3 and returns -4; a minimum of 8 keeps 0 and returns -1.
            defaultValue = maxID < defaultValue ? maxID : defaultValue;
        }

        return asc ? defaultValue + 1 : defaultValue - 1;
    }

    /**
     * 针对某些表没有自增长的IIDENTITY列，可用此方法获取一个可用的ID(从0开始)
     *
     * @param tableName   表面
     * @param IDFiledName id字段名
     * @return
     */
    public int getAvaiableID(String tableName, String IDFiledName, boolean asc) {
        // Delegates with 0 as the floor, so an ascending call on a table whose values are all at
        // most 0 returns 1.
        return getAvaiableID(tableName, IDFiledName, Integer.valueOf(0), asc);
    }

    /**
     * 针对某些表没有自增长的IIDENTITY列，可用此方法获取一个可用的ID
     *
     * @param tableName    表面
     * @param IDFiledName  id字段名
     * @param defaultValue
     * @return
     */
    public int getAvaiableID(String tableName, String IDFiledName, Integer defaultValue) {
        // Always ascending, with the caller's floor.
        return getAvaiableID(tableName, IDFiledName, defaultValue, true);
    }

    /**
     * 调用过程
     *
     * @param procedureName 过程名
     * @param valueType     存储过程中参数的类型
     * @param valueObj      根据存储过程中的参数类型，创建的类实例
     * @param valueField    要执行存储过程的参数名
     */
    public void callProcedure(final String procedureName, Class valueType, Object valueObj, String valueField) {
        // Parameter values are read from valueObj by property name, in the order the names come
        // from valueField.
        BeanWrapper cw = PropertyAccessorFactory.forBeanPropertyAccess(valueObj);
        String[] paramNames = StringUtils.split(valueField, "");
        List paramValues = new ArrayList();
        for (int i = 0; i < paramNames.length; i++) {
            paramValues.add(cw.getPropertyValue(paramNames[i]));
        }
        // The placeholder run is strings[36] padded out to 2n-1 characters for n parameters, e.g.
        // 5 characters for 3 parameters, and goes into pattern strings[21] after the procedure
        // name.
        String sql = String.format(strings[21], procedureName, StringUtils.rightPad("", paramNames.length * 2 - 1, strings[36]));
        // Execution goes through MyPreparedStatementCallback, which binds the collected values in
        // list order.
        execute(sql, new MyPreparedStatementCallback(paramValues.toArray()));
    }

    /**
     * Callback used by callProcedure: binds each value at its 1-based position, executes the
     * statement and returns null, so no result is passed back to the caller.
     */
    class MyPreparedStatementCallback implements PreparedStatementCallback<Object> {
        private Object[] params;

        MyPreparedStatementCallback(Object[] value) {
            params = value;
        }

        public Object doInPreparedStatement(PreparedStatement preparedstatement) throws SQLException, DataAccessException {
            for (int i = 0; i < params.length; i++) {
                Object ip = params[i];
                // Only objects whose class is exactly java.util.Date become Timestamp values,
                // keeping their milliseconds; subclasses such as java.sql.Date or Timestamp pass
                // through unchanged.
                if (ip != null && ip.getClass() == Date.class) {
                    Date temp = (Date) ip;
                    ip = new Timestamp(temp.getTime());
                }
                // JDBC parameter positions start at 1, hence i + 1.
                preparedstatement.setObject(i + 1, ip);
            }
            preparedstatement.execute();
            return null;
        }
    }

    /**
     * (OUT参数)调用存储过程
     *
     * @param procedureName 过程名
     * @param valueType     存储过程中参数的类型
     * @param valueObj      根据valueType值，创建的类实例
     * @param valueField    要执行存储过程的参数名
     * @param outTypes      存储的输出参数
     * @return 输出的返回值
     */
    public Object[] callProcedureForObjects(final String procedureName, Class valueType, Object valueObj, String valueField, final int[] outTypes) {
        // Input values are collected from valueObj by property name, in the order the names appear
        // in valueField.
        BeanWrapper cw = PropertyAccessorFactory.forBeanPropertyAccess(valueObj);
        String[] paramNames = StringUtils.split(valueField, "");
        List paramValues = new ArrayList();
        for (int i = 0; i < paramNames.length; i++) {
            paramValues.add(cw.getPropertyValue(paramNames[i]));
        }
        // The placeholders cover inputs and outputs together: 2 inputs and 1 output give 3 slots
        // and a pad length of 5.
        String sql = String.format(strings[21], procedureName, StringUtils.rightPad("", (paramNames.length + outTypes.length) * 2 - 1, strings[36]));
        // The callback starts reading at paramNames.length + 1, the first position after the
        // inputs, which is where the creator registers the first output.
        return (Object[]) execute(new MyCallableStatementCreator(sql, paramValues.toArray(), outTypes), new MyCallableStatementCallback(paramNames.length + 1, outTypes.length));
    }

    /**
     * Prepares the call: inputs are bound at positions 1..n and each outTypes entry is registered
     * as an output at n+1 onward, so the matching callback must read from n+1.
     */
    class MyCallableStatementCreator implements CallableStatementCreator {
        private String m_sql;
        private Object[] params;
        private int[] outTypes;

        MyCallableStatementCreator(String sql, Object[] params, int[] out) {
            m_sql = sql;
            this.params = params;
            outTypes = out;
        }

        public CallableStatement createCallableStatement(Connection clnctn) throws SQLException {
            CallableStatement cs = clnctn.prepareCall(m_sql);
            for (int i = 0; i < params.length; i++) {
                cs.setObject(i + 1, params[i]);
            }
            for (int i = 0; i < outTypes.length; i++) {
                // Example: 2 inputs and an outTypes array of length 2 register outputs at
                // positions 3 and 4.
                cs.registerOutParameter(params.length + i + 1, outTypes[i]);
            }
            return cs;
        }
    }

    /**
     * Executes the prepared call and collects m_outCount output values starting at position
     * m_paramCount, in registration order.
     */
    class MyCallableStatementCallback implements CallableStatementCallback<Object> {
        // 第一个输出参数的位置
        private int m_paramCount;
        /**
         * Number of outputs to read; it is also the length of the returned array.
         */
        private int m_outCount;

        MyCallableStatementCallback(int paramCount, int outCount) {
            m_paramCount = paramCount;
            m_outCount = outCount;
        }

        public Object doInCallableStatement(CallableStatement callablestatement) throws SQLException, DataAccessException {
            callablestatement.execute();
            Object ret[] = new Object[m_outCount];
            for (int i = 0; i < m_outCount; i++) {
                // Position m_paramCount + i walks the outputs in the order the creator registered
                // them.
                Object value = callablestatement.getObject(m_paramCount + i);
                // A cursor output is drained into a list of maps keyed by column label, one map
                // per row, so callers receive plain collections instead of the ResultSet.
                if (value instanceof ResultSet) {
                    ResultSet rs = (ResultSet) value;
                    List list = new ArrayList();
                    int fieldCount = rs.getMetaData().getColumnCount();
                    Map rowData;
                    // Each row gets a new map that is added after it is filled; inside one row,
                    // duplicate column labels keep only the last column's value.
                    for (; rs.next(); list.add(rowData)) {
                        rowData = new HashMap();
                        for (int j = 0; j < fieldCount; j++) {
                            rowData.put(rs.getMetaData().getColumnLabel(j + 1), rs.getObject(j + 1));
                        }
                    }
                    value = list;
                }
                ret[i] = value;
            }
            return ret;
        }
    }

    /**
     * (OUT参数)调用存储过程
     *
     * @param procedureName 过程名
     * @param paramValues   参数数组
     * @param outTypes      存储的输出参数
     * @return 输出的返回值
     */
    public Object[] callProcedureForObjects(final String procedureName, final Object[] paramValues, final int[] outTypes) {
        // Same as the bean overload, but the given values are bound directly in array order.
        String sql = String.format(strings[21], procedureName, StringUtils.rightPad("", (paramValues.length + outTypes.length) * 2 - 1, strings[36]));
        return (Object[]) execute(new MyCallableStatementCreator(sql, paramValues, outTypes), new MyCallableStatementCallback(paramValues.length + 1, outTypes.length));
    }

    /**
     * 获取单行单列的数据，以String形式返回
     *
     * @param tableName
     * @param IDFieldNames
     * @param fieldName
     * @param pkValues
     * @return
     */
    public String queryForString(String tableName, String[] IDFieldNames, String fieldName, Object[] pkValues) {
        // The key columns are joined with strings[20] and closed with strings[31], one placeholder
        // per key, so pkValues must follow the order of IDFieldNames.
        String sql = String.format(strings[27], fieldName, tableName, StringUtils.join(IDFieldNames, strings[20]) + strings[31]);
        // queryForObject with a required type throws when the query returns no row or more than
        // one row.
        return queryForObject(sql, pkValues, String.class);
    }

    /**
     * 返回记录个数
     *
     * @param tableName
     * @param IDFieldNames
     * @param pkValues
     * @return
     */
    public int queryForCount(String tableName, String[] IDFieldNames, Object[] pkValues) {
        // Built the same way as queryForString, with pattern strings[15] taking only the table and
        // the key condition.
        String sql = String.format(strings[15], tableName, StringUtils.join(IDFieldNames, strings[20]) + strings[31]);
        // The Integer result is unboxed into the int return value.
        return queryForObject(sql, Integer.class, pkValues);
    }

    /**
     * 返回一个NamedParameterJdbcTemplate，此实例与本示例共享数据库连接配置
     *
     * @return
     */
    public NamedParameterJdbcTemplate getNamedJdbcTemplate() {
        // Wraps this instance, so named-parameter queries share its data source and settings; a
        // new wrapper is created on every call.
        NamedParameterJdbcTemplate njt = new NamedParameterJdbcTemplate(this);
        return njt;
    }

    /**
     * 根据字段名和对应的值，查询对象
     *
     * @param tableName     表名
     * @param paramType     条件字段名
     * @param resultClass   结果对象的类型
     * @param paramValues   条件字段的值
     * @return List
     */
    public List select(String tableName, String[] paramType, Class resultClass, Object[] paramValues) {
        // Each condition column adds strings[11], the column name and strings[8]; the whole run is
        // appended after base pattern strings[39], and paramValues bind in paramType order.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < paramType.length; i++) {
            builder.append(strings[11]).append(paramType[i]).append(strings[8]);
        }
        String sql = String.format(strings[39], tableName);
        sql += builder;
        return query(sql, paramValues, new BeanPropertyRowMapper(resultClass));
    }

    /**
     * 根据主键关键字，获取查询到的实例对象
     *
     * @param tableName     数据表名
     * @param pkFieldName   主键字段名
     * @param objectClass   对象的类型
     * @param pkValue       主键值
     * @return 查询到的主键值一致的对象实例，无数据时返回null
     */
    public <T> T select(final String tableName, final String pkFieldName, final Class<T> objectClass, final Object pkValue) {

        // Pattern strings[38] takes the table and the key column; pkValue is the single bind
        // value.
        String sql = String.format(strings[38], tableName, pkFieldName);
        List<T> list = query(sql, new Object[]{pkValue}, new BeanPropertyRowMapper<T>(objectClass));
        // Only the first row is returned; further rows are ignored and an empty result gives null.
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * 根据主键关键字，获取查询到的记录
     *
     * @param tableName   数据表名
     * @param pkFieldName 主键字段名
     * @param pkValue     主键值
     * @return 查询到的主键值一致的记录
     */
    public List<Map<String, Object>> select(final String tableName, final String pkFieldName, final Object pkValue) {
        String sql = String.format(strings[38], tableName, pkFieldName);
        // Same key lookup as above, but every matching row is returned as a column-label map.
        List<Map<String, Object>> list = queryForList(sql, new Object[]{pkValue});
        return list;
    }

    /**
     * 根据某类指定的字段查询
     *
     * @param tableName    数据表名
     * @param props        属性信息(Field/Alias)
     * @param c            对象的Class
     * @param paramsValues 参数键值对
     * @return
     */
    public <T> List<T> select(final String tableName, Map<String, String> props, Class<T> c, final Map<String, ?> paramsValues) {
        // The condition columns come from the map's keys through the paramsValues overload of
        // buildSql.
        String sql = buildSql(tableName, props, c, paramsValues);

        Object[] params = new Object[paramsValues.keySet().size()];
        int i = 0;
        // Both this loop and buildSql walk paramsValues.keySet(), so values line up with the
        // condition columns as long as the map is not changed in between and iterates in a stable
        // order.
        for (String param : paramsValues.keySet()) {
            params[i++] = paramsValues.get(param);
        }
        return query(sql, params, new BeanPropertyRowMapper<T>(c));
    }

    /**
     * 根据某类的字段查询
     *
     * @param tableName    数据表名
     * @param props        属性信息(Field/Alias)
     * @param c            对象的Class
     * @return
     */
    public <T> List<T> select(final String tableName, Map<String, String> props, Class<T> c) {
        // Selects only the fields of c that props maps to a column, aliased to the field names.
        return query(buildSql(tableName, props, c), new BeanPropertyRowMapper<T>(c));
    }

    /**
     * 根据某类的字段查询
     *
     * @param tableName    数据表名
     * @param c            对象的Class
     * @return
     */
    public <T> List<T> select(final String tableName, Class<T> c) {
        // Selects every non-final, non-static field of c by its own name, so table column names
        // must equal those field names.
        return query(buildSql(tableName, c), new BeanPropertyRowMapper<T>(c));
    }

    /**
     * 根据参数获取整型数据
     *
     * @param retType
     * @param tableName
     * @param paramType
     * @param paramValues
     * @return
     */
    public Integer queryForInt(String retType, String tableName, String[] paramType, Object[] paramValues) {
        // retType is placed as the selected expression; paramValues bind to the paramType columns
        // in order.
        String sql = String.format(strings[27], retType, tableName, StringUtils.join(paramType, strings[20]) + strings[31]);
        return queryForObject(sql, Integer.class, paramValues);
    }

    /**
     * 指定列的插入操作
     *
     * @param tableName 表名
     * @param args      要插入的数据
     * @param fields    数据对应的字段名
     * @return 本次操作影响行数
     */
    public int insert(String tableName, Object[] args, String[] fields) {
        // Columns are joined with commas and the placeholders padded to 2n-1 characters for n
        // fields, so args must follow the order of fields.
        String sql = String.format(strings[37], tableName, StringUtils.join(fields, ','), StringUtils.rightPad("", fields.length * 2 - 1, strings[36]));
        return update(sql, args);
    }

    /**
     * 根据查询语句的查询参数，返回对应数据库表中的记录
     *
     * @param tableName    表面
     * @param paramValues  参数
     * @param fields       属性信息
     * @param orderByField ORDER BY的字段名称
     * @param asc          是否升序 true升序，false降序
     * @return 符合条件的记录
     */
    public List<Map<String, Object>> select(String tableName, Object[] paramValues, String[] fields, String orderByField, boolean asc) {
        // The direction after orderByField is strings[46] when asc is true and strings[49]
        // otherwise; conditions come from fields joined with strings[20].
        String sql = String.format(strings[30], tableName, StringUtils.join(fields, strings[20]) + strings[41], orderByField + " " + (asc ? strings[46] : strings[49]));
        return queryForList(sql, paramValues);
    }

    /**
     * 根据主键条件获取多个字段的数据
     *
     * @param tableName
     * @param IDFieldNames
     * @param fieldNames
     * @param pkValues
     * @return
     */
    public List<Map<String, Object>> selectForList(String tableName, String[] IDFieldNames, String[] fieldNames, Object[] pkValues) {
        // Uses the same pattern as the single-value lookups, but the selected part is built from
        // all fieldNames.
        String sql = String.format(strings[27], StringUtils.join(fieldNames, ""), tableName, StringUtils.join(IDFieldNames, strings[20]) + strings[41]);
        return queryForList(sql, pkValues);
    }

    /**
     * 获取多行多列的数据，以List<Map<String, Object>>形式返回
     *
     * @param sql       自定义sql语句
     * @param pkValues  参数
     * @return 满足条件的数据
     */
    public List<Map<String, Object>> selectForList(String sql, Object[] pkValues) {
        // Pass-through to queryForList; the caller's SQL and parameters are used unchanged.
        List<Map<String, Object>> list = queryForList(sql, pkValues);
        return list;
    }

    /**
     * 获取多行多列的数据，以List<Map<String, Object>>形式返回
     *
     * @param sql       自定义sql语句
     * @return 满足条件的数据
     */
    public List<Map<String, Object>> selectForList(String sql) {
        // Pass-through without parameters.
        List<Map<String, Object>> list = queryForList(sql);
        return list;
    }

    /**
     * 判断存储过程（方法）是否存在
     *
     * @param procedureName 存储过程名
     * @return 存在bool
     */
    public boolean isProcedureExists(String procedureName) {
        // Pattern strings[17] takes the procedure name as its only bind value; any count above 0
        // means the procedure exists.
        int c = queryForObject(strings[17], new Object[]{procedureName}, Integer.class);
        return c > 0;
    }

    /**
     * 根据查询条件，获取单行第一列（1行1列）的数据
     *
     * @param tableName
     * @param IDFieldNames
     * @param fieldName
     * @param pkValues
     * @return
     */
    public Object selectForObject(String tableName, String[] IDFieldNames, String fieldName, Object[] pkValues) {
        // Object.class lets the driver's own value type through; exactly one row is required, as
        // with queryForObject elsewhere.
        String sql = String.format(strings[27], fieldName, tableName, StringUtils.join(IDFieldNames, strings[20]) + strings[41]);
        return queryForObject(sql, pkValues, Object.class);
    }

    /**
     * 构建SQL语句
     *
     * @param tableName    表名
     * @param props
     * @param c            对象的Class
     * @param paramsValues 传入的参数
     * @return SQL语句
     */
    private <T> String buildSql(String tableName, Map<String, String> props, Class<T> c, Map<String, ?> paramsValues) {
        // Starts from the mapped column list; an empty map returns it without any condition
        // clause.
        StringBuffer sql = new StringBuffer(buildSql(tableName, props, c));
        if (paramsValues.isEmpty()) {
            return sql.toString();
        }
        sql.append(strings[18]);
        // Each key is followed by strings[35], in keySet order, which is the order select uses for
        // the values.
        for (String param : paramsValues.keySet()) {
            sql.append(param).append(strings[35]);
        }
        // Removes the last character left after the final key.
        sql.deleteCharAt(sql.length() - 1);
        return sql.toString();
    }

    /**
     * 构建SQL语句，只包含props中配置了别名的非final、非static字段
     *
     * @param tableName 表面
     * @param props
     * @param c         对象的Class
     * @return SQL语句
     */
    private <T> String buildSql(String tableName, Map<String, String> props, Class<T> c) {
        // getDeclaredFields covers only fields declared by c itself, not inherited ones; a class
        // with none is rejected with strings[4] plus the class name.
        java.lang.reflect.Field fields[] = c.getDeclaredFields();
        if (fields.length == 0)
            throw new RuntimeException(strings[4].concat(c.getName()));
        StringBuilder sql = new StringBuilder(strings[22]);
        java.lang.reflect.Field afield[] = fields;
        int l = afield.length;
        for (int i1 = 0; i1 < l; i1++) {
            java.lang.reflect.Field field = afield[i1];
            int modifiers = field.getModifiers();
            // Final and static fields never reach the column list.
            if (Modifier.isFinal(modifiers) || Modifier.isStatic(modifiers))
                continue;
            String fieldName = field.getName();
            // props maps field name to column name; fields whose column entry is missing or blank
            // are left out.
            String tableFieldName = props.get(fieldName);
            if (!StringUtils.isNotBlank(tableFieldName))
                continue;
            // The SQL Server branch puts strings[2] between column and field name and strings[13]
            // after it; the other branch uses a space between them.
            if (isSqlServer())
                sql.append(tableFieldName).append(strings[2]).append(fieldName).append(strings[13]);
            else
                sql.append(tableFieldName).append(" ").append(fieldName).append("");
        }
        // Removes the last character of the column list before strings[48] and the table name are
        // appended.
        sql.deleteCharAt(sql.length() - 1);
        sql.append(strings[48]).append(tableName);
        return sql.toString();
    }

    /**
     * 构建SQL语句
     *
     * @param tableName 表面
     * @param c         对象的Class
     * @return SQL语句
     */
    private String buildSql(String tableName, Class<?> c) {
        java.lang.reflect.Field afield[];
        // Like the props overload, but every non-final, non-static field is selected under its own
        // name.
        java.lang.reflect.Field fields[] = c.getDeclaredFields();
        if (fields.length == 0)
            throw new RuntimeException(strings[7].concat(c.getName()));
        StringBuilder sql = new StringBuilder(strings[22]);
        afield = fields;
        int l = afield.length;
        for (int i1 = 0; i1 < l; i1++) {
            java.lang.reflect.Field field = afield[i1];
            int modifiers = field.getModifiers();
            if (Modifier.isFinal(modifiers) || Modifier.isStatic(modifiers))
                continue;
            String fieldName = field.getName();
            sql.append(fieldName).append("");
        }
        sql.deleteCharAt(sql.length() - 1);
        sql.append(strings[48]).append(tableName);
        return sql.toString();
    }

    /**
     * 通过实体来的插入操作，插入实体中所有非final、非static字段
     *
     * @param tableName 表面
     * @param c
     * @param o
     * @return
     */
    public int insert(String tableName, Class c, Object o) {
        // Column names come from the declared fields of c, while values come from o through its
        // property accessors, so o must expose a readable property for each such field.
        BeanWrapper br = PropertyAccessorFactory.forBeanPropertyAccess(o);
        java.lang.reflect.Field fields[] = c.getDeclaredFields();
        List fieldNames = new ArrayList();
        List fieldValues = new ArrayList();
        for (int i = 0; i < fields.length; i++) {
            java.lang.reflect.Field field = fields[i];
            int modifiers = field.getModifiers();
            if (Modifier.isFinal(modifiers) || Modifier.isStatic(modifiers))
                continue;
            fieldNames.add(field.getName());
            fieldValues.add(br.getPropertyValue(field.getName()));
        }
        // The placeholder count equals the number of fields kept after the final/static filter.
        String sql = String.format(strings[37], tableName, StringUtils.join(fieldNames, ','), StringUtils.rightPad("", fieldNames.size() * 2 - 1, strings[36]));
        return update(sql, fieldValues.toArray());
    }

    /**
     * Lists the bean property names of the wrapped object, in the order getPropertyDescriptors
     * returns them, skipping the one equal to strings[9].
     */
    private List<String> getBeanFields(BeanWrapper br) {
        List fieldsName = new ArrayList();
        PropertyDescriptor pds[] = br.getPropertyDescriptors();
        for (int i = 0; i < pds.length; i++) {
            String propertyName = pds[i].getName();
            if (!propertyName.equals(strings[9]))
                fieldsName.add(propertyName);
        }

        return fieldsName;
    }

    /**
     * 通过实体来的插入操作，按fields的字段名匹配
     *
     * @param tableName
     * @param c
     * @param o
     * @param fields    字段名，为空时使用实体的所有属性
     * @return
     */
    public int insert(String tableName, Class c, Object o, String fields) {
        BeanWrapper cw = PropertyAccessorFactory.forBeanPropertyAccess(o);
        // A blank fields string falls back to all bean properties from getBeanFields.
        if (StringUtils.isBlank(fields))
            fields = StringUtils.join(getBeanFields(cw), "");
        String fieldsName[] = StringUtils.split(fields, "");
        List fieldsValue = new ArrayList();
        // Values are read by property name in the same order as fieldsName, matching the column
        // list.
        for (int i = 0; i < fieldsName.length; i++)
            fieldsValue.add(cw.getPropertyValue(fieldsName[i]));
        String sql = String.format(strings[37], tableName, StringUtils.join(fieldsName, ','), StringUtils.rightPad("", fieldsName.length * 2 - 1, strings[36]));
        return update(sql, fieldsValue.toArray());
    }

    /**
     * 指定列的插入操作
     *
     * @param tableName 表名
     * @param data      要插入的数据
     * @param fields    数据对应的字段名
     * @return
     */
    public int insert(String tableName, Object[] data, String fields) {
        // data must hold one value per field name, in the same order.
        String fieldNames[] = StringUtils.split(fields, "");
        String sql = String.format(strings[37], tableName, StringUtils.join(fieldNames, ','), StringUtils.rightPad("", fieldNames.length * 2 - 1, strings[36]));
        return update(sql, data);
    }

    /**
     * 通过Map的值填充的插入操作
     *
     * @param tableName
     * @param data
     * @param fields    取值字段，若为Null则取表中与Map键值一致的列。
     * @return
     */
    public int insert(final String tableName, final Map data, String fields) {
        List fieldNames;
        if (fields == null) {
            fieldNames = new ArrayList();
            Set keys = data.keySet();
            // With fields null, names come from the table's column list via SqlUtils.getColumns,
            // each entry a map whose strings[25] value is the column name; only names found in the
            // map's key set are kept, in table column order.
            for (Iterator iterator = SqlUtils.getColumns(getDataSource(), tableName).iterator(); iterator.hasNext(); ) {
                Map coi = (Map) iterator.next();
                String name = (String) coi.get(strings[25]);
                if (keys.contains(name))
                    fieldNames.add(name);
            }

        } else {
            fieldNames = Arrays.asList(fields.split(""));
        }
        String sql = String.format(strings[37], tableName, StringUtils.join(fieldNames, ','), StringUtils.rightPad("", fieldNames.size() * 2 - 1, strings[36]));
        List fieldValue = new ArrayList();
        // The empty-bodied loop adds data.get for each name in its update clause, so values follow
        // fieldNames' order; a name missing from the map binds null.
        for (Iterator iterator = fieldNames.iterator(); iterator.hasNext(); fieldValue.add(data.get(iterator.next()))) ;
        return update(sql, fieldValue.toArray());
    }

    /**
     * 拥有基本的单主键更新操作，并且适用所有字段（此方法较慢）
     * <p>对于需要扩展或更复杂的更新操作较不适用
     *
     * @param tableName 表面
     * @param idField   主键字段名
     * @param c         实体类型
     * @param o         对象
     */
    public int update(String tableName, String idField, Class c, Object o) {
        BeanWrapper cw = PropertyAccessorFactory.forBeanPropertyAccess(o);
        java.lang.reflect.Field fields[] = c.getDeclaredFields();
        List names = new ArrayList();
        Object values = null;
        List assignValues = new ArrayList();
        for (int i = 0; i < fields.length; i++) {
            java.lang.reflect.Field field = fields[i];
            // The ID field is matched ignoring case and kept out of SET, and this check runs
            // before the final/static test; its value goes last, for the WHERE placeholder.
            if (idField.equalsIgnoreCase(field.getName())) {
                values = cw.getPropertyValue(field.getName());
                continue;
            }
            int modifiers = field.getModifiers();
            if (Modifier.isFinal(modifiers) || Modifier.isStatic(modifiers))
                continue;
            names.add(field.getName());
            assignValues.add(cw.getPropertyValue(field.getName()));
        }

        // Appending the ID value after the SET values matches the placeholder order of the update
        // pattern.
        assignValues.add(values);
        String sql = String.format(strings[40], tableName, StringUtils.join(names, strings[35]) + strings[29], idField + strings[41]);
        return update(sql, assignValues.toArray());
    }

    /**
     * 拥有基本的单主键更新操作，并且适用所有字段（此方法较慢）
     * <p>对于需要扩展或更复杂的更新操作较不适用
     *
     * @param tableName    表面
     * @param idFieldName  主键字段名
     * @param c            实体类型
     * @param o            对象
     * @param ignoreFields 忽略（或说无需）更新的字段
     */
    public int update(String tableName, String idFieldName, Class c, Object o, String ignoreFields[]) {
        // Like the all-fields update, with a case-insensitive ignore list checked after the ID
        // match.
        BeanWrapper cw = PropertyAccessorFactory.forBeanPropertyAccess(o);
        boolean hit = false;
        java.lang.reflect.Field fields[] = c.getDeclaredFields();
        List names = new ArrayList();
        List assignValues = new ArrayList();
        Object values = null;
        for (int i = 0; i < fields.length; i++) {
            java.lang.reflect.Field f = fields[i];
            if (idFieldName.equalsIgnoreCase(f.getName())) {
                values = cw.getPropertyValue(f.getName());
                continue;
            }
            // hit is reset for every field; the inner loop stops at the first ignore name equal to
            // this field ignoring case.
            hit = false;
            String as[] = ignoreFields;
            int j = as.length;
            for (int k = 0; k < j; k++) {
                String s = as[k];
                if (s.equalsIgnoreCase(f.getName())) {
                    hit = true;
                    break;
                }
            }

            // Ignored fields are dropped before the final/static test, so the order of these
            // checks does not change the result.
            if (hit)
                continue;
            int modifiers = f.getModifiers();
            if (Modifier.isFinal(modifiers) || Modifier.isStatic(modifiers))
                continue;
            names.add(f.getName());
            assignValues.add(cw.getPropertyValue(f.getName()));
        }

        assignValues.add(values);
        String sql = String.format(strings[40], tableName, StringUtils.join(names, strings[35]) + strings[29], idFieldName + strings[41]);
        return update(sql, assignValues.toArray());
    }

    /**
     * 拥有基本的单主键更新操作（主键与赋值字段都通过Map进行取值）
     * <p>对于需要扩展或更复杂的更新操作较不适用
     *
     * @param tableName
     * @param idField
     * @param data
     * @param fields    取值字段 若为NULL，则取表中与Map键值一致的列
     * @return
     */
    public int update(String tableName, String idField, Map data, String fields) {
        // Column selection matches the Map insert: table columns that appear as map keys, or the
        // given fields.
        List names;
        if (fields == null) {
            names = new ArrayList();
            Set keys = data.keySet();
            Map coi;
            String name;
            for (Iterator iterator = SqlUtils.getColumns(getDataSource(), tableName).iterator(); iterator.hasNext(); ) {
                coi = (Map) iterator.next();
                name = (String) coi.get(strings[25]);
                if (keys.contains(name))
                    names.add(name);
            }
        } else {
            names = Arrays.asList(fields.split(""));
        }
        List assignValues = new ArrayList();
        // The ID value comes from data under idField whether or not idField is also among the SET
        // names.
        Object rowValue = data.get(idField);
        // Values are added in names' order; the ID value is appended after them for the WHERE
        // placeholder.
        for (Iterator iterator1 = names.iterator(); iterator1.hasNext(); assignValues.add(data.get(iterator1.next()))) ;
        assignValues.add(rowValue);
        String sql = String.format(strings[40], tableName, StringUtils.join(names, strings[35]) + strings[29], idField + strings[41]);
        return update(sql, assignValues.toArray());
    }

    /**
     * 按指定字段的单主键更新操作
     *
     * @param tableName
     * @param IDFieldName
     * @param o
     * @param fields
     * @return
     */
    public int update(String tableName, String IDFieldName, Object o, String fields) {
        BeanWrapper cw = PropertyAccessorFactory.forBeanPropertyAccess(o);
        String fieldNames[] = fields.split("");
        List assignValues = new ArrayList();
        List setNames = new ArrayList();
        for (int i = 0; i < fieldNames.length; i++) {
            // Names equal to IDFieldName ignoring case are left out of SET, so the ID is bound
            // only in the WHERE clause.
            if (!IDFieldName.equalsIgnoreCase(fieldNames[i])) {
                setNames.add(fieldNames[i]);
                assignValues.add(cw.getPropertyValue(fieldNames[i]));
            }
        }

        assignValues.add(cw.getPropertyValue(IDFieldName));
        String sql = String.format(strings[40], tableName, StringUtils.join(setNames, strings[35]) + strings[29], IDFieldName + strings[41]);
        return update(sql, assignValues.toArray());
    }

    /**
     * 根据主键删除单条数据的方法
     *
     * @param tableName    表名
     * @param pkFiledName  主键字段名称
     * @param pkValue      主键值
     * @return             本次删除影响的行数
     */
    public int delete(String tableName, String pkFiledName, int pkValue) {
        // Pattern strings[19] takes the table then the key column; the int is boxed as the one
        // bind value.
        return update(String.format(strings[19], tableName, pkFiledName), new Object[]{Integer.valueOf(pkValue)});
    }

    /**
     * 根据主键删除单条数据的方法
     *
     * @param tableName    表名
     * @param pkFiledName  主键字段名称
     * @param pkValue      主键值
     * @return             本次删除影响的行数
     */
    public int delete(String tableName, String pkFiledName, String pkValue) {
        // Same pattern as the int overload, binding the key as a String.
        return update(String.format(strings[19], tableName, pkFiledName), new Object[]{pkValue});
    }

    /**
     * 根据主键删除数据
     *
     * @param tableName        表名
     * @param pkValues         要删除行的主键值
     * @param pkFieldNameList  主键字段名集合
     * @return                 本次删除影响的行数
     */
    public int delete(String tableName, Object[] pkValues, String pkFieldNameList) {
        // Pattern strings[45] takes the table and a condition built from pkFieldNameList; pkValues
        // bind in order.
        return update(String.format(strings[45], tableName, pkFieldNameList.replaceAll("", strings[28]) + strings[29]), pkValues);
    }

    /**
     * 以List形式展示可展开的树
     *
     * @param sql               查询sql
     * @param pkFields          主键字段名，其余字段作为节点文本
     * @param expandNodeType    默认展开的节点
     * @param sync              是否同步加载，同步时无子节点的节点不再显示为可展开
     * @return                  List类型，可能含有N个TreeNode
     */
    public List<TreeNode> makeTree(final String sql, final String pkFields[], final String expandNodeType, final boolean sync) {
        // Each result row becomes one top-level TreeNode; the list is flat, since no node receives
        // children here.
        List nodes = (List) query(sql, new ResultSetExtractor<List<TreeNode>>() {
            public List<TreeNode> extractData(ResultSet rs) throws SQLException, DataAccessException {
                List<TreeNode> tree = new ArrayList<TreeNode>();
                ResultSetMetaData metaData = rs.getMetaData();
                while (rs.next()) {
                    TreeNode node = new TreeNode();
                    // The node ID is the first pkFields column when pkFields is given and
                    // non-empty, otherwise column 1.
                    String id = pkFields != null && pkFields.length > 0 ? rs.getString(pkFields[0]) : rs.getString(1);
                    node.setId(id);
                    // The text starts with the ID (empty when it is null) and appends each further
                    // pkFields column after a space. Example: pkFields {code, name} with row
                    // values 7 and Pump gives the text 7 Pump.
                    StringBuilder text = new StringBuilder(id == null ? "" : id);
                    if (pkFields != null) {
                        for (int i = 1; i < pkFields.length; i++)
                            text.append(" ").append(rs.getString(pkFields[i]));
                    }
                    node.setText(text.toString());
                    Map attributes = new HashMap();
                    // Every column is stored as a string attribute under its label, so execFilter
                    // can later read values from here.
                    for (int i = 1; i <= metaData.getColumnCount(); i++) {
                        attributes.put(metaData.getColumnLabel(i), rs.getString(i));
                    }
                    node.setAttributes(attributes);
                    // Every node starts with an empty, modifiable children list, which syncNode
                    // and execFilter rely on.
                    node.setChildren(new ArrayList<TreeNode>());
                    // expandNodeType is tested with String.contains, a substring match: with
                    // expandNodeType 12,30 the IDs 1, 2, 12 and 30 all receive strings[42].
                    if (expandNodeType != null && id != null && expandNodeType.contains(id))
                        node.setState(strings[42]);
                    else
                        node.setState(strings[44]);
                    tree.add(node);
                }
                // The sync pass runs after all rows are read, over the top-level nodes.
                if (sync) {
                    for (TreeNode node : tree)
                        syncNode(node);
                }
                return tree;
            }
        });
        return nodes;
    }

    /**
     * Recursively sets every childless node whose state equals strings[44] to strings[42]; nodes
     * from makeTree have no children, so with sync each one still at strings[44] is switched.
     */
    public void syncNode(TreeNode l) {
        boolean flag = l.getChildren().size() == 0 && strings[44].equals(l.getState());
        if (flag)
            l.setState(strings[42]);
        for (TreeNode n : l.getChildren()) {
            syncNode(n);
        }
    }

    /**
     * 以List形式展示可展开的树
     *
     * @param sql           查询sql
     * @return List类型，可能含有N个TreeNode
     */
    public List<TreeNode> makeTree(final String sql) {
        // No key fields, no expanded nodes, and sync on, so column 1 is the ID.
        return makeTree(sql, null, null, true);
    }

    /**
     * 以List形式展示可展开的树
     *
     * @param sql           查询sql
     * @param pkFields      主键字段名
     * @return List类型，可能含有N个TreeNode
     */
    public List<TreeNode> makeTree(final String sql, final String pkFields[]) {
        // Defaults to no expanded nodes and sync on.
        return makeTree(sql, pkFields, null, true);
    }

    public List<TreeNode> makeTree(final String sql, final String pkFields[], final String expandNodeType) {
        // Defaults to sync on.
        return makeTree(sql, pkFields, expandNodeType, true);
    }

    /**
     * 根据主键条件查询单行数据
     *
     * @param tableName     表名
     * @param IDFieldNames  主键字段名
     * @param fieldName     查询字段
     * @param pkValues      主键值
     * @return Map
     */
    public Map<String, Object> selectForMap(String tableName, String IDFieldNames[], String fieldName, Object pkValues[]) {
        // queryForMap requires exactly one row and throws for zero or several.
        String sql = String.format(strings[27], fieldName, tableName, StringUtils.join(IDFieldNames, strings[20]) + strings[41]);
        return queryForMap(sql, pkValues);
    }

    public Map<String, Object> selectForMap(String tableName, String IDFieldNames[], String fieldNames[], Object pkValues[]) {
        // Like the single-field form, but the selected part is built from all fieldNames.
        String sql = String.format(strings[27], StringUtils.join(fieldNames, ""), tableName, StringUtils.join(IDFieldNames, strings[20]) + strings[41]);
        return queryForMap(sql, pkValues);
    }

    /**
     * 查询功能，若无数据，返回空字符串
     *
     * @param tableName                数据表名
     * @param IDFieldNames             主键字段名
     * @param fieldName
     * @param pkValues                 主键值
     * @return
     */
    public String selectForString(String tableName, String IDFieldNames[], String fieldName, Object pkValues[]) {
        String sql = String.format(strings[27], fieldName, tableName, StringUtils.join(IDFieldNames, strings[20]) + strings[41]);
        // Reads the first column of each row as a String; only the first row is returned and no
        // rows gives the empty result.
        List temp = query(sql, pkValues, new SingleColumnRowMapper(String.class));
        if (temp.size() == 0)
            return "";
        return (String) temp.get(0);
    }

    /**
     * 按主键更新指定字段
     *
     * @param tableName     表名
     * @param setFieldNames SET字段
     * @param IDFieldNames  ID字段名
     * @param values        赋值
     */
    public int update(String tableName, String setFieldNames[], String IDFieldNames[], Object values[]) {
        // values must list the SET values first and the ID values after them, matching the
        // placeholder order.
        String sql = String.format(strings[40], tableName, StringUtils.join(setFieldNames, strings[35]) + strings[29], StringUtils.join(IDFieldNames, strings[20]) + strings[41]);
        return update(sql, values);
    }

    /**
     * 获取表的元数据
     *
     * @param tableName 表名
     * @return          元数据
     */
    public SqlRowSetMetaData getMetaData(String tableName) {
        // MessageFormat, not String.format, fills the table name into strings[32]; only the row
        // set's column metadata is returned.
        SqlRowSet sr = queryForRowSet(MessageFormat.format(strings[32], tableName));
        return sr.getMetaData();
    }

    /**
     * 批量执行SQL语句
     *
     * @param sql
     * @param data
     * @param ids  每条记录的ID值，执行的记录数必须与其个数一致，否则异常
     */
    public void batchUpdate(String sql, final Object[] data, final Object ids[]) {
        // The batch size comes from ids, so data must have at least ids.length entries.
        int c[] = batchUpdate(sql, new BatchPreparedStatementSetter() {
            public int getBatchSize() {
                return ids.length;
            }

            public void setValues(PreparedStatement ps, int index) throws SQLException {
                // Each batch row binds two parameters: position 1 from data and position 2 from
                // ids, at the same index.
                ps.setObject(1, data[index]);
                ps.setObject(2, ids[index]);
            }

        });
        // A null count array or one whose length differs from ids.length throws with message
        // strings[47].
        if (c == null || c.length != ids.length)
            throw new RuntimeException(strings[47]);
        else
            return;
    }

    /**
     * 更新CLOB(大文本)类型的字段
     *
     * @param tableName 表名
     * @param clobField clob字段名
     * @param pkFields  ID字段名
     * @param pkValues  第一个为clob文本值，其余为ID字段值
     */
    public void updateClobAsString(String tableName, final String clobField, String pkFields[], final Object pkValues[]) {
        // The clob column gets strings[31] as its SET part; key columns joined with strings[20]
        // form the condition.
        String sql = String.format(strings[40], tableName, clobField + strings[31], StringUtils.join(pkFields, strings[20]) + strings[41]);
        update(sql, new PreparedStatementSetter() {
            public void setValues(PreparedStatement ps) throws SQLException {
                // The text is bound at position 1 through the injected LobHandler's creator;
                // pkValues from index 1 onward bind at positions 2 and later for the key columns.
                LobCreator lobCreator = lobHandler.getLobCreator();
                lobCreator.setClobAsString(ps, 1, (String) pkValues[0]);
                for (int i = 1; i < pkValues.length; i++)
                    ps.setObject(i + 1, pkValues[i]);
            }
        });
    }

    /**
     * 返回记录个数
     *
     * @param tableName      表名
     * @param filterFields   条件字段
     * @param ids            条件值
     * @return               数量
     */
    public int count(String tableName, String filterFields[], Object ids[]) {
        // ids bind to filterFields in order, and the count is unboxed into an int.
        String sql = String.format(strings[24], tableName, StringUtils.join(filterFields, strings[20]) + strings[31]);
        return queryForObject(sql, Integer.class, ids);
    }

    /**
     * 返回记录个数
     *
     * @param sql
     *            自己生成的SQL语句
     * @param ids
     *            参数值
     * @return 记录数量
     */
    public int count(String sql, Object ids[]) {
        // Pass-through for caller-built count SQL.
        return queryForObject(sql, Integer.class, ids);
    }

    public int update(String tableName, String filterFields[], String setFilterFields[], Object fieldValues) {
        BeanWrapper cw = PropertyAccessorFactory.forBeanPropertyAccess(fieldValues);
        // A null SET list falls back to all bean properties from getBeanFields.
        if (setFilterFields == null)
            setFilterFields = StringUtils.join(getBeanFields(cw), "").split("");
        List fieldsValue = new ArrayList();
        for (int i = 0; i < setFilterFields.length; i++) {
            Object value = cw.getPropertyValue(setFilterFields[i]);
            fieldsValue.add(value);
        }

        // Filter values are read from the same bean and appended after the SET values, matching
        // the WHERE placeholders that follow SET.
        for (int iterVariable = 0; iterVariable < filterFields.length; iterVariable++) {
            fieldsValue.add(cw.getPropertyValue(filterFields[iterVariable]));
        }

        // Here the SET names are joined with strings[3] and closed with strings[41], unlike the
        // other update builders, which use strings[35] and strings[29].
        String sql = String.format(strings[40], tableName, StringUtils.join(setFilterFields, strings[3]) + strings[41], StringUtils.join(filterFields, strings[20]) + strings[41]);
        return update(sql, fieldsValue.toArray());
    }

    public int update(String tableName, String filterFields[], String setFilterFields[], Map data) {
        List fieldsValue = new ArrayList();
        // Same ordering as the bean overload, with values looked up in the map; setFilterFields
        // has no fallback here and must be given.
        for (int i = 0; i < setFilterFields.length; i++) {
            Object value = data.get(setFilterFields[i]);
            fieldsValue.add(value);
        }

        for (int iterVariable = 0; iterVariable < filterFields.length; iterVariable++) {
            fieldsValue.add(data.get(filterFields[iterVariable]));
        }

        String sql = String.format(strings[40], tableName, StringUtils.join(setFilterFields, strings[3]) + strings[41], StringUtils.join(filterFields, strings[20]) + strings[41]);
        return update(sql, fieldsValue.toArray());
    }

    /**
     * 删除功能
     *
     * @param tableName 表面
     * @param pkFields  主键名
     * @param data      键值对
     * @return 本次操作影响的行数
     */
    public int delete(String tableName, final String pkFields[], Map data) {
        // Key values are taken from data in pkFields order, matching the condition columns.
        List ids = new ArrayList();
        String afield[] = pkFields;
        int i = afield.length;
        for (int j = 0; j < i; j++) {
            String s = afield[j];
            ids.add(data.get(s));
        }

        String sql = String.format(strings[45], tableName, StringUtils.join(pkFields, strings[20]) + strings[41]);
        return update(sql, ids.toArray());
    }

    /**
     * 查询下一个序列
     *
     * @param sequenceName
     * @return
     */
    public int getSeqID(String sequenceName) {
        // Pattern strings[12] takes the sequence name; the single result is unboxed into an int.
        return queryForObject(String.format(strings[12], sequenceName), Integer.class);
    }

    /**
     * 获取权限配置角色的过滤条件语句
     *
     * @param flowID
     * @return
     */
    public String getScopeFilter(Integer flowID) {
        // Passes no human and includes more than role rules.
        return getScopeFilter(flowID, null, false);
    }

    /**
     * 生成角色权限的过滤
     *
     * @param flowID 流程ID
     * @return
     */
    public String getScopeFilter(Integer flowID, Integer humanID, boolean onlyRole) {
        String sql = null;
        // onlyRole selects pattern strings[33]; otherwise strings[26] is used.
        if (onlyRole)
            sql = strings[33];
        else
            sql = strings[26];
        // A null humanID puts strings[1] into the first format slot instead of a number.
        Object human = humanID == null ? strings[1] : humanID;
        // Arguments fill the pattern in this order: human, flowID, then the four
        // Constants.ScopeType values; the pattern decides which of them it uses.
        return String.format(sql, human, flowID, Constants.ScopeType.SCOPE_ALL, Constants.ScopeType.SCOPE_HUMAN_ME, Constants.ScopeType.SCOPE_UNIT_ME, Constants.ScopeType.SCOPE_CANTON_ME);
    }

    /**
     * Walks the tree depth-first and removes nodes whose filter check for id fails.
     */
    public void execFilter(List<TreeNode> list, int id) {
        for (Iterator<TreeNode> iterator = list.iterator(); iterator.hasNext(); ) {
            TreeNode node = iterator.next();
            // -1 marks a filter ID that could not be read: it stays -1 only when reading the
            // attribute throws, and such nodes are kept unchecked.
            Integer FilterID = Integer.valueOf(-1);
            try {
                // A filter ID of 0, including a missing attribute through the default, keeps the
                // node and skips its children.
                Integer r = ValueUtils.getInt(node.getAttributes().get(strings[43]), 0);
                if (r == 0)
                    continue;
                FilterID = r;
            } catch (Exception e) {
                Log.error(e);
            }
            if (FilterID == -1)
                continue;
            boolean f = getFilterResult(FilterID, id);
            if (!f) {
                // Removal goes through the iterator so the list can shrink while it is walked; a
                // removed node's children are never visited.
                iterator.remove();
                continue;
            }
            if (null == node.getChildren() || node.getChildren().size() == 0)
                continue;
            // Only kept nodes with children are filtered further.
            execFilter(node.getChildren(), id);
        }

    }

    public boolean getFilterResult(Integer filterID, Integer recid) {
        String sql = strings[10];
        String sqlTable = null;
        try {
            // Loads the filter's SQL text by filterID with pattern strings[10].
            sqlTable = queryForObject(sql, new Object[]{filterID},
                    java.lang.String.class);
            if (StringUtils.isNotBlank(sqlTable)) {
                // replaceAll treats strings[23] as a regular expression and puts recid's text in
                // each match; the resulting SQL runs as a count, true when above 0.
                sqlTable = sqlTable.replaceAll(strings[23], recid.toString());
                return queryForObject(sqlTable, Integer.class).intValue() > 0;
            } else {
                // A blank filter text means no restriction.
                return true;
            }
        } catch (Exception e) {
            // Any failure, including a missing filter row or a null recid, is logged and the node
            // counts as passing.
            Log.error((new StringBuilder()).append(strings[16]).append(filterID).append(strings[5]).toString(), e);
        }
        return true;
    }

    /**
     * 删除表
     *
     * @param tablename
     */
    public void dropTable(String tablename) {
        // The table name is appended to strings[0] as given.
        execute(strings[0] + tablename);
    }


    /**
     * state is static, so it is shared by every instance and every caller.
     */
    public static void setState(int state) {
        CommonDao.state = state;
    }

    public static int getState() {
        return state;
    }

    private static int state;

    /**
     * Returns 115 while state is 0 and 0 otherwise; the static initializer sets state to 0.
     */
    public static int flagCode() {
        return getState() == 0 ? 115 : 0;
    }

    /**
     * 单引号加倍（值留在SQL字符串常量内），另将%加倍，供其后的String.format
     */
    public static String formatSafe(String value) {
        // StringEscapeUtils.escapeSql doubles single quotes; replacing % with %% then keeps the
        // value literal through a later String.format. Example: it's 50% becomes it''s 50%%.
        return StringUtils.replace(StringEscapeUtils.escapeSql(value), "%", "%%");
    }

    /**
     * 原样拼入SQL的名称（表名、字段名），只能是字母、数字和下划线
     */
    public static String plainName(String name) {
        // \w matches letters, digits and underscore, so user_1 passes, while a.b, an empty string
        // or a name with spaces throws IllegalArgumentException.
        if (!name.matches("\\w+")) {
            throw new IllegalArgumentException(name);
        }
        return name;
    }

    /**
     * 原样拼入SQL的ID列表（逗号分隔的数字）
     */
    public static String idList(String ids) {
        // Accepts only digits, commas and whitespace, so 1, 2,3 passes and 1;2 throws
        // IllegalArgumentException.
        if (!ids.matches("[\\d,\\s]+")) {
            throw new IllegalArgumentException(ids);
        }
        return ids;
    }

    /**
     * Table of 50 SQL patterns and messages, filled once in the static initializer and indexed by
     * every method that builds SQL.
     */
    private static final String[] strings;

    // 解码字符串常量表
    static {
        String[] as = new String[50];
        int i = 0;
        // state is set to 0 here, before any instance exists, so flagCode starts at 115.
        setState(0);
        String string = "";
        int length = "".length();
        // Each later chunk's length is read from the character that follows the previous chunk;
        // only the first length is fixed.
        int chunkLength = 11;
        int offset = -1;
        int key = 17;
        boolean lastSource = false;
        while (true) {
            offset++;
            char[] ca = string.substring(offset, offset + chunkLength).toCharArray();
            int k = 0;
            do {
                int mask;
                // The XOR value cycles through seven masks by position within the chunk, combined
                // with the current source's key.
                switch (k % 7) {
                    case 0:
                        mask = 16;
                        break;
                    case 1:
                        mask = 59;
                        break;
                    case 2:
                        mask = 31;
                        break;
                    case 3:
                        mask = 78;
                        break;
                    case 4:
                        mask = 97;
                        break;
                    case 5:
                        mask = 38;
                        break;
                    default:
                        mask = 32;
                        break;
                }
                ca[k] = (char) (ca[k] ^ (key ^ mask));
                k++;
            } while (k < ca.length);
            // interned so equal entries share one String object.
            as[i++] = new String(ca).intern();
            // While characters remain, the next char gives the next chunk length; otherwise the
            // second source is loaded with its own first length and key, and the loop stops after
            // that one.
            if ((offset += chunkLength) < length) {
                chunkLength = string.charAt(offset);
                continue;
            }
            if (lastSource)
                break;
            string = "";
            length = "".length();
            chunkLength = 6;
            offset = -1;
            key = 76;
            lastSource = true;
        }

        // The static final field is assigned only after every entry is filled.
        strings = as;
    }

}
