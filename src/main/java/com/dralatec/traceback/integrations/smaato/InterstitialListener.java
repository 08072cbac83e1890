package com.dralatec.traceback.integrations.smaato;

import com.smaato.soma.BaseView;
import com.smaato.soma.internal.ReceivedBanner;
import com.smaato.soma.internal.views.CustomWebView;
import com.smaato.soma.interstitial.InterstitialActivity;
import com.smaato.soma.interstitial.InterstitialBannerView;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.DralatecConnector;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SMAATO Listener class for handling ad activities
 * registers for events, defines how to send event updates
 */
final class InterstitialListener extends AbstractIntegration {
    private static int cursorAlt = 0;
    private static long keyLong = -7266134690303221962L;
    private static int cursor = 1;
    private static char[] keyChars = {};


    InterstitialListener(DralatecConnector dralatecConnector) throws UnsupportedEncodingException {
        super(dralatecConnector);
    }

    @Override
    public final void setupListeners() {
        cursor = (cursorAlt + 67) % 128;
        int parity = cursor % 2;
        getAgent().setupActivityListener(createListenerParams());

        int next = (cursor + 125) % 128;
        cursorAlt = next;
        int nextParity = next % 2;
        if (nextParity != 0) {
            ((InterstitialListener) null).superHashCode();
        }

    }

    // register for events
    @Override
    public final void register() {
        registerForEvent(EVENT_INTG_AD_DISPLAYED + decodeString(1, '\u0fb8', 0).intern() + decodeString(18, '\u0000', 1).intern(), new LocalEvent() {
            @Override
            public final void onEvent(JSONObject jSONObject, Object... params) {
                //send event params to handleDisplayed
                handleDisplayed(jSONObject, (CustomWebView) getParam(0, params));
            }
        });
        final InterstitialListener listener = this;
        registerForEvent(EVENT_INTG_AD_CLICKED + decodeString(1, '\u0fb8', 0).intern() + decodeString(18, '\u0000', 1).intern(), new LocalEvent() {
            @Override
            public final void onEvent(JSONObject jSONObject, Object... params) {
                //verify the interstitial view and attach its banner data
                InterstitialListener listener1 = listener;
                CustomWebView customWebView = (CustomWebView) getParam(0, params);
                if (listener1.hasBannerView(customWebView)) {
                    if (listener1.findBaseView(customWebView) instanceof InterstitialBannerView) {
                        listener1.getAgent().copyJSONEntries(jSONObject, listener1.buildBannerJson(listener1.findReceivedBanner(customWebView)));
                        listener1.sendEvent(listener1.EVENT_CLICK_EXTRA, jSONObject, Advertising.AdType.INTERSTITIAL, customWebView);
                    }
                }
            }
        });
        registerForEvent(EVENT_INTG_AD_CLOSED + decodeString(1, '\u0fb8', 0).intern() + decodeString(18, '\u0000', 1).intern(), new LocalEvent() {
            @Override
            public final void onEvent(JSONObject jSONObject, Object... params) {
                //update event params
                InterstitialListener listener1 = listener;
                CustomWebView customWebView = (CustomWebView) getParam(0, params);
                if (listener1.hasBannerView(customWebView)) {
                    listener1.getAgent().copyJSONEntries(jSONObject, listener1.buildBannerJson(listener1.findReceivedBanner(customWebView)));
                    listener1.sendEvent(listener1.EVENT_AD_CLOSED, jSONObject, Advertising.AdType.INTERSTITIAL, customWebView);
                }
            }
        });
        int next = (cursor + 1) % 128;
        cursorAlt = next;
        if (next % 2 != 0) {
            int quotient = 86 / 0;
        }
    }

    @Override
    public final void destroy() {

        cursor = (cursorAlt + 71) % 128;
        int parity = cursor % 2;
        getAgent().removeActivityListener(createListenerParams());

        int next = (cursor + 45) % 128;
        cursorAlt = next;
        int nextParity = next % 2;
        if (nextParity != 0) {
            Object[] trap = null;
            int length = trap.length;
        }

    }

    /**
     * Creation of JSON listener params
     */
    private static JSONObject createListenerParams() {
        int next;
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put(decodeString(14, '\u0000', 19).intern(), InterstitialActivity.class.getName());
            jSONObject.put(decodeString(14, '\u0000', 33).intern(), decodeString(18, '\u0000', 1).intern());
            jSONObject.put(decodeString(16, '\u2990', 47).intern(), true);
        } catch (JSONException e) {
            LogUtils.LogError(decodeString(33, '\ufb32', 63).intern(), decodeString(27, '\u7e61', 96).intern(), e);
            return jSONObject;
        }

        next = (cursor + 79) % 128;
        cursorAlt = next;
        next %= 2;
        return jSONObject;
    }

    /**
     * Sends the displayed event and the impression extras for an interstitial
     * banner, then posts the view tracking to the main thread.
     *
     * @param eventParams the event data to send
     * @param customWebView is the internal SDK class managing the actual View
     */
    final void handleDisplayed(JSONObject eventParams, CustomWebView customWebView) {
        if (hasBannerView(customWebView)) {
            cursor = (cursorAlt + 39) % 128;
            int parity = cursor % 2;
            if (findBaseView(customWebView) instanceof InterstitialBannerView) {
                cursorAlt = (cursor + 11) % 128;
                int bannerParity = cursorAlt % 2;
                ReceivedBanner banner;
                if (bannerParity != 0) {
                    banner = findReceivedBanner(customWebView);
                    int quotient = 63 / 0;
                    if (banner != null) {
                        //adds rich media data to the event params
                        getAgent().copyJSONEntries(eventParams, parseRichMedia(banner.getRichMediaData(),
                                decodeString(5, '\ua8b7', 123).intern()));
                    }
                } else {
                    banner = findReceivedBanner(customWebView);
                    if (banner != null) {


                        getAgent().copyJSONEntries(eventParams, parseRichMedia(banner.getRichMediaData(),
                                decodeString(5, '\ua8b7', 123).intern()));
                    }

                }
                sendEvent(EVENT_AD_DISPLAYED, eventParams, Advertising.AdType.INTERSTITIAL, customWebView);
                //creates banner object from banner keys and values hold there
                JSONObject bannerJson = buildBannerJson(banner);
                int jsonState = (bannerJson != null) ? 3 : 0;
                if (jsonState == 3) {
                    cursorAlt = (cursor + 95) % 128;
                    int extraParity = cursorAlt % 2;
                    getAgent().copyJSONEntries(eventParams, bannerJson);
                    sendEvent(EVENT_IMP_EXTRA, eventParams, Advertising.AdType.INTERSTITIAL, customWebView);
                }
                BaseView baseView = findBaseView(customWebView);
                if (baseView != null) {
                    postOnMainThread(new ViewListenerRunnable(this, baseView, eventParams, customWebView));
                }
            }
        }
    }


    /**
     * Method that decodes String from the key table
     *
     * @param length length of the decoded String
     * @param mask xor value for decoding
     * @param offset start index in the key table
     * @return the decoded String
     */
    private static String decodeString(int length, char mask, int offset) {
        int next = (cursor + 71) % 128;
        cursorAlt = next;
        int parity = next % 2;
        char[] content = new char[length];
        int index = 0;
        while (index < length) {
            int loopNext = (cursor + 93) % 128;
            cursorAlt = loopNext;
            int loopParity = loopNext % 2;
            content[index] = (char) ((keyLong * index) ^ keyChars[offset + index] ^ mask);
            cursorAlt = (cursor + 35) % 128;
            int endParity = cursorAlt % 2;
            index++;
        }
        return new String(content);
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
