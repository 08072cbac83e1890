// Stand-in for Google Play in-app billing (billing service, not rebuilt): the result of one billing operation, a response code and its message.
package com.android.vending.billing;

public class IabResult {

	private final int response;
	private final String message;

	/**
	 * 0 is success; other codes are the store's (1 user canceled, 7 already owned, 8 not owned) or
	 * the helper's own, below -1000.
	 */
	public IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public int getResponse() {
		return response;
	}

	public boolean isSuccess() {
		return response == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return message + " (response: " + response + ")";
	}
}
