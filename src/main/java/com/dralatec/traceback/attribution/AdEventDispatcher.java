/*
 * Registers callbacks for local ad events and runs every handler on one worker HandlerThread, so
 * the timers and per-ad maps are only touched from that thread. Each handler edits the JSON
 * payload in place and then passes it to dispatchEvent, which forwards it to
 * EventDispatcher.dispatchWithExpansion. The edits include elapsed time since startTime for types
 * other than banner, native and external, per-ad counters, an advertiser id taken from the links,
 * and an installed-package flag. Per-ad state lives in shownAds, displayCounts, clickCounts and
 * closedAds, all keyed by the ad id string. initialize must run before events arrive, because the
 * handlers use tracker and sender.
 */
package com.dralatec.traceback.attribution;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.dralatec.traceback.AdListener;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives ad lifecycle events on a worker thread, adds timing, count and
 * advertiser data to them and passes them on to the {@link EventDispatcher}.
 */
public final class AdEventDispatcher {

    /**
     * The thread is started before getLooper is called, because getLooper only returns a looper
     * for a live thread; every EventCallback posts to workerHandler.
     */
    public AdEventDispatcher() {
        this.workerThread = new HandlerThread(decode(22, '\u7064', 0).intern());
        workerThread.start();
        this.workerHandler = new Handler(workerThread.getLooper());
    }

    /**
     * Stores the package inspector and sender, then registers one EventCallback per event
     * constant. Each registration therefore queues its handler on the worker thread instead of
     * running it on the caller's thread.
     */
    public void initialize(Context context, final PackageInspector tracker, EventDispatcher sender) {
        AdEventDispatcher.this.tracker = tracker;
        AdEventDispatcher.this.sender = sender;

        TraceUtils.registerLocalEvent(context, Constants.EVENT_START_TIMER, new EventCallback() {
            @Override
            public void handleEvent(JSONObject eventData) {
                // Resets the base time that putElapsedTime and the click, impression, failed,
                // loaded and requested handlers subtract from the event timestamp.
                startTime = System.currentTimeMillis();
            }
        });

        TraceUtils.registerLocalEvent(context, Constants.EVENT_AD_SHOWN, new EventCallback() {
            @Override
            public void handleEvent(JSONObject eventData) {
                handleAdShown(eventData);
            }
        });

        TraceUtils.registerLocalEvent(context, Constants.EVENT_DIRECT_DISPATCH, new EventCallback() {
            @Override
            public void handleEvent(JSONObject eventData) {
                // Forwards the payload under a fixed name, with no enrichment beyond what
                // dispatchEvent itself strips.
                dispatchEvent(decode(19, '\ud581', 38).intern(), eventData);
            }
        });

        TraceUtils.registerLocalEvent(context, Constants.EVENT_DELAYED_DISPATCH, new EventCallback() {
            @Override
            public void handleEvent(JSONObject eventData) {
                // Adds elapsed time and the advertiser id, then sends the event about 5 ms later
                // instead of at once.
                resolveAdvertiserIdAndRecord(eventData);
            }
        });

        TraceUtils.registerLocalEvent(context, Constants.EVENT_PLAIN_DISPATCH, new EventCallback() {
            @Override
            public void handleEvent(JSONObject eventData) {
                dispatchEvent(decode(11, '\0', 108).intern(), eventData);
            }
        });

        TraceUtils.registerLocalEvent(context, Constants.EVENT_TIMED_DISPATCH, new EventCallback() {
            @Override
            public void handleEvent(JSONObject eventData) {
                // Elapsed time is added first so the dispatched payload carries it.
                putElapsedTime(eventData);
                dispatchEvent(decode(11, '\0', 119).intern(), eventData);
            }
        });

        TraceUtils.registerLocalEvent(context, Constants.EVENT_AD_IMPRESSION, new EventCallback() {
            @Override
            public void handleEvent(JSONObject eventData) {
                handleAdImpression(eventData);
            }
        });

        TraceUtils.registerLocalEvent(context, Constants.EVENT_REMOVE_FIELD, new EventCallback() {
            @Override
            public void handleEvent(JSONObject eventData) {
                removeField(eventData);
            }
        });

        TraceUtils.registerLocalEvent(context, Constants.EVENT_AD_FAILED, new EventCallback() {
            @Override
            public void handleEvent(JSONObject eventData) {
                handleAdFailed(eventData);
            }
        });

        TraceUtils.registerLocalEvent(context, Constants.EVENT_AD_CLICKED, new EventCallback() {
            @Override
            public void handleEvent(JSONObject eventData) {
                handleAdClicked(eventData);
            }
        });

        TraceUtils.registerLocalEvent(context, Constants.EVENT_AD_LOADED, new EventCallback() {
            @Override
            public void handleEvent(JSONObject eventData) {
                handleAdLoaded(eventData);
            }
        });

        TraceUtils.registerLocalEvent(context, Constants.EVENT_AD_REQUESTED, new EventCallback() {
            @Override
            public void handleEvent(JSONObject eventData) {
                handleAdRequested(eventData);
            }
        });

        TraceUtils.registerLocalEvent(context, Constants.EVENT_AD_CLOSED, new EventCallback() {
            @Override
            public void handleEvent(JSONObject eventData) {
                handleAdClosed(eventData);
            }
        });

        TraceUtils.registerLocalEvent(context, Constants.EVENT_AD_DISMISSED, new EventCallback() {
            @Override
            public void handleEvent(JSONObject eventData) {
                handleAdDismissed(eventData);
            }
        });

        TraceUtils.registerLocalEvent(context, Constants.EVENT_AD_EXPIRED, new EventCallback() {
            @Override
            public void handleEvent(JSONObject eventData) {
                handleAdExpired(eventData);
            }
        });

        TraceUtils.registerLocalEvent(context, Constants.EVENT_AD_COMPLETED, new EventCallback() {
            @Override
            public void handleEvent(JSONObject eventData) {
                handleAdCompleted(eventData);
            }
        });

        TraceUtils.registerLocalEvent(context, Constants.EVENT_AD_STARTED, new EventCallback() {
            @Override
            public void handleEvent(JSONObject eventData) {
                handleAdStarted(eventData);
            }
        });

        TraceUtils.registerLocalEvent(context, Constants.EVENT_AD_PAUSED, new EventCallback() {
            @Override
            public void handleEvent(JSONObject eventData) {
                handleAdPaused(eventData);
            }
        });

        TraceUtils.registerLocalEvent(context, Constants.EVENT_AD_RESUMED, new EventCallback() {
            @Override
            public void handleEvent(JSONObject eventData) {
                handleAdResumed(eventData);
            }
        });
    }

    /**
     * A null listener is allowed; handleAdShown and handleAdClosed check for null before calling
     * it.
     */
    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /**
     * Reads and removes the force-shown flag and any stale elapsed time, decides whether this
     * shown event is a repeat, resets the per-ad counters, and reports it. It is also called by
     * handleAdImpression and handleAdClosed with a copy of their payload when they imply a shown
     * event that was never seen.
     */
    private void handleAdShown(JSONObject eventData) {
        String queueId = eventData.optString(Constants.KEY_AD_ID, "");
        boolean shown = eventData.optBoolean(Constants.KEY_FORCE_SHOWN);
        eventData.remove(Constants.KEY_FORCE_SHOWN);
        eventData.remove(Constants.KEY_ELAPSED_TIME);
        int adType = eventData.optInt(Constants.KEY_AD_TYPE);

        if (Advertising.AdType.fromInt(adType) == Advertising.AdType.EXTERNAL) {
            // External ads get a suffix on their id, and it is written back into the payload, so
            // their state and the dispatched event both use the suffixed id.
            queueId = queueId + decode(4, '\0', 22).intern();
            try {
                eventData.put(Constants.KEY_AD_ID, queueId);
            } catch (JSONException ignored) {
            }
        }

        // A repeated shown event is ignored unless it is forced or the ad is a banner, native or external one
        if (!shown && shownAds.contains(queueId)) {
            Advertising.AdType type = Advertising.AdType.fromInt(adType);
            if (type != Advertising.AdType.BANNER
                    && type != Advertising.AdType.NATIVE
                    && type != Advertising.AdType.NATIVE_HTML
                    && type != Advertising.AdType.EXTERNAL) {
                return;
            }
        }

        // Impressions are counted from zero again after each accepted shown event, so a later
        // impression with a count above one refers to this showing.
        displayCounts.put(queueId, 0);
        Advertising.AdType adTypeInstance = Advertising.AdType.fromInt(adType);
        // Start time and counters are kept only for types other than banner, native and external
        if (adTypeInstance != Advertising.AdType.BANNER
                && adTypeInstance != Advertising.AdType.NATIVE
                && adTypeInstance != Advertising.AdType.NATIVE_HTML
                && adTypeInstance != Advertising.AdType.EXTERNAL) {
            // Elapsed times of later events for timed types are measured from the shown event's
            // own timestamp, or from now if it has none.
            startTime = eventData.optLong(Constants.KEY_TIMESTAMP, System.currentTimeMillis());
            clickCounts.put(queueId, 0);
            // Resetting the closed flag lets handleAdCompleted count completions for this showing
            // again.
            closedAds.put(queueId, Boolean.FALSE);
        }
        shownAds.add(queueId);

        // Only the presence of the skip key matters, whatever its value. When it is present, the
        // state above is still updated, but no listener call or dispatch happens.
        if (!eventData.has(Constants.KEY_SKIP_SHOWN_EVENT)) {
            if (adListener != null) {
                adListener.adDisplayed(eventData.optString(Constants.KEY_AD_UNIT_ID),
                        Advertising.AdType.fromInt(adType));
            }
            resolveAdvertiserId(eventData);
            dispatchEvent(decode(12, '\ueb78', 26).intern(), eventData);
        }
    }

    /**
     * Finds the advertiser package, first from the target link and then from the advertiser id
     * when its type is package name. If the package is installed, the event gets a flag set to
     * true. Otherwise a copy of the event is stored with the tracker under that package name.
     * Nothing happens when no package name is found.
     */
    private void resolveAdvertiser(JSONObject eventData) {
        if (eventData.has(Constants.KEY_TARGET_LINK) && !eventData.has(Constants.KEY_TARGET_PACKAGE)) {
            try {
                eventData.put(Constants.KEY_TARGET_PACKAGE,
                        TraceUtils.extractIdentifier(eventData.optString(Constants.KEY_TARGET_LINK)));
            } catch (JSONException e) {
                LogUtils.LogError(decode(28, '\0', 57).intern(),
                        decode(35, '\u4992', 461).intern() + e.getLocalizedMessage());
            }
        }

        String advertiserId = eventData.optString(Constants.KEY_TARGET_PACKAGE);
        if (TextUtils.isEmpty(advertiserId)
                && eventData.optInt(Constants.KEY_ADVERTISER_ID_TYPE, -1)
                == Advertising.AdvertiserIdType.PACKAGE_NAME.getValue()) {
            advertiserId = eventData.optString(Constants.KEY_ADVERTISER_ID);
        }

        if (!TextUtils.isEmpty(advertiserId)) {
            boolean isInstalled = tracker.isPackageInstalled(advertiserId);
            if (isInstalled) {
                try {
                    eventData.put(decode(9, '\u5628', 496).intern(), true);
                } catch (JSONException e) {
                    LogUtils.LogError(decode(28, '\0', 57).intern(),
                            decode(38, '\uf6ba', 505).intern() + e.getLocalizedMessage());
                }
            } else {
                // The copy keeps the extra time fields out of the payload that is dispatched
                // afterwards.
                final JSONObject trackedData = JsonUtils.copyJsonOptionally(eventData, true);
                // The stored deadline is one week past the event time; an event stamped 1000 gets
                // 1000 + WEEK_MILLIS. The second field keeps the original 1000.
                Long startTimeLong = trackedData.optLong(Constants.KEY_TIMESTAMP, System
                        .currentTimeMillis()) + PackageInspector.WEEK_MILLIS;

                try {
                    trackedData.put(decode(9, '\0', 258).intern(), startTimeLong);
                    trackedData.put(decode(3, '\uf810', 576).intern(),
                            trackedData.optLong(Constants.KEY_TIMESTAMP, System.currentTimeMillis()));
                } catch (JSONException e) {
                    LogUtils.LogError(decode(28, '\0', 57).intern(),
                            decode(38, '\ucd50', 579).intern() + e.getLocalizedMessage());
                }
                tracker.storePackageData(advertiserId, trackedData);
            }
        }
    }

    /**
     * Tries three sources in order and stops at the first non-empty result: an identifier from the
     * link (typed PACKAGE_NAME), a value from extractFromUrl (typed AMAZON_ID), and the link's
     * host (typed DOMAIN). An existing advertiser id is never overwritten, and no field is added
     * when all three are empty.
     */
    private static void resolveAdvertiserId(JSONObject eventData) {
        if (eventData.has(Constants.KEY_ADVERTISER_ID)) {
            return;
        }
        try {
            String link = eventData.optString(Constants.KEY_LINK);
            if (TextUtils.isEmpty(link)) {
                // The fallback link is used only when the main link is missing or empty.
                link = eventData.optString(Constants.KEY_FALLBACK_LINK);
            }
            String advertiserId = TraceUtils.extractIdentifier(link);
            if (TextUtils.isEmpty(advertiserId)) {
                String alt = TraceUtils.extractFromUrl(link);
                if (!TextUtils.isEmpty(alt)) {
                    eventData.put(Constants.KEY_ADVERTISER_ID, alt);
                    eventData.put(Constants.KEY_ADVERTISER_ID_TYPE,
                            Advertising.AdvertiserIdType.AMAZON_ID.getValue()
                    );
                } else {
                    alt = TraceUtils.extractHost(link);
                    if (!(TextUtils.isEmpty(alt))) {
                        eventData.put(Constants.KEY_ADVERTISER_ID, alt);
                        eventData.put(Constants.KEY_ADVERTISER_ID_TYPE,
                                Advertising.AdvertiserIdType.DOMAIN.getValue());
                    }
                }
            } else {
                eventData.put(Constants.KEY_ADVERTISER_ID, advertiserId);
                eventData.put(Constants.KEY_ADVERTISER_ID_TYPE,
                        Advertising.AdvertiserIdType.PACKAGE_NAME.getValue());
            }
        } catch (JSONException e) {
            LogUtils.LogError(decode(28, '\0', 57).intern(),
                    decode(33, '\ub004', 543).intern(), e);
        }
    }

    /**
     * Writes the current clickCounts value for the ad id, or 0 when there is none. It is called
     * only after the caller has seen a count above one.
     */
    private void putDisplayCount(JSONObject eventData) {
        String queueId = eventData.optString(Constants.KEY_AD_ID, "");
        try {
            Integer count = clickCounts.get(queueId);

            int intValue = 0;
            if (count != null) {
                intValue = count;
            }
            eventData.put(decode(7, '\0', 701).intern(), intValue);
        } catch (JSONException e) {
            LogUtils.LogError(decode(28, '\0', 57).intern(),
                    decode(30, '\u9ad8', 708).intern() + e.getLocalizedMessage());
        }
    }

    /**
     * An existing elapsed time is kept. For timed types, the event timestamp minus startTime is
     * written; for example, timestamp 5000 with startTime 2000 gives 3000. A missing ad type makes
     * getInt throw, so the error is logged and no value is added.
     */
    private void putElapsedTime(JSONObject jsonObject) {
        try {
            if (jsonObject.has(Constants.KEY_ELAPSED_TIME)) {
                return;
            }
            Advertising.AdType type = Advertising.AdType.fromInt(jsonObject.getInt(Constants.KEY_AD_TYPE));
            if (type != Advertising.AdType.BANNER
                    && type != Advertising.AdType.NATIVE
                    && type != Advertising.AdType.NATIVE_HTML
                    && type != Advertising.AdType.EXTERNAL) {
                jsonObject.put(Constants.KEY_ELAPSED_TIME,
                        jsonObject.optLong(Constants.KEY_TIMESTAMP, System.currentTimeMillis())
                                - AdEventDispatcher.this.startTime);
            }
        } catch (JSONException e) {
            LogUtils.LogError(decode(28, '\0', 57).intern(),
                    decode(13, '\u665e', 738).intern() + Constants.KEY_ELAPSED_TIME + decode(10, '\ucaf8', 751).intern() + e.getLocalizedMessage());
        }
    }

    /**
     * Runs {@link #handleEvent(JSONObject)} on the worker thread.
     */
    abstract class EventCallback extends LocalEvent {
        /**
         * The payload object itself is handed to the worker thread, not a copy, and any extra
         * arguments are ignored.
         */
        @Override
        public void onEvent(final JSONObject eventData, Object ... rest) {
            AdEventDispatcher.this.workerHandler.post(new SafeRunnable() {
                @Override
                public void safeRun() {
                    handleEvent(eventData);
                }
            });
        }

        // Do the actual work
        abstract void handleEvent(JSONObject eventData);
    }



    /**
     * Set at construction, so events that arrive before any start-timer or shown event are timed
     * from when this object was created.
     */
    private long startTime = System.currentTimeMillis();
    /**
     * Starts at 0, so the two-second check in handleAdClosed passes for the first close of any ad
     * whose timestamp is above 2000.
     */
    private long lastCloseTime = 0;
    private AdListener adListener;
    private PackageInspector tracker;
    private EventDispatcher sender;

    /**
     * Adds elapsed time for timed types. If the ad type is missing, the error is logged and the
     * event is still dispatched, without elapsed time.
     */
    private void handleAdClicked(JSONObject eventData) {
        try {
            Advertising.AdType type = Advertising.AdType.fromInt(eventData.getInt(Constants.KEY_AD_TYPE));
            boolean timed = type != Advertising.AdType.BANNER
                    && type != Advertising.AdType.NATIVE
                    && type != Advertising.AdType.NATIVE_HTML
                    && type != Advertising.AdType.EXTERNAL;
            if (!eventData.has(Constants.KEY_ELAPSED_TIME) && timed) {
                eventData.put(Constants.KEY_ELAPSED_TIME,
                        eventData.optLong(Constants.KEY_TIMESTAMP, System.currentTimeMillis()) - startTime);
            }
        } catch (JSONException e) {
            LogUtils.LogError(decode(28, '\0', 57).intern(), decode(50, '\0', 343).intern());
        }
        dispatchEvent(decode(11, '\u979f', 393).intern(), eventData);
    }

    /**
     * Adds one to the ad's count unless closedAds marks it true. After handleAdShown sets the
     * count to 0, the first completion makes it 1, with no count field. The second makes it 2, and
     * putDisplayCount adds 2 to the event.
     */
    private void handleAdCompleted(JSONObject eventData) {
        String queueId = eventData.optString(Constants.KEY_AD_ID, "");
        // The event is counted unless the ad is marked in closedAds
        Boolean closed = closedAds.get(queueId);
        if (closed == null || !closed) {
            Integer clickCount = clickCounts.get(queueId);
            clickCounts.put(queueId, (clickCount == null ? 0 : clickCount) + 1);
        }
        Integer clickCount = clickCounts.get(queueId);
        if ((clickCount == null ? 0 : clickCount) > 1) {
            putDisplayCount(eventData);
        }
        putElapsedTime(eventData);
        resolveAdvertiserId(eventData);
        dispatchEvent(decode(15, '\uad9e', 652).intern(), eventData);
    }

    /**
     * The copy is taken before any edits, so a shown event made from it sees the raw payload.
     */
    private void handleAdImpression(JSONObject eventData) {
        JSONObject shownData = JsonUtils.copyJson(eventData);
        String queueId = eventData.optString(Constants.KEY_AD_ID, "");
        boolean uncounted = eventData.optBoolean(Constants.KEY_UNCOUNTED);
        if (!uncounted) {
            Integer displayCount = displayCounts.get(queueId);
            // Uncounted impressions leave the count alone, and the later read of displayCounts is
            // skipped for them.
            displayCounts.put(queueId, (displayCount == null ? 0 : displayCount) + 1);
        }
        resolveAdvertiserId(eventData);
        resolveAdvertiser(eventData);

        boolean timed = false;
        try {
            Advertising.AdType type = Advertising.AdType.fromInt(eventData.getInt(Constants.KEY_AD_TYPE));
            timed = type != Advertising.AdType.BANNER
                    && type != Advertising.AdType.NATIVE
                    && type != Advertising.AdType.NATIVE_HTML
                    && type != Advertising.AdType.EXTERNAL;
            if (!eventData.has(Constants.KEY_ELAPSED_TIME) && timed) {
                eventData.put(Constants.KEY_ELAPSED_TIME,
                        eventData.optLong(Constants.KEY_TIMESTAMP, System.currentTimeMillis()) - startTime);
            }
            // This line is reached only when the counter was just written above, so the unboxing
            // here has a value. After a shown event (0), the first impression makes 1 and adds no
            // field; the second makes 2 and adds 2.
            if (!uncounted && displayCounts.get(queueId) > 1) {
                eventData.put(decode(8, '\0', 191).intern(), displayCounts.get(queueId));
            }
        } catch (JSONException e) {
            LogUtils.LogError(decode(28, '\0', 57).intern(), decode(49, '\u2a5e', 199).intern());
        }

        // Reports the shown event first when it has not been seen for this ad
        if (eventData.optBoolean(Constants.KEY_IMPLIES_SHOWN) && timed && !shownAds.contains(queueId)) {
            handleAdShown(shownData);
        }

        String eventName;
        if (uncounted) {
            // This is the same event name that handleAdRequested dispatches under.
            eventName = decode(11, '\u8458', 180).intern();
        } else {
            eventName = decode(10, '\u3557', 248).intern();
        }
        dispatchEvent(eventName, eventData);
    }

    /**
     * Adds elapsed time like handleAdClicked and dispatches even if the ad type could not be read.
     */
    private void handleAdFailed(JSONObject eventData) {
        try {
            Advertising.AdType type = Advertising.AdType.fromInt(eventData.getInt(Constants.KEY_AD_TYPE));
            boolean timed = type != Advertising.AdType.BANNER
                    && type != Advertising.AdType.NATIVE
                    && type != Advertising.AdType.NATIVE_HTML
                    && type != Advertising.AdType.EXTERNAL;
            if (!eventData.has(Constants.KEY_ELAPSED_TIME) && timed) {
                eventData.put(Constants.KEY_ELAPSED_TIME,
                        eventData.optLong(Constants.KEY_TIMESTAMP, System.currentTimeMillis()) - startTime);
            }
        } catch (JSONException e) {
            LogUtils.LogError(decode(28, '\0', 57).intern(), decode(51, '\u6d87', 280).intern());
        }
        dispatchEvent(decode(12, '\ued6a', 331).intern(), eventData);
    }

    /**
     * Adds elapsed time for timed types, then dispatches. A missing ad type is logged and skips
     * only the elapsed time.
     */
    private void handleAdLoaded(JSONObject eventData) {
        try {
            Advertising.AdType type = Advertising.AdType.fromInt(eventData.getInt(Constants.KEY_AD_TYPE));
            boolean timed = type != Advertising.AdType.BANNER
                    && type != Advertising.AdType.NATIVE
                    && type != Advertising.AdType.NATIVE_HTML
                    && type != Advertising.AdType.EXTERNAL;
            if (!eventData.has(Constants.KEY_ELAPSED_TIME) && timed) {
                eventData.put(Constants.KEY_ELAPSED_TIME,
                        eventData.optLong(Constants.KEY_TIMESTAMP, System.currentTimeMillis()) - startTime);
            }
        } catch (JSONException e) {
            LogUtils.LogError(decode(28, '\0', 57).intern(), decode(48, '\u2a07', 404).intern());
        }
        dispatchEvent(decode(9, '\0', 452).intern(), eventData);
    }

    /**
     * Marks the ad as closed, so later completions stop raising the count, but still adds one
     * itself. A shown ad with one completion (count 1) that is then dismissed reaches 2 and gets
     * the count field.
     */
    private void handleAdDismissed(JSONObject eventData) {
        String queueId = eventData.optString(Constants.KEY_AD_ID, "");
        closedAds.put(queueId, Boolean.TRUE);
        Integer clickCount = clickCounts.get(queueId);
        clickCounts.put(queueId, (clickCount == null ? 0 : clickCount) + 1);
        Integer updatedCount = clickCounts.get(queueId);
        if ((updatedCount == null ? 0 : updatedCount) > 1) {
            putDisplayCount(eventData);
        }
        putElapsedTime(eventData);
        dispatchEvent(decode(13, '\0', 626).intern(), eventData);
    }

    /**
     * Only reads the count; an ad whose count is above one gets it added, without changing it.
     */
    private void handleAdExpired(JSONObject eventData) {
        String queueId = eventData.optString(Constants.KEY_AD_ID, "");
        Integer clickCount = clickCounts.get(queueId);
        if ((clickCount == null ? 0 : clickCount) > 1) {
            putDisplayCount(eventData);
        }
        putElapsedTime(eventData);
        dispatchEvent(decode(13, '\0', 639).intern(), eventData);
    }

    /**
     * Forwards unchanged apart from what dispatchEvent strips.
     */
    private void handleAdStarted(JSONObject eventData) {
        dispatchEvent(decode(13, '\ua091', 667).intern(), eventData);
    }

    /**
     * Resolves the advertiser first, so the installed flag or the stored package record is set
     * before elapsed time and dispatch.
     */
    private void handleAdRequested(JSONObject eventData) {
        resolveAdvertiser(eventData);
        try {
            Advertising.AdType type = Advertising.AdType.fromInt(eventData.getInt(Constants.KEY_AD_TYPE));
            boolean timed = type != Advertising.AdType.BANNER
                    && type != Advertising.AdType.NATIVE
                    && type != Advertising.AdType.NATIVE_HTML
                    && type != Advertising.AdType.EXTERNAL;
            if (!eventData.has(Constants.KEY_ELAPSED_TIME) && timed) {
                eventData.put(Constants.KEY_ELAPSED_TIME,
                        eventData.optLong(Constants.KEY_TIMESTAMP, System.currentTimeMillis()) - startTime);
            }
        } catch (JSONException e) {
            LogUtils.LogError(decode(28, '\0', 57).intern(), decode(50, '\u5a99', 130).intern());
        }
        dispatchEvent(decode(11, '\u8458', 180).intern(), eventData);
    }

    /**
     * May first report a missing shown event. It then adds elapsed time and the advertiser id,
     * tells the listener, dispatches the close and forgets that the ad was shown.
     */
    private void handleAdClosed(JSONObject eventData) {
        String queueId = eventData.optString(Constants.KEY_AD_ID, "");
        boolean impliesShown = eventData.optBoolean(Constants.KEY_IMPLIES_SHOWN);

        // A close for an ad not seen as shown reports the shown event first,
        // unless the last close was at most 2 seconds ago
        if (impliesShown) {
            // Suppresses the made-up shown event for closes close together in time. If the last
            // close was at 10000 and this one is at 11500, the 1500 gap is not above 2000, so no
            // shown event is sent.
            if (!shownAds.contains(queueId)
                    && eventData.optLong(Constants.KEY_TIMESTAMP, System.currentTimeMillis()) - lastCloseTime > 2000L) {
                handleAdShown(JsonUtils.copyJson(eventData));
            }
        }
        putElapsedTime(eventData);
        resolveAdvertiserId(eventData);

        // The listener is read once into a local, so the null check and the call use the same
        // reference.
        AdListener listener = adListener;
        if (listener != null) {
            listener.adClosed(eventData.optString(Constants.KEY_AD_UNIT_ID),
                    Advertising.AdType.fromInt(eventData.optInt(Constants.KEY_AD_TYPE)));
        }
        dispatchEvent(decode(9, '\0', 617).intern(), eventData);
        // Removing the id after the dispatch lets a later shown event for the same ad pass the
        // repeat check in handleAdShown.
        shownAds.remove(queueId);
        lastCloseTime = eventData.optLong(Constants.KEY_TIMESTAMP, System.currentTimeMillis());
    }

    private void handleAdPaused(JSONObject eventData) {
        resolveAdvertiser(eventData);
        dispatchEvent(decode(11, '\ub659', 680).intern(), eventData);
    }

    private void handleAdResumed(JSONObject eventData) {
        dispatchEvent(decode(10, '\0', 691).intern(), eventData);
    }

    /**
     * Removes the same key under which resolveAdvertiser stores the one-week deadline in its
     * tracker copy, then dispatches.
     */
    private void removeField(JSONObject eventData) {
        eventData.remove(decode(9, '\0', 258).intern());
        dispatchEvent(decode(13, '\0', 267).intern(), eventData);
    }

    /**
     * Package-private so DelayedAdEvent can call it. An empty ad id is removed rather than sent,
     * and the implies-shown flag is removed so it never reaches the sender.
     */
    final void dispatchEvent(String eventName, JSONObject eventData) {
        if (eventData.optString(Constants.KEY_AD_ID, "").equals("")) {
            eventData.remove(Constants.KEY_AD_ID);
        }
        eventData.optBoolean(Constants.KEY_IMPLIES_SHOWN, false);
        eventData.remove(Constants.KEY_IMPLIES_SHOWN);
        sender.dispatchWithExpansion(eventName, eventData);
    }

    /**
     * The Handler is created on the worker thread, because this method runs there. A no-argument
     * Handler binds to the current thread's looper, so the delayed dispatch also runs on the
     * worker thread.
     */
    private void resolveAdvertiserIdAndRecord(JSONObject eventData) {
        putElapsedTime(eventData);
        resolveAdvertiserId(eventData);

        // The timestamp is moved forward by the same 5 ms the event is delayed
        try {
            if (eventData.has(Constants.KEY_TIMESTAMP)) {
                eventData.put(Constants.KEY_TIMESTAMP, eventData.optLong(Constants.KEY_TIMESTAMP) + 5L);
            }
        } catch (JSONException e) {
            LogUtils.LogError(decode(28, '\0', 57).intern(), decode(23, '\u4d33', 85).intern(), e);
        }
        new Handler().postDelayed(new DelayedAdEvent(this, eventData), 5L);
    }

    private HandlerThread workerThread;
    private Handler workerHandler;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Entries are only ever removed from shownAds, on close; the three maps below keep every ad id
     * they have seen.
     */
    private Set<String> shownAds = new HashSet<String>();
    private Map<String, Integer> displayCounts = new HashMap<String, Integer>();
    /**
     * Holds the counter that handleAdCompleted and handleAdDismissed raise and that
     * putDisplayCount reports, reset to 0 by handleAdShown.
     */
    private Map<String, Integer> clickCounts = new HashMap<String, Integer>();
    private Map<String, Boolean> closedAds = new HashMap<String, Boolean>();
    private static final long xorKey = 7611887200598770349L;
    private static char[] decodeTable;

    static {
        // Fills a 761-char table by reading the bytes as big-endian 16-bit chars. Any failure is
        // rethrown unchanged and fails class initialization.
        try {
            byte[] buffer = "".getBytes("ISO-8859-1");
            decodeTable = new char[761];
            ByteBuffer.wrap(buffer).
                    asCharBuffer().
                    get(decodeTable, 0, decodeTable.length);
        } catch (Throwable throwable) {
            throw rethrowUnchecked(throwable);
        }
    }

    /**
     * Builds a string of the given length from the table, starting at offset. Each char is XORed
     * with its index times xorKey and with the per-call key, and only the low 16 bits are kept.
     * offset + length must not exceed the table length.
     */
    private static String decode(int length, char key,
                                 int offset) {
        char[] chars = new char[length];
        for (int index = 0; !(index >= length); index++) {
            chars[index] =
                    (char)(decodeTable[offset + index] ^ index * xorKey ^ key);
        }

        return new String(chars);
    }

    /**
     * Throws the given Throwable as-is, checked or not, without wrapping it. The return type lets
     * callers write throw in front of the call.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable x) throws
            T {
        throw (T) x;
    }
}
