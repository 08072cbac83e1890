// Stand-in for the myTarget SDK's privacy settings (outside SDK, not available here): the user's consent, kept.
package com.my.target.common;

public final class MyTargetPrivacy {

	private static volatile boolean userConsent;

	public static void setUserConsent(boolean consent) {
		userConsent = consent;
	}

	public static boolean isUserConsent() {
		return userConsent;
	}
}
