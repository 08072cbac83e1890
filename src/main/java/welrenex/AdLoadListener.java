package welrenex;

/**
 * Host callbacks of an ad controller. They arrive on the main thread or on a worker thread.
 */
public interface AdLoadListener {
    /** The ad view is ready to be shown; events go back through adListener. */
    void onLoaded(AdViewHolder holder, AdListener2 adListener, TrackingUrlBuilder trackingUrls);

    /** The ad started (it is shown and its start trackers were sent). */
    void onStarted();

    /** The ad ended: dismissed true when the host closed it, false on completion or click. */
    void onFinished(boolean dismissed);

    void onFailure(VastException e);
}
