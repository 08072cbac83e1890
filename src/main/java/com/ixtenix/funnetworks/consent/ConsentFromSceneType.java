package com.ixtenix.funnetworks.consent;

/**
 * Where a consent screen was opened from, as its int mode. The modes 1 (asked the first time)
 * and 2 (asked again after the terms changed) come from the consent check itself.
 */
public enum ConsentFromSceneType {
	SETTINGS(3);

	private final int value;

	ConsentFromSceneType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
