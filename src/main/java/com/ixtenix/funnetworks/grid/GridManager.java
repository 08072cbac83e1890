/*
 * Downloads a JSON configuration (the grid) from a list of candidate hosts, writes its fields into
 * the "prefs" preferences, private data files and static caches, and then notifies registered
 * callbacks. setupGrid queues downloadGridDataAsynch on a single-thread pool. That method calls
 * downloadGridData again each time it reports a UID replacement, up to five calls, and then
 * refreshes the age gate. downloadGridData builds the POST body, picks the host list, tries each
 * host twice and stages nearly every write in one editor that is applied once near the end. The
 * static getters read the stored values back, and several of them cache a string in a static field
 * that the next download overwrites. The host lists and the tracker are static, so a GridManager
 * must be constructed and setBigQueryTracker called before a download runs.
 */
package com.ixtenix.funnetworks.grid;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Pair;
import android.webkit.WebView;

import com.ixtenix.funnetworks.FunNetworks;
import com.ixtenix.funnetworks.GridRefreshReason;
import com.ixtenix.funnetworks.R;
import com.ixtenix.funnetworks.agegate.AgeGateInfo;
import com.ixtenix.funnetworks.agegate.AgeGateState;
import com.ixtenix.funnetworks.agegate.GenderGateState;
import com.ixtenix.funnetworks.analytics.bigquery.BigQueryEvent;
import com.ixtenix.funnetworks.analytics.bigquery.BigQueryTracker;
import com.ixtenix.funnetworks.consent.ConsentTool;
import com.ixtenix.funnetworks.push.DisabledNotifications;
import com.ixtenix.funnetworks.ui.obstructions.DisplayObstructionsHelper;
import com.ixtenix.funnetworks.util.CountryManager;
import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.funnetworks.util.NonObfuscatable;
import com.ixtenix.funnetworks.util.RESTClient;
import com.ixtenix.funnetworks.util.Util;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Exposes grid settings stored in the "prefs" shared preferences. Most state is static and shared
 * by all instances.
 */
// Downloads the grid, chooses the host list and stores the parsed grid values into preferences.
 public class GridManager {
	
	public static final String TAG_GRID = "Grid";
	/**
	 * Most methods below open "prefs" with a string literal rather than this constant, so renaming
	 * the constant would not move the data they read or write.
	 */
	@Deprecated
	public final static String PREFS = "prefs";
	/**
	 * downloadGridData reads "g" and "aR" from this file into the request body. It rewrites them
	 * from the response "uD" object, but only while the stored age gate is passed.
	 */
	public final static String PREFS_FB = "FB_SHARED_PREFS_01";
	
	/**
	 * These short keys name preference entries or JSON fields. downloadGridData and the getters
	 * mostly spell the same strings as literals, so any change here has to be repeated at each
	 * literal use.
	 */
	public final static String UDID_HASH = "uH";
	public final static String COUNTRY_CODE_USER_OVERRIDE = "ccUserOverride";
	public final static String USER_COUNTRY_CODE = "cC";
	public final static String COUTRY_CODE_OVERRIDE = "sCCO";
	public final static String CANCEL_SUBSCRIPTION_KEY = "sTC";
	/**
	 * shouldShowAdLabel reads this boolean and defaults to true. downloadGridData removes it
	 * whenever an "ext" object arrives without it.
	 */
	public final static String NATIVE_AD_LABEL = "nAALE";
	public final static String FB_USER_DATA = "uD";	
	public final static String FB_USER_DATA_GENDER = "g";	
	public final static String FB_USER_DATA_AGE_RANGE = "aR";	
	public final static String FB_USER_DATA_AGE_GATE_GENDER = "aGG";	
	public final static String FB_USER_DATA_AGE_GATE_YEAR_OF_BIRTH = "aGBY";
	/**
	 * The "dI" response object can carry "dOI", which is stored as
	 * displayObstructionsInfoConfigJson, and "dNs", which is stored under its own name.
	 */
	public final static String JSON_DEVICE_INFO = "dI";
	public final static String JSON_DISPLAY_OBSTRUCTIONS_INFO = "dOI";
	/**
	 * This is stored as a JSON array string and removed when the response lacks it.
	 */
	public final static String REWARD_TARGET_GAMES = "rewardTargetGames";
	public static final String JSON_APPBASE_URL_OVERRIDE_PREF = "appbaseUrlOverride";
	public static final String JSON_EVENTS_URL_OVERRIDE_PREF = "eventsUrlOverride";
	public static final String JSON_MESSENGERBASE_URL_OVERRIDE_PREF = "messengerbaseUrlOverride";
	public static final String JSON_GA_sRGA = "sRGA";
	/**
	 * This key is listed in gridPutStringParams, so it is copied when present and kept unchanged
	 * when a later grid omits it.
	 */
	public final static String JSON_REPORTING_ID = "reportingId";
	
	/**
	 * This value is read only from inside the "pC" object and is only ever written, never removed,
	 * by downloadGridData.
	 */
	public static final String PRIVACY_POLICY_URL = "pPU";
	/**
	 * The three report flags are copied from the "cR" object and all three are removed when "cR"
	 * is absent.
	 */
	public final static String SEND_ERROR_REPORT_ENABLED = "eE";
	public final static String SEND_ANR_REPORT_ENABLED = "aNRE";
	public final static String SEND_NON_FATAL_REPORT_ENABLED = "nFTE";
	public final static String ERROR_REPORT = "cR";
	/**
	 * These lists come from inside the "ext" object and are stored as JSON array strings.
	 */
	public final static String EXTERNAL_GAMES = "externalGames";
	public final static String CLIMBER_PRICES = "climberPrices";
	public final static String JSON_PROMO_VIDEOS = "promoVideos";	
	/**
	 * The video lists go to a private data file through Util.storeData, not to preferences, and
	 * their store time is written as prefs_vgTs.
	 */
	public static final String JSON_VIDEO_LIST = "videoLists";
	public static final String JSON_ACTIVE_EVENT_GROUPS = "activeEventGroups";
	public final static String JSON_TOP_LIST = "topList";
	public static final String JSON_NEW_LIST = "newList";
	
	/**
	 * These five share lists are stored verbatim when present and removed when absent.
	 */
	public final static String JSON_IMAGE_SHARING_LIST = "androidImageShare";
	public final static String JSON_VIDEO_SHARING_LIST = "androidVideoShare";
	public final static String JSON_VIDEO_SENDING_LIST = "androidVideoSend";
	public final static String JSON_LINK_SHARING_LIST = "androidLinkShare";
	public final static String JSON_INVITE_SHARING_LIST = "androidInviteShare";
	/**
	 * This key lives inside the "dI" object. getDisabledNotificationsLevel defaults it to
	 * DisabledNotifications.NONE.
	 */
	public final static String JSON_DISABLE_NOTIFICATIONS = "dNs";
	/**
	 * The two wheel rewards are written to the prefs_wheel file, and only when both keys are
	 * present.
	 */
	public final static String JSON_WHEEL_REWARD_NORMAL = "wheelRewardNormal";
	public final static String JSON_WHEEL_REWARD_PUSH = "wheelRewardPush";
	/**
	 * This value is read from the "storeInventory" object.
	 */
	public final static String JSON_BALANCE_AND_STOCK = "balanceAndStock";
	/**
	 * Like asrEnabled and adsAgeGateOptIn, this boolean is stored only when present and is never
	 * removed.
	 */
	public final static String JSON_AGE_SCREEN = "ageScreen";
	public final static String JSON_AGE_SCREEN_RECORDING = "asrEnabled";
	/**
	 * logPromoNewsBqEvent uses this same grid id as a literal.
	 */
	public final static String BQ_EVENT_GID_PROMO_NEWS = "promo-news";
	public final static String JSON_REWARDED_PUSH_REQUEST = "rewardedPushRequest";
	public final static String JSON_SONGS_STORES = "songsStores";
	public final static String JSON_INFO_SHOP_URL = "infoShopUrl";
	public final static String JSON_INFO_WEBSITE_URL = "infoWebsiteUrl";
	/**
	 * The whole dotted string is one flat preference name, not a path into nested JSON.
	 */
	public final static String JSON_ADDON_SHOW_CATEGORIES = "storeInventory.showCategories";
	/**
	 * The category list is a preference. The add-on list and its hash are written to data files
	 * through Util.storeData, and isGridIntegrityOK reads them back.
	 */
	public final static String JSON_ADDON_CATEGORY_LIST = "grid.addOnCategoryList";
	public final static String JSON_ADDON_LIST = "grid.addOnList";
	/**
	 * This value is filled from "addOnNumberLimit" in the storeInventory object.
	 */
	public final static String JSON_ADDON_LIMIT = "addonLimit";
	public final static String JIGTY_URL = "jigtyUrl";
	/**
	 * This value is filled from "withdrawnAddOnIds" in the storeInventory object.
	 */
	public final static String JSON_ADDON_WITHDRAWN_LIST = "addonWithdrawnList";
	
	public final static String JSON_ADDON_DLBASEURL = "dlBaseUrl";
	public final static String JSON_ADDON_ADDITIONAL_BACKGROUNDS = "additionalBackgrounds";
	public final static String JSON_AGE_OPT_IN = "adsAgeGateOptIn";
	public final static String JSON_PUZZLE_BASE_URL = "postcardsBaseUrl";
	public final static String PUZZLES_DOWNLOAD_BASE_URL = "puzzlesDownloadBaseUrl";
	/**
	 * This evaluates to "prefs_puzzle".
	 */
	public final static String PREFS_PUZZLE = PREFS + "_puzzle";
	public final static String JSON_TOILET_PAPER_TEXTURE_LINK = "tissueBackgroundUrl";
	public final static String PUZZLES_PACKS = "puzzlesPacks";
	public final static String PUZZLES_BUNDLE_PACKS = "bundleSpecialOffers";
	public final static String GROOVERACER_PACKS_ON_SALE = "packsOnSale";
	public final static String GROOVERACER_BUNDLE = "bundleOffers";
	/**
	 * This evaluates to "prefs_wheel", the file that holds the two wheel reward strings.
	 */
	public final static String PREFS_WHEEL = PREFS + "_wheel";
	public final static String PREFS_JSON_GTS = "gts";
	/**
	 * getIapuPacks reads this key, and isGridIntegrityOK checks it against the "iapuPacksH" hash.
	 */
	private final static String IAPU_PACKS = "iapuPacks";
	private final static String JSON_USE_APP_CIRCLE = "useAppCircle";

	/**
	 * The SWAMPATTACK keys are read from inside the "ext" object. "iD", "cDA", "cDAv" and "iUE"
	 * are booleans. The rest, except the specialOffers array, are copied as strings.
	 */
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
		
	/**
	 * This is true when the default locale's language starts with "zh". It picks hplCN over hplROW
	 * as the fallback host list in most branches.
	 */
	private static boolean china;
	
	/**
	 * This is the working list of hosts, tried in index order. Several branches assign a fresh
	 * list instead of clearing this one, so no code should hold on to a reference to it.
	 */
	private static ArrayList<String> hpl;
	/**
	 * The constructor fills both fallback lists, with three hosts for hplCN and two for hplROW.
	 */
	private static ArrayList<String> hplCN;
	private static ArrayList<String> hplROW;
	/**
	 * This is the comma-joined form of hpl, persisted through FunNetworks.setHplList. When the
	 * version code is unchanged it is split back into hpl on the next download.
	 */
	private static String hplList;
	
	public final static String FILE_JSON_RESPONSE = "jsonResponse";
	public final static String FILE_JSON_RESPONSE_UNITY = FILE_JSON_RESPONSE + "Unity";

	public final static long GRID_CHECK_INTERVAL_MILLIS = 24 * DateUtils.HOUR_IN_MILLIS;
	public static long gridCheckIntervalMillisDebug = 1 * DateUtils.MINUTE_IN_MILLIS;
	
	public final static long GRID_SHOW_INTERVAL_MILLIS = 18 * DateUtils.HOUR_IN_MILLIS;
	
	/**
	 * This is the app version code captured by the constructor. It is compared with the saved
	 * version code to decide whether the stored host list still applies, and it is saved after a
	 * host answers.
	 */
	public static int vc;
	
	public final static String PREFS_VIDEO_GALLERY_BADGE = "videoGalleryBadge";
	public final static String PREFS_VIDEO_GALLERY_BADGE_TIMESTAMP = "videoGalleryBadgeTimestamp";
	public final static String PREFS_VIDEO_GALLERY_BADGE_SHOWN_TIMESTAMP = "videoGalleryBadgeShownTimestamp";
	public final static String PREFS_VIDEO_GALLERY_REDIRECT_URL = "videoGalleryRedirectUrl";
	public final static String PREFS_VIDEO_GALLERY_REDIRECT_URL_CHILD_UNSAFE = "vGRUCS";
	
	public final static String PREFS_VIDEO_LIST_TIMESTAMP = "prefs_vgTs";
	
	/**
	 * Each download resets this to false, and it becomes true once a non-null response arrives,
	 * even if parsing later fails. setCustomPostJSON persists its JSON only while this is true.
	 */
	private static boolean gridSuccess = false;
	
	/**
	 * Each key here is copied verbatim when present. An old value survives a grid that omits the
	 * key.
	 */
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
	
	/**
	 * Keys here are copied through FunNetworks.replaceApps2Maybe with the answering host, and like
	 * the list above they are never removed.
	 */
	protected static String [] gridPutStringParamsApps = new String [] {
		"pnp",
	};

	/**
	 * Keys here are stored when present and removed from preferences when a new grid omits them.
	 */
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

	/**
	 * These keys are stored or removed like the list above, but each value first passes through
	 * FunNetworks.replaceApps2Maybe with the host that answered.
	 */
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

	/**
	 * downloadGridData builds the same path from a literal when sDL gives no events URL.
	 */
	public final static String eventsFallback = "/rest/data/1/events";

	/**
	 * This static is shared by all getPromoSharingText calls. It remembers the last non-default id
	 * that had no promo of its own, and nothing here resets it to "default".
	 */
	public static String oldId = "default";

	private static BigQueryTracker bqTracker = null;

	/**
	 * This caches the "gts" value. Null means no valid value is known, and getGts then rereads
	 * preferences on every call.
	 */
	private static Long gts = null;


	/**
	 * There is one thread per instance, so setupGrid runs on the same manager run one after
	 * another. The static state they touch is still shared with other instances.
	 */
	private ExecutorService gridFetchPool = Executors.newFixedThreadPool(1);

	/**
	 * This single shared thread runs every periodic ad list fetch one after another.
	 */
	private static ExecutorService periodicAdListFetchPool = Executors.newFixedThreadPool(1);
	
	/**
	 * This is set for the span of a download attempt and read from other threads through
	 * isDownloading().
	 */
	private static volatile boolean isDownloading = false;
    
	/**
	 * Every request body starts as a copy of this object, taken through a string round trip, so
	 * the fields added per request never alter it.
	 */
	private static JSONObject customPostJSON = new JSONObject();
	/**
	 * This holds the last parsed "sDL" object. It is reset each time a response carries "sDL" and
	 * then reused by the three URL lookups that follow.
	 */
	private static JSONObject SDLjson;
	
	public final GridSetup gridSetup;
	protected final Activity activity;
	protected final int gridButtonId;
	protected AdProvidersCallback adProvidersCallback;
	protected VideoAdProvidersCallback videoAdProvidersCallback;

	/**
	 * These caches load lazily from preferences. downloadGridData overwrites them directly, and
	 * clears them when the matching key is missing.
	 */
	private static String adJsonString = null;
	private static String extJsonString = null;
	private static String iapuPacksJsonString = null;

	/**
	 * This is filled from the "cIsCs" response value and cached like the strings above.
	 */
	private static String cdnItemsConfigurationJsonString = null;

	/**
	 * This value lives only in memory, so it stays null in each new process until a download
	 * succeeds.
	 */
	private static String updateBanner = null;

	/**
	 * This value comes from the "interstitialTimeout" object, or from
	 * ad.adDelayFirstInterstitialCallSec when that object is missing.
	 */
	private static String interstitialTimeout = null;

	/**
	 * This value is only set while the "ad" object is present. When "ad" is missing it keeps its
	 * previous value.
	 */
	private static String rewardedClipsCaps = null;

	/**
	 * Only the constructor writes this value, and nothing in this class reads it.
	 */
	private static long mStartupTime = 0;
	
	/**
	 * The preference read happens only while the cache is null. Once a value is loaded or set by a
	 * download, later calls return the cached string without touching the preferences.
	 */
	public static String getAdJsonString(Context ctx) {
		if(adJsonString == null) {
			SharedPreferences prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			adJsonString = prefs.getString("adJsonString", null);
		}
		return adJsonString;
	}

	public static String getExtJsonString(Context ctx) {
		if(extJsonString == null) {
			SharedPreferences prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			extJsonString = prefs.getString("extJsonString", null);
		}
		return extJsonString;
	}

	public static String getIapuPacks(Context ctx) {
		if(iapuPacksJsonString == null) {
			SharedPreferences prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			iapuPacksJsonString = prefs.getString(GridManager.IAPU_PACKS, null);
		}
		return iapuPacksJsonString;
	}

	public static String getCdnItemsConfigurationJsonString(Context ctx) {
		if(cdnItemsConfigurationJsonString == null) {
			SharedPreferences prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			cdnItemsConfigurationJsonString = prefs.getString("cdnItemsConfigurationJsonString", null);
		}
		return cdnItemsConfigurationJsonString;
	}

	/**
	 * This returns null until a download in this process has stored an "updateBanner" object.
	 */
	public static String getUpdateBanner() {
		return updateBanner;
	}

	/**
	 * The constructor rebuilds the static host lists. Constructing a second manager therefore
	 * resets hpl for every instance.
	 */
	public GridManager(Activity activity, int buttonViewId, long startupTime) {
		this.activity = activity;
		this.gridButtonId = buttonViewId;
		mStartupTime = startupTime;
		gridSetup = new GridSetup(this);
		// WebView debugging is switched on only on API 19 and later, and only for debuggable
		// builds. A failure is printed and ignored.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			try {
				WebView.setWebContentsDebuggingEnabled(true);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		mAgeGateInfo = new AgeGateInfo(activity);
		// The index order is the order of attempts, since downloadGridData tries hpl from index 0
		// and falls back to these lists.
		hpl = new ArrayList<String>();
		hplCN = new ArrayList<String>();
		hplROW = new ArrayList<String>();
		
		hplCN.add(0, "https://apps2-hk.gridhost.example");
		hplCN.add(1, "https://apps2.gridhost.example");
		hplCN.add(2, "https://apps.gridhost.example");

		hplROW.add(0, "https://apps.gridhost.example");
		hplROW.add(1, "https://apps2.gridhost.example");
		
		vc = Util.getVersionCode(activity);
		// The locale is sampled once here, so a language change later in the process does not
		// switch the fallback list.
		china = Locale.getDefault().getLanguage().startsWith("zh");
	}
			
	/**
	 * The two overloads differ only in the arguments passed to checkGrid. This one passes the
	 * given reason with true, and the other passes its background flag with
	 * GridRefreshReason.NONE.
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
	 * A null callback makes this a no-op. The providers string is the JSON array stored from
	 * "adProviderPriority", or null before any grid has stored it.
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
	 * This works like setupAdProviders but reads the "videoAdProviders" array string.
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
	 * Ad providers are set up first from whatever priority is already stored, with the flag false.
	 * The finally block of downloadGridData calls it again with true after new values are staged.
	 */
	public void setupGrid(final boolean gotPushNotification, final String pid, final GridRefreshReason refreshReason) {
		try {
			setupAdProviders(adProvidersCallback, activity, false);

			// The download runs on this instance's single thread, so setupGrid returns at once.
			gridFetchPool.execute(new Runnable() {
				@Override
				public void run() {
					
					// Calls downloadFinished only on its first run
					final Runnable endFeature = new Runnable() {
						private int run;

						@Override
						public void run() {
							if (run++ != 0)
								return;
							gridSetup.downloadFinished();
						}
					};
					try {
						downloadGridDataAsynch(gotPushNotification, pid, endFeature, refreshReason);
					} finally {
						endFeature.run();
					}
				}
			});
		} catch (Exception e) {
			// Only exceptions from scheduling, such as a rejected task, reach this catch. Errors
			// inside the task are handled within it.
			Logger.error(TAG, "", e);
		}
	}
	
	private void downloadGridDataAsynch(final boolean gotPushNotification, final String pid, final Runnable endFeature, final GridRefreshReason reason) {
		int j = 0;
		try {
			while (downloadGridData(adProvidersCallback, videoAdProvidersCallback, gridSetup, onGridDownloadedCallback, onGridErrorCallback, activity, gotPushNotification, pid, 0, endFeature, reason) && ++j < 5);
		} catch (Exception e) {}

		// The gallery callback runs on the UI thread whether or not the download succeeded.
		if(onVideoGalleryReadyCallback != null) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					onVideoGalleryReadyCallback.onVideoGalleryReady();
				}
			});
		}

		// The age gate is refreshed from the grid only in these three states. getAgeGateState is
		// called again for each comparison.
		if(AgeGateInfo.getAgeGateState(activity) == AgeGateState.AGE_GATE_PASSED
				|| AgeGateInfo.getAgeGateState(activity) == AgeGateState.AGE_GATE_FAILED
				|| AgeGateInfo.getAgeGateState(activity) == AgeGateState.AGE_GATE_GRID_LIMIT_PENDING) {
			
			Logger.debug(TAG, "Updating Age gate from grid");
			GenderGateState prevGender = mAgeGateInfo.getAgeGateUserGender();
			mAgeGateInfo.verifyAgeGateStateFromGrid(activity, bqTracker);
			// A changed gender after verification triggers a new grid check with GENDER_CHANGE,
			// which goes through GridSetup rather than straight back into this method.
			if(prevGender != mAgeGateInfo.getAgeGateUserGender()) {
				gridCheck(GridRefreshReason.GENDER_CHANGE);
			}
		}
	}

	private OnVideoGalleryReadyCallback onVideoGalleryReadyCallback;

	/**
	 * This returns -1 when the stored age gate is not passed or the stored year is negative.
	 * Otherwise it returns the year unchanged.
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
			
    /**
     * Called when the grid is ready for use.
     */
	public static interface OnGridReadyCallback {
		public void onGridReady();
	}
	
	private OnGridReadyCallback onGridReadyCallback;
	
	private OnGridDownloadedCallback onGridDownloadedCallback;
	public static interface OnGridDownloadedCallback {
        /**
         * Called when loading was started.
         */
        public void loadingStarted();
		/**
		 * isFirstInstall comes from the response's "firstInstall" field, and the second argument
		 * repeats the getPromoNews flag given to downloadGridData.
		 */
		public void onGridDownloaded(boolean isFirstInstall, boolean gotPushNotification);
	}

	private OnGridErrorCallback onGridErrorCallback;

	public static interface OnGridErrorCallback {
        /**
         * The error string is the message of the exception that ended parsing, and it is delivered
         * on the UI thread.
         */
        public void onGridError(String error);
	}

    /**
     * If you need a way to tell when the grid data is ready for use in the Video Gallery.
     */
	public static interface OnVideoGalleryReadyCallback {
		public void onVideoGalleryReady();
	}

	public static interface VideoAdProvidersCallback {
        /**
         * providers is the stored JSON array string or null. The flag is false for the call made
         * before a download and true for the call made after it.
         */
        public void setupVideoAdProviders(String providers, boolean gridLoaded);
	}

	public static interface AdProvidersCallback {
        public void setupAdProviders(String providers, boolean gridLoaded);
	}

	/**
	 * Reads from the separate "com.ixtenix.agegate" prefs file. Returns -1 when no gender is
	 * stored.
	 */
	private static int getAgeGateGender(Activity activity) {
		SharedPreferences appPrefs = activity.getSharedPreferences("com.ixtenix.agegate", Context.MODE_PRIVATE);
		return appPrefs.getInt("ageGateGender", -1);
	}

    /**
     * This mirrors the part of the stored "jsonResponse" data that periodicAdListDownloadMaybe
     * reads. A negative refresh value switches periodic fetching off, and 0 makes a fetch due at
     * once.
     */
    public static class JSONResponse implements NonObfuscatable {
        public static class Ad implements NonObfuscatable {
            public float adProvidersRefreshInMinutes = 60.0f;
            public String adListDownloadUrl;
        }

        public Ad ad = new Ad();
    }

    public static class PeriodicAdResponse implements NonObfuscatable {
        public List<String> adProviderPriority = new ArrayList<String>();
        public List<String> fullPageAdProviders = new ArrayList<String>();
    }

    /**
     * Each protected value must equal its stored hash, computed as SHA1(value + UDID). A missing
     * value counts as intact, while a value present without its hash fails the check.
     */
    public boolean isGridIntegrityOK() {

        SharedPreferences settings = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        String iapuPacks = settings.getString("iapuPacks", null);
        String iapuPacksH = settings.getString("iapuPacksH", null);

        boolean result = true;
        if (iapuPacks != null) {
            // The UDID is read with false, matching how downloadGridData computes "iapuPacksH".
            // Any other choice would fail the comparison.
            String sha1 = Util.SHA1(iapuPacks + Util.getUDID(activity, false));
            result = iapuPacksH != null && sha1.equals(iapuPacksH);
        }

        String addOnList = null;
        String addOnListH = null;

        // An IOException is logged and leaves addOnList null, so the add-on list is then treated
        // as absent and passes.
        try {
            addOnList = Util.retrieveData(activity, "grid.addOnList");
            addOnListH = Util.retrieveData(activity, "grid.addOnListH");
        } catch (IOException e) {
            Logger.error(TAG, "", e);
        }

        if (addOnList != null) {
            String sha1 = Util.SHA1(addOnList + Util.getUDID(activity, false));
            if (addOnListH == null || !sha1.equals(addOnListH)) {
                result = false;
            }
        }
        return result;
    }

    public OnGridReadyCallback getOnGridReadyCallback() {
        return onGridReadyCallback;
    }

    public void setOnGridReadyCallback(OnGridReadyCallback onGridReadyCallback) {
        this.onGridReadyCallback = onGridReadyCallback;
    }

    public void setOnVideoGalleryReadyCallback(OnVideoGalleryReadyCallback onVideoGalleryReadyCallback) {
        this.onVideoGalleryReadyCallback = onVideoGalleryReadyCallback;
    }

    public void setOnGridDownloadedCallback(OnGridDownloadedCallback onGridDownloadedCallback) {
        this.onGridDownloadedCallback = onGridDownloadedCallback;
    }

    public void setOnGridErrorCallback(OnGridErrorCallback onGridErrorCallback) {
        this.onGridErrorCallback = onGridErrorCallback;
    }

    public GridSetup getGridSetup() {
        return gridSetup;
    }

    public static boolean isDownloading() {
        return isDownloading;
    }

    public String getUpdateUrl(boolean removeUpdateUrlPref) {
        return getUpdateUrl(activity, removeUpdateUrlPref);
    }

    /**
     * A pending privacy update takes precedence over the app update URL. In that case the URL
     * comes from "privacyUpdateUrl" no matter which version key is stored.
     */
    public static String getUpdateUrl(Context context, boolean removeUpdateUrlPref) {
        SharedPreferences settings = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        String url = null;

        if (isPrivacyUpdate(context)) {
            if (removeUpdateUrlPref) {
                // Setting "privacyShown" plus the version, for example "privacyShown7" for version
                // "7", makes isPrivacyUpdate false from then on. The URL is still read and
                // returned by this call.
                String versionKey = "privacyShown" + settings.getString("privacyUpdateVersion", "");
                settings.edit().putBoolean(versionKey, true).apply();
            }

            url = settings.getString("privacyUpdateUrl", null);
        } else {
            // The key carries the current version code, for example "updateUrl1234", which is the
            // same name downloadGridData writes. A URL stored for an older version is therefore
            // ignored after an update.
            String key = "updateUrl" + Util.getVersionCode(context);
            url = settings.getString(key, null);

            // The editor is applied even when the key is missing. Removal happens only when it is
            // present.
            if (removeUpdateUrlPref) {
                SharedPreferences.Editor editor = settings.edit();
                if (settings.contains(key)) {
                    editor.remove(key);
                }
                editor.apply();
            }
        }

        return url;
    }

    public static boolean isNineLivesCampaign(Context context) {
        SharedPreferences settings = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // Only the exact string "true" enables this, so a missing key, "True" or "1" all give
        // false.
        String rB9L = settings.getString("rB9L", "false");
        if (rB9L.equals("true")) {
            return true;
        }
        return false;
    }

    public static boolean isNewPixelFormatEnabled(Context context) {
        SharedPreferences settings = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // The default is "true", so this stays on until a grid explicitly stores some other
        // string.
        String nPF = settings.getString("nPF", "true");
        if (nPF.equals("true")) {
            return true;
        }
        return false;
    }

    public static boolean shouldShowAdLabel(Context context) {
        SharedPreferences settings = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        return settings.getBoolean("nAALE", true);
    }

    public static String getDisabledNotificationsLevel(Context context) {
        SharedPreferences settings = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        return settings.getString("dNs", DisabledNotifications.NONE.name());
    }


    public static String getUdidHash(Context context) {
        SharedPreferences settings = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        return settings.getString("uH", null);

    }


    public static String getABTestingConfiguration(Context context) {
        SharedPreferences settings = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // The value is copied from the grid's "bP" field and falls back to "NORMAL" when none is
        // stored.
        return settings.getString("bP", "NORMAL");
    }

    /**
     * During a pending privacy update the privacy title replaces the regular update title.
     */
    public static String getUpdateTitle(Context context) {
        SharedPreferences settings = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);

        String title = null;
        if (!isPrivacyUpdate(context)) {
            title = settings.getString("updateTitle", null);
        } else {
            title = settings.getString("privacyUpdateTitle", null);

        }
        return title;
    }

    /**
     * No action is offered for a privacy update. Callers get null and should handle that case.
     */
    public static String getUpdateAction(Context context) {
        SharedPreferences settings = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);

        String action = null;
        if (!isPrivacyUpdate(context)) {
            action = settings.getString("updateAction", null);
        } else {
            action = null;
        }
        return action;
    }

    public static String getUpdateIcon(Context context) {
        SharedPreferences settings = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);

        String icon = null;
        if (!isPrivacyUpdate(context)) {
            icon = settings.getString("updateIcon", null);
        } else {
            // privacy update always uses the default icon
            icon = "icon";

        }
        return icon;
    }

    /**
     * All three privacy keys must exist, and the flag for the current version must not be set yet.
     * Storing a new version id therefore makes a previously shown notice pending again.
     */
    public static boolean isPrivacyUpdate(Context context) {
        SharedPreferences settings = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        return settings.contains("privacyUpdateVersion")
                && settings.contains("privacyUpdateTitle")
                && settings.contains("privacyUpdateUrl")
                && !settings.getBoolean("privacyShown" + settings.getString("privacyUpdateVersion", ""), false);
    }

    /**
     * downloadGridData writes this key both from the top-level "gridHtmlUrl" and from
     * grid.fullScreenNewsHtmlUrl.
     */
    public static String getGridHtmlUrl(Context context) {
        SharedPreferences settings = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        return settings.getString("gridHtmlUrl", null);
    }

    public static String getShopHtmlUrl(Context context) {
        SharedPreferences settings = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        return settings.getString("buttonShopUrl", null);
    }

    /**
     * The lookup falls back in stages. A missing set falls back to the "default" set. A missing id
     * is remembered in oldId and retried as "default". If that also fails, the default set is
     * tried with the remembered id. Each failure returns a single space rather than null or empty.
     */
    public static String getPromoSharingText(Activity activity, String userClass, String currUserClass, Object... args) {
        SharedPreferences settings = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        JSONObject promoSet = null;
        JSONObject promo = null;

        try {
            JSONArray promos = new JSONArray(settings.getString("sharingPromoText", null));

            promoSet = RESTClient.findJSONObjectWithId(promos, "name", userClass);

            if (promoSet == null) {
                if (!userClass.equals("default")) {
                    // Retrying keeps currUserClass, so for ("vip", "lvl3") with no "vip" set the
                    // next lookup is ("default", "lvl3").
                    return getPromoSharingText(activity, "default", currUserClass, args);
                } else {
                    return " ";
                }
            }

            JSONArray sets = RESTClient.JSONArrayOrJSONObjectToJSONArray(promoSet, "list");
            promo = RESTClient.findJSONObjectWithId(sets, "id", currUserClass);

            if (promo == null) {
                if (!currUserClass.equals("default")) {
                    // oldId is written before the retry so that, if the "default" id is also
                    // missing, the final branch can still try the remembered id in the default
                    // set.
                    oldId = currUserClass;
                    return getPromoSharingText(activity, userClass, "default", args);
                } else {
                    // The guard stops recursion once both arguments have reached "default", which
                    // ends the chain.
                    if (!oldId.equals("default") && !userClass.equals("default")) {
                        return getPromoSharingText(activity, "default", oldId, args);
                    }
                    return " ";
                }
            }
        } catch (Exception e) {
            return " ";
        }

        try {
            String text = promo.getString("text");

            if (!text.contains("%s")) {
                return text;
            } else {
                if (args == null || args.length == 0) {
                    return text;
                } else {
                    if (args != null && args.length > 0) {
                        // Splitting with limit -1 keeps trailing empty pieces, so "Hi %s from %s"
                        // gives three pieces and counts two placeholders. String.format runs only
                        // when exactly two arguments are given.
                        String [] substrings = text.split ("%s",-1);
                        int nofSubstitutedArgs = substrings.length - 1;
                        if (nofSubstitutedArgs == args.length) {
                            return String.format(text, args);
                        } else {
                            return " ";
                        }
                    }
                    return " ";
                }
            }
        } catch (Exception e) {
            return " ";
        }
    }

    /**
     * Periodic ad list download. Calls the callback if a new ad list was stored.
     *
     * It returns the control flow almost immediately and runs the actual download in
     * {@link #periodicAdListFetchPool}.
     */
    public static void periodicAdListDownloadMaybe(
            final Runnable callback, final Activity activity, String pid
    ) {
        periodicAdListDownloadMaybe(callback, activity, false, pid);
    }

    public static void periodicAdListDownloadMaybe(
            final Runnable callback, final Activity activity, final boolean force, final String pid
    ) {

        try{
            // The stored response is parsed on the caller's thread. Any failure ends up in the
            // silent outer catch and no fetch happens.
            final JSONResponse jsonResponse = Util.JSONToObj(activity, "jsonResponse", JSONResponse.class);

            Logger.debug("==1010==", "adProvidersRefreshInMinutes = %s", jsonResponse.ad.adProvidersRefreshInMinutes);
            // force sets the interval to 0, which makes the freshness test fail and also gets past
            // the negative-value switch below.
            if (force) {
                jsonResponse.ad.adProvidersRefreshInMinutes = 0f;
            }
            if (jsonResponse.ad.adProvidersRefreshInMinutes < 0) {
                return;
            }

            final long now = System.currentTimeMillis();
            long lastModifiedData = Util.lastModifiedData(activity, "jsonResponse");

            // With the default 60 minutes the window is 3,600,000 ms. A grid stored 30 minutes ago
            // therefore skips the fetch.
            if (now - lastModifiedData < 60*1000*jsonResponse.ad.adProvidersRefreshInMinutes) {
                Logger.debug("==1010==", "grid still fresh");
                return;
            }

            periodicAdListFetchPool.execute(new Runnable() {
                @Override
                public void run() {
                    Logger.debug("==1010==", "fetching ad list");
                    // The same window is checked again on the pool thread against the last stored
                    // periodic response. This lets a queued duplicate stop once an earlier fetch
                    // has stored a fresh one.
                    long lastModifiedData = Util.lastModifiedData(activity, "periodicAdResponse");
                    if (now - lastModifiedData < 60*1000*jsonResponse.ad.adProvidersRefreshInMinutes) {
                        Logger.debug("==1010==", "periodic still fresh");
                        return;
                    }

                    // make a GET request to the ad providers endpoint
                    SharedPreferences settings = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
                    long lastGridDownload;
                    long newsTs;
                    lastGridDownload = settings.getLong("lastGridDownload", 0);
                    newsTs = settings.getLong("newsTs", 0);
                    // The regular grid URL is built and then its grid path segment is swapped for
                    // the ad providers path. If the segment is missing, the URL is left unchanged.
                    String url = FunNetworks.getGridUrl(lastGridDownload, newsTs, FunNetworks.getBaseUrl(activity), activity, false, false, pid);
                    Logger.debug("==1010==", "+ url = %s", url);
                    String replacement = "/rest/ads/providers/";
                    url = url.replace("/rest/talkingFriends/", replacement);
                    Logger.debug("==1010==", "- url = %s", url);

                    try {
                        JSONObject json = RESTClient.getJSONObject(url, null /*=params*/,
                                RESTClient.RequestType.GET, FunNetworks.getUserAgent(), new StringBuilder(), false);
                        if (json != null) {
                            Logger.debug("==1010==", "content = %s", json);
                            // The response is stored before the callback runs, and the callback
                            // runs on the pool thread, not the UI thread.
                            Util.storeData(activity, "periodicAdResponse", json.toString());
                            callback.run();
                        }
                    } catch (Exception e) {
                        Logger.debug("==1010==", "", e);
                    }
                }
            });
        } catch(Exception e){
        }
    }

    public static BigQueryTracker getBigQueryTracker() {
        return bqTracker;
    }

    public static void setBigQueryTracker(BigQueryTracker bigQueryTracker) {
        GridManager.bqTracker = bigQueryTracker;
    }

    /**
     * A stored value of -1, the default used when nothing is stored, maps to null in setGts. The
     * prefs are then reread on every call until a valid value arrives.
     */
    public static Long getGts(Context context) {
        if (GridManager.gts != null) {
            return GridManager.gts;
        }

        // it was possibly not read at this point, so read it here
        SharedPreferences settings = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        Long gts = settings.getLong("gts", -1);

        setGts(gts);
        return GridManager.gts;
    }

    /**
     * Negative values become null, so callers see either a non-negative timestamp or null.
     */
    private static void setGts(Long value) {
        if (value < 0) {
            value = null;
        }
        gts = value;
    }

    /**
     * This runs after the main editor is applied. It writes back the lastGridDownload and newsTs
     * values taken before the download, which replaces the fresh timestamp just stored, so the
     * repeated download asks with the old ones. It returns true only when "generatedUid" is
     * present.
     */
    private static boolean handleUDIDchange(Activity a, JSONObject json, long lastGridDownload, long newsTs, Pair<String, String> oldNewUdid) {
        // the grid may hand out a generated UID that replaces the current one
        try {
            if (json.has("generatedUid")) {
                logPromoNewsBqEvent(a, "uid-change", null, null);
                SharedPreferences settings = a.getSharedPreferences("prefs", Context.MODE_PRIVATE);

                settings.edit().putLong("lastGridDownload", lastGridDownload).putLong("newsTs", newsTs).apply();
                String newUdid = json.getString("generatedUid");
                Logger.debug(TAG, "Setting UID from grid: %s", newUdid);
                FunNetworks.setUID(a, newUdid);
                BigQueryEvent.Builder oldBuilder = new BigQueryEvent.Builder("generated-id", "device-id");
                oldBuilder.setElapsedTime(getGts(a));
                // The pair holds the UDIDs read with false and with true before the response
                // arrived, so the event records the IDs as they were before the change.
                oldBuilder.setP1(oldNewUdid.first);
                oldBuilder.setP2(oldNewUdid.second);
                BigQueryEvent ev = oldBuilder.build(a);
                boolean dontSendNow = true;
                // In logPromoNewsBqEvent's terms, the event waits for a forced send, and the call
                // below skips flushing to disk and does not send to the backend.
                bqTracker.addEvent(ev, dontSendNow);
                bqTracker.sendEventsToBackend(true, true);
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The key doubles as the stored name, and no host rewrite takes place.
     */
    private static boolean putString(SharedPreferences.Editor editor, String gridHost, JSONObject json, String key, Context context) {
        return putString(editor, gridHost, json, key, key, false, context);
    }

    private static boolean putString(SharedPreferences.Editor editor, String gridHost, JSONObject json, String key, boolean replaceAppsMode, Context context) {
        return putString(editor, gridHost, json, key, key, replaceAppsMode, context);
    }

    /**
     * The stored name may differ from the JSON key, and gridHost is used only in
     * replaceAppsMode. Returns false when the key is absent or unreadable. Writes go only to the
     * editor, so the caller must apply it.
     */
    private static boolean putString(SharedPreferences.Editor editor, String gridHost, JSONObject json, String key, String name, boolean replaceAppsMode, Context context) {
        // This returns false when the key is missing or getString fails. putStringContainsRemove
        // relies on that result to decide on removal.
        if (json.has(key)) {
            try {
                String value = json.getString(key);
                Logger.debug(TAG, "putString(): %s = %s", key, value);
                // The rewrite uses the host that answered the request, which the caller passes as
                // gridHost.
                if (replaceAppsMode) {
                    editor.putString(name, FunNetworks.replaceApps2Maybe(value, gridHost, context));
                } else {
                    editor.putString(name, value);
                }
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private static void putStringContainsRemove(SharedPreferences settings, SharedPreferences.Editor editor, String gridHost, JSONObject json, String key, Context context) {
        putStringContainsRemove(settings, editor, gridHost, json, key, key, false, context);
    }

    private static void putStringContainsRemove(SharedPreferences settings, SharedPreferences.Editor editor, String gridHost, JSONObject json, String key, boolean replaceAppsMode, Context context) {
        putStringContainsRemove(settings, editor, gridHost, json, key, key, replaceAppsMode, context);
    }

    /**
     * When the key is missing or unreadable, the old value under the stored name is removed, so a
     * grid that drops a key also clears it on the device. The contains check only skips a needless
     * remove.
     */
    private static void putStringContainsRemove(SharedPreferences settings, SharedPreferences.Editor editor, String gridHost, JSONObject json, String key, String name, boolean replaceAppsMode, Context context) {
        if (!putString(editor, gridHost, json, key, name, replaceAppsMode, context)) {
            if (settings.contains(name)) {
                editor.remove(name);
            }
        }
    }

    private static void logPromoNewsBqEvent(Context context, String eventId, String sessionNumber, String buildVersion) {
        logPromoNewsBqEvent(context, eventId, sessionNumber, buildVersion, false, false, false);
    }


    /**
     * Callers put error text in the sessionNumber slot and the host in the buildVersion slot, so
     * those values end up in P2 and P5.
     */
    private static void logPromoNewsBqEvent(Context context, String eventId, String sessionNumber, String buildVersion, boolean waitUntilForceSend, boolean skipFlushToDisk, boolean doNotSendToBackend) {
        String gridId = "promo-news";
        // When FunNetworks.plv is null every event is dropped quietly. When it is set, a missing
        // tracker throws NullPointerException instead.
        if (FunNetworks.plv == null) {
            Logger.debug("BigQuery", "Not adding event since this app is not using the new grid: gId = %s, eId = %s", gridId, eventId);
            return;
        }

        if (bqTracker == null) {
            throw new NullPointerException("bqTracker not set! Set bqTracker via GridManager.setBigQueryTracker() before doing anything with GridManager!");
        }

        BigQueryEvent.Builder oldBuilder = new BigQueryEvent.Builder(gridId, eventId);
        oldBuilder.setElapsedTime(getGts(context));
        oldBuilder.setP2(sessionNumber);
        oldBuilder.setP5(buildVersion);
        BigQueryEvent ev = oldBuilder.build(context);
        bqTracker.addEvent(ev, waitUntilForceSend);
        bqTracker.sendEventsToBackend(skipFlushToDisk, doNotSendToBackend);
    }

    /**
     * This does nothing when offline or when "cT.us" is missing or empty. Otherwise a new thread
     * requests each listed URL with GET and reports all results in one event.
     */
    private static void doConnectivityTesting(final Context context, JSONObject json) {
        if (!Util.isOnline(context)) {
            return;
        }
        try {
            if (!json.has("cT")) {
                return;
            }
            JSONObject obj = json.getJSONObject("cT");
            if (!obj.has("us")) {
                return;
            }
            final JSONArray urls = obj.getJSONArray("us");
            if (urls.length() == 0) {
                return;
            }
            new Thread() {
                @Override
                public void run() {
                    JSONArray array = new JSONArray();
                    for (int i = 0; i < urls.length(); i++) {
                        String url = null;
                        String result = null;
                        long requestTime = -1;
                        try {
                            // If reading an entry fails, url stays null, and the request and the
                            // record below still go ahead with that null.
                            url = urls.getString(i);
                        } catch (Exception ignored) {

                        }
                        long time = System.currentTimeMillis();
                        try {
                            StringBuilder contentType = new StringBuilder();
                            // The result is "OK" for a non-null body. Otherwise it is the text
                            // RESTClient left in the builder, or the exception message.
                            String string = RESTClient.getString(url, null, RESTClient.RequestType.GET, FunNetworks.getUserAgent(), contentType, false, null, true);
                            if (string != null) {
                                result = "OK";
                            } else {
                                result = contentType.toString();
                            }
                        } catch (Exception e) {
                            result = e.getMessage();
                        }
                        // rT is the elapsed wall-clock time in milliseconds for that one request.
                        requestTime = System.currentTimeMillis() - time;
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("u", url);
                            jsonObject.put("r", result);
                            jsonObject.put("rT", requestTime);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        array.put(jsonObject);
                    }
                    BigQueryEvent.Builder oldBuilder = new BigQueryEvent.Builder("connectivity", "connectivity");
                    oldBuilder.setCustomData(array.toString());
                    bqTracker.addEvent(oldBuilder.build(context));
                    bqTracker.sendEventsToBackend(true);
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If you need to set a custom post JSON so it can be sent to the server in the next grid request.
     *
     * @param json If null, an empty JSON object is used.
     */
    public static void setCustomPostJSON(Context context, JSONObject json) {
        // The JSON becomes the base of the next request body. It is saved only after a successful
        // grid in this process, and an empty string is saved otherwise.
        if (json != null) {
            customPostJSON = json;
        } else {
            customPostJSON = new JSONObject();
        }

        if (gridSuccess) {
            Util.saveCustomPostJSON(context, customPostJSON.toString());
        } else {
            Util.saveCustomPostJSON(context, "");
        }
    }

    /**
     * Keeps only frames starting with "com.ixtenix", plus one frame before the first match and one
     * after the last. For frames [a, com.ixtenix.X, com.ixtenix.Y, b, c] the result lists a, X, Y,
     * b.
     */
    private static String getGridParseError(Exception e) {
        StackTraceElement[] stackTrace = e.getStackTrace();
        String s = "";
        int lastOut7 = 0;
        try {
            for (int i = 0; i < stackTrace.length; i++) {
                if (stackTrace[i].toString().startsWith("com.ixtenix")) {
                    if (lastOut7 == 0 && lastOut7 < i) {
                        s += "\n " + stackTrace[i - 1].toString();
                    }
                    s += "\n " + stackTrace[i].toString();
                    lastOut7 = i;
                }
            }
            // When no frame matches, lastOut7 stays 0, so for a three-frame trace only frame index
            // 1 is appended.
            if (lastOut7 + 1 < stackTrace.length) {
                s += "\n " + stackTrace[lastOut7 + 1].toString();
            }
        } catch (Exception e2) {
            s = " Error stripping stack trace: " + e2.toString();
        }

        return s;
    }

    /**
     * This returns null when the last parsed grid had neither "interstitialTimeout" nor
     * ad.adDelayFirstInterstitialCallSec.
     */
    public static String getInterstitialTimeouts() {
        return interstitialTimeout;
    }

    public static String getRewardedClipsCaps() {
        return rewardedClipsCaps;
    }

    /**
     * This returns true only when the response carried "generatedUid", which tells the caller to
     * download again. Any other outcome returns false, including failure. The callback is run once
     * parsing has been applied, and the finally block sets up ad providers with true unless the
     * UID was replaced.
     */
    public static boolean downloadGridData(AdProvidersCallback adProvidersCallback,
                                           VideoAdProvidersCallback videoAdProvidersCallback,
										   GridSetup gridSetup,
										   OnGridDownloadedCallback gridDownloadedCallback,
										   OnGridErrorCallback errorCallback,
										   Activity activity,
										   boolean getPromoNews,
										   String lastLocalVideoGalleryTs,
										   int preserial,
                                           Runnable callback,
										   GridRefreshReason gridRefreshReason) {
        boolean uidAvailable = FunNetworks.isUidAvailable();
        Logger.debug(TAG, "downloadGridData; uid exists: %s", uidAvailable);
        // This early return happens before the try block. No callbacks, no provider setup and no
        // state changes happen, and isDownloading stays untouched.
        if(!uidAvailable) {
            Logger.debug(TAG, "Not fetching grid yet; uid null");
            return false;
        }

        isDownloading = true;
        boolean uidReplaced = false;

        if (gridDownloadedCallback != null) {
        	gridDownloadedCallback.loadingStarted();
        }

        // Button image URLs are collected while parsing and downloaded only after the success
        // callbacks have been posted.
        List<String> imageButtons = new LinkedList<String>();

        SharedPreferences settings = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);

        JSONObject postBody = new JSONObject();

        // If any step fails, the body keeps whatever was added before the failure and the download
        // still proceeds.
        try {
            postBody = new JSONObject(customPostJSON.toString());
            postBody.put("iAs", Util.getIasJSONArray(activity));
            postBody.put("aMR", Util.getReferrer(activity));
        } catch (Exception e) {
            e.printStackTrace();
        }

        JSONObject uDObjectJSON = new JSONObject();

        // Age and gender data are sent only after the age gate has passed. For example, a stored
        // year of 1990 and gender 1 add {"aGBY":1990,"aGG":1} to uD.
        if(AgeGateInfo.getStoredAgeGatePassed(activity)) {
            SharedPreferences prefs = activity.getSharedPreferences("FB_SHARED_PREFS_01", Context.MODE_PRIVATE);
            try {
                int year = getYearOfBirth(activity);
                if(year >= 0) {
                    uDObjectJSON.put("aGBY", year);
                }
                int gender = getAgeGateGender(activity);
                if(gender > -1) {
                    uDObjectJSON.put("aGG", gender);
                }

                // Empty strings are the defaults here, so missing values are left out of uD
                // instead of being sent as "".
                String fbGender = prefs.getString("g", "");
                if(fbGender != null && fbGender.length() > 0) {
                    uDObjectJSON.put("g", fbGender);
                }
                String ageRange = prefs.getString("aR", "");
                if(ageRange != null && ageRange.length() > 0) {
                    uDObjectJSON.put("aR", ageRange);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            // The country code is sent only while the override is enabled and the code is
            // non-empty.
            if (CountryManager.isCountryCodeOverrideEnabled(activity) && !TextUtils.isEmpty(CountryManager.getCountryCode(activity))) {
                uDObjectJSON.put("cC", CountryManager.getCountryCode(activity));
            }

            // An empty uD object is left out of the body entirely.
            if (uDObjectJSON.length() > 0) {
                postBody.put("uD", uDObjectJSON);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String postBodyString = postBody.toString();
        Logger.debug("==077==", "postBody = %s", postBodyString);

        //Headers
        Map<String,String> headers = new TreeMap<String,String>();
        headers.put("Content-Type", "application/json");

        // All preference writes are staged in this one editor and applied at the end of the try
        // block. An exception before that point discards every staged change, although files
        // written through Util.storeData and static fields changed earlier stay changed.
        final SharedPreferences.Editor editor = settings.edit();

        long newsTs, lastGridDownload;

        // Under the development backend configuration, newsTs is sent as 0.
        if (!FunNetworks.useDevelBeConfiguration()) {
            newsTs = settings.getLong("newsTs", 0);

        } else {
            newsTs = 0;
        }

        gridSuccess = false;

        boolean isOnline = Util.isOnline(activity);

        StringBuilder responseCode = new StringBuilder();

        // The UDIDs are captured before anything can replace the UID, so handleUDIDchange can
        // report the old pair.
        final Pair<String, String> currentUdids = new Pair<String, String>(
                Util.getUDID(activity, false), Util.getUDID(activity, true));

        lastGridDownload = settings.getLong("lastGridDownload", 0);
        String baseUrl = FunNetworks.getBaseUrl(activity);
        hplList = FunNetworks.getHplList(activity);

        // The development server gets a one-host list and its events URL is set at once. The
        // stored host list and version code are not consulted.
        if(FunNetworks.useDevelServer()) {
            hpl.clear();
            hpl.add("be.outfit7.net");
            Logger.debug("Grid","Dev backend enabled");
            FunNetworks.setEventsUrl(activity, "be.outfit7.net/rest/data/1/events");
        } else {
            int savedVersionCode = FunNetworks.getVC(activity);

            // A first run means no previous download and no saved version code. The fallback list
            // then follows the locale.
            if (lastGridDownload == 0 && savedVersionCode == 0) {
                Logger.debug("Grid", "First run");
                if (china) {
                    hpl.clear();
                    // A copy is assigned so that later edits to hpl cannot change the fallback
                    // lists.
                    hpl = new ArrayList<String>(hplCN);
                }
                else {
                    hpl.clear();
                    hpl = new ArrayList<String>(hplROW);
                }
            }
            else if (vc == savedVersionCode) {
                hplList = FunNetworks.getHplList(activity);
                // check if old grid saved with Dev BE
                if (!hplList.contains(",") && hplList.contains("be.outfit7.net")) {
                    hpl.clear();
                    if (china) {
                        hpl = new ArrayList<String>(hplCN);
                        Logger.debug("Grid","Dev BE turned off, using CN");
                    }
                    else {
                        hpl = new ArrayList<String>(hplROW);
                        Logger.debug("Grid","Dev BE turned off, using ROW");
                    }
                }
                else {
                    Logger.debug("Grid", "App not updated, old grid: %s", hplList);
                    hpl.clear();
                    // A stored "a,b,c" becomes [a, b, c] in that order.
                    Collections.addAll(hpl, hplList.split(","));
                }
            }
            else {
                // After an app version change the ROW list is used, whatever the locale.
                hpl.clear();
                hpl = new ArrayList<String>(hplROW);
            }
        }

        JSONObject response = null;
        String gridHost = baseUrl;

        // Each host is tried twice
        for (int j = 0; j < (hpl.size()*2); j++) {
            Logger.debug("Grid", "hpl size: %s", hpl.size());
            String host = hpl.get((int) Math.floor(j/2));
            try {

                String url = FunNetworks.getGridUrl(lastGridDownload,newsTs,host, activity, getPromoNews,false,lastLocalVideoGalleryTs, gridRefreshReason);

                // Offline attempts are still made, but nothing is logged for them.
                if (isOnline) {
                    //SEND LOG
                    logPromoNewsBqEvent(activity, "data-download-start", null, host);
                }

                response = RESTClient.getJSONObject(url, postBodyString, RESTClient.RequestType.POST, FunNetworks.getUserAgent(), responseCode, false, headers, true);
                // The base URL, gridHost and version code are saved as soon as a host answers,
                // before the response is parsed.
                FunNetworks.setBaseUrl(activity, host);
                gridHost = host;

                FunNetworks.setVC(activity, vc);
                Logger.debug("Grid", "%s is selected", host);
                break;
            } catch (Exception e) {
                if (isOnline) {
                    String errorType;
                    // A JSONException is reported as a parse error and any other exception as a
                    // download error. The event carries the error text plus the trimmed stack from
                    // getGridParseError.
                    if (e instanceof JSONException) {
                        errorType = "data-parse-error";
                    } else {
                        errorType = "data-download-error";
                    }

                    //SEND LOGS
                    logPromoNewsBqEvent(activity, errorType, e.toString() + getGridParseError(e), host, true, true, true);

                }
            }
        }

		try {
			
			// If every attempt failed, this throw jumps to the catch block. The error callback
			// fires and nothing staged in the editor is applied.
			if (response == null) {throw new Exception("Grid could not be downloaded from GAE");}

            // gts is both staged in the editor and cached at once, so getGts sees it even before
            // the editor is applied.
            if (response.has("gts")) {
                long gts = response.getLong("gts");
                editor.putLong("gts", gts);
                setGts(gts);
            }

            if (isOnline) {
                logPromoNewsBqEvent(activity, "data-download-ok", null, FunNetworks.getBaseUrl(activity), false, true, false);
            }

            // This flag is set before any field is parsed, so it stays true even if a later step
            // throws.
            gridSuccess = true;

            for (String gridPutStringParam : gridPutStringParams) {
                putString(editor, gridHost, response, gridPutStringParam, activity);
            }

            for (String gridPutStringParamsApp : gridPutStringParamsApps) {
                putString(editor, gridHost, response, gridPutStringParamsApp, true, activity);
            }

            for (String gridPutStringContainsRemoveParam : gridPutStringContainsRemoveParams) {
                putStringContainsRemove(settings, editor, gridHost, response, gridPutStringContainsRemoveParam, activity);
            }

            for (String gridPutStringContainsRemoveParamsApp : gridPutStringContainsRemoveParamsApps2) {
                putStringContainsRemove(settings, editor, gridHost, response, gridPutStringContainsRemoveParamsApp, true, activity);
            }

            // The URL is stored under a version-specific name such as "updateUrl1234", which is
            // the name getUpdateUrl reads.
            String aLink = "updateUrl";
			String bLink = aLink + Util.getVersionCode(activity);
			putStringContainsRemove(settings, editor, gridHost, response, aLink, bLink, true, activity);

            // When "sDL" is present, hpl is rebuilt from "bUs", except on the development server,
            // and the events, appbase and messenger URLs are read from it. Without "sDL", the
            // locale's fallback list replaces hpl.
            if (response.has("sDL")) {
                SDLjson = null;
                if (!FunNetworks.useDevelServer()) {

                    try {
                        Logger.debug("Grid","Generating new hpl list");

                        SDLjson = response.getJSONObject("sDL");
                        JSONArray tempJsonArray = new JSONArray();
                        try {
                            tempJsonArray = SDLjson.getJSONArray("bUs");
                        } catch (JSONException e) {
                            tempJsonArray.put(SDLjson.getString("bUs"));
                        }

                        // An empty "bUs" array leaves the current hpl as it is.
                        if(tempJsonArray.length() != 0) {
                            hpl.clear();
                            hplList = "";
                            for (int i = 0; i < tempJsonArray.length(); i++) {
                                hpl.add(i, String.valueOf(tempJsonArray.get(i)));
                            }

                            // APPEND FALLBACK HPL LIST TO EXISTING LIST
                            if (china) {
                                for (int i = 0; i < hplCN.size(); i++) {
                                    if (!hpl.contains(hplCN.get(i))) {
                                        hpl.add(hplCN.get(i));
                                    }
                                }
                            }
                            else {
                                for (int i = 0; i < hplROW.size(); i++) {
                                    if (!hpl.contains(hplROW.get(i))) {
                                        hpl.add(hplROW.get(i));
                                    }
                                }
                            }
                        }
                    }
                    catch (JSONException e) {
                        Logger.debug(TAG,"hpl list error");
                        // APPLY FALLBACK LIST
                        hpl.clear();
                        hpl = new ArrayList<String>(hplROW);
                        e.printStackTrace();
                    }
                }

                String eventsUrl;
                try {
                    // On the development server the block above never set SDLjson, so it is parsed
                    // here.
                    if(SDLjson == null)
                        SDLjson = response.getJSONObject("sDL");
                    if(SDLjson.has("eUs")) {
                        try{
                            // Only the first entry of an "eUs" array is used. A plain string is
                            // used as it is.
                            eventsUrl = String.valueOf(SDLjson.getJSONArray("eUs").get(0));
                        }
                        catch (JSONException e) {
                            eventsUrl = SDLjson.getString("eUs");
                        }
                    }
                    else {
                        if(FunNetworks.useDevelServer())
                            eventsUrl = "be.outfit7.net/rest/data/1/events";
                        else
                            eventsUrl = FunNetworks.getBaseUrl(activity) + "/rest/data/1/events";
                    }
                }
                catch (JSONException e) {
                    Logger.debug(TAG,"events url override error");
                    eventsUrl = FunNetworks.getBaseUrl(activity) + "/rest/data/1/events";
                    e.printStackTrace();
                }

                FunNetworks.setEventsUrl(activity, eventsUrl);

                String appbaseUrl;
                try {
                    if(SDLjson == null)
                        SDLjson = response.getJSONObject("sDL");
                    // "aBUs" is handled like "eUs", but the fallback is the base URL itself with
                    // no path.
                    if(SDLjson.has("aBUs")) {
                        try{
                            appbaseUrl = String.valueOf(SDLjson.getJSONArray("aBUs").get(0));
                        }
                        catch (JSONException e) {
                            appbaseUrl = SDLjson.getString("aBUs");
                        }
                    }
                    else {
                        appbaseUrl = FunNetworks.getBaseUrl(activity);
                    }
                }
                catch (JSONException e) {
                    Logger.debug(TAG,"appbase url override error");
                    appbaseUrl = FunNetworks.getBaseUrl(activity);
                    e.printStackTrace();
                }

                FunNetworks.setAppBaseUrl(activity, appbaseUrl);

                String messengerbusUrl;
                try {
                    if(SDLjson == null)
                        SDLjson = response.getJSONObject("sDL");
                    // "mBUs" is handled the same way, and the result goes to
                    // FunNetworks.setMessengerBaseUrl.
                    if(SDLjson.has("mBUs")) {
                        try{
                            messengerbusUrl = String.valueOf(SDLjson.getJSONArray("mBUs").get(0));
                        }
                        catch (JSONException e) {
                            messengerbusUrl = SDLjson.getString("mBUs");
                        }
                    }
                    else {
                        messengerbusUrl = FunNetworks.getBaseUrl(activity);
                    }
                }
                catch (JSONException e) {
                    Logger.debug(TAG,"messengerbus url override error");
                    messengerbusUrl = FunNetworks.getBaseUrl(activity);
                    e.printStackTrace();
                }

                FunNetworks.setMessengerBaseUrl(activity, messengerbusUrl);
            }
            else if (!china) {
                hpl = new ArrayList<String>(hplROW);
            }
            else {
                hpl = new ArrayList<String>(hplCN);
            }

            // The list is joined with commas, for example [a, b] gives "a,b", and persisted for
            // the next run.
            hplList = "";
            for (int i = 0; i < hpl.size(); i++) {
                if (i == 0) {
                    hplList += hpl.get(i);
                }
                else {
                    hplList += "," + hpl.get(i);
                }
            }

            Logger.debug("Grid","New hpl list: %s", hplList);
            FunNetworks.setHplList(activity, hplList);

            FunNetworks.setVC(activity, vc);

            // displayObstructionsInfoJson stays null when dI or dOI is missing. The stored config is
            // then removed, and the helper is called with null.
            String displayObstructionsInfoJson = null;
            // "dNs" is replaced or removed only while "dI" is present. If "dI" is absent, the
            // stored value is kept.
            if (response.has("dI")) {
                JSONObject deviceInformation = response.getJSONObject("dI");
                if (deviceInformation.has("dOI")) {
                    displayObstructionsInfoJson = deviceInformation.getString("dOI");
                }
                if (deviceInformation.has("dNs")) {
                    editor.putString("dNs", deviceInformation.getString("dNs"));
                } else {
                    editor.remove("dNs");
                }
            }
            if (displayObstructionsInfoJson != null) {
                editor.putString("displayObstructionsInfoConfigJson", displayObstructionsInfoJson);
            } else if (settings.contains("displayObstructionsInfoConfigJson")) {
                editor.remove("displayObstructionsInfoConfigJson");
            }
            // The helper is called after every parsed grid, with null when no config arrived.
            DisplayObstructionsHelper.initDisplayObstructionsOnRemoteConfigChange(activity, displayObstructionsInfoJson);

            if(response.has("uAC"))
            {
                UserAcquisitionConfiguration.onReceiveNewGrid(response.getJSONObject("uAC"), activity.getApplicationContext());
            }

            // "uH" is stored when present and removed when absent, so getUdidHash returns null
            // after a grid without it.
            if (!response.has("uH")) {
                editor.remove("uH");
            } else {
                editor.putString("uH", response.getString("uH"));
            }

            // "sCCO" is true unless "pC" explicitly carries a value for it.
            if (!response.has("pC")) {
                editor.putBoolean("sCCO", true);
            }
            else {
                JSONObject pC = response.getJSONObject("pC");
                if (pC.has("sCCO")) {
                    editor.putBoolean("sCCO", pC.getBoolean("sCCO"));
                }
                else {
                    editor.putBoolean("sCCO", true);
                }

                // ConsentGrid receives the new config before ConsentTool is notified, so the tool
                // sees the updated grid.
                if(pC.has("iGC"))
                {
                    ConsentGrid.onReceiveNewGrid(pC.getJSONObject("iGC"), activity.getApplicationContext());
                    ConsentTool.getInstance(activity.getApplicationContext()).onReceiveNewGrid();
                }

                // "pPU" is only ever written here, so an old value survives a grid that omits it.
                if (pC.has("pPU")) {
                    editor.putString("pPU", pC.getString("pPU"));
                }
            }

            if(response.has("uD"))
            {
                JSONObject obj = response.getJSONObject("uD");

                if(obj.has("cC"))
                {
                    editor.putString("cC", obj.getString("cC"));
                }
            }

            // A timestamp is kept only when it is more than one hour ahead. With now at
            // 1,000,000,000,000 ms, it has to exceed 1,000,003,600,000. Otherwise, or when parsing
            // fails, the stored value is removed.
            if (!response.has("nextGridTs")) {
                if (settings.contains("nextGridTs"))
                    editor.remove("nextGridTs");
            } else {
                try {
                    long nextGridTs = Long.parseLong(response.getString("nextGridTs"));
                    if (nextGridTs > (System.currentTimeMillis() + 1000 * 60 * 60))//make sure next grid TS is at least 1h from now
                    {
                        editor.putString("nextGridTs", "" + nextGridTs);
                    } else if (settings.contains("nextGridTs"))
                        editor.remove("nextGridTs");
                } catch (Exception ex) {
                    ex.printStackTrace();
                    if (settings.contains("nextGridTs"))
                        editor.remove("nextGridTs");
                }
            }

            // The banner is kept only in memory, as the JSON object's string form.
            JSONObject updateJson;
            if(!response.has("updateBanner"))
            {
                updateBanner = null;
            }
            else
            try
            {
                updateJson = response.getJSONObject("updateBanner");
                updateBanner = updateJson.toString();
            }
            catch (Exception e)
            {
                updateBanner = null;
            }

            if(!response.has("interstitialTimeout"))
            {
                interstitialTimeout = null;
            }
            else
                try
                {
                    updateJson = response.getJSONObject("interstitialTimeout");
                    interstitialTimeout = updateJson.toString();
                }
                catch (Exception e)
                {
                    interstitialTimeout = null;
                }

			// The update title, action and icon are stored only as a complete set. If any one is
			// missing, all three are removed.
			if(!response.has("updateTitle") || !(response.has("updateAction") && response.has("updateIcon")))
			{
				if(settings.contains("updateTitle"))
					editor.remove("updateTitle");
				if(settings.contains("updateAction"))
					editor.remove("updateAction");
				if(settings.contains("updateIcon"))
					editor.remove("updateIcon");
			}
			else
			{

				editor.putString("updateTitle", response.getString("updateTitle"));

				editor.putString("updateAction", response.getString("updateAction"));
				editor.putString("updateIcon", response.getString("updateIcon"));
			}

            //Experiment ID
            editor.putString("oldExperimentId", settings.getString("experimentId", ""));

            // Without "ga", all five analytics keys are removed.
            if(!response.has("ga"))
            {
                if(settings.contains("sampled"))
                    editor.remove("sampled");
                if(settings.contains("trackAll"))
                    editor.remove("trackAll");
                if(settings.contains("experimentId"))
                    editor.remove("experimentId");
                if(settings.contains("splitIndex"))
                    editor.remove("splitIndex");
                if(settings.contains("sRGA"))
                    editor.remove("sRGA");
            }
            else
            {
                JSONObject ga = response.getJSONObject("ga");

                putStringContainsRemove(settings, editor, gridHost, ga, "sampled", activity);
                putStringContainsRemove(settings, editor, gridHost, ga, "trackAll", activity);
                putStringContainsRemove(settings, editor, gridHost, ga, "experimentId", activity);
                putStringContainsRemove(settings, editor, gridHost, ga, "splitIndex", activity);
                putStringContainsRemove(settings, editor, gridHost, ga, "sRGA", activity);
            }

            //AD related
            if(!response.has("ad"))
            {
                adJsonString = null;
                if(settings.contains("o7Interstitials"))
                    editor.remove("o7Interstitials");
                if(settings.contains("adJsonString"))
                    editor.remove("adJsonString");
            }
            else
            {
                JSONObject ad = response.getJSONObject("ad");
                adJsonString = ad.toString();
                if(adJsonString != null)
                    editor.putString("adJsonString", adJsonString);

                if(ad.has("o7Interstitials"))
                    editor.putString("o7Interstitials", RESTClient.JSONArrayOrJSONObjectToJSONArray(ad, "o7Interstitials").toString());
                else {
                    if (settings.contains("o7Interstitials")) {
                        editor.remove("o7Interstitials");
                    }
                }
                // The ad delay is used only when no "interstitialTimeout" object arrived. For
                // example, 30 becomes the string "30".
                if(interstitialTimeout == null && ad.has("adDelayFirstInterstitialCallSec")) {
                    try {
                        interstitialTimeout = "" + ad.getInt("adDelayFirstInterstitialCallSec");
                    }
                    catch (Exception e) {
                        interstitialTimeout = null;
                    }
                }
                if (ad.has("rewardedClipsCaps")) {
                    try {
                        rewardedClipsCaps = ad.getJSONObject("rewardedClipsCaps").toString();
                    } catch (Exception e) {
                        rewardedClipsCaps = null;
                    }
                } else {
                    rewardedClipsCaps = null;
                }
            }

            //News
            if(!response.has("news"))
                Logger.warning(TAG, "Did not get news JSON!");
            else
            {
                JSONObject news = response.getJSONObject("news");
                Logger.warning(TAG, "Got news JSON: %s", news);

                putStringContainsRemove(settings, editor, gridHost, news, "fullScreenNewsHtmlUrl", true, activity);
                putStringContainsRemove(settings, editor, gridHost, news, "newsId", true, activity);
                putStringContainsRemove(settings, editor, gridHost, news, "closeUrl", true, activity);
                putStringContainsRemove(settings, editor, gridHost, news, "appId", activity);

                putStringContainsRemove(settings, editor, gridHost, news, "url", true, activity);
                putStringContainsRemove(settings, editor, gridHost, news, "videoUrl", true, activity);
                putStringContainsRemove(settings, editor, gridHost, news, "impUrl", true, activity);

                try
                {
                    editor.putString("requiredConnectivity", news.getString("requiredConnectivity"));
                }
                catch (Exception e)
                {
                    // A missing or unreadable requiredConnectivity value is stored as "none".
                    editor.putString("requiredConnectivity", "none");
                }
                // "timestamp" is required. If it is missing, getLong throws and the whole parse
                // ends in the catch block without applying anything.
                editor.putLong("timestamp", news.getLong("timestamp"));
                // "shown" is reset to false for every news object, including one repeated from an
                // earlier grid.
                editor.putBoolean("shown", false);

                editor.putLong("newsDownloaded", System.currentTimeMillis());
            }

            //Grid page
            if(settings.contains("gridPage"))
                editor.remove("gridPage");

            // Only the "id" of each entry is kept, so [{"id":"a"},{"id":"b"}] is stored as
            // ["a","b"]. Entries without an id are skipped.
            if(!response.has("eAs"))
            {
                if(settings.contains("eAs"))
                    editor.remove("eAs");
            }
            else
            {
                JSONArray analyticsEvents = new JSONArray();
                JSONArray eAsJsonArray = RESTClient.JSONArrayOrJSONObjectToJSONArray(response, "eAs");
                for (int i = 0; i < eAsJsonArray.length(); i++) {
                    try {
                        JSONObject gridAnalyticsEvent = eAsJsonArray.getJSONObject(i);
                        analyticsEvents.put(gridAnalyticsEvent.getString("id"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                editor.putString("eAs", analyticsEvents.toString());
            }

            // The "nUB" fields feed the privacy keys that isPrivacyUpdate and getUpdateUrl check:
            // "id" goes to the version, "t" to the title and "u" to the URL.
            if(!response.has("nUB"))
            {
                if(settings.contains("privacyUpdateVersion"))
                    editor.remove("privacyUpdateVersion");
                if(settings.contains("privacyUpdateTitle"))
                    editor.remove("privacyUpdateTitle");
                if(settings.contains("privacyUpdateUrl"))
                    editor.remove("privacyUpdateUrl");
            }
            else
            {
                JSONObject nUB = response.getJSONObject("nUB");
                putStringContainsRemove(settings, editor, gridHost, nUB, "id", "privacyUpdateVersion", true, activity);
                putStringContainsRemove(settings, editor, gridHost, nUB, "t", "privacyUpdateTitle", true, activity);
                putStringContainsRemove(settings, editor, gridHost, nUB, "u", "privacyUpdateUrl", true, activity);
            }

            if(!response.has("grid"))
            {
                Logger.warning(TAG, "Did not get new grid JSON!");
                if(settings.contains("buttons"))
                    editor.remove("buttons");
            }
            else
            {
                JSONObject grid = response.getJSONObject("grid");
                Logger.warning(TAG, "Got new grid JSON: %s", grid);

                putStringContainsRemove(settings, editor, gridHost, grid, "fullScreenNewsHtmlUrl", "gridHtmlUrl", true, activity);
                if(grid.has("buttons"))
                {
                    JSONArray buttons = RESTClient.JSONArrayOrJSONObjectToJSONArray(grid, "buttons");
                    editor.putString("buttons", buttons.toString());
                    for (int i = 0; i < buttons.length(); i++) {
                        // Every "60.png" in a button URL is replaced with the size resource plus
                        // ".png", so a resource of "120" turns "b60.png" into "b120.png". The host
                        // rewrite is applied afterwards.
                        imageButtons.add(FunNetworks.replaceApps2Maybe(buttons.getString(i).replace("60.png", activity.getString(R.string.grid_button_size) + ".png"), gridHost, activity));
                    }
                }
                else
                {
                    if(settings.contains("buttons"))
                        editor.remove("buttons");
                }

                // The grid "timestamp" is required. If it is missing, the whole parse ends in the
                // catch block.
                editor.putLong("gridTs", grid.getLong("timestamp"));
                editor.putBoolean("gridCloseAfterClick", grid.optBoolean("closeAfterClick", true));

                if (grid.has("bP")) {
                    editor.putString("bP", grid.getString("bP"));
                } else if (settings.contains("bP")) {
                    editor.remove("bP");
                }
            }

            // Both provider lists are written only when present, so an older list is kept when a
            // grid omits it.
            if(response.has("adProviderPriority")) {
                editor.putString("adProviderPriority", RESTClient.JSONArrayOrJSONObjectToJSONArray(response, "adProviderPriority").toString());
            }

            if(response.has("videoAdProviders")) {
                editor.putString("videoAdProviders", RESTClient.JSONArrayOrJSONObjectToJSONArray(response, "videoAdProviders").toString());
            }

            //UPDATE APP CIRCLE GRID
            if(!response.has("useAppCircle"))
            {
                if(settings.contains("useAppCircle"))
                    editor.remove("useAppCircle");
            } else {
				editor.putBoolean("useAppCircle", response.getBoolean("useAppCircle"));
			}


            // The packs are stored together with SHA1(packs + UDID), which isGridIntegrityOK
            // verifies.
            if (!response.has("iapuPacks")) {
                iapuPacksJsonString = null;
                if (settings.contains("iapuPacks")) {
                    editor.remove("iapuPacks");
                }
            } else {
                iapuPacksJsonString = RESTClient.JSONArrayOrJSONObjectToJSONArray(response, "iapuPacks").toString();
                String iapuPacksH = Util.SHA1(iapuPacksJsonString + Util.getUDID(activity, false));
                editor.putString("iapuPacks", iapuPacksJsonString);
                editor.putString("iapuPacksH", iapuPacksH);
            }

            if(response.has("songsStores"))
            {
                try{
                    editor.putString("songsStores", RESTClient.JSONArrayOrJSONObjectToJSONArray(response, "songsStores").toString());
                } catch(Exception e) { e.printStackTrace(); }
            }

            // "dlBaseUrl" is staged before "addOnNumberLimit" is read. If the limit is missing,
            // the URL is still written, but every store inventory field after it is skipped.
            if(response.has("storeInventory"))
            try
            {
                JSONObject si = response.getJSONObject("storeInventory");
                editor.putString("dlBaseUrl", si.getString("dlBaseUrl"));
                editor.putInt("addonLimit", si.getInt("addOnNumberLimit"));
                if(si.has("withdrawnAddOnIds"))
                {
                    editor.putString("addonWithdrawnList", RESTClient.JSONArrayOrJSONObjectToJSONArray(si, "withdrawnAddOnIds").toString());
                }
                if(si.has("additionalBackgrounds"))
                {
                    editor.putString("additionalBackgrounds", RESTClient.JSONArrayOrJSONObjectToJSONArray(si, "additionalBackgrounds").toString());
                }
                if(si.has("balanceAndStock"))
                {
                    editor.putString("balanceAndStock", si.getJSONObject("balanceAndStock").toString());
                }
                if(si.has("categories"))
                {
                    editor.putString("grid.addOnCategoryList", RESTClient.JSONArrayOrJSONObjectToJSONArray(si, "categories").toString());
                }
                if(si.has("addOns"))
                {
                    String addOnList = RESTClient.JSONArrayOrJSONObjectToJSONArray(si, "addOns").toString();
                    String addOnListH = Util.SHA1(addOnList+Util.getUDID(activity, false));

                    // The add-on list goes straight to data files rather than through the editor,
                    // so it persists even if a later step throws.
                    Util.storeData(activity, "grid.addOnList", addOnList);
                    Util.storeData(activity, "grid.addOnListH", addOnListH);
                }

                if(si.has("showCategories"))
                {
                    editor.putBoolean("storeInventory.showCategories", si.getBoolean("showCategories"));
                }
            } catch(Exception e) { e.printStackTrace(); }

            // The CDN item configuration is cached and stored as an array string, and both are
            // cleared when "cIsCs" is absent.
            if (!response.has("cIsCs")) {
                cdnItemsConfigurationJsonString = null;
                if (settings.contains("cdnItemsConfigurationJsonString")) {
                    editor.remove("cdnItemsConfigurationJsonString");
                }
            } else {
                cdnItemsConfigurationJsonString = RESTClient.JSONArrayOrJSONObjectToJSONArray(response, "cIsCs").toString();
                editor.putString("cdnItemsConfigurationJsonString", cdnItemsConfigurationJsonString);
            }

			// Without "ext", only the cached and stored ext JSON is cleared. The individual keys
			// read from "ext" below keep their old values.
			if(!response.has("ext"))
            {
                extJsonString = null;
                if(settings.contains("extJsonString"))
                    editor.remove("extJsonString");
            }
            else
            {
                JSONObject ext = response.getJSONObject("ext");
                extJsonString = ext.toString();
                if(extJsonString != null)
                    editor.putString("extJsonString", extJsonString);

                putStringContainsRemove(settings, editor, gridHost, ext, "infoBuyUrl", true, activity);

                putStringContainsRemove(settings, editor, gridHost, ext, "eFN", true, activity);
                putStringContainsRemove(settings, editor, gridHost, ext, "sFN", true, activity);
                putStringContainsRemove(settings, editor, gridHost, ext, "iFN", true, activity);
                putStringContainsRemove(settings, editor, gridHost, ext, "dFN", true, activity);
                putStringContainsRemove(settings, editor, gridHost, ext, "aFN", true, activity);
                putStringContainsRemove(settings, editor, gridHost, ext, "cFN", true, activity);
                putStringContainsRemove(settings, editor, gridHost, ext, "yFN", true, activity);

                if(ext.has("promoVideos"))
                    editor.putString("promoVideos", RESTClient.JSONArrayOrJSONObjectToJSONArray(ext, "promoVideos").toString());
                else if(settings.contains("promoVideos"))
                    editor.remove("promoVideos");

                if(ext.has("externalGames"))
                    editor.putString("externalGames", RESTClient.JSONArrayOrJSONObjectToJSONArray(ext, "externalGames").toString());
                else if(settings.contains("externalGames"))
                    editor.remove("externalGames");

                if(ext.has("puzzlesPacks"))
                    editor.putString("puzzlesPacks", RESTClient.JSONArrayOrJSONObjectToJSONArray(ext, "puzzlesPacks").toString());
                else if(settings.contains("puzzlesPacks"))
                    editor.remove("puzzlesPacks");

                if(ext.has("bundleSpecialOffers"))
                    editor.putString("bundleSpecialOffers", RESTClient.JSONArrayOrJSONObjectToJSONArray(ext, "bundleSpecialOffers").toString());
                else if(settings.contains("bundleSpecialOffers"))
                    editor.remove("bundleSpecialOffers");

                if(ext.has("climberPrices"))
                    editor.putString("climberPrices", RESTClient.JSONArrayOrJSONObjectToJSONArray(ext, "climberPrices").toString());
                else if(settings.contains("climberPrices"))
                    editor.remove("climberPrices");

                if(ext.has("packsOnSale"))
                    editor.putString("packsOnSale", RESTClient.JSONArrayOrJSONObjectToJSONArray(ext, "packsOnSale").toString());
                else if(settings.contains("packsOnSale"))
                    editor.remove("packsOnSale");

                if(ext.has("bundleOffers"))
                    editor.putString("bundleOffers", RESTClient.JSONArrayOrJSONObjectToJSONArray(ext, "bundleOffers").toString());
                else if(settings.contains("bundleOffers"))
                    editor.remove("bundleOffers");

                if(ext.has("specialOffers"))
                    editor.putString("specialOffers", RESTClient.JSONArrayOrJSONObjectToJSONArray(ext, "specialOffers").toString());
                else if(settings.contains("specialOffers"))
                    editor.remove("specialOffers");

                // getString coerces numbers, so these counters are stored as strings, for example
                // 5 is stored as "5".
                putStringContainsRemove(settings, editor, gridHost, ext, "maxRewardedAds", false, activity);
                putStringContainsRemove(settings, editor, gridHost, ext, "rewardedAdsTimeFrameInSec", false, activity);

                putStringContainsRemove(settings, editor, gridHost, ext, "bMD", false, activity);
                putStringContainsRemove(settings, editor, gridHost, ext, "mSFM", false, activity);

                putStringContainsRemove(settings, editor, gridHost, ext, "dCI", false, activity);

                putStringContainsRemove(settings, editor, gridHost, ext, "lRC", false, activity);

                // These four booleans are stored with putBoolean and removed when "ext" lacks
                // them.
                if(ext.has("cDAv"))
                    editor.putBoolean("cDAv", ext.getBoolean("cDAv"));
                else if(settings.contains("cDAv"))
                    editor.remove("cDAv");
                if(ext.has("cDA"))
                    editor.putBoolean("cDA", ext.getBoolean("cDA"));
                else if(settings.contains("cDA"))
                    editor.remove("cDA");
                if(ext.has("iUE"))
                    editor.putBoolean("iUE", ext.getBoolean("iUE"));
                else if(settings.contains("iUE"))
                    editor.remove("iUE");
                if(ext.has("iD"))
                    editor.putBoolean("iD", ext.getBoolean("iD"));
                else if(settings.contains("iD"))
                    editor.remove("iD");

                // This is stored as an array string, even when the grid sends a single object.
                if(ext.has("jigtyUrl"))
                    editor.putString("jigtyUrl", RESTClient.JSONArrayOrJSONObjectToJSONArray(ext, "jigtyUrl").toString());
                else if(settings.contains("jigtyUrl"))
                    editor.remove("jigtyUrl");

                putStringContainsRemove(settings, editor, gridHost, ext, "puzzlesDownloadBaseUrl", true, activity);

                // The nested keys are stored under prefixed names, for example "t" becomes
                // "fHC-t". An "fHC" that is not an object only prints the exception.
                if(ext.has("fHC")) {
                    try {
                        JSONObject jsonFreeHighscoresContest = ext.getJSONObject("fHC");

                        putStringContainsRemove(settings, editor, gridHost, jsonFreeHighscoresContest, "t", "fHC-t", true, activity);
                        putStringContainsRemove(settings, editor, gridHost, jsonFreeHighscoresContest, "nCT", "fHC-nCT", true, activity);
                        putStringContainsRemove(settings, editor, gridHost, jsonFreeHighscoresContest, "mS", "fHC-mS", true, activity);
                        putStringContainsRemove(settings, editor, gridHost, jsonFreeHighscoresContest, "d", "fHC-d", true, activity);
                        putStringContainsRemove(settings, editor, gridHost, jsonFreeHighscoresContest, "tS", "fHC-tS", true, activity);
                    }
                    catch (Exception  e) {
                        e.printStackTrace();
                    }
                }
                else {
                    if(settings.contains("fHC-t"))
                        editor.remove("fHC-t");
                    if(settings.contains("fHC-nCT"))
                        editor.remove("fHC-nCT");
                    if(settings.contains("fHC-mS"))
                        editor.remove("fHC-mS");
                    if(settings.contains("fHC-d"))
                        editor.remove("fHC-d");
                    if(settings.contains("fHC-tS"))
                        editor.remove("fHC-tS");
                }

                // "lRR" follows the same pattern with the "lRR-" prefix.
                if(ext.has("lRR")) {
                    try {
                        JSONObject jsonLimitedRewards = ext.getJSONObject("lRR");

                        putStringContainsRemove(settings, editor, gridHost, jsonLimitedRewards, "i", "lRR-i", true, activity);
                        putStringContainsRemove(settings, editor, gridHost, jsonLimitedRewards, "u", "lRR-u", true, activity);
                        putStringContainsRemove(settings, editor, gridHost, jsonLimitedRewards, "c", "lRR-c", true, activity);
                        putStringContainsRemove(settings, editor, gridHost, jsonLimitedRewards, "r", "lRR-r", true, activity);
                        putStringContainsRemove(settings, editor, gridHost, jsonLimitedRewards, "d", "lRR-d", true, activity);
                    }
                    catch (Exception  e) {
                        e.printStackTrace();
                    }
                }
                else {
                    if(settings.contains("lRR-i"))
                        editor.remove("lRR-i");
                    if(settings.contains("lRR-u"))
                        editor.remove("lRR-u");
                    if(settings.contains("lRR-c"))
                        editor.remove("lRR-c");
                    if(settings.contains("lRR-r"))
                        editor.remove("lRR-r");
                    if(settings.contains("lRR-d"))
                        editor.remove("lRR-d");
                }

                if(ext.has("rB9L"))
                    editor.putString("rB9L", ext.getString("rB9L"));
                else if(settings.contains("rB9L"))
                    editor.remove("rB9L");

                if(ext.has("nPF"))
                    editor.putString("nPF", ext.getString("nPF"));
                else if(settings.contains("nPF"))
                    editor.remove("nPF");

                // "sTC" is only ever written, never removed.
                if(ext.has("sTC"))
                    editor.putString("sTC", ext.getString("sTC"));

                if(ext.has("nAALE"))
                    editor.putBoolean("nAALE", ext.getBoolean("nAALE"));
                else
                    editor.remove("nAALE");

            }

            if(!response.has("rewardTargetGames"))
            {
                if(settings.contains("rewardTargetGames"))
                    editor.remove("rewardTargetGames");
            }
            else
            {
                editor.putString("rewardTargetGames", RESTClient.JSONArrayOrJSONObjectToJSONArray(response, "rewardTargetGames").toString());
            }

            if (response.has("sharingPromoText")) {
                editor.putString("sharingPromoText", RESTClient.JSONArrayOrJSONObjectToJSONArray(response, "sharingPromoText").toString());
            }

            // The version code recorded here is the one current when the grid data was written.
            editor.putInt("gridDataVersion", Util.getVersionCode(activity));
            editor.putBoolean("lastConnectivityWasWifi", Util.isWifi(activity));

            // handleUDIDchange may later overwrite this timestamp with the value from before the
            // download.
            editor.putLong("lastGridDownload", System.currentTimeMillis());

            boolean hasVideoGalleryList = response.has("videoLists");
            if (hasVideoGalleryList) {
                try {
                    // The store time is written only when the list was saved. An IOException
                    // leaves both the file and prefs_vgTs as they were.
                    Util.storeData(activity, "videoLists", response.getString("videoLists"));
                    editor.putLong("prefs_vgTs", System.currentTimeMillis());
                } catch (IOException e) {

                }
            }

            if (Logger.isDebugEnabled()) {
                Logger.debug("vgl: has video gallery list = %s", hasVideoGalleryList);
                // The editor has not been applied yet, so this debug read shows the prefs_vgTs
                // from before this download.
                SharedPreferences settingsTemp = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
                long tempVgs = settingsTemp.getLong("prefs_vgTs", 0);
                Logger.debug("vgl: vgs = %s", tempVgs);
            }

            if (!response.has("androidImageShare")) {
                if (settings.contains("androidImageShare")) {
                    editor.remove("androidImageShare");
                }
            } else {
                editor.putString("androidImageShare", response.getString("androidImageShare"));
            }
            if (!response.has("androidVideoShare")) {
                if (settings.contains("androidVideoShare")) {
                    editor.remove("androidVideoShare");
                }
            } else {
                editor.putString("androidVideoShare", response.getString("androidVideoShare"));
            }
            if (!response.has("androidVideoSend")) {
                if (settings.contains("androidVideoSend")) {
                    editor.remove("androidVideoSend");
                }
            } else {
                editor.putString("androidVideoSend", response.getString("androidVideoSend"));
            }
            if (!response.has("androidLinkShare")) {
                if(settings.contains("androidLinkShare")) {
                    editor.remove("androidLinkShare");
                }
            } else {
                editor.putString("androidLinkShare", response.getString("androidLinkShare"));
            }
            if (!response.has("androidInviteShare")) {
                if(settings.contains("androidInviteShare")) {
                    editor.remove("androidInviteShare");
                }
            } else {
                editor.putString("androidInviteShare", response.getString("androidInviteShare"));
            }
            if (!response.has("tissueBackgroundUrl")) {
                if(settings.contains("tissueBackgroundUrl")) {
                    editor.remove("tissueBackgroundUrl");
                }
            } else {
                editor.putString("tissueBackgroundUrl", response.getString("tissueBackgroundUrl"));
            }

            // The info URLs, age flags and event groups below are written only when present and
            // never removed.
            if (response.has("infoShopUrl")) {
                editor.putString("infoShopUrl", response.getString("infoShopUrl"));
            }

            if (response.has("infoWebsiteUrl")) {
                editor.putString("infoWebsiteUrl", response.getString("infoWebsiteUrl"));
            }

            if (response.has("ageScreen")) {
                editor.putBoolean("ageScreen", response.getBoolean("ageScreen"));
            }

            if (response.has("asrEnabled")) {
                editor.putBoolean("asrEnabled", response.getBoolean("asrEnabled"));
            }

            if (response.has("adsAgeGateOptIn")) {
                editor.putBoolean("adsAgeGateOptIn", response.getBoolean("adsAgeGateOptIn"));
            }

            if (response.has("activeEventGroups")) {
                editor.putString("activeEventGroups", RESTClient.JSONArrayOrJSONObjectToJSONArray(response, "activeEventGroups").toString());
            }

            // Without "cR", all three report flags are removed.
            if (!response.has("cR")) {
                if (settings.contains("eE")) {
                    editor.remove("eE");
                }
                if (settings.contains("aNRE")) {
                    editor.remove("aNRE");
                }
                if (settings.contains("nFTE")) {
                    editor.remove("nFTE");
                }
            } else {
                JSONObject embeddedPlayer = response.getJSONObject("cR");
                putStringContainsRemove(settings, editor, gridHost, embeddedPlayer, "eE", activity);
                putStringContainsRemove(settings, editor, gridHost, embeddedPlayer, "aNRE", activity);
                putStringContainsRemove(settings, editor, gridHost, embeddedPlayer, "nFTE", activity);
            }

            // The age-related copies in the FB prefs file use their own editor, applied here
            // before the main editor.
            try {
                if(AgeGateInfo.getStoredAgeGatePassed(activity)) {
                    SharedPreferences prefs = activity.getSharedPreferences("FB_SHARED_PREFS_01", Context.MODE_PRIVATE);
                    SharedPreferences.Editor prefsEdit = prefs.edit();
                    if(response.has("uD")) {
                        JSONObject uDJSON = response.getJSONObject("uD");
                        putStringContainsRemove(prefs, prefsEdit, gridHost, uDJSON, "aR", activity);
                        putStringContainsRemove(prefs, prefsEdit, gridHost, uDJSON, "g", activity);
                    } else {
                        if (prefs.contains("aR")) {
                            prefsEdit.remove("aR");
                        }
                        if (prefs.contains("g")) {
                            prefsEdit.remove("g");
                        }
                    }

                    prefsEdit.apply();
                }
            } catch (Exception e) {
                Logger.warning(TAG, e.getMessage(), e);
            }

            // The full response lives in two data files. periodicAdListDownloadMaybe parses
            // "jsonResponse" and uses its modification time, so the old preference entry is
            // dropped.
            if (settings.contains("jsonResponse")) {
                editor.remove("jsonResponse");
            }

            Util.storeData(activity, "jsonResponse", response.toString());
            Util.storeData(activity, "jsonResponseUnity", response.toString());
            // This single apply makes all staged preference changes visible in memory at once,
            // ahead of the callbacks and the provider setup in the finally block.
            editor.apply();

			// This runs after apply, so the timestamps it restores replace the ones just staged.
			uidReplaced = handleUDIDchange(activity, response, lastGridDownload, newsTs, currentUdids);

            // Wheel prefs
            if(response.has("wheelRewardNormal") && response.has("wheelRewardPush")) {
                SharedPreferences wheelPrefs = activity.getSharedPreferences("prefs_wheel", Context.MODE_PRIVATE);
                SharedPreferences.Editor wheelPrefsEditor = wheelPrefs.edit();
                wheelPrefsEditor.putString("wheelRewardNormal", response.getString("wheelRewardNormal"));
                wheelPrefsEditor.putString("wheelRewardPush", response.getString("wheelRewardPush"));
                wheelPrefsEditor.apply();
            }

            isDownloading = false;

            // When called from setupGrid this is endFeature, so the first run reaches
            // GridSetup.downloadFinished.
            callback.run();

            // Skipped when handleUDIDchange returned true
            if (!uidReplaced) {
                // Log to BQ
                bqTracker.onGridLoad();

                if (gridDownloadedCallback != null) {
                    // optBoolean returns false when "firstInstall" is missing.
                    final boolean isFirstInstall = response.optBoolean("firstInstall");

					if (activity instanceof Activity) {
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								SharedPreferences settings = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);

								String videoGalleryBadgeTimestamp = settings.getString("videoGalleryBadgeTimestamp", "");
								String videoGalleryBadgeShownTimestamp = settings.getString("videoGalleryBadgeShownTimestamp", "");

								// The badge is cleared when a non-empty shown timestamp equals the
								// badge timestamp, for example "123" and "123", so a badge already
								// seen is not shown again.
								if (!videoGalleryBadgeShownTimestamp.equals("") && videoGalleryBadgeShownTimestamp.equals(videoGalleryBadgeTimestamp)) {
									settings.edit().putString("videoGalleryBadge", "").apply();
								}

								gridDownloadedCallback.onGridDownloaded(isFirstInstall, getPromoNews);
							}
						});
					}
                }

				// Images already stored locally are skipped. A missing one is downloaded, with one
				// retry if the first download returns null.
				for (String imageButton : imageButtons) {
					if (Util.loadImage(activity, new URL(imageButton)) == null) {
						if (Util.downloadToFile(activity, new URL(imageButton)) == null)
							Util.downloadToFile(activity, new URL(imageButton));
					}
				}

                // Connectivity testing starts last and runs on its own thread.
                doConnectivityTesting(activity, response);
            }
        }
		catch (Exception e) {
			// The staged editor changes are never applied on this path. The message reaches the
			// error callback on the UI thread.
			Logger.warning(TAG, e.getMessage(), e);
            if (errorCallback != null) {
                if (activity instanceof Activity) {
                    final Exception finalException = e;
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            errorCallback.onGridError(finalException.getMessage());
                        }
                    });
                }
            }
		}
        finally {
            isDownloading = false;
            // The first-run event is sent whenever the response said "firstInstall", even if
            // parsing failed after it.
            if (response != null && response.optBoolean("firstInstall")) {
                BigQueryEvent.Builder bqEvt = new BigQueryEvent.Builder("session", "first-run");
                bqTracker.addEvent(bqEvt.build(activity), true);
                bqTracker.sendEventsToBackend(true);

                Logger.debug("First install!");
            }

            // When the UID was replaced, provider setup and the grid button are skipped, since the
            // caller downloads again and this block then runs for the next response.
            if (!uidReplaced) {
                if (gridSetup != null) {
                    gridSetup.showGridButton();
                }

                setupAdProviders(adProvidersCallback, activity, true);
                setupVideoAdProviders(videoAdProvidersCallback, activity, true);
            }
        }

        // The caller uses true as its signal to repeat the download.
        return uidReplaced;
	}
}
