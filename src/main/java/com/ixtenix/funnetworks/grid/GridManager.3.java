package com.ixtenix.funnetworks.grid;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import com.ixtenix.funnetworks.FunNetworks;
import com.ixtenix.funnetworks.analytics.bigquery.BigQueryEvent;
import com.ixtenix.funnetworks.analytics.bigquery.BigQueryTracker;
import com.ixtenix.funnetworks.push.DisabledNotifications;
import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.funnetworks.util.NonObfuscatable;
import com.ixtenix.funnetworks.util.RESTClient;
import com.ixtenix.funnetworks.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Exposes grid settings stored in the "prefs" shared preferences. Most state is static and shared
 * by all instances.
 */
public class GridManager {

    public static final String TAG;

    public final GridSetup gridSetup;
    protected final Activity activity;

    /**
     * Cached value; null means not read yet or stored as negative.
     */
    private static Long gts;

    // if grid integrity fails, custom post json is saved as ""
    private static boolean gridSuccess;

    private static JSONObject customPostJSON;

    public static String oldId;

    public static class JSONResponse implements NonObfuscatable {
        public static class Ad implements NonObfuscatable {
            /**
             * A negative value disables periodic ad list fetching, and 0 refetches whenever asked.
             */
            public float adProvidersRefreshInMinutes = 60.0f;
            public String adListDownloadUrl;
        }

        public Ad ad = new Ad();
    }

    public static class PeriodicAdResponse implements NonObfuscatable {
        public List<String> adProviderPriority = new ArrayList<String>();
        public List<String> fullPageAdProviders = new ArrayList<String>();
    }

    private static BigQueryTracker bqTracker;
    /**
     * Volatile so that reads through isDownloading() from any thread see the latest value.
     */
    private static volatile boolean isDownloading;
    private static String interstitialTimeout;
    private static String rewardedClipsCaps;

    private static ExecutorService periodicAdListFetchPool;

    /**
     * Called when the grid is ready for use.
     */
    public static interface OnGridReadyCallback {
        public void onGridReady();
    }

    /**
     * If you need a way to tell when the grid data is ready for use in the Video Gallery.
     */
    public static interface OnVideoGalleryReadyCallback {
        public void onVideoGalleryReady();
    }

    public static interface OnGridDownloadedCallback {
        /**
         * Called when loading was started.
         */
        public void loadingStarted();

        public void onGridDownloaded(boolean successfullGridDownload, boolean removeDialog);
    }

    public static interface OnGridErrorCallback {
        public void onGridError(String errorCode);
    }

    public static interface VideoAdProvidersCallback {
        public void setupVideoAdProviders(String adProviders, boolean fromCache);
    }

    public static interface AdProvidersCallback {
        public void setupAdProviders(String adProviders, boolean fromCache);
    }

    private OnGridReadyCallback onGridReadyCallback;
    private OnVideoGalleryReadyCallback onVideoGalleryReadyCallback;
    private OnGridDownloadedCallback onGridDownloadedCallback;
    private OnGridErrorCallback onGridErrorCallback;

    /**
     * Each stored value must match the SHA-1 of itself plus the UDID. An absent value passes,
     * while a value present without its hash fails.
     */
    public boolean isGridIntegrityOK() {

        SharedPreferences settings = activity.getSharedPreferences("prefs", 0);
        String iapuPacks = settings.getString("iapuPacks", null);
        String iapuPacksH = settings.getString("iapuPacksH", null);

        boolean result = true;
        if (iapuPacks != null) {
            String sha1 = Util.SHA1(iapuPacks + Util.getUDID(activity, false));
            result = iapuPacksH != null && sha1.equals(iapuPacksH);
        }

        String addOnList = null;
        String addOnListH = null;

        // A read error leaves both null, so the add-on list check is skipped rather than failed.
        try {
            addOnList = Util.retrieveData(activity, "grid.addOnList");
            addOnListH = Util.retrieveData(activity, "grid.addOnListH");
        } catch (IOException e) {
            Logger.error(TAG, "", e);
        }

        if (addOnList != null) {
            String sha1 = Util.SHA1(addOnList + Util.getUDID(activity, false));
            if (addOnListH == null || !sha1.equals(addOnListH)) {
                result = false;
            }
        }
        return result;
    }

    public OnGridReadyCallback getOnGridReadyCallback() {
        return onGridReadyCallback;
    }

    public void setOnGridReadyCallback(OnGridReadyCallback onGridReadyCallback) {
        this.onGridReadyCallback = onGridReadyCallback;
    }

    public void setOnVideoGalleryReadyCallback(OnVideoGalleryReadyCallback onVideoGalleryReadyCallback) {
        this.onVideoGalleryReadyCallback = onVideoGalleryReadyCallback;
    }

    public void setOnGridDownloadedCallback(OnGridDownloadedCallback onGridDownloadedCallback) {
        this.onGridDownloadedCallback = onGridDownloadedCallback;
    }

    public void setOnGridErrorCallback(OnGridErrorCallback onGridErrorCallback) {
        this.onGridErrorCallback = onGridErrorCallback;
    }

    public GridSetup getGridSetup() {
        return gridSetup;
    }

    public static boolean isDownloading() {
        return isDownloading;
    }

    public String getUpdateUrl(boolean removeUpdateUrlPref) {
        return getUpdateUrl(activity, removeUpdateUrlPref);
    }

    public static String getUpdateUrl(Context context, boolean removeUpdateUrlPref) {
        SharedPreferences settings = context.getSharedPreferences("prefs", 0);
        String url = null;

        // A pending privacy update takes precedence over the normal per-version update URL.
        if (isPrivacyUpdate(context)) {
            if (removeUpdateUrlPref) {
                // Marking this privacy version as shown makes isPrivacyUpdate false on later
                // calls. The URL itself stays stored and is still returned this time.
                String versionKey = "privacyShown" + settings.getString("privacyUpdateVersion", "");
                settings.edit().putBoolean(versionKey, true).apply();
            }

            url = settings.getString("privacyUpdateUrl", null);
        } else {
            // The key is tied to the installed version code, e.g. "updateUrl42" for version code
            // 42, so an update URL stored for another build is not read.
            String key = "updateUrl" + Util.getVersionCode(context);
            url = settings.getString(key, null);

            if (removeUpdateUrlPref) {
                SharedPreferences.Editor editor = settings.edit();
                if (settings.contains(key)) {
                    editor.remove(key);
                }
                editor.apply();
            }
        }

        return url;
    }

    public static boolean isNineLivesCampaign(Context context) {
        SharedPreferences settings = context.getSharedPreferences("prefs", 0);
        String rB9L = settings.getString("rB9L", "false");
        // The setting is stored as a string. Only exactly "true" counts, and a missing value means
        // false.
        if (rB9L.equals("true")) {
            return true;
        }
        return false;
    }

    public static boolean isNewPixelFormatEnabled(Context context) {
        SharedPreferences settings = context.getSharedPreferences("prefs", 0);
        String nPF = settings.getString("nPF", "true");
        // A missing value means enabled, and any stored string other than "true" disables it.
        if (nPF.equals("true")) {
            return true;
        }
        return false;
    }

    public static boolean shouldShowAdLabel(Context context) {
        SharedPreferences settings = context.getSharedPreferences("prefs", 0);
        return settings.getBoolean("nAALE", true);
    }

    public static String getDisabledNotificationsLevel(Context context) {
        SharedPreferences settings = context.getSharedPreferences("prefs", 0);
        return settings.getString("dNs", DisabledNotifications.NONE.name());
    }


    public static String getUdidHash(Context context) {
        SharedPreferences settings = context.getSharedPreferences("prefs", 0);
        return settings.getString("uH", null);

    }


    public static String getABTestingConfiguration(Context context) {
        SharedPreferences settings = context.getSharedPreferences("prefs", 0);
        return settings.getString("bP", "NORMAL");
    }

    public static String getUpdateTitle(Context context) {
        SharedPreferences settings = context.getSharedPreferences("prefs", 0);

        String title = null;
        if (!isPrivacyUpdate(context)) {
            title = settings.getString("updateTitle", null);
        } else {
            title = settings.getString("privacyUpdateTitle", null);

        }
        return title;
    }

    public static String getUpdateAction(Context context) {
        SharedPreferences settings = context.getSharedPreferences("prefs", 0);

        String action = null;
        if (!isPrivacyUpdate(context)) {
            action = settings.getString("updateAction", null);
        } else {
            action = null;
        }
        return action;
    }

    public static String getUpdateIcon(Context context) {
        SharedPreferences settings = context.getSharedPreferences("prefs", 0);

        String icon = null;
        if (!isPrivacyUpdate(context)) {
            icon = settings.getString("updateIcon", null);
        } else {
            // privacy update always uses the default icon
            icon = "icon";

        }
        return icon;
    }

    /**
     * True only when version, title and URL are all stored and this version has not been marked
     * shown. Version "3" is tracked by the flag "privacyShown3".
     */
    public static boolean isPrivacyUpdate(Context context) {
        SharedPreferences settings = context.getSharedPreferences("prefs", 0);
        return settings.contains("privacyUpdateVersion")
                && settings.contains("privacyUpdateTitle")
                && settings.contains("privacyUpdateUrl")
                && !settings.getBoolean("privacyShown" + settings.getString("privacyUpdateVersion", ""), false);
    }

    public static String getGridHtmlUrl(Context context) {
        SharedPreferences settings = context.getSharedPreferences("prefs", 0);
        return settings.getString("gridHtmlUrl", null);
    }

    public static String getShopHtmlUrl(Context context) {
        SharedPreferences settings = context.getSharedPreferences("prefs", 0);
        return settings.getString("buttonShopUrl", null);
    }

    /**
     * Looks up the promo set by userClass and the entry by currUserClass, falling back to
     * "default" for each. Every failure path, including any exception while parsing or looking up,
     * returns a single space rather than null.
     */
    public static String getPromoSharingText(Activity activity, String userClass, String currUserClass, Object... args) {
        SharedPreferences settings = activity.getSharedPreferences("prefs", 0);
        JSONObject promoSet = null;
        JSONObject promo = null;

        try {
            JSONArray promos = new JSONArray(settings.getString("sharingPromoText", null));

            promoSet = RESTClient.findJSONObjectWithId(promos, "name", userClass);

            if (promoSet == null) {
                if (!userClass.equals("default")) {
                    return getPromoSharingText(activity, "default", currUserClass, args);
                } else {
                    return " ";
                }
            }

            JSONArray sets = RESTClient.JSONArrayOrJSONObjectToJSONArray(promoSet, "list");
            promo = RESTClient.findJSONObjectWithId(sets, "id", currUserClass);

            if (promo == null) {
                if (!currUserClass.equals("default")) {
                    // oldId keeps the requested id before falling back to "default". If the
                    // default entry also fails, the lookup can then retry the "default" set with
                    // that original id.
                    oldId = currUserClass;
                    return getPromoSharingText(activity, userClass, "default", args);
                } else {
                    if (!oldId.equals("default") && !userClass.equals("default")) {
                        return getPromoSharingText(activity, "default", oldId, args);
                    }
                    return " ";
                }
            }
        } catch (Exception e) {
            return " ";
        }

        try {
            String text = promo.getString("text");

            // Text with no placeholder is returned as is, even when arguments are given.
            if (!text.contains("%s")) {
                return text;
            } else {
                if (args == null || args.length == 0) {
                    return text;
                } else {
                    if (args != null && args.length > 0) {
                        // The -1 limit keeps trailing empty pieces, so a placeholder at the very
                        // end is still counted. "Hi %s from %s" splits into "Hi ", " from ", ""
                        // and gives 2.
                        String [] substrings = text.split ("%s",-1);
                        int nofSubstitutedArgs = substrings.length - 1;
                        // The argument count must match the placeholder count exactly. Any
                        // mismatch returns " " instead of formatting.
                        if (nofSubstitutedArgs == args.length) {
                            return String.format(text, args);
                        } else {
                            return " ";
                        }
                    }
                    return " ";
                }
            }
        } catch (Exception e) {
            return " ";
        }
    }

    /**
     * Periodic ad list download. Calls the callback if a new ad list was stored.
     *
     * It returns the control flow almost immediately and runs the actual download in
     * {@link #periodicAdListFetchPool}.
     */
    public static void periodicAdListDownloadMaybe(
            final Runnable callback, final Activity activity, String pid
    ) {
        periodicAdListDownloadMaybe(callback, activity, false, pid);
    }

    /**
     * Exceptions raised before queuing, such as failing to load the stored grid response, are
     * swallowed and nothing is fetched.
     */
    public static void periodicAdListDownloadMaybe(
            final Runnable callback, final Activity activity, final boolean force, final String pid
    ) {

        try{
            final JSONResponse jsonResponse = Util.JSONToObj(activity, "jsonResponse", JSONResponse.class);

            Logger.debug("==1010==", "adProvidersRefreshInMinutes = %s", jsonResponse.ad.adProvidersRefreshInMinutes);
            // Zero makes the freshness checks here and in the pool pass. A forced call therefore
            // fetches unless the clock reads earlier than the stored time.
            if (force) {
                jsonResponse.ad.adProvidersRefreshInMinutes = 0f;
            }
            // A negative interval turns periodic fetching off entirely. Force overrides it because
            // it is applied first.
            if (jsonResponse.ad.adProvidersRefreshInMinutes < 0) {
                return;
            }

            final long now = System.currentTimeMillis();
            long lastModifiedData = Util.lastModifiedData(activity, "jsonResponse");

            // The interval is in minutes, so the default 60 gives 3,600,000 ms. The age is
            // measured from when "jsonResponse" was last stored.
            if (now - lastModifiedData < 60*1000*jsonResponse.ad.adProvidersRefreshInMinutes) {
                Logger.debug("==1010==", "grid still fresh");
                return;
            }

            periodicAdListFetchPool.execute(new Runnable() {
                @Override
                public void run() {
                    Logger.debug("==1010==", "fetching ad list");
                    long lastModifiedData = Util.lastModifiedData(activity, "periodicAdResponse");
                    // Checked again on the pool thread against the periodic response's own age,
                    // using the time captured before queuing. A request that runs after another
                    // has already stored a response stops here.
                    if (now - lastModifiedData < 60*1000*jsonResponse.ad.adProvidersRefreshInMinutes) {
                        Logger.debug("==1010==", "periodic still fresh");
                        return;
                    }

                    // make a GET request to the ad providers endpoint
                    SharedPreferences settings = activity.getSharedPreferences("prefs", 0);
                    long lastGridDownload;
                    long newsTs;
                    lastGridDownload = settings.getLong("lastGridDownload", 0);
                    newsTs = settings.getLong("newsTs", 0);
                    String url = FunNetworks.getGridUrl(lastGridDownload, newsTs, FunNetworks.getBaseUrl(activity), activity, false, false, pid);
                    Logger.debug("==1010==", "+ url = %s", url);
                    String replacement = "/rest/ads/providers/";
                    // The ad providers request reuses the full grid URL and query and only swaps
                    // the path segment. If the grid URL lacks "/rest/talkingFriends/", it is used
                    // unchanged.
                    url = url.replace("/rest/talkingFriends/", replacement);
                    Logger.debug("==1010==", "- url = %s", url);

                    try {
                        JSONObject json = RESTClient.getJSONObject(url, null /*=params*/,
                                RESTClient.RequestType.GET, FunNetworks.getUserAgent(), new StringBuilder(), false);
                        if (json != null) {
                            Logger.debug("==1010==", "content = %s", json);
                            Util.storeData(activity, "periodicAdResponse", json.toString());
                            // Runs on the pool thread, and only after a non-null response has been
                            // stored.
                            callback.run();
                        }
                    } catch (Exception e) {
                        Logger.debug("==1010==", "", e);
                    }
                }
            });
        } catch(Exception e){
        }
    }

    public static BigQueryTracker getBigQueryTracker() {
        return bqTracker;
    }

    public static void setBigQueryTracker(BigQueryTracker bigQueryTracker) {
        GridManager.bqTracker = bigQueryTracker;
    }

    /**
     * The value is cached statically once read. A stored negative or missing value is never
     * cached, so prefs are re-read on each call and null is returned.
     */
    public static Long getGts(Context context) {
        if (GridManager.gts != null) {
            return GridManager.gts;
        }

        // it was possibly not read at this point, so read it here
        SharedPreferences settings = context.getSharedPreferences("prefs", 0);
        Long gts = settings.getLong("gts", -1);

        setGts(gts);
        return GridManager.gts;
    }

    private static void setGts(Long value) {
        // Negatives, including the -1 default for a missing key, mean unset.
        if (value < 0) {
            value = null;
        }
        gts = value;
    }

    /**
     * Returns true only when the response has "generatedUid". The download timestamps are saved
     * before the UID is switched, and the old and new ids from oldNewUdid are reported in one
     * event.
     */
    private static boolean handleUDIDchange(Activity a, JSONObject json, long lastGridDownload, long newsTs, Pair<String, String> oldNewUdid) {
        // the grid may hand out a generated UID that replaces the current one
        try {
            if (json.has("generatedUid")) {
                logPromoNewsBqEvent(a, "uid-change", null, null);
                SharedPreferences settings = a.getSharedPreferences("prefs", 0);

                settings.edit().putLong("lastGridDownload", lastGridDownload).putLong("newsTs", newsTs).apply();
                String newUdid = json.getString("generatedUid");
                Logger.debug(TAG, "Setting UID from grid: %s", newUdid);
                FunNetworks.setUID(a, newUdid);
                BigQueryEvent.Builder oldBuilder = new BigQueryEvent.Builder("generated-id", "device-id");
                oldBuilder.setElapsedTime(getGts(a));
                oldBuilder.setP1(oldNewUdid.first);
                oldBuilder.setP2(oldNewUdid.second);
                BigQueryEvent ev = oldBuilder.build(a);
                boolean dontSendNow = true;
                // Requires bqTracker to have been set.
                bqTracker.addEvent(ev, dontSendNow);
                bqTracker.sendEventsToBackend(true, true);
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean putString(SharedPreferences.Editor editor, String input, JSONObject json, String key, Context context) {
        return putString(editor, input, json, key, key, false, context);
    }

    private static boolean putString(SharedPreferences.Editor editor, String input, JSONObject json, String key, boolean replaceAppsMode, Context context) {
        return putString(editor, input, json, key, key, replaceAppsMode, context);
    }

    /**
     * The stored name may differ from the JSON key, and appVersion is used only in
     * replaceAppsMode. Returns false when the key is absent or unreadable. Writes go only to the
     * editor, so the caller must apply it.
     */
    private static boolean putString(SharedPreferences.Editor editor, String appVersion, JSONObject json, String key, String name, boolean replaceAppsMode, Context context) {
        if (json.has(key)) {
            try {
                String value = json.getString(key);
                Logger.debug(TAG, "putString(): %s = %s", key, value);
                if (replaceAppsMode) {
                    editor.putString(name, FunNetworks.replaceApps2Maybe(value, appVersion, context));
                } else {
                    editor.putString(name, value);
                }
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private static void putStringContainsRemove(SharedPreferences settings, SharedPreferences.Editor editor, String input, JSONObject json, String key, Context context) {
        putStringContainsRemove(settings, editor, input, json, key, key, false, context);
    }

    private static void putStringContainsRemove(SharedPreferences settings, SharedPreferences.Editor editor, String input, JSONObject json, String key, boolean replaceAppsMode, Context context) {
        putStringContainsRemove(settings, editor, input, json, key, key, replaceAppsMode, context);
    }

    /**
     * A key missing from the response removes any value previously stored under name, so stale
     * settings do not outlive the response that set them.
     */
    private static void putStringContainsRemove(SharedPreferences settings, SharedPreferences.Editor editor, String input, JSONObject json, String key, String name, boolean replaceAppsMode, Context context) {
        if (!putString(editor, input, json, key, name, replaceAppsMode, context)) {
            if (settings.contains(name)) {
                editor.remove(name);
            }
        }
    }

    private static void logPromoNewsBqEvent(Context context, String eventId, String sessionNumber, String buildVersion) {
        logPromoNewsBqEvent(context, eventId, sessionNumber, buildVersion, false, false, false);
    }


    /**
     * Without FunNetworks.plv the method returns before the tracker check, so such apps never hit
     * the exception for an unset tracker.
     */
    private static void logPromoNewsBqEvent(Context context, String eventId, String sessionNumber, String buildVersion, boolean waitUntilForceSend, boolean skipFlushToDisk, boolean doNotSendToBackend) {
        String gridId = "promo-news";
        if (FunNetworks.plv == null) {
            Logger.debug("BigQuery", "Not adding event since this app is not using the new grid: gId = %s, eId = %s", gridId, eventId);
            return;
        }

        if (bqTracker == null) {
            throw new NullPointerException("bqTracker not set! Set bqTracker via GridManager.setBigQueryTracker() before doing anything with GridManager!");
        }

        BigQueryEvent.Builder oldBuilder = new BigQueryEvent.Builder(gridId, eventId);
        oldBuilder.setElapsedTime(getGts(context));
        oldBuilder.setP2(sessionNumber);
        oldBuilder.setP5(buildVersion);
        BigQueryEvent ev = oldBuilder.build(context);
        bqTracker.addEvent(ev, waitUntilForceSend);
        bqTracker.sendEventsToBackend(skipFlushToDisk, doNotSendToBackend);
    }

    /**
     * Does nothing when offline or when "cT" has no non-empty "us" list. Otherwise it probes each
     * URL on a new thread and reports all results in one event.
     */
    private static void doConnectivityTesting(final Context context, JSONObject json) {
        if (!Util.isOnline(context)) {
            return;
        }
        try {
            if (!json.has("cT")) {
                return;
            }
            JSONObject obj = json.getJSONObject("cT");
            if (!obj.has("us")) {
                return;
            }
            final JSONArray urls = obj.getJSONArray("us");
            if (urls.length() == 0) {
                return;
            }
            new Thread() {
                @Override
                public void run() {
                    JSONArray array = new JSONArray();
                    for (int i = 0; i < urls.length(); i++) {
                        String url = null;
                        String result = null;
                        long requestTime = -1;
                        try {
                            url = urls.getString(i);
                        } catch (Exception ignored) {

                        }
                        long time = System.currentTimeMillis();
                        try {
                            StringBuilder contentType = new StringBuilder();
                            // The result is "OK" for a non-null body, otherwise whatever the
                            // request wrote into contentType, or the exception message. rT is the
                            // elapsed time in milliseconds.
                            String string = RESTClient.getString(url, null, RESTClient.RequestType.GET, FunNetworks.getUserAgent(), contentType, false, null, true);
                            if (string != null) {
                                result = "OK";
                            } else {
                                result = contentType.toString();
                            }
                        } catch (Exception e) {
                            result = e.getMessage();
                        }
                        requestTime = System.currentTimeMillis() - time;
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("u", url);
                            jsonObject.put("r", result);
                            jsonObject.put("rT", requestTime);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        array.put(jsonObject);
                    }
                    BigQueryEvent.Builder oldBuilder = new BigQueryEvent.Builder("connectivity", "connectivity");
                    oldBuilder.setCustomData(array.toString());
                    // Requires bqTracker to have been set.
                    bqTracker.addEvent(oldBuilder.build(context));
                    bqTracker.sendEventsToBackend(true);
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If you need to set a custom post JSON so it can be sent to the server in the next grid request.
     *
     * @param json If null, an empty JSON object is used.
     */
    public static void setCustomPostJSON(Context context, JSONObject json) {
        if (json != null) {
            customPostJSON = json;
        } else {
            customPostJSON = new JSONObject();
        }

        if (gridSuccess) {
            Util.saveCustomPostJSON(context, customPostJSON.toString());
        } else {
            Util.saveCustomPostJSON(context, "");
        }
    }

    /**
     * Keeps only frames starting with "com.ixtenix", plus one frame before the first match and one
     * after the last. For frames [a, com.ixtenix.X, com.ixtenix.Y, b, c] the result lists a, X, Y,
     * b.
     */
    private static String getGridParseError(Exception e) {
        StackTraceElement[] stackTrace = e.getStackTrace();
        String s = "";
        int lastOut7 = 0;
        try {
            for (int i = 0; i < stackTrace.length; i++) {
                if (stackTrace[i].toString().startsWith("com.ixtenix")) {
                    // The lastOut7 == 0 test holds until the first match, so only that first
                    // match, when it is past index 0, pulls in the frame before it as caller
                    // context.
                    if (lastOut7 == 0 && lastOut7 < i) {
                        s += "\n " + stackTrace[i - 1].toString();
                    }
                    s += "\n " + stackTrace[i].toString();
                    lastOut7 = i;
                }
            }
            if (lastOut7 + 1 < stackTrace.length) {
                s += "\n " + stackTrace[lastOut7 + 1].toString();
            }
        } catch (Exception e2) {
            // Any failure while stripping replaces the partial text entirely.
            s = " Error stripping stack trace: " + e2.toString();
        }

        return s;
    }

    public static String getInterstitialTimeouts() {
        return interstitialTimeout;
    }

    public static String getRewardedClipsCaps() {
        return rewardedClipsCaps;
    }
}
