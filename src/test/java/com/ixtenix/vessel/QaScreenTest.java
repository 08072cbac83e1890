/*
 * Checks the QA report of a test build after a full start. Banners are shown and the settings
 * screen is opened and closed before the report is reached through the game's debug button and the
 * preferences screen. The report then lists a title row and three scenario rows: the first two
 * green, the third red. Each open() takes the activity the program started last, so every tap that
 * starts an activity must come before the matching open().
 */
package com.ixtenix.vessel;

import static com.ixtenix.vessel.VesselRun.showing;
import static com.ixtenix.vessel.VesselRun.tap;
import static com.ixtenix.vessel.VesselRun.tapPreference;
import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtenix.funnetworks.AppConfig;
import com.ixtenix.o7vessel.R;
import com.ixtenix.vessel.qa.QaActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The QA report of a test build: each scenario of test_scenarios, green once the game has run it. */
@RunWith(RobolectricTestRunner.class)
public class QaScreenTest {

    @Rule
    public final VesselRun run = new VesselRun();

    @Test
    public void scenariosTheGameRanAreGreen() {
        AppConfig.RC = false;
        StartupActivity activity = run.start();
        // Further game steps run before the report is opened, so the colours asserted below are
        // read after them.
        activity.showBanners();
        activity.showSettings();
        VesselRun.idle(100);
        // tap() fails unless the close button handled the click, then idles 100 ms.
        tap(showing(SettingsViewDialog.class), R.id.btnCloseSettingsView);

        tap(activity.findViewById(R.id.btnDebugMenu));
        // open() asserts that the next started activity is Preferences and sends the game to the
        // background only once.
        ActivityController<Preferences> menu = run.open(Preferences.class);
        // tapPreference() clicks the list row whose item is the preference with this key, the way
        // a player would.
        tapPreference(menu.get(), "vesselQaReport");
        ActivityController<QaActivity> qa = run.open(QaActivity.class);

        ViewGroup rows = qa.get().findViewById(R.id.llQaList);
        // One title row plus three scenario rows.
        assertEquals(1 + 3, rows.getChildCount());
        assertEquals("Game start", ((TextView) rows.getChildAt(1).findViewById(R.id.qaItemTitle)).getText().toString());
        assertEquals(Color.GREEN, rowColour(rows, 1));
        assertEquals(Color.GREEN, rowColour(rows, 2));
        assertEquals(Color.RED, rowColour(rows, 3));
        // Destroys qa first, then menu, then restarts and resumes the game.
        run.backToGame(menu, qa);
    }

    /** Rows follow the title. */
    private static int rowColour(ViewGroup rows, int index) {
        // Each row's background must be a ColorDrawable or the cast throws; row 0 is the title, so
        // scenarios start at index 1.
        return ((ColorDrawable) rows.getChildAt(index).findViewById(R.id.llBackground).getBackground()).getColor();
    }
}
