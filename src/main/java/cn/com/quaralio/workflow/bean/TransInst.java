/*
 * Records one move in a workflow from the current node record to the next, with both node
 * definition IDs, the creation time and the related task ID. Each field is a nullable boxed value
 * or Date, read and written only through its getter and setter pair, with no checks.
 */
package cn.com.quaralio.workflow.bean;

import java.util.Date;

public class TransInst
{
    //记录ID
    Integer recID;

    //当前节点记录ID
    Integer curActID;

    //当前节点定义ID
    Integer curActDefID;

    //下个节点记录ID
    Integer nextActID;

    //下个节点定义ID
    Integer nextActDefID;

    //创建时间
    Date createDate;

    //任务ID
    Integer taskID;

    public Integer getRecID()
    {
        return recID;
    }

    public void setRecID(Integer recID)
    {
        this.recID = recID;
    }

    public Integer getCurActID()
    {
        return curActID;
    }

    public void setCurActID(Integer curActID)
    {
        this.curActID = curActID;
    }

    public Integer getCurActDefID()
    {
        return curActDefID;
    }

    public void setCurActDefID(Integer curActDefID)
    {
        this.curActDefID = curActDefID;
    }

    public Integer getNextActID()
    {
        return nextActID;
    }

    public void setNextActID(Integer nextActID)
    {
        this.nextActID = nextActID;
    }

    public Integer getNextActDefID()
    {
        return nextActDefID;
    }

    public void setNextActDefID(Integer nextActDefID)
    {
        this.nextActDefID = nextActDefID;
    }

    public Date getCreateDate()
    {
        return createDate;
    }

    /**
     * Keeps the passed Date object itself, so later changes to that object show up in this record.
     */
    public void setCreateDate(Date createDate)
    {
        this.createDate = createDate;
    }

    public Integer getTaskID()
    {
        return taskID;
    }

    public void setTaskID(Integer taskID)
    {
        this.taskID = taskID;
    }
}
