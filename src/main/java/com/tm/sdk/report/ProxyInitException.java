package com.tm.sdk.report;

/**
 * A refused start, with the code that Proxy.start returns.
 */
public final class ProxyInitException extends Exception {

	private final int errorCode;

	public ProxyInitException(String message, int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
