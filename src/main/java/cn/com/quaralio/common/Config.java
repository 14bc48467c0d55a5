package cn.com.quaralio.common;

import cn.com.quaralio.plugin.BasePlugin;
import cn.com.quaralio.util.Log;
import cn.com.quaralio.util.ProductTool;
import cn.com.quaralio.util.SqlUtils;
import cn.com.quaralio.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.annotation.PostConstruct;
import javax.servlet.ServletContext;

import org.apache.commons.dbcp2.BasicDataSource;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.SuffixFileFilter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.stereotype.Component;
import org.springframework.web.context.ServletContextAware;

/**
 * 配置文件管理服务
 */
@Component
public class Config implements ServletContextAware, ApplicationListener<ContextRefreshedEvent> {
    public static DatabaseType DATABASE_TYPE;
    
    @Autowired
    private javax.sql.DataSource dataSource;
    private ServletContext servletContext;
    private String basePath;

    /**
     * 字符串表
     */
    private static final String[] STRINGS = new String[38];
    private static final String[] PROPERTY_STRINGS = new String[2];
    private static final String[] RESOURCE_STRINGS = new String[4];
    private static final String[] SERVER_STRINGS = new String[5];
    private static final String[] PARAM_STRINGS = new String[2];
    private static final String[] DATA_SOURCE_STRINGS = new String[5];

    static {
        int[] mask = { 97, 103, 34, 86, 20, 123, 55 };
        int count = unpack("", 'F', 62, mask, STRINGS, 0);
        unpack("", '\u000e', 3, mask, STRINGS, count);

        unpack("", '\b', 45, new int[] { 116, 43, 42, 51, 92, 33, 110 }, PROPERTY_STRINGS, 0);

        mask = new int[] { 71, 62, 43, 32, 28, 31, 62 };
        count = unpack("", '\r', 113, mask, RESOURCE_STRINGS, 0);
        unpack("", '\f', 114, mask, RESOURCE_STRINGS, count);

        mask = new int[] { 61, 31, 59, 35, 14, 119, 62 };
        count = unpack("", '\b', 54, mask, SERVER_STRINGS, 0);
        unpack("", '\r', 63, mask, SERVER_STRINGS, count);

        unpack("", '\t', 33, new int[] { 62, 82, 82, 100, 19, 33, 25 }, PARAM_STRINGS, 0);

        mask = new int[] { 122, 74, 50, 78, 28, 18, 43 };
        count = unpack("", '\b', 83, mask, DATA_SOURCE_STRINGS, 0);
        unpack("", '\b', 30, mask, DATA_SOURCE_STRINGS, count);
    }

    /**
     * 解出打包的字符串：首段长度由参数给出，之后每段前一个字符为该段长度，各字符按密钥与掩码异或还原
     * 
     * @return 写入后的表项数
     */
    private static int unpack(String packed, int length, int key, int[] mask, String[] table, int count) {
        int start = 0;
        while (true) {
            char[] chars = packed.substring(start, start + length).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char) (chars[i] ^ (key ^ mask[i % 7]));
            }
            table[count++] = new String(chars).intern();
            start += length;
            if (start >= packed.length()) {
                return count;
            }
            length = packed.charAt(start);
            start++;
        }
    }

    /**
     * @see org.springframework.web.context.ServletContextAware#setServletContext(javax.servlet.ServletContext)
     */
    public void setServletContext(ServletContext servletContext) {
        this.servletContext = servletContext;
    }

    /**
     * 应用程序扩展组件
     */
    private Map<String, BasePlugin> plugins = new HashMap<String, BasePlugin>();

    /**
     * 系统参数配置
     */
    private Map<String, String> properties = new HashMap<String, String>();

    /**
     * 服务器配置
     */
    private Map<String, String> fileServers = new HashMap<String, String>();
    /**
     * 应用程序（功能模块）参数配置
     */
    private Map<String, Application> applications = new HashMap<String, Application>();

    /**
     * JDBC封装模板
     */
    public JdbcTemplate jt = null;

    /**
     * 按名称缓存的数据源
     */
    public Map<String, javax.sql.DataSource> dataSources = new HashMap<String, javax.sql.DataSource>();

    /**
     * 当前地图服务器参数配置
     */
    private List<Map<String, Object>> gisServers = new ArrayList<>();

    /**
     * 缺省服务器ID
     */
    private String defaultServerID;

    /**
     * spring应用程序上下文
     */
    private ApplicationContext applicationContext;

    /**
     * 加载全部属性参数
     */
    public void load() {
        try {
            String sql = STRINGS[11];
            StringBuffer buffer = new StringBuffer();
            jt.query(sql, new ResultSetExtractor<Object>() {

                @Override
                public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
                    while (rs.next()) {
                        String pName = rs.getString(PROPERTY_STRINGS[0]);
                        String pValue = rs.getString(PROPERTY_STRINGS[1]);
                        setProperty(pName, pValue);
                    }
                    return null;
                }
            });

        } catch (DataAccessException e) {
            Log.error(e);
        }

        String context = this.getProperty(STRINGS[29]);
        if (context.startsWith("")) {
            String contextPath = this.servletContext.getContextPath() + STRINGS[28] + context;
            this.setProperty(STRINGS[29], contextPath);
            this.servletContext.setAttribute(STRINGS[29], contextPath);
        }

        loadAppConfig();

        this.servletContext.setAttribute(STRINGS[25], this.servletContext.getContextPath());

        this.servletContext.setAttribute(STRINGS[30], this.servletContext.getContextPath());
        loadConfigFile();
    }

    /**
     * 加载属性生成配置参数文件
     *
     */
    public void loadConfigFile() {
        try {
            Map<String, Object> dataMap = new HashMap<String, Object>();
            dataMap.put(STRINGS[31], this.getProperties());
            for (String key : applications.keySet()) {
                if (key != null) {
                    dataMap.put(key, applications.get(key).getParams());
                }
            }
            String jsonString = StringUtils.serializeToJson(dataMap);

            StringBuilder builder = new StringBuilder();
            builder.append(STRINGS[9]).append(jsonString).append(STRINGS[3]);
            String content = builder.toString();
            File configFile = new File(this.getBasePath(), STRINGS[17]);
            if (configFile.exists()) {
                String src = FileUtils.readFileToString(configFile, STRINGS[22]);
                try {
                    if (!content.equals(src)) {
                        FileUtils.writeStringToFile(configFile, content, STRINGS[22]);
                    }
                } catch (IOException e) {
                    throw e;
                }
            } else {
                try {
                    configFile.getParentFile().mkdirs();
                    FileUtils.writeStringToFile(configFile, content, STRINGS[22]);
                } catch (IOException e) {
                    throw e;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载资源字符串并生成资源文件
     *
     */
    public void loadResourceString() {
        String sql = STRINGS[5];
        StringBuffer buffer = new StringBuffer();
        jt.query(sql, new ResultSetExtractor<Object>() {

            @Override
            public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
                while (rs.next()) {
                    String key = rs.getString(RESOURCE_STRINGS[2]);
                    String val = rs.getString(RESOURCE_STRINGS[0]);
                    setProperty(key, val);
                    buffer.append(key).append(RESOURCE_STRINGS[1]).append(val).append(RESOURCE_STRINGS[3]);
                }
                return null;
            }
        });

        String content = "";
        if (buffer.length() != 0) {
            content = STRINGS[26] + buffer.substring(0, buffer.length() - 1) + STRINGS[2];
        }

        String basePath = getBasePath();
        File resourceFile = new File(basePath, STRINGS[37]);
        try {
            if (resourceFile.exists()) {
                String src = FileUtils.readFileToString(resourceFile, STRINGS[22]);
                try {
                    if (!content.equals(src)) {
                        FileUtils.writeStringToFile(resourceFile, content, STRINGS[22]);
                    }
                } catch (IOException e) {
                    throw e;
                }
            } else {
                try {
                    resourceFile.getParentFile().mkdirs();
                    FileUtils.writeStringToFile(resourceFile, content, STRINGS[22]);
                } catch (IOException e) {
                    throw e;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 装载文件服务器参数配置
     *
     */
    public void loadFileServers() {
        fileServers.clear();
        String sql = STRINGS[0];
        jt.query(sql, new ResultSetExtractor<Object>() {
            @Override
            public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
                while (rs.next()) {
                    String serverId = rs.getString(SERVER_STRINGS[0]);
                    if (rs.getInt(SERVER_STRINGS[3]) == 1) {
                        defaultServerID = serverId;
                        servletContext.setAttribute(SERVER_STRINGS[4], defaultServerID);
                    }
                    String serverPath = rs.getString(SERVER_STRINGS[2]);
                    if (!serverPath.matches(SERVER_STRINGS[1])) {
                        serverPath = getBasePath() + serverPath;
                        File localFile = new File(serverPath);
                        if (!localFile.exists()) {
                            localFile.mkdirs();
                        }
                    }
                    fileServers.put(serverId, serverPath);
                }
                return null;
            }
        });
    }

    /**
     * 装载GIS地图服务相关配置
     *
     */
    public void loadGisServers() {
        gisServers.clear();
        String sql = STRINGS[7];
        gisServers.addAll(jt.queryForList(sql));
    }

    /**
     * 加载全部功能模块配置参数
     *
     */
    public void loadAppConfig() {
        String sql = STRINGS[12];
        for (Application app : jt.query(sql, new BeanPropertyRowMapper<Application>(
                Application.class))) {
            String pSql = STRINGS[20];
            jt.query(pSql, new Object[] { app.getApplicationID() }, new ResultSetExtractor<Object>() {
                @Override
                public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
                    while (rs.next()) {
                        app.setParam(rs.getString(PARAM_STRINGS[1]), rs.getString(PARAM_STRINGS[0]));
                    }
                    return null;
                }
            });
            servletContext.setAttribute(STRINGS[8] + app.getAppCode(), app);
            applications.put(app.getAppCode(), app);
        }
    }

    /**
     * 初始运行环境
     */
    @PostConstruct
    public void init() {
        try {
            Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
            jt = new JdbcTemplate(dataSource);
            Map<String, String> productMap = ProductTool.check(servletContext
                    .getRealPath(STRINGS[23]));
            for (String key : productMap.keySet()) {
                servletContext.setAttribute(key, productMap.get(key));
            }
            loadManifest();
            load();
            loadResourceString();
            loadFileServers();
            
            checkDuplicateJar();
            this.servletContext.setAttribute(STRINGS[18], this);
            
            DATABASE_TYPE = SqlUtils.getDatabaseType(dataSource);
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(-1);
        }
    }

    /**
     * 加载jar中的MANIFEST信息
     */
    private void loadManifest() {
        try {
            URL url = Config.class.getProtectionDomain().getCodeSource().getLocation();
            String jarPath = url.getPath();
            if (jarPath.endsWith(STRINGS[27])) {
                InputStream stream = url.openStream();
                JarInputStream jarStream = new JarInputStream(stream);
                Manifest mf = jarStream.getManifest();
                stream.close();
                jarStream.close();
                Attributes attrs = mf == null ? new Attributes() : mf.getMainAttributes();
                this.servletContext.setAttribute(STRINGS[14], attrs.getValue(STRINGS[34]));
                this.servletContext.setAttribute(STRINGS[36], attrs.getValue(STRINGS[33]));
                this.servletContext.setAttribute(STRINGS[4], attrs.getValue(STRINGS[33]));
            } else {
                this.servletContext.setAttribute(STRINGS[14], STRINGS[21]);
                String devTime = new SimpleDateFormat(STRINGS[32]).format(new Date());
                this.servletContext.setAttribute(STRINGS[36], devTime);
                this.servletContext.setAttribute(STRINGS[4], devTime);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 按名称获取数据源对象，未缓存时按数据库中的配置创建
     * 
     * @param name 数据源名称
     * @return 数据库连接池
     */
    public javax.sql.DataSource getDataSource(String name) {
        javax.sql.DataSource dataSource = dataSources.get(name);
        if (dataSource == null) {
            String sql = STRINGS[10];
            dataSource = jt.query(sql, new Object[] { name },
                    new ResultSetExtractor<javax.sql.DataSource>() {
                        @Override
                        public javax.sql.DataSource extractData(ResultSet rs) throws SQLException,
                                DataAccessException {
                            BasicDataSource dataSource = new BasicDataSource();
                            try {
                                if (rs.next()) {
                                    dataSource.setUrl(rs.getString(DATA_SOURCE_STRINGS[2]));
                                    dataSource.setUsername(rs.getString(DATA_SOURCE_STRINGS[3]));
                                    dataSource.setDriverClassName(rs.getString(DATA_SOURCE_STRINGS[4]));
                                    dataSource.setPassword(rs.getString(DATA_SOURCE_STRINGS[0]));
                                    dataSource.setMaxTotal(-1);

                                    dataSources.put(rs.getString(DATA_SOURCE_STRINGS[1]), dataSource);
                                    return dataSource;
                                }
                            } catch (SQLException e) {
                                throw e;
                            }
                            return null;
                        }
                    });
        }
        return dataSource;
    }

    /**
     * 检查重复的jar文件
     *
     * @return List
     */
    public List<String> checkDuplicateJar() {
        List<String> removeList = new ArrayList<>();
        File fileDir = new File(getBasePath() + STRINGS[35]);
        String[] fileNames = fileDir.list(new SuffixFileFilter(STRINGS[15]));
        Arrays.sort(fileNames);
        String fileName;
        String[] aFileNames = new String[fileNames.length];
        for (int i = 0; i < fileNames.length; i++) {
            fileName = fileNames[i];
            aFileNames[i] = fileName.replaceAll(STRINGS[13], "");
        }
        Pattern p = Pattern.compile(STRINGS[16],
                Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.UNICODE_CASE);
        for (int i = 0; i < aFileNames.length - 1; i++) {
            try {
                if (aFileNames[i].equals(aFileNames[i + 1])) {
                    if (fileNames[i].startsWith(STRINGS[24]) && fileNames[i + 1].startsWith(STRINGS[6])) {
                        continue;
                    }

                    Log.error(STRINGS[1] + fileNames[i] + "" + fileNames[i + 1]);
                    List<Integer> listi = new ArrayList<>();
                    List<Integer> listi1 = new ArrayList<>();
                    Matcher m = p.matcher(fileNames[i]);
                    while (m.find()) {
                        listi.add(Integer.valueOf(m.group(1)));
                    }
                    m = p.matcher(fileNames[i + 1]);
                    while (m.find()) {
                        listi1.add(Integer.valueOf(m.group(1)));
                    }
                    int len = Math.min(listi.size(), listi1.size());
                    for (int l = 0; l < len; l++) {
                        Integer result = listi.get(l) - listi1.get(l);
                        if (result == 0) {
                            continue;
                        }
                        if (result > 0) {
                            removeList.add(fileNames[i + 1]);
                        } else {
                            removeList.add(fileNames[i]);
                        }
                        break;
                    }
                }
            } catch (PatternSyntaxException ex) {
                ex.printStackTrace();
            }
        }

        return removeList;
    }

    // ================
    // Getters/Setters
    // ================

    public String getBasePath() {
        if (basePath == null) {
            basePath = servletContext.getRealPath("");
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
        }
        return basePath;
    }

    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    /**
     * 属性参数提取
     * 
     * @param name 参数名称
     * @return String 格式化后的参数值
     */
    public String getProperty(String name) {
        String value = properties.get(name);
        return ValueUtils.getString(value, "");
    }

    /**
     * 取得应用程序配置参数设置
     * 
     * @param appCode 应用程序代码
     * @param name 参数名称
     * @return String 格式化后的参数值
     */
    public String getProperty(String appCode, String name) {
        if (org.springframework.util.StringUtils.isEmpty(appCode)) {
            return "";
        }
        Application app = this.applications.get(appCode);
        return app.getParam(name);
    }

    /**
     * 获取系统属性内容
     * 
     * @return Map
     */
    public Map<String, String> getProperties() {
        return properties;
    }

    /**
     * 设置系统属性内容
     * 
     * @param properties 系统属性内容
     */
    public void setProperties(Map<String, String> properties) {
        this.properties = properties;
    }

    /**
     * 增加或设置属性参数
     * 
     * @param name 参数代码
     * @param value 参数值
     */
    private void setProperty(String name, String value) {
        properties.put(name, value);
        servletContext.setAttribute(name, value);
    }

    public void registerPlugin(String pluginId, BasePlugin plugin) {
        plugins.put(pluginId, plugin);
        Log.info(STRINGS[19] + pluginId);
    }

    public Application getApplication(String appCode) {
        return applications.get(appCode);
    }

    public BasePlugin getPlugin(String pluginId) {
        return plugins.get(pluginId);
    }

    public Map<String, BasePlugin> getPlugins() {
        return plugins;
    }

    /**
     * 取得所有可用的文件服务器
     * 
     * @return Map，KEY为服务器ID。
     */
    public Map<String, String> getServers() {
        return fileServers;
    }

    public void setServers(Map<String, String> servers) {
        this.fileServers = servers;
    }

    /**
     * 取得地图服务器列表
     * 
     * @return List，每个服务器保存为一个Map。
     */
    public List<Map<String, Object>> getGisServers() {
        return gisServers;
    }

    public String getDefaultServerID() {
        return defaultServerID;
    }

    public void setDefaultServerID(String defaultServerID) {
        this.defaultServerID = defaultServerID;
    }

    public ApplicationContext getApplicationContext() {
        return applicationContext;
    }

    public void setApplicationContext(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    @Override
    public void onApplicationEvent(ContextRefreshedEvent event) {
        this.applicationContext = event.getApplicationContext();
    }

}
