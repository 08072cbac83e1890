/*
 * Drives a VastAdController through a VastHost under Robolectric and checks the listener calls and
 * tracker requests the host records. The cases are full playback with dismissal, a click-through,
 * an image companion after the video, a malformed or missing file, a player that never starts, and
 * measurement setup given an empty script. Each test builds its own host, and tearDown clears the
 * OmSdkManager script and closes the host. Because trackers reach the server on its own thread,
 * each check waits through host.pump before asserting.
 */
package welrenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VastAdControllerTest {

    /**
     * Assigned at the start of each test; JUnit makes a fresh test instance per test, so nothing
     * carries over in this field.
     */
    private VastHost host;

    @After
    public void tearDown() {
        // One test sets a script through getInstance; clearing it here keeps it out of the tests
        // that follow.
        OmSdkManager.getInstance(null).setScript(null);
        // Stops the loopback server and the worker pool so their threads do not outlive the test.
        host.close();
    }

    /** The linear trackers received, in order, by name. */
    private List<String> linearHits() {
        List<String> names = new ArrayList<>();
        // Iterates a copy because the server thread may add to the synchronized list during the
        // loop.
        for (String hit : new ArrayList<>(host.hits)) {
            // Strips the prefix and the query: "tracker GET /firstQuartile?at=00%3A00%3A01.000"
            // becomes "firstQuartile", and "/imp?ts=..." becomes "imp", which the next check
            // drops.
            String name = hit.replaceAll("^tracker GET /|\\?.*$", "");
            // Keeps only the five linear progress events, so impressions, close, clicks and
            // companion fetches do not disturb the compared order.
            if (Arrays.asList("start", "firstQuartile", "midpoint", "thirdQuartile", "complete").contains(name)) {
                names.add(name);
            }
        }
        return names;
    }

    /**
     * Prefix match on path and query, so "/click" does not match "/server-click", but
     * "/complete?at=..." must match from the start of the path.
     */
    private boolean hit(String path) {
        for (String h : new ArrayList<>(host.hits)) {
            if (h.startsWith("tracker GET " + path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Calls show first and then adViewShown2 to report the view visible, the same order the
     * example host uses.
     */
    private VastAdController showLocalAd(Map<String, String> config) throws Exception {
        VastAdController controller = host.controller(config);
        controller.show(host);
        controller.adViewShown2();
        return controller;
    }

    @Test
    public void mediaAdPlaysToCompletionThenDismisses() throws Exception {
        host = new VastHost(false);
        showLocalAd(host.config(host.vast(host.mediaFile())));
        // A 4000 ms video played to its end: play seeks to 1000, 2000, 3000 and 4000 ms, with one
        // 100 ms looper step each.
        host.play(4000, 4000);
        // Waits for all five progress trackers, the undismissed finish and the impression, which
        // can arrive after play returns.
        host.pump(() -> linearHits().size() == 5 && host.calls.contains("onFinished(false)") && hit("/imp"));
        assertEquals(Arrays.asList("start", "firstQuartile", "midpoint", "thirdQuartile", "complete"), linearHits());
        // The complete tracker's playhead is expected as 00:00:04.000, URL-encoded, matching the
        // 4000 ms end position.
        assertTrue(hit("/complete?at=00%3A00%3A04.000"));

        // A dismiss after the finish is expected to give a second onFinished, with true, and the
        // close tracker.
        host.adListener.onDismiss();
        host.pump(() -> host.calls.contains("onFinished(true)") && hit("/close"));
        assertEquals(Arrays.asList("onLoaded", "onStarted", "onFinished(false)", "onFinished(true)"), host.calls);
    }

    @Test
    public void clickOpensClickThroughAndFiresClickTrackers() throws Exception {
        host = new VastHost(false);
        showLocalAd(host.config(host.vast(host.mediaFile())));
        // Plays only to 2000 ms (seeks to 1000 and 2000), so the taps land halfway through the
        // video.
        host.play(4000, 2000);
        // Two taps in a row, but the asserts expect one started activity and one trackClick, so
        // the second tap must have no effect.
        host.video().performClick();
        host.video().performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        // getNextStartedActivity removes the intent it returns, so the null check below proves
        // that no second activity was started.
        Intent intent = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(host.base + "/landing", intent.getDataString());
        assertNull(shadowOf(host.activity).getNextStartedActivity());
        assertEquals(1, host.clicks);
        // The click-through is expected to leave the video paused.
        assertFalse(host.video().isPlaying());
        host.pump(() -> hit("/click") && hit("/server-click"));
        assertEquals(Arrays.asList("onLoaded", "onStarted", "onFinished(false)", "trackClick"), host.calls);
    }

    @Test
    public void imageCompanionWithoutASizeReplacesTheFinishedVideo() throws Exception {
        host = new VastHost(false);
        // Inserts a second creative, a PNG companion with no width or height, just before the
        // closing Creatives tag; its URL is on the loopback server, so the fetch shows up in hits.
        Map<String, String> config = host.config(host.vast(host.mediaFile()).replace("</Creatives>",
                "<Creative><CompanionAds><Companion><StaticResource creativeType=\"image/png\">" + host.base
                        + "/companion.png</StaticResource></Companion></CompanionAds></Creative></Creatives>"));
        config.put("COMPANION_AD_IMAGE", "true");
        showLocalAd(config);
        host.play(4000, 4000);
        host.pump(() -> host.calls.contains("onFinished(false)") && hit("/companion.png"));
        // Waits until the video view has left the activity, then searches the whole decor view for
        // an image.
        host.pump(() -> host.video() == null);
        assertNotNull(imageIn(host.activity.getWindow().getDecorView()));
    }

    /**
     * Depth-first search that returns the first ImageView in the tree, or null; for a view that is
     * not a group the loop condition fails at once.
     */
    private static ImageView imageIn(View view) {
        if (view instanceof ImageView) {
            return (ImageView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ImageView found = imageIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void malformedOrUnplayableVastFails() throws Exception {
        host = new VastHost(false);
        try {
            // A truncated document is expected to throw from the constructor, before show is
            // reached.
            host.controller(host.config("<VAST version=\"3.0\"><Ad><InLine>"));
            fail();
        } catch (VastException e) {
            assertEquals("ERROR parsing vast ad", e.getMessage());
        }
        // The document is well formed but names a file that is not in the cache directory;
        // construction succeeds and the failure is expected only after show.
        host.controller(host.config(host.vast(new File(host.activity.getCacheDir(), "missing.mp4").toURI().toString()))).show(host);
        // Expects exactly two calls, since adViewShown2 is never called here.
        host.pump(() -> host.calls.size() == 2);
        assertEquals(Arrays.asList("onLoaded", "onFailure(FILE NOT FOUND)"), host.calls);
    }

    /** A player that cannot play the file: its video never starts. */
    @Implements(VideoView.class)
    public static class UnplayableVideoView extends ShadowVideoView {
        /**
         * An empty start means the shadow never enters its playing state, so the video never
         * begins.
         */
        @Implementation
        @Override
        protected void start() {
        }
    }

    @Test
    @Config(shadows = UnplayableVideoView.class)
    public void mediaThatNeverPlaysFailsAfter30sWithNoStartTracker() throws Exception {
        ShadowChoreographer.setPaused(true); // frames do not move the clock: the checks land on 100 ms steps
        host = new VastHost(false);
        showLocalAd(host.config(host.vast(host.mediaFile())));
        host.pump(() -> host.calls.contains("onStarted") && hit("/imp"));
        // After 29 s of looper time the failure must not have come yet; pump then advances 100 ms
        // at a time until it arrives.
        ShadowLooper.idleMainLooper(29000, TimeUnit.MILLISECONDS);
        assertFalse(host.calls.contains("onFailure(failed to start)"));
        host.pump(() -> host.calls.contains("onFailure(failed to start)"));
        // One more second of looper time and 200 ms of real time give a late start tracker room to
        // show up before the empty check.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Thread.sleep(200);
        assertEquals(Arrays.asList(), linearHits());
        assertEquals(Arrays.asList("onLoaded", "onStarted", "onFailure(failed to start)"), host.calls);
    }

    @Test
    public void failedMeasurementSetupStillPlaysAndDismisses() throws Exception {
        host = new VastHost(false);
        // An empty script, with which this test expects measurement setup to fail while playback
        // still proceeds.
        OmSdkManager.getInstance(null).setScript("");
        Map<String, String> config = host.config(host.vast(host.mediaFile()));
        config.put("OMSDK_ENABLED", "true");
        // One verification whose resource is on the loopback server; its request is not checked.
        config.put("AD_VERIFICATIONS", "[{\"vendor\":\"v\",\"resourceUrl\":\"" + host.base + "/v.js\"}]");
        showLocalAd(config);
        host.play(4000, 4000);
        host.adListener.onDismiss();
        host.pump(() -> host.calls.contains("onFinished(true)") && hit("/imp") && hit("/close"));
        assertEquals(Arrays.asList("onLoaded", "onStarted", "onFinished(false)", "onFinished(true)"), host.calls);
    }
}
