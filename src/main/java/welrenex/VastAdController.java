/*
 * Plays a VAST video ad on Android. The constructor takes the VAST XML from the config map, cleans
 * it up as configured and parses it. It then keeps either the media file URL or the tag URLs and
 * sets up Open Measurement (OM) verification. show() builds the ad container, opens an OM session
 * when enabled, hands the view to the load listener and then downloads or streams the media file
 * on background executors. Work that must wait until the ad is on screen (start trackers,
 * impressions, the play call) is parked in startQueue and runs once adViewShown2() releases it;
 * streamVideo() then polls for playback, tracks progress to completion and swaps the video for a
 * companion image or web page.
 */
package welrenex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Config flags are read as strings and only the value "true" turns one on; a missing key counts as
 * off. SHOW_LOGS, TRIM_BODY, REPLACE_NEWLINES, REMOVE_FORWARDSLASHES and CLICK_AFTER_COMPLETE
 * compare case-sensitively, while the other flags ignore case.
 */
public class VastAdController extends BaseAdController {

    final ClickTracker clickTracker;
    /**
     * Tracking URLs that come from the config map rather than the VAST XML; they are sent
     * alongside the parsed VAST URLs for start, impression, click, completion and close.
     */
    VastEventUrls vastEvents;
    /**
     * Set only when the VAST has no media file URL; together with fallbackUrl it routes show() to
     * loadFromVastUrl.
     */
    String vastUrl;
    String fallbackUrl;
    /**
     * Media file URL from the VAST; when non-null, show() takes the download or stream path in
     * loadFromExtractedUrl.
     */
    private String extractedUrl;
    /**
     * Cached download of the media file. It is written and read under synchronized (this) in the
     * load path, and deleted on dismiss and in finalize().
     */
    private File videoFile;

    /**
     * Static, so every controller hands its VideoTracker the same single background thread.
     */
    private static final ExecutorService singleExecutor = Executors.newSingleThreadExecutor();
    static final Logger2 log = LoggerFactory.getLogger(VastAdController.class);
    private RelativeLayout adContainer;
    /**
     * One-shot guard: the first handled video click ends the ad, and every later click is ignored.
     */
    private boolean clickHandled = false;
    /**
     * Set as soon as streamVideo() is entered, for both the streamed and the local-file paths; a
     * finished download checks it to decide whether to discard the file.
     */
    private boolean streamStarted = false;
    /**
     * The true default is overwritten in the constructor by the OMSDK_ENABLED value. It is cleared
     * again when no OM script is available, when there are no verifications, or when session setup
     * in show() throws.
     */
    private boolean omsdkEnabled = true;
    private OmSession omSession;
    private OmAdEvents adEvents;
    /**
     * Created in show() together with adEvents; used only while omsdkEnabled is true.
     */
    OmMediaEvents mediaEvents;
    /**
     * Assigned on the main thread by streamVideo(); onDismiss treats a null value the same as
     * "completion not fired".
     */
    VideoTracker videoTracker;

    final Context context;

    private String omSdkScript;
    /**
     * VAST verifications first, then any from the AD_VERIFICATIONS config value; passed to
     * OmSdkContext when the session is created.
     */
    private List<Verification> verifications = new ArrayList<Verification>();
    private final ExecutorService executorService;
    private String adVerificationsJson;

    final AdEnvironment adEnvironment;
    final VastConfig vastConfig;
    /**
     * Serial lane for load work (download, impressions on load) and for the companion image
     * download.
     */
    final Executor executor;
    final VastParser parser;
    final TrackingUrlBuilder trackingUrls;
    /**
     * A second SerialExecutor over the same ExecutorService; both TaskQueues run their tasks on
     * it, separate from the lane used by executor.
     */
    private final SerialExecutor workExecutor;
    /**
     * Holds the start tasks (trackers, layout, play call) until adViewShown2() calls release().
     */
    TaskQueue startQueue;
    private TaskQueue secondaryQueue;

    /**
     * Throws VastException when VAST_BODY is missing or blank, when parsing returns null, or when
     * the VAST has neither a media file URL nor any tag URL. A constructed instance therefore
     * always has extractedUrl or at least one of vastUrl and fallbackUrl.
     */
    public VastAdController(final Context context, AdEnvironment adEnvironment, Map<String, String> config, ClickTracker clickTracker, ExecutorService executorService) throws VastException {
        super(config);
        executor = new SerialExecutor(new ExecutorServiceWrapper(executorService));
        this.executorService = executorService;
        workExecutor = new SerialExecutor(new ExecutorServiceWrapper(executorService));
        startQueue = new TaskQueue(workExecutor);
        secondaryQueue = new TaskQueue(workExecutor);
        this.adEnvironment = adEnvironment;
        this.context = context;
        this.clickTracker = clickTracker;
        vastEvents = new VastEventUrls(config);
        final String vastBody = getConfig().get("VAST_BODY");
        // A body of only whitespace is rejected here, before any of the cleanup flags are applied.
        if (null == vastBody || vastBody.trim().isEmpty()) {
            log.debug("Empty vast body");
            throw new VastException("ERROR getting vast body");
        }
        if ("true".equals(getConfig().get("SHOW_LOGS"))) {
            log.debug("CONTENTLOGZ ORIGINALCONTENTVAST:");
            // Logged in 2048-character slices so each message stays short; a 5000-character body
            // gives slices 0–2048, 2048–4096 and 4096–5000.
            for (int i = 0; i < vastBody.length(); i += 2048) {
                log.debug(vastBody.substring(i, Math.min(vastBody.length(), i + 2048)));
            }
        }
        String finalVastContent = vastBody;
        if ("true".equals(getConfig().get("TRIM_BODY"))) {
            finalVastContent = finalVastContent.trim();
        }
        // The regex matches a literal backslash followed by n and turns it into a real newline.
        // This step must run before the backslash removal below, which would otherwise strip the
        // backslash and leave a bare "n".
        if ("true".equals(getConfig().get("REPLACE_NEWLINES"))) {
            finalVastContent = finalVastContent.replaceAll("\\\\n", "\n");
        }
        // Deletes every backslash character from the body, so an escaped quote (backslash then
        // quote) becomes a plain quote.
        if ("true".equals(getConfig().get("REMOVE_FORWARDSLASHES"))) {
            finalVastContent = finalVastContent.replaceAll("\\\\", "");
        }
        if ("true".equals(getConfig().get("SHOW_LOGS"))) {
            log.debug("CONTENTLOGZ VASTFINALBASE:");
            for (int i = 0; i < finalVastContent.length(); i += 2048) {
                log.debug(finalVastContent.substring(i, Math.min(finalVastContent.length(), i + 2048)));
            }
        }
        // The parser also receives the config map, so parsing can depend on config keys as well as
        // on the cleaned body.
        parser = new VastParser(context, getConfig());
        vastConfig = parser.parse(finalVastContent);

        if (vastConfig == null) {
            log.debug("Couldn't extract configuration");
            throw new VastException("ERROR parsing vast ad");
        }

        // A media file URL takes precedence; the tag URLs are read only when there is none, and at
        // least one of them must be non-null.
        final String extracted = vastConfig.getMediaFileUrl();
        if (extracted == null) {
            vastUrl = vastConfig.getVastTagUrl();
            fallbackUrl = vastConfig.getFallbackVastTagUrl();
            if (vastUrl == null && fallbackUrl == null) {
                log.debug("Vast url was null");
                throw new VastException("Failed to get ad URL");
            }
        } else {
            log.debug("extracted URL" + extracted);
            extractedUrl = extracted;
        }

        // Captured once, so the time provider below can fall back to milliseconds since
        // construction.
        final long startTime = System.currentTimeMillis();
        // The provider reports the video view's playback position in ms once adContainer holds a
        // view under ResourceIds.VIDEO_VIEW. Before that it reports elapsed wall time since
        // construction, e.g. 1200 ms if the ad has not started 1.2 s after construction.
        trackingUrls = new TrackingUrlBuilder(getConfig(), new TimeProvider() {
            public Long currentTime() {
                if (adContainer != null) {
                    VideoPlayerView videoView = (VideoPlayerView) adContainer.findViewById(ResourceIds.VIDEO_VIEW);
                    if (videoView != null) {
                        return (long) videoView.getCurrentPosition();
                    }
                }
                return System.currentTimeMillis() - startTime;
            }

            @Override
            public Object get() {
                return currentTime();
            }
        });

        try {
            // Boolean.parseBoolean returns false for null or any text other than "true" (any case)
            // and does not throw, so OM is on only when OMSDK_ENABLED is "true".
            omsdkEnabled = Boolean.parseBoolean(getConfig().get("OMSDK_ENABLED"));
        } catch (Exception e) {
            log.debug("Unable to parse OMSDK_ENABLED: " + e);
        }

        if (omsdkEnabled) {
            final OmSdkManager omSdkManager = OmSdkManager.getInstance(adEnvironment);
            omSdkScript = omSdkManager.getScript();
            // Without the OM script no session can be built, so measurement is turned off for this
            // ad.
            if (omSdkScript == null) {
                omsdkEnabled = false;
            } else {
                adVerificationsJson = getConfig().get("AD_VERIFICATIONS");
                // Net test: the AD_VERIFICATIONS config value is non-blank, or the VAST's
                // verification string is non-null and non-empty. If neither holds, OM is turned
                // off because there is nothing to verify.
                if ((adVerificationsJson != null && (adVerificationsJson == null || !adVerificationsJson.trim().isEmpty()))
                        || (vastConfig.getAdVerifications() != null && (vastConfig.getAdVerifications() == null || !vastConfig.getAdVerifications().isEmpty()))
                        ) {

                    // VAST verifications form the list and config verifications are appended, so
                    // the same resource can appear twice if both sources name it.
                    verifications = VerificationParser.toVerifications(VerificationParser.parse(vastConfig.getAdVerifications()));

                    if (null != adVerificationsJson && !adVerificationsJson.trim().isEmpty()) {
                        verifications.addAll(VerificationParser.toVerifications(VerificationParser.parse(adVerificationsJson)));
                    }

                    log.debug("omSDKAdVerifications: ");
                    for (Verification v : verifications) {
                        log.debug("omSDKAdVerification: " + v.getResourceUrl());
                    }

                } else {
                    omsdkEnabled = false;
                    log.debug("omSDKAdVerifications: NONE");
                }
            }

            // Reached only when the config asked for OM but it was turned off above (no script or
            // no verifications). The "verification not executed" trackers are then fired once from
            // the constructor.
            if (omsdkEnabled == false) {
                try {
                    // Starts with the trackers listed in the config map; the VAST's own trackers
                    // are appended unless DONT_USE_VAST_VERIFICATIONNOTEXECUTED_TRACKERS is
                    // "true".
                    Collection<String> verificationsNotExecuted = VerificationParser.notExecutedTrackers(config);
                    if (!"true".equalsIgnoreCase(getConfig().get("DONT_USE_VAST_VERIFICATIONNOTEXECUTED_TRACKERS"))) {
                        final List<String> adVerificationNotExecutedTrackers = vastConfig.getVerificationNotExecutedTrackers();
                        for (int i = 0; i < adVerificationNotExecutedTrackers.size(); ++i) {
                            log.debug("adVerificationNotExecutedTrackers: " + adVerificationNotExecutedTrackers.get(i));
                            String url = adVerificationNotExecutedTrackers.get(i);
                            // The [REASON] macro is filled with the fixed code 3 before the URL is
                            // queued.
                            if (url.contains("[REASON]")) {
                                url = url.replace("[REASON]", "3");
                            }
                            verificationsNotExecuted.add(url);
                        }
                    }

                    // URLs are passed through the tracking builder before sending. Any exception
                    // here is only logged, so a tracker failure never aborts construction.
                    TrackerSender.send(new TrackerRequest(context), trackingUrls.build(verificationsNotExecuted));
                } catch (Exception e) {
                    log.debug("Failed firing AdVerificationsNotExecutedTracker.");
                }
            }

        }
    }


    /**
     * When a MediaPlayer is given, it sets the music stream volume, starts the player and reports
     * the start to OM. The video view is laid out in every case, including when mediaPlayer is
     * null.
     */
    final void startPlayback(final VideoTracker videoTracker, final VideoPlayerView videoView, AdLoadListener listener, MediaPlayer mediaPlayer, RelativeLayout container) {

        if (null != mediaPlayer) {
            log.debug("starting mediaPlayer");

            AudioManager aManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

            // With a maximum of 15, 10% is 1.5 and truncates to 1, while 50% gives 7. With a
            // maximum of 5, 10% truncates to 0 and is raised to 1, so the lower bound is never 0.
            int minVolume = (int) (aManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.1) == 0 ? 1 : (int) (aManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.1);
            int defaultToSetVolume = (int) (aManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.5);
            final int volume = aManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // A current volume above the 10% floor and at or below half is kept as is. Anything
            // else is set to half: with maximum 15, volume 4 stays 4, while 12 or 1 becomes 7.
            if (volume <= defaultToSetVolume && volume > minVolume) {
                aManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
            } else {
                aManager.setStreamVolume(AudioManager.STREAM_MUSIC, defaultToSetVolume, 0);
            }

            mediaPlayer.start();

            if (omsdkEnabled) {
                try {
                    // The player's duration is passed as a float and 0.0f as the second argument.
                    // An IllegalStateException from OM is printed and ignored so playback goes on.
                    mediaEvents.start((float) mediaPlayer.getDuration(), 0.0f);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }

        AdLayoutHelper.layoutVideo(container, videoView, getConfig());
    }

    /**
     * Sends the VAST impression URLs and the OM impression only when a parsed config is given. The
     * OM exceptions are printed and swallowed.
     */
    private void fireImpressions(VastConfig vastConfigCopy) {
        if (vastConfigCopy != null) {
            TrackerSender.send(new TrackerRequest(context), trackingUrls.build(vastConfigCopy.getImpressionUrls()));

            if (omsdkEnabled) {
                try {
                    adEvents.fireImpression();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
        // Config-map impressions are sent in every case, even when vastConfigCopy is null.
        TrackerSender.send(new TrackerRequest(context), trackingUrls.build(vastEvents.getImpressionUrls()));
    }

    private void loadFromVastUrl(final AdLoadListener listener, final RelativeLayout container) throws VastException {

        if (vastUrl == null) {
            throw new VastException("failed");
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(new VastException("failed"));
            }
        });
    }

    /**
     * Runs on the executor lane: it optionally fires impressions at once, queues the start work in
     * startQueue, then downloads the media file and plays it from disk unless ALWAYS_STREAM is
     * set. IO failures are reported through listener.onFailure with a distinct message per
     * exception type.
     */
    private void loadFromExtractedUrl(final AdLoadListener listener, final RelativeLayout container) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {

                    // With IMPRESSIONS_ON_LOAD the impressions go out at load time; otherwise the
                    // first start task sends them after the ad is shown.
                    if ("true".equalsIgnoreCase(getConfig().get("IMPRESSIONS_ON_LOAD"))) {
                        fireImpressions(vastConfig);
                    }

                    // Local copy captured by the queued task, which runs later on another thread.
                    final VastConfig vastConfigCopy = vastConfig;
                    // First start task, run after adViewShown2(): it sends the start URLs,
                    // notifies the listener, sends any deferred impressions, then may begin
                    // streaming the remote URL.
                    startQueue.add(new Runnable() {
                        @Override
                        public void run() {
                            TrackerSender.send(new TrackerRequest(context), trackingUrls.build(vastEvents.getStartUrls()));

                            listener.onStarted();

                            if (!"true".equalsIgnoreCase(getConfig().get("IMPRESSIONS_ON_LOAD"))) {
                                fireImpressions(vastConfigCopy);
                            }

                            // Checked under the same lock as the download assignment below. With
                            // STREAM_BEFORE_LOAD, the remote URL is streamed only if the download
                            // has not finished by the time the ad is shown.
                            synchronized (VastAdController.this) {
                                if (null == videoFile) {
                                    if ("true".equalsIgnoreCase(getConfig().get("STREAM_BEFORE_LOAD"))) {
                                        streamVideo(Uri.parse(extractedUrl), listener, container);
                                    }
                                }
                            }

                            // ALWAYS_STREAM streams the remote URL here; the download further down
                            // is skipped for this mode by the early return.
                            if ("true".equalsIgnoreCase(getConfig().get("ALWAYS_STREAM"))) {
                                streamVideo(Uri.parse(extractedUrl), listener, container);
                            }
                        }
                    });
                    // Second start task: lays out the container on the main thread, because view
                    // changes must happen there.
                    startQueue.add(new Runnable() {
                        @Override
                        public void run() {
                            Handler mainHandler = new MainThreadHandler(Looper.getMainLooper());
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    AdLayoutHelper.layoutContainer(container, getConfig());
                                }
                            });

                        }
                    });

                    // In always-stream mode the queued task above does the playing, so nothing is
                    // downloaded.
                    if ("true".equalsIgnoreCase(getConfig().get("ALWAYS_STREAM"))) {
                        return;
                    }


                    // MAX_VIDS defaults to "5" and is passed to VideoCache.download as an Integer.
                    String maxVids = getConfig().get("MAX_VIDS");
                    if (null == maxVids) {
                        maxVids = "5";
                    }
                    // Blocking download on the executor lane; the resulting file is recorded under
                    // the lock so the start task and this code agree on whether a local copy
                    // exists.
                    final File downloaded = VideoCache.download(context,
                            extractedUrl,
                            Integer.valueOf(maxVids)
                    );
                    synchronized (VastAdController.this) {
                        videoFile = downloaded;
                        // If the ad is already shown and streaming began from the remote URL (the
                        // STREAM_BEFORE_LOAD case), the late download is deleted and not played.
                        // Otherwise the local file is streamed, which queues its play task.
                        if (startQueue.isReleased() && streamStarted) {
                            VideoCache.delete(videoFile);
                            return;
                        }
                        streamVideo(Uri.fromFile(videoFile), listener, container);
                    }

                } catch (FileNotFoundException e) {
                    log.error("ERROR:", e);
                    listener.onFailure(new VastException("FILE NOT FOUND", e));
                } catch (MalformedURLException e) {
                    log.error("ERROR:", e);
                    listener.onFailure(new VastException("MalformedURLException", e));
                } catch (IOException e) {
                    log.error("ERROR:", e);
                    listener.onFailure(new VastException("IOException", e));
                }
            }
        });
    }

    /**
     * Marks the ad as shown before releasing startQueue, so the queued start tasks, trackers
     * included, run only after the shown mark is set.
     */
    @Override
    public void adViewShown2() {
        trackingUrls.markShown();
        log.debug("VAST adViewShown()");
        startQueue.release();
    }

    /**
     * Click handler for the video. Only the first qualifying click counts: it sends completion and
     * click trackers, finishes the ad, stops the video, covers the container and opens the
     * click-through URL.
     */
    class VideoClickHandler implements Callback2<Void, Void> {

        private final VideoAdPlayer videoAd;
        private final AdLoadListener listener;
        private final RelativeLayout container;
        private final VideoTracker videoTracker;
        private final String clickUrl;

        public VideoClickHandler(String clickUrl, VideoTracker videoTracker, RelativeLayout container, AdLoadListener listener, VideoAdPlayer videoAd) {
            this.videoAd = videoAd;
            this.listener = listener;
            this.container = container;
            this.videoTracker = videoTracker;
            this.clickUrl = clickUrl;
        }

        @Override
        public Void apply(Void input) {
            // Without a click-through URL, taps on the video do nothing.
            if (null == clickUrl) {
                return null;
            }
            // With CLICK_AFTER_COMPLETE set to "true", clicks are ignored until the tracker has
            // fired completion.
            if (!videoTracker.getFiredCompleted() && "true".equals(getConfig().get("CLICK_AFTER_COMPLETE"))) {
                return null;
            }
            log.debug("Video clicked");
            if (!clickHandled) {

                // Completion URLs are sent before the click is handled, so a click also counts as
                // a completed view from this point on.
                TrackerSender.send(new TrackerRequest(context), trackingUrls.build(vastEvents.getCompletionUrls()));

                listener.onFinished(false);
                clickHandled = true;
                clickTracker.trackClick();
                log.debug("Video click HANDLED");

                TrackerSender.send(new TrackerRequest(context), trackingUrls.build(vastEvents.getClickUrls()));

                TrackerSender.send(new TrackerRequest(context), trackingUrls.build(vastConfig.getClickTrackingUrls()));

                // The video is stopped only if it is still playing; a click after completion skips
                // this.
                if (videoAd.getVideoView().isPlaying()) {
                    videoAd.getVideoView().stopVideo();
                }
                // A black underlay and then the click overlay are added on top of the video, the
                // overlay last so that it covers everything.
                View blocker = new ClickOverlayFactory(context).createView();
                RelativeLayout underlay = new RelativeLayout(context);
                underlay.setBackgroundColor(Color.BLACK);
                container.addView(underlay);
                container.addView(blocker);

                log.debug("Video click, trying to open " + clickUrl);
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
                // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
                // non-Activity context. The other two flags keep the browser task out of recents
                // and history.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                }
                // The browser is opened on the main thread 100 ms later, after the overlay has
                // been added.
                new MainThreadHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        context.startActivity(intent);
                    }
                }, 100);
            }

            return null;
        }
    }

    /**
     * Builds the player for the given URI on the main thread and wires click and progress
     * tracking. The play call itself is queued in startQueue and runs only after the ad is shown.
     */
    public void streamVideo(final Uri u, final AdLoadListener listener, final RelativeLayout container) {
        // Set before any posting, so a download finishing in the meantime already sees that
        // streaming was requested.
        streamStarted = true;
        Handler handler = new MainThreadHandler(Looper.getMainLooper());

        // The click-through URL is read now and fixed for this player's click handler.
        String clickUrl = vastConfig.getClickThroughUrl();

        handler.post(new Runnable() {

            @Override
            public void run() {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);

                RelativeLayout child = new RelativeLayout(context);
                child.setLayoutParams(params);


                // The callback given to the player does nothing. Completion is detected by the
                // progress polling below, not by this callback.
                final VideoAdPlayer videoPlayer = new VideoAdPlayer(context, adEnvironment,
                        u,
                        new Callback2<Void, Void>() {
                            @Override
                            public Void apply(Void input) {
                                return null;
                            }
                        },
                        container,
                        handler,
                        executorService,
                        null,
                        0,
                        false);

                // Looks up the video view under ResourceIds.VIDEO_VIEW in the container; the
                // tracker and the progress polling both use it.
                final VideoPlayerView videoView = (VideoPlayerView) container.findViewById(ResourceIds.VIDEO_VIEW);
                // Stored in the field so onDismiss can tell whether completion was fired; it
                // shares the static singleExecutor and the OM media events.
                videoTracker = new VideoTracker(videoView, null, vastConfig, context, singleExecutor, mediaEvents, trackingUrls);
                videoPlayer.setClickListener(new VideoClickHandler(clickUrl, videoTracker, container, listener, videoPlayer));

                // Playback starts only when startQueue runs this task, which is after the ad has
                // been shown; it is then posted to the main thread, as it drives the player and views.
                final Runnable playTask = new Runnable() {
                    @Override
                    public void run() {

                        log.debug("player.mute and player.start VIDEO");
                        videoPlayer.mute();
                        videoPlayer.start();

                        // Measures the time since start() so the polling below can give up after
                        // 30 s.
                        final Stopwatch watch = new Stopwatch();
                        watch.start();
                        final Runnable progressCheck = new Runnable() {

                            // Per-instance state of this Runnable: it becomes true the first time
                            // playback is seen and is never reset, because the same instance is
                            // re-posted.
                            boolean fired = false;

                            public void run() {
                                log.debug("progressCheck fired VIDEO");
                                log.debug("progressCheck fired VIDEO videoView.isPlaying() = " + videoView.isPlaying());
                                log.debug("progressCheck fired VIDEO watch.getTime() = " + watch.getTime());
                                // First sighting of playback: OM gets its start event once, with
                                // the view's duration.
                                if (videoView.isPlaying() && !fired) {
                                    fired = true;

                                    if (omsdkEnabled) {
                                        try {
                                            mediaEvents.start((float) videoView.getDuration(), 0.0f);
                                        } catch (IllegalStateException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                // Under 30 s without playback, poll again. From 30 s on, report
                                // failure and stop polling.
                                if (!fired && watch.getTime() < 30000l) {
                                    handler.postDelayed(this, 100);
                                } else if (!fired && watch.getTime() >= 30000l) {
                                    listener.onFailure(new VastException("failed to start"));
                                } else {

                                    // On the same run that first sees playback, control falls
                                    // through to here at once, so check() runs without waiting
                                    // another 100 ms.
                                    log.debug("progressCheck fired VIDEO. Running videoTracker.check()");

                                    videoTracker.check();

                                    // Keeps checking every 100 ms through the scheduler while the
                                    // video plays and completion has not fired. When playback
                                    // stops or completion fires, the decision below runs 500 ms
                                    // later.
                                    if (!videoTracker.getFiredCompleted() && videoView.isPlaying()) {
                                        adEnvironment.getScheduler().schedule(this, 100);

                                    } else {
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {

                                                // Playback stopped without completion, e.g. after a
                                                // click stopped it; no completion URLs or companion
                                                // here.
                                                if (!videoTracker.getFiredCompleted()) {
                                                    log.debug("Done but not completed");
                                                } else {

                                                    // Completion URLs go out and the listener is told
                                                    // the ad finished, before any companion ad is shown.
                                                    TrackerSender.send(new TrackerRequest(context), trackingUrls.build(vastEvents.getCompletionUrls()));

                                                    listener.onFinished(false);

                                                    // With no companion, the completed video stays as
                                                    // the final state.
                                                    final CompanionAd companionAd = vastConfig.getCompanionAd();
                                                    final String vastCompanionAdUrl;

                                                    if (companionAd != null) {

                                                        vastCompanionAdUrl = companionAd.getResourceUrl();

                                                        log.debug("vastCompanionAdUrl = " + vastCompanionAdUrl);

                                                        // This listener is used only for the image
                                                        // companion; the web companion handles taps in its
                                                        // own touch listener.
                                                        View.OnClickListener onThisClickListener = new View.OnClickListener() {
                                                            public void onClick(View v) {
                                                                log.debug("derpderp clicked vast");
                                                                View blocker = new ClickOverlayFactory(context).createView();
                                                                RelativeLayout underlay = new RelativeLayout(context);
                                                                underlay.setBackgroundColor(Color.BLACK);
                                                                container.addView(underlay);
                                                                container.addView(blocker);

                                                                clickTracker.trackClick();

                                                                TrackerSender.send(new TrackerRequest(context), trackingUrls.build(companionAd.getClickTrackingUrls()));

                                                                final Intent intent;
                                                                // Target order: the companion's own click-through
                                                                // URL, then the main VAST click-through URL. If
                                                                // neither exists, the click is still tracked but no
                                                                // page opens.
                                                                if (null != companionAd.getClickThroughUrl()) {
                                                                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(companionAd.getClickThroughUrl()));
                                                                } else if (null != vastConfig.getClickThroughUrl()) {
                                                                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(vastConfig.getClickThroughUrl()));
                                                                } else {
                                                                    intent = null;
                                                                }
                                                                if (null != intent) {
                                                                    if (!(context instanceof Activity)) {
                                                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                                                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                                                    }

                                                                    new MainThreadHandler().postDelayed(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            context.startActivity(intent);
                                                                        }
                                                                    }, 100);

                                                                }
                                                            }
                                                        };

                                                        log.debug("vastCompanionAd COMPANION_AD_IMAGE = " + getConfig().get("COMPANION_AD_IMAGE"));

                                                        // COMPANION_AD_IMAGE set to "true" fetches and shows
                                                        // the resource as a bitmap; otherwise the resource
                                                        // URL is loaded into a WebView.
                                                        if ("true".equalsIgnoreCase(getConfig().get("COMPANION_AD_IMAGE"))) {
                                                            executor.execute(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    try {
                                                                        // The stream is closed in finally even if decoding
                                                                        // throws. Any failure in fetching or decoding is
                                                                        // printed and no companion is shown.
                                                                        final InputStream in = new URL(vastCompanionAdUrl).openConnection().getInputStream();
                                                                        final Bitmap myBitmap;
                                                                        try {
                                                                            myBitmap = BitmapFactory.decodeStream(in);
                                                                        } finally {
                                                                            in.close();
                                                                        }
                                                                        // The bitmap is fetched on the executor lane, but
                                                                        // the views are built and attached on the main
                                                                        // thread.
                                                                        handler.post(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                log.debug("vastCompanionAd COMPANION_AD_IMAGE = true 2");
                                                                                ImageView myImage = new ImageView(context);
                                                                                myImage.setImageBitmap(myBitmap);
                                                                                myImage.setBackgroundColor(Color.BLACK);
                                                                                myImage.setAdjustViewBounds(true);
                                                                                myImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                                                                myImage.setOnClickListener(onThisClickListener);

                                                                                // The companion's own size is used only when both
                                                                                // width and height are present; each is converted
                                                                                // with DimensionUtils.dpToPx, and otherwise
                                                                                // WRAP_CONTENT is used.
                                                                                final boolean hasSize = companionAd.getWidth() != null && companionAd.getHeight() != null;
                                                                                int actualWidth = hasSize ? DimensionUtils.dpToPx(context.getResources(), companionAd.getWidth()) : ViewGroup.LayoutParams.WRAP_CONTENT;
                                                                                int actualHeight = hasSize ? DimensionUtils.dpToPx(context.getResources(), companionAd.getHeight()) : ViewGroup.LayoutParams.WRAP_CONTENT;

                                                                                ViewGroup.LayoutParams imageViewParams;
                                                                                // Sizing order: COMPANION_AD_SCALE makes the image
                                                                                // full width with wrapped height, then fixed config
                                                                                // sizes, then the companion's own size.
                                                                                if ("true".equalsIgnoreCase(getConfig().get("COMPANION_AD_SCALE"))) {
                                                                                    imageViewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                                            ViewGroup.LayoutParams.WRAP_CONTENT);
                                                                                } else if (null != getConfig().get("COMPANION_AD_SIZE_WIDTH")) {
                                                                                    try {
                                                                                        // Config sizes are passed as raw pixel values
                                                                                        // without conversion. If the height key is missing
                                                                                        // or either value is not a number, parsing throws
                                                                                        // and the companion's own size is used instead.
                                                                                        int width = Integer.parseInt(getConfig().get("COMPANION_AD_SIZE_WIDTH"));
                                                                                        int height = Integer.parseInt(getConfig().get("COMPANION_AD_SIZE_HEIGHT"));
                                                                                        imageViewParams = new ViewGroup.LayoutParams(width, height);
                                                                                    } catch (Exception e) {
                                                                                        imageViewParams = new ViewGroup.LayoutParams(actualWidth, actualHeight);
                                                                                    }
                                                                                } else {
                                                                                    imageViewParams = new ViewGroup.LayoutParams(actualWidth, actualHeight);
                                                                                }

                                                                                myImage.setLayoutParams(imageViewParams);

                                                                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                                                                        RelativeLayout.LayoutParams.MATCH_PARENT);

                                                                                // Removes every view in the container, video
                                                                                // included, so the companion replaces it rather than
                                                                                // overlaying it.
                                                                                container.removeAllViews();
                                                                                child.addView(myImage, layoutParams);
                                                                                container.addView(child);
                                                                                // Re-applies the centered, wrap-content params to
                                                                                // the child after it is attached.
                                                                                container.updateViewLayout(child, params);
                                                                                myImage.bringToFront();
                                                                            }
                                                                        });
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            });
                                                        } else {
                                                            WebView webView = new WebView(context);
                                                            webView.loadUrl(vastCompanionAdUrl);
                                                            // A plain WebViewClient keeps page navigation inside
                                                            // this WebView.
                                                            webView.setWebViewClient(new WebViewClient());

                                                            log.debug("vastCompanionAdUrl using webview = " + vastCompanionAdUrl);

                                                            webView.setBackgroundColor(Color.BLACK);
                                                            webView.setOnTouchListener(new View.OnTouchListener() {
                                                                @Override
                                                                public boolean onTouch(View v, MotionEvent event) {
                                                                    // Only the finger-up event counts as a click, so one
                                                                    // tap is tracked once and not for every move event.
                                                                    if (event.getAction() == MotionEvent.ACTION_UP) {
                                                                        log.debug("derpderp clicked vast");
                                                                        View blocker = new ClickOverlayFactory(context).createView();
                                                                        RelativeLayout underlay = new RelativeLayout(context);
                                                                        underlay.setBackgroundColor(Color.BLACK);
                                                                        container.addView(underlay);
                                                                        container.addView(blocker);

                                                                        clickTracker.trackClick();

                                                                        TrackerSender.send(new TrackerRequest(context), trackingUrls.build(companionAd.getClickTrackingUrls()));

                                                                        final Intent intent;
                                                                        if (null != companionAd.getClickThroughUrl()) {
                                                                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(companionAd.getClickThroughUrl()));
                                                                        } else if (null != vastConfig.getClickThroughUrl()) {
                                                                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(vastConfig.getClickThroughUrl()));
                                                                        } else {
                                                                            intent = null;
                                                                        }
                                                                        if (null != intent) {
                                                                            if (!(context instanceof Activity)) {
                                                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                                                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                                                            }

                                                                            new MainThreadHandler().postDelayed(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    context.startActivity(intent);
                                                                                }
                                                                            }, 100);
                                                                            // The tap is consumed only when a page is opened.
                                                                            // Otherwise false lets the WebView handle the touch
                                                                            // normally.
                                                                            return true;
                                                                        }
                                                                    }
                                                                    return false;
                                                                }
                                                            });

                                                            RelativeLayout.LayoutParams webViewParams;
                                                            // If either dimension is missing, the WebView wraps
                                                            // its content; otherwise both are converted from dp
                                                            // and it is centered in the child.
                                                            if ((null == companionAd.getWidth()) || (null == companionAd.getHeight())
                                                                    ) {
                                                                webViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                                            } else {
                                                                int actualWidth = companionAd.getWidth();
                                                                int actualHeight = companionAd.getHeight();
                                                                webViewParams = new RelativeLayout.LayoutParams(DimensionUtils.dpToPx(context.getResources(), actualWidth), DimensionUtils.dpToPx(context.getResources(), actualHeight));
                                                            }
                                                            webViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                                                            // As with the image, the container is cleared before
                                                            // the companion is added, so the video view is gone.
                                                            container.removeAllViews();
                                                            child.addView(webView, webViewParams);
                                                            container.addView(child);
                                                            container.updateViewLayout(child, params);
                                                            webView.bringToFront();
                                                        }
                                                    }

                                                }
                                            }
                                        }, 500);
                                    }
                                }
                            }
                        };
                        // First progress check runs through the scheduler; later runs are
                        // re-posted through the handler or the scheduler as above.
                        adEnvironment.getScheduler().execute(progressCheck);
                        // Passes no MediaPlayer, so startPlayback only lays out the video view;
                        // videoPlayer.start() above has already begun playback.
                        startPlayback(videoTracker, videoView, listener, null, container);
                    }
                };
                // The play task waits in startQueue for the ad to be shown, then hops to the main
                // thread through handler.
                startQueue.add(new Runnable() {
                    @Override
                    public void run() {
                        handler.post(playTask);
                    }
                });
            }
        });
    }

    /**
     * Creates a fresh container, sets up OM once, hands the container to the listener together
     * with prepare/dismiss callbacks, and then starts loading. Local media takes precedence over
     * tag URLs.
     */
    @Override
    public void show(final AdLoadListener loadListener) throws VastException {
        // A new container on each call; the time provider and onDismiss look up the video view in
        // whichever container was created last.
        adContainer = new RelativeLayout(context);

        if (omsdkEnabled) {

            // The session is created only while none exists; onDismiss finishes it and sets it
            // back to null.
            if (omSession == null) {
                AdType adType = AdType.NATIVE;
                try {
                    OmSdkContext omSdkContext = OmSdkContext.create(adEnvironment.getPartner(), omSdkScript, verifications, "");
                    omSession = OmSession.create(OmPartner.create(adType, adType, false), omSdkContext);
                    omSession.registerAdView(adContainer);

                    try {
                        // When the root view holds a close button, it is registered as an
                        // obstruction so OM does not count it as covering the ad. Failure to find
                        // it is only logged.
                        if (ViewTreeUtils.hasCloseButton((ViewGroup) adContainer.getRootView())) {
                            View closeButton = adContainer.getRootView().findViewById(ResourceIds.CLOSE_BUTTON);
                            omSession.addObstruction(closeButton);
                        }
                    } catch (Exception e) {
                        log.debug("vast couldn't get close button for omsdk");
                    }

                    adEvents = OmAdEvents.create(omSession);
                    mediaEvents = OmMediaEvents.create(omSession);

                    // The session starts before the loaded event, which is sent last in this
                    // block.
                    omSession.start();

                    float hideVideoCloseVal = 0;

                    try {
                        // HIDE_VIDEO_CLOSE is parsed as a double and narrowed to float, e.g. "5"
                        // becomes 5.0f. A missing or non-numeric value leaves 0.
                        hideVideoCloseVal = Double.valueOf(getConfig().get("HIDE_VIDEO_CLOSE")).floatValue();
                    } catch (Exception badness) {
                        log.debug("vast couldn't get skip offset");
                    }

                    OmVideoProperties videoProperties = OmVideoProperties.create(hideVideoCloseVal, true, OmPosition.STANDALONE);

                    mediaEvents.loaded(videoProperties);

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any OM setup failure turns measurement off for the rest of this ad, so later
                    // OM calls are skipped.
                    omsdkEnabled = false;
                }
            }
        }

        loadListener.onLoaded(new AdViewHolder(adEnvironment, adContainer), new AdListener2() {
            @Override
            public void onPrepare() {
                ViewHelper.prepare(adContainer);
            }

            @Override
            public void onDismiss() {
                // Playback is stopped first, so no further progress or completion comes from the
                // video after dismissal.
                VideoPlayerView videoView = (VideoPlayerView) adContainer.findViewById(ResourceIds.VIDEO_VIEW);
                if (null != videoView) {
                    videoView.stopVideo();
                }

                if (omsdkEnabled) {

                    log.debug("OMSDK DEBUG videoTracker = " + videoTracker);
                    if (videoTracker != null) {
                        log.debug("OMSDK DEBUG videoTracker.getFiredCompleted() = " + videoTracker.getFiredCompleted());
                    }
                    // A dismissal before completion, including one before the tracker even
                    // existed, is reported to OM as skipped.
                    if (videoTracker == null || videoTracker.getFiredCompleted() == false) {
                        try {
                            mediaEvents.skipped();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    } else {
                        log.debug("OMSDK DEBUG videoTracker.getFiredCompleted() = true onDismiss");
                    }
                }


                // Close trackers, the finished callback and the OM session finish run 500 ms after
                // dismissal, on the main thread.
                Handler mainHandler = new MainThreadHandler(Looper.getMainLooper());
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // A HashSet merges the config and VAST close URLs, so a URL listed in both
                        // is sent only once.
                        Collection<String> closeUrls = new HashSet<String>();
                        if (vastEvents != null) {
                            closeUrls.addAll(vastEvents.getCloseUrls());
                        }
                        if (vastConfig != null) {
                            closeUrls.addAll(vastConfig.getCloseUrls());
                        }
                        TrackerSender.send(new TrackerRequest(context), trackingUrls.build(closeUrls));

                        loadListener.onFinished(true);

                        if (omsdkEnabled) {
                            log.debug("OMSDK DEBUG adSession.finish onDismiss");
                            omSession.finish();
                            omSession = null;
                        }
                    }
                }, 500);
                // The cached file is deleted right away, before the delayed close work runs.
                VideoCache.delete(videoFile);
            }
        }, trackingUrls);
        // The constructor ensures that one of these cases holds; the final branch is reached only
        // if neither is set.
        if (extractedUrl != null) {
            loadFromExtractedUrl(loadListener, adContainer);
        } else if (vastUrl != null || fallbackUrl != null) {
            loadFromVastUrl(loadListener, adContainer);
        } else {
            throw new VastException("Invalid ad type");
        }
    }

    /**
     * Deletes the cached video when the controller is garbage-collected, in case dismissal never
     * ran.
     */
    @Override
    protected void finalize() throws Throwable {
        VideoCache.delete(videoFile);
        super.finalize();
    }
}
