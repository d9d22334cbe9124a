/*
 * Checked exception that carries an integer error code with its message. The no-argument
 * constructor uses ERROR_CODE_1, and the code-only constructor builds its message from the code,
 * so code -3 gives "error code is -3".
 */
package com.garrobex.ddt.event.error;

public class EventException extends Exception {

	public static final int ERROR_CODE_1 = -1;
	public static final int ERROR_CODE_2 = -2;
	public static final int ERROR_CODE_3 = -3;
	public static final int ERROR_CODE_4 = -4;
	public static final int ERROR_CODE_5 = -5;
	public static final int ERROR_CODE_6 = -6;
	public static final int ERROR_CODE_7 = -7;
	public static final int ERROR_CODE_8 = -8;

	private int errorCode;

	public EventException() {
		this(ERROR_CODE_1);
	}

	public EventException(int code) {
		super("error code is " + code);
		this.errorCode = code;
	}

	public EventException(int code, String message) {
		super(message);
		this.errorCode = code;
	}

	public int getErrorCode() {
		return errorCode;
	}

}
