/*
 * Turns on vesselUiShortcuts before the start, opens the UI debug panel and taps each of its
 * buttons in turn. Every button must bring up its dialog type, which is then dismissed. A final
 * tap on the close button must hide the panel again.
 */
package com.ixtenix.vessel;

import static com.ixtenix.vessel.VesselRun.showing;
import static com.ixtenix.vessel.VesselRun.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.ixtenix.o7vessel.R;
import com.ixtenix.vessel.agegate.ManualInputAgeGateDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The UI debug panel of a test build opens each screen of the vessel on demand. */
@RunWith(RobolectricTestRunner.class)
public class UiDebugPanelTest {

    @Rule
    public final VesselRun run = new VesselRun();

    @Test
    public void panelButtonsOpenTheirScreens() {
        // Stored before run.start(), so the flag is present when the activity is set up and its
        // panel button exists.
        RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("vesselUiShortcuts", true).commit();
        StartupActivity activity = run.start();
        // tap() fails if the button does not handle the click.
        tap(activity.findViewById(R.id.btnShowUiDebugPanel));
        View panel = activity.findViewById(R.id.flUiDebug);
        assertEquals(View.VISIBLE, panel.getVisibility());

        // Each row pairs a button id, boxed as Integer, with the dialog class that button must
        // show.
        Object[][] screens = {
                {R.id.btnUiDebug_AgeGate, ManualInputAgeGateDialog.class},
                {R.id.btnUiDebug_GenderGate, GenderGateDialog.class},
                {R.id.btnUiDebug_GDPR1, GdprConsentInitialDialog.class},
                {R.id.btnUiDebug_GDPR2, GdprConsentIbaProvidersDialog.class},
                {R.id.btnUiDebug_Eprivacy, EprivacyViewDialog.class},
                {R.id.btnUiDebug_Privo, PrivoViewDialog.class},
                {R.id.btnUiDebug_PrivacyAndLegal, PrivacyAndLegalDialog.class},
                {R.id.btnUiDebug_RateThisApp, RateThisAppDialog.class},
                {R.id.btnUiDebug_Settings, SettingsViewDialog.class},
                {R.id.btnUiDebug_RestoreState, RestoreStateDialog.class},
                {R.id.btnUiDebug_SplashView, SplashViewDialog.class},
                {R.id.btnUiDebug_CountrySelect, CountryPickerDialog.class},
                {R.id.btnUiDebug_NoInternet, NoInternetConnectionDialog.class},
        };
        for (Object[] screen : screens) {
            // The cast unboxes the id back to the int that findViewById takes.
            tap(activity.findViewById((Integer) screen[0]));
            // The class is stored as an Object, so this cast cannot be checked.
            @SuppressWarnings("unchecked")
            Dialog shown = showing((Class<? extends Dialog>) screen[1]);
            // The message names the class, so a failure shows which button's screen did not
            // appear.
            assertNotNull(screen[1].toString(), shown);
            // Dismissed before the next button, so showing() only finds dialogs that are still on
            // screen.
            shown.dismiss();
        }
        tap(activity.findViewById(R.id.btnCloseUiDebugView));
        // The close button hides the panel with GONE, not INVISIBLE.
        assertEquals(View.GONE, panel.getVisibility());
    }
}
