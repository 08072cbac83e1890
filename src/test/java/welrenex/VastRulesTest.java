package welrenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VastRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static String media(String delivery, String type, int width, String name) {
        return "<MediaFile delivery=\"" + delivery + "\" type=\"" + type + "\" width=\"" + width + "\">http://127.0.0.1/"
                + name + "</MediaFile>";
    }

    @Test
    public void parserPicksMediaAndReadsTagUrlsAndVerifications() {
        // Four candidates: a streaming file, an flv, a 1280-wide mp4 and a 480-wide mp4, followed
        // by two wrapper ads in document order.
        String vast = "<VAST version=\"4.1\"><Ad><InLine><Creatives><Creative><Linear><MediaFiles>"
                + media("streaming", "video/mp4", 320, "stream.mp4") + media("progressive", "video/x-flv", 320, "a.flv")
                + media("progressive", "video/mp4", 1280, "big.mp4") + media("progressive", "video/mp4", 480, "near.mp4")
                + "</MediaFiles></Linear></Creative></Creatives><AdVerifications><Verification vendor=\"v\">"
                + "<JavaScriptResource>http://127.0.0.1/v.js</JavaScriptResource><TrackingEvents>"
                + "<Tracking event=\"verificationNotExecuted\">http://127.0.0.1/ne?r=[REASON]</Tracking>"
                + "</TrackingEvents></Verification></AdVerifications></InLine></Ad>"
                + "<Ad><Wrapper><VASTAdTagURI>http://127.0.0.1/a</VASTAdTagURI></Wrapper></Ad>"
                + "<Ad><Wrapper><VASTAdTagURI>http://127.0.0.1/b</VASTAdTagURI></Wrapper></Ad></VAST>";
        VastConfig config = new VastParser(context, new HashMap<>()).parse(vast);

        // the screen is 320 px wide: streaming and non-playable files are passed over
        assertEquals("http://127.0.0.1/near.mp4", config.getMediaFileUrl());
        // The first wrapper's URL is expected as the tag and the second as the fallback.
        assertEquals("http://127.0.0.1/a", config.getVastTagUrl());
        assertEquals("http://127.0.0.1/b", config.getFallbackVastTagUrl());
        // The verifications come back as one value, which VerificationParser parses and then turns
        // into objects.
        List<Verification> verifications = VerificationParser.toVerifications(VerificationParser.parse(config.getAdVerifications()));
        assertEquals(1, verifications.size());
        assertEquals("http://127.0.0.1/v.js", verifications.get(0).getResourceUrl());
        // [REASON] is expected to stay unfilled in the stored tracker.
        assertEquals(Arrays.asList("http://127.0.0.1/ne?r=[REASON]"), config.getVerificationNotExecutedTrackers());
        // A document that is not VAST is expected to give null rather than throw.
        assertNull(new VastParser(context, new HashMap<>()).parse("<html/>"));
    }

    @Test
    public void trackingUrlsGetMacrosAndThePlayheadOnlyOnceShown() {
        // A fixed playhead of 61234 ms, that is 61.234 s, which formats as 00:01:01.234 and
        // encodes to 00%3A01%3A01.234.
        TrackingUrlBuilder builder = new TrackingUrlBuilder(new HashMap<>(), () -> 61234L);
        List<String> urls = Arrays.asList("http://h/p?at=[ADPLAYHEAD]&cb=[CACHEBUSTING]&ts=[TIMESTAMP]", " ", null);

        // Before markShown the blank and null entries are dropped. [ADPLAYHEAD] becomes -1,
        // [CACHEBUSTING] eight digits, and [TIMESTAMP] a date-time with its colons encoded.
        List<String> before = builder.build(urls);
        assertEquals(1, before.size());
        assertTrue(before.get(0), before.get(0).matches("http://h/p\\?at=-1&cb=\\d{8}&ts=\\d{4}-\\d\\d-\\d\\dT[^\\[\\]:]+"));
        builder.markShown();
        assertTrue(builder.build(urls).get(0).startsWith("http://h/p?at=00%3A01%3A01.234&cb="));
    }

    @Test
    public void videoCacheReusesAFileAndKeepsOnlyTheNewest() throws Exception {
        // Three source files holding the single bytes 1, 2 and 3, passed as file: URIs.
        String[] urls = new String[3];
        for (int i = 0; i < 3; i++) {
            File source = File.createTempFile("vast-src", ".mp4");
            source.deleteOnExit();
            try (FileOutputStream out = new FileOutputStream(source)) {
                out.write(i + 1);
            }
            urls[i] = source.toURI().toString();
        }
        // The limit is 2 files. Modification times are pushed back 20 s and 10 s, so by age the
        // order is first, second, third.
        File first = VideoCache.download(context, urls[0], 2);
        first.setLastModified(System.currentTimeMillis() - 20000);
        File second = VideoCache.download(context, urls[1], 2);
        second.setLastModified(System.currentTimeMillis() - 10000);
        // Empties the second source, so a repeat download that fetched again would give a
        // zero-length copy.
        new FileOutputStream(new File(URI.create(urls[1]))).close();
        assertEquals(second, VideoCache.download(context, urls[1], 2));
        assertEquals(1, second.length()); // the emptied source was not fetched again
        // A third download over the limit of 2 is expected to evict the oldest file, first.
        File third = VideoCache.download(context, urls[2], 2);

        assertFalse(first.exists());
        assertTrue(second.exists() && third.exists());
        assertEquals(2, third.getParentFile().listFiles().length);
    }
}
