/*
 * Holds a user's preference values: page size, theme, exit confirmation flag and scanner type.
 * They are plain properties with getters and setters that do no checking.
 */
package cn.com.quaralio.main.bean;

public class PreferenceInfo {
	/**
	 * The fields are boxed types, so an unset preference reads as null rather than zero, and
	 * callers must allow for that before unboxing.
	 */
	private Integer p_num_per_page;
	private String p_theme;
	private Integer p_exit_confirm;
	private String p_scanner_type;
	/**
	 * 获取p_scanner_type
	 * @return the p_scanner_type
	 */
	public String getP_scanner_type() {
		return p_scanner_type;
	}
	/**
	 * 设置p_scanner_type
	 * @param p_scanner_type the p_scanner_type to set
	 */
	public void setP_scanner_type(String p_scanner_type) {
		this.p_scanner_type = p_scanner_type;
	}
	public Integer getP_num_per_page() {
		return p_num_per_page;
	}
	public void setP_num_per_page(Integer p_num_per_page) {
		this.p_num_per_page = p_num_per_page;
	}
	public String getP_theme() {
		return p_theme;
	}
	public void setP_theme(String p_theme) {
		this.p_theme = p_theme;
	}
	public Integer getP_exit_confirm() {
		return p_exit_confirm;
	}
	public void setP_exit_confirm(Integer p_exit_confirm) {
		this.p_exit_confirm = p_exit_confirm;
	}
	
}
