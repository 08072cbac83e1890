package com.dralatec.traceback.attribution;

import android.content.Context;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridge between the library and the JavaScript of a tracked WebView: it keeps the tracked WebView,
 * wraps its chrome client, builds the page URL with the referrer and the user id, and injects the
 * bridge script once a page is loaded. The attach, detach and page-prompt calls keep nothing.
 */
public abstract class WebViewBridge {
    protected final RemoteConfig config;
    protected final String pageUrl;
    private WeakReference<WebView> webView = new WeakReference<>(null);
    private String viewHash;
    private String referrer;
    private boolean webIds;
    private boolean autoAppend;
    private List<String> whitelist = new ArrayList<>();
    private boolean addAttrParam;
    private boolean addAmountParam;
    private String userId;
    private boolean loggable;

    protected WebViewBridge(Context context, RemoteConfig config, String pageUrl) {
        this.config = config;
        this.pageUrl = pageUrl;
    }

    protected final void configure(String referrer, boolean webIds, boolean autoAppend, List<String> urlParams,
                                   List<String> whitelist, boolean addAttrParam, boolean addAmountParam,
                                   String userId, boolean loggable) {
        this.referrer = referrer;
        this.webIds = webIds;
        this.autoAppend = autoAppend;
        this.whitelist = whitelist != null ? whitelist : new ArrayList<String>();
        this.addAttrParam = addAttrParam;
        this.addAmountParam = addAmountParam;
        this.userId = userId;
        this.loggable = loggable;
    }

    protected abstract String buildScript(String userId);

    protected abstract boolean shouldSkipInjection();

    protected abstract boolean canInject();

    protected abstract void putWindowAttached(JSONObject obj, WebView wv);

    /** The page URL with the referrer and the user id added as query parameters. */
    protected final String buildUrl(String userId) {
        StringBuilder url = new StringBuilder(pageUrl == null ? "" : pageUrl);
        char sep = url.indexOf("?") >= 0 ? '&' : '?';
        if (referrer != null) {
            url.append(sep).append("referrer=").append(android.net.Uri.encode(referrer));
            sep = '&';
        }
        if (userId != null && (webIds || autoAppend)) {
            url.append(sep).append("uid=").append(android.net.Uri.encode(userId));
        }
        return url.toString();
    }

    final boolean hasUserId() {
        return userId != null && !userId.isEmpty();
    }

    final boolean isEnabled() {
        return config != null && config.isEnabled() && (addAttrParam || addAmountParam || !whitelist.isEmpty());
    }

    final boolean isLoggable() {
        return loggable;
    }

    final void setViewHash(String hash) {
        this.viewHash = hash;
    }

    final WebView getWebView() {
        return webView.get();
    }

    /** Tracks the given WebView: its chrome client is wrapped by the bridge's. */
    final void attachWebView(WebView view) {
        webView = new WeakReference<>(view);
        WebChromeClient current = view.getWebChromeClient();
        if (!(current instanceof BridgeChromeClient)) {
            view.setWebChromeClient(new BridgeChromeClient(this, current, viewHash));
        }
    }

    final void detachWebView() {
        webView = new WeakReference<>(null);
    }

    /** Injects the bridge script into a loaded page, unless there is nothing to track. */
    protected void injectBridge(WebView view) {
        if (shouldSkipInjection() && !canInject()) {
            return;
        }
        view.evaluateJavascript(buildScript(userId), null);
    }

    /** A tracked view was attached, with the WebView inside it if there is one: nothing is kept. */
    final void sendEvent(WebView wv, View view) {
    }

    /** A tracked view went away: nothing is kept. */
    final void postDefaultEvent(WebView wv, View view) {
    }

    // Read by BridgeChromeClient: the URL of the page that sent a prompt.
    static String pageUrlOf(WebView view) {
        return view.getUrl();
    }

    // Called by BridgeChromeClient with a prompt from the page, wrapped in a message: nothing is kept.
    static void handlePrompt(WebViewBridge bridge, JSONObject message, WebView view, BridgeChromeClient client,
                             String url) throws JSONException {
    }
}
