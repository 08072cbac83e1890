/*
 * Follows a launch past the age and gender gates into the consent question, and saves its options
 * with interest-based ads off. The initial dialog shows its title and reports a "consent-question"
 * event. Its options screen has no close button, so saving is the only way on. After the save, ad
 * tracking is off, no consent is due, and the engine hears that its initial tasks are done.
 */
package com.ixtenix.vessel;

import static com.ixtenix.vessel.VesselRun.pump;
import static com.ixtenix.vessel.VesselRun.showing;
import static com.ixtenix.vessel.VesselRun.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import com.ixtenix.o7sdk.O7SDK;
import com.ixtenix.o7vessel.R;
import com.unity3d.player.UnityPlayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The consent question the grid's country needs, answered through its options screen. */
@RunWith(RobolectricTestRunner.class)
public class GdprConsentTest {

    @Rule
    public final VesselRun run = new VesselRun();

    @Test
    public void optionsSavedWithoutInterestBasedAdsCompleteTheInitialViews() {
        run.launch();
        VesselRun.passAgeAndGenderGates();
        GdprConsentInitialDialog question = showing(GdprConsentInitialDialog.class);
        assertEquals("Your data, your choice", ((TextView) question.findViewById(R.id.txbGdprTitle)).getText().toString());
        pump(() -> run.server().events().toString().contains("consent-question"));

        tap(question, R.id.btnGdprOptions);
        GdprConsentIbaProvidersDialog options = showing(GdprConsentIbaProvidersDialog.class);
        assertEquals(View.GONE, options.findViewById(R.id.btnCloseGdpr).getVisibility());
        SettingsCheckItem interestBasedAds = options.findViewById(R.id.settingsItemGdprIba);
        // Unchecks the interest-based ads row only when it is checked, so the save always stores
        // it off.
        if (interestBasedAds.isOptionChecked()) {
            tap(interestBasedAds);
        }
        tap(options, R.id.btnGdprSave);

        assertFalse(O7SDK.getAdTrackingEnabledStatus());
        assertEquals(0, O7SDK.mustShowGdprConsent());
        pump(() -> UnityPlayer.sentMessages().contains("NativeInterface _VesselCompletedInitialTasks "));
    }
}
