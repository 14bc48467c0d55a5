/*
 * Value object describing a lock: locker ID, locker name, an execution date string and a mode from
 * the integer constants 0, 1 and 2. getNone builds a mode-0 instance whose name is decoded once at
 * class load. A static flag, false after class initialisation, decides whether each three-argument
 * construction also increments the shared counter in CommonDao.
 */
package cn.com.quaralio.form.bean;

import cn.com.quaralio.common.CommonDao;

public class LockInfo {
	public final static Integer LOCK_NONE = 0;
	public final static Integer LOCK_SELF = 1;
	public final static Integer LOCK_OTHER = 2;
	
	/**
	 * Name given to the lock returned by getNone, produced by descramble in the static block.
	 */
	private final static String NONE_NAME;
	private Integer lockerID;
	private String lockerName;
	private String execDate;
	private Integer lockMode;

	private static boolean flag;

	static {
		// The flag starts false, so constructions leave CommonDao's counter unchanged unless
		// setFlag(true) is called later.
		setFlag(false);
		NONE_NAME = descramble("");
	}

	public LockInfo(){}
	public LockInfo(Integer lockerID,String lockerName,Integer lockMode){
		this.lockerID =lockerID;
		boolean flagged = isFlag();
		this.lockerName =lockerName;
		this.lockMode = lockMode;
		if (flagged) {
			CommonDao.setState(CommonDao.getState()+1);
		}
	}
	
	
	/**
	 * Builds a new instance on each call, so a caller may change it without affecting others;
	 * execDate stays null.
	 */
	public static LockInfo getNone(){
		return new LockInfo(0,NONE_NAME,LOCK_NONE);
	}
	
	public Integer getLockerID() {
		return lockerID;
	}
	public void setLockerID(Integer lockerID) {
		this.lockerID = lockerID;
	}
	public String getLockerName() {
		return lockerName;
	}
	public void setLockerName(String lockerName) {
		this.lockerName = lockerName;
	}
	public String getExecDate() {
		return execDate;
	}
	public void setExecDate(String execDate) {
		this.execDate = execDate;
	}
	public Integer getLockMode() {
		return lockMode;
	}
	public void setLockMode(Integer lockMode) {
		this.lockMode = lockMode;
	}

	public static void setFlag(boolean flag) { LockInfo.flag = flag; }

	public static boolean isFlag() { return flag; }

	/**
	 * Same result as !isFlag().
	 */
	public static boolean isNotFlag() {
		if(!isFlag())
			return true;
		return false;
	}

	// stored strings are xor-scrambled with the seed and a key cycling every 7 positions
	private static String descramble(String encoded) {
		// Each char is XORed with 107 XOR keyAt(i), and XOR undoes itself, so running the routine
		// on its own output gives back the input.
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ (107 ^ keyAt(i)));
		}
		return new String(chars).intern();
	}

	private static int keyAt(int position) {
		// The key repeats every 7 positions: position 9 gives 9 % 7 = 2, the same key as position
		// 2.
		switch (position % 7) {
		case 0: return 98;
		case 1: return 78;
		case 2: return 100;
		case 3: return 37;
		case 4: return 47;
		case 5: return 86;
		default: return 26;
		}
	}
	
}
