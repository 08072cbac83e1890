package com.ixtenix.vessel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixtenix.ads.O7Ads;
import com.ixtenix.ads.utils.preferences.AdsPreferenceUtil;
import com.ixtenix.funnetworks.AppConfig;
import com.ixtenix.funnetworks.FunNetworks;
import com.ixtenix.funnetworks.exceptions.EngineException;
import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.funnetworks.util.Util;
import com.ixtenix.o7sdk.O7Application;
import com.ixtenix.o7sdk.O7CouponsCallback;
import com.ixtenix.o7sdk.O7SDK;
import com.ixtenix.o7vessel.R;
import com.ixtenix.vessel.agegate.AgeGateDialogSelector;
import com.ixtenix.vessel.dialogs.VesselDialogQueue;
import com.ixtenix.vessel.purchases.VesselPurchase;
import com.ixtenix.vessel.qa.VesselApiAnalyser;
import com.ixtenix.vessel.qa.VesselApiFeature;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The 'main' activity for the VESSEL SDK.
 *
 * This is an abstract class designed to be extended into a final product. This
 * class will call the appropriate O7Vessel.xxx() functions and implement almost
 * all methods of the O7VesselCallbacks interface.
 *
 * All the non-abstract methods act as a proxy between the engine-specific
 * implementations, and non-specific VESSEL interaction. They also wrap some
 * VESSEL functionality into simpler calls, to abstract VESSEL details (like
 * events and state) from the game engine.
 *
 * The abstract methods will handle interaction with the specific engine.
 *
 */
public abstract class O7VesselActivity extends Activity implements O7VesselCallbacks, EngineMessageCallback {
    
    /**
     * ENGINE ABSTRACT METHODS
     * The following methods MUST be implemented by concrete Activity Impls.
     * 
     * */
    
    /* Send a message to the native code engine, to some specific object defined by gameObject,
     * message to specific method innside this GO, and bundle of parameters. 
     * Native code in specific engine should receive this message and deal with it as it wants to.
     * OriGin should be namespace or class that will process the message eg. NativeInterface */
    abstract void alertEngine(String OriGin, String gameObject, String message);

    /* Configuration of Activity has changed - typically when orientation changes.
     * Reroute this to native code engine, but only if the callback is supported there! */
    abstract void engineConfigurationChanged(Configuration newConfig);
    /* Get engine specific View to be able to fill entire Activity */ 
    abstract View engineGetView();
    /* Pass the InputEvent (key events, touch events, etc) to the engine */
    abstract boolean engineInjectEvent(InputEvent event);
    /* Request engine to focus it's View - view from engineGetView() */
    abstract void engineRequestFocus();
    /* Notify engine that Activity win focus focused state has changed */
    abstract void engineWindowFocusChanged(boolean hasFocus);
    /* Allow engine to initialize, before anything else.  */
    abstract void initEngine();
    /* Allow engine to pause execution and rendering */
    abstract void pauseEngine();
    /* Allow engine to resume execution and rendering */
    abstract void resumeEngine();
    /* Allow engine to be quit / loweted / destroyed */
    abstract void quitEngine();

	/**
	 * Send a generic message to the engine.
	 * Passes all three values on to alertEngine() unchanged.
	 * 
	 * @param gameObject is the namespace or class that will process the message.
	 * @param method is the game object or method that receives the message.
	 * @param message is what to send.
	 */    
	@Override
	public void sendEngineMessage(String gameObject, String method, String message){
		// Passed positionally: gameObject fills alertEngine's OriGin slot and method fills its
		// gameObject slot.
		alertEngine(gameObject, method, message);
	}
    
    // Specifies the margin around the safe area. Used for notch devices
    private static int mTopMarginForNotch = 0;

    //indicates does the game show its landing screen
    private boolean mGameLoaded = false;
    //news that are loaded before game has started loading
    private String mManualNewsPath = null;
    //indicates if settings is showing, so we know not to show rate this app
    private boolean mSettingsShowing = false;
    //indicates if rewarded video is showing. If it isn't, we don't trigger callback to unity.
    private boolean mRewardedVideoShowing = false;
    //watch out, this may be wrong if more than one show-rewarded-video occur at once
    //we should never allow this though
    private String mCachedScreenName = "";
    //for debugging, buttons to replace ads when needed
    private boolean mShouldSkipNextRewardedVideo = false;
    private Button btnSkipNextRewardedAd = null;
    private Button btnShowUiDebugPanel = null;
    private Button btnShowAgeGateDebugPanel = null;

    // Indicates if O7Vessel.init() has been done
    private boolean mVesselInitialized = false;
    // Each time a succefull user state Commit is performed, sync user state with backend. 
    // If the number of state commits reaches this number, or if commit is done with forceSync parameter, make backend request   
    private int mCommitCountSyncTreshold = 5;
    // Was rate this app prompt shown at all in this running session? Should we show it in this session at all?
    private boolean mRateThisAppShownThisSession = false;
    // Indicates if purchases are ready because game said so before it was even loaded. If not null, should dispatch this after game is loaded.
    private String mPurchasesReadyDelayed = null;
    // Successful purchases reported before the game was loaded; dispatched after onGameLoaded()
    private List<String> mRestoredPurchasesQueue = new ArrayList<>();

    /**
     * Starts false so the pauseGame() call in onCreate really pauses; the matching resume comes
     * from initializeVessel().
     */
    private boolean engineIsPaused = false;

    private FrameLayout bannerFrameLayout;
    
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        long startTime = System.currentTimeMillis();

        super.onCreate(savedInstanceState);

        //Pass on us as messaging asynchronous interface mCallback
        EngineMessageQueue.setEngineMessageCallback(this);

        // Set the fullscreen flag ASAP.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From Android P on, the SDK handles display obstructions in place of the immersive
            // setup below.
            O7SDK.enableDisplayObstructionsSupport(this);
        } else { // for older phones
            enableImmersiveMode();

            final View mDecorView = getWindow().getDecorView();
            // Before Android P, immersive mode is set again on every system UI visibility change,
            // so the system bars hide again after they appear.
            mDecorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int i) {
                    enableImmersiveMode();
                }
            });
        }

        // Init stuff
        initEngine();
        setContentView(R.layout.main);

        // Here we attach our engine View into the layout.
        // This will be done after calling init and setContentView, in case the init requires any of it.
        getWindow().takeSurface(null);
        RelativeLayout view = (RelativeLayout) findViewById(R.id.unityPlaceholder);
        // The engine view goes into the placeholder only after initEngine() and setContentView(),
        // as both must be done first.
        view.addView(engineGetView());
        engineRequestFocus();

        //until game loads, we don't allow engine to run
        pauseGame();
        Logger.debug("TIMING", "startup time ms: " + (System.currentTimeMillis()-startTime));

        //for debugging, opens the ads debug menu
        Button btnShowSettingsScreen = (Button) findViewById(R.id.btnDebugMenu);
        btnShowSettingsScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAdsDebugMenu();
            }
        });


        //for some games, we want to be able to skip rewarded videos, typically because they break easily
        btnSkipNextRewardedAd = (Button) findViewById(R.id.btnSkipNextRewardedAd);
        btnSkipNextRewardedAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipNextRewardedVideo();
            }
        });

        //for quick access to ui debug p anel
        btnShowUiDebugPanel = (Button) findViewById(R.id.btnShowUiDebugPanel);
        btnShowUiDebugPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                O7Vessel.showUIDebugPanel();
            }
        });

        //for quick access to age gate debug panel
        btnShowAgeGateDebugPanel = (Button) findViewById(R.id.btnShowAgeGateDebugPanel);
        btnShowAgeGateDebugPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                O7Vessel.showAgeGateDebugPanel();
            }
        });

        Logger.debug("VesselSDK", "Fresh app start!");
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        O7Vessel.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Prefs come from the currently running activity, under the name "prefs", like every other
        // pref read in this class.
        SharedPreferences sp = ActivityTracker.getInstance().getCurrentRunningActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        if (sp.getBoolean("skipRewardedVideoOption", false) && btnSkipNextRewardedAd != null) {
            btnSkipNextRewardedAd.setVisibility(View.VISIBLE);
        } else if (btnSkipNextRewardedAd != null){
            btnSkipNextRewardedAd.setVisibility(View.GONE);
        }

        // The two panel buttons are shown only together, when the pref is on and both were found;
        // otherwise each one found is hidden.
        if (sp.getBoolean("vesselUiShortcuts", false) && btnShowUiDebugPanel != null && btnShowAgeGateDebugPanel != null) {
            btnShowUiDebugPanel.setVisibility(View.VISIBLE);
            btnShowAgeGateDebugPanel.setVisibility(View.VISIBLE);
        } else {
            if (btnShowUiDebugPanel != null) {
                btnShowUiDebugPanel.setVisibility(View.GONE);
            }

            if (btnShowAgeGateDebugPanel != null) {
                btnShowAgeGateDebugPanel.setVisibility(View.GONE);
            }
        }

        if (mVesselInitialized) {
            O7Vessel.onResume(this);
            O7Vessel.startLoadingRewardedVideo();
        } else {
            //First time VESSEL is loaded - initialize it shortly after onResume, on the UI thread
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initializeVessel();
                        }
                    });
                }
            }, 10);
        }

        enableImmersiveMode();
        removeAdsDebugButton();
    }
    
    // Shows or hides the native debug shortcut button in the ads debug layout, depending on the prefs
    private void removeAdsDebugButton() {
        // RC builds, or builds without the "debugMode" ads pref, leave the layout as it is.
        if (!AppConfig.RC) {
            if (!AdsPreferenceUtil.isAdsPreferenceChecked(getApplicationContext(), "debugMode")) {
                return;
            }
            SharedPreferences sp = ActivityTracker.getInstance().getCurrentRunningActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE);
            boolean showNativeDbgShortcut = sp.getBoolean("vesselShowNativeDbgShortcut", false);
            View debugAdsBtnsLl = ((ViewGroup) getWindow().getDecorView()).findViewWithTag("debug_ads_btns_layout");
            if (debugAdsBtnsLl != null) {
                LinearLayout debugAdsBtnsLayout = (LinearLayout) debugAdsBtnsLl;
                // Only the second child, index 1, of the layout tagged "debug_ads_btns_layout" is
                // shown or hidden, and only when it is a Button.
                if (debugAdsBtnsLayout.getChildAt(1) != null && debugAdsBtnsLayout.getChildAt(1) instanceof Button) {
                    if (showNativeDbgShortcut) {
                        ((Button) debugAdsBtnsLayout.getChildAt(1)).setVisibility(View.VISIBLE);
                    } else {
                        ((Button) debugAdsBtnsLayout.getChildAt(1)).setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() returning the latest intent rather than the one that started the
        // activity.
        setIntent(intent);
    }

    private void skipNextRewardedVideo() {
        mShouldSkipNextRewardedVideo = true;
        // Green marks a skip as armed for the next rewarded video.
        btnSkipNextRewardedAd.setBackgroundColor(Color.GREEN);
    }
        
    public static void showAdsDebugMenu() {
        Activity currentActivity = ActivityTracker.getInstance().getCurrentRunningActivity();
        Intent intent = new Intent(currentActivity, Preferences.class);
        currentActivity.startActivity(intent);
    }
  
    protected void enableImmersiveMode() {
    	// Does nothing below KitKat.
    	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        Util.enableImmersiveMode(this);

        final Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
    
    private void initializeVessel() {
    	// File logging is switched on only in non-RC builds.
    	Logger.toggleWritableLogger(this, !AppConfig.RC);
        //get splash view ready
        //duration will be triggered by engine
        O7Vessel.showSplashView(new SplashViewDialog.SplashViewCallbacks() {
            //called by VESSEL when loading of views starts
            @Override
            public void startLoading() {
            }
        });
        // Must be looked up before setBannerPlaceholder(); the other lookups of this view are only
        // a fallback.
        bannerFrameLayout = findViewById(R.id.main_banner_view);

        // mVesselInitialized becomes true only after init(), so later onResume calls take the
        // direct O7Vessel.onResume path.
        O7Vessel.init(this);
        mVesselInitialized = true;
        O7Vessel.setVesselCallbacks(this);
        O7Vessel.setBannerPlaceholder(bannerFrameLayout);
        O7Vessel.startLoadingRewardedVideo();

        //there may be a stack trace to show, if app crashed last time!
        O7VesselApplication.getTopExceptionHandler().checkAndShowStackTrace(ActivityTracker.getInstance().getCurrentRunningActivity());

        //banner position: 1 = bottom, 0 = top
        if (!getResources().getBoolean(R.bool.vessel_banners_on_top)) {
            O7Ads.getBanners().setBannerPosition(1, this);
        } else {
            O7Ads.getBanners().setBannerPosition(0, this);
        }

        // Called again here as well as in onResume, so the shortcut button is updated once the SDK
        // is set up.
        removeAdsDebugButton();
        O7SDK.setDebugButtonAction(new Runnable() {
            @Override
            public void run() {
                showAdsDebugMenu();
            }
        });
        // Matches the pauseGame() in onCreate: the engine runs only from here on.
        resumeGame();
        O7Vessel.onResume(this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        O7SDK.onAttachedToWindow(this);
    }

    @Override
    protected void onDestroy() {
        Logger.debug("mUnityPlayer quit");

        //once Main activity is killed, kill the splash as well. Useful if we are quitting main
        //while the splash is still visible (can happen due to crash).
        O7Vessel.hideSplashView();

        quitEngine();

        super.onDestroy();
    }
    
  	@Override 
    public boolean dispatchKeyEvent(KeyEvent event) {
  		Logger.debug("KeyEvent = " + event);
  		
  		//back key goes to the engine and to the SDK
  		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
  			engineInjectEvent(event);
  			O7SDK.onBackPressed();
  		}

  		// ACTION_MULTIPLE events go only to the engine, and its return value decides whether they
  		// were handled.
  		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
  			return engineInjectEvent(event);
  	   else 
  			return super.dispatchKeyEvent(event);
  	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        engineConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Logger.debug("hasFocus = " + hasFocus);

        super.onWindowFocusChanged(hasFocus);

        engineWindowFocusChanged(hasFocus);

        // Read again on every focus change. The static value stays 0 until the first one.
        mTopMarginForNotch = O7SDK.getSafeAreaTop();
        // The top padding is applied only when banners sit on top; bottom banners keep no notch
        // padding.
        if (getResources().getBoolean(R.bool.vessel_banners_on_top)) {
            if (bannerFrameLayout == null) {
                bannerFrameLayout = findViewById(R.id.main_banner_view);
            }

            bannerFrameLayout.setPadding(0, mTopMarginForNotch, 0, 0);
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Touch, generic motion and key-up events all go to the engine, which reports whether it
        // consumed them.
        return engineInjectEvent((InputEvent) motionEvent);
    }
    
    @Override
    public boolean onGenericMotionEvent(MotionEvent motionEvent) {
        return engineInjectEvent((InputEvent) motionEvent);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        return engineInjectEvent((InputEvent) keyEvent);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        O7Vessel.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void pauseGame()
    {
        // Calls are idempotent: a second pause without a resume in between returns here, so
        // pauseEngine() and EngineMessageQueue.enginePaused() run once per pause.
        if (engineIsPaused) {
            return;
        }

        engineIsPaused = true;
        
        Logger.debug("EngLfcl", "pauseGame");
        // The engine is paused first and the message queue is closed after, so nothing from the
        // engine is accepted once it has stopped.
        pauseEngine();
        //all incoming events from engine to this point must be denied
        EngineMessageQueue.enginePaused();
    }

    @Override
    public void resumeGame()
    {
        // Resume only runs after a matching pause; the engine restarts before the message queue
        // reopens.
        if (!engineIsPaused) {
            return;
        }

        engineIsPaused = false;
        Logger.debug("EngLfcl", "resumeGame");
        resumeEngine();
        //incoming queue can now be processed and opened
		EngineMessageQueue.engineResumed();
    }

    @Override
    @EngineCallforward
    public void onOfflineBannerClicked() {
        EngineMessageQueue.sendMessage("NativeInterface", "_OnOfflineBannerClicked", "");
    }

    @Override
    @EngineCallforward
    public void onConfigurationStateChanged(boolean configurationOk) {
    	// The age gate selector is told first, then the engine gets the configuration state.
    	AgeGateDialogSelector.getInstance().configurationReady();
    	EngineMessageQueue.sendMessage("NativeInterface", "_OnConfigurationStateChanged", Boolean.toString(configurationOk));
		VesselApiAnalyser.getInstance().markApiFeatureUsed(VesselApiFeature._OnConfigurationStateChanged);

        O7Vessel.startLoadingRewardedVideo();
        // The sync threshold is reloaded each time the configuration reports OK.
        loadExtConfig(configurationOk);
    }

    @Override
    @EngineCallforward
    public void onRewardedVideoStateChanged(boolean isLoaded) {
    }

    @Override
    @EngineCallforward
    public void onFullpageAdvertClosed(boolean isRewardedVideo, boolean shouldGiveReward) {
    	//only rewarded videos are forwarded to the engine
    	if (!isRewardedVideo) {
    		Logger.debug("VesselSDK", "onFullpageAdvertClosed -> will not forward, as we are not forwarding this for interstitials to Unity.");
    		return;
    	}
    	
    	// Closes are forwarded only after showRewardedVideo() has set this flag. That also stops a
    	// second close event from sending a second message.
    	if (mRewardedVideoShowing){ 
	    	boolean isRewardedVideoShowed = mRewardedVideoShowing;
	    	//debug option: never give a reward
            if (!AppConfig.RC) {
                SharedPreferences sp = ActivityTracker.getInstance()
                        .getCurrentRunningActivity()
                        .getSharedPreferences("prefs", Context.MODE_PRIVATE);
                // Debug-only pref that forces no reward, whatever the ad reported.
                if (sp.getBoolean("skipRewardedVideoOptionAlwaysNoReward",
                        false)) {
                    shouldGiveReward = false;
                }
            }
	    	Logger.debug("VesselSDK", "onFullpageAdvertClosed -> Rewarded video has been closed, give reward=" + Boolean.toString(shouldGiveReward));
	    	EngineMessageQueue.sendMessage("NativeInterface", "_OnRewardedVideoClosed", "shouldGiveReward:" + Boolean.toString(shouldGiveReward));
	    	VesselApiAnalyser.getInstance().markApiFeatureUsed(VesselApiFeature._OnRewardedVideoClosed);
	    	// Cleared after the message is sent, so the next close is ignored until another video
	    	// is shown.
	    	mRewardedVideoShowing = false;

	    	if (shouldGiveReward && isRewardedVideoShowed) {
	    		//send complete event, if enabled
	    		if (getResources().getBoolean(R.bool.vessel_video_complete_event_enabled)) {
	    			// Uses the screen name cached by the last showRewardedVideo() call.
	    			O7SDK.addEvent("complete", "video-offers", null, mCachedScreenName, null, null, null, null, null, false);
	    		}
	    	}
    	}
    }

    @Override
    @EngineCallforward
    public void onUserStateSynced() {
    	String userStateJson = UserState.getUserStateWithoutCommonParams();
    	EngineMessageQueue.sendMessage("NativeInterface", "_OnUserStateSynced", userStateJson);
		VesselApiAnalyser.getInstance().markApiFeatureUsed(VesselApiFeature._OnUserStateSynced);
		Logger.debug("VUserState", "onUserStateSynced: " + userStateJson);
    }

    @Override
    @EngineCallforward
    public void onSettingsMenuClosed() {
    	// Cleared here, which lets the rate prompt be requested again.
    	mSettingsShowing = false;
		EngineMessageQueue.sendMessage("NativeInterface", "_OnSettingsMenuClosed", "");
		VesselApiAnalyser.getInstance().markApiFeatureUsed(VesselApiFeature._OnSettingsMenuClosed);
    }

    @Override
    @EngineCallforward
    public void onManualNewsReady(String pathToManualNewsAsset) {
    	//this is useless if we pass null!
    	if (pathToManualNewsAsset == null) {
    		return;
    	}
    	// Before load the path is stored for onGameLoaded(), and a later path replaces an earlier
    	// one. Null was already dropped above.
    	if (!mGameLoaded){
    		//game has not loaded yet, so we could not have notified engine
    		mManualNewsPath = pathToManualNewsAsset;
    	} else {
        	EngineMessageQueue.sendMessage("NativeInterface", "_OnManualNewsReady", pathToManualNewsAsset);
        	VesselApiAnalyser.getInstance().markApiFeatureUsed(VesselApiFeature._OnManualNewsReady);
		}
    }

    /* Dispatch all purchases that were queued before the game was loaded. Must be called once the game is ready! */
    private void dispatchRestoredPurchases() {
        // Each queued purchase is sent in the order it arrived. The list is not emptied here.
        if (mRestoredPurchasesQueue != null && mRestoredPurchasesQueue.size() > 0) {
            for (String purchaseJson : mRestoredPurchasesQueue) {
                Logger.debug("VesselSDK", "Restoring purchase: " + purchaseJson);
                EngineMessageQueue.sendMessage("NativeInterface", "_HandleSuccessfulPurchase", purchaseJson);
                VesselApiAnalyser.getInstance().markApiFeatureUsed(VesselApiFeature._HandleSuccessfulPurchase);
            }
        }
    }

    @Override
    @EngineCallforward
    public void handleSuccessfulPurchase(VesselPurchase vesselPurchase) {
        // Purchases reported after load go straight to the engine. Earlier ones are queued in
        // arrival order as their toString() text.
        if (mGameLoaded) {
            EngineMessageQueue.sendMessage("NativeInterface", "_HandleSuccessfulPurchase", vesselPurchase.toString());
            VesselApiAnalyser.getInstance().markApiFeatureUsed(VesselApiFeature._HandleSuccessfulPurchase);
        } else {
            Logger.debug("VesselSDK", "Queuing restored purchase for after onGameLoaded(): " + vesselPurchase.toString());
            mRestoredPurchasesQueue.add(vesselPurchase.toString());
        }
    }

    @Override
    @EngineCallforward
    public void handleFailedPurchase(VesselPurchase vesselPurchase) {
        EngineMessageQueue.sendMessage("NativeInterface", "_HandleFailedPurchase", vesselPurchase.toString());
        VesselApiAnalyser.getInstance().markApiFeatureUsed(VesselApiFeature._HandleFailedPurchase);
    }

    private void dispatchPurchasesReadyDelayed() {
        Logger.debug("VesselSDK", "Dispatching purchasesReady() as delayed (game was not yet loaded before).");
        // Sends only when purchasesReady() arrived before the game was loaded; otherwise it only
        // logs.
        if (mPurchasesReadyDelayed != null) {
            EngineMessageQueue.sendMessage("NativeInterface", "_PurchasesReady", mPurchasesReadyDelayed);
            VesselApiAnalyser.getInstance().markApiFeatureUsed(VesselApiFeature._PurchasesReady);
        }
    }

    @Override
    @EngineCallforward
    public void purchasesReady() {
        Logger.debug("VesselSDK", "Purchasing is now ready.");

        //send purchases to unity as JSON - "purchases" : []
        List <VesselPurchase> availablePurchases = O7Vessel.getAvailablePurchases();

        //build JSON
        StringBuilder jsonArrayBuilder = new StringBuilder();
        // Built by string concatenation from each purchase's toString(). Two purchases A and B
        // give {"purchases": [A,B]}; an empty list gives {"purchases": []}.
        jsonArrayBuilder.append("{\"purchases\": [");
        int posInArray = 0;
        for (VesselPurchase vesselPurchase : availablePurchases) {
            jsonArrayBuilder.append(vesselPurchase.toString());
            // A comma follows every element except the last: with 3 purchases, after positions 0
            // and 1 only.
            if (posInArray < availablePurchases.size()-1) {
                jsonArrayBuilder.append(",");
            }
            posInArray++;
        }
        jsonArrayBuilder.append("]}");

        // Before the game is loaded the JSON is stored, not sent. Only the latest call is kept and
        // sent from onGameLoaded().
        if (mGameLoaded) {
            EngineMessageQueue.sendMessage("NativeInterface", "_PurchasesReady", jsonArrayBuilder.toString());
            VesselApiAnalyser.getInstance().markApiFeatureUsed(VesselApiFeature._PurchasesReady);
        }
        else {
            //this came too early for unity, it will reject purchases!
            //delay until game reports as loaded!
            mPurchasesReadyDelayed = jsonArrayBuilder.toString();
        }
    }

    //***************************************************
	//THE FOLLOWING FUNCTIONS ARE CALLED ONLY BY THE UNITY CODE
	//DEFS HAVE @EngineCallback ANNOTATION SO THEY ARE FINDABLE
	//FROM THE ENGINE SIDE
	
    @EngineCallback
    public void setSplashViewTipText(final String tText) {
        // The UI work is posted, so the API feature is marked on the calling thread, possibly
        // before the UI action runs.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                O7Vessel.setSplashViewTipText(tText);
            }
        });
		VesselApiAnalyser.getInstance().markApiFeatureUsed(VesselApiFeature.setSplashViewTipText);
    }
  
    @EngineCallback
    public void setSplashViewProgress(final int prog) {
    	runOnUiThread(new Runnable() {
            @Override
            public void run() {
                O7Vessel.setSplashViewProgress(prog);
            }
        });
		VesselApiAnalyser.getInstance().markApiFeatureUsed(VesselApiFeature.setSplashViewProgress);
    }
    
    @EngineCallback
    @EngineCallforward
    public void onGameLoaded() {
    	Logger.debug("VesselSDK", "Game says it is now loaded.");
    	// Set on the calling thread before the UI work below, so purchases and news that arrive
    	// from now on go straight to the engine and are no longer held.
    	mGameLoaded = true;

    	//we might have a queued news that arrived before the game was loaded
    	runOnUiThread(new Runnable() {
            @Override
            public void run() {
		    	// Only the last news path received before load is kept. It is sent once here and
		    	// cleared.
		    	if (mManualNewsPath != null) {
		    		EngineMessageQueue.sendMessage("NativeInterface", "_OnManualNewsReady", mManualNewsPath);
		    		VesselApiAnalyser.getInstance().markApiFeatureUsed(VesselApiFeature._OnManualNewsReady);
		    		mManualNewsPath = null;
		    	}    	

		        O7Vessel.onGameLoaded();
			    // The engine message queue is opened here, ahead of the user state read and the
			    // delayed purchase messages that follow.
			    EngineMessageQueue.engineResumed();
			    
			    //read user state and report it to the engine
			    readUserStateInternal();

		        dispatchPurchasesReadyDelayed();

                //show all restored purchases for this user!
                dispatchRestoredPurchases();
            }
        });
    	VesselApiAnalyser.getInstance().markApiFeatureUsed(VesselApiFeature.onGameLoaded);
    }

	@EngineCallback
	public void showBanners() {
		Logger.debug("VesselSDK", "showBanners");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
				O7Vessel.showBanners(O7VesselActivity.this);
			}
        });
        VesselApiAnalyser.getInstance().markApiFeatureUsed(VesselApiFeature.showBanners);
	}
	
	@EngineCallback
	public void showSettings() {
		Logger.debug("VesselSDK", "showSettings");

        // Set on the calling thread before the UI runnable, so a rate request arriving in the
        // meantime is already blocked.
        mSettingsShowing = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
				O7Vessel.showSettingsScreen();
			}
        });
        VesselApiAnalyser.getInstance().markApiFeatureUsed(VesselApiFeature.showSettings);
	}
	
	@EngineCallback
	public void hideBanners() {
		Logger.debug("VesselSDK", "hideBanners");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                O7Vessel.hideBanners();
            }
        });
        VesselApiAnalyser.getInstance().markApiFeatureUsed(VesselApiFeature.hideBanners);
	}

    @EngineCallback
    public void showManualNews() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                O7Vessel.startShowingManualNews(O7VesselActivity.this);
            }
        });
        VesselApiAnalyser.getInstance().markApiFeatureUsed(VesselApiFeature.showManualNews);
    }

    @EngineCallback
    public void performBuy(final String purchaseId) {
        Logger.debug("VesselSDK", "performBuy");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                O7Vessel.performBuy(purchaseId);
            }
        });
        VesselApiAnalyser.getInstance().markApiFeatureUsed(VesselApiFeature.performBuy);
    }
	
	@EngineCallback
	public void showRateThisAppMaybe() {
    	// While settings are open, the rate prompt is never requested.
    	if (mSettingsShowing) {
    		return;
    	}
    	
		runOnUiThread(new Runnable() {
            @Override
            public void run() {
				O7Vessel.startShowingRateThisApp();
			}
        });
        VesselApiAnalyser.getInstance().markApiFeatureUsed(VesselApiFeature.showRateThisAppMaybe);
	}

	@EngineCallback
	public void showInterstitial(final String levels, final String order) {
		Logger.debug("VesselSDK", "showInterstitial()");
		
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
                // Interstitials are skipped while a Game Center sign-in change is in progress.
                if (!GameCenterHelper.getIsIsInProcessOfSignInChange()) {
                    O7Vessel.showNewsOrInterstitial(levels, order);
                    showDebugToastMaybe("Interstitial show requested.");
                } else {
                    Logger.debug("VesselSDK", "showInterstitial(), will not show because game center sign-in popup will be shown instead.");
                }
            }
		});
        VesselApiAnalyser.getInstance().markApiFeatureUsed(VesselApiFeature.showInterstitial);
	}
	
	//this is called from NATIVE code.
	@EngineCallback
	public boolean isRewardedVideoLoaded() {
        // While a skip is armed the engine is told a video is ready, even if none has loaded.
        if (mShouldSkipNextRewardedVideo) {
	    	return true;
	    }

        // Without a rewarded video provider in the SDK the answer is always false.
        if (O7SDK.getRewardedVideos() == null){
	    	return false;
	    }
        //true ako je stvarno videot loadan
        boolean isRewardedVideoLoaded = O7Vessel.isRewardedVideoLoaded();
        Logger.debug("VesselSDK", "isRewardedVideoLoaded() -> " + isRewardedVideoLoaded + ", provider -> " + (O7SDK.getRewardedVideos().getProviderBEIdentifier() != null ? O7SDK.getRewardedVideos().getProviderBEIdentifier() : "NONE"));
        VesselApiAnalyser.getInstance().markApiFeatureUsed(VesselApiFeature.isRewardedVideoLoaded);

        return isRewardedVideoLoaded;
	}
	
	//this is called from NATIVE code.
	@EngineCallback
	public void showRewardedVideo(String intendedEventBody) {
		// Cached before showing, for the "complete" event sent when the video closes with a
		// reward.
		mCachedScreenName = intendedEventBody;
	    if (!mShouldSkipNextRewardedVideo) {
            runOnUiThread(new Runnable() {
			    @Override
			    public void run() {
					Logger.debug("VesselSDK", "showRewardedVideo()");
				    mRewardedVideoShowing = true;
					O7Vessel.startShowingRewardedVideo();
				}
			});
		} else {
			//debug: pretend the video was watched to the end
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Logger.debug("VesselSDK", "showRewardedVideo() : SKIP THIS VIDEO AND SIMULATE SUCCESSFUL WATCH!");
					// Set before the fake close so the mRewardedVideoShowing check in
					// onFullpageAdvertClosed lets it through.
					mRewardedVideoShowing = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // One skip per tap: the flag clears and the button turns back from
                            // green to red.
                            mShouldSkipNextRewardedVideo = false;
                            btnSkipNextRewardedAd.setBackgroundColor(Color.RED);
                            onFullpageAdvertClosed(true, true);
                        }
                    });
				}
			}, 500);
		}
        VesselApiAnalyser.getInstance().markApiFeatureUsed(VesselApiFeature.showRewardedVideo);
	}

	@EngineCallback
	public String getUdidHash() {
		return O7Vessel.getUDIDHash();
	}
	
	@EngineCallback
	public void commitUserState(String userStateJson, boolean forceSync) {
		commitUserStateInternal(userStateJson);
		VesselApiAnalyser.getInstance().markApiFeatureUsed(VesselApiFeature.commitUserState);
		// The commit is posted before the sync check. Both go through runOnUiThread from the same
		// thread, so the commit reaches O7Vessel before any sync it triggers.
		syncUserStateIfEnoughCommits(forceSync);

		showDebugToastMaybe("Commited State, FORCE SYNC = " + forceSync);
	}

    @EngineCallback
    public void openFacebookPage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                O7Vessel.openFacebookPage();
            }
        });
        VesselApiAnalyser.getInstance().markApiFeatureUsed(VesselApiFeature.openFacebookPage);
    }

	@EngineCallback
	public void showLeaderboard() {
		Activity ctx = ActivityTracker.getInstance().getCurrentRunningActivity();
		// The leaderboard id is read on the calling thread; only the SDK call moves to the UI
		// thread.
		final String leaderboardId = ctx.getApplicationContext().getResources().getString(R.string.main_leaderboard_id);
		
		runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	O7Vessel.showLeaderboard(leaderboardId);
            }
        });
        VesselApiAnalyser.getInstance().markApiFeatureUsed(VesselApiFeature.showLeaderboard);
	}
	
	@EngineCallback
	public void submitLeaderboardScore(final long score) {
		Activity ctx = ActivityTracker.getInstance().getCurrentRunningActivity();
		final String leaderboardId = ctx.getApplicationContext().getResources().getString(R.string.main_leaderboard_id);
		
		runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	O7Vessel.submitLeaderboardScore(leaderboardId, score);
            }
        });
        VesselApiAnalyser.getInstance().markApiFeatureUsed(VesselApiFeature.submitLeaderboardScore);
	}

    @EngineCallback
    public boolean getMusicEnabled() {
        VesselApiAnalyser.getInstance().markApiFeatureUsed(VesselApiFeature.getMusicEnabled);
        return SettingsViewDialog.getMusicEnabled();
    }

    @EngineCallback
    public boolean getSfxEnabled() {
    	VesselApiAnalyser.getInstance().markApiFeatureUsed(VesselApiFeature.getSfxEnabled);
        return SettingsViewDialog.getSfxEnabled();
    }
    
    @EngineCallback
    public boolean getHighQualityModeEnabled() {
    	VesselApiAnalyser.getInstance().markApiFeatureUsed(VesselApiFeature.getHqModeEnabled);
        return SettingsViewDialog.getHqModeEnabled();
    }
    
    @EngineCallback
    public void saveAndSendStackTrace(String localizedMessage, String stackTrace) {
	    //prepare Throwable e from stackTrace
	    EngineException e = EngineException.getEngineException(localizedMessage, stackTrace);
	    
	    // The engine's message and stack trace are wrapped into an exception and passed to the
	    // same handler as an uncaught one, on the current thread.
	    O7Application.getTopExceptionHandler().uncaughtException(Thread.currentThread(), e);
    }

    @EngineCallback
    public boolean isAgeGatePassed() {
        VesselApiAnalyser.getInstance().markApiFeatureUsed(VesselApiFeature.isAgeGatePassed);
        return O7SDK.isAgeGatePassed();
    }

    @EngineCallback
    public void addReminders(String[] titles, long[] fireOffsets) {
        // Existing reminders are replaced, not added to. Empty arrays clear them all. titles and
        // fireOffsets are paired by index, so fireOffsets needs at least titles.length entries.
        O7Vessel.clearReminders();
        for (int i = 0; i < titles.length; i++) {
            String title = titles[i];
            O7Vessel.addReminder(title, fireOffsets[i]);
        }
        O7Vessel.dispatchReminders();
        VesselApiAnalyser.getInstance().markApiFeatureUsed(VesselApiFeature.addReminder);
    }

    @EngineCallback
    public boolean shouldShowShareButton() {
        VesselApiAnalyser.getInstance().markApiFeatureUsed(VesselApiFeature.shouldShowShareButton);
        return O7Vessel.shouldShowShareButton();
    }

    @EngineCallback
    public void shareToSystem(String message, @Nullable String rawFilePath) {
        O7Vessel.shareToSystem(message, rawFilePath);
        VesselApiAnalyser.getInstance().markApiFeatureUsed(VesselApiFeature.shareToSystem);
    }
    
    @EngineCallback
    public void startShowingVideoGallery() {
        O7Vessel.startShowingVideoGallery();
        VesselApiAnalyser.getInstance().markApiFeatureUsed(VesselApiFeature.startShowingVideoGallery);
    }

    @EngineCallback
    public boolean isOnline() {
		VesselApiAnalyser.getInstance().markApiFeatureUsed(VesselApiFeature.isOnline);
        return O7Vessel.isOnline();
    }

    @EngineCallback
    public boolean userIsPayingUser() {
		VesselApiAnalyser.getInstance().markApiFeatureUsed(VesselApiFeature.userIsPayingUser);
        return O7Vessel.userIsPayingUser();
    }

    @EngineCallback
	public void addEvent(String type, String category, String body, String screen,
	        long x, long y, String target, long targetValue1, String verticalName, boolean isCommitedFlow) {
        // When this resource is set, every engine event is sent with isCommitedFlow true, whatever
        // the engine passed.
        if (getResources().getBoolean(R.bool.engine_events_always_ondemand)) {
        	isCommitedFlow = true;
		}
        O7SDK.addEvent(type, category, body, screen, x, y, target, targetValue1, verticalName, isCommitedFlow);
    }

    @EngineCallback
	public void showNoInternetConnectionDialog() {
        O7Vessel.showNoInternetConnectionDialog(this);
    }

    @EngineCallback
    public void logDebug(String msg)
    {
        Logger.debug("UnityLog", msg);
    }

    @EngineCallback
    public void logError(String msg) {
        Logger.error("UnityLog", msg);
    }

    @EngineCallback
    public String getExternalConfiguration() {
        return O7SDK.getExtConfig();
    }

    @EngineCallback
    public String getCdnConfiguration() {
        return O7SDK.getCDNItemsConfiguration();
    }

    @EngineCallback
	public void onGameplayEnded(long score) {
        //rate this app is shown at most once per session, from the second session on, and only when online
        if (O7Vessel.shouldShowRateThisApp() && O7Vessel.getSessionCount() >= 2 && !mRateThisAppShownThisSession && isOnline()) {
        	showRateThisAppMaybe();
        	// Set even if showRateThisAppMaybe() returned early because settings were open, so no
        	// further attempt is made this session.
        	mRateThisAppShownThisSession = true;
        } else {
            // The interstitial is requested only when no rate prompt was attempted and no dialog
            // is open.
            if (!VesselDialogQueue.hasOpenDialogs()) {
                //only show this here if NO rate this app could be shown - it will always be low priority
                showInterstitial("*", "*");
            }
        }

		// A missing or empty leaderboard id string leaves "", and then no score is submitted.
		String leaderboardId = "";
		try {
            String configuredLeaderboardId = ActivityTracker.getInstance().getCurrentRunningActivity().getApplicationContext().getResources().getString(R.string.main_leaderboard_id);
            if (!configuredLeaderboardId.isEmpty()) {
                leaderboardId = configuredLeaderboardId;
            }
        } catch (Exception e) {
        }

        // Do not submit score if the user has not passed the age gate.
        if (isAgeGatePassed() && !leaderboardId.equals("") && score > 0) {
            submitLeaderboardScore(score);
        }
    }

    @EngineCallback
	public void sendLogs() {
		String defaultEmail = getApplicationContext().getResources().getString(R.string.vessel_default_logs_email);
    	
    	O7VesselApplication.getTopExceptionHandler().sendLogs(defaultEmail, getApplicationContext().getResources().getString(R.string.app_launcher_name), "App logs. UDID:" + FunNetworks.getUDID(), null, 9);
    }

    @EngineCallback
    public void showNativeDebugMenu() {
        showAdsDebugMenu();
    }

    // Deliberately crashes with a division by zero, for testing crash reporting
    @EngineCallback
    public void crashNative() {
        // The divisor comes from parseInt, so it is not a compile-time constant. This throws
        // ArithmeticException on the calling thread.
        int result = 1337/Integer.parseInt("0");
    }

    @EngineCallback
    @EngineCallforward
	public void redeemCoupon(final String couponCode) {
        Activity activity = ActivityTracker.getInstance().getCurrentRunningActivity();
        // Stays null when the signature resource is missing, and is passed on as null.
        String signature = null;
        try {
            signature = activity.getResources().getString(R.string.signature_magic);
        } catch (Resources.NotFoundException e) {
        }
        O7SDK.redeemCoupon(O7VesselActivity.this, couponCode, signature, new O7CouponsCallback() {
            @Override
            public void responseReceived(final O7CouponsCallback.CouponVerificationStatus verificationStatus, final String payload) {
                // The SDK answer is moved to the UI thread before it is forwarded.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a VERIFIED status with a non-empty payload forwards the payload.
                        // Every other outcome sends "", which the engine gets as a failure.
                        if (verificationStatus == O7CouponsCallback.CouponVerificationStatus.VERIFIED && payload != null && !payload.isEmpty()) {
                            EngineMessageQueue.sendMessage("NativeInterface", "_OnCouponRedeemed", payload);
                        } else {
                            EngineMessageQueue.sendMessage("NativeInterface", "_OnCouponRedeemed", "");
                            Logger.error("redeemCoupon", "Coupon failed. Reason: " + verificationStatus.toString() + ", payload: " + (payload != null ? payload : "(null)"));
                        }
                    }
                });
            }
        });
	}

    /**
     * Get display obstructions info
     * @return String JSON from the SDK, or an empty portrait default if the SDK has none
     */
    @EngineCallback
    public String getDisplayObstructionsInfo(){
        String json = O7SDK.getDisplayObstructionsInfoJson();
        if (json == null) {
            // Without SDK data the engine gets an empty obstruction list in portrait.
            json = "{\"obstructions\":[],\"orientation\":\"portrait\"}";
        }
        return json;
    }

    /**
     * Gets banner height in pixels.
     * @return measured height of the banner placeholder view in pixels
     */
    @EngineCallback
    public int getBannerHeightPx(){
        // Falls back to a fresh lookup when initializeVessel() has not run yet.
        if (bannerFrameLayout == null) {
            bannerFrameLayout = findViewById(R.id.main_banner_view);
        }
        // The measured height is 0 until the banner view has been laid out.
        return bannerFrameLayout.getMeasuredHeight();
    }

    /**
     * Gets the margin around the safe area that should be avoided for this device.
     * @return top safe area margin in pixels, as last read when the window focus changed.
     */
    public static int getTopMargin(){
        // Static, so it holds the value from whichever instance last gained or lost focus.
        return mTopMarginForNotch;
    }

    private void showDebugToastMaybe(final String msg) {
        if (AppConfig.RC) {
            return;
        }

        // Toasts appear only in non-RC builds with the "vesselShowImportantEvents" pref on.
        if (ActivityTracker.getInstance().getCurrentRunningActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE).getBoolean("vesselShowImportantEvents", false)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(O7VesselActivity.this, msg, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Not in RC builds, the name of a method a few frames up the stack tells an engine render call
     * ("nativeRender") from a native one; this only labels the log line.
     */
    public void syncUserStateInternal()
    {
        //for debugging purposes, finding the source
        final String callSource = AppConfig.RC ? ""
                : Thread.currentThread().getStackTrace()[3].getMethodName().equals("nativeRender") ? "unity" : "native call";

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.debug("VesselSDK", "syncUserState (" + callSource + "):");
                O7Vessel.syncUserState();
            }
        });
        VesselApiAnalyser.getInstance().markApiFeatureUsed(VesselApiFeature.syncUserState);
    }


    /**
     * The commit always runs on the UI thread. Callers on other threads return before it is
     * applied.
     */
    private void commitUserStateInternal(final String userStateJson)
    {
        //for debugging purposes, finding the source
        final String callSource = AppConfig.RC ? ""
                : Thread.currentThread().getStackTrace()[3].getMethodName().equals("nativeRender") ? "unity" : "native call";

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.debug("VUserState", "commitUserState (" + callSource + "): " + userStateJson);
                O7Vessel.commitUserState(userStateJson);
            }
        });
    }

    private void readUserStateInternal()
    {
        //for debugging purposes, finding the source
        final String callSource = AppConfig.RC ? ""
                : Thread.currentThread().getStackTrace()[3].getMethodName().equals("nativeRender") ? "unity" : "native call";

        final String userState = O7Vessel.readUserState();
        Logger.debug("VUserState", "readUserState (" + callSource + "): " + userState);
        // An exact match on the default state {"hS":0,"l":0} with auto-sync enabled commits that
        // state and asks the backend for a sync, instead of reporting the state right away. Any
        // other value, or auto-sync off, reports it at once through onUserStateSynced().
        boolean autoSyncEmptyState = getResources().getBoolean(R.bool.vessel_auto_sync_empty_state);

        //empty default state: try to restore it from the backend
        if (userState.equals("{\"hS\":0,\"l\":0}") && autoSyncEmptyState) {
            Logger.debug("VUserState", "Default state (empty) detected - doing a restore attempt. Hope there is something on the BE.");
            // Already on the UI thread here, so the commit and the sync run in this order: commit
            // first, then sync.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    commitUserStateInternal(userState);
                    syncUserStateInternal();
                }
            });
        } else {
            //this is the regular app start. Immediately report that user state an be read, even if no async sync was completed
            onUserStateSynced();
        }

        VesselApiAnalyser.getInstance().markApiFeatureUsed(VesselApiFeature.readUserState);
    }

    private void syncUserStateIfEnoughCommits(boolean forceSync) {
        //save and read number of UserState commits in the past so we do not kill the backend
        //if number of commits reaches the threshold, we sync and start counting again
        SharedPreferences sp = ActivityTracker.getInstance().getCurrentRunningActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // The count is kept in shared prefs, so it survives restarts. With the threshold at 5,
        // commits one to four are only counted and the fifth syncs and resets to 0. forceSync
        // syncs and resets at any count. A threshold of 1 or less syncs on every commit.
        int commitCount = sp.getInt("vesselCommitCount", 0);
        commitCount++;

        if (commitCount >= mCommitCountSyncTreshold || forceSync) {
            //do it, also, set this back to 0
            syncUserStateInternal();
            commitCount = 0;
        }
        //save commit count
        sp.edit().putInt("vesselCommitCount", commitCount).apply();
    }

    /**
     * When Vessel Config reports complete ready, we pick this value to know how often should we sync UserState to BE.
     */
    private void loadExtConfig(boolean isReady) {
        // The threshold is only read when the configuration is reported as OK.
        if (!isReady) {
            return;
        }

        String extConfig = O7SDK.getExtConfig();
        try {
            JSONObject extRoot = new JSONObject(extConfig);
            // Reads gE.uSSR from the external config. A missing key, bad JSON or a null config
            // lands in the catch and keeps the current threshold, 5 by default on each new
            // activity instance.
            mCommitCountSyncTreshold = extRoot.getJSONObject("gE").getInt("uSSR");
        } catch (Exception e) {
            e.printStackTrace();
            //keep the previous value
        }
    }

	// Tells the engine that VESSEL has completed its initial tasks.
	@Override
	public void allInitialViewsCompleted() {
		EngineMessageQueue.sendMessage("NativeInterface", "_VesselCompletedInitialTasks", "");
	}
}
