package com.ixtenix.ads.s2s.javascript.interfaces;

import android.app.Activity;

import com.ixtenix.ads.barcode.FingerprintPayload;
import com.ixtenix.ads.s2s.javascript.S2SBaseJSBridgeImpl;

/**
 * What the template's script learns from, and gives to, its adapter.
 */
public interface S2SBaseAdapterJSInfoProvider {

    void setJSFingerPrint(int jsFingerPrint);

    FingerprintPayload getFingerprintPayload();

    /**
     * The ad the template fetched: its type and its markup.
     */
    void setAdResponseAndType(S2SBaseJSBridgeImpl.S2SResponseType responseType, String content);

    boolean isTestMode();

    Activity getWeakReferenceActivity();
}
