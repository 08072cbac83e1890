package welrenex;

import android.content.Context;
import android.media.MediaPlayer;

import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Sends the VAST linear progress trackers as playback advances: start on the first check, then
 * firstQuartile, midpoint and thirdQuartile as the position passes 1/4, 1/2 and 3/4 of the
 * duration, and complete at the end (any quartile not yet sent goes first). Each event is sent
 * once, to the VAST trackers and to Open Measurement when a session is given.
 */
public class VideoTracker {

    private static final String[] QUARTILES = {"firstQuartile", "midpoint", "thirdQuartile"};

    private final VideoPlayerView videoView;
    private final MediaPlayer mediaPlayer;
    private final VastConfig vastConfig;
    private final Context context;
    private final ExecutorService executor;
    private final OmMediaEvents mediaEvents;
    private final TrackingUrlBuilder trackingUrls;
    private boolean startFired;
    private int quartilesFired;
    private volatile boolean completed;

    /**
     * @param mediaPlayer read for position and duration instead of the view when given
     * @param executor where the trackers are sent from
     * @param mediaEvents null when Open Measurement is off
     */
    public VideoTracker(VideoPlayerView videoView, MediaPlayer mediaPlayer, VastConfig vastConfig, Context context,
            ExecutorService executor, OmMediaEvents mediaEvents, TrackingUrlBuilder trackingUrls) {
        this.videoView = videoView;
        this.mediaPlayer = mediaPlayer;
        this.vastConfig = vastConfig;
        this.context = context;
        this.executor = executor;
        this.mediaEvents = mediaEvents;
        this.trackingUrls = trackingUrls;
    }

    public synchronized void check() {
        if (completed) {
            return;
        }
        if (!startFired) {
            startFired = true;
            fire("start");
        }
        int duration = mediaPlayer != null ? mediaPlayer.getDuration() : videoView.getDuration();
        int position = mediaPlayer != null ? mediaPlayer.getCurrentPosition() : videoView.getCurrentPosition();
        if (duration <= 0) {
            return;
        }
        boolean ended = videoView.isCompleted() || position >= duration;
        while (quartilesFired < QUARTILES.length && (ended || position >= (long) duration * (quartilesFired + 1) / 4)) {
            fire(QUARTILES[quartilesFired++]);
        }
        if (ended) {
            completed = true;
            fire("complete");
        }
    }

    public boolean getFiredCompleted() {
        return completed;
    }

    private void fire(String event) {
        if (mediaEvents != null) {
            try {
                if ("firstQuartile".equals(event)) {
                    mediaEvents.firstQuartile();
                } else if ("midpoint".equals(event)) {
                    mediaEvents.midpoint();
                } else if ("thirdQuartile".equals(event)) {
                    mediaEvents.thirdQuartile();
                } else if ("complete".equals(event)) {
                    mediaEvents.complete();
                }
            } catch (IllegalStateException e) {
                LoggerFactory.getLogger(VideoTracker.class).error("OM " + event, e);
            }
        }
        final List<String> urls = trackingUrls.build(vastConfig.getTrackingUrls(event));
        executor.execute(new Runnable() {
            @Override
            public void run() {
                TrackerSender.send(new TrackerRequest(context), urls);
            }
        });
    }
}
