package com.dralatec.traceback;

/**
 * A Runnable whose work may throw: run() catches whatever safeRun() throws and logs it, so a
 * failing task never takes down the thread or looper it runs on.
 */
public abstract class SafeRunnable implements Runnable {

    public abstract void safeRun() throws Exception;

    @Override
    public final void run() {
        try {
            safeRun();
        } catch (Throwable t) {
            LogUtils.LogError(getClass().getName(), "task failed", t);
        }
    }
}
