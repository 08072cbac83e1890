/*
 * Checks how the key-value store keeps values and answers prefix queries, and pins down where
 * three library entry points currently fail. Each failing test unwinds the exception to its root
 * cause, then asserts its type and the first library frame in its stack. rootOf and firstOwn are
 * the helpers those tests share.
 */
package com.dralatec.traceback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;

import com.dralatec.traceback.attribution.JsonUtils;
import com.dralatec.traceback.attribution.KeyValueStore;

import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TracebackTest {

    /**
     * JUnit makes a new instance for each test, so every test gets a freshly built activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void keyValueStoreKeepsValuesAndQueriesThemByPrefix() {
        KeyValueStore store = new KeyValueStore(activity, "test-store", "key");
        store.put("ev.2", "b");
        // Keys go in out of order, and one key lies outside the "ev." prefix, so the counts below
        // show that the prefix filter leaves out "other".
        store.put("ev.1", "a");
        store.put("ev.3", "c");
        store.put("other", "x");
        assertEquals("a", store.getValue("ev.1"));
        assertEquals(3, store.count("ev."));
        // With a limit of 2, the three "ev." entries come back as two, and those two are ev.1 and
        // ev.2.
        Map<String, String> firstTwo = store.getAllLimited("ev.", 2);
        assertEquals(2, firstTwo.size());
        assertTrue(firstTwo.containsKey("ev.1") && firstTwo.containsKey("ev.2"));
        store.remove("ev.1");
        assertNull(store.getValue("ev.1"));
        assertEquals(2, store.getAll("ev.").size());
        // A second store opened with the same name and key still sees "other", so values outlive
        // the instance that wrote them.
        assertEquals("x", new KeyValueStore(activity, "test-store", "key").getValue("other"));
    }

    @Test
    public void startingStopsAtTheTrackersEmptyStringTable() {
        Throwable root = rootOf(() -> DralatecTraceback.start(activity, "app-key", "user"));
        assertTrue(root instanceof UnsupportedEncodingException);
        assertEquals("com.dralatec.traceback.attribution.EventTracker", root.getStackTrace()[firstOwn(root)].getClassName());
    }

    @Test
    public void theAgentStopsAtDeviceInfosEmptyTable() {
        Throwable root = rootOf(() -> DralatecTraceback.getAgent(activity));
        assertTrue(root instanceof BufferUnderflowException);
        assertEquals("com.dralatec.traceback.attribution.DeviceInfo", root.getStackTrace()[firstOwn(root)].getClassName());
    }

    @Test
    public void truncatingALongValueStopsAtItsEmptyEncodedSuffix() throws Exception {
        JSONObject fields = new JSONObject().put("k", "abcdef");
        // Truncating "abcdef" to a limit of 3 is expected to fail inside decodeString with an
        // index error, not to return a shortened value.
        Throwable root = rootOf(() -> JsonUtils.truncateStrings(fields, 3));
        assertTrue(root instanceof ArrayIndexOutOfBoundsException);
        StackTraceElement own = root.getStackTrace()[firstOwn(root)];
        assertEquals("com.dralatec.traceback.attribution.JsonUtils.decodeString", own.getClassName() + "." + own.getMethodName());
    }

    /**
     * Returns the innermost cause of whatever the call throws; a call that returns normally fails
     * the test.
     */
    private static Throwable rootOf(Runnable call) {
        try {
            call.run();
        } catch (Throwable t) {
            while (t.getCause() != null) {
                t = t.getCause();
            }
            return t;
        }
        fail("the call ran through");
        // Never reached, because fail throws, but the method must still end in a return to
        // compile.
        return null;
    }

    /**
     * Gives the index of the first stack frame in the library's package, or 0 so that the caller
     * reads the top frame.
     */
    private static int firstOwn(Throwable t) {
        StackTraceElement[] trace = t.getStackTrace();
        for (int i = 0; i < trace.length; i++) {
            if (trace[i].getClassName().startsWith("com.dralatec")) {
                return i;
            }
        }
        return 0;
    }
}
