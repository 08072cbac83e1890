package welrenex;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.Map;

/**
 * Lays out the ad's views. Call on the main thread.
 */
public final class AdLayoutHelper {

    private AdLayoutHelper() {
    }

    /** The video fills the container, centred (the view keeps the video's aspect ratio). */
    public static void layoutVideo(RelativeLayout container, VideoPlayerView videoView, Map<String, String> config) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoView.setLayoutParams(params);
    }

    /** The container fills its parent on a black background. */
    public static void layoutContainer(RelativeLayout container, Map<String, String> config) {
        container.setBackgroundColor(Color.BLACK);
        ViewGroup.LayoutParams params = container.getLayoutParams();
        if (params != null) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            container.setLayoutParams(params);
        }
    }
}
