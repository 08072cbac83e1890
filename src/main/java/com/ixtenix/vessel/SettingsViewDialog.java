/*
 * Builds the full-screen settings dialog and keeps its controls in step with stored preferences
 * and SDK state. onCreate looks up the views and applies the default font. It fills in the app
 * name, version and UDID hash, and wires each toggle and button to an SDK call or to the shared
 * "prefs" SharedPreferences file. Music, sound effects and high-quality mode are read back through
 * static getters that need no dialog instance. Between onStart and onStop the dialog is the
 * game-center sign-in listener and an event-bus listener for push changes, so those callbacks
 * update its labels and toggles only while it is started.
 */
package com.ixtenix.vessel;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.ixtenix.funnetworks.FunNetworks;
import com.ixtenix.funnetworks.consent.ConsentFromSceneType;
import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.o7sdk.O7SDK;
import com.ixtenix.o7vessel.R;
import com.ixtenix.talkingfriends.event.EventBus;
import com.ixtenix.talkingfriends.event.EventListener;
import com.ixtenix.vessel.dialogs.VesselDialogQueue;
import com.ixtenix.vessel.dialogs.VesselNonQueueableDialog;

public class SettingsViewDialog extends VesselNonQueueableDialog
        implements View.OnClickListener, EventListener, GameCenterHelper.GameCenterSignInListener {

    /**
     * Set true in onStart and false only when the dialog is closed with back or the close button.
     * It is static so isSettingsOpen works without an instance, and volatile so reads on other
     * threads see the latest write.
     */
    private static volatile boolean mSettingsOpen = false;
    /**
     * Kept as a field, unlike the other toggles, because onEvent must re-check or uncheck it when
     * the push subscription changes from outside the dialog.
     */
    private SettingsCheckItem settingsItemPushNotifications;

    SettingsViewDialog(@NonNull Context context) {
        super(context, R.style.FullHeightDialog);
    }

    private ImageButton btnCloseSettingsView;
    private TextView tvSettingsAppName;
    private TextView tvSettingsUdidHash;
    private Button btnPrivacyAndLegal;
    private Button btnContact;
    private Button btnShowConsentTool;
    private TextView txbGoogleSignInText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Util.setWindowToFullScreen(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_settings_view);

        // The anonymous listeners below capture this activity. Online checks, push subscription
        // and UI-thread posting all act on the activity that was running when the dialog was
        // created.
        final Activity activity = ActivityTracker.getInstance().getCurrentRunningActivity();

        LinearLayout googleSignInButtonLayout = (LinearLayout) findViewById(R.id.btnGoogleSignIn);

        btnCloseSettingsView = (ImageButton) findViewById(R.id.btnCloseSettingsView);
        tvSettingsAppName = (TextView) findViewById(R.id.tvSettingsAppName);
        TextView tvSettingsCopyright = (TextView) findViewById(R.id.tvSettingsAppCopyright);
        tvSettingsUdidHash = (TextView) findViewById(R.id.tvSettingsUdidHash);
        TextView tvSettingsT = (TextView) findViewById(R.id.tvSettingsTitle);
        SettingsCheckItem settingsItemMusic = (SettingsCheckItem) findViewById(R.id.settingsItemMusic);
        SettingsCheckItem settingsItemSfx = (SettingsCheckItem) findViewById(R.id.settingsItemSFX);
        SettingsCheckItem settingsItemIba = (SettingsCheckItem) findViewById(R.id.settingsItemIBA);

        settingsItemPushNotifications = (SettingsCheckItem) findViewById(R.id.settingsItemPushNotifications);

        txbGoogleSignInText = (TextView) findViewById(R.id.txbGoogleSignInText);
        TextView txbGoogleConnectTitleText = (TextView) findViewById(R.id.txbGoogleConnectTitleText);
        TextView txbGoogleConnectSubtitleText = (TextView) findViewById(R.id.txbGoogleConnectSubtitleText);
        LinearLayout googleSignInLayout = (LinearLayout) findViewById(R.id.llGoogleSignIn);

        btnPrivacyAndLegal = (Button) findViewById(R.id.btnPrivacyAndLegal);
        btnContact = (Button) findViewById(R.id.btnContact);
        btnShowConsentTool = (Button) findViewById(R.id.btnShowConsentTool);
        Button btnUniversalDialogShow = (Button) findViewById(R.id.btnUniversalDialogShow);
        Button btnOpenFacebook = (Button) findViewById(R.id.btnOpenFacebook);
        Button btnShowWebsite = (Button) findViewById(R.id.btnShowWebsite);

        SettingsCheckItem settingsItemHighQualityMode = (SettingsCheckItem) findViewById(R.id.settingsItemHighQualityMode);

        tvSettingsAppName.setTypeface(Util.getDefaultFont(getContext()));
        tvSettingsCopyright.setTypeface(Util.getDefaultFont(getContext()));
        tvSettingsUdidHash.setTypeface(Util.getDefaultFont(getContext()));
        tvSettingsT.setTypeface(Util.getDefaultFont(getContext()));
        txbGoogleSignInText.setTypeface(Util.getDefaultFont(getContext()));
        txbGoogleConnectTitleText.setTypeface(Util.getDefaultFont(getContext()));
        txbGoogleConnectSubtitleText.setTypeface(Util.getDefaultFont(getContext()));
        btnPrivacyAndLegal.setTypeface(Util.getDefaultFont(getContext()));
        btnContact.setTypeface(Util.getDefaultFont(getContext()));
        btnShowConsentTool.setTypeface(Util.getDefaultFont(getContext()));
        btnUniversalDialogShow.setTypeface(Util.getDefaultFont(getContext()));
        btnOpenFacebook.setTypeface(Util.getDefaultFont(getContext()));
        btnShowWebsite.setTypeface(Util.getDefaultFont(getContext()));

        btnCloseSettingsView.setOnClickListener(this);

        tvSettingsAppName.setOnClickListener(this);
        // The hash text is filled in now, but its visibility is toggled later by tapping the app
        // name in onClick.
        tvSettingsUdidHash.setText(O7Vessel.getUDIDHash());

        String applicationNameString = getContext().getResources().getString(R.string.application_name_string);
        String versionString = O7Vessel.VERSION_NAME;
        // For example, a name of "Game" with version "1.2" gives "Game 1.2".
        String appNameString = applicationNameString + " " + versionString;
        tvSettingsAppName.setText(appNameString);

        btnPrivacyAndLegal.setOnClickListener(this);
        btnContact.setOnClickListener(this);

        btnShowWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.navigateToUrl(getContext(), "https://company.example/");
            }
        });

        // When a sign-in is remembered, the layout gets no click listener, so it cannot start a
        // sign-in while this dialog lives. Otherwise a tap first checks connectivity and shows the
        // no-connection dialog instead of signing in while offline.
        if (GameCenterHelper.getRememberedSignInStatus()) {
            txbGoogleSignInText.setText(getContext().getResources().getText(R.string.google_signed_in_text));
        } else {
            googleSignInButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!com.ixtenix.funnetworks.util.Util.isOnline(activity)) {
                        VesselDialogQueue.getInstance().addToQueueOrShow(new NoInternetConnectionDialog(activity));
                        Util.playButtonClickSoundEffect(getContext());
                    } else {
                        signInSignOutClicked();
                    }
                }
            });
        }

        Util.setCopyrightTextWithLinksToTextView(getContext(), tvSettingsCopyright);

        // Under GDPR the consent-tool button replaces settingsItemIba. Elsewhere the item is shown
        // and is the inverse of ad tracking. It starts checked when tracking is off, and its
        // callback writes !isChecked, so checking it disables tracking.
        if (O7SDK.isGdprConsentRequired()) {
            btnShowConsentTool.setVisibility(View.VISIBLE);
            settingsItemIba.setVisibility(View.GONE);
        } else {
            btnShowConsentTool.setVisibility(View.GONE);
            settingsItemIba.setVisibility(View.VISIBLE);
            if (!O7SDK.getAdTrackingEnabledStatus()) {
                settingsItemIba.setOptionChecked();
            }
            settingsItemIba.setSettingsCallback(new SettingsCheckItem.SettingsCheckItemCallback() {
                @Override
                public void onCheckedChanged(boolean isChecked) {
                    O7SDK.setAdTrackingEnabledStatus(activity.getApplicationContext(), !isChecked);
                }
            });
        }

        btnShowConsentTool.setOnClickListener(this);

        // Runs after the GDPR branch, so a failed age gate hides the sign-in block,
        // settingsItemIba and the consent button whatever that branch chose.
        if (!O7SDK.isAgeGatePassed()) {
            googleSignInLayout.setVisibility(View.GONE);
            settingsItemIba.setVisibility(View.GONE);
            btnShowConsentTool.setVisibility(View.GONE);
        }

        // This resource flag hides the sign-in block on its own, even when the age gate has
        // passed.
        if (getContext().getResources().getBoolean(R.bool.vessel_disable_gplay_login)) {
            googleSignInLayout.setVisibility(View.GONE);
        }

        if (FunNetworks.getIsSubscribedToPush(activity)) {
            settingsItemPushNotifications.setOptionChecked();
        }
        settingsItemPushNotifications.setSettingsCallback(new SettingsCheckItem.SettingsCheckItemCallback() {
            @Override
            public void onCheckedChanged(final boolean isChecked) {
                // The change is handled on the captured activity's UI thread, because it touches
                // the toggle and shows a dialog.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Offline, the toggle is flipped back to its previous state and nothing is
                        // subscribed or unsubscribed.
                        if (!com.ixtenix.funnetworks.util.Util.isOnline(activity)) {
                            VesselDialogQueue.getInstance().addToQueueOrShow(new NoInternetConnectionDialog(activity));
                            if (isChecked) {
                                settingsItemPushNotifications.setOptionUnchecked();
                            } else {
                                settingsItemPushNotifications.setOptionChecked();
                            }
                        } else {
                            Util.playButtonClickSoundEffect(getContext());
                            // initializeApp is called on every online toggle, before either SDK
                            // push call.
                            FirebaseApp.initializeApp(activity);
                            if (isChecked) {
                                O7SDK.subscribeToPushNotifications(activity);
                                // The "vessel_must_disable_pushes" flag is written false after
                                // subscribing and true before unsubscribing, so "prefs" records
                                // the user's latest push choice.
                                activity.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putBoolean("vessel_must_disable_pushes", false).apply();
                            } else {
                                activity.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putBoolean("vessel_must_disable_pushes", true).apply();
                                O7SDK.unsubscribeToPushNotifications(activity);
                            }
                        }
                    }
                });
            }
        });

        if (!getContext().getResources().getBoolean(R.bool.vessel_show_highquality_mode_option)) {
            settingsItemHighQualityMode.setVisibility(View.GONE);
        }

        // These three toggles start from the static getters, which default to true, so with
        // nothing saved all three start checked.
        if (getMusicEnabled()) {
            settingsItemMusic.setOptionChecked();
        }
        if (getSfxEnabled()) {
            settingsItemSfx.setOptionChecked();
        }
        if (getHqModeEnabled()) {
            settingsItemHighQualityMode.setOptionChecked();
        }

        settingsItemMusic.setSettingsCallback(new SettingsCheckItem.SettingsCheckItemCallback() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                saveSetting("vessel_music", isChecked);
            }
        });

        settingsItemSfx.setSettingsCallback(new SettingsCheckItem.SettingsCheckItemCallback() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                saveSetting("vessel_sfx", isChecked);
            }
        });

        settingsItemHighQualityMode.setSettingsCallback(new SettingsCheckItem.SettingsCheckItemCallback() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
               saveSetting("vessel_highquality_mode", isChecked);
            }
        });

        // The button is only made visible when its title string is non-empty; otherwise it keeps
        // the visibility set in the layout.
        if (!getContext().getResources().getString(R.string.universal_dialog_title).isEmpty()) {
            btnUniversalDialogShow.setVisibility(View.VISIBLE);
        }
        btnUniversalDialogShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UniversalViewDialog universalDialog = new UniversalViewDialog(getContext());
                VesselDialogQueue.getInstance().addToQueueOrShow(universalDialog);
                Util.playButtonClickSoundEffect(getContext());
            }
        });

        btnOpenFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                O7Vessel.openFacebookPage();
            }
        });

        // This check uses O7Vessel's age gate, while the block above uses O7SDK's.
        if (!O7Vessel.isAgeGatePassed()) {
            btnOpenFacebook.setVisibility(View.GONE);
        }

        RelativeLayout dialogHeader = (RelativeLayout) findViewById(R.id.dialogHeaderSettingsView);
        // The header and title are passed together so the notch handling can adjust both.
        Util.handleNotch(dialogHeader, tvSettingsT);
    }

    /**
     * Writes one boolean into "prefs" with apply(), which saves in the background. The static
     * getters read the same file and keys.
     */
    private void saveSetting(String name, boolean value) {
        SharedPreferences sp = getContext().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        sp.edit().putBoolean(name, value).apply();
    }

    /**
     * Uses the application context of the currently tracked activity, so a running activity must
     * be tracked when this is called.
     */
    public static boolean getMusicEnabled() {
        Context ctx = ActivityTracker.getInstance().getCurrentRunningActivity().getApplicationContext();
        SharedPreferences sp = ctx.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        return sp.getBoolean("vessel_music", true);
    }

    public static boolean getSfxEnabled() {
        Context ctx = ActivityTracker.getInstance().getCurrentRunningActivity().getApplicationContext();
        SharedPreferences sp = ctx.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        return sp.getBoolean("vessel_sfx", true);
    }

    public static boolean getHqModeEnabled() {
        Context ctx = ActivityTracker.getInstance().getCurrentRunningActivity().getApplicationContext();
        SharedPreferences sp = ctx.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        return sp.getBoolean("vessel_highquality_mode", true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Util.resizeWindowOnStart(getWindow());
        mSettingsOpen = true;

        // Set here and cleared in onStop, so sign-in results reach this dialog only while it is
        // started.
        GameCenterHelper.setSignInListener(this);

        // -900: push subscribed, -901: push unsubscribed
        EventBus.getInstance().addListener(-900, this);
        EventBus.getInstance().addListener(-901, this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GameCenterHelper.setSignInListener(null);
        // removeListener(this) drops both event registrations made in onStart.
        EventBus.getInstance().removeListener(this);
    }

    @Override
    public void onBackPressed() {
        // Back does the same as the close button: cancel, tell O7Vessel that settings closed, and
        // clear the open flag.
        cancel();
        O7Vessel.alertSettingsClosed();
        mSettingsOpen = false;
    }

    @Override
    public void onClick(View view) {
        // Each branch is an independent if that compares the clicked view's id with one stored
        // view, so only the matching branch runs as long as the ids differ.
        if (view.getId() == btnCloseSettingsView.getId()) {
            cancel();
            O7Vessel.alertSettingsClosed();
            mSettingsOpen = false;
        }

        if (view.getId() == tvSettingsAppName.getId()) {
            // Tapping the app name shows or hides the UDID hash line.
            if (tvSettingsUdidHash.getVisibility() == View.GONE) {
                tvSettingsUdidHash.setVisibility(View.VISIBLE);
            } else {
                tvSettingsUdidHash.setVisibility(View.GONE);
            }
        }

        if (view.getId() == btnContact.getId()) {
            Util.navigateToUrl(getContext(), "https://company.example/contact/android");
            Util.playButtonClickSoundEffect(getContext());
        }

        if (view.getId() == btnPrivacyAndLegal.getId()) {
            PrivacyAndLegalDialog privacyAndLegalDialog = new PrivacyAndLegalDialog(getContext());
            VesselDialogQueue.getInstance().addToQueueOrShow(privacyAndLegalDialog);
            Util.playButtonClickSoundEffect(getContext());
        }

        if (view.getId() == btnShowConsentTool.getId()) {
            showConsentTool();
            Util.playButtonClickSoundEffect(getContext());
        }
    }

    private void signInSignOutClicked(){
        Util.playButtonClickSoundEffect(getContext());

        // A sign-in is attempted only when none is remembered and the helper also reports not
        // signed in. The check runs on the current activity's UI thread.
        if (!GameCenterHelper.getRememberedSignInStatus()) {
            ActivityTracker.getInstance().getCurrentRunningActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    boolean isSignedIn = GameCenterHelper.isSignedIn();
                    if (!isSignedIn) {
                        GameCenterHelper.signIn();
                    }
                }
            });
        }
    }

    private void showConsentTool() {
        GdprConsentIbaProvidersDialog iabProvidersDialog = new GdprConsentIbaProvidersDialog(getContext());
        // Opens the consent dialog in settings mode with a close button, and logs an analytics
        // event before the dialog is queued.
        iabProvidersDialog.setMode(ConsentFromSceneType.SETTINGS.getValue());
        iabProvidersDialog.enableCloseButton();
        O7SDK.addAndSendEvent("preferences-question", "data-protection", "manual", "settings", null, null, null, null, null, false);
        VesselDialogQueue.getInstance().addToQueueOrShow(iabProvidersDialog);
    }

    @Override
    public void onEvent(int eventId, Object eventData) {
        // Any other event id leaves the push toggle unchanged.
        switch (eventId) {
            case -900:
                Logger.debug("Push", "subscribed");
                settingsItemPushNotifications.setOptionChecked();
                break;
            case -901:
                Logger.debug("Push", "unsubscribed");
                settingsItemPushNotifications.setOptionUnchecked();
                break;
        }
    }

    @Override
    public void onSignInSucceeded() {
        Logger.debug("GameCenter", "sign in succeeded");
        // The label changes to signed-in even when sync is disabled below.
        txbGoogleSignInText.setText(getContext().getResources().getText(R.string.google_signed_in_text));

        if (getContext().getResources().getBoolean(R.bool.disable_gplay_sync)) {
            return;
        }

        // The current user state is read and committed first, then synced, in that order.
        O7Vessel.commitUserState(O7Vessel.readUserState());
        O7Vessel.syncUserState();
    }

    @Override
    public void onSignInFailed() {
        Logger.debug("GameCenter", "sign in failed");
        // On failure the label goes back to the sign-in prompt.
        txbGoogleSignInText.setText(getContext().getResources().getText(R.string.google_sign_in_text));
    }

    public static boolean isSettingsOpen(){
        return mSettingsOpen;
    }
}
