/*
 * Opens the settings screen from the engine after a full start and uses it as a player would. It
 * flips the three toggles and the push subscription, follows the contact, website and page links,
 * opens and closes the consent tool, and signs in with a Google account. Closing the screen must
 * send the engine _OnSettingsMenuClosed. Every link tap consumes the next started activity, so the
 * links are checked in the order they are tapped.
 */
package com.ixtenix.vessel;

import static com.ixtenix.vessel.VesselRun.openedLink;
import static com.ixtenix.vessel.VesselRun.showing;
import static com.ixtenix.vessel.VesselRun.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.view.View;
import android.widget.TextView;

import com.ixtenix.funnetworks.FunNetworks;
import com.ixtenix.o7vessel.R;
import com.unity3d.player.UnityPlayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings screen as the engine opens it and a player (past the age gate) uses it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    @Rule
    public final VesselRun run = new VesselRun();

    @Test
    public void togglesAreKeptLinksOpenAndClosingResumesTheGame() {
        // asked before the game center exists: refused, and no later sign-in is blocked
        assertFalse(GameCenterHelper.signIn());
        // Signs out after the refused sign-in, so the later tap on the Google button starts from a
        // signed-out state.
        GameCenterHelper.signOut();
        StartupActivity activity = run.start();
        activity.showSettings();
        VesselRun.idle(100);
        SettingsViewDialog settings = showing(SettingsViewDialog.class);
        // The label joins the app name and its version.
        assertEquals("O7 Vessel 1.0", ((TextView) settings.findViewById(R.id.tvSettingsAppName)).getText().toString());

        // All three toggles start enabled, so one tap each turns them off.
        tap(settings, R.id.settingsItemMusic);
        tap(settings, R.id.settingsItemSFX);
        tap(settings, R.id.settingsItemHighQualityMode);
        assertFalse(SettingsViewDialog.getMusicEnabled());
        assertFalse(SettingsViewDialog.getSfxEnabled());
        assertFalse(SettingsViewDialog.getHqModeEnabled());
        // A second tap turns music back on.
        tap(settings, R.id.settingsItemMusic);
        assertTrue(SettingsViewDialog.getMusicEnabled());

        SettingsCheckItem push = settings.findViewById(R.id.settingsItemPushNotifications);
        // The starting subscription is read rather than assumed, so the assertions hold whichever
        // way it starts.
        boolean subscribed = push.isOptionChecked();
        tap(push);
        // One tap flips both the stored subscription and the row's check mark.
        assertEquals(!subscribed, FunNetworks.getIsSubscribedToPush(activity));
        assertEquals(!subscribed, push.isOptionChecked());
        tap(push);
        assertEquals(subscribed, FunNetworks.getIsSubscribedToPush(activity));

        tap(settings, R.id.btnContact);
        assertEquals("https://company.example/contact/android", openedLink());
        tap(settings, R.id.btnShowWebsite);
        assertEquals("https://company.example/", openedLink());

        tap(settings, R.id.btnOpenFacebook);
        assertEquals("https://facebook.example/game-page/", openedLink());

        // the grid's country asks for consent: the consent tool stands in for the ad-tracking switch
        assertEquals(View.GONE, settings.findViewById(R.id.settingsItemIBA).getVisibility());
        // The consent tool opens its providers dialog, and its close button must dismiss it.
        tap(settings, R.id.btnShowConsentTool);
        tap(showing(GdprConsentIbaProvidersDialog.class), R.id.btnCloseGdpr);
        assertNull(showing(GdprConsentIbaProvidersDialog.class));

        // The account is registered with the AccountManager shadow before the sign-in tap, so the
        // sign-in has an account to use.
        shadowOf(AccountManager.get(activity)).addAccount(new Account("player@example.com", "com.google"));
        tap(settings, R.id.btnGoogleSignIn);
        assertEquals("Signed in", ((TextView) settings.findViewById(R.id.txbGoogleSignInText)).getText().toString());
        assertTrue(GameCenterHelper.isSignedIn());

        tap(settings, R.id.btnCloseSettingsView);
        assertNull(showing(SettingsViewDialog.class));
        // The payload is empty, which leaves a trailing space after the method name in the
        // "gameObject method payload" form.
        assertTrue(UnityPlayer.sentMessages().contains("NativeInterface _OnSettingsMenuClosed "));
    }
}
