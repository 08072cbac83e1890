/*
 * A full-page adapter that never delivers an ad. Every fetch reports NO_FILL and every show
 * reports a show failure, each logging the call first. The placement id and grid parameters are
 * empty.
 */
package com.ixtenix.ads.adapters;

import android.app.Activity;
import android.content.Context;

import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.interfaces.O7LoadStatus;
import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.funnetworks.util.NonObfuscatable;

public class NoNonRewardedAdapter extends FullpageAdapter<NoNonRewardedAdapter.GridParams> {
    private static final String TAG = Logger.createTag(NoNonRewardedAdapter.class);

    public NoNonRewardedAdapter(Context context, String param, O7AdType adType) {
        super(context, param, adType);
    }

    @Override
    public void show(Activity activity) {
        Logger.debug(TAG, "show()");
        // There is never a loaded ad, so any show call is reported as failed.
        super.onAdShowFail();
    }

    @Override
    public void fetch(final Activity activity) {
        Logger.debug(TAG, "fetch()");
        // Reported synchronously, with no request made. Callers therefore see the load failure
        // before fetch returns.
        super.onAdLoadFailed(O7LoadStatus.NO_FILL);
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
            // This adapter takes no grid parameters.
            return "";
        }
    }
}
