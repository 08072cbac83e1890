// Stand-in for Firebase's app object (a messaging service, not available here): it records that the app was set up for the messaging service, once per process.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

	private static FirebaseApp sInstance;

	private FirebaseApp() {
	}

	/**
	 * Sets up the default app on the first call and returns it on every call.
	 */
	public static synchronized FirebaseApp initializeApp(Context context) {
		if (sInstance == null) {
			sInstance = new FirebaseApp();
		}
		return sInstance;
	}
}
