/*
 * Forces the interstitial provider through the debug-menu preference, then shows an interstitial
 * twice. Each round waits for a load, starts the show, opens the activity that was launched,
 * clicks its content and brings the game back. The stored ad summary must then count two
 * impressions for that provider.
 */
package com.ixtenix.ads;

import static com.ixtenix.vessel.VesselRun.pump;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import com.ironsource.sdk.controller.ControllerActivity;
import com.ixtenix.funnetworks.AppConfig;
import com.ixtenix.funnetworks.util.Util;
import com.ixtenix.o7sdk.O7SDK;
import com.ixtenix.vessel.O7Vessel;
import com.ixtenix.vessel.StartupActivity;
import com.ixtenix.vessel.VesselRun;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class IronSourceInterstitialTest {

    @Rule
    public final VesselRun run = new VesselRun();

    @Test
    public void eachInterstitialShownCountsOneImpression() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a test build whose debug menu chose the IronSource interstitial
        AppConfig.RC = false;
        // commit writes synchronously, so the choice is stored before the program is created
        // below.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("forceProvider_INTERSTITIALS", "supersonic").commit();
        ActivityController<StartupActivity> program = run.create();
        for (int i = 0; i < 2; i++) {
            // Each round waits for a fresh load; the second round relies on the resume at the end
            // of the first.
            pump(O7SDK.getInterstitials()::isLoaded);
            O7Vessel.startShowingInterstitial("*", "*");
            // Runs the queued main-thread work, so the show request has started the ad's activity
            // by the next line.
            shadowOf(Looper.getMainLooper()).idle();
            // Builds the started ad activity from the exact intent the program sent, so the
            // activity sees the same extras.
            ControllerActivity ad = Robolectric.buildActivity(ControllerActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
            ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0).performClick();
            // the game is back in front: the next interstitial loads, and the summary is kept
            program.pause().resume();
        }
        JSONObject kept = new JSONObject(Util.retrieveData(app, "adSummary.json"));
        // Index 2 of a count array is impressions (request, load, impression, click, reward), so
        // two shows must give 2.
        assertEquals(2, kept.getJSONObject("interstitial").getJSONArray("supersonic").getInt(2));
    }
}
