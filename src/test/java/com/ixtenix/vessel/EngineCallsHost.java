package com.ixtenix.vessel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;

import com.ixtenix.funnetworks.FunNetworks;
import com.ixtenix.funnetworks.util.Util;
import com.ixtenix.o7vessel.R;
import com.ixtenix.stubserver.GameServer;
import com.ixtenix.vessel.agegate.ManualInputAgeGateDialog;
import com.ixtenix.vessel.dialogs.VesselDialogQueue;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the program for the engine-call tests as StartupActivityTest does: settings point it at
 * the game server stand-in (server, made by serve()), the launcher activity gets its grid, the
 * engine calls onGameLoaded(), and a player answers the initial views the grid asks for (aged 30,
 * female, consent given) unless answered before.
 */
final class EngineCallsHost {

    static GameServer server;

    private EngineCallsHost() {
    }

    static void serve() throws Exception {
        server = new GameServer();
    }

    static ActivityController<StartupActivity> start() throws Exception {
        newProcess();
        Application app = RuntimeEnvironment.getApplication();
        FunNetworks.setHplList(app, server.url());
        FunNetworks.setVC(app, Util.getVersionCode(app));
        app.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putString("vessel_user_state_url", server.url() + "/rest/userstate").apply();
        int before = UnityPlayer.sentMessages().size();
        ActivityController<StartupActivity> controller = Robolectric.buildActivity(StartupActivity.class).setup();
        waitFor(() -> sentAfter(before).contains("NativeInterface _OnConfigurationStateChanged true"));
        controller.get().onGameLoaded();
        BooleanSupplier completed = () -> sentAfter(before).contains("NativeInterface _VesselCompletedInitialTasks ");
        for (int view = 0; view < 3 && !completed.getAsBoolean(); view++) {
            waitFor(() -> completed.getAsBoolean() || answers(ShadowDialog.getLatestDialog()).length > 0);
            Dialog dialog = ShadowDialog.getLatestDialog();
            for (int button : answers(dialog)) {
                dialog.findViewById(button).performClick();
                idle(100);
            }
        }
        waitFor(completed);
        assertTrue(completed.getAsBoolean());
        return controller;
    }

    private static int[] answers(Dialog dialog) {
        if (dialog == null || !dialog.isShowing()) {
            return new int[0];
        }
        return dialog instanceof ManualInputAgeGateDialog ? new int[] {R.id.btnNumber3, R.id.btnNumber0, R.id.btnOk}
                : dialog instanceof GenderGateDialog ? new int[] {R.id.btnFemale}
                : dialog instanceof GdprConsentInitialDialog ? new int[] {R.id.btnGdprAccept} : new int[0];
    }

    /**
     * Robolectric gives each test new app data but keeps the statics of the process, so the vessel's
     * once-a-process state is put back as a new process has it.
     */
    private static void newProcess() throws Exception {
        Object vessel = field(O7Vessel.class, "mO7Vessel").get(null);
        for (String name : new String[] {"mGameLoaded", "mGameIsPaused", "mGridIsReady"}) {
            field(O7Vessel.class, name).set(vessel, false);
        }
        for (String name : new String[] {"showSplashViewCalled", "mUserStateShownThisSession", "mAllInitialViewsCompletedWork",
                "mRestoreQueued", "newsIsOpen", "mBannersVisible", "isPromoBannerQueued"}) {
            field(O7Vessel.class, name).set(null, false);
        }
        field(SettingsViewDialog.class, "mSettingsOpen").set(null, false);
        field(GameCenterHelper.class, "isInProcessOfSignInChange").set(null, false);
        field(VesselDialogQueue.class, "mVesselDialogQueue").set(null, null);
        ((List<?>) field(VesselDialogQueue.class, "openDialogTracker").get(null)).clear();
    }

    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, for at most 5 s of real time. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(20);
        }
    }

    /** The engine messages sent after the first skip ones, as "gameObject method payload". */
    static List<String> sentAfter(int skip) {
        List<String> all = UnityPlayer.sentMessages();
        return all.subList(skip, all.size());
    }
}
