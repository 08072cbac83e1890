/*
 * A full-page adapter with no ad behind it. Fetch always reports NO_FILL and show always reports a
 * show failure. Each is logged after the failure has been reported, and both the placement id and
 * grid parameters are empty.
 */
package com.ixtenix.ads.adapters;

import android.app.Activity;
import android.content.Context;

import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.interfaces.O7LoadStatus;
import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.funnetworks.util.NonObfuscatable;

public class NoRewardedAdapter extends FullpageAdapter<NoRewardedAdapter.GridParams> {
    private static final String TAG = Logger.createTag(NoRewardedAdapter.class);

    public NoRewardedAdapter(Context context, String param, O7AdType adType) {
        super(context, param, adType);
    }

    @Override
    public void fetch(final Activity activity) {
        // The load failure is reported synchronously, before the debug log line, with no request
        // made.
        super.onAdLoadFailed(O7LoadStatus.NO_FILL);
        Logger.debug(TAG, "fetch()");
    }

    @Override
    public void show(Activity activity) {
        // Nothing is ever loaded, so every show call fails.
        super.onAdShowFail();
        Logger.debug(TAG, "show()");
    }

    @Override
    public String getPlacementId() {
        return "";
    }

    @Override
    protected GridParams newGridParams() {
        return new GridParams();
    }

    public static class GridParams extends BaseAdapter.GridParams implements NonObfuscatable {
        @Override
        protected String getParams() {
            return "";
        }
    }
}
