package com.ixtenix.vessel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The screen tests' part of a run: the program's start as Android and the engine do it, then what
 * a player does on its screens (taps, links followed, the network lost).
 */
final class VesselRun {

    private static ActivityController<StartupActivity> sStarted;
    private static boolean sGameHidden;

    private VesselRun() {
    }

    /** The launcher activity from the manifest, the engine's onGameLoaded(), the initial views. */
    static StartupActivity start() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        sStarted = Robolectric.buildActivity(StartupActivity.class, launcher).setup();
        StartupActivity activity = sStarted.get();
        idle(50);
        activity.onGameLoaded();
        idle(500);
        return activity;
    }

    /** Opens the activity the program started last over the game, which goes to the background. */
    static <A extends Activity> ActivityController<A> open(Class<A> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        if (!sGameHidden) {
            sStarted.pause().stop();
            sGameHidden = true;
        }
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Closes the opened activities, last first, and brings the game back. */
    static void backToGame(ActivityController<?>... opened) {
        for (int i = opened.length - 1; i >= 0; i--) {
            opened[i].pause().stop().destroy();
        }
        sStarted.restart().resume();
        sGameHidden = false;
        idle(100);
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The last shown dialog of this type that is still on screen, or null. */
    static <T extends Dialog> T showing(Class<T> type) {
        T found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing()) {
                found = type.cast(dialog);
            }
        }
        return found;
    }

    static void tap(View view) {
        view.performClick();
        idle(100);
    }

    static void tap(Dialog dialog, int id) {
        tap(dialog.findViewById(id));
    }

    /** A tap on the preference's row in the preference screen's list. */
    @SuppressWarnings("deprecation")
    static void tapPreference(android.preference.PreferenceActivity screen, String key) {
        android.widget.ListAdapter rows = screen.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) == screen.findPreference(key)) {
                screen.getListView().performItemClick(null, i, rows.getItemId(i));
            }
        }
        idle(100);
    }

    /** The address of the link the program opened last, as a view intent. */
    static String openedLink() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm.getActiveNetworkInfo()).setConnectionStatus(online
                ? android.net.NetworkInfo.State.CONNECTED : android.net.NetworkInfo.State.DISCONNECTED);
    }
}
