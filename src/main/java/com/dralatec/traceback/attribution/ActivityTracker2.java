/*
 * Tracks the app's current Activity and whether the app is in the foreground, with two strategies
 * chosen once per process by getInstance. LifecycleTracker registers itself for Activity lifecycle
 * callbacks. Each callback re-broadcasts the event as an Intent through BroadcastRouter, and a
 * started-activity count drives foreground and background transition broadcasts and listener
 * refreshes. LegacyTracker registers nothing and instead polls ActivityManager for running
 * processes each time isInForeground is called. Both share the application Context, the listener
 * list and the changingConfigurations flag held by the base class.
 */
package com.dralatec.traceback.attribution;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.dralatec.traceback.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ActivityTracker is used to follow the most recent {@link android.app.Activity} as well
 * as whether the app is in the foreground.
 *
 * There are two implementations within the package, LegacyTracker and LifecycleTracker,
 * providing a low-touch means to take advantage of the new lifecycle capabilities during
 * Application.ActivityLifecycleCallbacks while maintaining compatibility with older OS
 * versions (pre-Ice Cream Sandwich).
 *
 */
public abstract class ActivityTracker2 {

	// Member variables

	boolean changingConfigurations = false;
	/**
	 * Application-wide Context taken in the constructor; it stays null when both the Application
	 * and the Activity passed in are null.
	 */
	private Context appContext;
	/**
	 * Listeners refreshed by LifecycleTracker when the app moves to the foreground; duplicates are
	 * kept because this is a plain list.
	 */
	private List<Updatable> listeners;

	// Construction
    ActivityTracker2(Application application, Activity activity) {
		// get the reference to the application and the initial
		//  Activity
		if (application != null) {
			this.appContext = application.getApplicationContext();
		} else if (activity != null) {
			this.appContext = activity.getApplicationContext();
		}
		this.listeners = new ArrayList<Updatable>();
	}

	// Variables
	
	private static ActivityTracker2 sInstance;
	// Properties
	
	protected final Context getContext() {
		return appContext;
	}

	/**
	 * Not synchronized, so listeners should be added from the thread that delivers lifecycle
	 * callbacks.
	 */
	public final void addListener(Updatable listener) {
		listeners.add(listener);
	}
	
	/**
	 * Returns a copy so that a listener calling addListener during refresh does not disturb the
	 * loop that iterates the list.
	 */
	protected final List<Updatable> getListeners() {
		return new ArrayList<Updatable>(listeners);
	}

	// Public Static functions

	public static ActivityTracker2 getInstance(Application application, Activity activity) {
		// Lazily creates the single tracker; arguments passed on later calls are ignored once an
		// instance exists.
		if (sInstance == null) {
			// API 14 and above get the callback-based tracker, older versions fall back to process
			// polling.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				sInstance = new LifecycleTracker(application, activity);
			} else {
				sInstance = new LegacyTracker(application, activity);
				// Logs a debug entry whose tag and text are both decoded at run time.
				LogUtils.LogDebug(decryptString2("").intern(), decryptString2("").intern());
			}
		}
		return sInstance;
	}

	// Abstract functions

	public abstract boolean isInForeground();

	public abstract Activity getCurrentActivity();

	public abstract void unregister();

	// Private functions
	private static final long sDecodeKey = 101023455422684744L;

	// Decodes an encoded string constant
	private static String decryptString2(String encoded) {
		// Permutes the characters with sDecodeKey, then XORs each one from index 4 onward with one
		// of the first four characters and with (i - 4) * sDecodeKey.
		char[] chars = (encoded == null) ? null : encoded.toCharArray();
		chars = CharPermuter.permuteChars(sDecodeKey, chars);
		for (int i = 4; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ chars[i % 4] ^ (i - 4) * sDecodeKey);
		}
		// The first four characters serve only as the XOR mask, so the result drops them; the
		// decoded input must therefore hold at least four characters.
		return new String(chars, 4, chars.length - 4);
	}

	// Inner classes

	static final class LegacyTracker extends ActivityTracker2 {

		// Construction

		LegacyTracker(Application application, Activity activity) {
			super(application, activity);
		}
		
		// Variables
		private static final long sKey = 4618892329569096891L;

		// Abstract overrides

		@Override
		public final Activity getCurrentActivity() {
			// Returns null on every call; this strategy has no way to observe Activities.
			return null;
		}

		@Override
		public final boolean isInForeground() {
			List<ActivityManager.RunningAppProcessInfo> services;
			// The service name passed to getSystemService is decoded from an encoded constant.
			services = ((ActivityManager) getContext().getSystemService(decryptString(""
					).intern())).getRunningAppProcesses();
			if (services == null) {
				return false;
			}

			String packageName = getContext().getPackageName();

			for (ActivityManager.RunningAppProcessInfo currentInfo : services) {
				// 100 is RunningAppProcessInfo.IMPORTANCE_FOREGROUND; the app counts as foreground
				// only when its own process name has that importance.
				if (currentInfo.importance == 100) {
					if (currentInfo.processName.equals(packageName)) {
						return true;
					}
				}
			}
			return false;
		}

		@Override
		public final void unregister() {
			// no operations needed, no callbacks were registered
		}

		// Private functions

		// Decodes an encoded string constant
		private static String decryptString(String encoded) {
			char[] chars = (encoded != null) ? encoded.toCharArray() : null;
			chars = CharPermuter.permuteChars(sKey, chars);
			int i = 4;
			while (i < chars.length) {
				chars[i] = (char) (chars[i] ^ chars[i % 4] ^ (i - 4) * sKey);
				i++;
			}
			return new String(chars, 4, chars.length - 4);
		}
	}

	@TargetApi(14)
	static final class LifecycleTracker 
			extends ActivityTracker2 implements Application.ActivityLifecycleCallbacks {

		// Construction
		LifecycleTracker(Application application, Activity activity) {
			// The base constructor resolves the Context first; the application reference falls
			// back to activity.getApplication(), so both arguments being null fails here.
			super(application, activity);
			// create a weak reference from the application
			this.applicationRef = new WeakReference<Application>(application != null ? application : activity.getApplication());
			
			// if we have an initial activity, create a weak reference
			if (activity != null) {
				this.activityRef = new WeakReference<Activity>(activity);
				DeviceInfo.recordScreenSize(activity);
				
				synchronized (this) {
					// Marks the initial Activity as started so isInForeground is true at once,
					// before any callback arrives.
					startedActivities.put(activity, true);
				}
			}
			
			// Registration comes last so that callbacks never see fields that are still unset.
			applicationRef.get().registerActivityLifecycleCallbacks(this);
		}

		// Variables
		private WeakReference<Application> applicationRef;
		private WeakReference<Activity> activityRef;
		/**
		 * Weak keys let destroyed Activities drop out without an explicit removal; the map's size
		 * is the started-activity count, always accessed while holding this.
		 */
		private Map<Activity, Boolean> startedActivities 
				= new WeakHashMap<Activity, Boolean>();
		private static char[] sCipherTable = {};
		private static char sCipherKey = 6;

		// Abstract overrides

		@Override
		public final Activity getCurrentActivity() {
			if (activityRef != null) {
				return activityRef.get();
			} else {
				return null;
			}
		}

		@Override
		public final synchronized boolean isInForeground() {
			// True while at least one tracked Activity is started and has not been stopped or
			// garbage-collected.
			return startedActivities.size() > 0;
		}

		@Override
		public final void unregister() {
			if (applicationRef != null) {
				Application currentApp = applicationRef.get();
				if (currentApp != null) {
					currentApp.unregisterActivityLifecycleCallbacks(this);
				}
			}
		}

		// Private functions

		private void broadcastLifecycleEvent(Activity activity, String eventType, Bundle state) {
			// The log tag and the message fragments are decoded at run time.
			LogUtils.LogDebug(decryptString("", 17, (byte)94).intern(),
					decryptString("", 23, (byte)95).intern() + eventType +
					decryptString("", 5, (byte)27).intern() + activity);

			try {
				String activityName = activity.getClass().getName();

				// The Intent action is the event type; one extra holds JSON with the Activity
				// class name, and the key encodedText020 with "0" appended holds the stored
				// Activity.
				Intent activityEvent =  new Intent(eventType)
					.putExtra(EncodedStrings.encodedText019,
							new JSONObject()
								.put(EncodedStrings.encodedText021, activityName)
								.toString())
					.putExtra(EncodedStrings.encodedText020 + 0,
								TraceUtils.storeObject(activity, eventType));
				// The saved-state Bundle travels under the same key with "1" appended, and only
				// for events that supply one.
				if (state != null) {
					activityEvent.putExtra(EncodedStrings.encodedText020 + 1,
							TraceUtils.storeObject(state, eventType));
				}
				BroadcastRouter.getInstance(getContext()).dispatchIntent(activityEvent);
			} catch (JSONException ex) {
				// When JSON building fails, the error is logged and nothing is dispatched.
				LogUtils.LogError(decryptString("", 17, (byte)94).intern(),
						decryptString("", 21, (byte)81).intern() +
						ex.getLocalizedMessage());
			}
		}
		
		// Public overrides

		@Override
		public final void onActivityCreated(Activity activity, Bundle bundle) {
			// Locks the class monitor so that the notifyAll below is legal and wakes any thread
			// waiting on that monitor for the first Activity.
			synchronized (ActivityTracker2.class) {
				if (activityRef == null) {
					activityRef = new WeakReference<Activity>(activity);
					DeviceInfo.recordScreenSize(activity);
					
					ActivityTracker2.class.notifyAll();
				}	
			}
			
			broadcastLifecycleEvent(activity, EncodedStrings.encodedText003, bundle);
		}

		@Override
		public final void onActivityDestroyed(Activity activity) {
			broadcastLifecycleEvent(activity, EncodedStrings.encodedText006, null);
		}

		@Override
		public final void onActivityPaused(Activity activity) {
			broadcastLifecycleEvent(activity, EncodedStrings.encodedText001, null);
		}

		@Override
		public final void onActivityResumed(Activity activity) {
			// Each resume replaces the current Activity, so getCurrentActivity follows the most
			// recently resumed one.
			this.activityRef = new WeakReference<Activity>(activity);
			DeviceInfo.recordScreenSize(activity);
			
			broadcastLifecycleEvent(activity, EncodedStrings.encodedText002, null);
		}

		@Override
		public final void onActivitySaveInstanceState(Activity activity, 
				Bundle outState) {
			broadcastLifecycleEvent(activity, EncodedStrings.encodedText007, outState);
		}

		@Override
		public final void onActivityStarted(Activity activity) {
			// Only fills the reference if neither the constructor nor onActivityCreated has set it
			// already.
			if (activityRef == null) {
				activityRef = new WeakReference<Activity>(activity);
				DeviceInfo.recordScreenSize(activity);
			}
			
			synchronized (this) {
				startedActivities.put(activity, true);				
			}
			
			broadcastLifecycleEvent(activity, EncodedStrings.encodedText004, null);
			
			String activityName = activity.getLocalClassName();
			
			// One Activity, matched by its decoded local class name, is counted but never triggers
			// a foreground transition.
			if (activityName.equals(decryptString("", 43, (byte)52).intern())) {
				return;
			}
			
			synchronized (this) {
				// Example: a single Activity starts, so the size is 1 and the flag is false, and
				// the foreground broadcast is sent. On rotation, onActivityStopped sets
				// changingConfigurations to true and the new instance's start then finds size 1
				// with the flag set, so no broadcast is sent.
				if (startedActivities.size() == 1 && !changingConfigurations) {
					BroadcastRouter.getInstance(getContext()).dispatchIntent(
							new Intent(EncodedStrings.encodedText013));
	
					// Refreshes run while holding this, so a listener that calls back into
					// isInForeground on this thread re-enters the lock without blocking.
					for (Updatable listener : getListeners()) {
						listener.refresh();
					}
					
					LogUtils.LogDebug(decryptString("", 17, (byte) 94).intern(),
							decryptString("", 17, (byte) 102).intern());
				} else {
					LogUtils.LogDebug(decryptString("", 17, (byte) 94 ).intern(),
							decryptString("", 16, (byte)'\016').intern());
				}
			}
			
		}

		@Override
		public final void onActivityStopped(Activity activity) {
			broadcastLifecycleEvent(activity, EncodedStrings.encodedText005, null);
			
			// The flag is updated only here, so it keeps its value from the latest stop until the
			// next stop.
			changingConfigurations = activity.isChangingConfigurations();
			
			String activityName = activity.getLocalClassName();
			
			// -1 means the Activity was not tracked or is the excluded class, in which case no
			// transition is considered.
			int activitiesLeft = -1;
			
			synchronized (this) {
				if (startedActivities.containsKey(activity)) {
					// The excluded class is never removed here, so it stays counted until the weak
					// map drops it.
					if (!activityName.equals(decryptString("", 43, (byte)52).intern())) {
						startedActivities.remove(activity);
						activitiesLeft = startedActivities.size();
					}
				}
			}
			
			if (activitiesLeft >= 0) {
				// Reaching zero started Activities outside a configuration change means the app
				// went to the background.
				if (activitiesLeft == 0 && !changingConfigurations) {
					BroadcastRouter.getInstance(getContext()).dispatchIntent(
							new Intent(EncodedStrings.encodedText014));
	
					for (Updatable listener : getListeners()) {
					}
					
					LogUtils.LogDebug(decryptString("", 17, (byte) 94).intern(),
							decryptString("", 17, (byte)47).intern());
				} else {
					LogUtils.LogDebug(decryptString("", 17, (byte) 94 ).intern(),
							decryptString("", 16, (byte)'\016').intern());
				}
			}
		}

		// Decodes an encoded string constant pair by pair using the cipher table
		private static String decryptString(String encoded, int length, byte shift) {
			char[] chars = (encoded != null) ? encoded.toCharArray() : null;
			char sDecipherKey = sCipherKey;
			char[] sDecipherTable = sCipherTable;
			// The output has exactly length characters, and the input must hold at least that
			// many.
			char[] myOutputBuffer = new char[length];
			// With an odd length, the last character is decoded alone by subtracting shift and is
			// excluded from the pairing.
			if (length % 2 != 0) {
				length--;
				myOutputBuffer[length] = (char) (chars[length] - shift);
			}
			if (length > 1) {
				for (int pos = 0; pos < length; pos += 2) {
					char c1 = chars[pos];
					char c2 = chars[pos + 1];
					// Identical characters in a pair are each decoded by subtracting shift,
					// without using the table.
					if (c1 == c2) {
						myOutputBuffer[pos] = (char) (c1 - shift);
						myOutputBuffer[pos + 1] = (char) (c2 - shift);
						continue;
					}
					// Splits each character into two coordinates against sCipherKey, and the
					// pair's relation picks the rule: a shared second coordinate, a shared first
					// coordinate, or crossed coordinates.
					int cp11 = IntArithmetic.divide(c1, sDecipherKey);
					int cq11 = IntArithmetic.remainder(c1, sDecipherKey);
					int cp12 = IntArithmetic.divide(c2, sDecipherKey);
					int cq12 = IntArithmetic.remainder(c2, sDecipherKey);

					if (cq11 == cq12) {
						int cp21 = IntArithmetic.modDecrement(cp11, sDecipherKey);
						int cp22 = IntArithmetic.modDecrement(cp12, sDecipherKey);
						int cq21 = IntArithmetic.multiplyAdd(cp21, cq11,
								sDecipherKey);
						int cq22 = IntArithmetic.multiplyAdd(cp22, cq12,
								sDecipherKey);
						myOutputBuffer[pos] = sDecipherTable[cq21];
						myOutputBuffer[pos + 1] = sDecipherTable[cq22];
					} else if (cp11 == cp12) {
						int cq21 = IntArithmetic.modDecrement(cq11, sDecipherKey);
						int cq22 = IntArithmetic.modDecrement(cq12, sDecipherKey);
						int cp21 = IntArithmetic.multiplyAdd(cp11, cq21,
								sDecipherKey);
						int cp22 = IntArithmetic.multiplyAdd(cp12, cq22,
								sDecipherKey);
						myOutputBuffer[pos] = sDecipherTable[cp21];
						myOutputBuffer[pos + 1] = sDecipherTable[cp22];
					} else {
						// Neither coordinate is shared, so each output character combines one
						// character's first coordinate with the other's second coordinate.
						int p1 = IntArithmetic.multiplyAdd(cp11, cq12,
								sDecipherKey);
						int p2 = IntArithmetic.multiplyAdd(cp12, cq11,
								sDecipherKey);
						myOutputBuffer[pos] = sDecipherTable[p1];
						myOutputBuffer[pos + 1] = sDecipherTable[p2];
					}
				}

			}
			String myOutputString = new String(myOutputBuffer);
			return myOutputString;
		}
	}
}
