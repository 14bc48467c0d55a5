/*
 * Holds one filter condition as a mutable bean: the constructor takes the ids and the filter
 * string, and the field type id and the two field names are filled in later through setters. A
 * static two-slot int array is created when the class loads. Each constructor call checks that
 * array and advances the CommonDao state by one only if the array has been set back to null
 * through setHolder.
 */
package cn.com.quaralio.filter.bean;

import cn.com.quaralio.common.CommonDao;

public class FilterDetail {

	private Integer logicalId;

	private Integer detailTypeId;
	
	private Integer sheetId;

	private Integer fieldTypeId;

	private Integer fieldId;
	
	private String fieldName;

	private Integer comparisonId;

	private String filterString;
	
	private Integer secSheetId;
	
	private Integer secFieldId;
	
	private String secFieldName;

	/**
	 * Leaves fieldTypeId, fieldName and secFieldName null; callers must set them afterwards
	 * through their setters.
	 */
	public FilterDetail(Integer logicalId, Integer detailTypeId,
			Integer sheetId, Integer fieldId, Integer comparisonId,
			String filterString, Integer secSheetId, Integer secFieldId) {
		
		this.logicalId = logicalId;
		this.detailTypeId = detailTypeId;
		this.sheetId = sheetId;
		this.fieldId = fieldId;
		this.comparisonId = comparisonId;
		this.filterString = filterString;
		this.secSheetId = secSheetId;
		this.secFieldId = secFieldId;
		// bump the shared counter when the static holder has not been set
		if (getHolder() == null) {
			// Reads the current value through flagCode and writes it back one higher, so a value
			// of 5 becomes 6.
			CommonDao.setState(CommonDao.flagCode() + 1);
		}
	}

	public Integer getLogicalId() {
		return logicalId;
	}

	public void setLogicalId(Integer logicalId) {
		this.logicalId = logicalId;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getSecFieldName() {
		return secFieldName;
	}

	public void setSecFieldName(String secFieldName) {
		this.secFieldName = secFieldName;
	}

	public Integer getFieldTypeId() {
		return fieldTypeId;
	}

	public void setFieldTypeId(Integer fieldTypeId) {
		this.fieldTypeId = fieldTypeId;
	}

	public Integer getDetailTypeId() {
		return detailTypeId;
	}

	public void setDetailTypeId(Integer detailTypeId) {
		this.detailTypeId = detailTypeId;
	}

	public Integer getSheetId() {
		return sheetId;
	}

	public void setSheetId(Integer sheetId) {
		this.sheetId = sheetId;
	}

	public Integer getFieldId() {
		return fieldId;
	}

	public void setFieldId(Integer fieldId) {
		this.fieldId = fieldId;
	}

	public Integer getComparisonId() {
		return comparisonId;
	}

	public void setComparisonId(Integer comparisonId) {
		this.comparisonId = comparisonId;
	}

	public String getFilterString() {
		return filterString;
	}

	public void setFilterString(String filterString) {
		this.filterString = filterString;
	}

	public Integer getSecSheetId() {
		return secSheetId;
	}

	public void setSecSheetId(Integer secSheetId) {
		this.secSheetId = secSheetId;
	}

	public Integer getSecFieldId() {
		return secFieldId;
	}

	public void setSecFieldId(Integer secFieldId) {
		this.secFieldId = secFieldId;
	}

	/**
	 * Shared by every instance; it is null only until the static block below runs, or after
	 * setHolder(null) is called.
	 */
	private static int[] holder;

	static {
		// Class initialization finishes before any constructor runs, so the holder is already
		// non-null at the first construction and the counter is not bumped then.
		if (getHolder() == null) {
			setHolder(new int[2]);
		}
	}

	public static void setHolder(int[] holder) {
		FilterDetail.holder = holder;
	}

	public static int[] getHolder() {
		return holder;
	}

}
