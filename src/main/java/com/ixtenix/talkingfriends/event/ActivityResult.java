package com.ixtenix.talkingfriends.event;

import android.content.Intent;

/**
 * An activity result, as fired with event -9 for the parts that started the activity.
 */
public class ActivityResult {

	private final int requestCode;
	private final int resultCode;
	private final Intent data;

	public ActivityResult(int requestCode, int resultCode, Intent data) {
		this.requestCode = requestCode;
		this.resultCode = resultCode;
		this.data = data;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public int getResultCode() {
		return resultCode;
	}

	public Intent getData() {
		return data;
	}
}
