package welrenex;

import android.os.SystemClock;

/**
 * Time elapsed since start(), in milliseconds of uptime.
 */
public class Stopwatch {

    private long startedAt = -1;

    public void start() {
        startedAt = SystemClock.uptimeMillis();
    }

    /** 0 before start(). */
    public long getTime() {
        return startedAt < 0 ? 0 : SystemClock.uptimeMillis() - startedAt;
    }
}
