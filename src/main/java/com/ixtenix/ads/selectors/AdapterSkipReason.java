package com.ixtenix.ads.selectors;

/**
 * Why the waterfall did not fetch an adapter; PASSED when nothing stopped it. The tracking
 * reasons carry the names of the age gate's own reasons.
 */
public enum AdapterSkipReason {
    PASSED, DEBUG_FAIL, PROVIDER_AGE_GATE_FAIL, AGE_GATE_FAILED, IBA_OPT_OUT_PHONE, CONSENT_FAILED, IBA_OPT_OUT_SETTINGS
}
