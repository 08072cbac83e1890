/*
 * Creates a VideoPlayerView for the URI, adds it to the container, and wires its prepare, error
 * and click listeners in the constructor. The prepared MediaPlayer is kept so that mute can act on
 * it. The muted flag is also applied when preparation finishes, so mute works whether it is called
 * before or after the media is ready. start seeks to the start position, when one is set, and then
 * plays.
 */
package welrenex;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.concurrent.ExecutorService;

/**
 * Puts a VideoPlayerView (id ResourceIds.VIDEO_VIEW) for the URI into the container and drives it:
 * mute, start from a position, looping, taps on the video, and errors (reported to onError).
 */
public class VideoAdPlayer {

    private static final Logger2 log = LoggerFactory.getLogger(VideoAdPlayer.class);
    private final VideoPlayerView videoView;
    private final int startPositionMs;
    /**
     * Stays null until the media is prepared; mute only touches it when set.
     */
    private MediaPlayer mediaPlayer;
    private boolean muted;
    private Callback2<Void, Void> clickListener;

    /**
     * @param onPrepared also told when the media is ready, or null
     */
    public VideoAdPlayer(Context context, AdEnvironment adEnvironment, Uri uri, final Callback2<Void, Void> onError,
            RelativeLayout container, Handler handler, ExecutorService executorService,
            final MediaPlayer.OnPreparedListener onPrepared, int startPositionMs, final boolean looping) {
        this.startPositionMs = startPositionMs;
        videoView = new VideoPlayerView(context);
        videoView.setId(ResourceIds.VIDEO_VIEW);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer = mp;
                // Looping is set on each prepared player, since the flag is passed in only once
                // and kept by this listener.
                mp.setLooping(looping);
                if (muted) {
                    mp.setVolume(0f, 0f);
                }
                if (onPrepared != null) {
                    // The caller's listener runs after looping and mute are applied, so it sees a
                    // configured player.
                    onPrepared.onPrepared(mp);
                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                log.debug("video error " + what + "/" + extra);
                // Each playback error is forwarded to onError, with null as the argument.
                onError.apply(null);
                return true;
            }
        });
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before setClickListener is called, or after the listener is set to null,
                // does nothing.
                if (clickListener != null) {
                    clickListener.apply(null);
                }
            }
        });
        videoView.setVideoURI(uri);
        container.addView(videoView);
    }

    public VideoPlayerView getVideoView() {
        return videoView;
    }

    public void setClickListener(Callback2<Void, Void> clickListener) {
        this.clickListener = clickListener;
    }

    /** Takes effect now if the media is ready, else once it is. */
    public void mute() {
        muted = true;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(0f, 0f);
        }
    }

    public void start() {
        // A start position of 0 or less plays from the beginning without seeking.
        if (startPositionMs > 0) {
            // Seeks before starting so playback begins at that point; for example, 15000 resumes
            // 15 s in.
            videoView.seekTo(startPositionMs);
        }
        videoView.start();
    }
}
