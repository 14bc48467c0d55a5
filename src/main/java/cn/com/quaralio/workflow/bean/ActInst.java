/*
 * Holds one node instance of a workflow run as a plain mutable record: the run and node definition
 * it belongs to, the linked business data and its display text, the role, its start and end times,
 * status flags, and the data and name of the node before it. Each field is package-private and
 * reached through a getter and setter pair that only reads or assigns it, with no checks. Every
 * field is a boxed type, so each one stays null until it is set.
 */
package cn.com.quaralio.workflow.bean;

import java.util.Date;

public class ActInst
{
    //记录ID
    Integer recID;

    //工作流实例ID
    Integer actID;

    //关联的业务数据ID
    Integer partID;

    //工作流定义节点ID
    Integer actDefID;

    //工作流定义节点名称
    String actDefName;

    //角色ID
    Integer roleID;

    //创建日期
    Date createDate;

    //结束时间
    Date endDate;

    //展现数据
    String partName;

    //是否已读
    Integer isRead;

    //是否主动领任务
    Integer assigned;

    //是否可取消
    Integer cancelable;

    //是否已完成
    Integer completed;

    //是否可以打回
    Integer sendBack;

    //前一个节点数据
    String prePartName;

    //前一个节点名称
    String preActDefName;

    public Integer getRecID()
    {
        return recID;
    }

    public void setRecID(Integer recID)
    {
        this.recID = recID;
    }

    public Integer getActID()
    {
        return actID;
    }

    public void setActID(Integer actID)
    {
        this.actID = actID;
    }

    public Integer getPartID()
    {
        return partID;
    }

    public void setPartID(Integer partID)
    {
        this.partID = partID;
    }

    public Integer getActDefID()
    {
        return actDefID;
    }

    public void setActDefID(Integer actDefID)
    {
        this.actDefID = actDefID;
    }

    public String getActDefName()
    {
        return actDefName;
    }

    public void setActDefName(String actDefName)
    {
        this.actDefName = actDefName;
    }

    public Integer getRoleID()
    {
        return roleID;
    }

    public void setRoleID(Integer roleID)
    {
        this.roleID = roleID;
    }

    public Date getCreateDate()
    {
        return createDate;
    }

    /**
     * Stores the caller's Date object itself, so changing that object later also changes this
     * record's creation date.
     */
    public void setCreateDate(Date createDate)
    {
        this.createDate = createDate;
    }

    public Date getEndDate()
    {
        return endDate;
    }

    public void setEndDate(Date endDate)
    {
        this.endDate = endDate;
    }

    public String getPartName()
    {
        return partName;
    }

    public void setPartName(String partName)
    {
        this.partName = partName;
    }

    /**
     * The read flag and the other status flags are Integer values that nothing here limits to any
     * set of values; they are null when unset, so unboxing one to int throws NullPointerException.
     */
    public Integer getIsRead()
    {
        return isRead;
    }

    public void setIsRead(Integer isRead)
    {
        this.isRead = isRead;
    }

    public Integer getAssigned()
    {
        return assigned;
    }

    public void setAssigned(Integer assigned)
    {
        this.assigned = assigned;
    }

    public Integer getCancelable()
    {
        return cancelable;
    }

    public void setCancelable(Integer cancelable)
    {
        this.cancelable = cancelable;
    }

    public Integer getCompleted()
    {
        return completed;
    }

    public void setCompleted(Integer completed)
    {
        this.completed = completed;
    }

    public Integer getSendBack()
    {
        return sendBack;
    }

    public void setSendBack(Integer sendBack)
    {
        this.sendBack = sendBack;
    }

    /**
     * Holds the previous node's data as plain text, with no link to that node's record.
     */
    public String getPrePartName()
    {
        return prePartName;
    }

    public void setPrePartName(String prePartName)
    {
        this.prePartName = prePartName;
    }

    public String getPreActDefName()
    {
        return preActDefName;
    }

    public void setPreActDefName(String preActDefName)
    {
        this.preActDefName = preActDefName;
    }
}
