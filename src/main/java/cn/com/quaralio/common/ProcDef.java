/*
 * Mutable bean for a process definition: a string ID and a name.
 */
package cn.com.quaralio.common;

/**
 * 流程定义
 */
public class ProcDef {
	private String procID;
	private String procName;

	public String getProcID() {
		return procID;
	}

	public void setProcID(String procID) {
		this.procID = procID;
	}

	public String getProcName() {
		return procName;
	}

	public void setProcName(String procName) {
		this.procName = procName;
	}
}
