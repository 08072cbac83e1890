package com.ixtenix.vessel;

import static com.ixtenix.vessel.EngineCallsHost.idle;
import static com.ixtenix.vessel.EngineCallsHost.sentAfter;
import static com.ixtenix.vessel.EngineCallsHost.server;
import static com.ixtenix.vessel.EngineCallsHost.waitFor;
import static com.ixtenix.vessel.EngineCallsHost.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;

import com.ixtenix.funnetworks.util.Util;
import com.ixtenix.o7vessel.R;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.After;
import org.junit.Before;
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

    @Before
    public void serve() throws Exception {
        EngineCallsHost.serve();
    }

    @After
    public void stop() {
        EngineCallsHost.server.stop();
    }


    @Test
    public void settingsQueriesFollowTheSettingsScreen() throws Exception {
        StartupActivity activity = start().get();
        assertTrue(activity.getMusicEnabled());

        activity.showSettings();
        idle(100);
        Dialog settings = ShadowDialog.getLatestDialog();
        assertTrue(settings instanceof SettingsViewDialog);
        settings.findViewById(R.id.settingsItemMusic).performClick();

        settings.findViewById(R.id.btnCloseSettingsView).performClick();

        assertFalse(activity.getMusicEnabled());
        assertTrue(activity.getSfxEnabled());
        assertTrue(activity.getHighQualityModeEnabled());
    }

    @Test
    public void remindersFireAtTheirTimeAndAreClearedOnResume() throws Exception {
        ActivityController<StartupActivity> controller = start();
        StartupActivity activity = controller.get();
        long now = System.currentTimeMillis();
        activity.addReminders(new String[] {"Come back!", "Your pet misses you"}, new long[] {60, 3600});
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        assertEquals(2, alarms.getScheduledAlarms().size());

        ShadowAlarmManager.ScheduledAlarm first = alarms.peekNextScheduledAlarm();
        assertEquals(now + 60_000, first.getTriggerAtMs(), 1000);
        alarms.fireAlarm(first);
        idle(10);
        List<Notification> shown = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Come back!", shown.get(0).extras.getString(Notification.EXTRA_TEXT));

        controller.pause().resume();
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void shareToSystemOffersTheTextAndImageInAChooser() throws Exception {
        StartupActivity activity = start().get();
        // an app that takes shared texts and images
        ComponentName messenger = new ComponentName("com.example.messenger", "com.example.messenger.Share");
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        packageManager.addActivityIfNotPresent(messenger);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        filter.addDataType("image/*");
        packageManager.addIntentFilterForActivity(messenger, filter);
        File shot = new File(activity.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        }

        assertTrue(activity.shouldShowShareButton());
        activity.shareToSystem("My score: 120", shot.getPath());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", share.getType());
        assertEquals("content://com.ixtenix.o7vessel.fileprovider/files/shot.png", share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertEquals("My score: 120", share.getStringExtra(Intent.EXTRA_TEXT));

        activity.shareToSystem("Play with me", null);
        share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
    }

    @Test
    public void displayObstructionsFollowTheOrientation() throws Exception {
        ActivityController<StartupActivity> controller = start();
        assertEquals("{\"obstructions\":[],\"orientation\":\"portrait\"}", controller.get().getDisplayObstructionsInfo());

        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
        assertEquals("{\"obstructions\":[],\"orientation\":\"landscape\"}", controller.get().getDisplayObstructionsInfo());
    }

    @Test
    public void stackTracesOfTheEngineAndOfCrashesShowOnTheNextStart() throws Exception {
        StartupActivity activity = start().get();
        activity.saveAndSendStackTrace("NullReferenceException: pet is null", "Pet.Feed ()\nGame.Update ()");
        start();
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        String trace = shadowOf(shown).getMessage().toString();
        assertTrue(trace.contains("NullReferenceException: pet is null") && trace.contains("Engine.Pet.Feed ()"));
        shown.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        Thread engine = new Thread(activity::crashNative, "engine");
        engine.start();
        engine.join();
        start();
        shown = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(shown).getMessage().toString().contains("java.lang.ArithmeticException"));
        shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("at com.ixtenix.vessel.O7VesselActivity.crashNative"));

        ShadowAlertDialog.reset();
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void logsGoToTheLogAndSendLogsOffersThemByMail() throws Exception {
        StartupActivity activity = start().get();
        activity.logError("level 3 failed to load");
        assertEquals("level 3 failed to load", ShadowLog.getLogsForTag("UnityLog").get(0).msg);

        activity.sendLogs();
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("logs@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("O7 Vessel: App logs. UDID:"));
    }

    @Test
    public void engineMessagesWaitWhileTheEngineIsPaused() throws Exception {
        ActivityController<StartupActivity> controller = start();
        int sent = UnityPlayer.sentMessages().size();
        controller.get().commitUserState("{\"l\":2}", true);
        controller.pause();
        waitFor(() -> server.userState(Util.getUDID(controller.get(), true)) != null);
        Thread.sleep(100);
        idle(100);
        assertEquals(0, sentAfter(sent).size());

        controller.resume();
        waitFor(() -> sentAfter(sent).size() > 0);
        assertEquals("[NativeInterface _OnUserStateSynced {\"l\":2}]", sentAfter(sent).toString());
    }
}
