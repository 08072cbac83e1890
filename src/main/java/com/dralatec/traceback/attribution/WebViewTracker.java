/*
 * Watches views reported by an EventSink for a descendant of a class named at construction, and
 * ties WebViewBridge behaviour to those descendants. The constructor resolves the class and
 * registers a listener on the main thread. Matching descendants are recorded in a weak map and
 * passed to attachTracking, which either attaches a WebView found below the reported view or
 * installs a LayoutChangeWatcher to wait for one. The same map gates injection through
 * shouldSkipInjection.
 */
package com.dralatec.traceback.attribution;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dralatec.traceback.LogUtils;

import java.util.List;
import java.util.WeakHashMap;

import org.json.JSONObject;

/**
 * Tracks WebViews hosted inside views of a class given by name
 * and attaches the bridge to them.
 */
public final class WebViewTracker extends WebViewBridge {
    private static final int CIPHER_MASK = -589697303;

    private String pageUrl;
    private Class webViewClass;
    private WeakHashMap<View, Boolean> trackedViews = new WeakHashMap<>();

    public WebViewTracker(Context context, EventSink eventSink,
                          RemoteConfig config, String className, String pageUrl) {
        super(context, config, pageUrl);
        try {
            // If the class cannot be loaded, the constructor logs and returns before any listener
            // exists, so this tracker never receives view events.
            this.webViewClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            LogUtils.LogDebug(decode('\u3f26', "\0\0\0\0", "", 0, "").intern(),
                    decode('\uc00f', "\0\0\0\0", "", 528064873, "").intern() + className
                    + decode('\u132c', "\0\0\0\0", "", 0, "").intern() + e.getLocalizedMessage());
            return;
        }

        final WebViewTracker tracker = this;
        EventSink.ViewListener listener = new EventSink.ViewListener() {
            @Override
            public final void onViewAttached(View view) {
                View wv = tracker.findViewOfClass(view, tracker.webViewClass);
                // The containsKey check makes repeated attach notifications for the same matched
                // view a no-op. The WeakHashMap lets discarded views drop out without explicit
                // removal.
                if (wv != null && !tracker.trackedViews.containsKey(wv)) {
                    tracker.trackedViews.put(wv, Boolean.TRUE);
                    WebViewTracker.attachTracking(tracker, wv);
                }
            }

            @Override
            public final void onViewDetached(View view) {
                View wv = tracker.findViewOfClass(view, tracker.webViewClass);
                // The event fires only when a tracked entry was actually removed; note that
                // detachTracking receives the outer view, not the matched descendant.
                if (wv != null && tracker.trackedViews.remove(wv) != null) {
                    WebViewTracker.detachTracking(tracker, view);
                }
            }
        };
        // Registration is posted to the main looper, so the listener becomes active only after the
        // main thread runs the task, never during this constructor.
        new Handler(Looper.getMainLooper()).post(new EventSink.AddListenerTask(eventSink, listener));
    }

    final void configurePage(String referrer, boolean webIds, boolean autoAppend, List<String> urlParams,
                              String pageUrl, boolean addAttrParam, boolean addAmountParam,
                              List<String> whitelist) {
        // The base class gets the arguments in its own order, with whitelist moved ahead of the
        // two flags and null and false as its last two. The pageUrl kept here filters findWebView.
        super.configure(referrer, webIds, autoAppend, urlParams, whitelist, addAttrParam, addAmountParam, null, false);
        this.pageUrl = pageUrl;
    }

    /**
     * Pre-order depth-first search: each child is tested with isAssignableFrom before its subtree
     * is searched. The starting view itself is never tested, and a non-ViewGroup yields null.
     */
    private View findViewOfClass(View view, Class cls) {
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View child = vg.getChildAt(i);
                if (cls.isAssignableFrom(child.getClass())) return child;
                View found = findViewOfClass(child, cls);
                if (found != null) return found;
            }
        }
        return null;
    }

    final WebView findWebView(View view) {
        List views = ViewFinder.collectViews(view, WebView.class, this.pageUrl, true, false, null);
        // Only the first collected WebView is used; a null or empty result gives null.
        return (views != null && views.size() > 0) ? (WebView) views.get(0) : null;
    }

    @Override
    protected final void injectBridge(WebView view) {
        if (this.hasUserId()) {
            super.injectBridge(view);
        }
    }

    @Override
    protected final boolean shouldSkipInjection() {
        // Injection is skipped while no matched view is being tracked.
        return this.trackedViews.isEmpty();
    }

    @Override
    protected final boolean canInject() {
        return false;
    }

    @Override
    protected final String buildScript(String userId) {
        return this.buildUrl(userId);
    }

    static void attachTracking(WebViewTracker tracker, View view) {
        // Any previously attached WebView is released before the new view's hex hashCode is
        // recorded.
        tracker.detachWebView();
        tracker.setViewHash(Integer.toHexString(view.hashCode()));
        // When user id, enabled and loggable are all false, an event without a WebView is sent and
        // no lookup is made.
        if (!tracker.hasUserId() && !tracker.isEnabled() && !tracker.isLoggable()) {
            tracker.sendEvent(null, view);
            return;
        }

        WebView wv = tracker.findWebView(view);
        if (wv == null) {
            // The WebView may not be laid out yet, so the watcher retries on later layouts and
            // calls attachWebView itself.
            view.addOnLayoutChangeListener(new LayoutChangeWatcher(tracker, view));
            tracker.sendEvent(null, view);
        } else {
            tracker.attachWebView(wv);
            tracker.sendEvent(wv, view);
        }
    }

    static void detachTracking(WebViewTracker tracker, View view) {
        tracker.postDefaultEvent(tracker.getWebView(), view);
    }

    // Decodes an obfuscated string constant.
    private static String decode(char seed, String key, String data, int shift, String state) {
        // The state and key arrays are cloned so the caller's strings are not touched. The seed is
        // XORed into round[0] and shift is added to roundKey[2]. For each index,
        // CipherRound.advance updates the round, and the data char is XORed with round[(i + 3) %
        // 4] and CIPHER_MASK, then truncated to a char.
        char[] stateChars = state != null ? state.toCharArray() : null;
        char[] dataChars = data != null ? data.toCharArray() : null;
        char[] keyChars = key != null ? key.toCharArray() : null;
        char[] round = stateChars.clone();
        char[] roundKey = keyChars.clone();
        round[0] = (char) (seed ^ round[0]);
        roundKey[2] += (char) shift;
        int length = dataChars.length;
        char[] result = new char[length];
        for (int i = 0; i < length; i++) {
            CipherRound.advance(round, roundKey, i);
            result[i] = (char) ((long) (dataChars[i] ^ round[(i + 3) % 4]) ^ CIPHER_MASK);
        }
        return new String(result);
    }

    @Override
    protected final void putWindowAttached(JSONObject obj, WebView wv) {
    }
}
