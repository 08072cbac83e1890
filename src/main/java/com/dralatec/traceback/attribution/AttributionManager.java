/*
 * Detects which attribution SDKs are present and starts a starter for each one found, plus itself.
 * It also keeps an install referrer string in shared preferences until that string is sent.
 * startTrackers probes each SDK through the abstract class getters, where any Throwable means the
 * SDK is absent, then calls start on each entry in a fixed order. This class's own start posts a
 * ReferrerSender to the main thread, which parses the saved referrer with parseParams, reports it
 * and clears it. NamedSdkClasses finds SDK classes by name at run time, while LinkedSdkClasses
 * returns linked class literals.
 */
package com.dralatec.traceback.attribution;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.appsflyer.AppsFlyerLib;
import com.kochava.base.Tracker;
import com.dralatec.traceback.LogUtils;
import com.tenjin.android.TenjinSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.singular.sdk.Singular;

import org.json.JSONObject;

/**
 * Provides the API for aggregating and reporting the current attribution details.
 */
public abstract class AttributionManager implements AttributionStarter {

    /**
     * Key for decodeText; each char is also mixed with its index times this value.
     */
    private static long decodeKey = -8491658177461685172L;

    /**
     * Table that decodeText reads by offset and length, one consecutive run per call.
     */
    private static char[] encodedChars = {};

    /**
     * Starters in start order; the list is never cleared, so a second startTrackers call appends
     * another set and restarts the earlier entries too.
     */
    private List<AttributionStarter> trackers = new ArrayList<>();

    /**
     * Probes each SDK in a fixed order and adds this manager last. All steps share one try, so if
     * one start throws, the later starters are skipped and the error is logged instead of
     * propagated.
     */
    public final void startTrackers(Context context, EventTracker trackerMeta) {
        try {
            if (hasAppsFlyer()) {
                trackers.add(new AppsFlyerTracker());
            }

            if (hasAdjust()) {
                trackers.add(new AdjustAttributionFetcher());
            }

            if (hasKochava()) {
                trackers.add(AttributionTracker.create());
            }

            if (hasSingular()) {
                trackers.add(new AttributionFetcher());
            }

            if (hasTenjin()) {
                trackers.add(new TenjinTracker());
            }

            // Registered last; its start only posts the referrer task, so that work runs later on
            // the main thread.
            trackers.add(this);

            for (AttributionStarter mTracker : trackers) {
                mTracker.start(context, trackerMeta);
            }
        } catch (Throwable e) {
            ErrorLogger.logErrorWithData(decodeText('\0', 25, 0).intern(), decodeText('\u2134', 30, 25).intern(),
                    decodeText('\0', 11, 55).intern(), e, null);
        }
    }

    /**
     * Adds the UID to the given JSON only when that SDK is detected; failures are logged, not
     * thrown.
     */
    public final void storeReferrerJson(Context context, JSONObject json) {
        try {
            if (hasAppsFlyer()) {
                AppsFlyerTracker.putAppsFlyerUid(context, json);
            }
        } catch (Throwable e) {
            ErrorLogger.logErrorWithData(decodeText('\0', 25, 0).intern(), decodeText('\u0ebc', 26, 66).intern(),
                    decodeText('\u131a', 9, 92).intern(), e, null);
        }
    }

    /**
     * Subclasses return the SDK class or throw when it is absent; the has methods below treat any
     * Throwable as absent.
     */
    protected abstract Class getAppsFlyerClass() throws ClassNotFoundException;

    protected abstract Class getAdjustClass()  throws ClassNotFoundException;

    protected abstract Class getKochavaClass()  throws ClassNotFoundException;

    protected abstract Class getSingularClass() throws ClassNotFoundException;

    protected abstract Class getTenjinClass() throws ClassNotFoundException;

    private boolean hasAppsFlyer() {
        try {
            getAppsFlyerClass();
            LogUtils.LogDebug(decodeText('\0', 25, 0).intern(), decodeText('\u9eb2', 23, 134).intern());
            return true;
        } catch (Throwable e) {
            LogUtils.LogDebug(decodeText('\0', 25, 0).intern(), decodeText('\0', 28, 157).intern());
            return false;
        }
    }

    private boolean hasAdjust() {
        try {
            getAdjustClass();
            LogUtils.LogDebug(decodeText('\0', 25, 0).intern(), decodeText('\0', 20, 185).intern());
            return true;
        } catch (Throwable e) {
            LogUtils.LogDebug(decodeText('\0', 25, 0).intern(), decodeText('\0', 25, 205).intern());
            return false;
        }
    }

    private boolean hasKochava() {
        try {
            getKochavaClass();
            LogUtils.LogDebug(decodeText('\0', 25, 0).intern(), decodeText('\0', 21, 230).intern());
            return true;
        } catch (Throwable e) {
            LogUtils.LogDebug(decodeText('\0', 25, 0).intern(), decodeText('\uf898', 26, 251).intern());
            return false;
        }
    }

    private boolean hasSingular() {
        try {
            getSingularClass();
            LogUtils.LogDebug(decodeText('\0', 25, 0).intern(), decodeText('\0', 22, 277).intern());
            return true;
        } catch (Throwable e) {
            LogUtils.LogDebug(decodeText('\0', 25, 0).intern(), decodeText('\0', 27, 299).intern());
        }
        return false;
    }

    private boolean hasTenjin() {
        try {
            getTenjinClass();
            LogUtils.LogDebug(decodeText('\0', 25, 0).intern(), decodeText('\0', 20, 326).intern());
            return true;
        } catch (Throwable e) {
            LogUtils.LogDebug(decodeText('\0', 25, 0).intern(), decodeText('\0', 25, 346).intern());
        }
        return false;
    }

    @Override
    public final void start(Context context, EventTracker trackerMeta) {
        // Posting to the main looper makes the referrer send asynchronous: it runs after
        // startTrackers returns, on the main thread, even when called from another thread.
        new Handler(Looper.getMainLooper()).post(new ReferrerSender(this, context, trackerMeta));
    }

    public static void saveReferrer(final Context context, final String referrer) {
        // commit writes synchronously; a null referrer removes the key, which is how
        // ReferrerSender clears the value after sending.
        TraceUtils.getPreferences(context).edit().putString(decodeText('\u70f3', 8, 126).intern(), referrer).commit();
    }

    /**
     * True only while a non-null referrer is stored, between saveReferrer and the send that clears
     * it.
     */
    public static boolean hasStoredReferrer(final Context context) {
        String referrer = TraceUtils.getPreferences(context).getString(decodeText('\u70f3', 8, 126).intern(), null);
        if (referrer != null) {
            return true;
        }
        return false;
    }

    /**
     * Splits the query into parts, then each part into key and value, both on separators taken
     * from the table; split treats them as regular expressions. A part with no value separator
     * gives one piece, so pairs[1] throws and the part is logged and skipped. Pieces after the
     * second are dropped, and a repeated key keeps its last value. A null query throws outside the
     * try.
     */
    static Map<String,String> parseParams(String query) {
        Map<String,String> params = new HashMap<>();
        for (String param : query.split(decodeText('\0', 1, 101).intern())) {
            try {
                String[] pairs = param.split(decodeText('\0', 1, 102).intern());
                String key = pairs[0];
                String value = pairs[1];
                params.put(key, value);
            } catch (Exception e) {
                LogUtils.LogError(decodeText('\0', 25, 0).intern(), decodeText('\0', 23, 103).intern() + param, e);
            }
        }
        return params;
    }

    // Decodes a string from the encoded character table
    static String decodeText(char key, int length, int offset) {
        // Each output char is the table char at offset plus index, XOR index times decodeKey, XOR
        // key, cut to 16 bits. At index 0 the middle term is zero, so the first char is just the
        // table char XOR key.
        char[] chars = new char[length];
        for (int index = 0; index < length; index++) {
            chars[index] = (char) (encodedChars[offset + index] ^ index * decodeKey ^ key);
        }
        return new String(chars);
    }

    /**
     * Resolves SDK classes by name with Class.forName, so an SDK missing at run time raises
     * ClassNotFoundException and counts as absent. Its decodeKey and encodedChars hide the outer
     * ones, so decodeString3 reads only this class's table.
     */
    static class NamedSdkClasses extends AttributionManager {
        private static long decodeKey = -2543535609550569174L;

        private static char[] encodedChars = {};

        @Override
        protected Class getAppsFlyerClass() throws ClassNotFoundException {
            return Class.forName(decodeString3('\0', 26, 0).intern());
        }

        @Override
        protected Class getAdjustClass() throws ClassNotFoundException {
            return Class.forName(decodeString3('\udd99', 21, 26).intern());
        }

        @Override
        protected Class getKochavaClass() throws ClassNotFoundException {
            return Class.forName(decodeString3('\0', 24, 47).intern());
        }

        @Override
        protected Class getSingularClass() throws ClassNotFoundException {
            return Class.forName(decodeString3('\uad1c', 25, 71).intern());
        }

        @Override
        protected Class getTenjinClass() throws ClassNotFoundException {
            return Class.forName(decodeString3('\u4312', 28, 96).intern());
        }

        private static String decodeString3(final char key, final int length, final int offset) {
            final char[] chars = new char[length];
            for (int index = 0; index < length; ++index) {
                chars[index] = (char)(encodedChars[offset + index] ^ index * decodeKey ^ key);
            }
            return new String(chars);
        }
    }

    /**
     * Returns class literals instead of looking up names; if a class is missing at run time, the
     * reference throws NoClassDefFoundError, which the has methods still catch as a Throwable.
     */
    static final class LinkedSdkClasses extends NamedSdkClasses {

        @Override
        protected final Class getAppsFlyerClass() throws ClassNotFoundException {
            return AppsFlyerLib.class;
        }

        @Override
        protected final Class getAdjustClass() throws ClassNotFoundException {
            return Adjust.class;
        }

        @Override
        protected final Class getKochavaClass() throws ClassNotFoundException {
            return Tracker.class;
        }

        @Override
        protected final Class getSingularClass() throws ClassNotFoundException {
            return Singular.class;
        }

        @Override
        protected final Class getTenjinClass() throws ClassNotFoundException {
            return TenjinSDK.class;
        }

    }

}
