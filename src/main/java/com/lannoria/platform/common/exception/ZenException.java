/*
 * Checked exception carrying a platform request's error code and message; getMessage adds the code
 * when one is given.
 */
package com.lannoria.platform.common.exception;

/**
 * 平台请求中的错误：错误码与错误信息
 */
public class ZenException extends Exception {

	private static final long serialVersionUID = 1L;

	private int errorCode;
	private String errorMessage;

	public ZenException(String errorMessage) {
		super(errorMessage);
		this.errorMessage = errorMessage;
	}

	public ZenException(int errorCode, String errorMessage) {
		// E.g. code 101 with "bad sign" gives getMessage() "101: bad sign", while
		// getErrorMessage() returns "bad sign".
		super(errorCode + ": " + errorMessage);
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

}
