/*
 * Counts ad requests, loads, impressions, clicks and rewards per ad type and partner, keeps the
 * counts in a JSON file in app storage, and reports them once per session as an ad-summary
 * BigQuery event. init must run first: it reads the file left by the previous session into
 * preAdSummaryData and starts a fresh counter set. Each event callback then tries to send the
 * report before it counts. The report carries the previous session's counts when a file was read,
 * otherwise the current ones. saveAdSummaryData writes the current counts back to the file for the
 * next init.
 */
package com.ixtenix.ads.summary;

import android.content.Context;

import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.funnetworks.analytics.bigquery.BigQueryEvent;
import com.ixtenix.funnetworks.analytics.bigquery.BigQueryTracker;
import com.ixtenix.funnetworks.grid.GridManager;
import com.ixtenix.funnetworks.util.Logger;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import junit.framework.Assert;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.map.ObjectMapper;

public class AdSummaryEventFileHandler implements AdSummaryEventHandler {

    private static final String TAG = Logger.createTag(AdSummaryEventFileHandler.class);

    /**
     * Counts read from the file at init, sent in place of the current counts when present.
     */
    private static AdSummaryData preAdSummaryData;

    /**
     * Current counts, static so they are shared across instances.
     */
    static AdSummaryData adSummaryData;
    /**
     * Field visibility ANY makes Jackson read and write the private maps of AdSummaryData
     * directly, so their field names become the JSON keys.
     */
    private static ObjectMapper mapper = new ObjectMapper().setVisibility(JsonMethod.FIELD, JsonAutoDetect.Visibility.ANY);
    /**
     * Stays true only when init found no stored data, and then the event is marked with p3 = 1.
     */
    private boolean mFirstRun = true;
    private boolean alreadySent = false;
    private BigQueryTracker mBigQueryTracker;
    private Context mContext;
    static final String SUMMARY_EVENT_FILE_NAME = "adSummary.json";

    /**
     * Static, so only the first instance's init runs; later instances return early with a null
     * tracker and context, which makes their sendAdSummary do nothing.
     */
    private static boolean isInitialized = false;

    @Override
    public void init(BigQueryTracker bigQueryTracker, Context context) {
        if(isInitialized) {
            Logger.warning(TAG, "Already initialized");
            return;
        }

        mBigQueryTracker = bigQueryTracker;
        mContext = context;

        // The file is read only when no counts exist yet in this process.
        if(adSummaryData==null) {
            adSummaryData = getAdSummaryDataFromFile(context);
            preAdSummaryData = adSummaryData;
        }

        if(adSummaryData!=null) {
            mFirstRun = false;
        }

        // Counting restarts from zero; the file's counts survive only as preAdSummaryData.
        adSummaryData = new AdSummaryData();

        isInitialized = true;
    }

    @Override
    public void onRequest(O7AdType adType, String adPartner) {
        Assert.assertTrue("'init()' must be called before the call to this method", isInitialized);
        // Sending comes before counting, so without a stored file the first event is reported with
        // empty maps; e.g. a first onRequest with no file sends empty maps and only then counts
        // the request.
        sendAdSummary();
        adSummaryData.receivedNewEvent(adType, adPartner, Event.REQUEST);
    }

    @Override
    public void onLoad(O7AdType adType, String adPartner) {
        Assert.assertTrue("'init()' must be called before the call to this method", isInitialized);
        sendAdSummary();
        adSummaryData.receivedNewEvent(adType, adPartner, Event.LOAD);
    }

    @Override
    public void onImpression(O7AdType adType, String adPartner) {
        Assert.assertTrue("'init()' must be called before the call to this method", isInitialized);
        sendAdSummary();
        adSummaryData.receivedNewEvent(adType, adPartner, Event.IMPRESSION);
    }

    @Override
    public void onClick(O7AdType adType, String adPartner) {
        Assert.assertTrue("'init()' must be called before the call to this method", isInitialized);
        sendAdSummary();
        adSummaryData.receivedNewEvent(adType, adPartner, Event.CLICK);
    }

    @Override
    public void onReward(O7AdType adType, String adPartner) {
        Assert.assertTrue("'init()' must be called before the call to this method", isInitialized);
        sendAdSummary();
        adSummaryData.receivedNewEvent(adType, adPartner, Event.REWARD);
    }

    @Override
    public void saveAdSummaryData() {
        Assert.assertTrue("'init()' must be called before the call to this method", isInitialized);

        try {
            File file = new File(mContext.getFilesDir(), SUMMARY_EVENT_FILE_NAME);
            AdSummaryData data = adSummaryData;
            // Locks the same object as receivedNewEvent, so a save does not run in the middle of
            // an increment.
            synchronized (data) {
                mapper.writeValue(file, data);
            }
        } catch (IOException e) {
            Logger.error(TAG, "Unable to save adSummaryData object to file", e);
        }
    }

    private void sendAdSummary() {
        if(mBigQueryTracker==null) {
            Logger.warning(TAG, "BigQueryTracker is null. Unable to send event 'ad-summary'");
            return;
        }

        if(mContext==null) {
            Logger.warning(TAG, "Context is null. Unable to send event 'ad-summary'");
            return;
        }

        // alreadySent is set after the first attempt whether or not the backend accepted it, so
        // each instance sends at most once.
        if(alreadySent) {
            Logger.warning(TAG, "Event already sent for this session. Skipping send send event 'ad-summary'");
            return;
        }

        AdSummaryData aDSData = adSummaryData;
        if(preAdSummaryData!=null) {
            aDSData = preAdSummaryData;
        }
        String customData = adSummaryDataToJsonString(aDSData);


        BigQueryEvent.Builder builder = BigQueryEvent.Builder.createBuilder("ad-summary", "ad-summary");

        builder.setElapsedTime(GridManager.getGts(mContext));
        builder.setCustomData(customData);

        if(mFirstRun) {
            builder.setP3(1L);
        }

        BigQueryEvent event = builder.build(mContext);
        mBigQueryTracker.addEvent(event, true);

        boolean success = mBigQueryTracker.sendEventsToBackend(false, true);

        alreadySent = true;

        if(!success) {
            Logger.warning(TAG, "Unable to send event 'ad-summary'. Check logs with TAG: 'BigQueryTracker' for details");
        }
    }

    /**
     * Returns null when the file is missing or cannot be parsed; the no-stored-summary debug line
     * is also logged after a parse error.
     */
    AdSummaryData getAdSummaryDataFromFile(Context context) {
        File file = new File(context.getFilesDir(), SUMMARY_EVENT_FILE_NAME);
        if (file.exists()) {
            try {
                return mapper.readValue(file, AdSummaryData.class);
            } catch (IOException e) {
                Logger.error(TAG, "Unable to get stored ad summary from file '%s'", SUMMARY_EVENT_FILE_NAME, e);
            }
        }
        Logger.debug(TAG, "No stored ad summary from file '%s'", SUMMARY_EVENT_FILE_NAME);
        return null;
    }

    /**
     * Returns null for null data or on a serialisation error.
     */
    private String adSummaryDataToJsonString(AdSummaryData adsData) {
        if(adsData!=null) {
            try {
                synchronized (adsData) {
                    return mapper.writeValueAsString(adsData);
                }
            } catch (IOException e) {
                Logger.error(TAG, "Unable to convert adSummaryData object to json string", e);
            }
        }
        return null;
    }

    /**
     * Four maps, one per ad type, each from partner name to an array of counters indexed by
     * Event.idx.
     */
    static class AdSummaryData {

        private HashMap<String, long[]> banner = new HashMap<>();
        private HashMap<String, long[]> interstitial = new HashMap<>();
        private HashMap<String, long[]> video = new HashMap<>();
        private HashMap<String, long[]> nativeAd = new HashMap<>();

        synchronized void receivedNewEvent(O7AdType adType, String partner, AdSummaryEventFileHandler.Event event) {
            Logger.debug(AdSummaryEventFileHandler.TAG, "%s type: '%s' partner: '%s'", event.name(), adType.name(), partner);
            // Types without a map are logged and not counted.
            HashMap<String, long[]> map = getMApFromAdType(adType);
            if (map != null) {
                if (!map.containsKey(partner)) {
                    // The array length is the number of Event constants, so each idx must stay
                    // below it.
                    map.put(partner, new long[Event.values().length]);
                }

                long[] tmpArray = map.get(partner);
                synchronized (tmpArray) {
                    tmpArray[event.idx]++;
                }
            } else {
                Logger.warning(AdSummaryEventFileHandler.TAG, "Unknown O7AdType: '%s'", adType.name());
            }
        }

        private HashMap<String, long[]> getMApFromAdType(O7AdType adType) {
            switch (adType) {
                case BANNER:
                    return banner;
                case INTERSTITIAL:
                    return interstitial;
                case REWARDED:
                    // REWARDED counts are stored under the video key.
                    return video;
                case NATIVE_AD:
                    return nativeAd;
            }
            return null;
        }
    }

    /**
     * idx picks the counter slot; e.g. onClick for a banner from partner X increments
     * banner[X][3].
     */
    enum Event {
        REQUEST(0),
        LOAD(1),
        IMPRESSION(2),
        CLICK(3),
        REWARD(4);

        public int idx;

        Event(int idx) {
            this.idx = idx;
        }
    }
}
