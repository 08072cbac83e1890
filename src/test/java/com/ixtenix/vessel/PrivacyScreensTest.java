/*
 * Walks the settings into Privacy and legal and checks the links it opens, its info screens, its
 * country picker, and the universal view. openedLink reports the last link followed. Each info
 * screen links its seal to the grid's privacy policy and reveals the id hash when its app name is
 * tapped. A swipe in the picker chooses a new country, which the row shows and the grid then
 * stores.
 */
package com.ixtenix.vessel;

import static com.ixtenix.vessel.VesselRun.openedLink;
import static com.ixtenix.vessel.VesselRun.showing;
import static com.ixtenix.vessel.VesselRun.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtenix.funnetworks.grid.GridManager;
import com.ixtenix.o7sdk.O7SDK;
import com.ixtenix.o7vessel.R;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Privacy and legal from the settings, with its country picker, and the info screens. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyScreensTest {

    @Rule
    public final VesselRun run = new VesselRun();

    private static final String GRID_PRIVACY_URL = "https://company.example/privacy-policy/in-app/";
    /**
     * The id hash that the info screens reveal once their app name is tapped.
     */
    private static final String GRID_ID_HASH = "5d41402abc4b2a76";

    @Test
    public void legalLinksCountryPickerAndInfoScreens() {
        StartupActivity activity = run.start();
        activity.showSettings();
        VesselRun.idle(100);
        SettingsViewDialog settings = showing(SettingsViewDialog.class);
        tap(settings, R.id.btnPrivacyAndLegal);
        PrivacyAndLegalDialog privacy = showing(PrivacyAndLegalDialog.class);
        tap(privacy, R.id.settingsItemEULA);
        assertEquals("https://vendor.example/eula/en", openedLink());
        tap(privacy, R.id.settingsItemPrivacyPolicy);
        assertEquals(GRID_PRIVACY_URL, openedLink());

        // the grid shows the ePrivacy (pC.ePLT) and Privo (cSLT) rows, as the vessel tells the engine; their seals link the policy
        assertTrue(O7Vessel.showEprivacy() && O7Vessel.showPrivo());
        // Each pair holds the row that opens an info screen and that screen's seal.
        int[][] infoScreens = {{R.id.settingsItemEPrivacy, R.id.ivEprivacySeal}, {R.id.settingsItemPrivo, R.id.ivPrivoSeal}};
        for (int[] info : infoScreens) {
            tap(privacy, info[0]);
            // The Privo row opens PrivoViewDialog, and the ePrivacy row opens EprivacyViewDialog.
            Class<? extends Dialog> type = info[0] == R.id.settingsItemPrivo ? PrivoViewDialog.class : EprivacyViewDialog.class;
            Dialog screen = showing(type);
            tap(screen, info[1]);
            assertEquals(GRID_PRIVACY_URL, openedLink());
            tap(screen, R.id.tvSettingsAppName);
            assertEquals(GRID_ID_HASH, text(screen, R.id.tvSettingsUdidHash));
            tap(screen, R.id.btnCloseSettingsView);
        }

        String country = O7SDK.getCountryCode();
        tap(privacy, R.id.settingsItemCountryCode);
        CountryPickerDialog picker = showing(CountryPickerDialog.class);
        VesselRun.idle(500);
        // Lets the list lay out before the swipe. The swipe then scrolls to a country other than
        // the current one, which OK picks.
        swipeUp(picker.<ListView>findViewById(R.id.lvCountries), 200);
        tap(picker, R.id.btnOk);
        assertNull(showing(CountryPickerDialog.class));
        assertNotEquals(country, O7SDK.getCountryCode());
        // The shown name is the valid-names entry at the picked code's index in the valid-codes
        // array.
        int picked = Arrays.asList(O7SDK.getValidCountryCodes()).indexOf(O7SDK.getCountryCode());
        assertEquals(O7SDK.getValidCountryNames()[picked], text(privacy, R.id.txbCountryName));
        // the grid asked again gives the picked country
        SharedPreferences prefs = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        VesselRun.pump(() -> O7SDK.getCountryCode().equals(prefs.getString(GridManager.USER_COUNTRY_CODE, null)));
        tap(privacy, R.id.btnCloseSettingsView);

        tap(settings, R.id.btnUniversalDialogShow);
        UniversalViewDialog universal = showing(UniversalViewDialog.class);
        // The universal view loads a page from the app's assets and reveals the id hash the same
        // way.
        assertEquals("file:///android_asset/universal_view.html",
                shadowOf(universal.<WebView>findViewById(R.id.universalWebView)).getLastLoadedUrl());
        tap(universal, R.id.tvSettingsAppName);
        assertEquals(View.VISIBLE, universal.findViewById(R.id.tvSettingsUdidHash).getVisibility());
        assertEquals(GRID_ID_HASH, text(universal, R.id.tvSettingsUdidHash));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** A finger drawn up the list by the given distance, then lifted. */
    private static void swipeUp(ListView list, int distance) {
        // Starts at the list's horizontal middle, 5 pixels above its bottom. It then moves in ten
        // steps of a tenth of the distance, 16 ms apart: for 200 that is y-20, y-40 up to y-200,
        // where the finger lifts. The long idle afterwards lets the scroll settle before OK is
        // tapped.
        long down = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        float y = list.getHeight() - 5;
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            VesselRun.idle(16);
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y - i * distance / 10f, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y - distance, 0));
        VesselRun.idle(3000);
    }
}
