// Stand-in of the chat SDK and its server (com.easemob), working in memory in this process.
package com.easemob.exceptions;

public class EaseMobException extends Exception {

	private final int errorCode;

	public EaseMobException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
