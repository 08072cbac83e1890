package com.ixtenix.ads.barcode;

/**
 * The mark a shown ad carries: which adapter (its fingerprint) and when, so a screenshot of the
 * ad tells which network rendered it.
 */
public class FingerprintPayload {

    private final int mFingerprint;
    private final long mTimestamp;

    public FingerprintPayload(int fingerprint, long timestamp) {
        mFingerprint = fingerprint;
        mTimestamp = timestamp;
    }

    @Override
    public String toString() {
        return mFingerprint + ":" + mTimestamp;
    }
}
