/*
 * Serves as a static facade over one private instance, which the host activity and game code call
 * to run ads, news, purchases, the splash screen, age gate and consent dialogs, leaderboards,
 * sharing and reminders. init must run first: it stores the application context, reads the paying
 * flag from the "prefs" store and builds the purchase and reminder managers. It then registers the
 * instance with the EventBus, O7SDK and O7Ads as their callback target. After load, onGameLoaded
 * leads to an age gate or consent dialog, or straight to allInitialViewsCompletedWork, which
 * notifies the game and then shows a queued restore dialog or news, interstitial and promo
 * banners. Pause and resume requests from the activity, ads, news and dialogs all pass through
 * propagatePause and propagateResume, whose shared mGameIsPaused flag makes the game see each
 * transition once.
 */
package com.ixtenix.vessel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.firebase.FirebaseApp;
import com.ixtenix.ads.O7Ads;
import com.ixtenix.ads.interfaces.O7AdCallbacks;
import com.ixtenix.ads.interfaces.O7AdInfo;
import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.interfaces.O7SoftCallbacks;
import com.ixtenix.funnetworks.AppConfig;
import com.ixtenix.funnetworks.ui.videogallery.VideoGalleryCallback;
import com.ixtenix.funnetworks.util.AdvertisingIdUtils;
import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.o7sdk.O7CrossPromoControllerExtended;
import com.ixtenix.o7sdk.O7SDK;
import com.ixtenix.o7vessel.R;
import com.ixtenix.talkingfriends.ActivityCallbacks;
import com.ixtenix.talkingfriends.billing.PurchaseManager;
import com.ixtenix.talkingfriends.billing.PurchaseStateChangeData;
import com.ixtenix.talkingfriends.event.EventBus;
import com.ixtenix.talkingfriends.event.EventListener;
import com.ixtenix.vessel.agegate.AgeGateDialogSelector;
import com.ixtenix.vessel.agegate.CoreAgeGateDialog;
import com.ixtenix.vessel.dialogs.VesselDialogQueue;
import com.ixtenix.vessel.promo.PromoBanner;
import com.ixtenix.vessel.promo.PromoBannerQueue;
import com.ixtenix.vessel.promo.VesselReminderManager;
import com.ixtenix.vessel.purchases.VesselPurchase;
import com.ixtenix.vessel.purchases.VesselPurchaseManager;
import com.ixtenix.vessel.purchases.VesselPurchaseManagerCallbacks;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements every callback interface it registers for, so the single instance receives EventBus
 * events, SDK news callbacks, ad load/show/close callbacks and purchase manager results in one
 * place.
 */
public class O7Vessel implements EventListener, O7CrossPromoControllerExtended, O7AdCallbacks, O7SoftCallbacks, VesselPurchaseManagerCallbacks {

	private static final String TAG = "O7Vessel";

	/**
	 * Filled by init from the package manager; stays null if the package lookup throws
	 * NameNotFoundException.
	 */
	public static String VERSION_NAME;

    /**
     * Eagerly created singleton; with the private constructor this is the only instance, and every
     * static method works on its fields.
     */
    private static O7Vessel mO7Vessel = new O7Vessel();

	/**
	 * Weak reference set by setBannerPlaceholder; showBanners passes its get() to the banner SDK,
	 * so the placeholder must be registered before banners are shown.
	 */
	private WeakReference<FrameLayout> bannerView;
	/**
	 * Guards showBanners and hideBanners so repeated calls neither re-show nor re-hide the banner.
	 */
	private static volatile boolean mBannersVisible = false;
	/**
	 * Becomes true once in allInitialViewsCompletedWork; until then openUserStateRestoreDialog
	 * only queues its request in the three fields below.
	 */
	private static boolean mAllInitialViewsCompletedWork = false;

	private O7VesselCallbacks mVesselCallbacks;

	/**
	 * Queued restore request; set by openUserStateRestoreDialog before the initial views finish
	 * and consumed and reset by openUserStateRestoreDialogInternal.
	 */
	private static boolean mRestoreQueued = false;
	private static int mRestoreResponseCode = 0;
	private static String mRestoreResponse = null;

	// for showing promo banners
	private static boolean isPromoBannerQueued = false;

	/**
	 * Product id compared in billingPurchaseStateChange; the game assigns it, and a PURCHASED
	 * state change for this id disables ads.
	 */
	public static String IAP_REMOVE_ADS_ID = ""; 

	/**
	 * True while auto or manual news is on screen; onResume skips propagateResume while it is set,
	 * so returning to the activity does not resume the game under the news. The news-closed
	 * callbacks clear it.
	 */
	private static boolean newsIsOpen = false;
	/**
	 * Lets onResume and onPause reach O7SDK only after init has called O7SDK.onCreate.
	 */
	private static boolean o7SdkInitialised = false;
	/**
	 * Makes showSplashView act at most once per process.
	 */
	private static boolean showSplashViewCalled = false;
	/**
	 * O7SDK.onPause is forwarded only after O7SDK.onResume has been forwarded at least once.
	 */
	private static boolean o7sdk_resume_called = false;

	/**
	 * Set by the configuration-ready event; onGameLoaded uses it to run the after-load routine at
	 * once or after a delay.
	 */
	private volatile boolean mGridIsReady = false;
	/**
	 * Set once by onGameLoaded; pauseGame and resumeGame reach the game only after this, and
	 * showSplashView does nothing once it is true.
	 */
	private boolean mGameLoaded = false;
	/**
	 * Cached copy of the "vessel_is_paying_user" preference; while true, banners and interstitials
	 * are not shown.
	 */
	private boolean isPayingUser = false;
	/**
	 * Makes propagatePause and propagateResume idempotent: each acts only on a change of this
	 * flag.
	 */
	private boolean mGameIsPaused = false;
	/**
	 * Wall-clock time in ms of the last accepted showNewsOrInterstitialInternal call; 0 means none
	 * has been accepted yet.
	 */
	private long mShowNewsOrInterstitialLastCalled = 0;

	/**
	 * Splash dialog created by showSplashView and cleared by hideSplashView after a successful
	 * dismiss.
	 */
	private SplashViewDialog splashViewDialog;
	private VesselPurchaseManager vesselPurchaseManager;
	private VesselReminderManager mVesselReminders;

    // useful things accessed via Vessel
	private WeakReference<Context> mAppContext;

	private O7Vessel() {}

	/**
	 * Ensures at most one restore dialog per process; set by openUserStateRestoreDialogInternal
	 * before scheduling it.
	 */
	private static volatile boolean mUserStateShownThisSession = false;

	/**
	 * Order matters: mAppContext must be assigned before getIsPayingUser, the reminder manager and
	 * increaseSessionCount, which all read it.
	 */
	static void init(Activity activity) {
		Logger.debug(TAG, "init()");

		// Keeps the application context rather than the activity, so the reference is not tied to
		// the activity's lifetime.
		mO7Vessel.mAppContext = new WeakReference<Context>(activity.getApplicationContext());
		try {
			// On failure only an error is logged and VERSION_NAME remains null.
			VERSION_NAME = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.error(TAG, "no package info: " + e.getMessage());
		}

        // Reads the persisted flag through mAppContext, which is why the context is stored first.
        mO7Vessel.isPayingUser = mO7Vessel.getIsPayingUser();

		mO7Vessel.vesselPurchaseManager = new VesselPurchaseManager();
		// Purchase results come back to this instance through handleSuccessfulPurchase,
		// handleFailedPurchase and purchasesReady.
		mO7Vessel.vesselPurchaseManager.setManagerCallbacks(mO7Vessel);

		mO7Vessel.mVesselReminders = new VesselReminderManager(mO7Vessel.mAppContext.get());

		// configuration ready / failed, billing available, purchase state changed, and one more event
		EventBus.getInstance().addListener(-1100, mO7Vessel);
		EventBus.getInstance().addListener(-1101, mO7Vessel);
		EventBus.getInstance().addListener(-200, mO7Vessel);
		EventBus.getInstance().addListener(-202, mO7Vessel);
		EventBus.getInstance().addListener(-1200, mO7Vessel);

		SharedPreferences prefs = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		// Written as true on every init, regardless of its previous value.
		prefs.edit().putBoolean("first_grid_downloaded", true).apply();

		// SDK logging is switched on only for builds where AppConfig.RC is false.
		if (!AppConfig.RC) {
			O7SDK.setEnableLogs(true);
		}

		// Init the O7SDK.
	    String completeAppName = activity.getResources().getString(R.string.app_name_compact);
	    // Uses the compact app name when the resource is non-empty; otherwise falls back to the
	    // overload without a name.
	    if (!completeAppName.isEmpty()) {
			O7SDK.onCreate(activity, mO7Vessel, completeAppName);
		} else {
			O7SDK.onCreate(activity, mO7Vessel);
	    }

		// Set only after O7SDK.onCreate returns, so an onResume arriving earlier does not call
		// into the SDK.
		o7SdkInitialised = true;

		// Banner, interstitial and rewarded video events all land in the O7AdCallbacks methods
		// below; the two soft callbacks route ad-driven pauses into
		// propagatePause/propagateResume.
		O7Ads.getBanners().setCallback(mO7Vessel);
		O7Ads.getInterstitials().setCallback(mO7Vessel);
		O7Ads.getRewardedVideos().setCallback(mO7Vessel);
		O7Ads.getInterstitials().setSoftCallback(mO7Vessel);
		O7Ads.getRewardedVideos().setSoftCallback(mO7Vessel);

		GameCenterHelper.onCreate();

		// Automatic sign-in is attempted only when all three hold: the age gate is passed, a
		// sign-in was remembered, and the user is not already signed in.
		if (O7SDK.isAgeGatePassed()) {
			if (GameCenterHelper.getRememberedSignInStatus()) {
				if (!GameCenterHelper.isSignedIn()) {
					GameCenterHelper.signIn();
				}
			}
		}

		// Each init counts as one session; for example a stored count of 4 becomes 5.
		increaseSessionCount();

		// clear pending reminders
		mO7Vessel.mVesselReminders.clearReminders();
	}

	/**
	 * Returns the in-memory flag, which init loads and disableAds updates, without re-reading
	 * preferences.
	 */
	public static boolean getIsPayingUserLocal() {
		return mO7Vessel.isPayingUser;
	}

	/**
	 * Throws a RuntimeException when the singleton reference is null; it does not look at the
	 * fields that init assigns.
	 */
	private static void checkVesselInitialized() {
		if (mO7Vessel == null) {
			throw new RuntimeException("Must call O7Vessel.init()");
		}
	}

	/**
	 * Held weakly, so this class does not keep the placeholder view alive.
	 */
	static void setBannerPlaceholder(FrameLayout bannerPlaceholder) {
		mO7Vessel.bannerView = new WeakReference<>(bannerPlaceholder);
	}

	/**
	 * Marks the initial flow finished and picks the next step: a queued restore dialog takes
	 * precedence; otherwise news or an interstitial is tried, and promo banners are shown now or
	 * after the auto news closes.
	 */
	public static void allInitialViewsCompletedWork() {
		Logger.debug(TAG, "All initial views are now complete.");
		mAllInitialViewsCompletedWork = true;
		// propagate resume now if we have to
		if ( mO7Vessel.mGameIsPaused ) {
			mO7Vessel.propagateResume();
		}
		// notify the game with a short delay
		Handler handler = new Handler();
		// The Handler binds to the calling thread's looper, so this method must run on a looper
		// thread; the game hears about completion 150 ms later.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mO7Vessel.mVesselCallbacks.allInitialViewsCompleted();
			}
		}, 150);
		// When a restore request was queued, it is shown instead of news, interstitial and promo
		// banners in this pass.
		if ( mRestoreQueued) {
			openUserStateRestoreDialogInternal(mRestoreResponseCode, mRestoreResponse);
		} else {
			// "*" is the wildcard for any location
			boolean autoNewsReady = O7SDK.isAutoNewsReady();
			mO7Vessel.showNewsOrInterstitialInternal("*", "*");
			if ( !autoNewsReady ) {
				mO7Vessel.showPromoBanners();
			} else {
				isPromoBannerQueued = true;
			}
		}
	}

	/**
	 * No-op if a banner is already visible; for paying users nothing is shown and the visible flag
	 * stays false.
	 */
	public static void showBanners(Activity activity) {
		checkVesselInitialized();
		if (mBannersVisible) {
			return;
		}

		if (mO7Vessel.isPayingUser) {
			Logger.debug(TAG, "User is a paying user, will not show banner ad.");
		} else {
			// bannerView must already hold a placeholder set through setBannerPlaceholder.
			O7Ads.getBanners().show(activity, mO7Vessel.bannerView.get());
			mBannersVisible = true;
		}
	}

	/**
	 * Hides only when showBanners previously marked a banner visible.
	 */
	public static void hideBanners() {
		checkVesselInitialized();
		if (mBannersVisible == false) {
			return;
		} 
		O7Ads.getBanners().hide();
		mBannersVisible = false; 
	}

	/**
	 * Forwards to O7SDK only after init, and resumes the game only when neither news nor settings
	 * are open; those screens resume it on their own close paths.
	 */
	static void onResume(Activity activity) {
		if ( o7SdkInitialised ) {
			O7SDK.onResume(activity);
			o7sdk_resume_called = true;
		}
		// Refreshes the advertising id on every resume.
		AdvertisingIdUtils.updateAdvertisingId(activity);
		if ( !newsIsOpen && !SettingsViewDialog.isSettingsOpen() ) {
			mO7Vessel.propagateResume();
		}
		// Pending reminders are cleared on every resume, as in init.
		mO7Vessel.mVesselReminders.clearReminders();
	}

	/**
	 * SDK pause is forwarded only when the SDK was initialised and resumed; the game pause is
	 * propagated independently.
	 */
	static void onPause(Activity activity) {
		if ( o7SdkInitialised && o7sdk_resume_called ) {
			O7SDK.onPause(activity);
		}
		if ( mO7Vessel != null ) {
            mO7Vessel.propagatePause();
        }
	}

	/**
	 * An ad's soft pause uses the same idempotent path as an activity pause.
	 */
	@Override
	public void softPause(O7AdInfo adInfo) {
		mO7Vessel.propagatePause();
	}

	@Override
	public void softResume(O7AdInfo adInfo) {
		mO7Vessel.propagateResume();
	}

	/**
	 * Sets the paused flag even when the game is not yet loaded or no callbacks exist. A later
	 * resume after loading will then call resumeGame without any earlier pauseGame.
	 */
	private void propagatePause() {
		Logger.error("PAUSING", "propagatePause called. Status of gameIsPaused: " + mGameIsPaused);
		if ( mGameIsPaused ) {
			return;
		}
		Logger.error("PAUSING", "propagatePause " + (mO7Vessel.mVesselCallbacks == null ? "mVesselCallbacks is null" : "mVesselCallbacks is not null"));
		// The game is told only when callbacks are registered and onGameLoaded has run.
		if ( mO7Vessel.mVesselCallbacks != null && mO7Vessel.mGameLoaded ) {
			mO7Vessel.mVesselCallbacks.pauseGame();
		}
		mGameIsPaused = true;
		// The dialog queue is paused after the flag is set, whether or not the game itself was
		// notified.
		VesselDialogQueue.getInstance().onPause();
	}

	/**
	 * Mirror of propagatePause: acts only when currently paused, resumes the game under the same
	 * conditions, then resumes the dialog queue.
	 */
	private void propagateResume() {
		if ( !mGameIsPaused ) {
			return;
		}
		if ( mO7Vessel.mVesselCallbacks != null && mO7Vessel.mGameLoaded) {
			mO7Vessel.mVesselCallbacks.resumeGame();
		}
		mGameIsPaused = false;
		VesselDialogQueue.getInstance().onResume();
	}

	/**
	 * The queue either shows the dialog now or holds it until earlier dialogs finish.
	 */
	public static void showNoInternetConnectionDialog(Activity act) {
		NoInternetConnectionDialog dialog = new NoInternetConnectionDialog(act);
		VesselDialogQueue.getInstance().addToQueueOrShow(dialog);
	}

	/**
	 * Must be called on the UI thread. When offline it shows the no-internet dialog instead; the
	 * game is paused only if the SDK reports that manual news was shown.
	 */
	public static void startShowingManualNews(final Activity activity) {
		checkVesselInitialized();
		com.ixtenix.funnetworks.util.Util.ensureUiThread();

		// show no internet connection dialog, if no internet...
		if (com.ixtenix.funnetworks.util.Util.isOnline(activity) == false) {
			showNoInternetConnectionDialog(activity);
			return;
		}

		boolean manualNewsShowResult = O7SDK.showManualNews();

		if ( manualNewsShowResult ) {
			if ( mO7Vessel != null ) {
				newsIsOpen = true;
				mO7Vessel.propagatePause();
			}
		}

	}

	/**
	 * Every failure path still reports back to the game: offline or a false result from buy both
	 * end in simulateFailedPurchase.
	 */
	public static void performBuy(String productId) {
		Activity act = ActivityTracker.getInstance().getCurrentRunningActivity();

		// show no internet connection dialog, if no internet...
		if (com.ixtenix.funnetworks.util.Util.isOnline(act) == false) {
			showNoInternetConnectionDialog(act);
			simulateFailedPurchase(productId);
			return;
		}
		boolean result = mO7Vessel.vesselPurchaseManager.buy(productId);
		if ( !result ) {
			simulateFailedPurchase(productId);
		}
	}

	/**
	 * Builds a VesselPurchase holding only the product id and a price of "0", and passes it
	 * straight to the game's failure callback.
	 */
	private static void simulateFailedPurchase(String productId) {
		VesselPurchase vp = new VesselPurchase();
		vp.setPurchaseId(productId);
		vp.setLocalisedPrice("0");
		mO7Vessel.mVesselCallbacks.handleFailedPurchase(vp);
	}

	/**
	 * Unlike performBuy, going offline here only shows the dialog and sends no failure callback.
	 */
	public static void performConsume(String productId) {
		Activity act = ActivityTracker.getInstance().getCurrentRunningActivity();

		// show no internet connection dialog, if no internet...
		if (com.ixtenix.funnetworks.util.Util.isOnline(act) == false) {
			showNoInternetConnectionDialog(act);
			return;
		}
		mO7Vessel.vesselPurchaseManager.consume(productId);
	}

	/**
	 * Only a PURCHASED state for the remove-ads id acts here; every other state or item is left to
	 * the purchase manager.
	 */
	private void billingPurchaseStateChange(PurchaseStateChangeData data) {
		if (data.getPurchaseState() == PurchaseManager.PurchaseState.PURCHASED) {
			if (data.getItemId().equals(IAP_REMOVE_ADS_ID)) {
				disableAds();
			}
		}
	}

	/**
	 * Hides banners on every call, but writes the paying flag to preferences only on the first
	 * call that finds it false.
	 */
	private void disableAds() {
		// Disable ads.
		O7Ads.getBanners().hide();
		if (!isPayingUser) {
			isPayingUser = true;
			mO7Vessel.mAppContext.get().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putBoolean("vessel_is_paying_user", true).apply();
		}
	}

	/**
	 * Runs disableAds on the current activity's UI thread, since it touches the banner view.
	 */
	public static void setPayingUser() {
		ActivityTracker.getInstance().getCurrentRunningActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mO7Vessel.disableAds();
			}
		});
	}

	/**
	 * Reads the persisted flag through the application context; it defaults to false when never
	 * written.
	 */
	private boolean getIsPayingUser() {
		return mO7Vessel.mAppContext.get().getSharedPreferences("prefs", Context.MODE_PRIVATE).getBoolean("vessel_is_paying_user", false);
	}

	/**
	 * Lets the SDK handle results of activities it started.
	 */
	static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		O7SDK.onActivityResult(activity, requestCode, resultCode, data);
	}

	@UiThread
	static void showSplashView(final SplashViewDialog.SplashViewCallbacks callbacks) {
		if ( showSplashViewCalled ) {
			return;
		}
		showSplashViewCalled = true;

		com.ixtenix.funnetworks.util.Util.ensureUiThread();

		final Activity currentActivity = ActivityTracker.getInstance().getCurrentRunningActivity();

		if ( mO7Vessel == null ) {
			return;
		}

		if( mO7Vessel.mGameLoaded ) {
			return;
		}

		// The dialog is built on whichever activity is current at this moment.
		mO7Vessel.splashViewDialog = new SplashViewDialog(currentActivity);
		mO7Vessel.splashViewDialog.registerCallbacks(callbacks);

		// Queued like other dialogs, so it may wait behind a dialog already on screen.
		VesselDialogQueue.getInstance().addToQueueOrShow(mO7Vessel.splashViewDialog);

		Logger.debug("O7Vessel", "showing splash...");
	}

	@UiThread
	public static void hideSplashView() {
		checkVesselInitialized();

		com.ixtenix.funnetworks.util.Util.ensureUiThread();

		if (mO7Vessel.splashViewDialog != null && mO7Vessel.splashViewDialog.isShowing()) {
			// check if splash dialog hosting activity is still alive. 
			if (ActivityTracker.getInstance().getCurrentRunningActivity().isFinishing() == false) {
				// if this splash dialog was not yet closed, close it down...
				try {
					Logger.debug(TAG, "Hiding splash view now.");
					mO7Vessel.splashViewDialog.dismiss();
					mO7Vessel.splashViewDialog = null;
				} catch (Error | IllegalArgumentException e) {
					Logger.error(TAG, "Splash view already disposed: " + e.getMessage());
				}
			}
		}
	}

	@Override
	public boolean onAutoNewsResetOnStart() {
		return ActivityTracker.getInstance().getCurrentRunningActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE).getBoolean("NewsOnEverySession", false);
	}

	/**
	 * Reads the boolean at "gE"."sNES" from the ext config. Any exception, such as missing keys or
	 * bad JSON, stores false and so overwrites an earlier true.
	 */
	private void setAutoNewsShowRate() {
		boolean newsOnEverySession = false;
		try {
			JSONObject ext = new JSONObject(O7SDK.getExtConfig());
			JSONObject gEObj = ext.getJSONObject("gE");
			newsOnEverySession = gEObj.getBoolean("sNES");
		} catch (Exception e) {
			e.printStackTrace();
		}
		ActivityTracker.getInstance().getCurrentRunningActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putBoolean("NewsOnEverySession", newsOnEverySession).apply();
	}

	@Override
	public void onEvent(int eventID, Object eventData) {
		switch (eventID) {
		case -1100: // configuration ready
			// Acts only when game callbacks are registered, so setVesselCallbacks must come before
			// the configuration event or mGridIsReady stays false.
			O7VesselCallbacks cb = mO7Vessel.mVesselCallbacks;
			if ( cb != null ) {
				mGridIsReady = true;
				cb.onConfigurationStateChanged(true);
				// The purchase manager learns of the configuration before the news rate and push
				// subscription are updated.
				mO7Vessel.vesselPurchaseManager.onConfigurationReady();
				setAutoNewsShowRate();
				setupPushNotificationSubscription();
			}
			break;
		case -1101: // configuration failed
			cb = mO7Vessel.mVesselCallbacks;
			if ( cb != null ) {
				cb.onConfigurationStateChanged(false);
			}
			break;
		case -200: // billing available
			mO7Vessel.vesselPurchaseManager.billingBecomesAvailable();
			break;
		case -202: // purchase state changed
			// The cast requires event data of type PurchaseStateChangeData for this id.
			PurchaseStateChangeData data = (PurchaseStateChangeData)eventData;
			// The remove-ads check runs first, then the purchase manager handles the same change.
			mO7Vessel.billingPurchaseStateChange(data);
			mO7Vessel.vesselPurchaseManager.billingPurchaseStateChange(data);
			break;
		}
	}

	// ###################################################################
	// ###################################################################
	// O7SDKCallbacks
	// ###################################################################
	// ###################################################################

	@Override
	public void onAutoNewsReady(boolean isNewsReady) {
		Logger.debug(TAG, "onAutoNewsReady(): " + isNewsReady);
	}

	@Override
	public void onManualNewsReady(boolean isNewsReady) {
		Logger.debug(TAG, "onManualNewsReady()");
		String newsButtonPath = O7SDK.getManualNewsButtonPath();
		mVesselCallbacks.onManualNewsReady(newsButtonPath);
	}

	@Override
	public void onAutoNewsClosed() {
		Logger.debug(TAG, "onAutoNewsClosed()");
		if ( mO7Vessel.mVesselCallbacks != null ) {
			if ( isPromoBannerQueued ) {
				isPromoBannerQueued = false;
				mO7Vessel.showPromoBanners();
			}
		}
		newsIsOpen = false;
		if ( mO7Vessel != null ) {
			mO7Vessel.propagateResume();
		}
	}

	@Override
	public void onManualNewsClosed() {
		// Clears the news flag and resumes the game, which startShowingManualNews paused.
		Logger.debug(TAG, "onManualNewsClosed()");
		newsIsOpen = false;
		if ( mO7Vessel != null ) {
			mO7Vessel.propagateResume();
		}
	}

	@Override
	public void onAdShowSuccess(O7AdInfo adInfo) {
		Logger.debug(TAG, "onAdShowSuccess()");
	}

	@Override
	public void onAdShowFail(O7AdType adType) {
		Logger.debug(TAG, "onAdShowFail()");
		// the ad was not shown, so report it as closed and let the user interact with the app again
		mO7Vessel.mVesselCallbacks.onFullpageAdvertClosed(true, false);
	}

	@Override
	public void onAdLoadSuccess(O7AdInfo adInfo) {
		Logger.debug(TAG, "onAdLoadSuccess()");
		if ( adInfo.getAdType() == O7AdType.REWARDED ) {
			if (mO7Vessel.mVesselCallbacks != null) {
				mO7Vessel.mVesselCallbacks.onRewardedVideoStateChanged(true);
				O7SDK.getRewardedVideos().isLoaded();
			}
		}
	}

	@Override
	public void onAdLoadFail(O7AdType adType) {
		// A failed rewarded load tells the game that no video is available.
		Logger.debug(TAG, "onAdLoadFail()");
		if ( adType == O7AdType.REWARDED ) {
			if (mO7Vessel.mVesselCallbacks != null) {
				mO7Vessel.mVesselCallbacks.onRewardedVideoStateChanged(false);
			}
		}
	}

	@Override
	public void onAdClosed(O7AdInfo adInfo, boolean adWasShown) {
		Logger.debug(TAG, "onAdClosed()");
		if ( mO7Vessel.mVesselCallbacks != null ) {
			mO7Vessel.mVesselCallbacks.onFullpageAdvertClosed(adInfo.getAdType() == O7AdType.REWARDED, adWasShown);
		}
	}

	@Override
	public void onAdClicked(O7AdInfo adInfo) {
		Logger.debug(TAG, "onAdClicked()");
		if (adInfo != null && adInfo.getAdapter().getName().equals("o7offline")) {
			mO7Vessel.mVesselCallbacks.onOfflineBannerClicked();
		}
	}

	// ###################################################################
	// ###################################################################
	// VesselPurchaseManagerCallbacks 
	// ###################################################################
	// ###################################################################

	@Override
	public void handleSuccessfulPurchase(VesselPurchase purchase) {
		O7VesselCallbacks cb = mO7Vessel.mVesselCallbacks;
		if ( cb != null ) {
			cb.handleSuccessfulPurchase(purchase);
			disableAds();
		}
	}

	@Override
	public void handleFailedPurchase(VesselPurchase purchase) {
		// Forwards purchase failures to the game when callbacks are registered.
		O7VesselCallbacks cb = mO7Vessel.mVesselCallbacks;
		if ( cb != null ) {
			cb.handleFailedPurchase(purchase);
		}
	}

	@Override
	public void purchasesReady() {
		O7VesselCallbacks cb = mO7Vessel.mVesselCallbacks;
		if ( cb != null ) {
			cb.purchasesReady();
		}
	}

	// ###################################################################
	// ###################################################################
	// Rest of Vessel methods 
	// ###################################################################
	// ###################################################################

	public static void setVesselCallbacks(O7VesselCallbacks cb) {
		mO7Vessel.mVesselCallbacks = cb;
		UserStateManager.setCallbacks(mO7Vessel.mVesselCallbacks);
	}

	public static String getUDIDHash() {
		// Hashes the device id using the current activity.
		Activity currentActivity = ActivityTracker.getInstance().getCurrentRunningActivity();
		return O7SDK.getUDIDHash(currentActivity);
	}

	@UiThread
	public static void onGameLoaded() {
		if ( mO7Vessel.mGameLoaded ) {
			return;
		}
		mO7Vessel.mGameLoaded = true;
		checkVesselInitialized();
		com.ixtenix.funnetworks.util.Util.ensureUiThread();

		showBanners(ActivityTracker.getInstance().getCurrentRunningActivity());

        if ( mO7Vessel.mGridIsReady ) {
        	mO7Vessel.doInternalAfterGameLoadedRoutine();
        } else {
			mO7Vessel.waitForGridOnSplash();
        }

	}

	/**
	 * Runs the after-load routine on the UI thread after 100 ms; it does not re-check mGridIsReady
	 * before doing so.
	 */
	private void waitForGridOnSplash() {
		// run the after-load routine after a short delay
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				Activity act = ActivityTracker.getInstance().getCurrentRunningActivity();
				act.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mO7Vessel.doInternalAfterGameLoadedRoutine();
					}
				});
			}
		}, 100);
	}

	/**
	 * Shows at most one gate: the age gate first, otherwise a consent dialog, otherwise it
	 * completes the initial flow directly. The splash is hidden 20 ms later on every branch.
	 */
	private void doInternalAfterGameLoadedRoutine() {
		Activity act = ActivityTracker.getInstance().getCurrentRunningActivity();
		// Consent status is read before the age gate check; any value above 0 means a consent
		// dialog is needed.
		int agStatus =  O7SDK.mustShowGdprConsent();
		if ( O7SDK.mustShowAgeGate(act) > 0 ) {
			CoreAgeGateDialog ageGateDialog = CoreAgeGateDialog.getAgeGateDialogInstance();
			O7SDK.addEvent("sharing-question", "app-features", null, null, null, null, null, null, null, false);
			VesselDialogQueue.getInstance().addToQueueOrShow(ageGateDialog);
			// Only the age gate branch pauses the game; allInitialViewsCompletedWork resumes it
			// later if it is still paused.
			mO7Vessel.propagatePause();
		} else if ( agStatus > 0 ) {
			// show iba consent...
			GdprConsentInitialDialog ibaDialog = new GdprConsentInitialDialog(act);
			ibaDialog.setMode(agStatus);
			// Status 1 is reported as "initial"; any other positive value, for example 2, as
			// "updated".
			O7SDK.addAndSendEvent("consent-question", "data-protection", "auto", (agStatus == 1? "initial": "updated"), null, null, null, null, null, false);
			VesselDialogQueue.getInstance().addToQueueOrShow(ibaDialog);
		} else {
			// age gate and consent are finished...
			allInitialViewsCompletedWork();
		}
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				Activity act = ActivityTracker.getInstance().getCurrentRunningActivity();
				act.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideSplashView();
					}
				});
			}
		}, 20);
	}

	/**
	 * Called when configuration becomes ready. A visibility resource value of 2 skips push
	 * handling; otherwise the stored "vessel_must_disable_pushes" choice picks unsubscribe or
	 * subscribe.
	 */
	private void setupPushNotificationSubscription() {
		// if mode == 2 (invisible), do nothing and exit
		final Activity act = ActivityTracker.getInstance().getCurrentRunningActivity();
		int pushNotificationViewModeSetting = act.getResources().getInteger(R.integer.vessel_settings_notifications_option_visible);
		if (pushNotificationViewModeSetting == 2) {
			return;
		} else {
			// check what to do, based on last response of user...
			boolean mustDisable = act.getSharedPreferences("prefs", Context.MODE_PRIVATE).getBoolean("vessel_must_disable_pushes", false);
			if (mustDisable) {
				O7SDK.unsubscribeToPushNotifications(ActivityTracker.getInstance().getCurrentRunningActivity());
			} else {
				O7SDK.subscribeToPushNotifications(ActivityTracker.getInstance().getCurrentRunningActivity());
			}
		}
	}

	public static void showNewsOrInterstitial(String location, String action) {
		// Public entry point; subject to the same 5 s throttle as the internal call from
		// allInitialViewsCompletedWork.
		mO7Vessel.showNewsOrInterstitialInternal(location, action);
	}

	private void showNewsOrInterstitialInternal(String location, String action) {
		// Throttle: with a last accepted call at 10,000 ms, a call at 13,000 is skipped (3,000 <
		// 5,000) and one at 15,000 passes. Skipped calls do not move the timestamp.
		if ( mShowNewsOrInterstitialLastCalled != 0 && System.currentTimeMillis() - mShowNewsOrInterstitialLastCalled < 5000) {
			Logger.debug(TAG, "Calling showNewsOrInterstitial too soon, you may call this only every 5 secs! Skipping this nonsense.");
			return;
		}
		mShowNewsOrInterstitialLastCalled = System.currentTimeMillis();

		Logger.debug(TAG, "Auto news ready=" + O7SDK.isAutoNewsReady());
		// News takes priority; an interstitial is tried only when auto news is not ready.
		if (O7SDK.isAutoNewsReady()) {
			boolean newsWasShown = O7SDK.showAutoNews();
			// The game is paused only when the SDK reports the news as shown.
			if ( newsWasShown ) {
				if (mO7Vessel != null) {
					newsIsOpen = true;
					mO7Vessel.propagatePause();
				}
			}
		} else {
			// news not shown, try showing interstitial
			if ( mO7Vessel.isPayingUser ) {
				Logger.debug(TAG, "User is a paying user, will not show interstitial.");
			} else {
				// startShowingInterstitial checks the paying flag again and also requires the UI
				// thread.
				if (isInterstitialLoaded()) {
					startShowingInterstitial(location, action);
				}
			}
		}
	}

	/**
	 * Ignored when no splash is showing or when the text is null or empty.
	 */
	public static void setSplashViewTipText(String text) {
		checkVesselInitialized();
		com.ixtenix.funnetworks.util.Util.ensureUiThread();
		if (mO7Vessel.splashViewDialog == null || !mO7Vessel.splashViewDialog.isShowing()) {
			return;
		}

		if ( text == null || text.isEmpty() ) {
			return;
		}
		mO7Vessel.splashViewDialog.setSplashTip(text);
	}

	@UiThread
	public static void setSplashViewProgress(int progress) {
		checkVesselInitialized();
		com.ixtenix.funnetworks.util.Util.ensureUiThread();
		if (progress < 1 || progress > 100) {
			return;
		}

		if (mO7Vessel.splashViewDialog == null) {
			return;
		}

		mO7Vessel.splashViewDialog.setSplashProgress(progress);
	}

	@UiThread
	public static void startLoadingRewardedVideo() {
		checkVesselInitialized();
		com.ixtenix.funnetworks.util.Util.ensureUiThread();
		Activity currentActivity = ActivityTracker.getInstance().getCurrentRunningActivity();
		O7Ads.getRewardedVideos().fetch(currentActivity);
	}

	/**
	 * Give a chance to reconfigure Vessel in order to be able to simulate no fill video ads.
	 */
	public static boolean isRewardedVideoLoaded() {
		// In non-RC builds the "vesselSimulateNoFill" preference forces a false result.
		if (!AppConfig.RC) { // not meant for production use!
			if(ActivityTracker.getInstance().getCurrentRunningActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE).getBoolean("vesselSimulateNoFill", false)) {
				return false;
			}
		}
		return O7SDK.getRewardedVideos().isLoaded(); 
	}

	@UiThread
	public static void startShowingRewardedVideo() {
		checkVesselInitialized();
		com.ixtenix.funnetworks.util.Util.ensureUiThread();
		checkIfInterstitialWillBeShown(O7AdType.REWARDED);
		O7Ads.getRewardedVideos().show(ActivityTracker.getInstance().getCurrentRunningActivity());
	}

	public static boolean isInterstitialLoaded() {
		return O7SDK.getInterstitials().isLoaded();
	}

	@UiThread
	public static void startShowingInterstitial(String location, String action) {
		checkVesselInitialized();
		com.ixtenix.funnetworks.util.Util.ensureUiThread();
		if ( mO7Vessel.isPayingUser ) {
			Logger.debug(TAG, "User is a paying user, will not show interstitial.");
		} else {
			if (!AppConfig.RC) { // not meant for production use!
				if(ActivityTracker.getInstance().getCurrentRunningActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE).getBoolean("vesselSimulateNoFill", false)) {
					return;
				}
			}
			O7SDK.showInterstitial(location, action);
		}
	}

	/**
	 * Shows the rate this app dialog, unless it was already shown.
	 */
	@UiThread
	public static void startShowingRateThisApp() {
		final Activity fActivity = ActivityTracker.getInstance().getCurrentRunningActivity();
		boolean rateThisAppShown = fActivity.getSharedPreferences("prefs", Context.MODE_PRIVATE).getBoolean("RateThisAppShown", false);
		if (rateThisAppShown) {
			return;
		}

		RateThisAppDialog dialog = new RateThisAppDialog(fActivity, new Runnable() {
			@Override
			public void run() {
				O7SDK.openRateThisApp(fActivity);
			}
		});
		VesselDialogQueue.getInstance().addToQueueOrShow(dialog);
	}

	public static boolean shouldShowRateThisApp() {
		// The inverse of the same "RateThisAppShown" flag that startShowingRateThisApp checks.
		return !ActivityTracker.getInstance().getCurrentRunningActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE).getBoolean("RateThisAppShown", false);
	}

	public static void commitUserState(String userState) {
		UserState.setUserStateAndAddCommonParams(userState);
	}

	public static String readUserState() {
		return UserState.getUserStateWithoutCommonParams();
	}

	public static void syncUserState() {
		UserStateManager.syncUserState();
	}

	/**
	 * Pauses the game after queueing settings; onResume keeps it paused while settings are open,
	 * and alertSettingsClosed resumes it.
	 */
	public static void showSettingsScreen() {
		Activity currentActivity = ActivityTracker.getInstance().getCurrentRunningActivity();
		SettingsViewDialog dialog = new SettingsViewDialog(currentActivity);
		VesselDialogQueue.getInstance().addToQueueOrShow(dialog);

		if ( mO7Vessel != null ) {
			mO7Vessel.propagatePause();
		}
	}

	public static void openFacebookPage() {
		String url = "https://facebook.example/game-page/";
		Util.navigateToUrl(ActivityTracker.getInstance().getCurrentRunningActivity(), url);
	}

	/**
	 * When offline only the dialog is shown. Otherwise the leaderboard is opened and a sign-in
	 * request is recorded in preferences.
	 */
	public static void showLeaderboard(String leaderboardID) {
		// show no internet connection dialog, if no internet...
		if (!com.ixtenix.funnetworks.util.Util.isOnline(ActivityTracker.getInstance().getCurrentRunningActivity())) {
			showNoInternetConnectionDialog(ActivityTracker.getInstance().getCurrentRunningActivity());
			return;
		}

		GameCenterHelper.openLeaderboardAndPossiblySignIn(leaderboardID);
		ActivityTracker.getInstance().getCurrentRunningActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putBoolean("vessel_gplay_login_requested", true).apply();
	}

	/**
	 * Nothing happens before the age gate is passed. The local best only grows: with 500 stored, a
	 * score of 300 leaves 500 but is still submitted when signed in.
	 */
	public static void submitLeaderboardScore(final String leaderboardID, long score) {
		if (! O7SDK.isAgeGatePassed()) {
			return;
		}
		Activity act = ActivityTracker.getInstance().getCurrentRunningActivity();
		// keep the highest score locally
		long leaderboardScore = act.getSharedPreferences("prefs", Context.MODE_PRIVATE).getLong("vessel_leaderboard_score", 0);
		if (score > leaderboardScore) {
			act.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putLong("vessel_leaderboard_score", score).apply();
		}
		if (GameCenterHelper.isSignedIn()) {
			GameCenterHelper.submitLeaderboardScore(leaderboardID, score);
		}
	}

	public static boolean showPrivo() {
		return O7SDK.showPrivo();
	}

	public static boolean showEprivacy() {
		return O7SDK.showEprivacy();
	}

	public static String getPrivacyURL(boolean forOfficialWebsite) {
		return O7SDK.getPrivacyURL(forOfficialWebsite);
	}

	protected static void alertSettingsClosed() {
		// Resumes the game and notifies it only when game callbacks are registered.
		if ( mO7Vessel.mVesselCallbacks != null ) {
			mO7Vessel.propagateResume();
			mO7Vessel.mVesselCallbacks.onSettingsMenuClosed();
		}
	}

	public static void openUserStateRestoreDialog(int responseCode, String restoreResponse) {
		// Before the initial views finish only the latest request is kept; a second early call
		// overwrites the first.
		if ( mAllInitialViewsCompletedWork ) {
			openUserStateRestoreDialogInternal(responseCode, restoreResponse);
		} else {
			mRestoreQueued = true;
			mRestoreResponseCode = responseCode;
			mRestoreResponse = restoreResponse;
		}
	}

	public static boolean isAgeGatePassed() {
		return O7SDK.isAgeGatePassed();
	}

	private static void openUserStateRestoreDialogInternal(final int responseCode, final String restoreResponse) {
		// The queue is cleared before the once-per-session check, so a repeat request is dropped
		// rather than kept queued.
		mRestoreQueued = false;
		mRestoreResponseCode = 0;
		mRestoreResponse = null;
		if ( mUserStateShownThisSession ) {
			return;
		}
		mUserStateShownThisSession = true;
		// The dialog is built on this captured activity, while the final post goes to whatever
		// activity is current 50 ms later.
		final Activity act = ActivityTracker.getInstance().getCurrentRunningActivity();
		// show the restore dialog on the UI thread after a short delay
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Handler h = new Handler();
				h.postDelayed(new Runnable() {
					@Override
					public void run() {
						ActivityTracker.getInstance().getCurrentRunningActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								RestoreStateDialog rsd = new RestoreStateDialog(act);
								rsd.setResponseCode(responseCode);
								rsd.setRestoreResponse(restoreResponse);
								VesselDialogQueue.getInstance().addToQueueOrShow(rsd);
								// Restore dialogs pause the game; the pause happens only after the
								// dialog is queued.
								mO7Vessel.propagatePause();
							}
						});
						
					}
				}, 50);
			}
		});
	}

	/**
	 * Registers activity callbacks on the current activity. After 3 s it unregisters them from the
	 * then-current activity, and if no new activity started it treats the ad as not shown and
	 * calls onAdShowFail on the UI thread.
	 */
	private static void checkIfInterstitialWillBeShown(final O7AdType o7AdType) {
		final ActivityCallbacks activityCallbacks = ActivityCallbacks.create();
		ActivityCallbacks.register(ActivityTracker.getInstance().getCurrentRunningActivity(), activityCallbacks);
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				ActivityCallbacks.unregister(ActivityTracker.getInstance().getCurrentRunningActivity(), activityCallbacks);
				boolean newActivityStarted = activityCallbacks.isNewActivityStarted();
				Logger.debug(ActivityCallbacks.TAG, "Interstitial/Video was shown: " + newActivityStarted);

				if (newActivityStarted == false) {
					ActivityTracker.getInstance().getCurrentRunningActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mO7Vessel.onAdShowFail(o7AdType);
						}
					});
				}
			}
		}, 3000);
	}

	public static void subscribeToPushNotifications() {
		// if mode == 2 (invisible), do nothing and exit
		int pushNotificationViewModeSetting = ActivityTracker.getInstance().getCurrentRunningActivity().getResources().getInteger(R.integer.vessel_settings_notifications_option_visible);
		if (pushNotificationViewModeSetting == 2) {
			return;
		} else {
			FirebaseApp.initializeApp(ActivityTracker.getInstance().getCurrentRunningActivity());
			O7SDK.subscribeToPushNotifications(ActivityTracker.getInstance().getCurrentRunningActivity());
		}
	}

	@UiThread
	public static void startShowingVideoGallery() {
		checkVesselInitialized();
		com.ixtenix.funnetworks.util.Util.ensureUiThread(); 
		Activity currentActivity = ActivityTracker.getInstance().getCurrentRunningActivity();

		if (!com.ixtenix.funnetworks.util.Util.isOnline(currentActivity)) {
			showNoInternetConnectionDialog(currentActivity);
			return;
		}

		if (O7SDK.isVideoGalleryAvailable(currentActivity)) {
			O7SDK.openVideoGallery(new VideoGalleryCallback() {
				@Override
				public void onVideoGalleryStart() {
				}
				@Override
				public void onVideoGalleryFinish() {
				}
			});
		}
	}

	public static boolean userIsPayingUser() {
		// Same cached flag as getIsPayingUserLocal.
		return O7Vessel.getIsPayingUserLocal();
	}

	public static boolean isOnline() {
		// Checks connectivity through the current activity.
		return com.ixtenix.funnetworks.util.Util.isOnline(ActivityTracker.getInstance().getCurrentRunningActivity());
	}

	public static void shareToSystem(String text, @Nullable String imagePath) {
		// With a non-empty image path the image is shared through FileProvider, and a missing file
		// cancels the share without telling the user; otherwise plain text is shared.
		Activity activity = ActivityTracker.getInstance().getCurrentRunningActivity();

		Intent shareIntent;

		if (imagePath != null && !imagePath.isEmpty()) {
			File imageFile = new File(imagePath);
			if(!imageFile.exists()) {
				Logger.debug("VesselSDK","Will not share as image file does not exist: " + imagePath );
				return;
			}
			// The authority is the package name plus ".fileprovider", so the manifest's provider
			// must declare the same authority.
			Uri uri = FileProvider.getUriForFile(activity.getApplicationContext(), activity.getApplicationContext().getPackageName() + ".fileprovider", imageFile);
			shareIntent = ShareCompat.IntentBuilder.from(activity)
					.setStream(uri)
					.setText(text)
					.getIntent();
			// setData alone would clear the type, and a share without a type reaches no app.
			shareIntent.setDataAndType(uri, activity.getContentResolver().getType(uri));
			// Grants the receiving app read access to the content URI.
			shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			shareIntent = ShareCompat.IntentBuilder.from(activity)
					.setType("text/plain")
					.setText(text)
					.getIntent();
		}

		 //Verify that the intent will resolve to an activity
        if (shareIntent.resolveActivity(activity.getPackageManager()) != null) {
			// When no app can handle the intent, nothing happens and no error is shown.
			activity.startActivity(Intent.createChooser(shareIntent, "Share using?"));
		}
	}

	/**
	 * True only when "gE" exists, has "sSB", and that value is true; a parse or type error is
	 * logged and yields false.
	 */
	public static boolean shouldShowShareButton() {
		String extConfig = O7SDK.getExtConfig();

		try {
			JSONObject jsonConfig = new JSONObject(extConfig);

			return (jsonConfig.has("gE") && jsonConfig.getJSONObject("gE").has("sSB")
					&& jsonConfig.getJSONObject("gE").getBoolean("sSB"));
		} catch (JSONException e) {
			Logger.error("VesselSDK", "Error parsing EXT config for shouldShowShareButton(): " + e.getMessage());
		}

		return false;
	}

	/**
	 * Builds a fresh queue on each call and plays it only when at least one banner was parsed.
	 */
	private void showPromoBanners() {
		List<PromoBanner> list = PromoBannerQueue.parsePromoBanners();
		PromoBannerQueue queue = new PromoBannerQueue();
		if ( list.size() > 0 ) {
			for ( PromoBanner item: list ) {
				queue.addToQueue(item);
			}
			queue.playPromoBanners();
		}
	}

	public static List<VesselPurchase> getAvailablePurchases() {
		// Returns null when the purchase manager has not been created by init.
		if (mO7Vessel != null && mO7Vessel.vesselPurchaseManager != null) {
			return mO7Vessel.vesselPurchaseManager.getAvailablePurchases();
		} else {
			return null;
		}
	}

	public static void addReminder(String id, long delayMillis) {
		// Delegates to the reminder manager built in init; init and every onResume clear pending
		// reminders.
		mO7Vessel.mVesselReminders.addReminder(id, delayMillis);
	}

	public static void clearReminders() {
		mO7Vessel.mVesselReminders.clearReminders();
	}

	public static void dispatchReminders() {
		mO7Vessel.mVesselReminders.dispatchReminders();
	}

	private static void increaseSessionCount() {
		// Read-modify-write through the application context; stored 4 becomes 5.
		int count = getSessionCount();
		++count;
		mO7Vessel.mAppContext.get().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putInt("vessel_session_count", count).apply();
	}

	public static int getSessionCount() {
		// Returns 0 before the first init has written a count.
		return mO7Vessel.mAppContext.get().getSharedPreferences("prefs", Context.MODE_PRIVATE).getInt("vessel_session_count", 0);
	}

	public static void showAgeGateDebugPanel() {
		// Pre-fills the three fields with the selector's current threshold, friction and velocity,
		// maps buttons A to H onto kinds 1 to 8, and shows the panel.
		Activity act = ActivityTracker.getInstance().getCurrentRunningActivity();
		final FrameLayout flUiAgeGateDebug = (FrameLayout) act.findViewById(R.id.flUiAgeGateDebug);
		Button btnCloseUiAgeGateDebugView = (Button) act.findViewById(R.id.btnCloseUiAgeGateDebugView);

		Button btnAgeGateA = (Button) act.findViewById(R.id.btnDebugAG_A);
		Button btnAgeGateB = (Button) act.findViewById(R.id.btnDebugAG_B);
		Button btnAgeGateC = (Button) act.findViewById(R.id.btnDebugAG_C);
		Button btnAgeGateD = (Button) act.findViewById(R.id.btnDebugAG_D);
		Button btnAgeGateE = (Button) act.findViewById(R.id.btnDebugAG_E);
		Button btnAgeGateF = (Button) act.findViewById(R.id.btnDebugAG_F);
		Button btnAgeGateG = (Button) act.findViewById(R.id.btnDebugAG_G);
		Button btnAgeGateH = (Button) act.findViewById(R.id.btnDebugAG_H);

		final EditText txbDebugAGAgeTreshold = (EditText) act.findViewById(R.id.txbDebugAGAgeTreshold); 
		final EditText txbDebugAGFriction = (EditText) act.findViewById(R.id.txbDebugAGFriction);
		final EditText txbDebugAGVelocity = (EditText) act.findViewById(R.id.txbDebugAGVelocity);
		String age = Integer.toString(AgeGateDialogSelector.getAgeGateGridThreshold());
		String friction = Float.toString(AgeGateDialogSelector.getFriction());
		String velocity = Float.toString(AgeGateDialogSelector.getVelocityScale());

		txbDebugAGAgeTreshold.setText(age);
		txbDebugAGFriction.setText(friction);
		txbDebugAGVelocity.setText(velocity);

		btnCloseUiAgeGateDebugView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				flUiAgeGateDebug.setVisibility(View.GONE);
			}
		});

		btnAgeGateA.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mO7Vessel.dbg_validateSettingsAndShowAgeGate(1);
			}
		});
		btnAgeGateB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mO7Vessel.dbg_validateSettingsAndShowAgeGate(2);
			}
		});
		btnAgeGateC.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mO7Vessel.dbg_validateSettingsAndShowAgeGate(3);
			};
		});
		btnAgeGateD.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mO7Vessel.dbg_validateSettingsAndShowAgeGate(4);
			}
		});
		btnAgeGateE.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mO7Vessel.dbg_validateSettingsAndShowAgeGate(5);
			}
		});
		btnAgeGateF.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mO7Vessel.dbg_validateSettingsAndShowAgeGate(6);
			}
		});
		btnAgeGateG.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mO7Vessel.dbg_validateSettingsAndShowAgeGate(7);
			}
		});
		btnAgeGateH.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mO7Vessel.dbg_validateSettingsAndShowAgeGate(8);
			}
		});

		flUiAgeGateDebug.setVisibility(View.VISIBLE);
	}

	/**
	 * Validates the three fields in order, and the first invalid one shows a toast and stops: "12"
	 * passes as int, "0.5" as float, "abc" fails either. It then hides the keyboard, applies the
	 * values to the chosen kind and queues it.
	 */
	private void dbg_validateSettingsAndShowAgeGate(int whichAgeGate) {
		Activity act = ActivityTracker.getInstance().getCurrentRunningActivity();

		final EditText txbDebugAGAgeTreshold = (EditText) act.findViewById(R.id.txbDebugAGAgeTreshold); 
		final EditText txbDebugAGFriction = (EditText) act.findViewById(R.id.txbDebugAGFriction);
		final EditText txbDebugAGVelocity = (EditText) act.findViewById(R.id.txbDebugAGVelocity);
		String age = txbDebugAGAgeTreshold.getText().toString();
		String friction = txbDebugAGFriction.getText().toString();
		String velocity = txbDebugAGVelocity.getText().toString();
		if ( !isInt(age) ) {
			Toast.makeText(mO7Vessel.mAppContext.get(), "ERROR: Invalid age (int!).", Toast.LENGTH_LONG).show();
			return;
		}
		if ( !isFloat(friction) ) {
			Toast.makeText(mO7Vessel.mAppContext.get(), "ERROR: Invalid friction (float!).", Toast.LENGTH_LONG).show();
			return;
		}
		if ( !isFloat(velocity) ) {
			Toast.makeText(mO7Vessel.mAppContext.get(), "ERROR: Invalid velocity (float!).", Toast.LENGTH_LONG).show();
			return;
		}
		hideKeyboard(act);

		CoreAgeGateDialog ageGateToShow = null;
		// Kinds 1 to 8 match the A to H buttons wired in showAgeGateDebugPanel.
		switch ( whichAgeGate ) {
		case 1:
			ageGateToShow = AgeGateDialogSelector.AgeGateDialogKind.AGE_GATE_A.getDialogType();
			break;
		case 2:
			ageGateToShow = AgeGateDialogSelector.AgeGateDialogKind.AGE_GATE_B.getDialogType();
			break;
		case 3:
			ageGateToShow = AgeGateDialogSelector.AgeGateDialogKind.AGE_GATE_C.getDialogType();
			break;
		case 4:
			ageGateToShow = AgeGateDialogSelector.AgeGateDialogKind.AGE_GATE_D.getDialogType();
			break;
		case 5:
			ageGateToShow = AgeGateDialogSelector.AgeGateDialogKind.AGE_GATE_E.getDialogType();
			break;
		case 6:
			ageGateToShow = AgeGateDialogSelector.AgeGateDialogKind.AGE_GATE_F.getDialogType();
			break;
		case 7:
			ageGateToShow = AgeGateDialogSelector.AgeGateDialogKind.AGE_GATE_G.getDialogType();
			break;
		case 8:
			ageGateToShow = AgeGateDialogSelector.AgeGateDialogKind.AGE_GATE_H.getDialogType();
			break;
		}
		ageGateToShow.setFriction(Float.parseFloat(friction));
		ageGateToShow.setVelocityScale(Float.parseFloat(velocity));
		ageGateToShow.setAgeGateGridThreshold(Integer.parseInt(age));
		VesselDialogQueue.getInstance().addToQueueOrShow(ageGateToShow);

		
	}

	/**
	 * Any exception thrown by the parse counts as not an int.
	 */
	private boolean isInt(String age) {
		try {
			Integer.parseInt(age);
			return true;
		} catch ( Exception e ) {
			return false;
		}
	}

	/**
	 * Any exception, including one caused by null input, counts as not a float.
	 */
	private boolean isFloat(String friction) {
		try {
			Float.parseFloat(friction);
			return true;
		} catch ( Exception e ) {
			// not a float
		}
		return false;
	}

	public static void hideKeyboard(Activity act) {
	    InputMethodManager imm = (InputMethodManager) act.getSystemService(Activity.INPUT_METHOD_SERVICE);
	    //Find the currently focused view, so we can grab the correct window token from it.
	    View view = act.getCurrentFocus();
	    //If no view currently has focus, create a new one, just so we can grab a window token from it
	    if (view == null) {
	        view = new View(act);
	    }
	    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showUIDebugPanel() {
		// Wires each debug button to build one dialog and pass it through the shared dialog queue,
		// then shows the panel.
		final Activity act = ActivityTracker.getInstance().getCurrentRunningActivity();

		final FrameLayout flUiDebug = (FrameLayout)act.findViewById(R.id.flUiDebug);
		Button btnCloseUiDebugView = (Button)act.findViewById(R.id.btnCloseUiDebugView);
		Button btnAgeGate = (Button)act.findViewById(R.id.btnUiDebug_AgeGate);
		Button btnGender = (Button)act.findViewById(R.id.btnUiDebug_GenderGate);
		Button btnGdpr1 = (Button)act.findViewById(R.id.btnUiDebug_GDPR1);
		Button btnGdpr2 = (Button)act.findViewById(R.id.btnUiDebug_GDPR2);
		Button btnEprivacy = (Button)act.findViewById(R.id.btnUiDebug_Eprivacy);
		Button btnPrivo = (Button)act.findViewById(R.id.btnUiDebug_Privo);
		Button btnNoInternet = (Button)act.findViewById(R.id.btnUiDebug_NoInternet);
		Button btnPrivacyAndLegal = (Button)act.findViewById(R.id.btnUiDebug_PrivacyAndLegal);
		Button btnRateThisApp = (Button)act.findViewById(R.id.btnUiDebug_RateThisApp);
		Button btnSettings = (Button)act.findViewById(R.id.btnUiDebug_Settings);
		Button btnRestoreState = (Button)act.findViewById(R.id.btnUiDebug_RestoreState);
		Button btnSplashView = (Button)act.findViewById(R.id.btnUiDebug_SplashView);

		Button btnCountrySelect = (Button)act.findViewById(R.id.btnUiDebug_CountrySelect);

		btnCloseUiDebugView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				flUiDebug.setVisibility(View.GONE);
			}
		});
		btnAgeGate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CoreAgeGateDialog ageGateDialog = CoreAgeGateDialog.getAgeGateDialogInstance();
				VesselDialogQueue.getInstance().addToQueueOrShow(ageGateDialog);
			}
		});
		btnGender.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GenderGateDialog dlg = new GenderGateDialog(act);
				VesselDialogQueue.getInstance().addToQueueOrShow(dlg);
			}
		});
		btnGdpr1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GdprConsentInitialDialog ibaDialog = new GdprConsentInitialDialog(act);
				ibaDialog.setMode(1);
				VesselDialogQueue.getInstance().addToQueueOrShow(ibaDialog);
			}
		});
		btnGdpr2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GdprConsentIbaProvidersDialog ibaDialog = new GdprConsentIbaProvidersDialog(act);
				ibaDialog.setMode(1);
				VesselDialogQueue.getInstance().addToQueueOrShow(ibaDialog);
			}
		});
		btnEprivacy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EprivacyViewDialog dialog = new EprivacyViewDialog(act);
				VesselDialogQueue.getInstance().addToQueueOrShow(dialog);
			}
		});
		btnPrivo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PrivoViewDialog dialog = new PrivoViewDialog(act);
				VesselDialogQueue.getInstance().addToQueueOrShow(dialog);
			}
		});
		btnNoInternet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Queues three dialogs at once: no-internet, rate-this-app and a restore dialog
				// with response code 200 and a fixed sample response.
				O7Vessel.showNoInternetConnectionDialog(act);

				VesselDialogQueue.getInstance().addToQueueOrShow(new RateThisAppDialog(act, new Runnable() {
					@Override
					public void run() {
						O7SDK.openRateThisApp(act);
					}
				}));

				RestoreStateDialog rsd = new RestoreStateDialog(act);
				rsd.setResponseCode(200);
				rsd.setRestoreResponse("{\"hS\":1337,\"l\":1773}");
				VesselDialogQueue.getInstance().addToQueueOrShow(rsd);

			}
		});
		btnPrivacyAndLegal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PrivacyAndLegalDialog dialog = new PrivacyAndLegalDialog(act);
				VesselDialogQueue.getInstance().addToQueueOrShow(dialog);
			}
		});
		btnRateThisApp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the rating dialog only when online; otherwise the no-internet dialog.
				if (O7Vessel.isOnline()) {
					VesselDialogQueue.getInstance().addToQueueOrShow(new RateThisAppDialog(act, new Runnable() {
						@Override
						public void run() {
							O7SDK.openRateThisApp(act);
						}
					}));
				} else {
					O7Vessel.showNoInternetConnectionDialog(act);
				}
			}
		});
		btnSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				O7Vessel.showSettingsScreen();
			}
		});
		btnRestoreState.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RestoreStateDialog rsd = new RestoreStateDialog(act);
				rsd.setResponseCode(200);
				rsd.setRestoreResponse("{\"hS\":1337,\"l\":1773}");
				VesselDialogQueue.getInstance().addToQueueOrShow(rsd);
			}
		});
		btnSplashView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final SplashViewDialog evd = new SplashViewDialog(act);
				// The test splash sets its progress to 50 when it starts loading.
				evd.registerCallbacks(new SplashViewDialog.SplashViewCallbacks() {
					@Override
					public void startLoading() {
						evd.setSplashProgress(50);
					}
				});
				VesselDialogQueue.getInstance().addToQueueOrShow(evd);
			}
		});
		btnCountrySelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CountryPickerDialog dlg = new CountryPickerDialog(act);
				dlg.setRefreshRunnable(new Runnable() {
					@Override
					public void run() {
					}
				});
				VesselDialogQueue.getInstance().addToQueueOrShow(dlg);
			}
		});

		flUiDebug.setVisibility(View.VISIBLE);
	}

    /**
     * Instance-level wrapper around the dialog queue's static check.
     */
    public boolean hasOpenDialogs() {
    	return VesselDialogQueue.hasOpenDialogs();
    }

	public static void forceResumeEngine() {
		// Resumes even while news or settings are open; it still does nothing if the game is not
		// paused.
		mO7Vessel.propagateResume();
	}

	public static void appendRestoreStateDialogExtension(RestoreStateDialogExtension resd) {
		// Assigns the static extension field shared by RestoreStateDialog.
		RestoreStateDialog.extension = resd;
	}

}
