/*
 * Holds one statistic's result layout as a mutable bean: statID plus a position, a size and four
 * edge offsets. Each getter and setter reads or overwrites its field directly, with no checks.
 */
package cn.com.quaralio.admin.gis.bean;

public class GisStat {
	/**
	 * All eight fields are boxed Integers that start as null. A caller must null-check before
	 * unboxing, and null can mean a value was never set rather than zero.
	 */
	private Integer statID;
	private Integer resultPos;
	private Integer resultWidth;
	private Integer resultHeight;
	private Integer resultLeft;
	private Integer resultRight;
	private Integer resultTop;
	private Integer resultBottom;

	public Integer getStatID() {
		return statID;
	}

	public void setStatID(Integer statID) {
		this.statID = statID;
	}

	public Integer getResultPos() {
		return resultPos;
	}

	public void setResultPos(Integer resultPos) {
		this.resultPos = resultPos;
	}

	public Integer getResultWidth() {
		return resultWidth;
	}

	public void setResultWidth(Integer resultWidth) {
		this.resultWidth = resultWidth;
	}

	public Integer getResultHeight() {
		return resultHeight;
	}

	public void setResultHeight(Integer resultHeight) {
		this.resultHeight = resultHeight;
	}

	public Integer getResultLeft() {
		return resultLeft;
	}

	public void setResultLeft(Integer resultLeft) {
		this.resultLeft = resultLeft;
	}

	public Integer getResultRight() {
		return resultRight;
	}

	public void setResultRight(Integer resultRight) {
		this.resultRight = resultRight;
	}

	public Integer getResultTop() {
		return resultTop;
	}

	public void setResultTop(Integer resultTop) {
		this.resultTop = resultTop;
	}

	public Integer getResultBottom() {
		return resultBottom;
	}

	public void setResultBottom(Integer resultBottom) {
		this.resultBottom = resultBottom;
	}

}
