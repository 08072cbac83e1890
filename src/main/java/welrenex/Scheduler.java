package welrenex;

import android.os.Handler;

/**
 * Runs the ad's timed work (progress checks) on a handler's thread, now or after a delay.
 */
public class Scheduler {

    private final Handler handler;

    public Scheduler(Handler handler) {
        this.handler = handler;
    }

    public void execute(Runnable task) {
        handler.post(task);
    }

    public void schedule(Runnable task, long delayMs) {
        handler.postDelayed(task, delayMs);
    }
}
