// Stand-in for Google Play in-app billing (billing service, not rebuilt): a billing operation that failed, with its result.
package com.android.vending.billing;

public class IabException extends Exception {

	private final IabResult result;

	public IabException(int response, String message) {
		super(message);
		this.result = new IabResult(response, message);
	}

	public IabResult getResult() {
		return result;
	}
}
