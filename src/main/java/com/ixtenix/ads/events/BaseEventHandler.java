/*
 * Each on* method except onWaterfallStarted queues one call into the ad summary, keyed by this
 * handler's ad type and the adapter's name. The executor is static, so handlers of every ad type
 * share one thread, and events from all of them are counted in the order they were queued.
 * saveSummary goes through the same queue, so it runs only after every event queued before it.
 */
package com.ixtenix.ads.events;

import com.ixtenix.ads.adapters.BaseAdapter;
import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.summary.AdSummaryEventHandler;
import com.ixtenix.funnetworks.util.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The ad events of one ad type, counted per adapter in the ad summary. The summary may send to
 * the tracker on its first event, so events are counted on a thread of their own, in order.
 */
public class BaseEventHandler {

    private static final String TAG = Logger.createTag(BaseEventHandler.class);

    /**
     * A single thread runs tasks one at a time in submission order, so counts are never updated
     * concurrently.
     */
    private static final ExecutorService sCounter = Executors.newSingleThreadExecutor();

    private final O7AdType mAdType;
    private final AdSummaryEventHandler mSummary;

    public BaseEventHandler(O7AdType adType, AdSummaryEventHandler summary) {
        mAdType = adType;
        mSummary = summary;
    }

    public void onWaterfallStarted() {
        // Only logged; nothing is counted.
        Logger.debug(TAG, "%s waterfall started", mAdType);
    }

    public void onRequest(final BaseAdapter adapter) {
        sCounter.execute(new Runnable() {
            @Override
            public void run() {
                // The adapter's name is read when the task runs, not when it is queued.
                mSummary.onRequest(mAdType, adapter.getName());
            }
        });
    }

    public void onLoad(final BaseAdapter adapter) {
        sCounter.execute(new Runnable() {
            @Override
            public void run() {
                mSummary.onLoad(mAdType, adapter.getName());
            }
        });
    }

    public void onImpression(final BaseAdapter adapter) {
        sCounter.execute(new Runnable() {
            @Override
            public void run() {
                mSummary.onImpression(mAdType, adapter.getName());
            }
        });
    }

    public void onClick(final BaseAdapter adapter) {
        sCounter.execute(new Runnable() {
            @Override
            public void run() {
                mSummary.onClick(mAdType, adapter.getName());
            }
        });
    }

    public void onReward(final BaseAdapter adapter) {
        sCounter.execute(new Runnable() {
            @Override
            public void run() {
                mSummary.onReward(mAdType, adapter.getName());
            }
        });
    }

    /**
     * Stores the summary after the events counted so far.
     */
    public static void saveSummary(final AdSummaryEventHandler summary) {
        // Queued behind the pending events, so the saved data includes them.
        sCounter.execute(new Runnable() {
            @Override
            public void run() {
                summary.saveAdSummaryData();
            }
        });
    }
}
