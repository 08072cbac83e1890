// Stand-in for the Tenjin attribution SDK (outside SDK, not rebuilt): its entry class.
package com.tenjin.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class TenjinSDK {
    private static TenjinSDK instance;
    private final Map<String, String> attribution = new HashMap<>();

    public static synchronized TenjinSDK getInstance(Context context) {
        if (instance == null) {
            instance = new TenjinSDK();
        }
        return instance;
    }

    public Map<String, String> getAttributionInfo() {
        return new HashMap<>(attribution);
    }
}
