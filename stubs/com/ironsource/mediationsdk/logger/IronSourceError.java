// Stand-in for the IronSource SDK's error (outside SDK, not available here): a code and a message.
package com.ironsource.mediationsdk.logger;

public class IronSourceError {

	private final int errorCode;
	private final String errorMessage;

	public IronSourceError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public int getErrorCode() {
		return errorCode;
	}

	@Override
	public String toString() {
		return errorCode + ": " + errorMessage;
	}
}
