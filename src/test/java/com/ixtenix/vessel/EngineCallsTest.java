/*
 * Drives each engine call on a program started through the VesselRun rule. It checks the effects
 * on Robolectric's shadows and on the server that run.server() gives. The calls cover settings,
 * reminders, sharing, display info, crash reports, logs, user-state sync and restore, coupons,
 * leaderboard and achievements, the video gallery and events. Work that crosses the server is
 * awaited with pump, which repeats until its condition holds, while idle runs the main looper for
 * a span. sentAfter(sent) lists engine messages past a count taken beforehand, so each check sees
 * only what its own calls sent.
 */
package com.ixtenix.vessel;

import static com.ixtenix.vessel.VesselRun.idle;
import static com.ixtenix.vessel.VesselRun.pump;
import static com.ixtenix.vessel.VesselRun.sentAfter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gms.games.Games;
import com.ixtenix.funnetworks.util.Util;
import com.ixtenix.o7vessel.R;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Each engine call as the engine makes it, on the started program.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineCallsTest {

    @Rule
    public final VesselRun run = new VesselRun();

    @Test
    public void settingsQueriesFollowTheSettingsScreen() throws Exception {
        StartupActivity activity = run.start();
        // Music starts enabled. One click on its row turns it off, and the change is read back
        // after the dialog closes.
        assertTrue(activity.getMusicEnabled());

        activity.showSettings();
        idle(100);
        Dialog settings = ShadowDialog.getLatestDialog();
        assertTrue(settings instanceof SettingsViewDialog);
        settings.findViewById(R.id.settingsItemMusic).performClick();

        // Only music changed, so sfx and high quality mode keep their enabled default.
        settings.findViewById(R.id.btnCloseSettingsView).performClick();

        assertFalse(activity.getMusicEnabled());
        assertTrue(activity.getSfxEnabled());
        assertTrue(activity.getHighQualityModeEnabled());
    }

    @Test
    public void remindersFireAtTheirTimeAndAreClearedOnResume() throws Exception {
        run.start();
        ActivityController<StartupActivity> controller = run.controller();
        StartupActivity activity = controller.get();
        long now = System.currentTimeMillis();
        // Delays are in seconds: 60 becomes a trigger at now + 60_000 ms. The check allows one
        // second of slack for the time spent scheduling.
        activity.addReminders(new String[] {"Come back!", "Your pet misses you"}, new long[] {60, 3600});
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        assertEquals(2, alarms.getScheduledAlarms().size());

        ShadowAlarmManager.ScheduledAlarm first = alarms.peekNextScheduledAlarm();
        assertEquals(now + 60_000, first.getTriggerAtMs(), 1000);
        // Firing the earlier alarm posts exactly one notification, carrying the first text.
        alarms.fireAlarm(first);
        idle(10);
        List<Notification> shown = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Come back!", shown.get(0).extras.getString(Notification.EXTRA_TEXT));

        // A pause and resume clears both scheduled reminders, leaving none.
        controller.pause().resume();
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void shareToSystemOffersTheTextAndImageInAChooser() throws Exception {
        StartupActivity activity = run.start();
        // an app that takes shared texts and images
        ComponentName messenger = new ComponentName("com.example.messenger", "com.example.messenger.Share");
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        // Registers an activity with a SEND filter for text and images, so the share button has a
        // target to offer.
        packageManager.addActivityIfNotPresent(messenger);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        filter.addDataType("image/*");
        packageManager.addIntentFilterForActivity(messenger, filter);
        // A small file in the app's files dir gives the image path a real file to share.
        File shot = new File(activity.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        }

        assertTrue(activity.shouldShowShareButton());
        // With an image, the chooser wraps a send of type image/png. Its stream is a content URI
        // from the app's file provider, and the text goes alongside.
        activity.shareToSystem("My score: 120", shot.getPath());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", share.getType());
        assertEquals("content://com.ixtenix.o7vessel.fileprovider/files/shot.png", share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertEquals("My score: 120", share.getStringExtra(Intent.EXTRA_TEXT));

        // With a null image path, the shared intent is a plain-text send.
        activity.shareToSystem("Play with me", null);
        share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
    }

    @Test
    public void displayObstructionsFollowTheOrientation() throws Exception {
        run.start();
        ActivityController<StartupActivity> controller = run.controller();
        assertEquals("{\"obstructions\":[],\"orientation\":\"portrait\"}", controller.get().getDisplayObstructionsInfo());

        // Switching to landscape and passing the configuration change makes the same call report
        // landscape, still with no obstructions.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
        assertEquals("{\"obstructions\":[],\"orientation\":\"landscape\"}", controller.get().getDisplayObstructionsInfo());
    }

    @Test
    public void stackTracesOfTheEngineAndOfCrashesShowOnTheNextStart() throws Exception {
        StartupActivity activity = run.start();
        // The engine's trace is saved and shown on the next start, with its frames prefixed by
        // "Engine.".
        activity.saveAndSendStackTrace("NullReferenceException: pet is null", "Pet.Feed ()\nGame.Update ()");
        run.start();
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        String trace = shadowOf(shown).getMessage().toString();
        assertTrue(trace.contains("NullReferenceException: pet is null") && trace.contains("Engine.Pet.Feed ()"));
        // The negative button dismisses the report without mailing it.
        shown.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        // An uncaught exception in crashNative, run on a non-main thread named "engine", shows on
        // the next start as an ArithmeticException.
        Thread engine = new Thread(activity::crashNative, "engine");
        engine.start();
        engine.join();
        run.start();
        shown = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(shown).getMessage().toString().contains("java.lang.ArithmeticException"));
        // The positive button mails the report, and its text holds the Java frame of crashNative.
        shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("at com.ixtenix.vessel.O7VesselActivity.crashNative"));

        // Resetting clears Robolectric's latest dialog. A third start then shows no report, so
        // each report was offered only once.
        ShadowAlertDialog.reset();
        run.start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void logsGoToTheLogAndSendLogsOffersThemByMail() throws Exception {
        StartupActivity activity = run.start();
        // Errors the engine logs land under the "UnityLog" tag.
        activity.logError("level 3 failed to load");
        assertEquals("level 3 failed to load", ShadowLog.getLogsForTag("UnityLog").get(0).msg);

        // sendLogs starts a chooser around a mail send whose subject names the app and its UDID.
        activity.sendLogs();
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("logs@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("O7 Vessel: App logs. UDID:"));
    }

    @Test
    public void engineMessagesWaitWhileTheEngineIsPaused() throws Exception {
        run.start();
        ActivityController<StartupActivity> controller = run.controller();
        int sent = UnityPlayer.sentMessages().size();
        // With true, the state is synced to the server. The engine must not hear the answer to
        // that sync while it is paused.
        controller.get().commitUserState("{\"l\":2}", true);
        controller.pause();
        // Waits until the server holds the state under the device UDID. The sleep and idle then
        // give the sync answer time to come back.
        pump(() -> run.server().userState(Util.getUDID(controller.get(), true)) != null);
        Thread.sleep(100);
        idle(100);
        // Nothing reached the engine while it was paused.
        assertEquals(0, sentAfter(sent).size());

        // After resume, the held answer arrives as one _OnUserStateSynced carrying the state.
        controller.resume();
        pump(() -> sentAfter(sent).size() > 0);
        assertEquals("[NativeInterface _OnUserStateSynced {\"l\":2}]", sentAfter(sent).toString());
    }

    @Test
    public void userStateKeepsTheBackendUpToDateAndAnotherInstallOfTheAccountRestoresItOrStartsANewGame() throws Exception {
        StartupActivity activity = run.start();
        shadowOf(AccountManager.get(activity)).addAccount(new Account("player@example.com", "com.google"));
        // Opening the leaderboard signs in, so later states are kept on the server under the
        // player id.
        activity.showLeaderboard(); // signs in
        idle(10);
        String account = GameCenterHelper.getPlayerId();
        activity.commitUserState("{\"l\":6,\"hS\":60}", true);
        // The server copy is matched by prefix, because it carries more fields after the game's
        // own.
        pump(() -> held(account, "{\"l\":6,"));
        activity.commitUserState("{\"l\":8,\"hS\":80}", true);
        pump(() -> held(account, "{\"l\":8,"));
        idle(100);
        // An install syncing its own states is never offered a restore.
        assertFalse(ShadowDialog.getLatestDialog() instanceof RestoreStateDialog);

        // another install of the account (a new installation id and no state) is offered it and restores it
        SharedPreferences prefs = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // Removing the installation id and the stored state makes the next start look like a new
        // install of the same account.
        prefs.edit().remove("installationId").remove("vessel_user_state").commit();
        activity = run.start();
        // Its first commit meets the server's level 8 state, so the restore dialog offers that
        // state instead.
        activity.commitUserState("{\"l\":1,\"hS\":0}", true);
        Dialog restore = restoreDialog();
        assertEquals("Level: 8\nHigh score: 80", ((TextView) restore.findViewById(R.id.dlgRestoreStateLevelHighscore)).getText().toString());
        int sent = UnityPlayer.sentMessages().size();
        // Restoring sends the server's state to the engine. Later commits from this install then
        // replace it on the server.
        restore.findViewById(R.id.btnRestoreGame).performClick();
        pump(() -> sentAfter(sent).contains("NativeInterface _OnUserStateSynced {\"l\":8,\"hS\":80}"));
        activity.commitUserState("{\"l\":9,\"hS\":90}", true);
        pump(() -> held(account, "{\"l\":9,"));

        // a third install starts a new game over it
        prefs.edit().remove("installationId").remove("vessel_user_state").commit();
        activity = run.start();
        activity.commitUserState("{\"l\":1,\"hS\":5}", true);
        restore = restoreDialog();
        // Starting a new game and confirming pushes the local level 1 state over the server's
        // copy.
        restore.findViewById(R.id.btnStartNewGame).performClick();
        restore.findViewById(R.id.btnYesNewGame).performClick();
        pump(() -> held(account, "{\"l\":1,\"hS\":5,"));
    }

    /**
     * The server returns null until it holds any state for the account.
     */
    private boolean held(String account, String state) {
        String held = run.server().userState(account);
        return held != null && held.startsWith(state);
    }

    private static Dialog restoreDialog() {
        // The restore dialog appears only after the sync answer, so this waits until it is both
        // the latest dialog and showing.
        pump(() -> ShadowDialog.getLatestDialog() instanceof RestoreStateDialog && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void couponsAreRedeemedOnlyWhenTheServerVerifiesThem() throws Exception {
        StartupActivity activity = run.start();
        // Only this code verifies, and its payload is what the engine receives.
        run.server().verifyCoupon("GOLD-2024", "{\"coins\":500}");
        int sent = UnityPlayer.sentMessages().size();
        activity.redeemCoupon("NOT-A-COUPON");
        // Waiting for each reply before the next call keeps the two replies in order. The
        // unverified code gets _OnCouponRedeemed with an empty payload.
        pump(() -> sentAfter(sent).size() == 1);
        activity.redeemCoupon("GOLD-2024");
        pump(() -> sentAfter(sent).size() == 2);
        assertEquals("[NativeInterface _OnCouponRedeemed , NativeInterface _OnCouponRedeemed {\"coins\":500}]", sentAfter(sent).toString());
    }

    @Test
    public void leaderboardOpensAfterSignInAndKeepsTheBestScoreAndAchievementsByIndexArrive() throws Exception {
        StartupActivity activity = run.start();
        shadowOf(AccountManager.get(activity)).addAccount(new Account("player@example.com", "com.google"));
        // Once signed in, the leaderboard opens as the Play Games scores view for
        // "main_high_scores".
        activity.showLeaderboard();
        idle(10);
        Intent board = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES", board.getAction());
        assertEquals("main_high_scores", board.getStringExtra("leaderboardId"));

        activity.submitLeaderboardScore(120);
        // A lower score after a higher one leaves 120 both in the Games scores and in
        // "vessel_leaderboard_score".
        activity.submitLeaderboardScore(80);
        assertEquals(120L, (long) Games.Leaderboards.SCORES.get("player@example.com/main_high_scores"));
        assertEquals(120L, activity.getSharedPreferences("prefs", Context.MODE_PRIVATE).getLong("vessel_leaderboard_score", 0));

        // Achievements are addressed by index. Index 0 maps to first_level, whose unlock shows as
        // Integer.MAX_VALUE steps, and index 1 maps to hundred_coins, incremented by 3.
        GameCenterHelper.unlockAchievement(0);
        GameCenterHelper.incrementAchievement(1, 3, 0f);
        assertEquals(Integer.MAX_VALUE, (int) Games.Achievements.STEPS.get("player@example.com/first_level"));
        assertEquals(3, (int) Games.Achievements.STEPS.get("player@example.com/hundred_coins"));
    }

    @Test
    public void videoGalleryShowsTheGridsGalleryPage() throws Exception {
        StartupActivity activity = run.start();
        activity.startShowingVideoGallery();
        Dialog gallery = ShadowDialog.getLatestDialog();
        // The gallery dialog's root holds the web view at child 0 and a close control at child 1,
        // which dismisses it.
        ViewGroup root = (ViewGroup) ((ViewGroup) gallery.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(run.server().url() + "/videos/gallery.html", shadowOf((WebView) root.getChildAt(0)).getLastLoadedUrl());
        root.getChildAt(1).performClick();
        assertFalse(gallery.isShowing());
    }

    @Test
    public void engineEventsGoToTheEventsServer() throws Exception {
        run.start();
        ActivityController<StartupActivity> controller = run.controller();
        // The arguments fill eId, gId and p1 to p5 in order. The int after "boss" lands in the
        // data JSON as targetValue1.
        controller.get().addEvent("level-up", "gameplay", "5", "map", 1, 2, "boss", 3, "pets", false);
        // The pause sends the queued events, which the server keeps as JSON array batches.
        controller.pause();
        pump(() -> run.server().events().toString().contains("level-up"));
        JSONObject event = null;
        // Scans every batch and keeps the last level-up event found.
        for (String batch : run.server().events()) {
            JSONArray events = new JSONArray(batch);
            for (int i = 0; i < events.length(); i++) {
                if (events.getJSONObject(i).getString("eId").equals("level-up")) {
                    event = events.getJSONObject(i);
                }
            }
        }
        assertEquals("gameplay 5 map 1 2 boss", event.getString("gId") + " " + event.getString("p1") + " " + event.getString("p2") + " "
                + event.getLong("p3") + " " + event.getLong("p4") + " " + event.getString("p5"));
        assertEquals(3, new JSONObject(event.getString("data")).getLong("targetValue1"));
    }
}
