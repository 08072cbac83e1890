/*
 * Tracks Smaato VAST video ads by hooking VASTAdActivity. setupListeners asks the agent to watch
 * that activity class, and register subscribes three local events whose handlers find the
 * activity's VASTView by reflection. On display it sets the shared adType and sends display and
 * impression-extra events. It then posts an installer to the main thread that replaces the view's
 * listener with a forwarding wrapper holding the event params, and that wrapper's runnables later
 * report clicks, starts and completions. destroy must send the same activity params as
 * setupListeners, so both rebuild them from buildActivityParams.
 */
package com.dralatec.traceback.integrations.smaato;

import com.smaato.soma.video.RewardedVideoListener;
import com.smaato.soma.video.VASTAdActivity;
import com.smaato.soma.video.VASTAdListener;
import com.smaato.soma.video.VASTView;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.DralatecConnector;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

final class PairTransform extends AbstractIntegration {

    /**
     * Key and table for decodeLiteral.
     */
    private static long stringKey = -4287367315877096291L;
    private static char[] charTable = {};

    /**
     * Written by onAdDisplayed and read by onAdClosed and the wrapper runnables; it is null before
     * the first display and is one value for all ads, so a later display changes it for earlier
     * wrappers.
     */
    Advertising.AdType adType;

    PairTransform(DralatecConnector connector) throws UnsupportedEncodingException {
        super(connector);
    }

    @Override
    public final void setupListeners() {
        getAgent().setupActivityListener(buildActivityParams());
    }

    @Override
    public final void register() {
        final PairTransform pair = this;

        // Each event name is a base constant plus two decoded parts; the second part comes from
        // the same call that buildActivityParams stores as a value.
        registerForEvent(EVENT_INTG_AD_DISPLAYED + decodeLiteral(1, '\u2754', 0).intern() + decodeLiteral(11, '\ub9bd', 1).intern(), new LocalEvent() {
            @Override
            public final void onEvent(JSONObject eventParams, Object... hookParams) {
                // Display and close take the activity from hook parameter 1, click from parameter
                // 2; a null result passes the cast and is rejected by the instanceof check in the
                // handler.
                final VASTAdActivity ad = (VASTAdActivity) getParam(1, hookParams);
                pair.onAdDisplayed(eventParams, ad);
            }
        });

        registerForEvent(EVENT_INTG_AD_CLICKED + decodeLiteral(1, '\u2754', 0).intern() + decodeLiteral(11, '\ub9bd', 1).intern(), new LocalEvent() {
            @Override
            public final void onEvent(JSONObject eventParams, Object... hookParams) {
                final VASTAdActivity ad = (VASTAdActivity) getParam(2, hookParams);
                pair.onAdClicked(eventParams, ad);
            }
        });

        registerForEvent(EVENT_INTG_AD_CLOSED + decodeLiteral(1, '\u2754', 0).intern() + decodeLiteral(11, '\ub9bd', 1).intern(), new LocalEvent() {
            @Override
            public final void onEvent(JSONObject eventParams, Object... hookParams) {
                final VASTAdActivity ad = (VASTAdActivity) getParam(1, hookParams);
                pair.onAdClosed(eventParams, ad);
            }
        });

    }

    @Override
    public final void destroy() {
        getAgent().removeActivityListener(buildActivityParams());
    }

    /**
     * Static and rebuilt on each call, so setupListeners and destroy send params with the same
     * content.
     */
    private static JSONObject buildActivityParams() {
        JSONObject eventParams = new JSONObject();
        try {
            eventParams.put(decodeLiteral(14, '\0', 12).intern(), VASTAdActivity.class.getName());
            eventParams.put(decodeLiteral(14, '\ud603', 26).intern(), decodeLiteral(11, '\ub9bd', 1).intern());
            eventParams.put(decodeLiteral(16, '\0', 40).intern(), true);
        } catch (JSONException e) {
            LogUtils.LogError(decodeLiteral(26, '\0', 56).intern(), decodeLiteral(27, '\0', 82).intern(), e);
        }
        return eventParams;
    }

    final void onAdDisplayed(JSONObject eventParams, VASTAdActivity ad) {
        // Also returns on null, since instanceof is false for null.
        if (!(ad instanceof VASTAdActivity)) {
            return;
        }

        VASTView vastView = findVastView(ad);

        // A missing view is counted as plain VIDEO.
        adType = vastView != null && vastView.isRewardedVideo() ? Advertising.AdType.REWARDED_VIDEO : Advertising.AdType.VIDEO;
        String creativeId;

        if (vastView != null) {
            try {
                // Any exception here, including a null ad or URL, is reported to the agent and
                // skips the URL entries, but the display event is still sent.
                creativeId = vastView.getVastAd().getVideoClickThrough()
                    .replace(decodeLiteral(5, '\ucd25', 109).intern(), decodeLiteral(1, '\u494d', 114).intern());
                JSONObject clickParams = buildUrlJson(creativeId, decodeLiteral(4, '\u33ae', 115).intern());
                getAgent().copyJSONEntries(eventParams, clickParams);
            } catch (Exception e) {
                getAgent().sendErrorForIntegration(decodeLiteral(26, '\0', 56).intern(), decodeLiteral(23, '\u464e', 119).intern(), getConnector().getConnectorDisplayName(), e);
            }
        }

        // Sent before the click-through check, so a display is reported even without a view.
        sendEvent(EVENT_AD_DISPLAYED, buildEventParams(eventParams, adType, vastView));

        // Null when the view is missing or the put fails, and then no EVENT_IMP_EXTRA is sent.
        JSONObject clickThrough = buildClickThroughJson(vastView);
        if (clickThrough != null) {
            // Adds to eventParams, so the installer posted below gets params that include the
            // destination URL.
            getAgent().copyJSONEntries(eventParams, clickThrough);
            sendEvent(EVENT_IMP_EXTRA, buildEventParams(eventParams, adType, vastView));
        }

        if (vastView == null) { return; }

        // Rewarded views get the rewarded installer; either way the listener swap is deferred to
        // the main thread rather than done inline.
        if (vastView.isRewardedVideo()) {
            postOnMainThread(new RewardedListenerInstaller(this, vastView, eventParams));
        } else {
            postOnMainThread(new VastListenerInstaller(this, vastView, eventParams));
        }
    }

    final void onAdClicked(JSONObject eventParams, VASTAdActivity ad) {
        if (!(ad instanceof VASTAdActivity)) { return; }

        VASTView vastView = findVastView(ad);
        // Sends nothing itself; it only merges the destination URL into the caller's params. Click
        // events come from the wrapper runnables.
        getAgent().copyJSONEntries(eventParams, buildClickThroughJson(vastView));
    }

    final void onAdClosed(JSONObject eventParams, VASTAdActivity ad) {
        if (!(ad instanceof VASTAdActivity)) { return; }

        VASTView vastView = findVastView(ad);
        getAgent().copyJSONEntries(eventParams, buildClickThroughJson(vastView));

        // Uses the adType set by the most recent display.
        sendEvent(EVENT_AD_CLOSED, buildEventParams(eventParams, adType, vastView));
    }

    private JSONObject buildClickThroughJson(VASTView vastView) {
        try {
            if (vastView == null) { return null; }

            JSONObject ret = new JSONObject();
            ret.put(EVENT_KEY_DESTINATION_URL, vastView.getVastAd().getVideoClickThrough());

            return ret;
        } catch (JSONException e) {
            LogUtils.LogError(decodeLiteral(26, '\0', 56).intern(), decodeLiteral(24, '\0', 158).intern(), e);
        }
        return null;
    }

    private VASTView findVastView(VASTAdActivity ad) {
        try {
            // Any exception from the lookup or the read is reported to the agent, and the method
            // then returns null.
            Field vastViewField = getAgent().getFirstFieldOfType(ad.getClass(), VASTView.class);

            return (VASTView) vastViewField.get(ad);
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(decodeLiteral(26, '\0', 56).intern(), decodeLiteral(42, '\0', 182).intern(), getConnector().getConnectorDisplayName(), e);
        }
        return null;
    }

    // Reads the ad listener field of the view by reflection, for SDK versions without a getter.
    VASTAdListener findAdListener(VASTView view) {
        IAgent agent = getAgent();
        // The checker requires a listener-typed field holding a VASTAdListener, and the getter
        // supplies the fields to scan. A one-name list and the value 3 are also passed to the
        // agent.
        ObjectField objectField = agent.getObjectField(view, new InterstitialListenerChecker(this), new ObjectFieldGetter(this),
                Arrays.asList(new String[]{decodeLiteral(16, '\0', 142).intern()}), 3);
        // Null when no field matched, which gives the wrapper a null delegate.
        if (objectField != null) {
            return (VASTAdListener) objectField.getValue();
        }
        return null;
    }

    // Decodes an obfuscated string constant from the character table.
    private static String decodeLiteral(int length, char key, int offset) {
        char[] decoded = new char[length];
        for (int x = 0; x < length; x++) {
            // Each character is the table entry at offset + x, XORed with x * stringKey and with
            // key, then truncated to 16 bits; for x = 0 the middle term is 0, so it is the table
            // entry XOR key.
            decoded[x] = (char) (charTable[offset + x] ^ x * stringKey ^ key);
        }
        return new String(decoded);
    }

    /**
     * Passes every RewardedVideoListener callback to the original listener, and does nothing when
     * there was none. params and vastViewRef are package-visible for the runnables. As an inner
     * class it needs a PairTransform instance, which subclasses supply through installer.owner.
     */
    class RewardedVideoForwarder implements RewardedVideoListener {
        private PairTransform parent = PairTransform.this;
        private RewardedVideoListener delegate;
        JSONObject params;
        WeakReference<VASTView> vastViewRef;

        public RewardedVideoForwarder(RewardedVideoListener delegate, JSONObject params, VASTView vastView) {
            this.delegate = delegate;
            // Stores what the agent's copyJSONObject returns rather than the caller's reference.
            this.params = getAgent().copyJSONObject(params, true);
            // The weak reference does not keep the view alive, so get() can later return null and
            // the runnables pass that null on to buildEventParams.
            this.vastViewRef = new WeakReference<VASTView>(vastView);
        }

        @Override
        public void onRewardedVideoStarted() {
            // delegate is null when the view had no listener before wrapping.
            if (delegate != null) {
                delegate.onRewardedVideoStarted();
            }
        }

        @Override
        public void onFirstQuartileCompleted() {
            if (delegate != null) {
                delegate.onFirstQuartileCompleted();
            }
        }

        @Override
        public void onSecondQuartileCompleted() {
            if (delegate != null) {
                delegate.onSecondQuartileCompleted();
            }
        }

        @Override
        public void onThirdQuartileCompleted() {
            if (delegate != null) {
                delegate.onThirdQuartileCompleted();
            }
        }

        @Override
        public void onRewardedVideoCompleted() {
            if (delegate != null) {
                delegate.onRewardedVideoCompleted();
            }
        }

        @Override
        public void onReadyToShow() {
            if (delegate != null) {
                delegate.onReadyToShow();
            }
        }

        @Override
        public void onWillShow() {
            if (delegate != null) {
                delegate.onWillShow();
            }
        }

        @Override
        public void onWillOpenLandingPage() {
            if (delegate != null) {
                delegate.onWillOpenLandingPage();
            }
        }

        @Override
        public void onWillClose() {
            if (delegate != null) {
                delegate.onWillClose();
            }
        }

        @Override
        public void onFailedToLoadAd() {
            if (delegate != null) {
                delegate.onFailedToLoadAd();
            }
        }
    }

    /**
     * Same forwarding as RewardedVideoForwarder, for the five VASTAdListener callbacks.
     */
    class VastAdForwarder implements VASTAdListener {
        private PairTransform parent = PairTransform.this;
        private VASTAdListener delegate;
        JSONObject params;
        WeakReference<VASTView> vastViewRef;

        public VastAdForwarder(VASTAdListener delegate, JSONObject params, VASTView vastView) {
            this.delegate = delegate;
            this.params = getAgent().copyJSONObject(params, true);
            this.vastViewRef = new WeakReference<VASTView>(vastView);
        }

        @Override
        public void onReadyToShow() {
            if (delegate != null) {
                delegate.onReadyToShow();
            }
        }

        @Override
        public void onWillShow() {
            if (delegate != null) {
                delegate.onWillShow();
            }
        }

        @Override
        public void onWillOpenLandingPage() {
            if (delegate != null) {
                delegate.onWillOpenLandingPage();
            }
        }

        @Override
        public void onWillClose() {
            if (delegate != null) {
                delegate.onWillClose();
            }
        }

        @Override
        public void onFailedToLoadAd() {
            if (delegate != null) {
                delegate.onFailedToLoadAd();
            }
        }
    }

}
