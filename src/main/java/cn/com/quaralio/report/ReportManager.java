/*
 * Produces report output files from templates and records held by reportDao: JasperReports prints
 * filled over a pooled JDBC connection, Word documents built by _makeWord, and Word or Excel files
 * filled by exportByTemplate from a stored function's XML rows. _makeWord takes one of two routes.
 * When the template carries custom XML parts outside a reserved namespace prefix, it fills them
 * through fillXmlWordReport. Otherwise it reads the template's last table as a list of queries,
 * merges their results into regions, removes that table, hands the rest to AsposeWordReport and
 * dispatches EVENT_AFTER_MAKE_REPORT. SQL text, names and markers come from STRINGS arrays
 * unpacked when each class is initialized.
 */
package cn.com.quaralio.report;

import cn.com.quaralio.common.CommonDao;
import cn.com.quaralio.common.FileManager;
import cn.com.quaralio.common.TreeNode;
import cn.com.quaralio.main.EventManager;
import cn.com.quaralio.main.EventType;
import cn.com.quaralio.util.ExpressionUtils;
import cn.com.quaralio.util.HttpUtils;
import cn.com.quaralio.util.JasperExportUtils;
import cn.com.quaralio.util.Log;
import cn.com.quaralio.util.XSSFImportFromXML;
import cn.com.quaralio.util.XmlUtils;

import com.aspose.words.CellCollection;
import com.aspose.words.CustomXmlPart;
import com.aspose.words.CustomXmlPartCollection;
import com.aspose.words.CustomXmlSchemaCollection;
import com.aspose.words.Document;
import com.aspose.words.DocumentBuilder;
import com.aspose.words.FieldMergingArgs;
import com.aspose.words.FileFormatInfo;
import com.aspose.words.FileFormatUtil;
import com.aspose.words.IFieldMergingCallback;
import com.aspose.words.ImageFieldMergingArgs;
import com.aspose.words.MailMergeRegionInfo;
import com.aspose.words.NodeCollection;
import com.aspose.words.NodeType;
import com.aspose.words.Row;
import com.aspose.words.RowCollection;
import com.aspose.words.Table;
import com.aspose.words.net.System.Data.DataRelation;
import com.aspose.words.net.System.Data.DataSet;
import com.aspose.words.net.System.Data.DataTable;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.sql.DataSource;
import javax.sql.rowset.CachedRowSet;

import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.util.JRLoader;

import oracle.jdbc.OracleTypes;
import oracle.jdbc.rowset.OracleCachedRowSet;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.poi.xssf.usermodel.XSSFMap;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ColumnMapRowMapper;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.SqlOutParameter;
import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.jdbc.object.GenericStoredProcedure;
import org.springframework.stereotype.Component;
import org.springframework.util.LinkedCaseInsensitiveMap;
import org.springframework.util.StreamUtils;

@Component
public class ReportManager {
	/**
	 * Registered as an event name with ReportEvent as its event type; the value is assigned in the
	 * static block from STRINGS, and _makeWord dispatches it once a table-driven Word report has
	 * been written.
	 */
	@EventType(name="", event=ReportEvent.class)
	public static final String EVENT_AFTER_MAKE_REPORT;
    
    /**
     * Source of the queries, template streams, print-log writes and data sources used throughout
     * this class.
     */
    @Autowired
    public ReportDao reportDao;

    /**
     * Used only to construct AsposeWordReport in _makeWord.
     */
    @Autowired
    public FileManager fileManager;
    
    /**
     * Public and reassignable; compiled in the static block as case-insensitive and multiline, and
     * getExprList reads its first capturing group, so any replacement pattern needs at least one
     * group.
     */
    public static Pattern VARIABLE_PATTERN;

    /**
     * Static, so one array is shared by every instance and every caller of setDaoCache and
     * getDaoCache; it stays null until setDaoCache is called.
     */
    private static CommonDao[] daoCache = null;

    /**
     * Loads the compiled report design and fills it with paramMap over a connection from
     * reportDao's data source. The connection is released through DataSourceUtils in the finally
     * block, so a transaction-bound connection goes back to Spring instead of being closed
     * outright. The design stream is closed by try-with-resources. Any failure is logged and
     * yields null instead of an exception.
     */
    public JasperPrint getJasperPrint(int reportId, int parseType, Map<String, Object> paramMap) {
        JasperPrint jasperPrint = null;
        try (InputStream reportDesign = reportDao.getReportDesign(reportId)) {
            JasperReport report = (JasperReport) JRLoader.loadObject(reportDesign);
            // Only parse type 5 passes the design through JasperExportUtils.prepareReport before
            // filling; other values fill the design as loaded.
            if (parseType == 5) {
                JasperExportUtils.prepareReport(report);
            }
            DataSource dataSource = reportDao.getDataSource();
            Connection c = dataSource.getConnection();
            try {
                jasperPrint = JasperFillManager.fillReport(report, paramMap, c);
            } finally {
                DataSourceUtils.releaseConnection(c, dataSource);
            }
        } catch(Exception e) {
            Log.error(e);
            return null;
        }
        return jasperPrint;
    }

    /**
     * 查询指定记录的打印输出报表清单
     * @param actDefID
     * @param partID
     * @param recID 记录ID
     */
    public List<TreeNode> getReportList(int actDefID, int partID, int recID) {
        List<TreeNode> treeNodes = reportDao.getReportList(actDefID, partID, recID);
        reportDao.execFilter(treeNodes, recID);

        // A failure in execListMultiple is logged and swallowed, so callers still receive the list
        // loaded above.
        try {
            reportDao.execListMultiple(treeNodes, recID);
        } catch(Exception e) {
            Log.error(e);
        }
        return treeNodes;
    }

    /**
     * 保存打印日志
     * @param reportID 报表代码
     * @param recID 记录ID
     * @param createID 当前用户
     */
    public int savePrintLog(int reportID, int recID, String createID) {
        return reportDao.savePrintLog(reportID, recID, createID);
    }
    
    public void updateRemainCounts(int recId, int reportId, Integer counts) {
    	reportDao.updateRemainCounts(recId, reportId, counts);
    }

    /**
     * 登记打印次数后查询该记录该报表的打印次数信息
     * @param recID
     * @param reportID
     */
    public Map<String, Object> getRemainCounts4Print(Integer recID, Integer reportID) {
    	// The print count is inserted before the select runs, so the returned map already reflects
    	// this print; the select binds recID and reportID in that order.
    	reportDao.insertPrintCount(recID, reportID);
		return reportDao.selectForMap(STRINGS[3],
				new String[] { STRINGS[7], STRINGS[30] },
				new String[] { STRINGS[5], STRINGS[8] }, new Object[] { recID, reportID });
    }
    
    /**
     * word报表输出入口
     * @param reportID
     * @param recID
     * @throws Exception
     */
	public String makeWordReport(int reportID, int recID, String creatorId, String tempFileName) throws Exception {
    	// The read-only flag is looked up before the template is loaded, and it is passed through
    	// unchanged to _makeWord.
    	boolean readOnly;
		readOnly = this.isWordReportReadOnly(reportID);
		
		return _makeWord(getWordReportTemplate(reportID), reportID, recID, creatorId, tempFileName, readOnly);
	}
	
    /**
     * word文档模板填槽
     * @param templateFileName
     * @param recID
     * @param creatorId
     * @param tempFileName 生成的文件名
     * @throws Exception
     */
	public String fillDocTemplate(String templateFileName, int recID, String creatorId, String tempFileName) throws Exception {
		// Looks up the template bytes by file name; the extractor reads only the first row's first
		// column and returns null when there is no row or the column is null. The report id passed
		// on is 0 and readOnly is false, so this route never protects the document.
		String sql = STRINGS[24];
		InputStream tempIn = reportDao.query(
				sql, 
				new Object[] { templateFileName }, new ResultSetExtractor<InputStream>() {
					@Override
					public InputStream extractData(ResultSet rs) throws SQLException, DataAccessException {
						if (rs.next()) {
							byte[] template = rs.getBytes(1);
							return template == null ? null : new ByteArrayInputStream(template);
						}
						return null;
					}
				});
		return _makeWord(tempIn, 0, recID, creatorId, tempFileName, false);
	}
    
    /**
     * word报表输出：按自定义 XML 填槽，或按模板最后一个表格的配置合并数据
     * @param templateInputStream
     * @param reportID
     * @param recID
     * @param creatorID
     * @param tmpFileName 生成的文件名
     * @param readOnly true 时文档加保护
     */
    private String _makeWord(final InputStream templateInputStream, int reportID, int recID, String creatorID, String tmpFileName, boolean readOnly) throws Exception {
		/** 表示存在填槽节点 */
		boolean bFillParams = false;

    	// The stream is read fully into buff because it is consumed twice, once to build the
    	// Document and once for format detection, and a stream can be read only once; it is closed
    	// after both reads.
    	InputStream template = templateInputStream;
    	/** 读入后关闭输入流 */
    	byte[] buff = StreamUtils.copyToByteArray(template);
		final Document doc = new Document(new ByteArrayInputStream(buff));
        
		/** 获取模板格式 */
		FileFormatInfo info = FileFormatUtil
				.detectFileFormat(new ByteArrayInputStream(buff));
		IOUtils.closeQuietly(template);
		String endsWith = "";
		// Load format 20 picks one output extension and every other format picks the other; the
		// file lives in the system temp directory under tmpFileName plus that extension.
		if (info.getLoadFormat() == 20) {
			endsWith = STRINGS[27];
		} else {
			endsWith = STRINGS[4];
		}
    	/** 初始化目标文件名 */
		File outFile = new File(FileUtils.getTempDirectory(), tmpFileName + endsWith);
		
		// 1.判断是否有填槽
		/** 从 WORD 文档中取得所有的自定义 XML 信息 (Custom XML Parts) */
		CustomXmlPartCollection customXmlParts = doc.getCustomXmlParts();
		// Any schema namespace lacking the reserved prefix marks the document for XML filling; the
		// break leaves only the inner loop, which does not matter once the flag is set.
		int count = customXmlParts.getCount();
		for (int i = 0; i < count; i++) {
			CustomXmlPart xmlPart = customXmlParts.get(i);
			/** 命名空间不以指定前缀开头的即为填槽节点 */
			CustomXmlSchemaCollection schemas = xmlPart.getSchemas();
			for (Object namespace : schemas) {
				if (!namespace.toString().startsWith(STRINGS[11])) {
					bFillParams = true;
					break;
				}
			}
		}
		
		// From here on, tmpFileName holds the absolute output path, and each branch below returns
		// it.
		tmpFileName = outFile.getAbsolutePath();
		// 存在填槽节点时，按自定义 XML 填槽后直接生成返回
		if (bFillParams) {
			// XML filling bypasses the table logic: the document is saved in format 10 and
			// returned without AsposeWordReport, the event or protection.
			fillXmlWordReport(doc, recID, creatorID, customXmlParts);
			doc.save(tmpFileName, 10);
			return tmpFileName;
		}
		// 2.按表格配置合并数据
		
		/** 获取表格 */
		Table table = null;
		NodeCollection allTables = doc.getChildNodes(NodeType.TABLE, true);
        // Index of the last table, or -1 when the document has none, in which case the document is
        // saved unchanged.
        int tableCount = allTables.getCount() - 1;
        if(tableCount == -1) { /** 没有找到表格，直接生成文档返回 */
			doc.save(tmpFileName, 10);
			return tmpFileName;
        }
        // Each row of this table is one query: the first cell is a dataset name, the second an
        // expression that evaluates to SQL, and the third the query mode.
        table = (Table) allTables.get(tableCount); /** 最后一个表格为数据配置表，合并后删除 */
		RowCollection rows = table.getRows();

 		// 按表名存放查询结果
 		final Map<String, Object> fieldValues = new HashMap<String, Object>();
 		
		// Case-insensitive keys let expressions refer to recID and creatorID regardless of letter
		// case.
		Map<String, Object> paramsMap = new LinkedCaseInsensitiveMap<Object>();
		paramsMap.put(STRINGS[0], recID);
		paramsMap.put(STRINGS[33], creatorID);
		
        /** 合并域回调：文本域和图片域的处理 */
        doc.getMailMerge().setFieldMergingCallback(
            new IFieldMergingCallback() {
                // Created lazily from the first merged field's document and reused for every later
                // field, so each field moves this one builder.
                private DocumentBuilder docBuilder;

                public void fieldMerging(FieldMergingArgs args) throws Exception {
                    if (docBuilder == null) {
                        docBuilder = new DocumentBuilder(args.getDocument());
                    }
                    String curFieldName = args.getFieldName();
                    String[] strings = HandleMergeFieldStrings.STRINGS;
					// The field name's suffix picks the handling: one suffix is written as text at
					// the field, another is treated as an image, and fields with neither suffix
					// are not touched by this callback.
					if (curFieldName.endsWith(strings[2])) {
                        /** 文本域 */
                        docBuilder.moveToMergeField(curFieldName);
                        Object fieldVal = args.getFieldValue();
                        if(fieldVal != null && "".equals(fieldVal.toString())) {
                            docBuilder.getFont().setName(strings[4]);
                            docBuilder.write("");
                        } else
                            docBuilder.write("");
                    } 
                	/** 图片域 */
                    else if (curFieldName.endsWith(strings[1])) {
                        docBuilder.moveToMergeField(curFieldName);
                        Object fieldVal = args.getFieldValue();

                        // A null image value inserts nothing. A String is downloaded via HttpUtils
                        // to a temporary file, which is deleted after insertion. A byte array is
                        // inserted directly, and any other type is ignored.
                        if (fieldVal == null) {
                            return;
                        } else if(fieldVal instanceof String) {
                        	File tmpImgFile = File.createTempFile(strings[0], strings[3]);
                        	HttpUtils.downloadFile((String)fieldVal, tmpImgFile);
                        	docBuilder.insertImage(tmpImgFile.getAbsolutePath());
                        	tmpImgFile.delete();
                        } else if(fieldVal instanceof byte[]) {
                        	docBuilder.insertImage((byte[])fieldVal);
                        }
                    }
                 }
                public void imageFieldMerging(ImageFieldMergingArgs args) throws Exception {
                }
            }
        );
        String exprSql = null; /** 表达式 */
        String tableName = null; // 表名称
        String queryOp = null; // 表达式类型
        List<?> list;
        /** 动态数据集获取 */
        final DataSet dataSet = new DataSet();
		/**
		 * word域填槽
		 * 1.解析填槽域
		 * 2.执行填槽取值sql
		 * 3.保存取得的数据
		 */
        for (Iterator rowIt = rows.iterator(); rowIt.hasNext();) { //遍历行
        	Row row = (Row) rowIt.next();
            CellCollection cellCollection = row.getCells();
            tableName = cellCollection.get(0).getText().trim();
            exprSql = cellCollection.get(1).getText().trim();
            queryOp = cellCollection.get(2).getText().trim();
            // 2.执行填槽取值sql
            exprSql = ExpressionUtils.eval(exprSql, paramsMap, STRINGS[2]);
            if(StringUtils.isNotBlank(exprSql)) {
            	// In this mode the rows are copied into a cached row set and added to dataSet
            	// under the row's name, which is how region merging finds them; a failure is
            	// printed and swallowed, which leaves that table absent.
            	if(STRINGS[31].equalsIgnoreCase(queryOp)) {
            		final String datasetName = tableName;
					reportDao.query(exprSql, new ResultSetExtractor<Object>() {
						@Override
						public Object extractData(ResultSet rs) throws DataAccessException {
							try {
								CachedRowSet crs = new OracleCachedRowSet();
								crs.populate(rs);
								// 3.持久化数据为dataSet
								dataSet.getTables().add(new DataTable(crs, datasetName));
							} catch (Exception e) {
								e.printStackTrace();
							}
							return null;
						}
					});
            		
            	} else {
	            	// Other modes load the rows as column maps and store the list in fieldValues
	            	// under the row's name for AsposeWordReport.
	            	list = reportDao.queryForList(exprSql);
	            	// This mode collapses all rows into one ordered map. Each row adds an entry
	            	// whose key is the key column's value as a string and whose value is the first
	            	// other column found in the first row; the stored list then has a single
	            	// element. For rows keyed 1 and 2 with values x and y, the map gains 1 to x
	            	// and 2 to y, and a repeated key keeps the later value.
	            	if(STRINGS[32].equalsIgnoreCase(queryOp)) {
	            		List<Object> result = new ArrayList<Object>();
	            		Map<Object, Object> data = new LinkedHashMap<Object, Object>();
            			data.put("", 1);
	            		String keyName = null;
	            		// 3.持久化数据为map对象
	            		for(Object o : list) {
	            			Map<String, Object> map = (Map<String, Object>)o;
		            		if(keyName == null) {
		            			Set<String> keyset = map.keySet();
		            			for (String key : keyset) {
		            				if(!key.equals("")) {
		            					keyName = key;
		            					break;
		            				}
		            			}
		            		}
	            			data.put(String.valueOf(map.get("")), map.get(keyName));
	            		}
	            		result.add(data);
	            		list = result;
	            	}
	            	fieldValues.put(tableName, list);
            	}
            }
    	}
		
        // Only top-level regions are walked. For each parent and each of its direct children, a
        // relation joins a fixed column of the parent table to a fixed column of the child table,
        // with both tables looked up in dataSet by region name. Deeper nesting is not related
        // here.
        List regionList = doc.getMailMerge()
                .getRegionsHierarchy().getRegions();
		if (!regionList.isEmpty()) {
            // 为每对父子区域建立数据关系
            Iterator parentIt = regionList.iterator();

            while (parentIt.hasNext()) {
                MailMergeRegionInfo parentRegion = (MailMergeRegionInfo) parentIt.next();
                String parentRegionName= parentRegion.getName();
                List childrenList = parentRegion.getRegions();
                Iterator childRegionIt = childrenList.iterator();
                while (childRegionIt.hasNext()) {
                    MailMergeRegionInfo childRegion = (MailMergeRegionInfo) childRegionIt.next();
                    String childRegionName = childRegion.getName();
                    String unionName = parentRegionName + childRegionName;
                    DataTable parentDataTable = dataSet.getTables().get(parentRegionName);
                    DataTable childDataTable = dataSet.getTables().get(childRegionName);
                    String[] parentFields = { STRINGS[1] };
                    String[] childFields = { STRINGS[17] };
                    DataRelation dataRelation = new DataRelation(unionName, parentDataTable, childDataTable, parentFields, childFields);
                    dataSet.getRelations().add(dataRelation);
                }
            }
			// Runs only when the template has regions; fieldValues are passed separately to
			// AsposeWordReport below.
			doc.getMailMerge().executeWithRegions(dataSet);
		}
        // The configuration table is removed before the report is built, so it does not appear in
        // the output.
        table.remove();
        AsposeWordReport wordReport = new AsposeWordReport(reportDao, fileManager);
        wordReport.makeReport(doc, fieldValues, tmpFileName);
		// The event carries the report id, record id, creator and output path, and is dispatched
		// after makeReport has been given that path.
		EventManager.dispatchEvent(new ReportEvent(this, EVENT_AFTER_MAKE_REPORT, reportID, recID, creatorID, tmpFileName));
		// Protection is applied only on this table-driven route and only when the read-only flag
		// was set.
		if (readOnly) {
			doc.protect(3);
		}
        return tmpFileName;
    }

    /**
     * 获取指定报表的输出类型
     * @param reportId 指定的报表
     */
    public String getTemplateType(int reportId) {
        // Reads one report's template type as a string through a single-value query.
        String sql = STRINGS[15];
        String templateType = reportDao.queryForObject(sql, new Object[] { reportId }, String.class);
        return templateType;
    }

    public InputStream getWordReportTemplate(Integer reportID) {
        return reportDao.getReportDesign(reportID);
    }

    public boolean isWordReportReadOnly(int reportID) {
        // True only when the queried flag equals 1.
        return reportDao.queryForObject(STRINGS[22], new Object[] { reportID }, Integer.class) == 1;
    }
    
    /**
     * 按报表模板输出 word 或 excel 文件
     * @param reportId 报表代码
     * @param recId 记录ID
     * @param creatorId 用户代码
     * @param humanId
     */
    public String exportByTemplate(int reportId, int recId, String creatorId, int humanId) {
        // A file is produced only when the stored function's return code is 0. Otherwise, or when
        // loading fails before the output file is created, the method returns null. Errors are
        // printed rather than thrown, and once targetFilePath is set it is returned even if
        // filling fails later.
        String targetFilePath = null;  
        File outFile = null;
        /**
         * 获取要合并的数据(XML)
         */
        Map<String, Object> resultsMap = getReportXML(reportId, recId, creatorId, humanId);
        if(resultsMap.get(STRINGS[29]).equals(0)) {
        	try {
                Map<String, Object> reportExportInfoMap = reportDao.getReportInfo(reportId);
                byte[] byteBuffer = (byte[])reportExportInfoMap.get(STRINGS[26]);
                InputStream sourceInStream = new ByteArrayInputStream(byteBuffer);
                
				String endsWith = "";
				String templateType = reportExportInfoMap.get(STRINGS[13]).toString();
    			if("".equals(templateType)) {
        			endsWith = STRINGS[27];
    			} else {
        			endsWith = STRINGS[16];
    			}
				// The file name joins a report info value, a timestamp and the extension, and the
				// file is placed in the system temp directory.
				String tmpFileName = reportExportInfoMap.get(STRINGS[14]) + cn.com.quaralio.util.StringUtils.getTimeStamp() + endsWith;
		        outFile = new File(FileUtils.getTempDirectory(), tmpFileName);
		        FileOutputStream out = new FileOutputStream(outFile);
		    	targetFilePath = outFile.getAbsolutePath();
		    	// 填槽
        		if ("".equals(templateType)) {
        			// Each row's XML fragment has two markers removed and is appended on its own
        			// line between a fixed opening string and a fixed closing string;
        			// XmlUtils.wrapXml then wraps the whole text.
        			StringBuffer xmlValue = new StringBuffer(STRINGS[12]);
    				/** 把XML封到字符串里*/
    				List<Map<String, Object>> list = (List<Map<String, Object>>) resultsMap.get(STRINGS[19]);
    				Map<String, Object> objMap;
    				for (int i = 0; i < list.size(); i++) {
    					objMap = list.get(i);
    					xmlValue.append(((String) objMap.get(STRINGS[21])).replace(STRINGS[6], "").replace(STRINGS[25], "")).append("\n");
    				}
    				xmlValue.append(STRINGS[25]);
    				xmlValue = new StringBuffer(XmlUtils.wrapXml(xmlValue.toString()));
                    Document doc = new Document(sourceInStream);
					// Each part receives the same XML. A part with a namespace lacking the
					// reserved prefix gets it once, and a part with no schemas at all also gets
					// it; parts whose namespaces all carry the prefix keep their data.
					for (Object p3 : doc.getCustomXmlParts()) {
						CustomXmlPart part =  (CustomXmlPart) p3;
						CustomXmlSchemaCollection namespaces = part.getSchemas();
						for (Object name : namespaces) {
							if (name.toString().startsWith(STRINGS[11])) {
								continue;
							}
							part.setData(xmlValue.toString().getBytes(STRINGS[9]));
							break;
						}
						if (namespaces.getCount() == 0) {
							part.setData(xmlValue.toString().getBytes(STRINGS[9]));
						}
					}
					doc.save(out, 20);
    			}
        		// EXCEL填槽
    			else if("".equals(templateType)) {
					XSSFWorkbook workbook = new XSSFWorkbook(sourceInStream);
					List<Map<String, Object>> list = (List<Map<String, Object>>) resultsMap.get(STRINGS[19]);
    				// Each row names an XML map in the workbook and carries the XML to import into
    				// that map.
    				for (Map<String, Object> objMap : list) {
	                    // Get map and xml for it
	                    String mapName = (String) objMap.get(STRINGS[20]);
	                    String xmlmap = (String) objMap.get(STRINGS[21]);
	
	                    // Get the XSSFMap for the specified name from the workbook.
	                    XSSFMap xssfMap = workbook.getMapInfo().getXSSFMapByName(mapName);
	
	                    // Create an XSSFImportFromXML object and call the importFromXML() method.
	                    XSSFImportFromXML importer = new XSSFImportFromXML(xssfMap);
	                    importer.importFromXML(xmlmap);
    				}
                    workbook.write(out);
    			}
                // 关闭输出流和输入流
                out.close();
                sourceInStream.close();
            } catch (Exception e) {
            	e.printStackTrace();
            }
    	}
		return targetFilePath;
	}
    
    /**
     * 获取当前报表要填槽的数据
     * @param reportId
     * @param recId
     * @param creatorId
     * @param humanId
     */
	@SuppressWarnings("unchecked")
	private Map<String, Object> getReportXML(int reportId, int recId, String creatorId, int humanId) {
        // Calls a stored function. With setFunction(true), the first declared out parameter
        // receives the return value, and the remaining declarations must follow the function's
        // parameter order. The four inputs are passed by position as report id, record id, creator
        // and human id. The result map holds the return code and the cursor rows, each row as a
        // column map.
        GenericStoredProcedure procedure = new GenericStoredProcedure();
        procedure.setFunction(true);
        procedure.setDataSource(reportDao.getDataSource());
        procedure.setSql(STRINGS[28]);
        procedure.declareParameter(new SqlOutParameter(STRINGS[29], Types.INTEGER));
        procedure.declareParameter(new SqlParameter(STRINGS[10], Types.INTEGER));
        procedure.declareParameter(new SqlParameter(STRINGS[0], Types.INTEGER));
        procedure.declareParameter(new SqlParameter(STRINGS[33], Types.VARCHAR));
        procedure.declareParameter(new SqlParameter(STRINGS[23], Types.INTEGER));
        procedure.declareParameter(new SqlOutParameter(STRINGS[19], OracleTypes.CURSOR, new ColumnMapRowMapper()));
        procedure.compile();

        Map<String, Object> m = procedure.execute(new Object[] {reportId, recId, creatorId, humanId} );
        return m;
    }
    
    
    /**
     * For each custom XML part, the first namespace without the reserved prefix is used to look up
     * a list of data rows. The part's data is replaced with XML built from those rows, and later
     * namespaces of that part are skipped. Parts with no such namespace keep their data.
     */
    public void fillXmlWordReport(Document doc, final int recID, final String creatorId, CustomXmlPartCollection xmlParts) throws IOException {
        for (Object p3 : xmlParts) {
            CustomXmlPart part =  (CustomXmlPart) p3;
            CustomXmlSchemaCollection namespaces = part.getSchemas();
            for (final Object name : namespaces) {
                if (name.toString().startsWith(STRINGS[11])) {
                    continue;
                }
                /** 通过填槽域的命名空间取得要填槽的数据 */
                String sql = STRINGS[34];
                String value = reportDao.query(sql, new Object[] { name }, new ResultSetExtractor<String>() {
					@Override
					public String extractData(ResultSet rs) throws SQLException, DataAccessException {
						String[] strings = MakeWordStrings.STRINGS;
					    StringBuffer xmlValue = new StringBuffer(strings[0] + name + strings[1]);
					    while(rs.next()) {
					    	// Each row gives a type and a query mode. Type 1 with a non-blank
					    	// creator appends one of two SQL suffixes, chosen by mode 0 versus any
					    	// other mode, and binds recID and creatorId. Every other row binds
					    	// recID alone. Each result list becomes an XML block named after the
					    	// namespace, one block per line.
					    	int type = rs.getInt(1);
					    	int queryOp = rs.getInt(2);
					    	String sql = strings[6] + name + strings[3];
					    	List<?> list;
					    	if(type == 1 && StringUtils.isNotBlank(creatorId)) {
						    	if(queryOp == 0) {
						    		sql += strings[4];
						    	} else {
						    		sql += strings[7];
						    	}
						    	list = reportDao.queryForList(sql, new Object[] {recID, creatorId});
					    	} else {
						    	list = reportDao.queryForList(sql, new Object[] {recID});
					    	}
						    xmlValue.append(XmlUtils.listToXML(list, name.toString(), strings[2])).append("\n");
					    }
					    xmlValue.append(strings[5]);
					    String value = XmlUtils.wrapXml(xmlValue.toString());
					    return value;
					}
                });
                // Encoded with the same charset that exportByTemplate uses when it sets part data.
                part.setData(value.getBytes(STRINGS[9]));
                break;
            }
        }
    }
    
    /**
     * Collects capture group 1 of every match of VARIABLE_PATTERN in str, in order; with no match
     * the list is empty.
     */
    public static List<String> getExprList(String str) {
        List<String> exprList = new ArrayList<String>();
        try {
            Matcher matcher = VARIABLE_PATTERN.matcher(str);
            while (matcher.find()) {
                exprList.add(matcher.group(1));
            }
        } catch (PatternSyntaxException e) {
            e.printStackTrace();
        }
        return exprList;
    }

    /**
     * Replaces the shared array for all instances; the reference is stored as given, not copied.
     */
    public static void setDaoCache(CommonDao[] daoCache) {
        ReportManager.daoCache = daoCache;
    }

    public static CommonDao[] getDaoCache() {
        return daoCache;
    }

    /**
     * 按长度分段解出字符串：每段之后的一个字符为下一段的长度
     */
    private static int unpack(String[] target, int count, String data, int firstLength, int seed, int[] key) {
        // Reads chunks from data. The first chunk has firstLength characters, and the character
        // right after each chunk holds the next chunk's length as its code value. With firstLength
        // 3 and code 4 at position 3, the chunks are positions 0 to 2 and 4 to 7. Chunks are
        // stored into target from index count onward, and the returned count lets a second call
        // keep filling the same array.
        int length = firstLength;
        int pos = 0;
        while (true) {
            target[count++] = decode(data.substring(pos, pos + length), seed, key);
            pos += length;
            if (pos >= data.length()) {
                return count;
            }
            length = data.charAt(pos);
            pos++;
        }
    }

    /**
     * Each character is XORed with seed combined with the key entry at its position modulo the key
     * length, so with a seven-entry key, position 8 uses key[1]; the result is interned.
     */
    private static String decode(String chunk, int seed, int[] key) {
        char[] chars = chunk.toCharArray();
        int i = 0;
        do {
            chars[i] = (char) (chars[i] ^ (seed ^ key[i % key.length]));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

	/**
	 * Filled in the static block below from two unpack runs; EVENT_AFTER_MAKE_REPORT and
	 * VARIABLE_PATTERN are derived from it there, after both runs finish.
	 */
	private static final String[] STRINGS;
    static {
        // The second run starts at the count returned by the first, so both runs fill one array of
        // 36 entries.
        int[] key = { 108, 106, 80, 20, 16, 54, 112 };
        String[] strings = new String[36];
        int count = unpack(strings, 0, "", 5, 46, key);
        unpack(strings, count, "", 67, 41, key);
        STRINGS = strings;
        EVENT_AFTER_MAKE_REPORT = STRINGS[18];
        VARIABLE_PATTERN = Pattern.compile(STRINGS[35],
                Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.UNICODE_CASE);
    }

    /** 自定义 XML 填槽数据用到的字符串，首次使用时解出 */
    private static final class MakeWordStrings {
        /**
         * Eight entries, read only by the extractor inside fillXmlWordReport.
         */
        static final String[] STRINGS = new String[8];
        static {
            int[] key = { 100, 120, 96, 40, 105, 110, 100 };
            int count = unpack(STRINGS, 0, "", 16, 40, key);
            unpack(STRINGS, count, "", 14, 96, key);
        }
    }

    /** 合并域回调用到的字符串，首次使用时解出 */
    private static final class HandleMergeFieldStrings {
        /**
         * Five entries, read only by the merge-field callback in _makeWord to classify field
         * names, name image temp files and set the font.
         */
        static final String[] STRINGS = new String[5];
        static {
            int[] key = { 101, 37, 38, 37, 95, 87, 4 };
            int count = unpack(STRINGS, 0, "", 3, 42, key);
            unpack(STRINGS, count, "", 4, 88, key);
        }
    }
}
