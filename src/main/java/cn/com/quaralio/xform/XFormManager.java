/*
 * Builds form pages for a form designer and serves their data. A page definition is loaded once
 * per page ID, either from a database row or from a file in the page directory, and cached.
 * getPage parses its JSON into an XPage tree, loads the first row of each SQL dataset, and marks
 * each control's value, visibility and editability by evaluating SpEL conditions against the
 * request parameters and those rows. The parsed control map is kept in the same cache entry, and
 * getDataset reads it from there, so getPage must run for a page before its datasets can be
 * fetched. Saving a design evicts the entry so that the next request reloads it. The remaining
 * methods pass calls through to the DAO for tables, trees and file records, or run the design-time
 * revise pass that builds datasets and column editors from field metadata.
 */
package cn.com.quaralio.xform;

import cn.com.quaralio.common.CommonDao;
import cn.com.quaralio.common.Config;
import cn.com.quaralio.common.FileItem;
import cn.com.quaralio.common.FileManager;
import cn.com.quaralio.common.ResultInfo;
import cn.com.quaralio.common.TreeNode;
import cn.com.quaralio.util.ExpressionUtils;
import cn.com.quaralio.util.Log;
import cn.com.quaralio.util.Pagination;
import cn.com.quaralio.util.SqlUtils;
import cn.com.quaralio.xform.bean.XColumn;
import cn.com.quaralio.xform.bean.XComboBox;
import cn.com.quaralio.xform.bean.XDataInput;
import cn.com.quaralio.xform.bean.XDataset;
import cn.com.quaralio.xform.bean.XField;
import cn.com.quaralio.xform.bean.XGrid;
import cn.com.quaralio.xform.bean.XObject;
import cn.com.quaralio.xform.bean.XPage;
import cn.com.quaralio.xform.bean.XText;
import cn.com.quaralio.xform.swing.Page;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.filefilter.SuffixFileFilter;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.expression.MapAccessor;
import org.springframework.dao.DataAccessException;
import org.springframework.expression.Expression;
import org.springframework.expression.ExpressionParser;
import org.springframework.expression.PropertyAccessor;
import org.springframework.expression.common.TemplateParserContext;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.StandardEvaluationContext;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

@Component
public class XFormManager {
	/**
	 * Template prefix for SpEL expressions. It is assigned at the end of the string-table static
	 * block, because its value comes from that table.
	 */
	private static final String EL_PLACEHOLDER_PREFIX;
	private static final String EL_PLACEHOLDER_SUFFIX = "";
	/**
	 * One context is shared by every call and thread. It is configured once in the static block
	 * below and is otherwise only read.
	 */
	private static final StandardEvaluationContext context = new StandardEvaluationContext();
	private static final ExpressionParser parser = new SpelExpressionParser();
	@Autowired
	private XFormDao xformDao;
	@Autowired
	private Config config;
	@Autowired
	private FileManager fileManager;
	@Autowired
	private SqlUtils sqlUtils;
	/**
	 * Keyed by page ID. Each entry holds the loaded row or file body, and after the first getPage
	 * it also holds the parsed control map under a table key. Entries are only dropped by
	 * savePageDesign or saveAsPageDesign.
	 */
	private final Map<String, Map<String, Object>> _cache = new ConcurrentHashMap<String, Map<String, Object>>();
	
	static {
		// MapAccessor is the only property accessor, so a property in an expression resolves as a
		// map key. For example, a.b reads key b from the dataset row stored under a.
		List<PropertyAccessor> accessors = new ArrayList<PropertyAccessor>();
		accessors.add(new MapAccessor());
		context.setPropertyAccessors(accessors);
	}
	
	/**
	 * An expression containing the placeholder prefix is parsed as a template; anything else is
	 * parsed as plain SpEL. Any parse or evaluation error is logged and yields false. A null
	 * result also yields false, because unboxing it throws inside the try. A broken condition
	 * therefore leaves a control shown and editable.
	 */
	public static boolean eval(String expr, Map<String,Object> contextObject) {
		boolean result = false;
		try {
			Expression expression;
			if(StringUtils.contains(expr, EL_PLACEHOLDER_PREFIX)){
				expression = parser.parseExpression(expr, new TemplateParserContext(EL_PLACEHOLDER_PREFIX, EL_PLACEHOLDER_SUFFIX));
			}else{
				expression = parser.parseExpression(expr);
			}
			result = (boolean) expression.getValue(context, contextObject, Boolean.class);
		} catch (Exception e) {
			Log.error(e);
		}
		return result;
	}
	
	public XFormManager() {
		
	}

	public List<Map<String, Object>> parseFields(String sql) {
		return SqlUtils.getColumns(sql, xformDao.getDataSource());
	}

	public List<Map<String, Object>> getAllTables() {
		return xformDao.getAllTables();
	}

	public List<Map<String, Object>> getColumns(String tableName) {
		return xformDao.getColumns(tableName);
	}

	public XPage getPage(String pageID, Map<String,String> params) {
		// On a cache miss, IDs that match the table pattern are read from the database by ID; any
		// other ID is read as a file from the page directory. If the file read fails, an entry
		// without a body is cached anyway, so the parse below throws and is logged on every
		// request until the entry is evicted.
		if(!_cache.containsKey(pageID)){
			Map<String, Object> pageInfo;
			if(pageID.matches(strings[13])){
				pageInfo = xformDao.queryForMap(strings[9], new Object[]{pageID});
			}else{
				pageInfo = new HashMap<String, Object>();
				try {
					String body = FileUtils.readFileToString(new File(config.getBasePath() + strings[2] + pageFileName(pageID) + strings[49]), strings[39]);
					pageInfo.put(strings[17], body);
				} catch (IOException e) {
					Log.error(e);
				}
			}
			_cache.put(pageID, pageInfo);
		}
		Map<String, Object> pageInfo = _cache.get(pageID);
		XPage page = new XPage();
		String ctrlBody = (String)pageInfo.get(strings[17]);
		ObjectMapper mapper = new ObjectMapper();
		try {
			Map<String,Object> ctrlMap;
			// The JSON is parsed only once per cache entry, and the resulting map is stored back
			// into the entry. Later calls load from that same map instance.
			if(pageInfo.get(strings[57]) == null){
				ctrlMap = mapper.readValue(ctrlBody, new TypeReference<Map<String,Object>>(){});
				pageInfo.put(strings[57], ctrlMap);
			}else{
				ctrlMap = (Map<String,Object>)pageInfo.get(strings[57]);
			}
			page.setPage(new Page());
			page.load(ctrlMap);
			// The page's first child is treated as the holder of the datasets. Only children that
			// have SQL and one of the two dataset types are queried, and only their first row is
			// kept, under the dataset name. An empty result adds nothing, so controls bound to
			// that dataset keep their defaults.
			List<XObject> children = page.getChildren().get(0).getChildren();
			Map<String, Object> dsParams = new HashMap<String,Object>();
			for (XObject child : children) {
				String dsName = child.getProperty(strings[0]);
				String dsSql = child.getProperty(strings[27], null);
				String dsType = child.getProperty(strings[10]);
				
				if(dsSql!=null && (strings[47].equals(dsType) || strings[15].equals(dsType))){
					// Only the first element of the list returned by runEtlScript is used, as the
					// row list.
					List<Map<String,Object>> tempList = sqlUtils.<List<Map<String,Object>>>runEtlScript(dsSql+"", params).get(0);
					if(!tempList.isEmpty()){
						dsParams.put(dsName, tempList.get(0));
					}
				}
			}
			String pageStyle = page.getProperty(strings[50], null);
			String mode = params.get(strings[62]);
			boolean readonly = false;
			// A mode parameter that equals the read-only value forces the whole page read-only.
			// The page-level condition is evaluated only when the mode does not already force it.
			if(mode!=null && (strings[23].equals(mode) || "".equals(mode))){
				readonly = true;
			}
			Map<String,Object> contextObject = new HashMap<String,Object>();
			contextObject.putAll(params);
			// Dataset rows are added after the parameters, so a dataset whose name equals a
			// parameter name replaces that parameter in the context.
			contextObject.putAll(dsParams);
			if(!readonly && pageStyle!=null){
				readonly = eval(pageStyle, contextObject);
			}
			setValue(page, readonly, contextObject);
		} catch (Exception e) {
			Log.error(e);
		}
		return page;
	}
	/**
	 * Walks the tree recursively. A control that names a dataset and a field takes that field from
	 * the dataset's first row as both oldVal and its value property. When the condition at the
	 * visibility property evaluates true, the control is hidden, and none of its descendants are
	 * visited. A read-only page makes every visited control disabled; otherwise each control's own
	 * condition decides, e.g. a condition that evaluates true sets enable to false.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void setValue(XObject obj, boolean pageReadonly, Map<String,Object> contextObject) {
		if(obj.getProperty(strings[54], null)!=null){
			String dsName = obj.getProperty(strings[54], null);
			// Controls whose parent has this type value are skipped here and get no bound value.
			if( !(obj.parent!=null && strings[40].equals(obj.parent.getProperty(strings[72])))  ){
				String dsField = obj.getProperty(strings[28], null);
				if(dsField!=null){
					Map dsRow = (Map)contextObject.get(dsName);
					if(dsRow!=null){
						obj.oldVal = dsRow.get(dsField);
						obj.setProperty(strings[32], obj.oldVal);
					}
				}
			}
		}
		boolean hideValue = false;
		String showWhen = obj.getProperty(strings[56], null);
		if(showWhen!=null){
			hideValue = eval(showWhen, contextObject);
		}
		// The flag is set both as a field and as a property, so Java code and the serialized
		// properties see the same value.
		obj.show = !hideValue;
		obj.setProperty(strings[25], obj.show);
		if(obj.show){
			boolean readonlyValue = false;
			if(pageReadonly){
				readonlyValue = true;
			}else{
				String readonlyWhen = obj.getProperty(strings[50], null);
				if(readonlyWhen!=null){
					readonlyValue = eval(readonlyWhen, contextObject);
				}
			}
			obj.enable = !readonlyValue;
			obj.setProperty(strings[66], obj.enable);
			List<XObject> children = obj.getChildren();
			if(!children.isEmpty()){
				for (XObject child : children) {
					setValue(child, pageReadonly, contextObject);
				}
			}
		}
	}

	/**
	 * Reads the dataset definition from the cached control map, so getPage must already have
	 * loaded this page; no load happens here. Returns the total and the rows, or null if no
	 * dataset has this name and SQL.
	 */
	public Map<String, Object> getDataset(String pageID, String dsName, Map<String,String> params) {
		Map<String, Object> pageInfo = _cache.get(pageID);
		Map<String,Object> ctrlMap = (Map<String, Object>)pageInfo.get(strings[57]);
		Map<String,Object> page = ((List<Map<String,Object>>)ctrlMap.get(strings[64])).get(0);
		Map<String,Object> result = new HashMap<String,Object>();
		for (Map<String,Object> p : (List<Map<String,Object>>)page.get(strings[64])) {
			if(p.get(strings[0]).equals(dsName) && p.get(strings[27])!=null){
				String sql = p.get(strings[27]).toString();
				String validField = params.get(strings[46]);
				// When a field parameter is given, the SQL is wrapped in fixed text and that field
				// name, passed through CommonDao.plainName.
				if(StringUtils.isNotBlank(validField)){
					sql = strings[42] + sql + strings[1] + CommonDao.plainName(validField);
				}
				// Paging applies only when both page-number and page-size parameters are present.
				// For example, page 2 with size 20 lets Pagination fetch that slice, with the
				// total taken from its row count. Otherwise the full result is returned and its
				// size is reported as the total. Non-numeric paging values throw
				// NumberFormatException.
				if(params.containsKey(strings[63]) && params.containsKey(strings[20]) && StringUtils.countMatches(sql, "") <=1 ){
					int pageNo = Integer.parseInt(params.get(strings[63]));
					int pageSize = Integer.parseInt(params.get(strings[20]));
					sql = ExpressionUtils.eval(sql, params);
					Pagination pageInfo2 = new Pagination(sql, pageNo, pageSize, xformDao);
					pageInfo2.queryForList();
					result.put(strings[61], pageInfo2.getTotalRows());
					result.put(strings[59], pageInfo2.getResultList());
					return result;
				}
				List<Map<String, Object>> data = sqlUtils.<List<Map<String, Object>>>runEtlScript(sql+"", params).get(0);
				result.put(strings[61], data.size());
				result.put(strings[59], data);
				return result;
			}
		}
		return null;
	}

	public void saveData(String tableName, String primaryKey, Map<String, Object> dataset) {
		xformDao.saveRow(tableName, primaryKey, dataset);
	}

	public List<TreeNode> getCommonTree(String sql){
		return xformDao.makeTree(sql);
	}
	
	/**
	 * Draws the next value from a fixed sequence name through the DAO.
	 */
	public Integer makeRecID() {
		return xformDao.getSeqID(strings[74]);
	}
	
	/**
	 * Each file is stored under a fresh UUID followed by its original name, in the directory
	 * resolved from path (a default path is used when blank). A FileItem row is then recorded, and
	 * the UUIDs are concatenated into the result message. On IOException the code becomes -1, and
	 * files already stored before the failure remain.
	 */
	public ResultInfo fileUpload(String serverID, List<MultipartFile> files, String path, int humanID) {
		ResultInfo result = new ResultInfo(0);
		
		try {
			String fileID = "";
			if(StringUtils.isBlank(path)){
				path = strings[73];
			}
			String dirName = fileManager.getDirName(path);
			for (MultipartFile multipartFile : files) {
				String rtnID = cn.com.quaralio.util.StringUtils.makeUUID();
				String originalFilename = multipartFile.getOriginalFilename();
				String fileName = rtnID + "" + originalFilename;
				InputStream in = multipartFile.getInputStream();
				fileManager.upload(serverID, dirName, fileName, in);
				in.close();
				FileItem row = new FileItem();
				row.setFileID(rtnID);
				row.setServerID(serverID);
				row.setFileName(originalFilename);
				row.setFilePath(dirName);
				row.setFileSize(multipartFile.getSize());
				row.setLastUpdate(new Date());
				row.setHumanID(humanID);
				row.setStoreFileName(fileName);
				xformDao.insert(strings[12], row.getClass(), row);
				fileID += "" + rtnID;
			}
			result.setMessage(fileID.replaceFirst("", ""));
		} catch (IOException e) {
			Log.error(e);
			result.setCode(-1);
		}
		return result;
	}
	
	public ResultInfo deleteFile(String fileID) {
		ResultInfo result = new ResultInfo();
		// The stored name is rebuilt from the directory, the ID and the original name, matching
		// how fileUpload stored it. The record is deleted only when the storage delete reports
		// true; otherwise the code becomes -1.
		FileItem fileItem = xformDao.select(strings[12], strings[19], FileItem.class, fileID);
		String dirName = fileItem.getFilePath();
		String fileName = fileItem.getFileName();
		boolean flag = fileManager.delete(fileItem.getServerID(), dirName + "" + fileID + "" + fileName);
		if(flag){
			xformDao.delete(strings[12], strings[19], fileID);
		}else{
			result.setCode(-1);
		}
		return result;
	}
	
	public List<Map<String, Object>> getFilesInfo(String fileIDs){
		// escapeSql doubles single quotes in the ID list before it is spliced into the IN-list
		// SQL.
		String sql = strings[29] + StringEscapeUtils.escapeSql(fileIDs).replaceAll("", strings[60]) + strings[51];
		List<Map<String, Object>> data = xformDao.queryForList(sql);
		return data;
	}
	
	/**
	 * Shares the cache with getPage but, on a miss, always loads from the database, then returns
	 * the entry's HTML column.
	 */
	public String getPageHtml(String pageID) {
		if(!_cache.containsKey(pageID)){
			String sql = strings[9];
			Map<String, Object> pageInfo = xformDao.queryForMap(sql, new Object[]{pageID});
			_cache.put(String.valueOf(pageID), pageInfo);
		}
		String pageSource = _cache.get(pageID).get(strings[43]).toString();
		return pageSource;
	}
	
	/**
	 * Stores the control JSON and HTML, then runs a second update keyed by page ID. Known field
	 * names are read into a map of name to integer ID, and each new-field entry whose name is in
	 * that map is updated. pageID is parsed as an int here, so it must be numeric.
	 */
	public void savePageDesign(String pageID, String ctrlInfo, String html, String newFields) {
		xformDao.update(strings[70], new Object[]{ctrlInfo, html, pageID});
		xformDao.update(strings[58], new Object[]{pageID});
		if(StringUtils.isNotBlank(newFields)){
			String[] tempFields = newFields.split("");
			final Map<String, Integer> tempMap = new HashMap<String,Integer>();
			xformDao.query(strings[79], new Object[]{pageID}, new ResultSetExtractor<Object>() {
				@Override
				public Object extractData(ResultSet rs)
						throws SQLException, DataAccessException {
					while(rs.next()){
						tempMap.put(rs.getString(extractorStrings[0]), rs.getInt(extractorStrings[1]));
					}
					return null;
				}
			});
			for (String string : tempFields) {
				// Each entry must split into at least a name part and a value part.
				String[] ss = string.split("");
				if(tempMap.get(ss[0]) != null){
					xformDao.update(strings[38], new Object[]{Integer.parseInt(pageID), tempMap.get(ss[0]), ss[1]});
				}
			}
		}
		// Evicting the entry makes the next getPage or getPageHtml reload the saved design.
		_cache.remove(pageID);
	}

	public void saveAsPageDesign(String pageID, String ctrlInfo, String html) {
		try {
			// The JSON and HTML go to files with the same base name and two different suffixes.
			// The cache is evicted only if both writes succeed.
			FileUtils.writeStringToFile(new File(config.getBasePath() + strings[2] + pageFileName(pageID) + strings[49]) , ctrlInfo, strings[39]);
			FileUtils.writeStringToFile(new File(config.getBasePath() + strings[2] + pageFileName(pageID) + strings[68]) , html, strings[39]);
			_cache.remove(pageID);
		} catch (IOException e) {
			Log.error(e);
		}
	}

	/**
	 * 页面文件名：不含目录，页面文件只在页面目录中读写
	 */
	static String pageFileName(String pageID) {
		// FilenameUtils.getName strips any leading path with either separator, so an ID like a/b
		// or ..\x differs from its result and is rejected, while a plain name passes unchanged.
		if (!pageID.equals(FilenameUtils.getName(pageID))) {
			throw new IllegalArgumentException(pageID);
		}
		return pageID;
	}
	
	/**
	 * Design-time pass. The field names of all data inputs are used to query metadata, which
	 * builds the main datasets, renames each input through the title map and marks date text
	 * inputs. Then, per grid table, column metadata builds the detail datasets and column editors.
	 * A foreign-key list gives a combo editor; the datatype check runs afterwards and overrides
	 * it, with 6 giving one editor and any value up to 3 another.
	 */
	public void revise(XPage page){
		List<String> tables = new ArrayList<String>();
		getMainFieldList(page, tables);
		List<String> mainFields = new ArrayList<String>();
		if(!tables.isEmpty()){
			String sql = strings[18] + StringUtils.join(tables, "") + strings[80];
			List<Map<String,Object>> data = xformDao.queryForList(sql);
			setDataset(page, data, true, mainFields);
			Map<String,String> fieldTitle = new HashMap<String,String>();
			for (Map<String, Object> row : data) {
				// This map links one metadata column to another; setMainField uses it to replace
				// each input's fieldName.
				fieldTitle.put(row.get(strings[76]).toString(), row.get(strings[11]).toString());
			}
			setMainField(page, fieldTitle, mainFields);
		}
		Map<String, List<String>> fieldMap = new HashMap<String, List<String>>();
		List<XColumn> detailFields = new ArrayList<XColumn>();
		getDetailFieldList(page, fieldMap, detailFields);
		for (String tableName : fieldMap.keySet()) {
			List<String> fieldList = fieldMap.get(tableName);
			String sql = strings[44] + StringUtils.join(fieldList, strings[60]) + "" + strings[71] + tableName + strings[51];
			List<Map<String,Object>> data = xformDao.queryForList(sql);
			setDataset(page, data, false, null);
			for (Map<String, Object> row : data) {
				String f = (String)row.get(strings[45]);
				for (XColumn column : detailFields) {
					// The break binds each metadata row to the first matching column only, so a
					// second column with the same field in the same table keeps its defaults.
					if(f.equals(column.field) && tableName.equalsIgnoreCase(((XGrid)column.parent.parent).tableName)){
						if(row.get(strings[24]) != null){
							String fk = row.get(strings[24]).toString();
							if(StringUtils.isNotBlank(fk) && !fk.equals("")){
								String enumStr = getComboBoxList(fk);
								column.editor = strings[14];
								column.list = enumStr;
							}
						}
						Integer datatype = Integer.valueOf(row.get(strings[77]).toString());
						if(datatype.intValue() == 6){
							column.editor = strings[48];
						}else if(datatype.intValue() <= 3){
							column.editor = strings[21];
						}
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Rows must arrive grouped by dataset name, since a new XDataset starts whenever the name
	 * changes; interleaved names produce duplicate datasets. Each dataset lists every field with
	 * its name, adds the key field when the key flag equals the tested value, builds its select
	 * SQL with a filter chosen by another flag, and is attached to a named page object. Every row
	 * also becomes an XField. IDs come from the current object count, so creation order fixes
	 * them.
	 */
	private void setDataset(XPage page, List<Map<String, Object>> data, boolean isMain, List<String> dateFields){
		XDataset ds = null;
		for (Map<String, Object> row : data) {
			String dsname = row.get(strings[54]).toString();
			if(ds==null || !dsname.equals(ds.name)){
				ds = new XDataset();
				ds.id = page.page.getObjectCount() + "";
				ds.name = dsname;
				ds.title = row.get(strings[26]).toString();
				ds.isMain = isMain;
				ds.primaryKey = "".equals(row.get(strings[37]).toString()) ? strings[35] : strings[5];
				List<String> fields = new ArrayList<String>();
				for (Map<String, Object> row2 : data) {
					if(row2.get(strings[54]).equals(dsname)){
						fields.add((String)row2.get(strings[11]));
					}
				}
				if("".equals(row.get(strings[37]).toString())){
					if( "".equals(row.get(strings[8]).toString()) ){
						ds.foreignKey = strings[35];
					}else{
						ds.foreignKey = strings[16];
					}
					if(!fields.contains(strings[5])){
						fields.add(strings[5]);
					}
				}
				String sql = strings[30] + StringUtils.join(fields, "") + strings[6] + dsname;
				if( "".equals(row.get(strings[8]).toString()) ){
					sql += strings[34];
				}else{
					sql += strings[7];
				}
				ds.sql = sql;
				ds.setParent(page.page.getObject(strings[69]));
			}
			XField field = new XField();
			field.id = page.page.getObjectCount() + "";
			field.name = row.get(strings[52]).toString();
			field.title = row.get(strings[33]).toString();
			field.dataType = getDataType(Integer.valueOf(row.get(strings[3]).toString()));
			// Only the main pass passes a list here; detail passes give null, so their date fields
			// are not recorded.
			if(strings[55].equals(field.dataType) && dateFields != null){
				dateFields.add(dsname + "" + field.name);
			}
			field.setParent(ds);
		}
	}
	
	/**
	 * Codes 5, 6 and 7 map to their own type entries, and any other code maps to the default. Code
	 * 6 gives the type that setDataset records as a date field.
	 */
	private String getDataType(Integer pc_datatype){
		switch (pc_datatype) {
		case 5:
			return strings[41];
		case 6:
			return strings[55];
		case 7:
			return strings[75];
		default:
			return strings[31];
		}
	}
	
	/**
	 * For each data input, fieldName is replaced by its title-map value (null when absent) and the
	 * table name is upper-cased. A text input is retyped when the upper-cased table plus field is
	 * in dateFields; setDataset builds those keys from the dataset name as given. A combo box
	 * whose list is numeric is treated as an ID: a lookup by that ID returns a value, which
	 * getComboBoxList turns into the list.
	 */
	@SuppressWarnings("unchecked")
	private void setMainField(XObject obj, Map<String, String> fieldTitle, List<String> dateFields) {
		if(obj instanceof XDataInput){
			XDataInput input = (XDataInput)obj;
			String f = fieldTitle.get(input.fieldName);
			input.fieldName = f;
			String tableName = input.tableName.toUpperCase();
			input.tableName = tableName;
			if(obj instanceof XText && dateFields.contains(tableName + "" + input.fieldName)){
				obj.setXtype(strings[65]);
			}
		}
		if(obj instanceof XComboBox){
			XComboBox input = (XComboBox)obj;
			if(StringUtils.isNumeric(input.list)){
				String sql = strings[67];
				String dt = xformDao.queryForObject(sql, new Object[]{input.list}, String.class);
				input.list = getComboBoxList(dt);
			}
		}
		for (XObject child : obj.children) {
			setMainField(child, fieldTitle, dateFields);
		}
	}
	
	/**
	 * Each result row becomes col1,col2,col3, with a null third column turned into an empty
	 * string; the entries are then joined.
	 */
	private String getComboBoxList(String list){
		String sql = strings[53];
		final List<String> enumList = new ArrayList<String>();
		xformDao.query(sql, new Object[]{list}, new ResultSetExtractor<Object>() {
			@Override
			public Object extractData(ResultSet rs) throws SQLException,
					DataAccessException {
				while (rs.next()) {
					enumList.add(rs.getString(1) + "," + rs.getString(2) + "," + StringUtils.trimToEmpty(rs.getString(3)));
				}
				return null;
			}
		});
		return StringUtils.join(enumList, "");
	}
	
	/**
	 * Collects the fieldName of every data input, depth-first and with duplicates kept; revise
	 * joins these into its metadata query.
	 */
	private void getMainFieldList(XObject obj, List<String> tables) {
		if(obj instanceof XDataInput){
			XDataInput input = (XDataInput)obj;
			String f = input.fieldName;
			tables.add(f);
		}
		for (XObject child : obj.children) {
			getMainFieldList(child, tables);
		}
	}
	
	/**
	 * Groups column fields by the table of the grid two levels up. Every column must sit directly
	 * under a child of an XGrid, or the cast throws.
	 */
	private void getDetailFieldList(XObject obj, Map<String, List<String>> fields, List<XColumn> columns) {
		if(obj instanceof XColumn){
			XColumn column = (XColumn)obj;
			columns.add(column);
			String tableName = ((XGrid)(column.parent.parent)).tableName;
			List<String> list = fields.get(tableName);
			if(list==null){
				list = new ArrayList<String>();
			}
			list.add(column.field);
			fields.put(tableName, list);
		}
		for (XObject child : obj.children) {
			getDetailFieldList(child, fields, columns);
		}
	}

	@SuppressWarnings("unchecked")
	public List<String> getPageFiles() {
		// Returns the base names, without extension, of files with the given suffix in a directory
		// under the base path.
		String webRoot = config.getBasePath() + strings[78];
		String[] htmlFiles = new File(webRoot).list(new SuffixFileFilter(strings[22]));
		List<String> files = new ArrayList<String>();
		for (String file : htmlFiles) {
			String f = FilenameUtils.getBaseName(file);
			files.add(f);
		}
		return files;
	}
	
	public List<Map<String, Object>> getPageListInfo(String reportIDs ){
		// CommonDao.idList builds the ID list that is spliced into the query.
		String sql = strings[4] + CommonDao.idList(reportIDs) + "";
		List<Map<String, Object>> data = xformDao.queryForList(sql);
		return data;
	}

	
	private final static String[] strings;
	// decodes the string table used throughout the class
	static{
		// Entries are built in order from two sources. Each chunk's characters are XORed with a
		// key and with a mask that cycles every seven positions, and the character after a chunk
		// gives the next chunk's length. When the first source ends, the second is read with its
		// own key and first length.
		String[] decoded = new String[81];
		int pos = 0;
		String source = "";
		int length = source.length();
		int chunk = 4;
		int key = 60;
		boolean second = false;
		int i = -1;
		while (true) {
			char[] data = source.substring(++i, i + chunk).toCharArray();
			int j = 0;
			do {
				int mask = j % 7 == 0 ? 23 : j % 7 == 1 ? 75 : j % 7 == 2 ? 126 : j % 7 == 3 ? 28 : j % 7 == 4 ? 90 : j % 7 == 5 ? 47 : 113;
				data[j] ^= key ^ mask;
				j++;
			} while (j < data.length);
			decoded[pos++] = new String(data).intern();
			if ((i += chunk) < length) {
				chunk = source.charAt(i);
				continue;
			}
			if (second) {
				break;
			}
			source = "";
			length = source.length();
			chunk = 156;
			key = 28;
			i = -1;
			second = true;
		}
		strings = decoded;
		// Assigned only here, after the table exists, because its value is a table entry.
		EL_PLACEHOLDER_PREFIX = strings[36];
	}

	private final static String[] extractorStrings;
	// decodes the column names read by the page field extractor
	static{
		// Same chunked XOR scheme with one source and a fixed key. It yields the two column names
		// read by the extractor in savePageDesign: a string name and an integer ID.
		String[] decoded = new String[2];
		int pos = 0;
		String source = "";
		int length = source.length();
		int chunk = 9;
		int i = -1;
		while (true) {
			char[] data = source.substring(++i, i + chunk).toCharArray();
			int j = 0;
			do {
				int mask = j % 7 == 0 ? 49 : j % 7 == 1 ? 47 : j % 7 == 2 ? 78 : j % 7 == 3 ? 115 : j % 7 == 4 ? 12 : j % 7 == 5 ? 89 : 84;
				data[j] ^= 38 ^ mask;
				j++;
			} while (j < data.length);
			decoded[pos++] = new String(data).intern();
			if ((i += chunk) >= length) {
				break;
			}
			chunk = source.charAt(i);
		}
		extractorStrings = decoded;
	}

}
