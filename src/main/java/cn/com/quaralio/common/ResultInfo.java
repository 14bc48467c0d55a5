/*
 * Return envelope for operations, built through constructors that set code, code and message, or
 * code, message and data.
 */
package cn.com.quaralio.common;

/**
 * 操作结果信息
 * <p>code为0表示成功，负数表示失败；message为提示信息；data为返回的数据
 */
public class ResultInfo {
	private Integer code;
	private String message;
	private Object data;

	/**
	 * Leaves code null; ApplicationController.logout returns this form, so its code is null rather
	 * than 0.
	 */
	public ResultInfo() {
	}

	public ResultInfo(Integer code) {
		this.code = code;
	}

	public ResultInfo(Integer code, String message) {
		this.code = code;
		this.message = message;
	}

	/**
	 * ApplicationController.getSsoURL uses this form with the URL as the message and the token as
	 * the data.
	 */
	public ResultInfo(Integer code, String message, Object data) {
		this.code = code;
		this.message = message;
		this.data = data;
	}

	public Integer getCode() {
		return code;
	}

	public void setCode(Integer code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
