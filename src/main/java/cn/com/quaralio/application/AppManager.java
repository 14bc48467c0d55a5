/*
 * Service layer over AppDao that manages a human's logon to an application: checking rights,
 * recording and closing logon rows, telling whether the same human is active from another IP,
 * refreshing activity, plus personal settings, single sign-on URL and password retrieval. Every
 * table, column, SQL and message text comes from STRINGS, filled once by the static initializer
 * through decode. Logon rows are matched on human ID, application ID, host IP and a status value.
 * saveLogonInfo calls humanLogout before inserting, so older rows for that host are closed first.
 */
package cn.com.quaralio.application;

import cn.com.quaralio.application.bean.LogonHostInfo;
import cn.com.quaralio.common.Application;
import cn.com.quaralio.common.Human;
import cn.com.quaralio.common.ResultInfo;
import cn.com.quaralio.common.ValueUtils;
import cn.com.quaralio.util.Log;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AppManager {
	@Autowired
	private AppDao		appDao;

	/**
	 * Methods index this array directly, so the order of decoded entries must stay fixed.
	 */
	private static final String[] STRINGS;

	static {
		// Size 39 must equal the total segment count of both blobs, or the assignment below throws
		// ArrayIndexOutOfBoundsException.
		String[] strings = new String[39];
		int count = 0;
		String blob = "";
		int blobLength = blob.length();
		int segmentLength = 11;
		int key = 115;
		boolean lastBlob = false;
		int pos = -1;
		// each segment is followed by a char holding the length of the next one
		while (true) {
			// Skips the length char; with pos starting at -1 the first segment starts at 0.
			// Example: an 11-char segment at 0..10 leaves pos at 11, the length char, and the next
			// segment starts at 12.
			pos++;
			strings[count++] = decode(blob.substring(pos, pos + segmentLength), key);
			pos += segmentLength;
			if (pos < blobLength) {
				segmentLength = blob.charAt(pos);
				continue;
			}
			// The first blob's end switches to the second blob with its own first length and key;
			// the second blob's end stops the loop.
			if (lastBlob)
				break;
			lastBlob = true;
			blob = "";
			blobLength = blob.length();
			segmentLength = 3;
			key = 117;
			pos = -1;
		}
		STRINGS = strings;
	}

	/** 解码以异或掩码保存的常量字符串 **/
	private static String decode(String segment, int key) {
		// The segment must be non-empty, since the do-while touches chars[0] before checking the
		// length.
		char[] chars = segment.toCharArray();
		int i = 0;
		do {
			int mask;
			// The mask cycles over seven values by position; for i = 8, 8 % 7 = 1 gives mask 20,
			// and with key 115 the char is XORed with 115 ^ 20 = 103.
			switch (i % 7) {
				case 0:
					mask = 82;
					break;
				case 1:
					mask = 20;
					break;
				case 2:
					mask = 52;
					break;
				case 3:
					mask = 90;
					break;
				case 4:
					mask = 31;
					break;
				case 5:
					mask = 91;
					break;
				default:
					mask = 53;
					break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
			i++;
		} while (i < chars.length);
		// Interning returns the pooled instance, so equal constants share one object.
		return new String(chars).intern();
	}

	/** 设置登录应用 **/
	public void loadParams(Application app){
		appDao.loadParams(app);
	}

	/** 检测是否有应用权限 **/
	public Integer hasAppRight(Integer applicationID, Integer humanID) {
		// A DAO failure is logged and reported as 0, the same as having no right.
		Integer count = 0;
		try {
			count = appDao.hasAppRight(applicationID, humanID);
		} catch (Exception ex) {
			Log.error(ex);
		}
		return count;
	}

	/** 取消代理 **/
	public void cancelProxy(int logonID) {
		appDao.update(STRINGS[10], new Object[]{logonID});
	}

	/** 检测是否已在线 **/
	public Map<String, Object> humanOnline(LogonHostInfo hostInfo, Human human, Application app) {
		List<Map<String, Object>> logonInfos = appDao.getActiveLogons(human.getHumanID(), app.getApplicationID());
		if (logonInfos.isEmpty())
			return null;
		// Only the first active row is checked; a matching IP (case-insensitive) means this host
		// and yields null.
		Map<String, Object> one = logonInfos.get(0);
		String ip = ValueUtils.getString(one.get(STRINGS[27]));
		if (ip.equalsIgnoreCase(hostInfo.getIP()))
			return null;
		return one;
	}

	/** 更新登录信息 **/
	public void updateLogonInfo(Integer humanID, Integer applicationID, String logonIP, Integer logonResult) {
		appDao.updateLogonInfo(humanID, applicationID, logonIP, logonResult);
	}

	/** 设置登录用户的状态为活动状态 **/
	public void setActive(Integer humanID, LogonHostInfo hostInfo, Integer applicationID) {
		// The value array holds the two set values followed by the four match values; STRINGS[5]
		// is both set to 1 and matched on -1.
		appDao.update(STRINGS[8], new String[]{STRINGS[22], STRINGS[5]},
				new String[]{STRINGS[31], STRINGS[30], STRINGS[6], STRINGS[5]},
				new Object[]{new Date(), 1, humanID, hostInfo.getIP(), applicationID, -1});
	}

	/**
	 * 检测本机是否仍在线,在线时刷新活动时间
	 */
	public void amIOnline(Integer humanID, Integer applicationID, LogonHostInfo hostInfo, Map<String, Object> result) {
		List<Map<String, Object>> logonInfos = appDao.getActiveLogons(humanID, applicationID);
		// Result code -2 means no active row for this human and application.
		if (logonInfos.isEmpty()) {
			result.put(STRINGS[23], -2);
			result.put(STRINGS[21], STRINGS[20]);
			return;
		}
		Map<String, Object> one = logonInfos.get(0);
		String ip = ValueUtils.getString(one.get(STRINGS[27]));
		// Code 0 refreshes only rows whose status is 1; code -1 reports the other IP in the
		// message.
		if (ip.equalsIgnoreCase(hostInfo.getIP())) {
			result.put(STRINGS[23], 0);
			appDao.update(STRINGS[8], new String[]{STRINGS[22]}, new String[]{STRINGS[31],
					STRINGS[30], STRINGS[6], STRINGS[5]}, new Object[]{new Date(), humanID,
					hostInfo.getIP(), applicationID, 1});
		} else {
			result.put(STRINGS[23], -1);
			result.put(STRINGS[21], String.format(STRINGS[19], ip));
		}
	}

	/** 得到个人的定制信息 **/
	public Map<String, Object> getPersonalInfo(int humanID) {
		Map<String, Object> map = new HashMap<String, Object>();
		List<Map<String, Object>> list = appDao.select(STRINGS[24], STRINGS[14], humanID);
		if (list == null || list.isEmpty())
			return map;
		for (Map<String, Object> m : list) {
			// Later rows overwrite earlier ones with the same key; a null key column raises
			// NullPointerException.
			map.put(m.get(STRINGS[15]).toString(), m.get(STRINGS[2]));
		}
		return map;
	}

	/** 获取个人的界面风格 **/
	public String getPTheme(int humanID) {
		return appDao.selectForString(STRINGS[24], new String[]{STRINGS[14], STRINGS[25]}, STRINGS[26], new Object[]{
				humanID, STRINGS[12]});
	}

	/** 将登录信息写入数据库 **/
	public void saveLogonInfo(Human human, LogonHostInfo hostInfo, Integer applicationID,
			boolean isMobile) {
		Integer humanID = human.getHumanID();
		String humanCode = human.getHumanCode(), humanName = human.getHumanName();
		Integer unitID = human.getUnitID();
		String logonIP = hostInfo.getIP();
		Human agent = human.getAgent();
		// A proxy logon records the agent's name, a separator, then the human's name.
		if (agent != null)
			humanName = agent.getHumanName() + STRINGS[11] + humanName + "";
		String unitName = appDao.selectForString(STRINGS[16], new String[]{STRINGS[17]}, STRINGS[28], new Object[]{unitID});
		//注销历史数据
		humanLogout(human, hostInfo, applicationID);
		// The new row starts with 0 and -1 in its status fields and 1 or 0 for mobile.
		appDao.insert(
			STRINGS[8],
				new Object[]{humanID, humanCode, humanName, unitName, new Date(), logonIP, applicationID,
						hostInfo.getHostName(), 0, -1, isMobile ? 1 : 0 },
				STRINGS[1]);

	}

	/** 登出处理 **/
	public void humanLogout(Human human,
			LogonHostInfo hostInfo,
			Integer applicationID,
			Integer logoutResult) {
		// Null human or host does nothing; otherwise rows with status 1 for this human,
		// application and IP get the current time and zeros.
		if (human == null || hostInfo == null)
			return;
		Date logonTime = new Date();
		appDao.update(STRINGS[29], new String[]{STRINGS[3], STRINGS[33], STRINGS[5], STRINGS[22]},
				new String[]{STRINGS[31], STRINGS[6], STRINGS[30], STRINGS[5]}, new Object[]{logonTime, 0,
						0, logonTime, human.getHumanID(), applicationID, hostInfo.getIP(), 1});
	}

	/**
	 * Same as the four-argument form with 0 as the result.
	 */
	public void humanLogout(Human human, LogonHostInfo hostInfo, Integer applicationID) {
		humanLogout(human, hostInfo, applicationID, 0);
	}

	/** 应用系统单点登陆 **/
	public String getSsoURL(String appCode, String humanCode) {
		return appDao.selectForString(STRINGS[32], new String[]{STRINGS[38], STRINGS[31]}, STRINGS[37], new Object[]{
				appCode, humanCode});
	}

	/** 找回密码 **/
	public ResultInfo retrivePassword(String humanCode, String mailAddress) {
		ResultInfo result = new ResultInfo();
		String sql = STRINGS[35];
		List<Map<String, Object>> listHuman = appDao.queryForList(sql, new Object[]{humanCode});
		// Codes: -1 no such human, -2 several matches, -3 mail mismatch; a case-insensitive mail
		// match runs the update and returns the default code.
		if(listHuman.isEmpty()){
			result.setCode(-1);
			result.setMessage(STRINGS[36]);
			return result;
		}else if(listHuman.size()>1){
			result.setCode(-2);
			result.setMessage(STRINGS[9]);
			return result;
		}
		Map<String, Object> human = listHuman.get(0);
		if(human.get(STRINGS[4])!=null && mailAddress.equalsIgnoreCase((String) human.get(STRINGS[4]))){
			sql=STRINGS[18];
			appDao.update(sql, new Object[]{mailAddress,STRINGS[34],STRINGS[7]+human.get(STRINGS[0])});
			return result;
		}
		result.setCode(-3);
		result.setMessage(STRINGS[13]);
		return result;
	}
}
