/*
 * Stores a session count of 1 before the start, ends a round, and taps "rate it now". It then
 * checks that the store page for the app's own package is opened as a view link, that the prompt
 * closes, and that RateThisAppShown is stored as true.
 */
package com.ixtenix.vessel;

import static com.ixtenix.vessel.VesselRun.openedLink;
import static com.ixtenix.vessel.VesselRun.showing;
import static com.ixtenix.vessel.VesselRun.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtenix.o7vessel.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rating prompt at the end of a round, from the second session on. */
@RunWith(RobolectricTestRunner.class)
public class RateThisAppTest {

    @Rule
    public final VesselRun run = new VesselRun();

    @Test
    public void secondSessionRoundEndAsksAndRateItOpensTheStore() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // Written before run.start(), so the count is already in place when the activity starts.
        prefs.edit().putInt("vessel_session_count", 1).commit();
        StartupActivity activity = run.start();

        activity.onGameplayEnded(120);
        VesselRun.idle(100);
        RateThisAppDialog rate = showing(RateThisAppDialog.class);
        assertNotNull(rate);
        tap(rate, R.id.btnRateItNow);
        // openedLink() takes the next started activity and asserts that it is an ACTION_VIEW
        // intent.
        assertEquals("market://details?id=" + activity.getPackageName(), openedLink());
        assertNull(showing(RateThisAppDialog.class));
        // The flag lands in the same "prefs" store the test wrote the count into.
        assertTrue(prefs.getBoolean("RateThisAppShown", false));
    }
}
