/*
 * Unchecked business exception carrying a string error code beside its message, read back through
 * getCode.
 */
package com.zenronix.newretail.toolkit.execption;

/**
 * 带错误码的业务异常
 */
public class TkBusinessException extends RuntimeException {

	private final String code;

	public TkBusinessException(String code, String msg) {
		super(msg);
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
