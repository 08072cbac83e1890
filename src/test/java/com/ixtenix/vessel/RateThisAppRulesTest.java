/*
 * Takes one started game through each prompt rule in turn, on the same activity and the same
 * "prefs" store. Each step depends on the ones before it: the session count is raised to 2, the
 * network goes off and back on, the settings are opened and closed, and the prompt is answered
 * "not now" and then refused.
 */
package com.ixtenix.vessel;

import static com.ixtenix.vessel.VesselRun.showing;
import static com.ixtenix.vessel.VesselRun.tap;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtenix.o7vessel.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * When the rating prompt comes: at a round's end only from the second session, online, once a
 * session; on the engine's request unless the settings are open; never again once rated or
 * refused, while "not now" leaves it to come back.
 */
@RunWith(RobolectricTestRunner.class)
public class RateThisAppRulesTest {

    @Rule
    public final VesselRun run = new VesselRun();

    @Test
    public void promptConditions() {
        // The test writes the session count into this store while the activity is running.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        StartupActivity activity = run.start();

        activity.onGameplayEnded(10);
        VesselRun.idle(100);
        assertNull("first session", showing(RateThisAppDialog.class));

        // commit() writes synchronously, so the next round end already sees a count of 2.
        prefs.edit().putInt("vessel_session_count", 2).commit();
        // setOnline() changes the state of the active network info; it is switched back on right
        // after the check.
        VesselRun.setOnline(false);
        activity.onGameplayEnded(10);
        VesselRun.idle(100);
        assertNull("offline", showing(RateThisAppDialog.class));
        VesselRun.setOnline(true);

        activity.showSettings();
        VesselRun.idle(100);
        // The engine's request arrives while the settings dialog is still showing.
        activity.showRateThisAppMaybe();
        VesselRun.idle(100);
        assertNull("settings open", showing(RateThisAppDialog.class));
        tap(showing(SettingsViewDialog.class), R.id.btnCloseSettingsView);

        activity.onGameplayEnded(10);
        VesselRun.idle(100);
        // If the prompt did not come, showing() returns null and the tap throws, so this line also
        // checks that it appeared.
        tap(showing(RateThisAppDialog.class), R.id.btnRateNotNow);
        activity.onGameplayEnded(10);
        VesselRun.idle(100);
        assertNull("once a session", showing(RateThisAppDialog.class));

        // An engine request in the same session still shows the prompt after "not now", unlike the
        // round end above.
        activity.showRateThisAppMaybe();
        VesselRun.idle(100);
        tap(showing(RateThisAppDialog.class), R.id.btnRateDontLikeIt);
        activity.showRateThisAppMaybe();
        VesselRun.idle(100);
        assertNull("refused", showing(RateThisAppDialog.class));
    }
}
