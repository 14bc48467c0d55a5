/*
 * Plain bean pairing a participant ID with its name; the fields are package-private and otherwise
 * reached through the getters and setters.
 */
package cn.com.quaralio.workflow.bean;

public class Participant
{
    //参与人ID
    Integer partID;

    //参与人名称
    String partName;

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
}
