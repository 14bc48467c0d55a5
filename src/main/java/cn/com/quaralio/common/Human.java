/*
 * Mutable bean for a logged-on person: int ID, code, name, boxed unit ID, canton code and an
 * optional agent.
 */
package cn.com.quaralio.common;

/**
 * 人员（登录用户）信息
 */
public class Human {
	private int humanID;
	private String humanCode;
	private String humanName;
	/**
	 * unitID is boxed, so it can be null, whereas humanID defaults to 0.
	 */
	private Integer unitID;
	private String cantonCode;
	// 代理人
	private Human agent;

	public int getHumanID() {
		return humanID;
	}

	public void setHumanID(int humanID) {
		this.humanID = humanID;
	}

	public String getHumanCode() {
		return humanCode;
	}

	public void setHumanCode(String humanCode) {
		this.humanCode = humanCode;
	}

	public String getHumanName() {
		return humanName;
	}

	public void setHumanName(String humanName) {
		this.humanName = humanName;
	}

	public Integer getUnitID() {
		return unitID;
	}

	public void setUnitID(Integer unitID) {
		this.unitID = unitID;
	}

	public String getCantonCode() {
		return cantonCode;
	}

	public void setCantonCode(String cantonCode) {
		this.cantonCode = cantonCode;
	}

	public Human getAgent() {
		return agent;
	}

	public void setAgent(Human agent) {
		this.agent = agent;
	}
}
