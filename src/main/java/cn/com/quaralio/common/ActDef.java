/*
 * Maps one row of the tbActDef table to an object through JPA, with actDefID as the primary key
 * and each other field stored in a column of the same name. Because the @Id annotation sits on a
 * field, the provider uses field access: it reads and writes the package-private fields directly,
 * and the getter and setter pairs serve ordinary Java callers. Wrapper types are used throughout,
 * so each value can be null, and a NULL column loads as null rather than zero.
 */
package cn.com.quaralio.common;

import javax.persistence.Entity;
import javax.persistence.Id;

@Entity
@javax.persistence.Table(name="tbActDef")
public class ActDef {
	/**
	 * 属性名:actDefID
	 * 字段名：actDefID
	 */
	@Id
	Integer actDefID;
	/**
	 * 属性名:procID
	 * 字段名：procID
	 */
	String procID;
	/**
	 * 属性名:actDefName
	 * 字段名：actDefName
	 */
	String actDefName;
	/**
	 * 属性名:actType
	 * 字段名：actType
	 */
	Integer actType;
	/**
	 * 属性名:rightType
	 * 字段名：rightType
	 */
	Integer rightType;
	/**
	 * 属性名:filterID
	 * 字段名：filterID
	 */
	Integer filterID;
	/**
	 * 属性名:andFork
	 * 字段名：andFork
	 */
	Integer andFork;
	/**
	 * 属性名:andJoin
	 * 字段名：andJoin
	 */
	Integer andJoin;
	/**
	 * 属性名:interflow
	 * 字段名：interflow
	 */
	Integer interflow;
	/**
	 * 属性名:multiPart
	 * 字段名：multiPart
	 */
	Integer multiPart;
	/**
	 * 属性名:limitTime
	 * 字段名：limitTime
	 */
	Double limitTime;
	/**
	 * 属性名:warningTime
	 * 字段名：warningTime
	 */
	Double warningTime;
	/**
	 * 属性名:procTimerSwitch
	 * 字段名：procTimerSwitch
	 */
	Integer procTimerSwitch;
	/**
	 * 属性名:actTimerSwitch
	 * 字段名：actTimerSwitch
	 */
	Integer actTimerSwitch;
	/**
	 * 属性名:inUnit
	 * 字段名：inUnit
	 */
	Integer inUnit;
	/**
	 * 属性名:autoTrans
	 * 字段名：autoTrans
	 */
	Integer autoTrans;
	/**
	 * 属性名:dispUnit
	 * 字段名：dispUnit
	 */
	Integer dispUnit;
	/**
	 * 属性名:dispOrder
	 * 字段名：dispOrder
	 */
	Integer dispOrder;
	/**
	 * 属性名:stopAccess
	 * 字段名：stopAccess
	 */
	Integer stopAccess;
	/**
	 * 属性名:backFilterID
	 * 字段名：backFilterID
	 */
	Integer backFilterID;
	/**
	 * 属性名:allJoinTiming
	 * 字段名：allJoinTiming
	 */
	Integer allJoinTiming;
	/**
	 * 属性名:检查是否全选
	 * 字段名：checkSelectAll
	 */
	Integer checkSelectAll;
	/**
	 * 属性名:非累计计时
	 * 字段名：nonCumulativeTiming
	 */
	Integer nonCumulativeTiming;
	
	/**
	 * 属性名:分配后立即启动计时
	 * 字段名：afterAssignTiming
	 */
	Integer afterAssignTiming;
	/**
	 * 属性名:uuid
	 * 字段名：uuid
	 */
	String uuid;
	
	/**
	 * Each accessor below just returns or assigns its field. Persistence bypasses them, so checks
	 * added here would not run when rows are loaded or saved.
	 */
	public Integer getActDefID() {
		return actDefID;
	}
	/**
	 * No generation strategy is declared for the key, so a value has to be set here before the
	 * entity is persisted.
	 */
	public void setActDefID(Integer actDefID) {
		this.actDefID = actDefID;
	}
	public String getProcID() {
		return procID;
	}
	/**
	 * Unlike the numeric IDs, procID is text, so the process is referenced by a string value here.
	 */
	public void setProcID(String procID) {
		this.procID = procID;
	}
	public String getActDefName() {
		return actDefName;
	}
	public void setActDefName(String actDefName) {
		this.actDefName = actDefName;
	}
	public Integer getActType() {
		return actType;
	}
	public void setActType(Integer actType) {
		this.actType = actType;
	}
	public Integer getRightType() {
		return rightType;
	}
	public void setRightType(Integer rightType) {
		this.rightType = rightType;
	}
	public Integer getFilterID() {
		return filterID;
	}
	public void setFilterID(Integer filterID) {
		this.filterID = filterID;
	}
	public Integer getAndFork() {
		return andFork;
	}
	public void setAndFork(Integer andFork) {
		this.andFork = andFork;
	}
	public Integer getAndJoin() {
		return andJoin;
	}
	public void setAndJoin(Integer andJoin) {
		this.andJoin = andJoin;
	}
	public Integer getInterflow() {
		return interflow;
	}
	public void setInterflow(Integer interflow) {
		this.interflow = interflow;
	}
	public Integer getMultiPart() {
		return multiPart;
	}
	public void setMultiPart(Integer multiPart) {
		this.multiPart = multiPart;
	}
	public Double getLimitTime() {
		return limitTime;
	}
	/**
	 * limitTime and warningTime are the only fractional fields; as Doubles they keep decimal
	 * parts, and null stays distinct from 0.0.
	 */
	public void setLimitTime(Double limitTime) {
		this.limitTime = limitTime;
	}
	public Double getWarningTime() {
		return warningTime;
	}
	public void setWarningTime(Double warningTime) {
		this.warningTime = warningTime;
	}
	public Integer getProcTimerSwitch() {
		return procTimerSwitch;
	}
	public void setProcTimerSwitch(Integer procTimerSwitch) {
		this.procTimerSwitch = procTimerSwitch;
	}
	public Integer getActTimerSwitch() {
		return actTimerSwitch;
	}
	public void setActTimerSwitch(Integer actTimerSwitch) {
		this.actTimerSwitch = actTimerSwitch;
	}
	public Integer getInUnit() {
		return inUnit;
	}
	public void setInUnit(Integer inUnit) {
		this.inUnit = inUnit;
	}
	public Integer getAutoTrans() {
		return autoTrans;
	}
	public void setAutoTrans(Integer autoTrans) {
		this.autoTrans = autoTrans;
	}
	public Integer getDispUnit() {
		return dispUnit;
	}
	public void setDispUnit(Integer dispUnit) {
		this.dispUnit = dispUnit;
	}
	public Integer getDispOrder() {
		return dispOrder;
	}
	public void setDispOrder(Integer dispOrder) {
		this.dispOrder = dispOrder;
	}
	public Integer getStopAccess() {
		return stopAccess;
	}
	public void setStopAccess(Integer stopAccess) {
		this.stopAccess = stopAccess;
	}
	public Integer getBackFilterID() {
		return backFilterID;
	}
	public void setBackFilterID(Integer backFilterID) {
		this.backFilterID = backFilterID;
	}
	public Integer getAllJoinTiming() {
		return allJoinTiming;
	}
	public void setAllJoinTiming(Integer allJoinTiming) {
		this.allJoinTiming = allJoinTiming;
	}
	public Integer getCheckSelectAll() {
		return checkSelectAll;
	}
	public void setCheckSelectAll(Integer checkSelectAll) {
		this.checkSelectAll = checkSelectAll;
	}
	public Integer getNonCumulativeTiming() {
		return nonCumulativeTiming;
	}
	public void setNonCumulativeTiming(Integer nonCumulativeTiming) {
		this.nonCumulativeTiming = nonCumulativeTiming;
	}
	public Integer getAfterAssignTiming() {
		return afterAssignTiming;
	}
	public void setAfterAssignTiming(Integer afterAssignTiming) {
		this.afterAssignTiming = afterAssignTiming;
	}
	public String getUuid() {
		return uuid;
	}
	/**
	 * uuid is an ordinary column: nothing in this class makes it unique or fills it in, so it
	 * stays null unless set here.
	 */
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
}
