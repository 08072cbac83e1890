package welrenex;

import android.util.Log;

/**
 * Gives loggers that write to the Android log under the class's simple name.
 */
public final class LoggerFactory {

    private LoggerFactory() {
    }

    public static Logger2 getLogger(Class<?> type) {
        final String tag = type.getSimpleName();
        return new Logger2() {
            @Override
            public void debug(String message) {
                Log.d(tag, message);
            }

            @Override
            public void error(String message, Throwable t) {
                Log.e(tag, message, t);
            }
        };
    }
}
