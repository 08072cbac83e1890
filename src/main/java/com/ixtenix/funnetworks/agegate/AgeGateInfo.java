/*
 * Keeps the user's age gate answer, birth year and gender in the "com.ixtenix.agegate"
 * preferences, and decides from them whether age-dependent features and tracking may run, using a
 * server response cached under "jsonResponse". setUserBirthYear is the central path: it reads the
 * cached response, judges the birth year as passed, failed or pending through isUserOldEnough, and
 * writes the result through setAgeGateState. It then reports state and threshold changes as
 * BigQuery events and posts event -1200 on the main thread. verifyAgeGateStateFromGrid runs that
 * path again with the stored year, unless the response carries a new force id, in which case it
 * only schedules a forced re-show. Static helpers read the same preferences without an instance,
 * and canTrackAppsFlyer combines the stored result with the advertising ID setting, GDPR consent
 * and a separate "AdTracking" preference.
 */
package com.ixtenix.funnetworks.agegate;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.ixtenix.funnetworks.analytics.bigquery.BigQueryEvent;
import com.ixtenix.funnetworks.analytics.bigquery.BigQueryTracker;
import com.ixtenix.funnetworks.consent.ConsentTool;
import com.ixtenix.funnetworks.grid.GridManager;
import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.funnetworks.util.NonObfuscatable;
import com.ixtenix.funnetworks.util.Util;
import com.ixtenix.talkingfriends.event.EventBus;

import java.io.IOException;
import java.util.Calendar;

import org.codehaus.jackson.annotate.JsonProperty;

public class AgeGateInfo implements NonObfuscatable {
	/**
	 * Separate preference file that holds only the in-app ad tracking switch, kept apart from the
	 * age gate preferences.
	 */
	private static final String TRACKING_PREF_FILE = "AdTracking";

	private static final String CANT_TRACK_ENABLED_KEY = "enabled";

	/**
	 * Default legal age for the local check, and for LegalAgeLimit when the response omits one; a
	 * user passes only when strictly older than it.
	 */
	final private static int COMMON_AGE_ADULT = 13;
	final private static String TAG = AgeGateInfo.class.getSimpleName();


	/**
	 * Returns 1 for never used, 2 for a forced show, and 0 otherwise. A cancelled gate reaches the
	 * default branch, so it yields 0 and is not shown again from here.
	 */
	public static int mustShowAgeGate(Context context) {
		AgeGateState state = getAgeGateState(context);
		switch (state) {
			default:
			case AGE_GATE_PASSED:
			case AGE_GATE_FAILED:
			case AGE_GATE_GRID_LIMIT_PENDING:
				return 0;

			case AGE_GATE_NEVER_USED:
				Logger.debug("==AgeGate==", "Show AgeGate");
				return 1;

			case AGE_GATE_FORCE_SHOW:
				Logger.debug("==AgeGate==", "AgeGate forced");
				return 2;
		}
	}
    
    /**
     * Shape of the cached server response; a field stays null when its JSON object is absent, and
     * every caller checks for that before use.
     */
    protected static class GridJSON implements NonObfuscatable {
        @JsonProperty("uD")
        public CrossAppStatus regionalStatus = null;
        
        @JsonProperty("pC")
        public LegalAgeLimit ageLimit = null;

		/**
		 * legalAge falls back to 13 when its key is absent; a forceAgeGateId that differs from the
		 * stored one triggers a forced re-show in verifyAgeGateStateFromGrid.
		 */
		public static class LegalAgeLimit implements NonObfuscatable {
			@JsonProperty("aGL")
			public int legalAge = COMMON_AGE_ADULT;

			@JsonProperty("ePLT")
			public boolean enforcePlatformLimit = false;

			@JsonProperty("fAG")
			public String forceAgeGateId = null;
		}
		
        /**
         * Only the presence of these strings is tested, by didFailAgeGateInOtherApps and
         * canPassGender, never their content.
         */
        public static class CrossAppStatus implements NonObfuscatable {
            @JsonProperty("aGBY")
            public String failedInOtherApps = null;
            @JsonProperty("aGG")
            public String genderGatePassed = null;
        }
    }

	
	/**
	 * Read back by getAdTrackingEnabledStatus, which canTrackAppsFlyer consults only outside GDPR
	 * countries.
	 */
	public static void setAdTrackingEnabledStatus(boolean enabled, Context context) {
		SharedPreferences prefs = context.getSharedPreferences(TRACKING_PREF_FILE, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putBoolean(CANT_TRACK_ENABLED_KEY, enabled).apply();
	}

	/**
	 * Any stored force id counts, including one already handled, because
	 * verifyAgeGateStateFromGrid keeps the last id it received.
	 */
	private boolean isForceAgeGate() {
		SharedPreferences agegatePrefs = mContext.getSharedPreferences("com.ixtenix.agegate", Context.MODE_PRIVATE);
		String forcedId = agegatePrefs.getString("forceAgeGateId", null);
		return forcedId != null;
	}

	/**
	 * Determines if gender gate should be shown to the user.
	 *
	 * @return boolean true if gender gate should be shown. False otherwise.
	 */
	public boolean mustShowGenderGate() {
		// Uses the fixed adult age rather than the server limit, so it gives an answer before any
		// response arrives; a stored year of 0 yields false.
		if (isUserOldEnoughLocal(getAgeGateYearOfBirth())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Unknown integers map to UNDEFINED, which removes the stored gender instead of writing a
	 * value.
	 */
	public void setUserGender(int gender) {
		setAgeGateUserGender(GenderGateState.getGenderGateStateByValue(gender));
	}

	public AgeGateInfo(Context context) {
		super();
		this.mContext = context;
	}
	
	/**
	 * Leaves mContext null; only the Context constructor sets it.
	 */
	private AgeGateInfo() { 
		
	}
	
	public boolean didFailAgeGateInOtherApps() {
		return didFailAgeGateInOtherApps(mContext);
	}

	/**
	 * A read error is printed and treated like an absent flag, so the result is false.
	 */
	public static boolean didFailAgeGateInOtherApps(Context context) {
		try { 
			GridJSON result = Util.JSONToObj(context, "jsonResponse", GridJSON.class);
			return result != null && result.regionalStatus != null && result.regionalStatus.failedInOtherApps != null;
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		
		return false;
	}

	/**
	 * Returns false when the response or its age limit is missing or unreadable, or when no birth
	 * year is stored (0).
	 */
	public boolean canPassAge() {
		try {
			GridJSON result = Util.JSONToObj(mContext, "jsonResponse", GridJSON.class);

			if (result != null && result.ageLimit != null) {
				int age = getAgeGateYearOfBirth();
				return isUserOldEnough(age, result);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean canPassGender() {
		try {
			GridJSON result = Util.JSONToObj(mContext, "jsonResponse", GridJSON.class);

			// Only the presence of the flag matters; an empty string still counts as passed.
			if (result != null && result.regionalStatus != null && result.regionalStatus.genderGatePassed != null) {
				return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	public void setAgeGateState(AgeGateState state, int birthYear) {
		Logger.debug("==AgeGate==", "Setting Age gate state: %s; Year of birth: %s", state, birthYear);

		SharedPreferences agegatePrefs = mContext.getSharedPreferences("com.ixtenix.agegate", Context.MODE_PRIVATE);

		// When the state is unchanged, nothing is written, so the birth year is not updated
		// either. A cancel is recorded only over NEVER_USED, so it never overwrites a real answer.
		if (state.getValue() == agegatePrefs.getInt("ageGateResponse", AgeGateState.AGE_GATE_NEVER_USED.getValue())) {
			// Age gate was already set to this state, so we are not writing anything.
			return;
		} else if (state == AgeGateState.AGE_GATE_CANCELLED && agegatePrefs.getInt("ageGateResponse", AgeGateState.AGE_GATE_NEVER_USED.getValue()) != AgeGateState.AGE_GATE_NEVER_USED.getValue()) {
			// Skip age gate cancelled since the age gate was already answered.
			return;
		}

		Editor editor = agegatePrefs.edit();
		// State and year go through one editor, so they are applied together.
		editor.putInt("ageGateResponse", state.getValue());
		editor.putInt("ageGateYearOfBirth", birthYear);
		editor.apply();
	}


	public int getAgeGateYearOfBirth() {
		Logger.debug("==AgeGate==", "Getting year of birth from shared prefs");
		SharedPreferences agegatePrefs = mContext.getSharedPreferences("com.ixtenix.agegate", Context.MODE_PRIVATE);
		// 0 is the "no year known" marker, and every age check treats it as failing.
		return agegatePrefs.getInt("ageGateYearOfBirth", 0);
	}


	public void setAgeGateUserGender(GenderGateState gg) {
		Logger.debug("==AgeGate==", "Setting gender: %s", gg);
		SharedPreferences agegatePrefs = mContext.getSharedPreferences("com.ixtenix.agegate", Context.MODE_PRIVATE);

		// UNDEFINED is represented by the absence of the key; getAgeGateUserGender maps that back
		// to UNDEFINED through its default.
		if (gg != GenderGateState.GENDER_GATE_UNDEFINED) {
			Editor editor = agegatePrefs.edit();
			editor.putInt("ageGateGender", gg.getValue()).apply();
		} else {
			agegatePrefs.edit().remove("ageGateGender").apply();
		}
	}

	public GenderGateState getAgeGateUserGender() {
		SharedPreferences agegatePrefs = mContext.getSharedPreferences("com.ixtenix.agegate", Context.MODE_PRIVATE);

		return GenderGateState.getGenderGateStateByValue(agegatePrefs.getInt("ageGateGender", GenderGateState.GENDER_GATE_UNDEFINED.getValue()));
	}

	public AgeGateState getAgeGateState()
	{
		SharedPreferences agegatePrefs = mContext.getSharedPreferences("com.ixtenix.agegate", Context.MODE_PRIVATE);
		AgeGateState state = AgeGateState.getAgeGateStateByValue(agegatePrefs.getInt("ageGateResponse", AgeGateState.AGE_GATE_NEVER_USED.getValue()));
		Logger.debug("==AgeGate==", "Response: %s", state);
		return state;
	}

	/**
	 * Static twin of getAgeGateState for callers without an instance; both default to NEVER_USED
	 * when nothing is stored.
	 */
	public static AgeGateState getAgeGateState(Context context)
	{
		SharedPreferences agegatePrefs = context.getSharedPreferences("com.ixtenix.agegate", Context.MODE_PRIVATE);
		AgeGateState state = AgeGateState.getAgeGateStateByValue(agegatePrefs.getInt("ageGateResponse", AgeGateState.AGE_GATE_NEVER_USED.getValue()));
		Logger.debug("==AgeGate==", "Response: %s", state);
		return state;
	}

	/**
	 * With legalAge 13, a birth year 13 years before the current one gives age 13, which is not
	 * greater, so the check fails; 14 years earlier passes. Only years are subtracted, so
	 * birthdays are ignored.
	 */
	private boolean isUserOldEnough(int birthYear, GridJSON result) {
	    if (birthYear == 0) {
	        return false;
        }
		// A missing response or age limit fails the check instead of falling back to the default
		// age.
		if (result != null && result.ageLimit != null) {
			Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);
			int age = year - birthYear;
			return (age > result.ageLimit.legalAge);
		} else {
			Logger.debug("==AgeGate==", "isUserOldEnough BE data missing, age gate should fail");
			return false;
		}
	}

    private boolean isUserOldEnoughLocal(int birthYear) {
	    // check against the common adult age, without grid data
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int age = year - birthYear;

        // Year 0 means unknown; without this check the subtraction would give the whole current
        // year as the age, and the user would pass.
        if (birthYear == 0) {
            return false;
        }

		if (age > COMMON_AGE_ADULT) {
			return true;
		} else {
			return false;
		}
    }


	/**
	 * True only for PASSED; failed, pending, cancelled, forced and never used all read as false,
	 * and canTrackAppsFlyer relies on this.
	 */
	public static boolean getStoredAgeGatePassed(Context context) {
		SharedPreferences agegatePrefs = context.getSharedPreferences("com.ixtenix.agegate",
				Context.MODE_PRIVATE);
		return agegatePrefs.getInt("ageGateResponse", AgeGateState.AGE_GATE_NEVER_USED.getValue()) ==
				AgeGateState.AGE_GATE_PASSED.getValue();
	}

	public static boolean getStoredAgeGateForceShow(Context context) {
		SharedPreferences agegatePrefs = context.getSharedPreferences("com.ixtenix.agegate",
				Context.MODE_PRIVATE);
		return agegatePrefs.getInt("ageGateResponse", AgeGateState.AGE_GATE_NEVER_USED.getValue()) ==
				AgeGateState.AGE_GATE_FORCE_SHOW.getValue();
	}

	/**
	 * A missing response or age limit throws inside the try and is caught, so callers see 0;
	 * setUserBirthYear treats 0 as "no threshold".
	 */
	public int getGridAgeTreshold() {
		int legalAge = 0;
		try {
			GridJSON result = Util.JSONToObj(mContext, "jsonResponse", GridJSON.class);
			legalAge = result.ageLimit.legalAge;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return legalAge;
	}


	/**
	 * Only a force id that differs from the stored one (empty string by default) schedules a
	 * forced show and returns early. Otherwise, including when the lookup throws on a missing
	 * response, the stored birth year is run through setUserBirthYear.
	 */
	public void verifyAgeGateStateFromGrid(Activity activity, BigQueryTracker bigQueryTracker) {
		try {
			GridJSON result = Util.JSONToObj(mContext, "jsonResponse", GridJSON.class);

			if (result.ageLimit.forceAgeGateId != null) {
				SharedPreferences preferences = mContext.getSharedPreferences("com.ixtenix.agegate", Context.MODE_PRIVATE);
				String storedForceAgeGateId = preferences.getString("forceAgeGateId", "");
				if (!storedForceAgeGateId.equals(result.ageLimit.forceAgeGateId)) {
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("forceAgeGateId", result.ageLimit.forceAgeGateId).apply();
					// Writes FORCE_SHOW with year 0, dropping the earlier birth year;
					// mustShowAgeGate returns 2 until a new answer is stored.
					setAgeGateState(AgeGateState.AGE_GATE_FORCE_SHOW, 0);
					Logger.debug("==AgeGate==", "Going to forcibly show AgeGate on the next run!");
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		setUserBirthYear(activity, bigQueryTracker, getAgeGateYearOfBirth());
	}

	/**
	 * The value is used as a birth year, since it is handed to isUserOldEnough as one; negatives
	 * are clamped to 0, the unknown marker.
	 */
	public boolean setUserBirthYear(Context context, BigQueryTracker bigQueryTracker, int age) {
		age = age < 0 ? 0 : age;
		Logger.debug("==AgeGate==", "Setting user birth year: %s", age);

		GridJSON result = null;
		try {
			result = Util.JSONToObj(mContext, "jsonResponse", GridJSON.class);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Without a parsed age limit the answer cannot be judged, so the state stays pending until
		// a call made while the response is available.
		boolean gridOnline = (result != null && result.ageLimit != null);

		AgeGateState ageGateStateToBeSet = AgeGateState.AGE_GATE_GRID_LIMIT_PENDING;
		if (gridOnline) {
			ageGateStateToBeSet = isUserOldEnough(age, result) ?
					AgeGateState.AGE_GATE_PASSED :
					AgeGateState.AGE_GATE_FAILED;
		}

		// Failing the server limit also stores year 0 and clears the gender, so later local checks
		// such as mustShowGenderGate return false.
		if (ageGateStateToBeSet == AgeGateState.AGE_GATE_FAILED && gridOnline) {
			// on a failed age gate for a particular country, we want to hide user gender in all apps
			Logger.debug("==AgeGate==", "User is underaged in particular country, forgetting age and gender");
			age = 0;
			setAgeGateUserGender(GenderGateState.GENDER_GATE_UNDEFINED);
		}

		// Read before writing so the transition can be detected; apply updates the in-memory
		// preferences at once, so getAgeGatePassed already sees the new state.
		AgeGateState previousState = getAgeGateState();
		boolean isStateChanged = previousState != ageGateStateToBeSet;

		setAgeGateState(ageGateStateToBeSet, age);
		final boolean agePassed = getAgeGatePassed();

		if (isStateChanged) {

			// NEVER_USED to PASSED sends sharing-enabled with p1 "yes", the birth year and the
			// threshold; PENDING to FAILED sends p1 "no" without p3; PASSED to FAILED changes the
			// state but sends nothing here.
			if ((previousState.equals(AgeGateState.AGE_GATE_NEVER_USED) ||
					previousState.equals(AgeGateState.AGE_GATE_GRID_LIMIT_PENDING) ||
					previousState.equals(AgeGateState.AGE_GATE_FORCE_SHOW)) &&
					(ageGateStateToBeSet.equals(AgeGateState.AGE_GATE_PASSED) ||
					ageGateStateToBeSet.equals(AgeGateState.AGE_GATE_FAILED))) {

				// sharing-enabled is fired when the age gate gets its first final answer, also after a forced show.
				String eid = "sharing-enabled";
				if (Logger.isDebugEnabled()) {
					Logger.debug("==AgeGate==", "eid:sharing-enabled, p1:%s p3:%s p4:%s", new Object[]{agePassed ? "yes" : "no",
							agePassed ? getAgeGateYearOfBirth() : "null",
							getGridAgeTreshold()});
				}

				BigQueryEvent.Builder eventBuilder = new BigQueryEvent.Builder("app-features", eid);
				eventBuilder.setElapsedTime(GridManager.getGts(context));
				eventBuilder.setP1(agePassed ? "yes" : "no");
				if (agePassed) {
					eventBuilder.setP3(getAgeGateYearOfBirth());
				}
				eventBuilder.setP4(getGridAgeTreshold());
				// p5 marks answers given after a forced re-show.
				if (previousState.equals(AgeGateState.AGE_GATE_FORCE_SHOW)) {
					eventBuilder.setP5("force");
				}

				bigQueryTracker.addEvent(eventBuilder.build(context), true);
				bigQueryTracker.sendEventsToBackend(true);
			}

            // Posted to the main looper so EventBus listeners run on the UI thread; the state is
            // read again when the runnable runs rather than captured now.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    boolean sharingEnabled = getAgeGateState().equals(AgeGateState.AGE_GATE_PASSED);
                    EventBus.getInstance().fireEvent(-1200, sharingEnabled);
                }
            });
		}

		SharedPreferences prefs = context.getSharedPreferences("com.ixtenix.agegate", Context.MODE_PRIVATE);
		// -1 means no threshold has been recorded yet.
		int oldState = prefs.getInt("preGridAgeGateThreshold", -1);
		// A stored 13 with a response that now says 16 sends sharing-changed. A stored 13 with no
		// response (0) sends nothing, and because 0 is then stored, the next change from 0 is not
		// reported either.
		if (oldState > 0 && getGridAgeTreshold() != oldState && (getGridAgeTreshold() != 0)) {

            if (Logger.isDebugEnabled()) {
                Object p1 = agePassed ? "yes" : "no";
                Object p3 = agePassed ? getAgeGateYearOfBirth() : "null";
                Object p4 = getGridAgeTreshold();
                Logger.debug("==AgeGate==", "eid:sharing-changed, p1:%s p3:%s p4:%s", p1, p3, p4);
            }

			BigQueryEvent.Builder eventBuilder = new BigQueryEvent.Builder("app-features", "sharing-changed");
			eventBuilder.setElapsedTime(GridManager.getGts(context));
			eventBuilder.setP1(agePassed ? "yes" : "no");
			if (agePassed) {
				eventBuilder.setP3(getAgeGateYearOfBirth());
			}
			eventBuilder.setP4(getGridAgeTreshold());

			bigQueryTracker.addEvent(eventBuilder.build(context), true);
			bigQueryTracker.sendEventsToBackend(true);
		}

		Editor editor = prefs.edit();
		// Always overwrites, even with 0, so the next call compares against this value.
		editor.putInt("preGridAgeGateThreshold", getGridAgeTreshold()).apply();

		// The return ignores the server limit and the new state: it repeats the local 13-year
		// check on the stored year, which is 0 after a server-side failure.
		return mustShowGenderGate();
	}

	public boolean getAgeGatePassed()
	{
		AgeGateState state = getAgeGateState();

		if (state.equals(AgeGateState.AGE_GATE_PASSED))
		{
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Defaults to true while the user has never changed the setting.
	 */
	public static boolean getAdTrackingEnabledStatus(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(TRACKING_PREF_FILE, Context.MODE_PRIVATE);
		return prefs.getBoolean(CANT_TRACK_ENABLED_KEY, true);
	}

	protected Context mContext = null;

	/**
	 * With agePermission 18, a birth year 18 years back gives 18, which is not greater, so the
	 * check fails; a missing birth year also fails.
	 */
	public boolean isProviderAgeGatePassed(int agePermission) {
		// zero or less means the provider has no age requirement
		final boolean permissionNotGiven = agePermission <= 0;
		if (permissionNotGiven) {
			return true;
		}

		int birthYear = getAgeGateYearOfBirth();
		if (birthYear == 0) {
			return false;
		} else {
			Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);
			int age = year - birthYear;
			return age > agePermission;
		}
	}

	public boolean haveConsentForProvider(String provider) {

		// An empty name is logged as an error with a stack trace, which points to the registration
		// that lacked a name, and consent is denied.
		if (TextUtils.isEmpty(provider)) {
			String msg = "Provider name is null or empty. Missing setNetworkName() call in AdapterList when registering provider";
			Logger.error("Consent", msg, new Exception(msg + "."));
			return false;
		} else if (provider.toLowerCase().startsWith("s2s:")) {
			Logger.debug(TAG, "S2S provider - skipping consent check. Must be checked later");
			return true;
		} else {
			return ConsentTool.getInstance(mContext).haveConsent(provider);
		}
	}

	public boolean isGdprCountry() {
		return ConsentTool.getInstance(mContext).isGdprCountry();
	}

	/**
	 * Checks run in order, and the first one that blocks gives the reason: stored gate not PASSED,
	 * advertising ID unavailable or limited, then consent in GDPR countries or the in-app
	 * AdTracking switch elsewhere. AdvertisingIdClient.getAdvertisingIdInfo must not be called on
	 * the main thread.
	 */
	public static AdapterSkipReason canTrackAppsFlyer(String providerName, Context context) {
		boolean enableTracking = true;
		AdapterSkipReason reason = AdapterSkipReason.PASSED;

        boolean ageGateStatus = AgeGateInfo.getStoredAgeGatePassed(context);
        if (!ageGateStatus) {
            Logger.debug(TAG, "User did not pass age by being over 13. Returning false for age gate");
			enableTracking = false;
			reason = AdapterSkipReason.AGE_GATE_FAILED;
        } else {
			try {
				AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
				if (adInfo == null || adInfo.isLimitAdTrackingEnabled()) {
					Logger.debug(TAG, "AdTracking is disabled in Google settings. Returning false for age gate");
					enableTracking = false;
					reason = AdapterSkipReason.IBA_OPT_OUT_PHONE;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (GooglePlayServicesNotAvailableException e) {
				e.printStackTrace();
			} catch (GooglePlayServicesRepairableException e) {
				e.printStackTrace();
			}

			if (enableTracking) {
				final ConsentTool tool = ConsentTool.getInstance(context);
				if (tool.isGdprCountry()) {
					Logger.debug(TAG, "Checking for GDPR consent");
					enableTracking = tool.haveConsent(providerName);
					if (!enableTracking) {
						Logger.debug(TAG, "User not consented");
						reason = AdapterSkipReason.CONSENT_FAILED;
					}
				} else {
					Logger.debug(TAG, "Checking for IBA opt out");
					boolean adTrackingEnabledStatus = getAdTrackingEnabledStatus(context);
					if (!adTrackingEnabledStatus) {
						Logger.debug(TAG, "AdTracking is disabled in app settings. Returning false for age gate");
						enableTracking = false;
						reason = AdapterSkipReason.IBA_OPT_OUT_SETTINGS;
					}
				}
			}
        }

		return reason;
	}
}
