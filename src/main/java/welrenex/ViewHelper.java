package welrenex;

import android.view.View;
import android.view.ViewGroup;

/**
 * Readies an ad view for the host to attach: takes it out of any earlier parent and keeps the
 * screen on while it shows.
 */
public final class ViewHelper {

    private ViewHelper() {
    }

    public static void prepare(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view.setKeepScreenOn(true);
    }
}
