/*
 * Plain bean holding a host name, IP and MAC, plus one class-wide ready flag shared by all
 * instances and settable through static methods.
 */
package cn.com.quaralio.application.bean;

public class LogonHostInfo {
	private String hostName;
	private String IP;
	private String MAC;
	
	private static boolean ready;	//类初始化完成后为true
	
	static{
		// The flag defaults to false, so this test passes on first load and the flag is switched
		// on.
		if(isNotReady())
			LogonHostInfo.setReady(true);
	}
	
	public String getMAC() {
		return MAC;
	}
	public void setMAC(String mAC) {
		MAC = mAC;
	}
	public String getHostName() {
		return hostName;
	}
	public void setHostName(String hostName) {
		this.hostName = hostName;
	}
	public String getIP() {
		return IP;
	}
	public void setIP(String iP) {
		IP = iP;
	}
	
	public static void setReady(boolean ready) {
		LogonHostInfo.ready = ready;
	}
	public static boolean isReady() {
		return ready;
	}
	public static boolean isNotReady(){
		return !isReady();
	}
}
