package welrenex;

import android.view.View;

/**
 * View ids of the ad's views. The host gives its close button CLOSE_BUTTON.
 */
public final class ResourceIds {

    public static final int VIDEO_VIEW = View.generateViewId();
    public static final int CLOSE_BUTTON = View.generateViewId();

    private ResourceIds() {
    }
}
