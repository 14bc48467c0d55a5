/*
 * Mutable bean for one task instance: the record it belongs to, a definition ID, the participant
 * and task type, the advice text and the creation time. All fields are wrapper or reference types,
 * so a missing value stays null rather than zero.
 */
package cn.com.quaralio.workflow.bean;

import java.util.Date;

public class TaskInst
{
    //记录ID
    Integer recID;

    //环节定义ID
    Integer procDefID;

    //参与人ID
    Integer partID;

    //参与人名称
    String partName;

    //任务类型ID
    Integer taskTypeID;

    //意见
    String advice;

    //创建时间
    Date createDate;

    public Integer getRecID()
    {
        return recID;
    }

    public void setRecID(Integer recID)
    {
        this.recID = recID;
    }

    public Integer getProcDefID()
    {
        return procDefID;
    }

    public void setProcDefID(Integer procDefID)
    {
        this.procDefID = procDefID;
    }

    public Integer getPartID()
    {
        return partID;
    }

    public void setPartID(Integer partID)
    {
        this.partID = partID;
    }

    public String getPartName()
    {
        return partName;
    }

    public void setPartName(String partName)
    {
        this.partName = partName;
    }

    public Integer getTaskTypeID()
    {
        return taskTypeID;
    }

    public void setTaskTypeID(Integer taskTypeID)
    {
        this.taskTypeID = taskTypeID;
    }

    public String getAdvice()
    {
        return advice;
    }

    public void setAdvice(String advice)
    {
        this.advice = advice;
    }

    public Date getCreateDate()
    {
        // The stored Date object itself is returned, so changing it through the caller changes
        // this bean too.
        return createDate;
    }

    public void setCreateDate(Date createDate)
    {
        // The Date is kept as given, so later changes made by the caller show up here.
        this.createDate = createDate;
    }
}
