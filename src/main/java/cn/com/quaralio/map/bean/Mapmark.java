package cn.com.quaralio.map.bean;

import java.sql.Date;

/**
 * 地图标记
 * 
 */
public class Mapmark 
{
	private String MARKID;// 标记ID
	private String TITLE;// 标记标题
	private Integer HUMANID;// 操作人ID
	private String DESCRIPTION;// 标记附加信息
	private String WKT;// WKT格式的空间信息
	private String MARKPOINT;// 标记点要素ID

	private Date CREATEDATE;// 标记创建时间

	private static boolean flag = false;

	static 
	{
		// 未设置时置为 true
		if (isFlagClear()) 
		{
			setFlag(true);
		}
	}

	/**
	 * @return the mARKID
	 */
	public String getMARKID() 
	{
		return MARKID;
	}

	/**
	 * @param mARKID
	 *            the mARKID to set
	 */
	public void setMARKID(String mARKID) 
	{
		this.MARKID = mARKID;
	}

	/**
	 * @return the tITLE
	 */
	public String getTITLE() 
	{
		return TITLE;
	}

	/**
	 * @param tITLE
	 *            the tITLE to set
	 */
	public void setTITLE(String tITLE) 
	{
		this.TITLE = tITLE;
	}

	/**
	 * @return the hUMANID
	 */
	public Integer getHUMANID() 
	{
		return HUMANID;
	}

	/**
	 * @param hUMANID
	 *            the hUMANID to set
	 */
	public void setHUMANID(Integer hUMANID) 
	{
		this.HUMANID = hUMANID;
	}

	/**
	 * @return the dESCRIPTION
	 */
	public String getDESCRIPTION() 
	{
		return DESCRIPTION;
	}

	/**
	 * @param dESCRIPTION
	 *            the dESCRIPTION to set
	 */
	public void setDESCRIPTION(String dESCRIPTION) 
	{
		this.DESCRIPTION = dESCRIPTION;
	}

	/**
	 * @return the wKT
	 */
	public String getWKT() 
	{
		return WKT;
	}

	/**
	 * @param wKT
	 *            the wKT to set
	 */
	public void setWKT(String wKT) 
	{
		this.WKT = wKT;
	}

	/**
	 * @return the mARKPOINT
	 */
	public String getMARKPOINT() 
	{
		return MARKPOINT;
	}

	/**
	 * @param mARKPOINT
	 *            the mARKPOINT to set
	 */
	public void setMARKPOINT(String mARKPOINT) 
	{
		this.MARKPOINT = mARKPOINT;
	}

	/**
	 * @return the cREATEDATE
	 */
	public Date getCREATEDATE() 
	{
		return CREATEDATE;
	}

	/**
	 * @param cREATEDATE
	 *            the cREATEDATE to set
	 */
	public void setCREATEDATE(Date cREATEDATE) 
	{
		this.CREATEDATE = cREATEDATE;
	}

	/**
	 * @param flag
	 *            the flag to set
	 */
	public static void setFlag(boolean flag) 
	{
		Mapmark.flag = flag;
	}

	/**
	 * @return the flag
	 */
	public static boolean getFlag() 
	{
		return flag;
	}

	public static boolean isFlagClear() 
	{
		// 标记未设置时返回 true
		if (getFlag() == false) 
		{
			return true;
		}
		return false;
	}

}
