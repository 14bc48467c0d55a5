/*
 * Describes one column of a view's list: width, data type, visibility, query, group, sort and
 * icon/title flags, plus format, SQL and aggregation type. The constructor fills defaults, and
 * everything else is plain getters and setters. The constructor also reads Dataview's shared
 * static value, which loads Dataview and runs its table setup first. Because that setup leaves the
 * value non-null, the CommonDao counter only moves after some caller has set it back to null.
 */
package cn.com.quaralio.dataview.bean;

import cn.com.quaralio.common.CommonDao;

public class ListField {

	private Integer viewID;
	private String viewName;
	private String fieldName;
	/**
	 * Stays 100 unless a caller sets another width.
	 */
	private Integer displayWidth = 100;
	private Integer dataType;
	private Integer visibleDefault;
	private Integer listField;
	private Integer hiddenField;
	/**
	 * Has no default and stays null until set, like the string fields.
	 */
	private Integer displayOrder;
	private Integer flag;
	private Integer queryField;
	private String queryType;
	private Integer groupField;
	private Integer isIcon;
	private Integer isTitle;
	private Integer sortField;
	private Integer sortFlag;
	private String format;

	private String listSQL;
	private String aggrType;


    /**
     * Defaults give data type 5, a visible, listed and sortable column with sortFlag 0, and every
     * other flag 0.
     */
    public ListField(){

        String s = Dataview.getSharedValue();
        dataType = 5;
        visibleDefault = 1;
        listField = 1;
    	hiddenField = 0;
        flag = 0;
    	queryField = 0;
    	groupField = 0;
    	isIcon = 0;
    	isTitle = 0;
    	sortField = 1;
    	sortFlag = 0;
    	// Reads, increments and writes back the CommonDao state once for each ListField built
    	// while the shared value is null.
    	if(s==null){
    		int i = CommonDao.getState();
    		i = i + 1;
    		CommonDao.setState(i);
    	}
    }
	/**
	 * Defaults to 1, unlike sortFlag, which starts at 0.
	 */
	public Integer getSortField() {
		return sortField;
	}
	public void setSortField(Integer sortField) {
		this.sortField = sortField;
	}
	
	public String getAggrType() {
		return aggrType;
	}
	public void setAggrType(String aggrType) {
		this.aggrType = aggrType;
	}

	public Integer getIsTitle() {
		return isTitle;
	}

	public void setIsTitle(Integer isTitle) {
		this.isTitle = isTitle;
	}

	public Integer getGroupField() {
		return groupField;
	}

	public void setGroupField(Integer groupField) {
		this.groupField = groupField;
	}

	public String getQueryType() {
		return queryType;
	}

	public void setQueryType(String queryType) {
		this.queryType = queryType;
	}

	public Integer getViewID() {
		return viewID;
	}

	public void setViewID(Integer viewID) {
		this.viewID = viewID;
	}

	public String getViewName() {
		return viewName;
	}

	public void setViewName(String viewName) {
		this.viewName = viewName;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public Integer getDisplayWidth() {
		return displayWidth;
	}

	public void setDisplayWidth(Integer displayWidth) {
		this.displayWidth = displayWidth;
	}

	public Integer getDataType() {
		return dataType;
	}

	public void setDataType(Integer dataType) {
		this.dataType = dataType;
	}

	public Integer getVisibleDefault() {
		return visibleDefault;
	}

	public void setVisibleDefault(Integer visibleDefault) {
		this.visibleDefault = visibleDefault;
	}

	public Integer getListField() {
		return listField;
	}

	public void setListField(Integer listField) {
		this.listField = listField;
	}

	public Integer getDisplayOrder() {
		return displayOrder;
	}

	public void setDisplayOrder(Integer displayOrder) {
		this.displayOrder = displayOrder;
	}

	public Integer getFlag() {
		return flag;
	}

	public void setFlag(Integer flag) {
		this.flag = flag;
	}

	public Integer getQueryField() {
		return queryField;
	}

	public void setQueryField(Integer queryField) {
		this.queryField = queryField;
	}

	public Integer getIsIcon() {
		return isIcon;
	}

	public void setIsIcon(Integer isIcon) {
		this.isIcon = isIcon;
	}

	public Integer getSortFlag() {
		return sortFlag;
	}

	public void setSortFlag(Integer sortFlag) {
		this.sortFlag = sortFlag;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getListSQL() {
		return listSQL;
	}

	public void setListSQL(String listSQL) {
		this.listSQL = listSQL;
	}

	public Integer getHiddenField() {
		return hiddenField;
	}

	public void setHiddenField(Integer hiddenField) {
		this.hiddenField = hiddenField;
	}

}
