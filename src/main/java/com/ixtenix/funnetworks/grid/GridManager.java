package com.ixtenix.funnetworks.grid;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.format.DateUtils;
import android.webkit.WebView;

import com.ixtenix.funnetworks.FunNetworks;
import com.ixtenix.funnetworks.GridRefreshReason;
import com.ixtenix.funnetworks.agegate.AgeGateInfo;
import com.ixtenix.funnetworks.agegate.AgeGateState;
import com.ixtenix.funnetworks.agegate.GenderGateState;
import com.ixtenix.funnetworks.analytics.bigquery.BigQueryTracker;
import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.funnetworks.util.Util;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.json.JSONObject;

 public class GridManager {
	
	public static final String TAG_GRID = "Grid";
	@Deprecated
	public final static String PREFS = "prefs";
	public final static String PREFS_FB = "FB_SHARED_PREFS_01";
	
	public final static String UDID_HASH = "uH";
	public final static String COUNTRY_CODE_USER_OVERRIDE = "ccUserOverride";
	public final static String USER_COUNTRY_CODE = "cC";
	public final static String COUTRY_CODE_OVERRIDE = "sCCO";
	public final static String CANCEL_SUBSCRIPTION_KEY = "sTC";
	public final static String NATIVE_AD_LABEL = "nAALE";
	public final static String FB_USER_DATA = "uD";	
	public final static String FB_USER_DATA_GENDER = "g";	
	public final static String FB_USER_DATA_AGE_RANGE = "aR";	
	public final static String FB_USER_DATA_AGE_GATE_GENDER = "aGG";	
	public final static String FB_USER_DATA_AGE_GATE_YEAR_OF_BIRTH = "aGBY";
	public final static String JSON_DEVICE_INFO = "dI";
	public final static String JSON_DISPLAY_OBSTRUCTIONS_INFO = "dOI";
	public final static String REWARD_TARGET_GAMES = "rewardTargetGames";
	public static final String JSON_APPBASE_URL_OVERRIDE_PREF = "appbaseUrlOverride";
	public static final String JSON_EVENTS_URL_OVERRIDE_PREF = "eventsUrlOverride";
	public static final String JSON_MESSENGERBASE_URL_OVERRIDE_PREF = "messengerbaseUrlOverride";
	public static final String JSON_GA_sRGA = "sRGA";
	public final static String JSON_REPORTING_ID = "reportingId";
	
	public static final String PRIVACY_POLICY_URL = "pPU";
	public final static String SEND_ERROR_REPORT_ENABLED = "eE";
	public final static String SEND_ANR_REPORT_ENABLED = "aNRE";
	public final static String SEND_NON_FATAL_REPORT_ENABLED = "nFTE";
	public final static String ERROR_REPORT = "cR";
	public final static String EXTERNAL_GAMES = "externalGames";
	public final static String CLIMBER_PRICES = "climberPrices";
	public final static String JSON_PROMO_VIDEOS = "promoVideos";	
	public static final String JSON_VIDEO_LIST = "videoLists";
	public static final String JSON_ACTIVE_EVENT_GROUPS = "activeEventGroups";
	public final static String JSON_TOP_LIST = "topList";
	public static final String JSON_NEW_LIST = "newList";
	
	public final static String JSON_IMAGE_SHARING_LIST = "androidImageShare";
	public final static String JSON_VIDEO_SHARING_LIST = "androidVideoShare";
	public final static String JSON_VIDEO_SENDING_LIST = "androidVideoSend";
	public final static String JSON_LINK_SHARING_LIST = "androidLinkShare";
	public final static String JSON_INVITE_SHARING_LIST = "androidInviteShare";
	public final static String JSON_DISABLE_NOTIFICATIONS = "dNs";
	public final static String JSON_WHEEL_REWARD_NORMAL = "wheelRewardNormal";
	public final static String JSON_WHEEL_REWARD_PUSH = "wheelRewardPush";
	public final static String JSON_BALANCE_AND_STOCK = "balanceAndStock";
	public final static String JSON_AGE_SCREEN = "ageScreen";
	public final static String JSON_AGE_SCREEN_RECORDING = "asrEnabled";
	public final static String BQ_EVENT_GID_PROMO_NEWS = "promo-news";
	public final static String JSON_REWARDED_PUSH_REQUEST = "rewardedPushRequest";
	public final static String JSON_SONGS_STORES = "songsStores";
	public final static String JSON_INFO_SHOP_URL = "infoShopUrl";
	public final static String JSON_INFO_WEBSITE_URL = "infoWebsiteUrl";
	public final static String JSON_ADDON_SHOW_CATEGORIES = "storeInventory.showCategories";
	public final static String JSON_ADDON_CATEGORY_LIST = "grid.addOnCategoryList";
	public final static String JSON_ADDON_LIST = "grid.addOnList";
	public final static String JSON_ADDON_LIMIT = "addonLimit";
	public final static String JIGTY_URL = "jigtyUrl";
	public final static String JSON_ADDON_WITHDRAWN_LIST = "addonWithdrawnList";
	
	public final static String JSON_ADDON_DLBASEURL = "dlBaseUrl";
	public final static String JSON_ADDON_ADDITIONAL_BACKGROUNDS = "additionalBackgrounds";
	public final static String JSON_AGE_OPT_IN = "adsAgeGateOptIn";
	public final static String JSON_PUZZLE_BASE_URL = "postcardsBaseUrl";
	public final static String PUZZLES_DOWNLOAD_BASE_URL = "puzzlesDownloadBaseUrl";
	/**
	 * Resolves to "prefs_puzzle". Renaming PREFS also moves this file.
	 */
	public final static String PREFS_PUZZLE = PREFS + "_puzzle";
	public final static String JSON_TOILET_PAPER_TEXTURE_LINK = "tissueBackgroundUrl";
	public final static String PUZZLES_PACKS = "puzzlesPacks";
	public final static String PUZZLES_BUNDLE_PACKS = "bundleSpecialOffers";
	public final static String GROOVERACER_PACKS_ON_SALE = "packsOnSale";
	public final static String GROOVERACER_BUNDLE = "bundleOffers";
	/**
	 * Resolves to "prefs_wheel".
	 */
	public final static String PREFS_WHEEL = PREFS + "_wheel";
	public final static String PREFS_JSON_GTS = "gts";
	private final static String IAPU_PACKS = "iapuPacks";
	private final static String JSON_USE_APP_CIRCLE = "useAppCircle";

	public static final String SWAMPATTACK_IAPENABLED = "iD";
	public static final String SWAMPATTACK_CDN_DOWNLOAD_ALL = "cDA";
	public static final String SWAMPATTACK_CANCEL_DOWNLOAD_AVAILABLE = "cDAv";
	public static final String SWAMPATTACK_ABTESTGROUP = "lRC";
	public static final String SWAMPATTACK_BASE_MULTIPLAYER_DIFFICULTY = "bMD";
	public static final String SWAMPATTACK_MIN_STEP_FOR_MULTIPLAYER = "mSFM";
	public static final String SWAMPATTACK_SPECIAL_OFFERS = "specialOffers";
	public static final String SWAMPATTACK_DOWNLOAD_CONTENT_INDEX = "dCI";
	public static final String SWAMPATTACK_UPSELL = "iUE";
	public static final String SWAMPATTACK_MAX_REWARDED_ADS = "maxRewardedAds";
	public static final String SWAMPATTACK_REWARDED_ADS_TIME_FRAME_IN_SEC = "rewardedAdsTimeFrameInSec";
	
	public final static String TAG = GridManager.class.getSimpleName();
		
	private static boolean china;
	
	private static ArrayList<String> hpl;
	private static ArrayList<String> hplCN;
	private static ArrayList<String> hplROW;
	private static String hplList;
	
	public final static String FILE_JSON_RESPONSE = "jsonResponse";
	/**
	 * Resolves to "jsonResponseUnity".
	 */
	public final static String FILE_JSON_RESPONSE_UNITY = FILE_JSON_RESPONSE + "Unity";

	/**
	 * 24 hours, which is 86,400,000 ms.
	 */
	public final static long GRID_CHECK_INTERVAL_MILLIS = 24 * DateUtils.HOUR_IN_MILLIS;
	/**
	 * One minute, which is 60,000 ms. This field is not final, so it can be changed at runtime.
	 */
	public static long gridCheckIntervalMillisDebug = 1 * DateUtils.MINUTE_IN_MILLIS;
	
	/**
	 * 18 hours, which is 64,800,000 ms.
	 */
	public final static long GRID_SHOW_INTERVAL_MILLIS = 18 * DateUtils.HOUR_IN_MILLIS;
	
	public static int vc;
	
	public final static String PREFS_VIDEO_GALLERY_BADGE = "videoGalleryBadge";
	public final static String PREFS_VIDEO_GALLERY_BADGE_TIMESTAMP = "videoGalleryBadgeTimestamp";
	public final static String PREFS_VIDEO_GALLERY_BADGE_SHOWN_TIMESTAMP = "videoGalleryBadgeShownTimestamp";
	public final static String PREFS_VIDEO_GALLERY_REDIRECT_URL = "videoGalleryRedirectUrl";
	public final static String PREFS_VIDEO_GALLERY_REDIRECT_URL_CHILD_UNSAFE = "vGRUCS";
	
	public final static String PREFS_VIDEO_LIST_TIMESTAMP = "prefs_vgTs";
	
	private static boolean gridSuccess = false;
	
	protected static String [] gridPutStringParams = new String [] {
		"promoVideoText",
		"sendFbFormat",
		"sendSmsFormat",
		"renrenPageId",
		"assetsURLPrefix",
		"iapFreeOffersCount",
		JSON_REPORTING_ID,
	};
	
	public final static String SHARING_PROMO_TEXT = "sharingPromoText";
	
	protected static String [] gridPutStringParamsApps = new String [] {
		"pnp",
	};

	protected static String [] gridPutStringContainsRemoveParams = new String [] {
		"subscriptionEmail",
		"subscribed",
		"musicVideoName",
		"musicVideoTitle",
		"subscribedPush",
		"videoGalleryMaxAge",
		"videoGalleryBadge",
		PREFS_VIDEO_GALLERY_BADGE_TIMESTAMP,
		"rewardedPushRequest",
		"generatedUdid",
		"generatedUid",
		"videoButtonBadge",
	};

	protected static String [] gridPutStringContainsRemoveParamsApps2 = new String [] {
		"aboutFBUrl",
		"aboutTWUrl",
		"promoVideoUrl",
		"promoVideoClickUrl",
		"promoVideoImpressionUrl",
		"fblIAP",
		"gridHtmlUrl",
		"musicVideoBuyUrl",
		"musicVideoFullVersionUrl",
		"musicVideoUrl",
		"musicVideoBuyLabel",
		"reportingUrl",
		"rateAppUrl",
		"videoGalleryHtmlUrl",
		"buttonShopUrl",
		PREFS_VIDEO_GALLERY_REDIRECT_URL,
		PREFS_VIDEO_GALLERY_REDIRECT_URL_CHILD_UNSAFE,
	};

	private final AgeGateInfo mAgeGateInfo;

	public final static String eventsFallback = "/rest/data/1/events";

	public static String oldId = "default";

	private static BigQueryTracker bqTracker = null;

	private static Long gts = null;


	/**
	 * One instance-owned worker, so grid downloads from this manager never overlap.
	 */
	private ExecutorService gridFetchPool = Executors.newFixedThreadPool(1);

	/**
	 * Static and single-threaded, so it is shared by all GridManager instances.
	 */
	private static ExecutorService periodicAdListFetchPool = Executors.newFixedThreadPool(1);
	
	/**
	 * Volatile so that a flag written on the fetch thread is visible to other threads without
	 * locking.
	 */
	private static volatile boolean isDownloading = false;
    
	private static JSONObject customPostJSON = new JSONObject();
	private static JSONObject SDLjson;
	
	public final GridSetup gridSetup;
	protected final Activity activity;
	protected final int gridButtonId;
	protected AdProvidersCallback adProvidersCallback;
	protected VideoAdProvidersCallback videoAdProvidersCallback;

	private static String adJsonString = null;
	private static String extJsonString = null;
	private static String iapuPacksJsonString = null;

	private static String cdnItemsConfigurationJsonString = null;

	private static String updateBanner = null;

	private static String interstitialTimeout = null;

	private static String rewardedClipsCaps = null;

	private static long mStartupTime = 0;
	
	/**
	 * Caches the stored value in a static field, so later writes to the "adJsonString" preference
	 * are not seen here once it is loaded. A missing value is not cached, so prefs are read again
	 * on every call until one exists.
	 */
	public static String getAdJsonString(Context ctx) {
		if(adJsonString == null) {
			SharedPreferences prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			adJsonString = prefs.getString("adJsonString", null);
		}
		return adJsonString;
	}

	/**
	 * Same lazy caching as getAdJsonString: the first non-null value is kept for the life of the
	 * process.
	 */
	public static String getExtJsonString(Context ctx) {
		if(extJsonString == null) {
			SharedPreferences prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			extJsonString = prefs.getString("extJsonString", null);
		}
		return extJsonString;
	}

	/**
	 * Same lazy caching, read from the IAPU_PACKS key.
	 */
	public static String getIapuPacks(Context ctx) {
		if(iapuPacksJsonString == null) {
			SharedPreferences prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			iapuPacksJsonString = prefs.getString(GridManager.IAPU_PACKS, null);
		}
		return iapuPacksJsonString;
	}

	/**
	 * Same lazy caching, read from the "cdnItemsConfigurationJsonString" key.
	 */
	public static String getCdnItemsConfigurationJsonString(Context ctx) {
		if(cdnItemsConfigurationJsonString == null) {
			SharedPreferences prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			cdnItemsConfigurationJsonString = prefs.getString("cdnItemsConfigurationJsonString", null);
		}
		return cdnItemsConfigurationJsonString;
	}

	public static String getUpdateBanner() {
		return updateBanner;
	}

	/**
	 * Several statics (mStartupTime, host lists, vc, china) are overwritten by every new instance,
	 * so the most recently built manager sets them for the whole process.
	 */
	public GridManager(Activity activity, int buttonViewId, long startupTime) {
		this.activity = activity;
		this.gridButtonId = buttonViewId;
		mStartupTime = startupTime;
		gridSetup = new GridSetup(this);
		// Web contents debugging is enabled only on API 19 or later and only in debuggable builds.
		// Any failure is printed and does not stop construction.
		if(Build.VERSION.SDK_INT >= 19 && (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			try {
				WebView.setWebContentsDebuggingEnabled(true);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		mAgeGateInfo = new AgeGateInfo(activity);
		hpl = new ArrayList<String>();
		hplCN = new ArrayList<String>();
		hplROW = new ArrayList<String>();
		
		// The insertion order is the host order for each list. The CN list has three hosts and the
		// ROW list has two.
		hplCN.add(0, "https://apps2-hk.gridhost.example");
		hplCN.add(1, "https://apps2.gridhost.example");
		hplCN.add(2, "https://apps.gridhost.example");

		hplROW.add(0, "https://apps.gridhost.example");
		hplROW.add(1, "https://apps2.gridhost.example");
		
		vc = Util.getVersionCode(activity);
		// Matches any language code starting with "zh", so both "zh" and region variants set china
		// to true.
		china = Locale.getDefault().getLanguage().startsWith("zh");
	}
			
	/**
	 * Passes true as the third argument and forwards the given reason. The boolean overload passes
	 * false and GridRefreshReason.NONE.
	 */
	public void gridCheck(GridRefreshReason reason) {		
		gridSetup.checkGrid(false, null, true, reason);
	}
	
	public void gridCheck(boolean ifInBackground) {
		gridSetup.checkGrid(ifInBackground, null, false, GridRefreshReason.NONE);		
	}
	
	public boolean isAgeGateEnabled() {
		return mAgeGateInfo.canPassAge();
	}

	public AgeGateInfo getAgeGateInfo() {
		return mAgeGateInfo;
	}

	public GridManager setAdProvidersCallback(AdProvidersCallback adProvidersCallback) {
		this.adProvidersCallback = adProvidersCallback;

		return this;
	}

	public GridManager setVideoAdProvidersCallback(VideoAdProvidersCallback videoAdProvidersCallback) {
		this.videoAdProvidersCallback = videoAdProvidersCallback;

		return this;
	}

	/**
	 * A null callback makes this a no-op. The stored "adProviderPriority" string is passed on as
	 * is, even when it is null because nothing is stored yet.
	 */
	public static void setupAdProviders(AdProvidersCallback callback, Context context, boolean waked) {
		if (callback == null) {
			return;
		}

		SharedPreferences prefs = context.getSharedPreferences(GridManager.PREFS, Context.MODE_PRIVATE);
		String adProvidersTypes = prefs.getString("adProviderPriority", null);

		callback.setupAdProviders(adProvidersTypes, waked);
	}

	/**
	 * Same as setupAdProviders, but reads the "videoAdProviders" key.
	 */
	public static void setupVideoAdProviders(VideoAdProvidersCallback callback, Context context, boolean waked) {
		if (callback == null) {
			return;
		}

		SharedPreferences prefs = context.getSharedPreferences(GridManager.PREFS, Context.MODE_PRIVATE);
		String adProvidersTypes = prefs.getString("videoAdProviders", null);

		callback.setupVideoAdProviders(adProvidersTypes, waked);
	}

	/**
	 * Ad providers are set up on the calling thread with waked=false before the fetch is queued.
	 * gridFetchPool has one thread, so fetches from this instance run one at a time in submission
	 * order.
	 */
	public void setupGrid(final boolean gotPushNotification, final String pid, final GridRefreshReason refreshReason) {
		try {
			setupAdProviders(adProvidersCallback, activity, false);

			gridFetchPool.execute(new Runnable() {
				@Override
				public void run() {
					
					// Calls downloadFinished only on its first run
					final Runnable endFeature = new Runnable() {
						// Counter that lets downloadGridData and the finally block both call
						// endFeature while downloadFinished still runs once.
						private int run;

						@Override
						public void run() {
							// Only the first call gets past this check, because run++ returns 0
							// only once.
							if (run++ != 0)
								return;
							gridSetup.downloadFinished();
						}
					};
					// The finally block makes sure downloadFinished runs even when the download
					// throws or never calls endFeature itself.
					try {
						downloadGridDataAsynch(gotPushNotification, pid, endFeature, refreshReason);
					} finally {
						endFeature.run();
					}
				}
			});
		} catch (Exception e) {
			Logger.error(TAG, "", e);
		}
	}
	
	/**
	 * Runs on the gridFetchPool thread, so UI callbacks must be posted with runOnUiThread.
	 */
	private void downloadGridDataAsynch(final boolean gotPushNotification, final String pid, final Runnable endFeature, final GridRefreshReason reason) {
		// A true result from downloadGridData repeats the download. j allows at most 5 calls:
		// after the 5th true result, ++j becomes 5 and the loop stops. An exception ends the loop
		// silently, and the steps below still run.
		int j = 0;
		try {
			while (downloadGridData(adProvidersCallback, videoAdProvidersCallback, gridSetup, onGridDownloadedCallback, onGridErrorCallback, activity, gotPushNotification, pid, 0, endFeature, reason) && ++j < 5);
		} catch (Exception e) {}

		if(onVideoGalleryReadyCallback != null) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					onVideoGalleryReadyCallback.onVideoGalleryReady();
				}
			});
		}

		// The age gate is re-checked against the grid only in the passed, failed and
		// grid-limit-pending states. Other states skip this step.
		if(AgeGateInfo.getAgeGateState(activity) == AgeGateState.AGE_GATE_PASSED
				|| AgeGateInfo.getAgeGateState(activity) == AgeGateState.AGE_GATE_FAILED
				|| AgeGateInfo.getAgeGateState(activity) == AgeGateState.AGE_GATE_GRID_LIMIT_PENDING) {
			
			Logger.debug(TAG, "Updating Age gate from grid");
			// The gender is captured before verification so that a change made by the grid can be
			// detected.
			GenderGateState prevGender = mAgeGateInfo.getAgeGateUserGender();
			mAgeGateInfo.verifyAgeGateStateFromGrid(activity, bqTracker);
			// A changed gender starts another grid check with GENDER_CHANGE as the reason.
			if(prevGender != mAgeGateInfo.getAgeGateUserGender()) {
				gridCheck(GridRefreshReason.GENDER_CHANGE);
			}
		}
	}

	private OnVideoGalleryReadyCallback onVideoGalleryReadyCallback;

	/**
	 * Returns -1 when the age gate was not passed or the stored year is negative. Otherwise the
	 * stored year of birth is returned unchanged.
	 */
	private static int getYearOfBirth(Activity activity) {
		if(!AgeGateInfo.getStoredAgeGatePassed(activity)) {
			Logger.debug("==077==", "Age gate not passed");
			return -1;
		}
		
		int yob = FunNetworks.getAgeGateYearOfBirth(activity);
		Logger.debug("==077==", "yob = %s", yob);
		if(yob < 0) {
			Logger.debug("==077==", "Year of birth unknown");
			return -1;
		}
		return yob;
	}
			
	public static interface OnGridReadyCallback {
		public void onGridReady();
	}
	
	private OnGridReadyCallback onGridReadyCallback;
	
	private OnGridDownloadedCallback onGridDownloadedCallback;
	public static interface OnGridDownloadedCallback {
		public void loadingStarted();
		public void onGridDownloaded(boolean gridRefresh, boolean initialized);
	}

	private OnGridErrorCallback onGridErrorCallback;

	public static interface OnGridErrorCallback {
		public void onGridError(String message);
	}

	public static interface OnVideoGalleryReadyCallback {
		public void onVideoGalleryReady();
	}

	public static interface VideoAdProvidersCallback {
		public void setupVideoAdProviders(String adProvidersTypes, boolean waked);
	}

	public static interface AdProvidersCallback {
		public void setupAdProviders(String adProvidersTypes, boolean waked);
	}

	/**
	 * Reads from the separate "com.ixtenix.agegate" prefs file. Returns -1 when no gender is
	 * stored.
	 */
	private static int getAgeGateGender(Activity activity) {
		SharedPreferences appPrefs = activity.getSharedPreferences("com.ixtenix.agegate", Context.MODE_PRIVATE);
		int ageGateGender = appPrefs.getInt("ageGateGender", -1);
		return ageGateGender;
	}

}
