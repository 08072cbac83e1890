package com.ixtenix.ads;

import static com.ixtenix.vessel.VesselRun.pump;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.ixtenix.ads.adapters.BaseAdapter;
import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.s2s.javascript.S2SBaseJSBridgeImpl;
import com.ixtenix.funnetworks.AppConfig;
import com.ixtenix.stubserver.GameServer;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * The pages of the grid's server-to-server provider "s2s:vessel". Robolectric runs no page scripts, so a test
 * plays the template script's part: it asks the slot for an ad and hands it to the bridge, as s2s.html does.
 */
final class S2SPage {

    static final String S2S = "s2s:vessel";

    private S2SPage() {
    }

    /** A test build (not a release candidate), whose debug menu chose "s2s:vessel" for the ad kind. */
    static void chooseInDebugMenu(String kind) {
        AppConfig.RC = false;
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("forceProvider_" + kind, S2S).commit();
    }

    /** What the template's script does once the adapter runs it: ask its slot for an ad, hand it over. */
    static void playTemplateScript(GameServer server, O7AdType type, String slot) throws Exception {
        Object[] script = new Object[1];
        pump(() -> (script[0] = script(O7Ads.findAdapter(type, S2S))) != null);
        String query = "?w=" + call(script[0], "screenWidth") + "&h=" + call(script[0], "screenHeight");
        JSONObject answer;
        try (InputStream in = new URL(server.url() + "/s2s/" + slot + "/ad" + query).openStream()) {
            answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        call(script[0], "addClickTracker", answer.getJSONArray("clickTrackers").getString(0));
        call(script[0], "setResponse", answer.getString("type"), answer.getString("markup"));
    }

    /** The "o7s2s" object the adapter's bridge gave its template's page, once the page is loading. */
    private static Object script(BaseAdapter adapter) {
        try {
            if (adapter == null) {
                return null;
            }
            Field bridgeField = adapter.getClass().getDeclaredField("javascriptBridge");
            bridgeField.setAccessible(true);
            Object bridge = bridgeField.get(adapter);
            Field webViewField = S2SBaseJSBridgeImpl.class.getDeclaredField("mWebView");
            webViewField.setAccessible(true);
            WebView page = bridge == null ? null : (WebView) webViewField.get(bridge);
            return page == null ? null : shadowOf(page).getJavascriptInterface("o7s2s");
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Object call(Object script, String name, Object... args) throws Exception {
        for (Method method : script.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                return method.invoke(script, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** The markup the ad's view shows. */
    static String markup(WebView ad) {
        return shadowOf(ad).getLastLoadDataWithBaseURL().data;
    }

    /** A tap on a link of the ad: mraid://close closes it, another one opens in the browser. */
    static void tapLink(WebView ad, String url) {
        assertTrue(shadowOf(ad).getWebViewClient().shouldOverrideUrlLoading(ad, url));
        if (!url.startsWith("mraid:")) {
            assertEquals(url, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        }
    }
}
