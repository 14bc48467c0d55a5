/*
 * Holds one document group's values as a mutable bean with a no-argument constructor and one
 * getter and setter per field, so callers fill it field by field. No setter checks or converts its
 * argument, and nothing here links the IDs to other objects.
 */
package cn.com.quaralio.doc.bean;

public class DocGroup
{
    private int docGroupID;
    private int recID;
    private String docGroupName;
    private int docDescription;
    private int docCount;
    private int property;
    private String addActDefName;
    private int partID;
    private int preDocID;
	/**
	 * Leaves every int field at 0 and both String fields null until a setter runs, so a 0 ID
	 * cannot be told apart from an unset one.
	 */
	public DocGroup()
	{
	}

	public int getDocGroupID() {
		return docGroupID;
	}
	public void setDocGroupID(int docGroupID) {
		this.docGroupID = docGroupID;
	}
	public int getRecID() {
		return recID;
	}
	public void setRecID(int recID) {
		this.recID = recID;
	}
	public String getDocGroupName() {
		return docGroupName;
	}
	public void setDocGroupName(String docGroupName) {
		this.docGroupName = docGroupName;
	}
	public int getDocCount() {
		return docCount;
	}
	public void setDocCount(int docCount) {
		this.docCount = docCount;
	}
	public int getProperty() {
		return property;
	}
	public void setProperty(int property) {
		this.property = property;
	}
	public String getAddActDefName() {
		return addActDefName;
	}
	public void setAddActDefName(String addActDefName) {
		this.addActDefName = addActDefName;
	}
	public int getPartID() {
		return partID;
	}
	public void setPartID(int partID) {
		this.partID = partID;
	}

    /**
     * The value is an int, the same type as the count and ID fields.
     */
    public int getDocDescription()
    {
        return docDescription;
    }

    public void setDocDescription(int docDescription)
    {
        this.docDescription = docDescription;
    }
    
    public int getPreDocID() {
        return preDocID;
    }
    public void setPreDocID(int preDocID) {
        this.preDocID = preDocID;
    }
}
