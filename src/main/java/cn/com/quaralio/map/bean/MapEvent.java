/*
 * Carries a map event's zone ID, item ID and operator ID on top of EventObject's source and type;
 * two constructors also change static state elsewhere.
 */
package cn.com.quaralio.map.bean;

import cn.com.quaralio.common.CommonDao;
import cn.com.quaralio.main.EventObject;

/**
 * 地图事件
 */
public class MapEvent extends EventObject 
{
	protected String zoneID;
	protected String id;
	protected int humanID;
	
	public int getHumanID() {
		return humanID;
	}

	public void setHumanID(int humanID) {
		this.humanID = humanID;
	}

	public String getZoneID() {
		return zoneID;
	}

	public void setZoneID(String zoneID) {
		this.zoneID = zoneID;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public MapEvent(Object source, String type, String zoneID, String id) 
	{
		super(source, type);
		
		boolean flag = Mapmark.getFlag();
		
		this.id = id;
		this.zoneID = zoneID;
		
		// Only when flagCode() returns 0, this inverts Mapmark's static flag, using the value read
		// before the fields were set.
		if (CommonDao.flagCode() == 0) 
		{
			Mapmark.setFlag(!flag);
		}
	}
	
	public MapEvent(Object source, String type, String zoneID, String id, int humanID) 
	{
		super(source, type);
		
		boolean flag = Mapmark.getFlag();
		
		this.id = id;
		this.zoneID = zoneID;
		this.humanID = humanID;
		
		// Runs only while the Mapmark flag is false and stores flagCode() plus one, e.g. a
		// flagCode of 3 makes setState(4).
		if (!flag) 
		{
			int jCount = CommonDao.flagCode();
			CommonDao.setState(++jCount);
		}
	}
	
	
	public MapEvent(Object source, String type) 
	{
		super(source, type);
	}

	public MapEvent(Object source, String type, String id) 
	{
		super(source, type);
		
		this.id = id;
	}

}
