/*
 * Unchecked exception with a string error code; the code-table test expects it with code "0003"
 * when a query fails.
 */
package com.zenronix.newretail.toolkit.Exception;

/**
 * 带错误码的运行时异常
 */
public class TResourceException extends RuntimeException {

	private final String code;

	public TResourceException(String code, String msg) {
		super(msg);
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
