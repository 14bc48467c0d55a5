/*
 * Unchecked exception whose four constructors pass straight to RuntimeException, plus a static int
 * flag that is fixed when the class loads.
 */
package cn.com.quaralio.filter.exception;

public class BatchUpdateException extends RuntimeException {

	private static final long serialVersionUID = 2634543899173437300L;

	private static int flag;

	static {
		// At load the flag is still 0, so checkFlag returns 117 and the flag becomes 98.
		if (checkFlag() != 0) {
			setFlag(98);
		}
	}

	public BatchUpdateException() {
		super();
	}

	public BatchUpdateException(String message, Throwable cause) {
		super(message, cause);
	}

	public BatchUpdateException(String message) {
		super(message);
	}

	public BatchUpdateException(Throwable cause) {
		super(cause);
	}

	public static void setFlag(int flag) {
		BatchUpdateException.flag = flag;
	}

	public static int getFlag() {
		return flag;
	}

	public static int checkFlag() {
		try {
			if (getFlag() == 0)
				return 117;
		} catch (BatchUpdateException e) {
			throw e;
		}
		return 0;
	}

}
