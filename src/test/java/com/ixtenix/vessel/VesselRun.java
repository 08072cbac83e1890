package com.ixtenix.vessel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ListAdapter;

import com.ixtenix.funnetworks.FunNetworks;
import com.ixtenix.funnetworks.util.Util;
import com.ixtenix.o7vessel.R;
import com.ixtenix.stubserver.GameServer;
import com.ixtenix.vessel.agegate.CoreAgeGateDialog;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * A run of the program for the tests: the game server's stand-in on 127.0.0.1 (named by the grid
 * host list the program keeps), the program's start as
 * Android and the engine do it (again in the same test as a new process would), and what a player
 * does on its screens (taps, links followed, the network lost).
 */
public final class VesselRun extends ExternalResource {

    private final File grid;
    private GameServer server;
    private ActivityController<StartupActivity> started;
    private int sentBefore;
    private boolean gameHidden;

    /** A run with the stand-in's grid.json. */
    public VesselRun() {
        this(new File(GameServer.DIR, "grid.json"));
    }

    VesselRun(File grid) {
        this.grid = grid;
    }

    @Override
    protected void before() throws Throwable {
        server = new GameServer(grid);
        Application app = RuntimeEnvironment.getApplication();
        FunNetworks.setHplList(app, server.url());
        FunNetworks.setVC(app, Util.getVersionCode(app));
    }

    @Override
    protected void after() {
        server.stop();
    }

    public GameServer server() {
        return server;
    }

    /** The activity of the last start. */
    ActivityController<StartupActivity> controller() {
        return started;
    }

    /** The launcher activity, as Android starts it in a new process; its grid is on the way. */
    public ActivityController<StartupActivity> create() {
        newProcess();
        sentBefore = UnityPlayer.sentMessages().size();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        started = Robolectric.buildActivity(StartupActivity.class, launcher).setup();
        return started;
    }

    /** create(), its grid, the engine's onGameLoaded(): the first initial view shows. */
    public StartupActivity launch() {
        create();
        pump(() -> sentAfter(sentBefore).contains("NativeInterface _OnConfigurationStateChanged true"));
        started.get().onGameLoaded();
        idle(500);
        return started.get();
    }

    /**
     * launch(), then the initial views answered (a later start in the test has them answered
     * before): the game has them done.
     */
    StartupActivity start() {
        boolean first = started == null;
        StartupActivity activity = launch();
        if (first) {
            answerInitialViews();
        }
        pump(() -> sentAfter(sentBefore).contains("NativeInterface _VesselCompletedInitialTasks "));
        return activity;
    }

    /**
     * Robolectric gives each test new app data but keeps the process's statics (for the next test
     * of the class, or a start after a start), so the vessel's once-a-process state that a start
     * reads is put back as a new process has it: the game not loaded yet, no user state shown.
     */
    private static void newProcess() {
        try {
            field("mGameLoaded").set(field("mO7Vessel").get(null), false);
            field("mUserStateShownThisSession").set(null, false);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(String name) throws NoSuchFieldException {
        Field field = O7Vessel.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** The engine messages sent after the first skip ones, as "gameObject method payload". */
    static List<String> sentAfter(int skip) {
        List<String> all = UnityPlayer.sentMessages();
        return all.subList(skip, all.size());
    }

    /** Aged 30, a woman, consent given. */
    public static void answerInitialViews() {
        passAgeAndGenderGates();
        tap(showing(GdprConsentInitialDialog.class), R.id.btnGdprAccept);
    }

    static void passAgeAndGenderGates() {
        Dialog gate = showing(CoreAgeGateDialog.class);
        tap(gate, R.id.btnNumber3);
        tap(gate, R.id.btnNumber0);
        tap(gate, R.id.btnOk);
        tap(showing(GenderGateDialog.class), R.id.btnFemale);
        idle(100);
    }

    /** Opens the activity the program started last over the game, which goes to the background. */
    public <A extends Activity> ActivityController<A> open(Class<A> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        if (!gameHidden) {
            started.pause().stop();
            gameHidden = true;
        }
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Closes the opened activities, last first, and brings the game back. */
    public void backToGame(ActivityController<?>... opened) {
        for (int i = opened.length - 1; i >= 0; i--) {
            opened[i].pause().stop().destroy();
        }
        started.restart().resume();
        gameHidden = false;
        idle(100);
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper while the program's other threads work, until the condition holds. */
    public static void pump(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle(50);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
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
        assertTrue(view.performClick());
        idle(100);
    }

    static void tap(Dialog dialog, int id) {
        tap(dialog.findViewById(id));
    }

    /** A tap on the preference's row in the preference screen's list. */
    @SuppressWarnings("deprecation")
    static void tapPreference(PreferenceActivity screen, String key) {
        ListAdapter rows = screen.getPreferenceScreen().getRootAdapter();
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
        shadowOf(cm.getActiveNetworkInfo()).setConnectionStatus(online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }
}
