/*
 * Turns the markup the template fetched into a view the adapter can place. loadAd builds a web
 * view sized for a banner or for the full screen, labels it with the fingerprint, routes its link
 * loads and loads the markup. getView hands out that web view. Each link load becomes either a
 * close or a click event on the adapter's callback.
 */
package com.ixtenix.ads.s2s.presenters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.ixtenix.ads.barcode.FingerprintPayload;
import com.ixtenix.ads.configuration.BaseConfig;
import com.ixtenix.ads.s2s.O7S2SAdType;
import com.ixtenix.ads.s2s.S2SAdapterEventCallback;
import com.ixtenix.ads.s2s.javascript.interfaces.S2SBannerJSBridge;
import com.ixtenix.ads.s2s.presenters.interfaces.MRAIDPresenter;
import com.ixtenix.ads.utils.s2s.DeviceSizeProvider;
import com.ixtenix.funnetworks.util.Logger;

/**
 * Shows an MRAID ad's markup in a web view of banner size (or the whole screen). Opening a link
 * is the ad's click: the link goes to the browser. "mraid://close" closes the ad. The view's
 * content description carries the fingerprint payload.
 */
public class MRAIDPresenterImpl implements MRAIDPresenter {

    private static final String TAG = Logger.createTag(MRAIDPresenterImpl.class);

    private final String mHtml;
    private final S2SAdapterEventCallback mCallback;
    private final boolean mDebug;
    private final boolean mFullscreen;
    private final FingerprintPayload mPayload;
    private final int mFingerprint;
    /**
     * Null until loadAd succeeds, so getView returns null before then and after a false result.
     */
    private WebView mWebView;

    public MRAIDPresenterImpl(String html, Handler uiHandler, S2SBannerJSBridge bridge, S2SAdapterEventCallback callback, BaseConfig config,
                              DeviceSizeProvider deviceSizeProvider, O7S2SAdType adType, boolean debug, boolean fullscreen,
                              FingerprintPayload payload, int fingerprint) {
        mHtml = html;
        mCallback = callback;
        mDebug = debug;
        mFullscreen = fullscreen;
        mPayload = payload;
        mFingerprint = fingerprint;
    }

    @Override
    public boolean loadAd(final Activity activity) {
        // No view is built when the markup is missing or the activity is already finishing; the
        // caller gets false.
        if (mHtml == null || activity.isFinishing()) {
            return false;
        }
        float density = activity.getResources().getDisplayMetrics().density;
        mWebView = new WebView(activity);
        // The banner size is 320 by 50 dp converted to pixels. At density 3 that is 960 by 150
        // pixels, cast down to whole pixels.
        mWebView.setLayoutParams(mFullscreen
                ? new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                : new FrameLayout.LayoutParams((int) (320 * density), (int) (50 * density)));
        // With fingerprint 7, the description reads "fp 7 " followed by the payload's string form.
        mWebView.setContentDescription("fp " + mFingerprint + " " + mPayload);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("mraid://close")) {
                    mCallback.adClosed(false);
                    return true;
                }
                // A link that no app can open is only logged; the click is still reported below.
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    Logger.warning(TAG, "no app opens " + url);
                }
                mCallback.adClicked();
                // Returning true stops the web view from loading the link itself.
                return true;
            }
        });
        if (mDebug) {
            Logger.debug(TAG, "MRAID ad, fingerprint %s, %s chars", mFingerprint, mHtml.length());
        }
        mWebView.loadDataWithBaseURL(null, mHtml, "text/html", "utf-8", null);
        return true;
    }

    @Override
    public View getView() {
        return mWebView;
    }
}
