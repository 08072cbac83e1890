/*
 * Remembers the activity passed to register and hooks this instance into that activity's
 * application. From then on, each activity created, other than the watched one, sets a flag that
 * isNewActivityStarted reads. Nothing shown resets the flag, so once it is true it stays true for
 * this instance.
 */
package com.ixtenix.talkingfriends;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Watches, while registered on an activity's application, whether another activity gets created
 * (for example the one a full-screen ad opens).
 */
public class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {

	public static final String TAG = "ActivityCallbacks";

	private Activity mWatchedActivity;
	/**
	 * Volatile so that a read on another thread sees the value set in the lifecycle callback.
	 */
	private volatile boolean mNewActivityStarted = false;

	public static ActivityCallbacks create() {
		return new ActivityCallbacks();
	}

	public static void register(Activity activity, ActivityCallbacks callbacks) {
		callbacks.mWatchedActivity = activity;
		activity.getApplication().registerActivityLifecycleCallbacks(callbacks);
	}

	public static void unregister(Activity activity, ActivityCallbacks callbacks) {
		activity.getApplication().unregisterActivityLifecycleCallbacks(callbacks);
		// Cleared after unregistering so this instance holds no reference to the activity.
		callbacks.mWatchedActivity = null;
	}

	public boolean isNewActivityStarted() {
		return mNewActivityStarted;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		// A reference check, so a recreated copy of the watched activity is a new object and also
		// sets the flag.
		if (activity != mWatchedActivity) {
			mNewActivityStarted = true;
		}
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
