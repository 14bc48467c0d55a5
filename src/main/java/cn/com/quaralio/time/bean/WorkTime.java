/*
 * Holds a work-time schedule: an ID, morning and afternoon begin and end times as longs, and a
 * validity date range. is8hours sums both spans and checks for exactly eight hours.
 */
package cn.com.quaralio.time.bean;

import cn.com.quaralio.common.CommonDao;

import java.util.Date;

public class WorkTime {
	protected int id;
	protected long amBegin;
	protected long amEnd;
	protected long pmBegin;
	protected long pmEnd;
	protected Date validBegin;
	protected Date validEnd;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public long getAmBegin() {
		return amBegin;
	}
	public void setAmBegin(long amBegin) {
		this.amBegin = amBegin;
	}
	public long getAmEnd() {
		return amEnd;
	}
	public void setAmEnd(long amEnd) {
		this.amEnd = amEnd;
	}
	public long getPmBegin() {
		return pmBegin;
	}
	public void setPmBegin(long pmBegin) {
		this.pmBegin = pmBegin;
	}
	public long getPmEnd() {
		return pmEnd;
	}
	public void setPmEnd(long pmEnd) {
		this.pmEnd = pmEnd;
	}
	public Date getValidBegin() {
		return validBegin;
	}
	public void setValidBegin(Date validBegin) {
		this.validBegin = validBegin;
	}
	public Date getValidEnd() {
		return validEnd;
	}
	public void setValidEnd(Date validEnd) {
		this.validEnd = validEnd;
	}
	public boolean is8hours() {
		// The spans must be in milliseconds for this to mean eight hours: 9:00–12:00 plus
		// 13:00–18:00 gives 10,800,000 + 18,000,000 = 28,800,000, which returns true.
		long eightHours = 1000*60*60*8;
		long dayHours = amEnd - amBegin + pmEnd - pmBegin; 
		String marker = TimerInst.getMarker();
		boolean is8 =  dayHours == eightHours;
		// Since TimerInst's static block sets the marker, this branch runs only after
		// setMarker(null), and it then raises CommonDao's state by one.
		if(marker == null) {
			int i=CommonDao.getState();
			CommonDao.setState(++i);
		}
		return is8;
	}


}
