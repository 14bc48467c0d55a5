/*
 * A page-level form object that groups parameters, data sets and similar objects, adding only a
 * way to assign its id.
 */
package cn.com.quaralio.xform.bean;

/**
 * 分组：页面下的参数组、数据集组等
 */
public class XGroup extends XObject {

	public void setId(String id) {
		this.id = id;
	}
}
