/*
 * Application base that, after the SDK's own setup, registers ActivityTracker to receive activity
 * lifecycle callbacks.
 */
package com.ixtenix.vessel;

import com.ixtenix.o7sdk.O7Application;

public abstract class O7VesselApplication extends O7Application {

	@Override
	public void onCreate() {
		super.onCreate();
		registerActivityLifecycleCallbacks(ActivityTracker.getInstance());
	}
	
}
