/*
 * Shared names between connectors that post local ad events and the dispatcher that listens for
 * them: the action strings of the events and the JSON keys of their payloads, so both sides agree
 * on them.
 */
package com.dralatec.traceback.attribution;

/**
 * Names of the local ad events AdEventDispatcher listens for and of the keys of their data.
 * Each value is built from its constant's name; connectors post these events (see AbstractIntegration).
 */
public final class Constants {
    /**
     * Event names travel as Intent actions: LocalEventManager.post builds its Intent from the
     * event string, so a receiver only sees an event registered under this exact string.
     */
    public static final String EVENT_AD_CLICKED = "com.dralatec.traceback.EVENT_AD_CLICKED";
    public static final String EVENT_AD_CLOSED = "com.dralatec.traceback.EVENT_AD_CLOSED";
    public static final String EVENT_AD_COMPLETED = "com.dralatec.traceback.EVENT_AD_COMPLETED";
    public static final String EVENT_AD_DISMISSED = "com.dralatec.traceback.EVENT_AD_DISMISSED";
    public static final String EVENT_AD_EXPIRED = "com.dralatec.traceback.EVENT_AD_EXPIRED";
    public static final String EVENT_AD_FAILED = "com.dralatec.traceback.EVENT_AD_FAILED";
    public static final String EVENT_AD_IMPRESSION = "com.dralatec.traceback.EVENT_AD_IMPRESSION";
    public static final String EVENT_AD_LOADED = "com.dralatec.traceback.EVENT_AD_LOADED";
    public static final String EVENT_AD_PAUSED = "com.dralatec.traceback.EVENT_AD_PAUSED";
    public static final String EVENT_AD_REQUESTED = "com.dralatec.traceback.EVENT_AD_REQUESTED";
    public static final String EVENT_AD_RESUMED = "com.dralatec.traceback.EVENT_AD_RESUMED";
    public static final String EVENT_AD_SHOWN = "com.dralatec.traceback.EVENT_AD_SHOWN";
    public static final String EVENT_AD_STARTED = "com.dralatec.traceback.EVENT_AD_STARTED";
    /**
     * The dispatch, remove-field and timer events share the ad events' prefix and travel the same
     * way, as Intent actions.
     */
    public static final String EVENT_DELAYED_DISPATCH = "com.dralatec.traceback.EVENT_DELAYED_DISPATCH";
    public static final String EVENT_DIRECT_DISPATCH = "com.dralatec.traceback.EVENT_DIRECT_DISPATCH";
    public static final String EVENT_PLAIN_DISPATCH = "com.dralatec.traceback.EVENT_PLAIN_DISPATCH";
    public static final String EVENT_REMOVE_FIELD = "com.dralatec.traceback.EVENT_REMOVE_FIELD";
    public static final String EVENT_START_TIMER = "com.dralatec.traceback.EVENT_START_TIMER";
    public static final String EVENT_TIMED_DISPATCH = "com.dralatec.traceback.EVENT_TIMED_DISPATCH";
    /**
     * Payload keys: KEY_AD_TYPE carries an Advertising.AdType number, e.g. 1 for INTERSTITIAL,
     * which AdType.fromInt maps back (an unknown number gives null); KEY_ADVERTISER_ID_TYPE
     * carries an AdvertiserIdType number such as 1 for DOMAIN.
     */
    public static final String KEY_ADVERTISER_ID = "advertiser_id";
    public static final String KEY_ADVERTISER_ID_TYPE = "advertiser_id_type";
    public static final String KEY_AD_ID = "ad_id";
    public static final String KEY_AD_TYPE = "ad_type";
    public static final String KEY_AD_UNIT_ID = "ad_unit_id";
    /**
     * Elapsed time and timestamp are values inside the payload JSON, which LocalEventManager sends
     * as text, not Intent extras of their own.
     */
    public static final String KEY_ELAPSED_TIME = "elapsed_time";
    public static final String KEY_FALLBACK_LINK = "fallback_link";
    public static final String KEY_FORCE_SHOWN = "force_shown";
    public static final String KEY_IMPLIES_SHOWN = "implies_shown";
    public static final String KEY_LINK = "link";
    public static final String KEY_SKIP_SHOWN_EVENT = "skip_shown_event";
    public static final String KEY_TARGET_LINK = "target_link";
    public static final String KEY_TARGET_PACKAGE = "target_package";
    public static final String KEY_TIMESTAMP = "timestamp";
    public static final String KEY_UNCOUNTED = "uncounted";

    /**
     * No instances; the class only holds constants.
     */
    private Constants() {
    }
}
