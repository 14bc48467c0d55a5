/*
 * Manages filter configuration on top of FilterDao. It builds handler and view trees, saves a
 * handler's basic form, adds and deletes handlers, stores filter rule rows and their SQL, and
 * clears filters. Table and column names all come from the STRINGS table, which is filled once at
 * class load. When rules are saved, every detail row is upserted first. The collected row IDs then
 * go to deleteNodes, and only after that is the SQL row updated or inserted. When a SQL row is
 * created or cleared, the owning table's link column is set to the new filter ID or reset to 0,
 * depending on a table-type code.
 */
package cn.com.quaralio.filter;

import cn.com.quaralio.admin.AdminManager;
import cn.com.quaralio.common.TreeNode;
import cn.com.quaralio.util.ServletUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring bean whose only state is its two injected collaborators and the static STRINGS table,
 * which is read-only after class initialisation.
 */
@Component
public class FilterManager{
	
	@Autowired
	private FilterDao filterDao;
	@Autowired
	private AdminManager adminManager;

	/**
	 * Each entry's index is its position in decoding order across both blocks, so every STRINGS[n]
	 * used below depends on that order.
	 */
	private static final String[] STRINGS;

	static {
		// String constants are kept XOR-encoded in two packed blocks; every entry
		// after the first one of a block is preceded by a char holding its length.
		String[] blocks = {"", ""};
		// Only the first entry of each block takes its length from this array; each later entry's
		// length is read from the char just before it.
		int[] firstLengths = {4, 10};
		int[] blockKeys = {5, 47};
		// The key for char j of an entry is blockKeys[block] ^ mask[j % 7], so the mask repeats
		// every seven chars; for example, j = 8 uses mask[1].
		int[] mask = {95, 38, 114, 18, 72, 104, 26};
		// Sized for 60 entries; the highest index used in this class is 59.
		String[] decoded = new String[60];
		int count = 0;
		for (int blockIndex = 0; blockIndex < blocks.length; blockIndex++) {
			String block = blocks[blockIndex];
			int entryLength = firstLengths[blockIndex];
			int pos = 0;
			while (true) {
				char[] chars = block.substring(pos, pos + entryLength).toCharArray();
				for (int j = 0; j < chars.length; j++) {
					chars[j] = (char) (chars[j] ^ (blockKeys[blockIndex] ^ mask[j % 7]));
				}
				// Interning lets equal decoded names share one String instance.
				decoded[count++] = new String(chars).intern();
				pos += entryLength;
				if (pos >= block.length()) {
					break;
				}
				// The length prefix is a raw char value, read as its numeric code, not a digit.
				entryLength = block.charAt(pos);
				pos++;
			}
		}
		STRINGS = decoded;
	}

	/**
	 * Places the DAO's handler nodes under one synthetic root with an empty id, and returns a
	 * one-element list as the tree's top level.
	 */
	public List<TreeNode> getHandlerList(int id) {
		List<TreeNode> children = filterDao.getHandlerList(id);
		TreeNode rootNode = new TreeNode();
		rootNode.setId("");
		rootNode.setText(STRINGS[31]);
		rootNode.setState(STRINGS[48]);
		rootNode.setIconCls(STRINGS[46]);
		Map<String, String> attributes = new HashMap<String,String>();
		attributes.put(STRINGS[0], STRINGS[27]);
		rootNode.setAttributes(attributes);
		rootNode.setChildren(children);
		List<TreeNode> list = new ArrayList<TreeNode>();
		list.add(rootNode);
		return list;	
	}

	/**
	 * The value array lists the two set values (name, desc) first and then the where value (id),
	 * matching the order of the two column arrays.
	 */
	public void saveBasicForm(int id, String name, String desc) {
		filterDao.update(STRINGS[32], 
					new String[]{STRINGS[35], STRINGS[8]}, 
					new String[]{STRINGS[33]}, 
					new Object[]{name, desc, id});
	}

	/**
	 * Takes a free ID from the DAO, then inserts the handler under parent id with a name made of a
	 * fixed prefix plus that ID; for example, tempid 7 gives prefix + "7".
	 */
	public int addHandler(int id) {
		int tempid = filterDao.getAvaiableID(STRINGS[22], STRINGS[33], true);
		filterDao.insert(STRINGS[32], new Object[]{tempid,STRINGS[37]+tempid,id}, STRINGS[23]);
		return tempid;
	}

	/**
	 * Rows keyed by filterID are removed from two tables before the handler row itself is deleted
	 * by id.
	 */
	public void deleteHandler(int id, int filterID) {
		filterDao.delete(STRINGS[43], STRINGS[13], filterID);
		filterDao.delete(STRINGS[26], STRINGS[13], filterID);
		filterDao.delete(STRINGS[32], STRINGS[33], id);
	}

	public int getAvaiableID(String table, String key, boolean getType) {
		return filterDao.getAvaiableID(table, key, getType);
	}

	public List<TreeNode> getFilterList(Integer id, Integer processID, String tableType, Integer tableID) {
		return filterDao.getFilterList(id);
	}

	public List<Map<String, Object>> getAllTable(Integer type) {
		return filterDao.getAllTable(type);
	}

	/**
	 * Type 1 first looks up a view name by tableID and then lists that view's fields. Type 2 lists
	 * the table's fields directly, and any other type returns null. tableType is unboxed, so it
	 * must not be null.
	 */
	public List<Map<String, Object>> getAllField(Integer tableID, Integer tableType) {
        List<Map<String, Object>> fields=null;
        if (tableType == 1) {
            String view_name = filterDao.selectForString(STRINGS[21], new String[]{STRINGS[51]}, STRINGS[3], new Object[]{tableID});
            fields = filterDao.getAllViewField(view_name);
        } else if (tableType == 2) {
            fields = filterDao.getAllField(tableID);
        }
        return fields;
	}
	public List<Map<String,Object>> getComparisons()
	{
		return filterDao.getComparisons();
	}

	/**
	 * With details present, each row is upserted, the row IDs are passed on, and the SQL is saved.
	 * With no details, the existing filter is cleared unless oldFid is 0.
	 */
	public void saveFilterSql(Integer tableId, Integer oldFid, Integer newFid,
                              Integer bizId, String sql, String tableType, String infoTrue, String infoFalse, List<Map<String, Object>> details,String extra) {
        if(null!=details&&!details.isEmpty()){
            //保存多个规则到数据表
            List<Object> detailNodesID = new ArrayList<Object>();
            for(Map<String,Object> row:details){
                List<Object> rowList = new ArrayList<Object>();
                // Most values come from a nested map stored in the outer row under one key; two
                // values come from the outer row itself.
                Map<String, Object> gridRow = (Map<String, Object>) row.get(STRINGS[58]);
                rowList.add(gridRow.get(STRINGS[19]));
                rowList.add(gridRow.get(STRINGS[29]));
                rowList.add(gridRow.get(STRINGS[1]));
                rowList.add(gridRow.get(STRINGS[15]));
                // The same pattern is applied below to two fields; matches() needs the whole
                // value, not just part of it, to fit.
                String pattern = STRINGS[25];
                Pattern p = Pattern.compile(pattern);
                // values not matching the pattern are stored as null
                if (gridRow.get(STRINGS[4]) != null) {
                    String isMatchNnm = gridRow.get(STRINGS[4]).toString();
                    boolean isMatch = p.matcher(isMatchNnm).matches();
                    rowList.add(isMatch ? gridRow.get(STRINGS[4]) : null);
                } else {
                    rowList.add( gridRow.get(STRINGS[4]) );
                }
                rowList.add(gridRow.get(STRINGS[47]));
                rowList.add(gridRow.get(STRINGS[39]));
                rowList.add(gridRow.get(STRINGS[52]));
                rowList.add(gridRow.get(STRINGS[42]));
                rowList.add(gridRow.get(STRINGS[54]));
                if (gridRow.get(STRINGS[44]) != null) {
                    String isMatchKey = gridRow.get(STRINGS[44]).toString();
                    boolean isMatch = p.matcher(isMatchKey).matches();
                    rowList.add(isMatch ? gridRow.get(STRINGS[44]) : null);
                } else {
                    rowList.add( gridRow.get(STRINGS[44]) );
                }
                rowList.add(gridRow.get(STRINGS[56]));
                rowList.add(row.get(STRINGS[40]));
                rowList.add(gridRow.get(STRINGS[50]));
                // Stores the same value as a fresh Integer parsed from bizId's text.
                rowList.add( Integer.parseInt(bizId.toString()) );
                rowList.add(gridRow.get(STRINGS[36]));
                rowList.add(gridRow.get(STRINGS[13]));
                // The row's own ID is the last element of rowList, and it is also collected for
                // deleteNodes.
                rowList.add(row.get(STRINGS[2]));
                detailNodesID.add(row.get(STRINGS[2]));
                // An update that touches zero rows is followed by an insert of the same value
                // list, so each row is written exactly once.
                if(filterDao.updateDetails(rowList)==0){
                    filterDao.insertDetails(rowList);
                }
            }
            //保存完毕后删除旧规则数据
            Object[] detailRemoveIDs = detailNodesID.toArray();
            filterDao.deleteNodes(detailRemoveIDs);
            //保存SQL
            if(filterDao.updateFilter(newFid, sql, infoTrue, infoFalse) == 0 ){
                insertSql(tableId,oldFid,newFid,bizId,sql,tableType,infoTrue,infoFalse,extra);
            }
        }else {  // 当规则明细为空时
            // oldFid is unboxed here, so a null value would throw before any clearing happens.
            if(oldFid==0) return;
            emptyFilter(String.valueOf(newFid),bizId,tableId,tableType,extra);
        }

	}

    /**
     * Inserts the SQL row, then points the owning table's link column at newFid. fieldValues holds
     * the set value first, then the where values in column order, with tableId last. For example,
     * type STRINGS[14] gives [newFid, bizId, tableId] against where columns 41 and 17, while
     * STRINGS[12] gives [newFid, tableId] against column 33.
     */
    private void insertSql(Integer tableId, Integer oldFid, Integer newFid,
                           Integer bizId, String sql, String tableType, String infoTrue, String infoFalse,String extra) {
        //新增记录
        filterDao.insert(STRINGS[26], new Object[]{newFid,sql,infoTrue,infoFalse},
                new String[]{STRINGS[13],STRINGS[30],STRINGS[59],STRINGS[57]});
        //更新对应表
        String tableName = null;
        String updateColumn = null;
        List<String> whereColumns = new ArrayList<String>();
        List<Object> fieldValues = new ArrayList<Object>();
        fieldValues.add(newFid);
        if(STRINGS[14].equalsIgnoreCase(tableType)){
            tableName = STRINGS[28];
            updateColumn = STRINGS[13];
            whereColumns.add(STRINGS[41]);
            whereColumns.add(STRINGS[17]);
            fieldValues.add(bizId);

        }else if(STRINGS[16].equalsIgnoreCase(tableType)){
            tableName = STRINGS[11];
            updateColumn = STRINGS[13];
            whereColumns.add(STRINGS[41]);
            whereColumns.add(STRINGS[53]);
            fieldValues.add(bizId);

        }else if(STRINGS[12].equalsIgnoreCase(tableType)){
            tableName = STRINGS[22];
            updateColumn = STRINGS[13];
            whereColumns.add(STRINGS[33]);
        }else if(STRINGS[7].equalsIgnoreCase(tableType)){
            tableName = STRINGS[18];
            updateColumn = STRINGS[13];
            whereColumns.add(STRINGS[55]);
        }else if(STRINGS[9].equalsIgnoreCase(tableType)){
            tableName = STRINGS[18];
            updateColumn = STRINGS[10];
            whereColumns.add(STRINGS[55]);
        }else if(STRINGS[6].equalsIgnoreCase(tableType)){
            tableName = STRINGS[38];
            updateColumn = STRINGS[13];
            whereColumns.add(STRINGS[49]);
        }else if(STRINGS[5].equalsIgnoreCase(tableType)){
            tableName = STRINGS[20];
            updateColumn = STRINGS[34];
            // extra is added before tableId so that it lines up with the first of the two where
            // columns.
            fieldValues.add(extra);
            whereColumns.add(STRINGS[45]);
            whereColumns.add(STRINGS[24]);
        }
        fieldValues.add(tableId);

        filterDao.update(tableName,new String[]{updateColumn},whereColumns.toArray(new String[whereColumns.size()]),fieldValues.toArray());
    }

    /**
     * 获取过滤器_SQL详细信息
     * @param extID 过滤器扩展ID
     * @return List<Map<String, Object>>
     */
    public List<Map<String,Object>> getFilterSqlInfo(Integer extID)
	{
        String table = STRINGS[26];
        String [] where = new String[]{STRINGS[13]};
        String [] columns = new String[]{STRINGS[30],STRINGS[59],STRINGS[57]};
        Object [] values = new Object[]{extID};
		return filterDao.selectForList(table,where,columns,values);
	}

	//清空过滤器数据，并将对应表的关联置为0
    public void emptyFilter(String filterIds,Integer bizId,Integer tableId,String tableTypes,String extra)
    {
        String []equalExtIDS=filterIds.split("");
        String[] strings_tids = tableTypes.split("");
        if(null!=equalExtIDS&&null!=strings_tids){
            for(int j=0;j<equalExtIDS.length;j++){
                String equalExtID=equalExtIDS[j];
                String singleTypeID = strings_tids[j];

                // Clears the rule rows and the SQL row for this filter ID before its owning table
                // is updated.
                filterDao.delete(STRINGS[43], STRINGS[13], equalExtID);
                filterDao.delete(STRINGS[26], STRINGS[13], equalExtID);


                //更新对应表
                String tableName = null;
                String updateColumn = null;
                List<String> whereColumns = new ArrayList<String>();
                List<Object> fieldValues = new ArrayList<Object>();
                // 0 goes into the link column in place of a filter ID; the where values follow in
                // the same order that insertSql uses.
                fieldValues.add(0);
                if(STRINGS[14].equalsIgnoreCase(singleTypeID)){
                    tableName = STRINGS[28];
                    updateColumn = STRINGS[13];
                    whereColumns.add(STRINGS[41]);
                    whereColumns.add(STRINGS[17]);
                    fieldValues.add(bizId);
                }else if(STRINGS[16].equalsIgnoreCase(singleTypeID)){
                    tableName = STRINGS[11];
                    updateColumn = STRINGS[13];
                    whereColumns.add(STRINGS[41]);
                    whereColumns.add(STRINGS[53]);
                    fieldValues.add(bizId);

                }else if(STRINGS[7].equalsIgnoreCase(singleTypeID)){
                    tableName = STRINGS[18];
                    updateColumn = STRINGS[13];
                    whereColumns.add(STRINGS[55]);
                }else if(STRINGS[9].equalsIgnoreCase(singleTypeID)){
                    tableName = STRINGS[18];
                    updateColumn = STRINGS[10];
                    whereColumns.add(STRINGS[55]);
                }else if(STRINGS[6].equalsIgnoreCase(singleTypeID)){
                    tableName = STRINGS[38];
                    updateColumn = STRINGS[13];
                    whereColumns.add(STRINGS[49]);
                }else if(STRINGS[12].equalsIgnoreCase(singleTypeID)){
                    tableName = STRINGS[22];
                    updateColumn = STRINGS[13];
                    whereColumns.add(STRINGS[33]);
                }else if(STRINGS[5].equalsIgnoreCase(singleTypeID)){
                    tableName = STRINGS[20];
                    updateColumn = STRINGS[34];
                    whereColumns.add(STRINGS[45]);
                    whereColumns.add(STRINGS[24]);
                    fieldValues.add(extra);
                }
                // tableId is always the last where value and matches the last where column of each
                // branch.
                fieldValues.add(tableId);

                filterDao.update(tableName,new String[]{updateColumn},whereColumns.toArray(new String[whereColumns.size()]),fieldValues.toArray());
            }
        }

    }

    public Map<String, Object> getDetailForm(Integer processID, Integer detailID)
    {
        return filterDao.getDetailForm(processID,detailID);
    }

	/*
	 * 取消编辑修改的数据
	 *@param afId = 过滤主表ID
	 */
    public void cancelFromEditFilter(int afId)
	{
    	filterDao.cancelFromEditFilter(afId);
	}


	/**
	 * Fetches the view tree from AdminManager, removes empty groups keyed by STRINGS[27], then
	 * rewrites group IDs throughout the tree.
	 */
	public List<TreeNode> getViews() {
		List<TreeNode> views = adminManager.getViews();
		ServletUtils.removeEmptyGroup(views, STRINGS[27]);
		changeGroupID(views);
		return views;
	}

	/**
	 * Recurses depth-first into every node with children. Only nodes whose icon class equals
	 * STRINGS[46], ignoring case, get their id rewritten.
	 */
	private void changeGroupID(List<TreeNode> views) {
		for(TreeNode group:views){
			if(STRINGS[46].equalsIgnoreCase(group.getIconCls()))
				group.setId(""+group.getId());
			List<TreeNode> children = group.getChildren();
			if(children==null||children.isEmpty()) continue;
			changeGroupID(children);
		}	
	}

}
