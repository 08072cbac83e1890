package com.ixtenix.funnetworks.grid;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Pair;

import com.ixtenix.funnetworks.FunNetworks;
import com.ixtenix.funnetworks.GridRefreshReason;
import com.ixtenix.funnetworks.R;
import com.ixtenix.funnetworks.agegate.AgeGateInfo;
import com.ixtenix.funnetworks.analytics.bigquery.BigQueryEvent;
import com.ixtenix.funnetworks.analytics.bigquery.BigQueryTracker;
import com.ixtenix.funnetworks.consent.ConsentTool;
import com.ixtenix.funnetworks.ui.obstructions.DisplayObstructionsHelper;
import com.ixtenix.funnetworks.util.CountryManager;
import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.funnetworks.util.RESTClient;
import com.ixtenix.funnetworks.util.Util;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Downloads the grid, chooses the host list and stores the parsed grid values into preferences.
public class GridManager {

	public static final String TAG;

	private static String adJsonString;
    private static String iapuPacksJsonString;
    private static String cdnItemsConfigurationJsonString;
    private static String extJsonString;
    private static String updateBanner;
    private static String interstitialTimeout;
    private static boolean gridSuccess;
    private static JSONObject SDLjson;

    private static boolean china;
    private static ArrayList<String> hpl;
    private static ArrayList<String> hplROW;
    private static ArrayList<String> hplCN;
    private static String hplList;

	public static int vc;

	protected static String[] gridPutStringParams;
	protected static String[] gridPutStringParamsApps;

	protected static String[] gridPutStringContainsRemoveParams;

	protected static String[] gridPutStringContainsRemoveParamsApps2;

    private static BigQueryTracker bqTracker;

    private static volatile boolean isDownloading;

    public interface OnGridDownloadedCallback {
        public void loadingStarted();
		public void onGridDownloaded(boolean isFirstInstall, boolean gotPushNotification);
    }

    public interface OnGridErrorCallback {
        public void onGridError(String error);
    }

    public interface VideoAdProvidersCallback {
        public void setupVideoAdProviders(String providers, boolean gridLoaded);
    }

    public interface AdProvidersCallback {
        public void setupAdProviders(String providers, boolean gridLoaded);
    }

    private static JSONObject customPostJSON;
    private static String rewardedClipsCaps;

    /**
     * Runs one grid download and applies the result. Returns false without touching any state when
     * no uid exists yet. Otherwise returns what handleUDIDchange returned, and false if an
     * exception came first. Expects activity to be non-null and the static host lists and param
     * arrays to be set up.
     */
    public static boolean downloadGridData(AdProvidersCallback adProvidersCallback,
                                           VideoAdProvidersCallback videoAdProvidersCallback,
										   GridSetup grid,
										   OnGridDownloadedCallback gridDownloadedCallback,
										   OnGridErrorCallback errorCallback,
										   Activity activity,
										   boolean getPromoNews,
										   String lastLocalVideoGalleryTs,
										   int preserial,
                                           Runnable callback,
										   GridRefreshReason gridRefreshReason) {
        // Returning here leaves isDownloading, gridSuccess and all stored values as they were.
        boolean uidAvailable = FunNetworks.isUidAvailable();
        Logger.debug(TAG, "downloadGridData; uid exists: %s", uidAvailable);
        if(!uidAvailable) {
            Logger.debug(TAG, "Not fetching grid yet; uid null");
            return false;
        }

        // From here on the failure path goes to the catch block, and the finally block always
        // runs.
        isDownloading = true;
        boolean e4UpdateNeeded = false;

        if (gridDownloadedCallback != null) {
        	gridDownloadedCallback.loadingStarted();
        }

        List<String> imageButtons = new LinkedList<String>();

        SharedPreferences settings = activity.getSharedPreferences("prefs", 0);

        JSONObject postBody = new JSONObject();

        // If customPostJSON is null or the copy fails, postBody stays the empty object from above.
        // iAs and aMR are then missing from the request.
        try {
            // The object is rebuilt from its string form, so the puts below do not change
            // customPostJSON.
            postBody = new JSONObject(customPostJSON.toString());
            postBody.put("iAs", Util.getIasJSONArray(activity));
            postBody.put("aMR", Util.getReferrer(activity));
        } catch (Exception e) {
            e.printStackTrace();
        }

        JSONObject uDObjectJSON = new JSONObject();

        // Year, gender and the stored g/aR values go out only after the age gate has been passed.
        // Year needs to be >= 0 and gender > -1 to be sent.
        if(AgeGateInfo.getStoredAgeGatePassed(activity)) {
            SharedPreferences prefs = activity.getSharedPreferences("FB_SHARED_PREFS_01", Context.MODE_PRIVATE);
            try {
                int year = getYearOfBirth(activity);
                if(year >= 0) {
                    uDObjectJSON.put("aGBY", year);
                }
                int gender = getAgeGateGender(activity);
                if(gender > -1) {
                    uDObjectJSON.put("aGG", gender);
                }

                String gender2 = prefs.getString("g", "");
                if(gender2 != null && gender2.length() > 0) {
                    uDObjectJSON.put("g", gender2);
                }
                String religion = prefs.getString("aR", "");
                if(religion != null && religion.length() > 0) {
                    uDObjectJSON.put("aR", religion);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            // The country code goes out only when the override is enabled and a non-empty code
            // exists.
            if (CountryManager.isCountryCodeOverrideEnabled(activity) && !TextUtils.isEmpty(CountryManager.getCountryCode(activity))) {
                uDObjectJSON.put("cC", CountryManager.getCountryCode(activity));
            }

            // "uD" is added only when at least one user field was set, so the server never gets an
            // empty uD object.
            if (uDObjectJSON.length() > 0) {
                postBody.put("uD", uDObjectJSON);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String postBodyString = postBody.toString();
        Logger.debug("==077==", "postBody = %s", postBodyString);

        //Headers
        Map<String,String> headers = new TreeMap<String,String>();
        headers.put("Content-Type", "application/json");

        final SharedPreferences.Editor editor = settings.edit();

        long newsTs, lastGridDownload;

        // With the devel BE configuration the news timestamp is always sent as 0.
        if (!FunNetworks.useDevelBeConfiguration()) {
            newsTs = settings.getLong("newsTs", 0);

        } else {
            newsTs = 0;
        }

        // Reset before the request; it is set back to true only once a response has been obtained.
        gridSuccess = false;

        boolean isOnline = Util.isOnline(activity);

        StringBuilder responseCode = new StringBuilder();

        // Captured before the request and handed to handleUDIDchange after the new values are
        // stored.
        final Pair<String, String> currentUdids = new Pair<String, String>(
                Util.getUDID(activity, false), Util.getUDID(activity, true));

        // This is the previous download time. It is used for first-run detection below and passed
        // to getGridUrl and handleUDIDchange. The stored value is overwritten later in this
        // method.
        lastGridDownload = settings.getLong("lastGridDownload", 0);
        String baseUrl = FunNetworks.getBaseUrl(activity);
        hplList = FunNetworks.getHplList(activity);

        // The dev server replaces the host list with the single dev host and points events at it.
        if(FunNetworks.useDevelServer()) {
            hpl.clear();
            hpl.add("be.outfit7.net");
            Logger.debug("Grid","Dev backend enabled");
            FunNetworks.setEventsUrl(activity, "be.outfit7.net/rest/data/1/events");
        } else {
            int savedVersionCode = FunNetworks.getVC(activity);

            // No earlier download and no saved version code means a first run, so the regional
            // default list is used.
            if (lastGridDownload == 0 && savedVersionCode == 0) {
                Logger.debug("Grid", "First run");
                if (china) {
                    hpl.clear();
                    hpl = new ArrayList<String>(hplCN);
                }
                else {
                    hpl.clear();
                    hpl = new ArrayList<String>(hplROW);
                }
            }
            else if (vc == savedVersionCode) {
                hplList = FunNetworks.getHplList(activity);
                // check if old grid saved with Dev BE
                if (!hplList.contains(",") && hplList.contains("be.outfit7.net")) {
                    hpl.clear();
                    if (china) {
                        hpl = new ArrayList<String>(hplCN);
                        Logger.debug("Grid","Dev BE turned off, using CN");
                    }
                    else {
                        hpl = new ArrayList<String>(hplROW);
                        Logger.debug("Grid","Dev BE turned off, using ROW");
                    }
                }
                else {
                    Logger.debug("Grid", "App not updated, old grid: %s", hplList);
                    hpl.clear();
                    // Reads the format written at the end of a successful parse. For example
                    // "a,b,c" becomes [a, b, c].
                    String[] tempList = hplList.split(",");
                    Collections.addAll(hpl, tempList);
                }
            }
            else {
                hpl.clear();
                hpl = new ArrayList<String>(hplROW);
            }
        }

        JSONObject response = null;
        String gridHost = baseUrl;

        // Each host is tried twice
        for (int j = 0; j < (hpl.size()*2); j++) {
            Logger.debug("Grid", "hpl size: %s", hpl.size());
            String host = hpl.get((int) Math.floor(j/2));
            try {

                // The URL is rebuilt for every attempt because it embeds the host.
                String url = FunNetworks.getGridUrl(lastGridDownload,newsTs,host, activity, getPromoNews,false,lastLocalVideoGalleryTs, gridRefreshReason);

                if (isOnline) {
                    //SEND LOG
                    logPromoNewsBqEvent(activity, "data-download-start", null, host);
                }

                // If this throws, response keeps its previous value. Since any success breaks out
                // of the loop, response is still null in that case.
                response = RESTClient.getJSONObject(url, postBodyString, RESTClient.RequestType.POST, FunNetworks.getUserAgent(), responseCode, false, headers, true);
                // Base URL and version code are saved only after a request succeeds. The later
                // defaults for events, app base and messenger URLs read this base URL.
                FunNetworks.setBaseUrl(activity, host);
                gridHost = host;

                FunNetworks.setVC(activity, vc);
                Logger.debug("Grid", "%s is selected", host);
                // The first host that answers wins, and no further hosts are tried.
                break;
            } catch (Exception e) {
                // Failures are logged only when the device is online. JSONException is reported as
                // a parse error and anything else as a download error.
                if (isOnline) {
                    String errorType;
                    if (e instanceof JSONException) {
                        errorType = "data-parse-error";
                    } else {
                        errorType = "data-download-error";
                    }

                    //SEND LOGS
                    logPromoNewsBqEvent(activity, errorType, e.toString() + getGridParseError(e), host, true, true, true);

                }
            }
        }

		try {
			
			// Throwing here sends a failed download to the error callback. The finally block still
			// sets up the ad providers and the grid button.
			if (response == null) {throw new Exception("Grid could not be downloaded from GAE");}

            if (response.has("gts")) {
                long gts = response.getLong("gts");
                editor.putLong("gts", gts);
                setGts(gts);
            }

            if (isOnline) {
                logPromoNewsBqEvent(activity, "data-download-ok", null, FunNetworks.getBaseUrl(activity), false, true, false);
            }

            // From here on, a JSONException from any required getter aborts the rest. No editor
            // write is applied because editor.apply() is reached only further down. Values written
            // straight through FunNetworks, Util.storeData or other classes before that point stay
            // written.
            gridSuccess = true;

            for (String gridPutStringParam : gridPutStringParams) {
                putString(editor, gridHost, response, gridPutStringParam, activity);
            }

            for (String gridPutStringParamsApp : gridPutStringParamsApps) {
                putString(editor, gridHost, response, gridPutStringParamsApp, true, activity);
            }

            for (String gridPutStringContainsRemoveParam : gridPutStringContainsRemoveParams) {
                putStringContainsRemove(settings, editor, gridHost, response, gridPutStringContainsRemoveParam, activity);
            }

            for (String aGridPutStringContainsRemoveParamsApps2 : gridPutStringContainsRemoveParamsApps2) {
                putStringContainsRemove(settings, editor, gridHost, response, aGridPutStringContainsRemoveParamsApps2, true, activity);
            }

            // The updateUrl value is stored under a key with the app version code appended. For
            // example, version code 42 gives "updateUrl42".
            String aLink = "updateUrl";
			String bLink = aLink + Util.getVersionCode(activity);
			putStringContainsRemove(settings, editor, gridHost, response, aLink, bLink, true, activity);

            if (response.has("sDL")) {
                // On the dev server the host list is not replaced and stays the single dev host.
                if (!FunNetworks.useDevelServer()) {

                    try {
                        Logger.debug("Grid","Generating new hpl list");

                        SDLjson = response.getJSONObject("sDL");
                        JSONArray tempJsonArray = new JSONArray();
                        // bUs may be an array or a single string. A non-array value is wrapped
                        // into a one-element array.
                        try {
                            tempJsonArray = SDLjson.getJSONArray("bUs");
                        } catch (JSONException e) {
                            tempJsonArray.put(SDLjson.getString("bUs"));
                        }

                        // An empty bUs keeps the current host list unchanged.
                        if(tempJsonArray.length() != 0) {
                            hpl.clear();
                            hplList = "";
                            // The server hosts come first. The regional fallback hosts are
                            // appended only if not already present. For example, server [a, b]
                            // with fallback [b, c] gives [a, b, c].
                            for (int i = 0; i < tempJsonArray.length(); i++) {
                                hpl.add(i, String.valueOf(tempJsonArray.get(i)));
                            }

                            // APPEND FALLBACK HPL LIST TO EXISTING LIST
                            if (china) {
                                for (int i = 0; i < hplCN.size(); i++) {
                                    if (!hpl.contains(hplCN.get(i))) {
                                        hpl.add(hplCN.get(i));
                                    }
                                }
                            }
                            else {
                                for (int i = 0; i < hplROW.size(); i++) {
                                    if (!hpl.contains(hplROW.get(i))) {
                                        hpl.add(hplROW.get(i));
                                    }
                                }
                            }
                        }
                    }
                    catch (JSONException e) {
                        Logger.debug(TAG,"hpl list error");
                        // APPLY FALLBACK LIST
                        hpl.clear();
                        hpl = new ArrayList<String>(hplROW);
                        e.printStackTrace();
                    }
                }

                // eUs, aBUs and mBUs each accept an array, whose first element is used, or a plain
                // string. When one is missing, it defaults from the base URL saved above.
                String eventsUrl;
                try {
                    // SDLjson is still null here on the dev-server path, because the block above
                    // was skipped there.
                    if(SDLjson == null)
                        SDLjson = response.getJSONObject("sDL");
                    if(SDLjson.has("eUs")) {
                        try{
                            eventsUrl = String.valueOf(SDLjson.getJSONArray("eUs").get(0));
                        }
                        catch (JSONException e) {
                            eventsUrl = SDLjson.getString("eUs");
                        }
                    }
                    else {
                        // On the dev server the events URL is the fixed dev host path, not one
                        // built from the base URL.
                        if(FunNetworks.useDevelServer())
                            eventsUrl = "be.outfit7.net/rest/data/1/events";
                        else
                            eventsUrl = FunNetworks.getBaseUrl(activity) + "/rest/data/1/events";
                    }
                }
                catch (JSONException e) {
                    Logger.debug(TAG,"events url override error");
                    eventsUrl = FunNetworks.getBaseUrl(activity) + "/rest/data/1/events";
                    e.printStackTrace();
                }

                FunNetworks.setEventsUrl(activity, eventsUrl);

                String appbaseUrl;
                try {
                    if(SDLjson == null)
                        SDLjson = response.getJSONObject("sDL");
                    if(SDLjson.has("aBUs")) {
                        try{
                            appbaseUrl = String.valueOf(SDLjson.getJSONArray("aBUs").get(0));
                        }
                        catch (JSONException e) {
                            appbaseUrl = SDLjson.getString("aBUs");
                        }
                    }
                    else {
                        appbaseUrl = FunNetworks.getBaseUrl(activity);
                    }
                }
                catch (JSONException e) {
                    Logger.debug(TAG,"appbase url override error");
                    appbaseUrl = FunNetworks.getBaseUrl(activity);
                    e.printStackTrace();
                }

                FunNetworks.setAppBaseUrl(activity, appbaseUrl);

                String messengerbusUrl;
                try {
                    if(SDLjson == null)
                        SDLjson = response.getJSONObject("sDL");
                    if(SDLjson.has("mBUs")) {
                        try{
                            messengerbusUrl = String.valueOf(SDLjson.getJSONArray("mBUs").get(0));
                        }
                        catch (JSONException e) {
                            messengerbusUrl = SDLjson.getString("mBUs");
                        }
                    }
                    else {
                        messengerbusUrl = FunNetworks.getBaseUrl(activity);
                    }
                }
                catch (JSONException e) {
                    Logger.debug(TAG,"messengerbus url override error");
                    messengerbusUrl = FunNetworks.getBaseUrl(activity);
                    e.printStackTrace();
                }

                FunNetworks.setMessengerBaseUrl(activity, messengerbusUrl);
            }
            else if (!china) {
                hpl = new ArrayList<String>(hplROW);
            }
            else {
                hpl = new ArrayList<String>(hplCN);
            }

            // Joins the hosts with commas, for example [a, b, c] becomes "a,b,c". The saved-list
            // branch splits on the same separator, and the dev-host check relies on a single host
            // having no comma.
            hplList = "";
            for (int i = 0; i < hpl.size(); i++) {
                if (i == 0) {
                    hplList += hpl.get(i);
                }
                else {
                    hplList += "," + hpl.get(i);
                }
            }

            Logger.debug("Grid","New hpl list: %s", hplList);
            FunNetworks.setHplList(activity, hplList);

            FunNetworks.setVC(activity, vc);

            // sK stays null when dI or dOI is missing. The stored config is then removed, and the
            // helper is called with null.
            String sK = null;
            if (response.has("dI")) {
                JSONObject deviceInformation = response.getJSONObject("dI");
                if (deviceInformation.has("dOI")) {
                    sK = deviceInformation.getString("dOI");
                }
                // dNs is removed only when dI is present without it. Without dI, dNs is left as it
                // was.
                if (deviceInformation.has("dNs")) {
                    editor.putString("dNs", deviceInformation.getString("dNs"));
                } else {
                    editor.remove("dNs");
                }
            }
            if (sK != null) {
                editor.putString("displayObstructionsInfoConfigJson", sK);
            } else if (settings.contains("displayObstructionsInfoConfigJson")) {
                editor.remove("displayObstructionsInfoConfigJson");
            }
            DisplayObstructionsHelper.initDisplayObstructionsOnRemoteConfigChange(activity, sK);

            if(response.has("uAC"))
            {
                UserAcquisitionConfiguration.onReceiveNewGrid(response.getJSONObject("uAC"), activity.getApplicationContext());
            }

            if (!response.has("uH")) {
                editor.remove("uH");
            } else {
                editor.putString("uH", response.getString("uH"));
            }

            // sCCO defaults to true when pC, or its sCCO field, is missing.
            if (!response.has("pC")) {
                editor.putBoolean("sCCO", true);
            }
            else {
                JSONObject pC = response.getJSONObject("pC");
                if (pC.has("sCCO")) {
                    editor.putBoolean("sCCO", pC.getBoolean("sCCO"));
                }
                else {
                    editor.putBoolean("sCCO", true);
                }

                // Consent grid data is stored before ConsentTool is told that a new grid arrived.
                if(pC.has("iGC"))
                {
                    ConsentGrid.onReceiveNewGrid(pC.getJSONObject("iGC"), activity.getApplicationContext());
                    ConsentTool.getInstance(activity.getApplicationContext()).onReceiveNewGrid();
                }

                if (pC.has("pPU")) {
                    editor.putString("pPU", pC.getString("pPU"));
                }
            }

            if(response.has("uD"))
            {
                JSONObject obj = response.getJSONObject("uD");

                if(obj.has("cC"))
                {
                    editor.putString("cC", obj.getString("cC"));
                }
            }

            // nextGridTs arrives as a string of milliseconds. It is kept only when it lies more
            // than 3,600,000 ms (1 hour) ahead of now. Otherwise, or when it cannot be parsed, the
            // stored value is removed.
            if (!response.has("nextGridTs")) {
                if (settings.contains("nextGridTs"))
                    editor.remove("nextGridTs");
            } else {
                try {
                    long nextGridTs = Long.parseLong(response.getString("nextGridTs"));
                    if (nextGridTs > (System.currentTimeMillis() + 1000 * 60 * 60))//make sure next grid TS is at least 1h from now
                    {
                        editor.putString("nextGridTs", "" + nextGridTs);
                    } else if (settings.contains("nextGridTs"))
                        editor.remove("nextGridTs");
                } catch (Exception ex) {
                    ex.printStackTrace();
                    if (settings.contains("nextGridTs"))
                        editor.remove("nextGridTs");
                }
            }

            // updateBanner and interstitialTimeout are kept in static fields as JSON strings. Each
            // is null when missing or not an object.
            JSONObject updateJson;
            if(!response.has("updateBanner"))
            {
                updateBanner = null;
            }
            else
            try
            {
                updateJson = response.getJSONObject("updateBanner");
                updateBanner = updateJson.toString();
            }
            catch (Exception e)
            {
                updateBanner = null;
            }

            if(!response.has("interstitialTimeout"))
            {
                interstitialTimeout = null;
            }
            else
                try
                {
                    updateJson = response.getJSONObject("interstitialTimeout");
                    interstitialTimeout = updateJson.toString();
                }
                catch (Exception e)
                {
                    interstitialTimeout = null;
                }

			// The three update keys are written only when all three are present. Otherwise all
			// three are removed, so this method never leaves only some of them set.
			if(!response.has("updateTitle") || !(response.has("updateAction") && response.has("updateIcon")))
			{
				if(settings.contains("updateTitle"))
					editor.remove("updateTitle");
				if(settings.contains("updateAction"))
					editor.remove("updateAction");
				if(settings.contains("updateIcon"))
					editor.remove("updateIcon");
			}
			else
			{

				editor.putString("updateTitle", response.getString("updateTitle"));

				editor.putString("updateAction", response.getString("updateAction"));
				editor.putString("updateIcon", response.getString("updateIcon"));
			}

            //Experiment ID
            editor.putString("oldExperimentId", settings.getString("experimentId", ""));

            if(!response.has("ga"))
            {
                if(settings.contains("sampled"))
                    editor.remove("sampled");
                if(settings.contains("trackAll"))
                    editor.remove("trackAll");
                if(settings.contains("experimentId"))
                    editor.remove("experimentId");
                if(settings.contains("splitIndex"))
                    editor.remove("splitIndex");
                if(settings.contains("sRGA"))
                    editor.remove("sRGA");
            }
            else
            {
                JSONObject ga = response.getJSONObject("ga");

                putStringContainsRemove(settings, editor, gridHost, ga, "sampled", activity);
                putStringContainsRemove(settings, editor, gridHost, ga, "trackAll", activity);
                putStringContainsRemove(settings, editor, gridHost, ga, "experimentId", activity);
                putStringContainsRemove(settings, editor, gridHost, ga, "splitIndex", activity);
                putStringContainsRemove(settings, editor, gridHost, ga, "sRGA", activity);
            }

            //AD related
            if(!response.has("ad"))
            {
                if(settings.contains("o7Interstitials"))
                    editor.remove("o7Interstitials");
                if(settings.contains("adJsonString"))
                    editor.remove("adJsonString");
            }
            else
            {
                JSONObject ad = response.getJSONObject("ad");
                adJsonString = ad.toString();
                if(adJsonString != null)
                    editor.putString("adJsonString", adJsonString);

                if(ad.has("o7Interstitials"))
                    editor.putString("o7Interstitials", RESTClient.JSONArrayOrJSONObjectToJSONArray(ad, "o7Interstitials").toString());
                else {
                    if (settings.contains("o7Interstitials")) {
                        editor.remove("o7Interstitials");
                    }
                }
                // The top-level interstitialTimeout object takes precedence.
                // adDelayFirstInterstitialCallSec is used only when that one was missing or
                // invalid, so this must stay after the block above.
                if(interstitialTimeout == null && ad.has("adDelayFirstInterstitialCallSec")) {
                    try {
                        interstitialTimeout = "" + ad.getInt("adDelayFirstInterstitialCallSec");
                    }
                    catch (Exception e) {
                        interstitialTimeout = null;
                    }
                }
                // rewardedClipsCaps is updated only when an ad object is present.
                if (ad.has("rewardedClipsCaps")) {
                    try {
                        rewardedClipsCaps = ad.getJSONObject("rewardedClipsCaps").toString();
                    } catch (Exception e) {
                        rewardedClipsCaps = null;
                    }
                } else {
                    rewardedClipsCaps = null;
                }
            }

            //News
            if(!response.has("news"))
                Logger.warning(TAG, "Did not get news JSON!");
            else
            {
                JSONObject news = response.getJSONObject("news");
                Logger.warning(TAG, "Got news JSON: %s", news);

                putStringContainsRemove(settings, editor, gridHost, news, "fullScreenNewsHtmlUrl", true, activity);
                putStringContainsRemove(settings, editor, gridHost, news, "newsId", true, activity);
                putStringContainsRemove(settings, editor, gridHost, news, "closeUrl", true, activity);
                putStringContainsRemove(settings, editor, gridHost, news, "appId", activity);

                putStringContainsRemove(settings, editor, gridHost, news, "url", true, activity);
                putStringContainsRemove(settings, editor, gridHost, news, "videoUrl", true, activity);
                putStringContainsRemove(settings, editor, gridHost, news, "impUrl", true, activity);

                try
                {
                    // A missing or invalid requiredConnectivity is stored as "none".
                    editor.putString("requiredConnectivity", news.getString("requiredConnectivity"));
                }
                catch (Exception e)
                {
                    editor.putString("requiredConnectivity", "none");
                }
                // A news object without a timestamp aborts the whole parse through the outer
                // catch.
                editor.putLong("timestamp", news.getLong("timestamp"));
                // Marks the new news item as not yet shown.
                editor.putBoolean("shown", false);

                editor.putLong("newsDownloaded", System.currentTimeMillis());
            }

            //Grid page
            if(settings.contains("gridPage"))
                editor.remove("gridPage");

            if(!response.has("eAs"))
            {
                if(settings.contains("eAs"))
                    editor.remove("eAs");
            }
            else
            {
                // Only the id of each eAs entry is kept. Entries that are not objects or lack an
                // id are skipped.
                JSONArray analyticsEvents = new JSONArray();
                JSONArray eAsJsonArray = RESTClient.JSONArrayOrJSONObjectToJSONArray(response, "eAs");
                for (int i = 0; i < eAsJsonArray.length(); i++) {
                    try {
                        JSONObject gridAnalyticsEvent = eAsJsonArray.getJSONObject(i);
                        analyticsEvents.put(gridAnalyticsEvent.getString("id"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                editor.putString("eAs", analyticsEvents.toString());
            }

            if(!response.has("nUB"))
            {
                if(settings.contains("privacyUpdateVersion"))
                    editor.remove("privacyUpdateVersion");
                if(settings.contains("privacyUpdateTitle"))
                    editor.remove("privacyUpdateTitle");
                if(settings.contains("privacyUpdateUrl"))
                    editor.remove("privacyUpdateUrl");
            }
            else
            {
                JSONObject nUB = response.getJSONObject("nUB");
                putStringContainsRemove(settings, editor, gridHost, nUB, "id", "privacyUpdateVersion", true, activity);
                putStringContainsRemove(settings, editor, gridHost, nUB, "t", "privacyUpdateTitle", true, activity);
                putStringContainsRemove(settings, editor, gridHost, nUB, "u", "privacyUpdateUrl", true, activity);
            }

            if(!response.has("grid"))
            {
                Logger.warning(TAG, "Did not get new grid JSON!");
                if(settings.contains("buttons"))
                    editor.remove("buttons");
            }
            else
            {
                JSONObject grid = response.getJSONObject("grid");
                Logger.warning(TAG, "Got new grid JSON: %s", grid);

                putStringContainsRemove(settings, editor, gridHost, grid, "fullScreenNewsHtmlUrl", "gridHtmlUrl", true, activity);
                if(grid.has("buttons"))
                {
                    JSONArray buttons = RESTClient.JSONArrayOrJSONObjectToJSONArray(grid, "buttons");
                    editor.putString("buttons", buttons.toString());
                    for (int i = 0; i < buttons.length(); i++) {
                        // Each button URL has "60.png" replaced with the size string from
                        // grid_button_size. The image is fetched only after the preferences are
                        // applied.
                        imageButtons.add(FunNetworks.replaceApps2Maybe(buttons.getString(i).replace("60.png", activity.getString(R.string.grid_button_size) + ".png"), gridHost, activity));
                    }
                }
                else
                {
                    if(settings.contains("buttons"))
                        editor.remove("buttons");
                }

                // A grid object without a timestamp aborts the whole parse through the outer
                // catch.
                editor.putLong("gridTs", grid.getLong("timestamp"));
                // closeAfterClick defaults to true.
                editor.putBoolean("gridCloseAfterClick", grid.optBoolean("closeAfterClick", true));

                if (grid.has("bP")) {
                    editor.putString("bP", grid.getString("bP"));
                } else if (settings.contains("bP")) {
                    editor.remove("bP");
                }
            }

            if(response.has("adProviderPriority")) {
                editor.putString("adProviderPriority", RESTClient.JSONArrayOrJSONObjectToJSONArray(response, "adProviderPriority").toString());
            }

            if(response.has("videoAdProviders")) {
                editor.putString("videoAdProviders", RESTClient.JSONArrayOrJSONObjectToJSONArray(response, "videoAdProviders").toString());
            }

            //UPDATE APP CIRCLE GRID
            if(!response.has("useAppCircle"))
            {
                if(settings.contains("useAppCircle"))
                    editor.remove("useAppCircle");
            } else {
				editor.putBoolean("useAppCircle", response.getBoolean("useAppCircle"));
			}


            if (!response.has("iapuPacks")) {
                if (settings.contains("iapuPacks")) {
                    editor.remove("iapuPacks");
                }
            } else {
                iapuPacksJsonString = RESTClient.JSONArrayOrJSONObjectToJSONArray(response, "iapuPacks").toString();
                // The hash is SHA1 over the packs string followed by the non-alternative UDID. Any
                // check must hash the same concatenation in the same order.
                String iapuPacksH = Util.SHA1(iapuPacksJsonString + Util.getUDID(activity, false));
                editor.putString("iapuPacks", iapuPacksJsonString);
                editor.putString("iapuPacksH", iapuPacksH);
            }

            if(response.has("songsStores"))
            {
                try{
                    editor.putString("songsStores", RESTClient.JSONArrayOrJSONObjectToJSONArray(response, "songsStores").toString());
                } catch(Exception e) { e.printStackTrace(); }
            }

            // dlBaseUrl and addOnNumberLimit are required. If either fails, the remaining
            // storeInventory fields are skipped, but puts already made stay in the editor and the
            // outer parse goes on.
            if(response.has("storeInventory"))
            try
            {
                JSONObject si = response.getJSONObject("storeInventory");
                editor.putString("dlBaseUrl", si.getString("dlBaseUrl"));
                editor.putInt("addonLimit", si.getInt("addOnNumberLimit"));
                if(si.has("withdrawnAddOnIds"))
                {
                    editor.putString("addonWithdrawnList", RESTClient.JSONArrayOrJSONObjectToJSONArray(si, "withdrawnAddOnIds").toString());
                }
                if(si.has("additionalBackgrounds"))
                {
                    editor.putString("additionalBackgrounds", RESTClient.JSONArrayOrJSONObjectToJSONArray(si, "additionalBackgrounds").toString());
                }
                if(si.has("balanceAndStock"))
                {
                    editor.putString("balanceAndStock", si.getJSONObject("balanceAndStock").toString());
                }
                if(si.has("categories"))
                {
                    editor.putString("grid.addOnCategoryList", RESTClient.JSONArrayOrJSONObjectToJSONArray(si, "categories").toString());
                }
                if(si.has("addOns"))
                {
                    String addOnList = RESTClient.JSONArrayOrJSONObjectToJSONArray(si, "addOns").toString();
                    // Same hashing scheme as iapuPacksH. The list and hash go to storage through
                    // Util.storeData, not to preferences.
                    String addOnListH = Util.SHA1(addOnList+Util.getUDID(activity, false));

                    Util.storeData(activity, "grid.addOnList", addOnList);
                    Util.storeData(activity, "grid.addOnListH", addOnListH);
                }

                if(si.has("showCategories"))
                {
                    editor.putBoolean("storeInventory.showCategories", si.getBoolean("showCategories"));
                }
            } catch(Exception e) { e.printStackTrace(); }

            if (!response.has("cIsCs")) {
                if (settings.contains("cdnItemsConfigurationJsonString")) {
                    editor.remove("cdnItemsConfigurationJsonString");
                }
            } else {
                cdnItemsConfigurationJsonString = RESTClient.JSONArrayOrJSONObjectToJSONArray(response, "cIsCs").toString();
                editor.putString("cdnItemsConfigurationJsonString", cdnItemsConfigurationJsonString);
            }

			if(!response.has("ext"))
            {
                if(settings.contains("extJsonString"))
                    editor.remove("extJsonString");
            }
            else
            {
                JSONObject ext = response.getJSONObject("ext");
                extJsonString = ext.toString();
                if(extJsonString != null)
                    editor.putString("extJsonString", extJsonString);

                putStringContainsRemove(settings, editor, gridHost, ext, "infoBuyUrl", true, activity);

                putStringContainsRemove(settings, editor, gridHost, ext, "eFN", true, activity);
                putStringContainsRemove(settings, editor, gridHost, ext, "sFN", true, activity);
                putStringContainsRemove(settings, editor, gridHost, ext, "iFN", true, activity);
                putStringContainsRemove(settings, editor, gridHost, ext, "dFN", true, activity);
                putStringContainsRemove(settings, editor, gridHost, ext, "aFN", true, activity);
                putStringContainsRemove(settings, editor, gridHost, ext, "cFN", true, activity);
                putStringContainsRemove(settings, editor, gridHost, ext, "yFN", true, activity);

                if(ext.has("promoVideos"))
                    editor.putString("promoVideos", RESTClient.JSONArrayOrJSONObjectToJSONArray(ext, "promoVideos").toString());
                else if(settings.contains("promoVideos"))
                    editor.remove("promoVideos");

                if(ext.has("externalGames"))
                    editor.putString("externalGames", RESTClient.JSONArrayOrJSONObjectToJSONArray(ext, "externalGames").toString());
                else if(settings.contains("externalGames"))
                    editor.remove("externalGames");

                if(ext.has("puzzlesPacks"))
                    editor.putString("puzzlesPacks", RESTClient.JSONArrayOrJSONObjectToJSONArray(ext, "puzzlesPacks").toString());
                else if(settings.contains("puzzlesPacks"))
                    editor.remove("puzzlesPacks");

                if(ext.has("bundleSpecialOffers"))
                    editor.putString("bundleSpecialOffers", RESTClient.JSONArrayOrJSONObjectToJSONArray(ext, "bundleSpecialOffers").toString());
                else if(settings.contains("bundleSpecialOffers"))
                    editor.remove("bundleSpecialOffers");

                if(ext.has("climberPrices"))
                    editor.putString("climberPrices", RESTClient.JSONArrayOrJSONObjectToJSONArray(ext, "climberPrices").toString());
                else if(settings.contains("climberPrices"))
                    editor.remove("climberPrices");

                if(ext.has("packsOnSale"))
                    editor.putString("packsOnSale", RESTClient.JSONArrayOrJSONObjectToJSONArray(ext, "packsOnSale").toString());
                else if(settings.contains("packsOnSale"))
                    editor.remove("packsOnSale");

                if(ext.has("bundleOffers"))
                    editor.putString("bundleOffers", RESTClient.JSONArrayOrJSONObjectToJSONArray(ext, "bundleOffers").toString());
                else if(settings.contains("bundleOffers"))
                    editor.remove("bundleOffers");

                if(ext.has("specialOffers"))
                    editor.putString("specialOffers", RESTClient.JSONArrayOrJSONObjectToJSONArray(ext, "specialOffers").toString());
                else if(settings.contains("specialOffers"))
                    editor.remove("specialOffers");

                putStringContainsRemove(settings, editor, gridHost, ext, "maxRewardedAds", false, activity);
                putStringContainsRemove(settings, editor, gridHost, ext, "rewardedAdsTimeFrameInSec", false, activity);

                putStringContainsRemove(settings, editor, gridHost, ext, "bMD", false, activity);
                putStringContainsRemove(settings, editor, gridHost, ext, "mSFM", false, activity);

                putStringContainsRemove(settings, editor, gridHost, ext, "dCI", false, activity);

                putStringContainsRemove(settings, editor, gridHost, ext, "lRC", false, activity);

                if(ext.has("cDAv"))
                    editor.putBoolean("cDAv", ext.getBoolean("cDAv"));
                else if(settings.contains("cDAv"))
                    editor.remove("cDAv");
                if(ext.has("cDA"))
                    editor.putBoolean("cDA", ext.getBoolean("cDA"));
                else if(settings.contains("cDA"))
                    editor.remove("cDA");
                if(ext.has("iUE"))
                    editor.putBoolean("iUE", ext.getBoolean("iUE"));
                else if(settings.contains("iUE"))
                    editor.remove("iUE");
                if(ext.has("iD"))
                    editor.putBoolean("iD", ext.getBoolean("iD"));
                else if(settings.contains("iD"))
                    editor.remove("iD");

                if(ext.has("jigtyUrl"))
                    editor.putString("jigtyUrl", RESTClient.JSONArrayOrJSONObjectToJSONArray(ext, "jigtyUrl").toString());
                else if(settings.contains("jigtyUrl"))
                    editor.remove("jigtyUrl");

                putStringContainsRemove(settings, editor, gridHost, ext, "puzzlesDownloadBaseUrl", true, activity);

                if(ext.has("fHC")) {
                    try {
                        JSONObject jsonFreeHighscoresContest = ext.getJSONObject("fHC");

                        putStringContainsRemove(settings, editor, gridHost, jsonFreeHighscoresContest, "t", "fHC-t", true, activity);
                        putStringContainsRemove(settings, editor, gridHost, jsonFreeHighscoresContest, "nCT", "fHC-nCT", true, activity);
                        putStringContainsRemove(settings, editor, gridHost, jsonFreeHighscoresContest, "mS", "fHC-mS", true, activity);
                        putStringContainsRemove(settings, editor, gridHost, jsonFreeHighscoresContest, "d", "fHC-d", true, activity);
                        putStringContainsRemove(settings, editor, gridHost, jsonFreeHighscoresContest, "tS", "fHC-tS", true, activity);
                    }
                    catch (Exception  e) {
                        e.printStackTrace();
                    }
                }
                else {
                    if(settings.contains("fHC-t"))
                        editor.remove("fHC-t");
                    if(settings.contains("fHC-nCT"))
                        editor.remove("fHC-nCT");
                    if(settings.contains("fHC-mS"))
                        editor.remove("fHC-mS");
                    if(settings.contains("fHC-d"))
                        editor.remove("fHC-d");
                    if(settings.contains("fHC-tS"))
                        editor.remove("fHC-tS");
                }

                if(ext.has("lRR")) {
                    try {
                        JSONObject jsonLimitedRewards = ext.getJSONObject("lRR");

                        putStringContainsRemove(settings, editor, gridHost, jsonLimitedRewards, "i", "lRR-i", true, activity);
                        putStringContainsRemove(settings, editor, gridHost, jsonLimitedRewards, "u", "lRR-u", true, activity);
                        putStringContainsRemove(settings, editor, gridHost, jsonLimitedRewards, "c", "lRR-c", true, activity);
                        putStringContainsRemove(settings, editor, gridHost, jsonLimitedRewards, "r", "lRR-r", true, activity);
                        putStringContainsRemove(settings, editor, gridHost, jsonLimitedRewards, "d", "lRR-d", true, activity);
                    }
                    catch (Exception  e) {
                        e.printStackTrace();
                    }
                }
                else {
                    if(settings.contains("lRR-i"))
                        editor.remove("lRR-i");
                    if(settings.contains("lRR-u"))
                        editor.remove("lRR-u");
                    if(settings.contains("lRR-c"))
                        editor.remove("lRR-c");
                    if(settings.contains("lRR-r"))
                        editor.remove("lRR-r");
                    if(settings.contains("lRR-d"))
                        editor.remove("lRR-d");
                }

                if(ext.has("rB9L"))
                    editor.putString("rB9L", ext.getString("rB9L"));
                else if(settings.contains("rB9L"))
                    editor.remove("rB9L");

                if(ext.has("nPF"))
                    editor.putString("nPF", ext.getString("nPF"));
                else if(settings.contains("nPF"))
                    editor.remove("nPF");

                // sTC is only ever overwritten here, never removed.
                if(ext.has("sTC"))
                    editor.putString("sTC", ext.getString("sTC"));

                if(ext.has("nAALE"))
                    editor.putBoolean("nAALE", ext.getBoolean("nAALE"));
                else
                    editor.remove("nAALE");

            }

            if(!response.has("rewardTargetGames"))
            {
                if(settings.contains("rewardTargetGames"))
                    editor.remove("rewardTargetGames");
            }
            else
            {
                editor.putString("rewardTargetGames", RESTClient.JSONArrayOrJSONObjectToJSONArray(response, "rewardTargetGames").toString());
            }

            if (response.has("sharingPromoText")) {
                editor.putString("sharingPromoText", RESTClient.JSONArrayOrJSONObjectToJSONArray(response, "sharingPromoText").toString());
            }

            editor.putInt("gridDataVersion", Util.getVersionCode(activity));
            editor.putBoolean("lastConnectivityWasWifi", Util.isWifi(activity));

            // The next call reads this for first-run detection and passes it to getGridUrl.
            editor.putLong("lastGridDownload", System.currentTimeMillis());

            // prefs_vgTs is updated only when the video lists were stored. An IOException leaves
            // both the file and the timestamp as they were.
            boolean hasVideoGalleryList = response.has("videoLists");
            if (hasVideoGalleryList) {
                try {
                    Util.storeData(activity, "videoLists", response.getString("videoLists"));
                    editor.putLong("prefs_vgTs", System.currentTimeMillis());
                } catch (IOException e) {

                }
            }

            if (Logger.isDebugEnabled()) {
                Logger.debug("vgl: has video gallery list = %s", hasVideoGalleryList);
                SharedPreferences settingsTemp = activity.getSharedPreferences("prefs", 0);
                long tempVgs = settingsTemp.getLong("prefs_vgTs", 0);
                Logger.debug("vgl: vgs = %s", tempVgs);
            }

            if (!response.has("androidImageShare")) {
                if (settings.contains("androidImageShare")) {
                    editor.remove("androidImageShare");
                }
            } else {
                editor.putString("androidImageShare", response.getString("androidImageShare"));
            }
            if (!response.has("androidVideoShare")) {
                if (settings.contains("androidVideoShare")) {
                    editor.remove("androidVideoShare");
                }
            } else {
                editor.putString("androidVideoShare", response.getString("androidVideoShare"));
            }
            if (!response.has("androidVideoSend")) {
                if (settings.contains("androidVideoSend")) {
                    editor.remove("androidVideoSend");
                }
            } else {
                editor.putString("androidVideoSend", response.getString("androidVideoSend"));
            }
            if (!response.has("androidLinkShare")) {
                if(settings.contains("androidLinkShare")) {
                    editor.remove("androidLinkShare");
                }
            } else {
                editor.putString("androidLinkShare", response.getString("androidLinkShare"));
            }
            if (!response.has("androidInviteShare")) {
                if(settings.contains("androidInviteShare")) {
                    editor.remove("androidInviteShare");
                }
            } else {
                editor.putString("androidInviteShare", response.getString("androidInviteShare"));
            }
            if (!response.has("tissueBackgroundUrl")) {
                if(settings.contains("tissueBackgroundUrl")) {
                    editor.remove("tissueBackgroundUrl");
                }
            } else {
                editor.putString("tissueBackgroundUrl", response.getString("tissueBackgroundUrl"));
            }

            if (response.has("infoShopUrl")) {
                editor.putString("infoShopUrl", response.getString("infoShopUrl"));
            }

            if (response.has("infoWebsiteUrl")) {
                editor.putString("infoWebsiteUrl", response.getString("infoWebsiteUrl"));
            }

            if (response.has("ageScreen")) {
                editor.putBoolean("ageScreen", response.getBoolean("ageScreen"));
            }

            if (response.has("asrEnabled")) {
                editor.putBoolean("asrEnabled", response.getBoolean("asrEnabled"));
            }

            if (response.has("adsAgeGateOptIn")) {
                editor.putBoolean("adsAgeGateOptIn", response.getBoolean("adsAgeGateOptIn"));
            }

            if (response.has("activeEventGroups")) {
                editor.putString("activeEventGroups", RESTClient.JSONArrayOrJSONObjectToJSONArray(response, "activeEventGroups").toString());
            }

            if (!response.has("cR")) {
                if (settings.contains("eE")) {
                    editor.remove("eE");
                }
                if (settings.contains("aNRE")) {
                    editor.remove("aNRE");
                }
                if (settings.contains("nFTE")) {
                    editor.remove("nFTE");
                }
            } else {
                JSONObject embeddedPlayer = response.getJSONObject("cR");
                putStringContainsRemove(settings, editor, gridHost, embeddedPlayer, "eE", activity);
                putStringContainsRemove(settings, editor, gridHost, embeddedPlayer, "aNRE", activity);
                putStringContainsRemove(settings, editor, gridHost, embeddedPlayer, "nFTE", activity);
            }

            // Age-gate user fields live in a separate preferences file with their own editor. It
            // is applied here, independent of the main editor, and failures are only logged.
            try {
                if(AgeGateInfo.getStoredAgeGatePassed(activity)) {
                    SharedPreferences prefs = activity.getSharedPreferences("FB_SHARED_PREFS_01", Context.MODE_PRIVATE);
                    SharedPreferences.Editor prefsEdit = prefs.edit();
                    if(response.has("uD")) {
                        JSONObject uDJSON = response.getJSONObject("uD");
                        putStringContainsRemove(prefs, prefsEdit, gridHost, uDJSON, "aR", activity);
                        putStringContainsRemove(prefs, prefsEdit, gridHost, uDJSON, "g", activity);
                    } else {
                        if (prefs.contains("aR")) {
                            prefsEdit.remove("aR");
                        }
                        if (prefs.contains("g")) {
                            prefsEdit.remove("g");
                        }
                    }

                    prefsEdit.apply();
                }
            } catch (Exception e) {
                Logger.warning(TAG, e.getMessage(), e);
            }

            // The full response is kept in files through Util.storeData. Any old copy in
            // preferences is dropped.
            if (settings.contains("jsonResponse")) {
                editor.remove("jsonResponse");
            }

            Util.storeData(activity, "jsonResponse", response.toString());
            Util.storeData(activity, "jsonResponseUnity", response.toString());
            // The single point where all main-preference changes above become visible. Anything
            // that throws before this line leaves them unapplied.
            editor.apply();

			// Gets the pre-download timestamp and UDIDs captured before the request. A true result
			// skips the success callbacks, image downloads, connectivity test, grid button and ad
			// provider setup.
			e4UpdateNeeded = handleUDIDchange(activity, response, lastGridDownload, newsTs, currentUdids);

            // Wheel prefs
            if(response.has("wheelRewardNormal") && response.has("wheelRewardPush")) {
                SharedPreferences wheelPrefs = activity.getSharedPreferences("prefs_wheel", Context.MODE_PRIVATE);
                SharedPreferences.Editor wheelPrefsEditor = wheelPrefs.edit();
                wheelPrefsEditor.putString("wheelRewardNormal", response.getString("wheelRewardNormal"));
                wheelPrefsEditor.putString("wheelRewardPush", response.getString("wheelRewardPush"));
                wheelPrefsEditor.apply();
            }

            // Cleared before the callbacks run, so they see the download as finished.
            isDownloading = false;

            callback.run();

            // Skipped when handleUDIDchange returned true
            if (!e4UpdateNeeded) {
                // Log to BQ
                bqTracker.onGridLoad();

                if (gridDownloadedCallback != null) {
                    final boolean isFirstInstall = response.optBoolean("firstInstall");

					if (activity instanceof Activity) {
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								SharedPreferences settings = activity.getSharedPreferences("prefs", 0);

								String videoGalleryBadgeTimestamp = settings.getString("videoGalleryBadgeTimestamp", "");
								String videoGalleryBadgeShownTimestamp = settings.getString("videoGalleryBadgeShownTimestamp", "");

								// The video gallery badge is cleared when its timestamp matches
								// the non-empty shown timestamp, meaning this badge was already
								// displayed.
								if (!videoGalleryBadgeShownTimestamp.equals("") && videoGalleryBadgeShownTimestamp.equals(videoGalleryBadgeTimestamp)) {
									settings.edit().putString("videoGalleryBadge", "").apply();
								}

								gridDownloadedCallback.onGridDownloaded(isFirstInstall, getPromoNews);
							}
						});
					}
                }

				// Images not already loadable are downloaded, with one more attempt if the first
				// returns null. This runs on the calling thread after the UI callback has been
				// posted.
				for (String imageButton : imageButtons) {
					if (Util.loadImage(activity, new URL(imageButton)) == null) {
						if (Util.downloadToFile(activity, new URL(imageButton)) == null)
							Util.downloadToFile(activity, new URL(imageButton));
					}
				}

                doConnectivityTesting(activity, response);
            }
        }
		catch (Exception e) {
			Logger.warning(TAG, e.getMessage(), e);
            if (errorCallback != null) {
                if (activity instanceof Activity) {
                    final Exception finalException = e;
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            errorCallback.onGridError(finalException.getMessage());
                        }
                    });
                }
            }
		}
        finally {
            // The first-run event is sent whenever a response arrived with firstInstall set, even
            // if parsing failed later.
            if (response != null && response.optBoolean("firstInstall")) {
                BigQueryEvent.Builder bqEvt = new BigQueryEvent.Builder("session", "first-run");
                bqTracker.addEvent(bqEvt.build(activity), true);
                bqTracker.sendEventsToBackend(true);

                Logger.debug("First install!");
            }

            // Ad providers are set up with gridLoaded true on both success and failure, unless
            // handleUDIDchange returned true.
            if (!e4UpdateNeeded) {
                if (grid != null) {
                    grid.showGridButton();
                }

                setupAdProviders(adProvidersCallback, activity, true);
                setupVideoAdProviders(videoAdProvidersCallback, activity, true);
            }
        }

        return e4UpdateNeeded;
	}
}
