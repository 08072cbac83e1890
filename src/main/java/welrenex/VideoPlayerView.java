package welrenex;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.VideoView;

/**
 * The ad's video surface: the device's VideoView, which also remembers that playback reached the
 * end.
 */
public class VideoPlayerView extends VideoView {

    private volatile boolean completed;

    public VideoPlayerView(Context context) {
        super(context);
        setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                completed = true;
            }
        });
    }

    boolean isCompleted() {
        return completed;
    }

    public void stopVideo() {
        stopPlayback();
    }
}
