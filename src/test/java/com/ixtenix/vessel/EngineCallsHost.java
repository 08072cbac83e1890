package com.ixtenix.vessel;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the program for the engine-call tests as StartupActivityTest does (the launcher activity,
 * then the engine's onGameLoaded()), and waits for work that other threads hand to the main thread.
 */
final class EngineCallsHost {

    private EngineCallsHost() {
    }

    static ActivityController<StartupActivity> start() {
        ActivityController<StartupActivity> controller = Robolectric.buildActivity(StartupActivity.class).setup();
        idle(50);
        controller.get().onGameLoaded();
        idle(500);
        return controller;
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, for at most 5 s of real time. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(10);
        }
    }

    /** The engine messages sent after the first skip ones, as "gameObject method payload". */
    static List<String> sentAfter(int skip) {
        List<String> all = UnityPlayer.sentMessages();
        return all.subList(skip, all.size());
    }
}
