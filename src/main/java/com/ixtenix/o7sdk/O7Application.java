package com.ixtenix.o7sdk;

import android.app.Application;

/**
 * The application base of the SDK: it puts the TopExceptionHandler in front of the default
 * uncaught exception handler.
 */
public abstract class O7Application extends Application {

	private static TopExceptionHandler sTopExceptionHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		// a second application object in one process (as in tests) must not chain a second one
		if (previous instanceof TopExceptionHandler) {
			previous = ((TopExceptionHandler) previous).previous;
		}
		sTopExceptionHandler = new TopExceptionHandler(this, previous);
		Thread.setDefaultUncaughtExceptionHandler(sTopExceptionHandler);
	}

	public static TopExceptionHandler getTopExceptionHandler() {
		return sTopExceptionHandler;
	}
}
