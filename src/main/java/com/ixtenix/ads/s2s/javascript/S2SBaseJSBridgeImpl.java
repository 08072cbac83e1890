/*
 * Runs a template and keeps what it reports. execJS records the user agent, then, on the UI
 * handler, builds a web view, attaches the script object and loads the template. The script's
 * calls land in ScriptApi. It passes the ad and the fingerprint to the info provider, sends a
 * failure to the event callback, and collects click trackers for later reads. destroy is posted on
 * the same handler, so it runs after any earlier execJS post.
 */
package com.ixtenix.ads.s2s.javascript;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ixtenix.ads.interfaces.O7LoadStatus;
import com.ixtenix.ads.s2s.S2SAdapterEventCallback;
import com.ixtenix.ads.s2s.javascript.interfaces.S2SBaseAdapterJSInfoProvider;
import com.ixtenix.ads.utils.s2s.DeviceSizeProvider;
import com.ixtenix.funnetworks.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Runs a server-to-server template: an HTML page whose script asks the ad server for an ad and
 * reports through the "o7s2s" object: setResponse(type, markup), loadFailed(reason),
 * addClickTracker(url), setFingerprint(n); it may read screenWidth(), screenHeight(),
 * isTestMode().
 */
public abstract class S2SBaseJSBridgeImpl {

    private static final String TAG = Logger.createTag(S2SBaseJSBridgeImpl.class);

    /**
     * setResponse matches the script's type to these names, ignoring case. A type not listed here
     * reaches the info provider as null.
     */
    public enum S2SResponseType {
        MRAID
    }

    private final S2SBaseAdapterJSInfoProvider mInfoProvider;
    private final S2SAdapterEventCallback mEventCallback;
    private final Handler mUiHandler;
    private final DeviceSizeProvider mDeviceSizeProvider;
    /**
     * Synchronized because the script adds trackers on the web view's thread while
     * getClickTrackers may copy them on another thread.
     */
    private final List<String> mClickTrackers = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Volatile because the thread that calls execJS writes it and whoever calls getUserAgent reads
     * it. It stays null until execJS runs.
     */
    private volatile String mUserAgent;
    /**
     * Touched only inside runnables on the UI handler, which keeps creation, loading and
     * destruction on one thread.
     */
    private WebView mWebView;

    protected S2SBaseJSBridgeImpl(S2SBaseAdapterJSInfoProvider infoProvider, S2SAdapterEventCallback eventCallback, Handler uiHandler,
                                  DeviceSizeProvider deviceSizeProvider) {
        mInfoProvider = infoProvider;
        mEventCallback = eventCallback;
        mUiHandler = uiHandler;
        mDeviceSizeProvider = deviceSizeProvider;
    }

    /**
     * Loads the template in a web view of its own on the UI handler; the script's reports
     * arrive on the web view's thread.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void execJS(final Context context, final String templateContent) {
        mUserAgent = WebSettings.getDefaultUserAgent(context);
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                // The script object is added before the page loads, so the template's script finds
                // o7s2s when it first runs.
                mWebView = new WebView(context);
                mWebView.getSettings().setJavaScriptEnabled(true);
                mWebView.addJavascriptInterface(new ScriptApi(), "o7s2s");
                mWebView.loadDataWithBaseURL(null, templateContent, "text/html", "utf-8", null);
            }
        });
    }

    /**
     * Destroys the template's web view on the UI handler, once a newer bridge takes its place.
     */
    public void destroy() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Null when destroy runs before execJS's post has run, or after an earlier
                // destroy.
                if (mWebView != null) {
                    mWebView.destroy();
                    mWebView = null;
                }
            }
        });
    }

    public List<String> getClickTrackers() {
        // A snapshot, so callers can iterate over it while the script may still be adding
        // trackers.
        return new ArrayList<>(mClickTrackers);
    }

    public String getUserAgent() {
        return mUserAgent;
    }

    private class ScriptApi {
        @JavascriptInterface
        public void setResponse(String type, String content) {
            // Enum names are distinct, so at most one value matches. "mraid" gives MRAID; any
            // other type leaves null.
            S2SResponseType responseType = null;
            for (S2SResponseType value : S2SResponseType.values()) {
                if (value.name().equalsIgnoreCase(type)) {
                    responseType = value;
                }
            }
            Logger.debug(TAG, "response of type %s", type);
            mInfoProvider.setAdResponseAndType(responseType, content);
        }

        @JavascriptInterface
        public void loadFailed(String reason) {
            // Every script failure is reported as NO_FILL. The reason text is passed along only as
            // the cause.
            mEventCallback.adLoadFailed(reason, O7LoadStatus.NO_FILL);
        }

        @JavascriptInterface
        public void addClickTracker(String url) {
            // Kept in arrival order, duplicates included, so each one is fired later.
            mClickTrackers.add(url);
        }

        @JavascriptInterface
        public void setFingerprint(int fingerprint) {
            mInfoProvider.setJSFingerPrint(fingerprint);
        }

        @JavascriptInterface
        public int screenWidth() {
            // In logical pixels, as DeviceSizeProvider computes them.
            return mDeviceSizeProvider.getScreenWidthLP();
        }

        @JavascriptInterface
        public int screenHeight() {
            return mDeviceSizeProvider.getScreenHeightLP();
        }

        @JavascriptInterface
        public boolean isTestMode() {
            return mInfoProvider.isTestMode();
        }
    }
}
