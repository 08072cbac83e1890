package com.ixtenix.o7sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.google.firebase.FirebaseApp;
import com.ixtenix.ads.FullpageManager;
import com.ixtenix.ads.O7Ads;
import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.funnetworks.FunNetworks;
import com.ixtenix.funnetworks.GridRefreshReason;
import com.ixtenix.funnetworks.agegate.AgeGateInfo;
import com.ixtenix.funnetworks.analytics.bigquery.BigQueryEvent;
import com.ixtenix.funnetworks.analytics.bigquery.BigQueryTracker;
import com.ixtenix.funnetworks.consent.ConsentTool;
import com.ixtenix.funnetworks.grid.GridManager;
import com.ixtenix.funnetworks.ui.obstructions.DisplayObstructionsHelper;
import com.ixtenix.funnetworks.ui.videogallery.VideoGalleryCallback;
import com.ixtenix.funnetworks.util.CountryManager;
import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.funnetworks.util.RESTClient;
import com.ixtenix.funnetworks.util.Util;
import com.ixtenix.talkingfriends.billing.PurchaseManager;
import com.ixtenix.talkingfriends.billing.impl.PurchaseManagerImpl;
import com.ixtenix.talkingfriends.event.ActivityResult;
import com.ixtenix.talkingfriends.event.EventBus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Locale;

/**
 * The SDK's face to the app. Events go out on the EventBus, always posted to the main thread so
 * that they come after the app's own set-up: -1100 configuration ready, -1101 configuration not
 * available, -900 / -901 push subscribed / unsubscribed, -9 an activity result.
 *
 * The remote configuration (grid) is downloaded at the start by GridManager; the configuration
 * members read what it stored, the age gate and consent members go through AgeGateInfo and
 * ConsentTool, and events go to the grid's events URL through its BigQueryTracker. Ads (O7Ads)
 * take their provider lists from the grid and from the periodic ad-provider list. Billing is the
 * running activity's PurchaseManagerImpl (Google Play). The news item a grid brings is shown full
 * screen (NewsScreen).
 */
public class O7SDK {

	private static final String TAG = "O7SDK";
	private static final String PERIODIC_AD_LIST = "periodicAdResponse";
	private static final String COUPON_PATH = "/rest/coupons/redeem";
	private static final String VIDEO_GALLERY_URL_KEY = "videoGalleryHtmlUrl";
	private static final String DEFAULT_PRIVACY_URL = "https://company.example/privacy-policy/";

	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
	static Context sAppContext;
	private static GridManager sGridManager;
	private static PurchaseManagerImpl sIapManager;
	private static WeakReference<Activity> sResumedActivity = new WeakReference<Activity>(null);
	private static O7CrossPromoControllerExtended sCrossPromoController;
	private static String sAppName;
	private static Runnable sDebugButtonAction;
	private static int sSafeAreaTop = 0;
	private static WeakReference<Activity> sAttachedActivity = new WeakReference<Activity>(null);
	private static String sManualNewsButtonPath;

	// the news item GridManager keeps in "prefs": its page, its picture, its time, whether it was shown
	private static final String NEWS_PAGE_URL = "fullScreenNewsHtmlUrl";
	private static final String NEWS_PICTURE_URL = "url";
	private static final String NEWS_TIMESTAMP = "timestamp";
	private static final String NEWS_SHOWN = "shown";

	// --- analytics ---

	public static void addEvent(String type, String category, String body, String screen, Long x, Long y, String target,
			Long targetValue1, String vertical, boolean commitedFlow) {
		logEvent(type, category, body, screen, x, y, target, targetValue1, vertical, commitedFlow, false);
	}

	/**
	 * As addEvent, marked to be sent at once rather than with the next batch.
	 */
	public static void addAndSendEvent(String type, String category, String body, String screen, Long x, Long y, String target,
			Long targetValue1, String vertical, boolean commitedFlow) {
		logEvent(type, category, body, screen, x, y, target, targetValue1, vertical, commitedFlow, true);
	}

	/**
	 * An event of group category: p1 body, p2 screen, p3 x, p4 y, p5 target, the rest as custom
	 * data. Dropped before onCreate.
	 */
	private static void logEvent(String type, String category, String body, String screen, Long x, Long y, String target,
			Long targetValue1, String vertical, boolean commitedFlow, boolean sendNow) {
		BigQueryTracker tracker = GridManager.getBigQueryTracker();
		if (tracker == null) {
			return;
		}
		BigQueryEvent.Builder builder = new BigQueryEvent.Builder(category, type).setElapsedTime(GridManager.getGts(sAppContext))
				.setP1(body).setP2(screen).setP5(target);
		if (x != null) {
			builder.setP3(x);
		}
		if (y != null) {
			builder.setP4(y);
		}
		try {
			builder.setCustomData(new JSONObject().put("targetValue1", targetValue1).put("vertical", vertical)
					.put("commitedFlow", commitedFlow).toString());
		} catch (JSONException e) {
			Logger.error(TAG, "event " + type, e);
		}
		tracker.addEvent(builder.build(sAppContext));
		if (sendNow) {
			tracker.sendEventsToBackend(false);
		}
	}

	// --- lifecycle ---

	public static void onCreate(Activity activity, O7CrossPromoControllerExtended crossPromoController) {
		onCreate(activity, crossPromoController, null);
	}

	/**
	 * appName is the app's short name for the SDK's screens, or null for the launcher label.
	 */
	public static void onCreate(Activity activity, O7CrossPromoControllerExtended crossPromoController, String appName) {
		sAppContext = activity.getApplicationContext();
		FunNetworks.init(sAppContext);
		sCrossPromoController = crossPromoController;
		sAppName = appName != null ? appName : sAppContext.getApplicationInfo().loadLabel(sAppContext.getPackageManager()).toString();
		Logger.debug(TAG, "onCreate " + sAppName);
		// One purchase manager, the running activity's: the one before is disposed (-6) and leaves the bus.
		if (sIapManager != null) {
			EventBus.getInstance().fireEvent(-6, null);
			EventBus.getInstance().removeListener(sIapManager);
		}
		sIapManager = new PurchaseManagerImpl(activity, EventBus.getInstance());
		GridManager.setBigQueryTracker(new BigQueryTracker(sAppContext));
		sGridManager = new GridManager(activity, 0, System.currentTimeMillis());
		O7Ads.init(sAppContext, GridManager.getBigQueryTracker());
		O7Ads.setPeriodicProviders(retrieveData(PERIODIC_AD_LIST));
		sGridManager.setAdProvidersCallback(new GridManager.AdProvidersCallback() {
			@Override
			public void setupAdProviders(String providers, boolean gridLoaded) {
				O7Ads.setProviders(O7AdType.BANNER, providers);
			}
		}).setVideoAdProvidersCallback(new GridManager.VideoAdProvidersCallback() {
			@Override
			public void setupVideoAdProviders(String providers, boolean gridLoaded) {
				O7Ads.setProviders(O7AdType.REWARDED, providers);
			}
		});
		sGridManager.setOnGridDownloadedCallback(new GridManager.OnGridDownloadedCallback() {
			@Override
			public void loadingStarted() {
			}

			@Override
			public void onGridDownloaded(boolean isFirstInstall, boolean gotPushNotification) {
				fireEventLater(-1100, null);
				// with no ad-provider list kept yet, one is fetched now rather than when due
				downloadAdListMaybe(retrieveData(PERIODIC_AD_LIST) == null);
				announceNews();
			}
		});
		sGridManager.setOnGridErrorCallback(new GridManager.OnGridErrorCallback() {
			@Override
			public void onGridError(String error) {
				fireEventLater(-1101, error);
			}
		});
		// news on every session: the news seen in an earlier session comes again
		if (crossPromoController != null && crossPromoController.onAutoNewsResetOnStart()) {
			prefs().edit().putBoolean(NEWS_SHOWN, false).apply();
		}
		// the news an earlier grid left, until this session's grid brings its own
		announceNews();
		sGridManager.gridCheck(false);
	}

	/**
	 * Downloads the grid again when it is due.
	 */
	public static void onResume(Activity activity) {
		sResumedActivity = new WeakReference<Activity>(activity);
		if (sGridManager != null) {
			sGridManager.gridCheck(false);
			downloadAdListMaybe(false);
		}
		O7Ads.onResume(activity);
	}

	/**
	 * Keeps the queued events and sends them.
	 */
	public static void onPause(Activity activity) {
		if (sResumedActivity.get() == activity) {
			sResumedActivity = new WeakReference<Activity>(null);
		}
		O7Ads.onPause(activity);
		if (GridManager.getBigQueryTracker() != null) {
			GridManager.getBigQueryTracker().sendEventsToBackend(false, false);
		}
	}

	/**
	 * Fetches the periodic ad-provider list when it is due (or at once with force); a new one
	 * goes to O7Ads.
	 */
	private static void downloadAdListMaybe(boolean force) {
		Activity activity = sResumedActivity.get();
		if (activity == null) {
			return;
		}
		GridManager.periodicAdListDownloadMaybe(new Runnable() {
			@Override
			public void run() {
				O7Ads.setPeriodicProviders(retrieveData(PERIODIC_AD_LIST));
			}
		}, activity, force, null);
	}

	private static String retrieveData(String name) {
		try {
			return Util.retrieveData(sAppContext, name);
		} catch (IOException e) {
			Logger.warning(TAG, name + " not read", e);
			return null;
		}
	}

	/**
	 * Hands the result on as event -9 to the part that started the activity.
	 */
	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		EventBus.getInstance().fireEvent(-9, new ActivityResult(requestCode, resultCode, data));
	}

	/**
	 * Whether the SDK took the back press for a screen of its own; it has none open.
	 */
	public static boolean onBackPressed() {
		return false;
	}

	public static void setEnableLogs(boolean enabled) {
		Logger.setDebugEnabled(enabled);
	}

	/**
	 * The action of the SDK's debug shortcut button, which the ads debug overlay shows.
	 */
	public static void setDebugButtonAction(Runnable action) {
		sDebugButtonAction = action;
	}

	// --- display obstructions (notches) ---

	/**
	 * Lets the window draw into the short edges beside a notch; onAttachedToWindow then measures
	 * the notch.
	 */
	public static void enableDisplayObstructionsSupport(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			WindowManager.LayoutParams params = activity.getWindow().getAttributes();
			params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			activity.getWindow().setAttributes(params);
		}
	}

	/**
	 * Remembers the activity whose window holds the game and measures its notches.
	 */
	public static void onAttachedToWindow(Activity activity) {
		sAttachedActivity = new WeakReference<Activity>(activity);
		measureDisplayObstructions();
	}

	/**
	 * The safe top inset as last measured.
	 */
	public static int getSafeAreaTop() {
		return sSafeAreaTop;
	}

	/**
	 * {"obstructions":[{"x","y","w","h"}...],"orientation":"portrait"|"landscape"}: the grid's, when
	 * it gives them for the device, else those of the attached window as they are now (the game may
	 * have turned since), or null before a window is attached.
	 */
	public static String getDisplayObstructionsInfoJson() {
		String remote = DisplayObstructionsHelper.getRemoteDisplayObstructionsInfo();
		return remote != null ? remote : measureDisplayObstructions();
	}

	/**
	 * Null before a window is attached, and before Android P, which has no notch support.
	 */
	private static String measureDisplayObstructions() {
		Activity activity = sAttachedActivity.get();
		if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
			return null;
		}
		WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
		DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
		JSONArray obstructions = new JSONArray();
		try {
			sSafeAreaTop = cutout == null ? 0 : cutout.getSafeInsetTop();
			if (cutout != null) {
				for (Rect rect : cutout.getBoundingRects()) {
					obstructions.put(new JSONObject().put("x", rect.left).put("y", rect.top)
							.put("w", rect.width()).put("h", rect.height()));
				}
			}
			boolean landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
			return new JSONObject().put("obstructions", obstructions)
					.put("orientation", landscape ? "landscape" : "portrait").toString();
		} catch (JSONException e) {
			Logger.error(TAG, "display obstructions: " + e);
			return null;
		}
	}

	// --- configuration (grid): what the last grid stored, null before there is one ---

	public static String getExtConfig() {
		return sAppContext == null ? null : GridManager.getExtJsonString(sAppContext);
	}

	public static String getCDNItemsConfiguration() {
		return sAppContext == null ? null : GridManager.getCdnItemsConfigurationJsonString(sAppContext);
	}

	public static String getIapuPacks() {
		return sAppContext == null ? null : GridManager.getIapuPacks(sAppContext);
	}

	/**
	 * The user's id hash the grid gives, or null while there is none.
	 */
	public static String getUDIDHash(Context context) {
		return GridManager.getUdidHash(context);
	}

	/**
	 * The privacy policy page: the in-app one the grid gives (pC.pPU); without it, and for the
	 * official website, the company's page.
	 */
	public static String getPrivacyURL(boolean forOfficialWebsite) {
		String gridUrl = forOfficialWebsite || sAppContext == null ? null
				: sAppContext.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString(GridManager.PRIVACY_POLICY_URL, null);
		return gridUrl != null ? gridUrl : DEFAULT_PRIVACY_URL;
	}

	// --- age gate and consent, after the grid's legal age and consent part ---

	private static AgeGateInfo ageGateInfo() {
		return sGridManager.getAgeGateInfo();
	}

	public static boolean isAgeGatePassed() {
		return sAppContext != null && AgeGateInfo.getStoredAgeGatePassed(sAppContext);
	}

	/**
	 * 0 no age gate needed, 1 show it the first time, 2 show it again (forced by the grid).
	 */
	public static int mustShowAgeGate(Context context) {
		return AgeGateInfo.mustShowAgeGate(context);
	}

	/**
	 * 0 no consent question, 1 ask the first time, 2 ask again after the terms changed.
	 */
	public static int mustShowGdprConsent() {
		return ConsentTool.getInstance(sAppContext).mustShowConsent();
	}

	/**
	 * Whether the user is old enough to be asked the gender (checked against the age gate's year).
	 */
	public static boolean mustShowGenderGate() {
		return ageGateInfo().mustShowGenderGate();
	}

	public static boolean isGdprConsentRequired() {
		return ageGateInfo().isGdprCountry();
	}

	/**
	 * The age gate's answer, checked against the grid's legal age.
	 */
	public static void setUserBirthYear(Context context, int birthYear) {
		ageGateInfo().setUserBirthYear(context, GridManager.getBigQueryTracker(), birthYear);
	}

	/**
	 * 1 male, 2 female, 0 other.
	 */
	public static void setUserGender(int gender) {
		ageGateInfo().setUserGender(gender);
	}

	public static boolean getAdTrackingEnabledStatus() {
		return AgeGateInfo.getAdTrackingEnabledStatus(sAppContext);
	}

	/**
	 * The user's ad-tracking choice; where consent is needed it is also the consent answer.
	 */
	public static void setAdTrackingEnabledStatus(Context context, boolean enabled) {
		AgeGateInfo.setAdTrackingEnabledStatus(enabled, context);
		if (ConsentTool.getInstance(context).isGdprCountry()) {
			ConsentTool.getInstance(context).onConsentAnswered();
		}
	}

	// --- country ---

	/**
	 * The user's country as an ISO code such as "SI" (see CountryManager).
	 */
	public static String getCountryCode() {
		return sAppContext == null ? Locale.getDefault().getCountry() : CountryManager.getCountryCode(sAppContext);
	}

	/**
	 * Every ISO country code, in the order of getValidCountryNames.
	 */
	public static String[] getValidCountryCodes() {
		return Locale.getISOCountries();
	}

	/**
	 * The names of getValidCountryCodes, index by index, in the device language.
	 */
	public static String[] getValidCountryNames() {
		String[] codes = getValidCountryCodes();
		String[] names = new String[codes.length];
		for (int i = 0; i < codes.length; i++) {
			names[i] = new Locale("", codes[i]).getDisplayCountry();
		}
		return names;
	}

	/**
	 * The user's choice; the grid is asked again for that country.
	 */
	public static void saveCountryAndSendEvent(String countryCode, Context context) {
		CountryManager.setUserCountryCode(context, countryCode);
		addAndSendEvent("country-selected", "app-features", countryCode, null, null, null, null, null, null, false);
		if (sGridManager != null) {
			sGridManager.gridCheck(GridRefreshReason.COUNTRY_CHANGE);
		}
	}

	// --- ads and news ---

	public static FullpageManager getInterstitials() {
		return O7Ads.getInterstitials();
	}

	public static FullpageManager getRewardedVideos() {
		return O7Ads.getRewardedVideos();
	}

	public static void showInterstitial(String location, String action) {
		Activity activity = sResumedActivity.get();
		Logger.debug(TAG, "interstitial for " + location + "/" + action);
		if (activity != null) {
			O7Ads.getInterstitials().show(activity);
		}
	}

	private static SharedPreferences prefs() {
		return sAppContext.getSharedPreferences("prefs", Context.MODE_PRIVATE);
	}

	private static boolean hasNews() {
		return sAppContext != null && prefs().getString(NEWS_PAGE_URL, null) != null;
	}

	/**
	 * A news item from the grid that the user has not seen yet.
	 */
	public static boolean isAutoNewsReady() {
		return hasNews() && !prefs().getBoolean(NEWS_SHOWN, true);
	}

	/**
	 * Shows the unseen news item; the controller hears onAutoNewsClosed when it closes.
	 */
	public static boolean showAutoNews() {
		return isAutoNewsReady() && showNews(true);
	}

	/**
	 * Shows the news item, seen or not, as the player asked; onManualNewsClosed when it closes.
	 */
	public static boolean showManualNews() {
		return hasNews() && showNews(false);
	}

	private static boolean showNews(final boolean auto) {
		Activity activity = sResumedActivity.get();
		if (activity == null) {
			return false;
		}
		// newsTs tells the grid server which news the user has seen
		prefs().edit().putBoolean(NEWS_SHOWN, true).putLong("newsTs", prefs().getLong(NEWS_TIMESTAMP, 0)).apply();
		new NewsScreen(activity, prefs().getString(NEWS_PAGE_URL, null), new Runnable() {
			@Override
			public void run() {
				if (sCrossPromoController == null) {
					return;
				}
				if (auto) {
					sCrossPromoController.onAutoNewsClosed();
				} else {
					sCrossPromoController.onManualNewsClosed();
				}
			}
		}).show();
		return true;
	}

	/**
	 * The news item's picture, downloaded for the game's news button; null before it is there.
	 */
	public static String getManualNewsButtonPath() {
		return sManualNewsButtonPath;
	}

	/**
	 * With a news item kept: its picture is fetched off the main thread, then the controller, if
	 * the app gave one, hears which news are ready (after the app's set-up and a -1100 posted
	 * before).
	 */
	private static void announceNews() {
		if (!hasNews() || sCrossPromoController == null) {
			return;
		}
		final String pictureUrl = prefs().getString(NEWS_PICTURE_URL, null);
		new Thread(new Runnable() {
			@Override
			public void run() {
				File picture = null;
				try {
					picture = pictureUrl == null ? null : Util.downloadToFile(sAppContext, new URL(pictureUrl));
				} catch (MalformedURLException e) {
					Logger.error(TAG, "news picture " + pictureUrl, e);
				}
				final String path = picture == null ? null : picture.getPath();
				sMainHandler.post(new Runnable() {
					@Override
					public void run() {
						sManualNewsButtonPath = path;
						sCrossPromoController.onAutoNewsReady(isAutoNewsReady());
						sCrossPromoController.onManualNewsReady(true);
					}
				});
			}
		}).start();
	}

	/**
	 * Whether the last grid gave a video gallery page.
	 */
	public static boolean isVideoGalleryAvailable(Context context) {
		return !context.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString(VIDEO_GALLERY_URL_KEY, "").isEmpty();
	}

	/**
	 * Shows the grid's video gallery page over the resumed activity.
	 */
	public static void openVideoGallery(VideoGalleryCallback callback) {
		Activity activity = sResumedActivity.get();
		if (activity == null || !isVideoGalleryAvailable(activity)) {
			Logger.debug(TAG, "video gallery not available");
			return;
		}
		String url = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString(VIDEO_GALLERY_URL_KEY, "");
		new VideoGalleryDialog(activity, url, callback).show();
	}

	// --- privacy screens: shown where the grid says, as the privacy screen's rows (cSLT, pC.ePLT) ---

	public static boolean showPrivo() {
		return grid().optBoolean("cSLT");
	}

	public static boolean showEprivacy() {
		JSONObject privacy = grid().optJSONObject("pC");
		return privacy != null && privacy.optBoolean("ePLT");
	}

	/** The last grid; empty while there is none. */
	private static JSONObject grid() {
		String contents = GridHelper.getInstance().getGridFileContents();
		try {
			return new JSONObject(contents == null ? "{}" : contents);
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	// --- misc ---

	/**
	 * Opens the app's store page, in the store app or else in the browser.
	 */
	public static void openRateThisApp(Activity activity) {
		String pkg = activity.getPackageName();
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
		} catch (ActivityNotFoundException e) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
		}
	}

	/**
	 * Asks the game's coupon service, on the backend the grid named, whether the code is good;
	 * the app's signature, when it has one, goes with it. The answer comes on the main thread:
	 * VERIFIED with what the coupon gives, NOT_VERIFIED, or NOT_CHECKED when the service could not
	 * be asked (offline, or no grid yet).
	 */
	public static void redeemCoupon(Activity activity, final String code, final String signature, final O7CouponsCallback callback) {
		final String baseUrl = FunNetworks.getBaseUrl(activity);
		if (baseUrl == null || !Util.isOnline(activity)) {
			answerCoupon(callback, O7CouponsCallback.CouponVerificationStatus.NOT_CHECKED, null);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				O7CouponsCallback.CouponVerificationStatus status = O7CouponsCallback.CouponVerificationStatus.NOT_CHECKED;
				String payload = null;
				try {
					JSONObject request = new JSONObject().put("udid", FunNetworks.getUDID()).put("code", code).put("signature", signature);
					JSONObject answer = RESTClient.getJSONObject(baseUrl + COUPON_PATH, request.toString(), RESTClient.RequestType.POST,
							FunNetworks.getUserAgent(), null, false, Collections.singletonMap("Content-Type", "application/json"), true);
					if (answer != null) {
						status = "VERIFIED".equals(answer.optString("status")) ? O7CouponsCallback.CouponVerificationStatus.VERIFIED
								: O7CouponsCallback.CouponVerificationStatus.NOT_VERIFIED;
						payload = answer.optString("payload", null);
					}
				} catch (IOException | JSONException e) {
					Logger.error(TAG, "coupon " + code + " not checked: " + e);
				}
				answerCoupon(callback, status, payload);
			}
		}, "coupon").start();
	}

	private static void answerCoupon(final O7CouponsCallback callback, final O7CouponsCallback.CouponVerificationStatus status, final String payload) {
		sMainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.responseReceived(status, payload);
			}
		});
	}

	public static void subscribeToPushNotifications(Context context) {
		FirebaseApp.initializeApp(context);
		FunNetworks.setIsSubscribedToPush(context, true);
		fireEventLater(-900, null);
	}

	public static void unsubscribeToPushNotifications(Context context) {
		FunNetworks.setIsSubscribedToPush(context, false);
		fireEventLater(-901, null);
	}

	/**
	 * The running activity's purchase manager; null before onCreate.
	 */
	public static PurchaseManager getIapManager() {
		return sIapManager;
	}

	private static void fireEventLater(final int eventId, final Object data) {
		sMainHandler.post(new Runnable() {
			@Override
			public void run() {
				EventBus.getInstance().fireEvent(eventId, data);
			}
		});
	}
}
