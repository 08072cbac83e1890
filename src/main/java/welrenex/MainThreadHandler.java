package welrenex;

import android.os.Handler;
import android.os.Looper;

/**
 * A handler for view work; made without a looper it posts to the main thread.
 */
public class MainThreadHandler extends Handler {

    public MainThreadHandler() {
        this(Looper.getMainLooper());
    }

    public MainThreadHandler(Looper looper) {
        super(looper);
    }
}
