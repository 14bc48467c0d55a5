/*
 * An event object that carries workflow identifiers (record, node, part and task ids) alongside
 * the source and type kept by EventObject. With the two-argument constructor, all four ids stay at
 * 0 until setters assign them; every field can be changed after construction.
 */
package cn.com.quaralio.workflow;

import cn.com.quaralio.main.EventObject;

/**
* 流程事件
*/
public class WorkflowEvent extends EventObject {
    /**任务编号*/
    protected int taskID;

    public int getTaskID() {
        return this.taskID;
    }

    public void setTaskID(int taskID) {
        this.taskID = taskID;
    }
    /**流程编号*/
    protected int recID;
    /**节点编号*/
    protected int actID;
    /**办件编号*/
    protected int partID;
    
    /**
     * 流程事件
     */
    public WorkflowEvent(Object source, String type) {
        super(source, type);
    }

    /**
     * 流程事件
     */
    public WorkflowEvent(Object source, String type, int recID, int actID, int partID, int taskID) {
        // The superclass stores source and type first. The four ids are then copied in exactly as
        // given, with no range or sign checks, so 0 or negative values pass through.
        super(source, type);
        this.recID = recID;
        this.actID = actID;
        this.partID = partID;
        this.taskID = taskID;
    }

    /**流程编号*/
    public int getRecID() {
        return this.recID;
    }
    public void setRecID(int recID) {
        this.recID = recID;
    }

    /**节点编号*/
    public int getActID() {
        return this.actID;
    }
    public void setActID(int actID) {
        this.actID = actID;
    }

    /**办件编号*/
    public int getPartID() {
        return this.partID;
    }
    public void setPartID(int partID) {
        this.partID = partID;
    }

}
