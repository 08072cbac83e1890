/*
 * Builds what a VastAdController needs and records what comes back. It provides a set-up activity
 * and an HTTP server on a free loopback port that logs each request into hits. It also provides a
 * VAST 3.0 inline document whose trackers and clicks all point at that server, a 64-byte media
 * file and the config map. As the AdLoadListener and ClickTracker, it appends each callback to
 * calls. Requests arrive on the server's thread and work runs on a two-thread pool, so both lists
 * are synchronized and pump sleeps between looper steps. close stops the server and the pool.
 */
package welrenex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The host's part around a VastAdController, for the example and the tests: an activity, a
 * loopback tracker server on 127.0.0.1, a local media file, the VAST document, a listener that
 * records its calls, and a pump for the main looper and the worker threads.
 */
class VastHost implements AdLoadListener, ClickTracker {

    /**
     * Taken through setup at construction, so the activity is resumed and can take a content view.
     */
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Filled by the server's thread and read by the test thread; readers copy it before iterating.
     */
    final List<String> hits = Collections.synchronizedList(new ArrayList<String>());
    final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Handed to each controller; shutdownNow in close interrupts whatever is still running on it.
     */
    final ExecutorService pool = Executors.newFixedThreadPool(2);
    final HttpServer server;
    final String base;
    final boolean print;
    /**
     * Null until the controller calls onLoaded.
     */
    AdListener2 adListener;
    int clicks;

    VastHost(boolean print) throws IOException {
        this.print = print;
        // Port 0 lets the system pick a free port; a backlog of 0 uses the default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // One handler for every path. Each request is logged as "tracker GET " followed by its
        // path and query, whatever the method.
        server.createContext("/", exchange -> {
            record(hits, "tracker GET " + exchange.getRequestURI());
            // 204 with length -1 sends no body, so the exchange can be closed right away.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** A linear ad whose trackers all point at the loopback server. */
    String vast(String mediaUrl) {
        // The impression carries [TIMESTAMP] inside CDATA and each tracker carries [ADPLAYHEAD].
        // The 4 s Duration matches the 4000 ms the tests pass to play.
        return "<VAST version=\"3.0\"><Ad id=\"1\"><InLine><AdSystem>local</AdSystem><AdTitle>t</AdTitle>"
                + "<Impression><![CDATA[" + base + "/imp?ts=[TIMESTAMP]]]></Impression>"
                + "<Creatives><Creative><Linear><Duration>00:00:04</Duration><TrackingEvents>"
                + track("start") + track("firstQuartile") + track("midpoint") + track("thirdQuartile")
                + track("complete") + track("close")
                + "</TrackingEvents><VideoClicks><ClickThrough>" + base + "/landing</ClickThrough>"
                + "<ClickTracking>" + base + "/click</ClickTracking></VideoClicks>"
                + "<MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"320\" height=\"240\">"
                + mediaUrl + "</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";
    }

    private String track(String event) {
        // For "midpoint" this gives a Tracking element holding base + "/midpoint?at=[ADPLAYHEAD]".
        return "<Tracking event=\"" + event + "\">" + base + "/" + event + "?at=[ADPLAYHEAD]</Tracking>";
    }

    /** A few bytes standing for the video (Robolectric decodes none). */
    String mediaFile() throws IOException {
        // Writes 64 zero bytes and returns a file: URI; deleteOnExit removes the file when the JVM
        // exits.
        File file = File.createTempFile("vast-ad", ".mp4");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[64]);
        }
        return file.toURI().toString();
    }

    Map<String, String> config(String vastBody) {
        Map<String, String> config = new HashMap<>();
        config.put("VAST_BODY", vastBody);
        // Server-side click URLs as a JSON array with a single /server-click entry.
        config.put("CLICK_URLS", "[\"" + base + "/server-click\"]");
        return config;
    }

    VastAdController controller(Map<String, String> config) throws VastException {
        // A fresh environment per controller, whose scheduler posts to the main thread that pump
        // steps.
        AdEnvironment environment = new AdEnvironment(new Scheduler(new MainThreadHandler()), OmPartnerId.create("host", "1.0"));
        return new VastAdController(activity, environment, config, this, pool);
    }

    VideoPlayerView video() {
        return activity.findViewById(ResourceIds.VIDEO_VIEW);
    }

    /** Plays the shown ad like a device: the video starts, then its position moves to the end. */
    void play(int durationMs, int untilMs) {
        // Waits for the view, sets the duration the shadow will report, then waits for playback to
        // begin.
        pump(() -> video() != null);
        shadowOf(video()).setDuration(durationMs);
        pump(() -> video().isPlaying());
        // Steps a quarter of the duration at a time: with 4000 and 4000 it seeks to 1000, 2000,
        // 3000 and 4000; an untilMs below durationMs/4 seeks nowhere.
        for (int position = durationMs / 4; position <= untilMs; position += durationMs / 4) {
            video().seekTo(position);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /** Runs the main looper, 100 ms at a time, and lets the other threads work, until the condition holds. */
    void pump(BooleanSupplier condition) {
        // At most 500 rounds of 100 ms looper time, about 50 s, each with 10 ms of real sleep so
        // the server and pool threads can run.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Checks once more, so a timeout fails with the calls and trackers seen so far.
        assertTrue("timed out; calls " + calls + ", trackers " + hits, condition.getAsBoolean());
    }

    void close() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
        pool.shutdownNow();
    }

    private void record(List<String> list, String entry) {
        list.add(entry);
        if (print) {
            System.out.println(entry);
        }
    }

    @Override
    public void onLoaded(AdViewHolder holder, AdListener2 adListener, TrackingUrlBuilder trackingUrls) {
        record(calls, "onLoaded");
        this.adListener = adListener;
        // Calls onPrepare and then sets the holder's view as the activity content, which is where
        // video() looks it up by id.
        adListener.onPrepare();
        activity.setContentView(holder.getView());
    }

    @Override
    public void onStarted() {
        record(calls, "onStarted");
    }

    @Override
    public void onFinished(boolean dismissed) {
        record(calls, "onFinished(" + dismissed + ")");
    }

    @Override
    public void onFailure(VastException e) {
        record(calls, "onFailure(" + e.getMessage() + ")");
    }

    @Override
    public void trackClick() {
        // Counts the calls, so a test can check that a double tap tracked only once.
        clicks++;
        record(calls, "trackClick");
    }
}
