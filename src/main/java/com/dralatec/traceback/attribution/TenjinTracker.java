package com.dralatec.traceback.attribution;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tenjin.android.TenjinSDK;

import java.util.Map;

/**
 * Attribution from the Tenjin SDK, when the app has it: its attribution data is sent to the
 * tracker once known.
 */
final class TenjinTracker implements AttributionStarter {
    static final String SOURCE = "tenjin";

    @Override
    public final void start(final Context context, final EventTracker tracker) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Map<String, String> data = TenjinSDK.getInstance(context).getAttributionInfo();
                if (data != null && !data.isEmpty()) {
                    tracker.sendMapIfChanged(SOURCE, data);
                }
            }
        });
    }
}
