package com.ixtenix.vessel;

import static com.ixtenix.vessel.VesselRun.tap;
import static com.ixtenix.vessel.VesselRun.tapPreference;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.ixtenix.o7vessel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The debug menu: its switches reach the game screen when the player comes back to it. */
@RunWith(RobolectricTestRunner.class)
public class DebugMenuTest {

    @Test
    public void switchesShowTheDebugShortcutsOnTheGameScreen() {
        StartupActivity activity = VesselRun.start();
        assertEquals(View.GONE, activity.findViewById(R.id.btnShowUiDebugPanel).getVisibility());

        tap(activity.findViewById(R.id.btnDebugMenu));
        ActivityController<Preferences> menu = VesselRun.open(Preferences.class);
        tapPreference(menu.get(), "vesselUiShortcuts");
        tapPreference(menu.get(), "skipRewardedVideoOption");
        VesselRun.backToGame(menu);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnShowUiDebugPanel).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnShowAgeGateDebugPanel).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnSkipNextRewardedAd).getVisibility());
    }
}
