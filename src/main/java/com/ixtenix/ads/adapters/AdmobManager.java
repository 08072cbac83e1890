package com.ixtenix.ads.adapters;

import android.content.Context;

/**
 * AdMob request settings; the test device id is the Ad Manager's.
 */
public class AdmobManager {

    public static String getAndSetDeviceIdinMD5(Context context, String deviceId) {
        return AdxManager.getAndSetDeviceIdinMD5(context, deviceId);
    }
}
