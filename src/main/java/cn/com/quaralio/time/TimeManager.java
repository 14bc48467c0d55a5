package cn.com.quaralio.time;

import cn.com.quaralio.main.MainDao;
import cn.com.quaralio.time.bean.ActTimeDef;
import cn.com.quaralio.time.bean.CustomTimeDef;
import cn.com.quaralio.time.bean.ProcTimeDef;
import cn.com.quaralio.time.bean.TimerInst;
import cn.com.quaralio.time.bean.TimerMode;
import cn.com.quaralio.time.bean.WorkTime;
import cn.com.quaralio.util.Log;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.PostConstruct;

import org.apache.commons.lang.time.DateUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.stereotype.Component;

@Component
public class TimeManager {
	@Autowired
	protected MainDao dao;

	// 日期对应工作日时间缓存，决定日期是否工作日，索引是日期的毫秒数
	protected final Map<Long, Integer> workDayMap = new HashMap<Long, Integer>();

	// 工作时间
	protected final List<WorkTime> workTimeList = new ArrayList<WorkTime>();

	// 默认工作时间
	protected WorkTime defaultWorkTime = new WorkTime();

	public static final long HOURS_PER_WORKDAY = 8;
	public static final long MILLIS_PER_WORKDAY = 28800000; // 8*60*60*1000

	private static final String[] STRINGS;

	// 解密字符串常量表
	static {
		String[] table = new String[51];
		int index = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = '\u0007';
		int pos = -1;
		int seed = 99;
		boolean lastPart = false;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				int key;
				switch (j % 7) {
				case 0:
					key = 89;
					break;
				case 1:
					key = 48;
					break;
				case 2:
					key = 99;
					break;
				case 3:
					key = 121;
					break;
				case 4:
					key = 111;
					break;
				case 5:
					key = 108;
					break;
				default:
					key = 99;
					break;
				}
				chars[j] = (char) (chars[j] ^ (seed ^ key));
				j++;
			} while (j < chars.length);
			table[index++] = new String(chars).intern();
			if ((pos += chunkLength) < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (lastPart) {
				break;
			}
			data = "";
			dataLength = data.length();
			chunkLength = '\u0005';
			pos = -1;
			seed = 39;
			lastPart = true;
		}
		STRINGS = table;
	}

	public void loadWorkTimeList() {
		workTimeList.clear();
		String sql = STRINGS[48];

		dao.query(sql, new ResultSetExtractor<Object>() {
			@Override
			public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
				while (rs.next()) {
					WorkTime time = new WorkTime();
					time.setAmBegin(getFragmentInMilliseconds(rs.getTimestamp(STRINGS[0])));
					time.setAmEnd(getFragmentInMilliseconds(rs.getTimestamp(STRINGS[38])));
					time.setPmBegin(getFragmentInMilliseconds(rs.getTimestamp(STRINGS[1])));
					time.setPmEnd(getFragmentInMilliseconds(rs.getTimestamp(STRINGS[25])));
					time.setValidBegin(rs.getDate(STRINGS[22]));
					time.setValidEnd(rs.getDate(STRINGS[36]));
					if (!time.is8hours()) {
						SimpleDateFormat f = new SimpleDateFormat(STRINGS[8]);
						Log.error(STRINGS[19] + rs.getString(STRINGS[42]) + STRINGS[34]);
					}
					workTimeList.add(time);
				}
				return null;
			}
		});
	}

	@PostConstruct
	protected void init() {
		loadWorkTimeList();
		SimpleDateFormat msf = new SimpleDateFormat(STRINGS[3]);
		try {
			long st = msf.parse(STRINGS[46]).getTime();
			defaultWorkTime.setAmBegin(msf.parse(STRINGS[47]).getTime() - st);
			defaultWorkTime.setAmEnd(msf.parse(STRINGS[12]).getTime() - st);
			defaultWorkTime.setPmBegin(msf.parse(STRINGS[33]).getTime() - st);
			defaultWorkTime.setPmEnd(msf.parse(STRINGS[11]).getTime() - st);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	private long getFragmentInMilliseconds(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(date.getTime());
		return DateUtils.getFragmentInMilliseconds(c, Calendar.DATE);
	}

	public void deleteCache(Date date) {
		if (date == null) {
			workDayMap.clear();
		} else {
			workDayMap.remove(date.getTime());
		}
	}

	protected boolean isWorkDay(Date date) {
		// 取日期的开始时间
		Date truncatedDate = DateUtils.truncate(date, Calendar.DATE);

		Integer isWorkDay = workDayMap.get(truncatedDate.getTime());

		// 初始化日期缓存
		if (isWorkDay == null) {
			// 查询特殊日期
			String workDayCrossYearSql = STRINGS[43];
			dao.query(workDayCrossYearSql, new Object[] { truncatedDate, truncatedDate }, new ResultSetExtractor<Object>() {
				@Override
				public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
					while (rs.next()) {
						workDayMap.put(rs.getDate(STRINGS[39]).getTime(), rs.getInt(STRINGS[16]));
					}
					return null;
				}
			});

			isWorkDay = workDayMap.get(truncatedDate.getTime());

			// 未查询到特殊日期，则按周末判断
			if (isWorkDay == null) {
				Calendar c = Calendar.getInstance();
				c.setTime(truncatedDate);
				int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
				isWorkDay = (dayOfWeek == Calendar.SUNDAY || dayOfWeek == Calendar.SATURDAY) ? 0 : 1;
			}
		}
		return isWorkDay == 1 ? true : false;
	}

	public void updateActTime(Integer recID, Integer actID, Integer actTimerSwitch) {
		ProcTimeDef ptDef = this.getProcTimeDef(recID);
		Integer timerMode = ptDef == null ? null : ptDef.getTimerMode();
		if (ptDef == null || TimerMode.NONE.equals(timerMode)) {
			return;
		}

		ActTimeDef actTimeDef = getActTimeDef(actID);
		if (actTimeDef == null) {
			return;
		}

		if (actTimerSwitch == null || actTimerSwitch == -1) {
			String sql = STRINGS[30];

			// 会签后计时
			if (actTimeDef.getAfterAssignTiming() == 1) {
				sql = sql + STRINGS[35];
			}

			// 全员到齐后计时
			if (actTimeDef.getAllJoinTiming() == 1) {
				sql = STRINGS[7];
			}

			int cnt = dao.queryForObject(sql, new Object[] { actID }, Integer.class);
			actTimerSwitch = cnt > 0 ? 1 : 0;
		}

		TimerInst inst = this.getTimerInst(recID, actID);
		if (inst == null && actTimerSwitch == 0) {
			return;
		}

		String sql = STRINGS[45];

		List<String> signer = dao.queryForList(sql, new Object[] { ptDef.getProcID(), actTimeDef.getActDefID() }, String.class);
		if (signer.isEmpty()) {
			String which = STRINGS[23];

			if (actTimeDef.getAllJoinTiming() == 1) {
				which = STRINGS[24];
			}

			if (actTimeDef.getAfterAssignTiming() == 1) {
				which = STRINGS[26];
			}
			
			String sql1 = STRINGS[27] + which + STRINGS[15];
			
			if (Objects.equals(actTimeDef.getNonCumulativeTiming(), 1)) {
				sql1 = sql1 + STRINGS[5];
			} else {
				sql1 = sql1 + STRINGS[40];
			}
			sql1 = sql1 + STRINGS[10];

			final List<TimeLine> timeLineList = new ArrayList<TimeLine>();
			dao.query(sql1, new Object[] { recID, actID }, new ResultSetExtractor<Object>() {
				@Override
				public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
					while (rs.next()) {
						timeLineList.add(new TimeLine(rs.getTimestamp(1), rs.getTimestamp(2)));
					}
					return null;
				}
			});

			this.saveResult(recID, actID, actTimerSwitch, timerMode, timeLineList, actTimeDef.getLimitTime(), actTimeDef.getWarningTime(), inst);
			return;
		}

		for (String user : signer) {
			CustomTimeDef customTimeDef = this.getCustomTimeDef(user);

			String sql3 = STRINGS[18];
			Date originalTime = dao.queryForObject(sql3, new Object[] { actID }, Date.class);
			String sql2 = STRINGS[31];
			List<TimeLine> timeLineList = new ArrayList<TimeLine>();
			dao.query(sql2, new Object[] { originalTime, originalTime, recID, user, originalTime }, new ResultSetExtractor<Object>() {
				@Override
				public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
					while (rs.next()) {
						timeLineList.add(new TimeLine(rs.getTimestamp(1), rs.getTimestamp(2)));
					}
					return null;
				}
			});

			this.saveResult(recID, actID, actTimerSwitch, timerMode, timeLineList, customTimeDef.getLimitTime(), customTimeDef.getWarningTime(), inst);
		}
	}

	private void saveResult(Integer recID, Integer actID, Integer actTimerSwitch, Integer timerMode, List<TimeLine> timeLineList, Double limitTime, Double warningTime,
			TimerInst inst) {
		double usedTime = this.calcUsedTime(timeLineList, recID, timerMode);

		if (inst == null) {
			if (actTimerSwitch == 0) {
				return;
			}
			inst = new TimerInst();
			inst.setRecID(recID);
			inst.setActID(actID);
			inst.setLimitTime(limitTime);
			inst.setWarningTime(warningTime);
			inst.setTimerMode(timerMode);
		}
		inst.setUsedTime(usedTime);
		
		if (limitTime == null) {
			return;
		}
		
		inst.setRemainTime(limitTime - inst.getUsedTime());
		inst.setTimerSwitch(actTimerSwitch);

		this.refreshTimerInst(inst);
		this.saveTimerInst(inst);
	}

	public void updateProcTime(Integer recID, Integer procTimerSwitch) {
		ProcTimeDef def = this.getProcTimeDef(recID);
		Integer timerMode = def == null ? null : def.getTimerMode();
		if (def == null || TimerMode.NONE.equals(timerMode)) {
			return;
		}

		if (procTimerSwitch == null || procTimerSwitch == -1) {
			String sql = STRINGS[29];
			int cnt = dao.queryForObject(sql, new Object[] { recID }, Integer.class);
			procTimerSwitch = cnt > 0 ? 1 : 0;
		}

		TimerInst inst = this.getTimerInst(recID, -1);
		if (inst == null && procTimerSwitch == 0) {
			return;
		}

		String sql = STRINGS[17];

		final List<TimeLine> timeLineList = new ArrayList<TimeLine>();
		dao.query(sql, new Object[] { recID }, new ResultSetExtractor<Object>() {
			@Override
			public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
				while (rs.next()) {
					timeLineList.add(new TimeLine(rs.getTimestamp(1), rs.getTimestamp(2)));
				}
				return null;
			}
		});

		Double limitTime = def.getLimitTime();
		Double warningTime = def.getWarningTime();

		this.saveResult(recID, -1, procTimerSwitch, timerMode, timeLineList, limitTime, warningTime, inst);
	}

	public List<TimeLine> getSuspendTimeLine(Integer recID) {
		String sql = STRINGS[21];
		final List<TimeLine> timeLineList = new ArrayList<TimeLine>();
		dao.query(sql, new Object[] { recID }, new ResultSetExtractor<Object>() {
			Timestamp suspend = null;
			int count = 0;

			@Override
			public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
				while (rs.next()) {
					count++;
					int tag = rs.getInt(STRINGS[9]);
					Timestamp time = rs.getTimestamp(STRINGS[13]);

					if (tag == 36) {
						suspend = time;
					} else if (tag == 37) {
						timeLineList.add(new TimeLine(suspend, time));
					}
				}

				// 未恢复的暂停计到当前时间
				if (count % 2 != 0) {
					timeLineList.add(new TimeLine(suspend, new Date()));
				}
				return null;
			}
		});
		return timeLineList;
	}

	public double calcUsedTime(List<TimeLine> timeLineList, Integer recID, Integer timerMode) {
		if (timeLineList.isEmpty()) {
			return 0;
		}
		List<TimeLine> result = new ArrayList<TimeLine>();
		mergeTimeLine(timeLineList, result);

		List<TimeLine> suspendList = getSuspendTimeLine(recID);
		if (!suspendList.isEmpty()) {
			List<TimeLine> result2 = new ArrayList<TimeLine>();
			cutTimeLine(result, suspendList, result2);
			result = result2;
		}

		double usedTime = 0;
		for (TimeLine tl : result) {
			usedTime += getElapsedTime(tl.start, tl.end, timerMode);
		}

		if (usedTime < 0) {
			usedTime = 0;
		}

		return usedTime;
	}

	public double getElapsedTime(Date start, Date end, Integer timerMode) {
		double elapsedTime = 0;
		if (TimerMode.CALENDAR_DAY.equals(timerMode)) {
			elapsedTime = (end.getTime() - start.getTime()) / (60 * 60 * 24 * 1000d);
			return elapsedTime;
		}

		long startOffset = 0, endOffset = 0;

		// 设置开始日期工作时间偏移量
		if (isWorkDay(start)) {
			long hmsm = DateUtils.getFragmentInMilliseconds(start, Calendar.DATE);
			WorkTime w = getWorkTime(start);
			long am_start = w.getAmBegin();
			long am_end = w.getAmEnd();
			long pm_start = w.getPmBegin();
			long pm_end = w.getPmEnd();
			if (hmsm <= am_start) {
				startOffset = 0;
			} else if (hmsm > am_start && hmsm <= am_end) {
				startOffset = hmsm - am_start;
			} else if (hmsm > am_end && hmsm <= pm_start) {
				startOffset = am_end - am_start;
			} else if (hmsm > pm_start && hmsm <= pm_end) {
				startOffset = am_end - am_start + hmsm - pm_start;
			} else {
				startOffset = HOURS_PER_WORKDAY * 60 * 60 * 1000;
			}
		}

		// 更新结束时间偏移量
		if (isWorkDay(end)) {
			long hmsm = DateUtils.getFragmentInMilliseconds(end, Calendar.DATE);
			WorkTime w = getWorkTime(end);
			long am_start = w.getAmBegin();
			long am_end = w.getAmEnd();
			long pm_start = w.getPmBegin();
			long pm_end = w.getPmEnd();
			if (hmsm <= am_start) {
				endOffset = HOURS_PER_WORKDAY * 60 * 60 * 1000;
			} else if (hmsm > am_start && hmsm <= am_end) {
				endOffset = pm_end - pm_start + am_end - hmsm;
			} else if (hmsm > am_end && hmsm <= pm_start) {
				endOffset = pm_end - pm_start;
			} else if (hmsm > pm_start && hmsm <= pm_end) {
				endOffset = pm_end - hmsm;
			} else {
				endOffset = 0;
			}
		}

		// 按日累计工作日的全天工作时长
		Date truncatedStart = DateUtils.truncate(start, Calendar.DATE);
		Date truncatedEnd = DateUtils.addDays(DateUtils.truncate(end, Calendar.DATE), 1);
		for (Date date = truncatedStart; date.before(truncatedEnd); date = DateUtils.addDays(date, 1)) {
			elapsedTime += isWorkDay(date) ? HOURS_PER_WORKDAY * 60 * 60 * 1000 : 0;
		}

		elapsedTime = elapsedTime - startOffset - endOffset;
		if (timerMode.equals(TimerMode.WORKING_HOUR)) {
			elapsedTime /= 1000 * 60 * 60; // 获取小时
		} else { // 默认为工作日
			elapsedTime /= MILLIS_PER_WORKDAY; // 获取天
		}

		return elapsedTime;
	}

	protected WorkTime getWorkTime(Date date) {
		for (WorkTime time : workTimeList) {
			if (date.compareTo(time.getValidBegin()) >= 0 && date.compareTo(time.getValidEnd()) <= 0) {
				return time;
			}
		}
		return defaultWorkTime;
	}

	public ProcTimeDef getProcTimeDef(Integer recID) {
		String sql = STRINGS[32];
		List<ProcTimeDef> list = dao.query(sql, new Object[] { recID }, new BeanPropertyRowMapper<ProcTimeDef>(ProcTimeDef.class));
		return !list.isEmpty() ? list.get(0) : null;
	}

	public ActTimeDef getActTimeDef(Integer actID) {
		String sql = STRINGS[28];
		List<ActTimeDef> list = dao.query(sql, new Object[] { actID }, new BeanPropertyRowMapper<ActTimeDef>(ActTimeDef.class));
		return !list.isEmpty() ? list.get(0) : null;
	}

	public CustomTimeDef getCustomTimeDef(String timerId) {
		String sql = STRINGS[14];
		List<CustomTimeDef> timerList = dao.query(sql, new Object[] { timerId }, new BeanPropertyRowMapper<CustomTimeDef>(CustomTimeDef.class));
		return !timerList.isEmpty() ? timerList.get(0) : null;
	}

	public TimerInst getTimerInst(Integer recID, Integer actID) {
		String sql = STRINGS[6];
		List<TimerInst> list = dao.query(sql, new Object[] { recID, actID }, new BeanPropertyRowMapper<TimerInst>(TimerInst.class));
		return !list.isEmpty() ? list.get(0) : null;
	}

	public void saveTimerInst(TimerInst inst) {
		int cnt = dao.update(STRINGS[2], new String[] { STRINGS[44], STRINGS[49] }, null, inst);
		if (cnt == 0) {
			dao.insert(STRINGS[2], TimerInst.class, inst, null);
		}
	}

	class TimeLine {
		Date start;
		Date end;

		public TimeLine(Date start, Date end) {
			this.start = start;
			this.end = end;
		}
	}
	
	/**
	 * 合并重叠的时间段
	 * @param list 需要处理的时间段列表
	 * @param result 处理结果
	 */
	public void mergeTimeLine(List<TimeLine> list, List<TimeLine> result) {
		int size = list.size();
		TimeLine current = list.get(0);
		Date start = current.start;
		Date end = current.end;
		for (int i = 1; i < size; i++) {
			current = list.get(i);
			if (current != null && current.start.compareTo(end) <= 0) {
				if (current.end.compareTo(end) > 0) {
					end = current.end;
				}
			} else {
				result.add(new TimeLine(start, end));
				start = current.start;
				end = current.end;
			}
		}
		result.add(new TimeLine(start, end));
	}
	
	/**
	 * 计时区间的暂停时间切割
	 * @param org 计时时间段列表
	 * @param remove 需去除的时间片段
	 * @param result 切割后的时间段
	 */
	public void cutTimeLine(List<TimeLine> org, List<TimeLine> remove, List<TimeLine> result) {
		result.addAll(org);
		for (TimeLine r : remove) {

			List<TimeLine> l = new ArrayList<TimeLine>();
			for (TimeLine x : result) {
				// 若不重叠，保留区间
				if (!(x.start.compareTo(r.end) < 0 && x.end.compareTo(r.start) > 0)) {
					l.add(x);

				} else {
					if (x.start.before(r.start)) {
						l.add(new TimeLine(x.start, r.start));
					}
					if (x.end.after(r.end)) {
						l.add(new TimeLine(r.end, x.end));
					}
				}
			}
			result.clear();
			result.addAll(l);
		}
	}

	public String getDisplyValue(Double millis, Integer timerMode) {
		String result = "";
		NumberFormat f = new DecimalFormat(STRINGS[41]);

		int millis_floor = (int) Math.floor(millis);
		double fractionDigit = (millis - millis_floor) < 0.25 ? 0 : ((millis - millis_floor) >= 0.25 && (millis - millis_floor) < 0.75) ? 0.5 : 1;
		// 按0.5取整
		double rounded = millis_floor + fractionDigit;
		String formatted = f.format(rounded);

		if (TimerMode.WORKING_HOUR.equals(timerMode)) {
			double hours = rounded;
			int workdays = (int) (millis_floor / HOURS_PER_WORKDAY);
			if (workdays != 0) {
				result += workdays + "";
				hours -= workdays * HOURS_PER_WORKDAY;
			}

			if (hours != 0) {
				result += hours + STRINGS[20];
			}

			if ("".equals(result)) {
				result = STRINGS[4];
			}
		} else {
			result += formatted + "";
		}
		result = result.replace(STRINGS[37], "");

		return result;
	}

	public Integer getTimeState(Double limitTime, Double warningTime, Double usedTime) {
		if (limitTime == null) {
			return null;
		}

		// 已超时
		if (usedTime >= limitTime) {
			return 3;
		}

		// 预警
		if (warningTime != null && usedTime >= warningTime) {
			return 2;
		}

		return 1;
	}

	public void refreshTimerInst(TimerInst inst) {
		inst.setTimeState(getTimeState(inst.getLimitTime(), inst.getWarningTime(), inst.getUsedTime()));
		inst.setUsedTimeStr(getDisplyValue(inst.getUsedTime(), inst.getTimerMode()));
		inst.setRemainTime(inst.getLimitTime() - inst.getUsedTime());
		inst.setRemainTimeStr(getDisplyValue(inst.getRemainTime(), inst.getTimerMode()));
		inst.setLastUpdate(new Date());
	}

	private static int[] flags;

	public static int[] getFlags() {
		return flags;
	}

	public static void setFlags(int[] flags) {
		TimeManager.flags = flags;
	}

	public void fixTime(Integer recID) {
		updateProcTime(recID, -1);

		for (Integer actID : dao.queryForList(STRINGS[50], new Object[] { recID }, Integer.class)) {
			updateActTime(recID, actID, -1);
		}
	}
}
