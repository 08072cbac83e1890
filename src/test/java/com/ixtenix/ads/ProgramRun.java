package com.ixtenix.ads;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ixtenix.funnetworks.FunNetworks;
import com.ixtenix.funnetworks.util.Util;
import com.ixtenix.stubserver.GameServer;
import com.ixtenix.vessel.StartupActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The program started as Android starts it, against the game server's stand-in (whose grid names
 * the ad providers).
 */
final class ProgramRun {

    static ActivityController<StartupActivity> start(GameServer server) {
        Application app = RuntimeEnvironment.getApplication();
        FunNetworks.setHplList(app, server.url());
        FunNetworks.setVC(app, Util.getVersionCode(app));
        return Robolectric.buildActivity(StartupActivity.class).setup();
    }

    /** Runs the main looper, 50 ms at a time, while the other threads work, until the condition holds. */
    static void pump(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
