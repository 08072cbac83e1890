/*
 * Seeds a stored summary from a previous session, then starts the summary handler with an events
 * tracker that posts to a local stub server. The test records this session's ad events and sends
 * twice. It then checks that the server got exactly one "ad-summary" event, carrying the stored
 * summary unchanged. After a save, the file must hold only this session's counts. As the two final
 * assertions show, each count array is ordered request, load, impression, click, reward.
 */
package com.ixtenix.ads;

import static com.ixtenix.vessel.VesselRun.pump;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.summary.AdSummaryEventFileHandler;
import com.ixtenix.funnetworks.FunNetworks;
import com.ixtenix.funnetworks.analytics.bigquery.BigQueryEvent;
import com.ixtenix.funnetworks.analytics.bigquery.BigQueryTracker;
import com.ixtenix.funnetworks.util.Util;
import com.ixtenix.stubserver.GameServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The ad summary of a session after one: the last session's counts go out as one event, this
 * session's are counted and kept for the next.
 */
@RunWith(RobolectricTestRunner.class)
public class AdSummaryTest {

    /**
     * Names a banner provider that only this JSON has, so its absence after the save shows the old
     * session was replaced rather than merged.
     */
    private static final String LAST_SESSION = "{\"banner\":{\"o7hb\":[3,2,2,1,0]},\"interstitial\":{},\"video\":{},\"nativeAd\":{}}";

    @Test
    public void theLastSessionGoesOutOnceAndThisOneIsKept() throws Exception {
        GameServer server = new GameServer();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Points event posting at the stub server before the tracker is built.
            FunNetworks.setEventsUrl(app, server.url() + "/rest/data/1/events");
            // Must be stored before init, which is where the last session's summary is read and
            // sent on.
            Util.storeData(app, "adSummary.json", LAST_SESSION);
            BigQueryTracker tracker = new BigQueryTracker(app);
            AdSummaryEventFileHandler summary = new AdSummaryEventFileHandler();
            summary.init(tracker, app);

            summary.onRequest(O7AdType.REWARDED, "VungleClips");
            summary.onLoad(O7AdType.REWARDED, "VungleClips");
            summary.onImpression(O7AdType.REWARDED, "VungleClips");
            summary.onReward(O7AdType.REWARDED, "VungleClips");
            tracker.sendEventsToBackend(true);
            summary.onClick(O7AdType.BANNER, "o7offline");
            // A marker event queued after everything else; once it reaches the server, the poll
            // below takes the earlier sends as done.
            tracker.addEvent(new BigQueryEvent.Builder("test", "last").build(app), true);
            tracker.sendEventsToBackend(true);
            pump(() -> server.events().toString().contains("\"last\""));

            List<JSONObject> sent = new ArrayList<>();
            for (String batch : server.events()) {
                JSONArray events = new JSONArray(batch);
                for (int i = 0; i < events.length(); i++) {
                    if (events.getJSONObject(i).getString("eId").equals("ad-summary")) {
                        sent.add(events.getJSONObject(i));
                    }
                }
            }
            // Two sends still yield a single summary event, so the last session's summary is
            // queued once per init.
            assertEquals(1, sent.size());
            assertEquals(LAST_SESSION, sent.get(0).getString("data"));
            assertFalse(sent.get(0).has("p3")); // not the first run

            summary.saveAdSummaryData();
            JSONObject kept = new JSONObject(Util.retrieveData(app, "adSummary.json"));
            // The four rewarded calls give [1,1,1,0,1]: request, load, impression, no click,
            // reward. Rewarded ads are counted under "video".
            assertEquals("[1,1,1,0,1]", kept.getJSONObject("video").getJSONArray("VungleClips").toString());
            // The one banner click fills only the fourth slot, the click count.
            assertEquals("[0,0,0,1,0]", kept.getJSONObject("banner").getJSONArray("o7offline").toString());
            assertFalse(kept.getJSONObject("banner").has("o7hb"));
        } finally {
            server.stop();
        }
    }
}
