/*
 * Starts the game, opens the Preferences screen from the debug menu button, and turns on two
 * switches. It then goes back to the game and checks that the debug shortcuts now show on the game
 * screen.
 */
package com.ixtenix.vessel;

import static com.ixtenix.vessel.VesselRun.tap;
import static com.ixtenix.vessel.VesselRun.tapPreference;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.ixtenix.o7vessel.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The debug menu: its switches reach the game screen when the player comes back to it. */
@RunWith(RobolectricTestRunner.class)
public class DebugMenuTest {

    @Rule
    public final VesselRun run = new VesselRun();

    @Test
    public void switchesShowTheDebugShortcutsOnTheGameScreen() {
        StartupActivity activity = run.start();
        // Hidden before any switch is turned on.
        assertEquals(View.GONE, activity.findViewById(R.id.btnShowUiDebugPanel).getVisibility());

        tap(activity.findViewById(R.id.btnDebugMenu));
        ActivityController<Preferences> menu = run.open(Preferences.class);
        tapPreference(menu.get(), "vesselUiShortcuts");
        tapPreference(menu.get(), "skipRewardedVideoOption");
        // The visibility checks below depend on being back on the same game activity after the
        // menu is left.
        run.backToGame(menu);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnShowUiDebugPanel).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnShowAgeGateDebugPanel).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnSkipNextRewardedAd).getVisibility());
    }
}
