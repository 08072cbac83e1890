package com.ixtenix.ads.summary;

import android.content.Context;

import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.funnetworks.analytics.bigquery.BigQueryTracker;

/**
 * Counts each ad partner's requests, loads, impressions, clicks and rewards per ad type for the
 * session, and hands the last session's counts to the tracker.
 */
public interface AdSummaryEventHandler {

    void init(BigQueryTracker bigQueryTracker, Context context);

    void onRequest(O7AdType adType, String adPartner);

    void onLoad(O7AdType adType, String adPartner);

    void onImpression(O7AdType adType, String adPartner);

    void onClick(O7AdType adType, String adPartner);

    void onReward(O7AdType adType, String adPartner);

    /**
     * Stores this session's counts, to be sent in the next session.
     */
    void saveAdSummaryData();
}
