package com.ixtenix.ads.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.ixtenix.funnetworks.util.Logger;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Ad Manager request settings shared by the header-bidding adapters.
 */
public class AdxManager {

    private static final String TAG = Logger.createTag(AdxManager.class);

    /**
     * Asks for non-personalised ads ("npa" = "1" in the network extras) unless the adapter may
     * show interest-based ads.
     */
    public static void setIBA(BaseAdapter adapter, PublisherAdRequest.Builder builder, Bundle extras, String coppaDynamic) {
        boolean personalised = adapter.isIBAFiltersPassed();
        Logger.debug(TAG, "%s: personalised ads %s (coppa %s)", adapter.getName(), personalised, coppaDynamic);
        if (!personalised) {
            extras.putString("npa", "1");
        }
    }

    /**
     * The given test device id, or else this device's: the MD5 of its Android id in upper-case
     * hex, as the Ad Manager logs it for test devices.
     */
    @SuppressLint("HardwareIds")
    public static String getAndSetDeviceIdinMD5(Context context, String deviceId) {
        if (deviceId != null) {
            return deviceId;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(androidId).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
