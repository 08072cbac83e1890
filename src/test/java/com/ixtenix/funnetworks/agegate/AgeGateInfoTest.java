/*
 * Checks AgeGateInfo's gates against a grid that the grid helper stores with Util.storeData under
 * GridManager.FILE_JSON_RESPONSE as {"pC":...}, where aGL is the legal age and fAG a force id.
 * Birth years are set as this year minus an age, and verifyAgeGateStateFromGrid re-checks the kept
 * year against the stored grid. All state passes through the application's storage, so later
 * assertions see what earlier calls stored. canTrackAppsFlyer combines the gate with the
 * ad-tracking setting, the consent grid and the device's limit-ad-tracking flag.
 */
package com.ixtenix.funnetworks.agegate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.ixtenix.funnetworks.analytics.bigquery.BigQueryTracker;
import com.ixtenix.funnetworks.consent.ConsentTool;
import com.ixtenix.funnetworks.grid.ConsentGrid;
import com.ixtenix.funnetworks.grid.GridManager;
import com.ixtenix.funnetworks.util.Util;
import com.ixtenix.o7sdk.O7SDK;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The age gate's rules against the grid's legal age (pC.aGL), the gender gate's and tracking's.
 */
@RunWith(RobolectricTestRunner.class)
public class AgeGateInfoTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final BigQueryTracker tracker = new BigQueryTracker(app);
    private final AgeGateInfo info = new AgeGateInfo(app);
    /**
     * Read once so that every birth year is an age away from the current year and the tests hold
     * in any year.
     */
    private final int year = Calendar.getInstance().get(Calendar.YEAR);

    /**
     * Replaces the whole stored grid response; for example grid("{\"aGL\":16}") stores
     * {"pC":{"aGL":16}}.
     */
    private void grid(String pC) throws Exception {
        Util.storeData(app, GridManager.FILE_JSON_RESPONSE, "{\"pC\":" + pC + "}");
    }

    @Test
    public void ageGateModeFollowsTheBirthYearAgainstTheGridsLegalAge() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // With no birth year stored, mustShowAgeGate gives 1.
        assertEquals(1, AgeGateInfo.mustShowAgeGate(app));
        info.setUserBirthYear(app, tracker, year - 16);
        // No grid is stored yet, so the year waits on the grid's limit, yet the gate is no longer
        // asked for (0).
        assertEquals(AgeGateState.AGE_GATE_GRID_LIMIT_PENDING, info.getAgeGateState());
        assertEquals(0, AgeGateInfo.mustShowAgeGate(app));

        // the grid's legal age is 16 and the check is strict: 16 fails and the year is forgotten
        grid("{\"aGL\":16}");
        info.verifyAgeGateStateFromGrid(activity, tracker);
        assertEquals(AgeGateState.AGE_GATE_FAILED, info.getAgeGateState());
        // Age 16 against aGL 16 fails: the state becomes failed, the year is reset to 0, and the
        // gate is still not asked for again.
        assertEquals(0, info.getAgeGateYearOfBirth());
        assertEquals(0, AgeGateInfo.mustShowAgeGate(app));
        info.setUserBirthYear(app, tracker, year - 17);
        // Age 17 is over the legal age of 16, so the stored passed flag is set.
        assertTrue(AgeGateInfo.getStoredAgeGatePassed(app));

        // a new force id from the grid shows the gate again
        grid("{\"aGL\":16,\"fAG\":\"again-1\"}");
        info.verifyAgeGateStateFromGrid(activity, tracker);
        // An fAG value not seen before makes mustShowAgeGate give 2.
        assertEquals(2, AgeGateInfo.mustShowAgeGate(app));
    }

    @Test
    public void genderGateOnlyForAKnownAgeOverThirteen() throws Exception {
        info.setUserBirthYear(app, tracker, year - 13);
        // Age 13 with no grid stored gives no gender gate; age 14 against aGL 13 does.
        assertFalse(info.mustShowGenderGate());
        grid("{\"aGL\":13}");
        info.setUserBirthYear(app, tracker, year - 14);
        assertTrue(info.mustShowGenderGate());

        // a later grid with a higher legal age fails the kept year: year and gender are forgotten
        info.setUserGender(GenderGateState.GENDER_GATE_FEMALE.getValue());
        grid("{\"aGL\":16}");
        info.verifyAgeGateStateFromGrid(Robolectric.buildActivity(Activity.class).get(), tracker);
        assertFalse(info.mustShowGenderGate());
        // Failing the kept year of age 14 against aGL 16 also resets the stored gender to
        // undefined.
        assertEquals(GenderGateState.GENDER_GATE_UNDEFINED, info.getAgeGateUserGender());
    }

    @Test
    public void trackingNeedsThePassedGateNoOptOutAndConsentWhereRequired() throws Exception {
        // Without a birth year, tracking is refused as a failed age gate.
        assertEquals(AdapterSkipReason.AGE_GATE_FAILED, AgeGateInfo.canTrackAppsFlyer("network", app));
        grid("{\"aGL\":13}");
        info.setUserBirthYear(app, tracker, year - 30);
        assertEquals(AdapterSkipReason.PASSED, AgeGateInfo.canTrackAppsFlyer("network", app));
        O7SDK.setAdTrackingEnabledStatus(app, false);
        // Turning off O7SDK's ad tracking status refuses tracking as an opt-out in settings.
        assertEquals(AdapterSkipReason.IBA_OPT_OUT_SETTINGS, AgeGateInfo.canTrackAppsFlyer("network", app));

        // in a consent country the consent question's answer decides, once per version of the terms
        ConsentGrid.onReceiveNewGrid(new JSONObject("{\"gC\":true,\"v\":1}"), app);
        ConsentTool consent = ConsentTool.getInstance(app);
        consent.onReceiveNewGrid();
        // Consent grid version 1 with gC true asks for consent (1), and the tracking status still
        // off is reported as failed consent; turning it on answers consent (0).
        assertEquals(1, consent.mustShowConsent());
        assertEquals(AdapterSkipReason.CONSENT_FAILED, AgeGateInfo.canTrackAppsFlyer("network", app));
        O7SDK.setAdTrackingEnabledStatus(app, true);
        assertEquals(0, consent.mustShowConsent());
        assertEquals(AdapterSkipReason.PASSED, AgeGateInfo.canTrackAppsFlyer("network", app));
        ConsentGrid.onReceiveNewGrid(new JSONObject("{\"gC\":true,\"v\":2}"), app);
        consent.onReceiveNewGrid();
        // Version 2 of the consent grid asks again, giving 2.
        assertEquals(2, consent.mustShowConsent());

        app.getSharedPreferences("gms.ads.identifier", 0).edit().putBoolean("limitAdTracking", true).commit();
        // The limitAdTracking flag in the gms.ads.identifier preferences is reported as an opt-out
        // on the phone.
        assertEquals(AdapterSkipReason.IBA_OPT_OUT_PHONE, AgeGateInfo.canTrackAppsFlyer("network", app));
    }
}
