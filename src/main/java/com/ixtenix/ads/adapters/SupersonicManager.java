package com.ixtenix.ads.adapters;

import android.app.Activity;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.LogListener;
import com.ixtenix.funnetworks.util.Logger;

/**
 * Starts the IronSource demand-only SDK for one ad unit.
 */
public class SupersonicManager {

    private static final String TAG = Logger.createTag(SupersonicManager.class);

    /**
     * An adapter that is also a LogListener gets the SDK's log lines.
     */
    public static void init(BaseAdapter adapter, Activity activity, String appId, IronSource.AD_UNIT adUnit) {
        Logger.debug(TAG, "init %s for %s", adUnit, adapter.getName());
        if (adapter instanceof LogListener) {
            IronSource.setLogListener((LogListener) adapter);
        }
        IronSource.initISDemandOnly(activity, appId, adUnit);
    }
}
