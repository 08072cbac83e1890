package com.ixtenix.vessel;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Remembers the activity that was last created, started or resumed. A pause keeps it, because
 * delayed work still needs an activity; it is forgotten only when that same activity is destroyed.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

	private static final ActivityTracker sInstance = new ActivityTracker();

	private Activity mCurrentActivity;

	public static ActivityTracker getInstance() {
		return sInstance;
	}

	public Activity getCurrentRunningActivity() {
		return mCurrentActivity;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		mCurrentActivity = activity;
	}

	@Override
	public void onActivityStarted(Activity activity) {
		mCurrentActivity = activity;
	}

	@Override
	public void onActivityResumed(Activity activity) {
		mCurrentActivity = activity;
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
		if (mCurrentActivity == activity) {
			mCurrentActivity = null;
		}
	}
}
