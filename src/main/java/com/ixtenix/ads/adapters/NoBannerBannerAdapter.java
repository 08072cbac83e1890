/*
 * A banner adapter that never provides an ad. Each fetch reports NO_FILL at once, there is never a
 * view to show, and the placement id and grid parameters are empty.
 */
package com.ixtenix.ads.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.interfaces.O7LoadStatus;
import com.ixtenix.funnetworks.util.NonObfuscatable;

public class NoBannerBannerAdapter extends BannerAdapter<NoBannerBannerAdapter.GridParams> {

    public NoBannerBannerAdapter(Context context, String param, O7AdType adType) {
        super(context, param, adType);
    }

    @Override
    public View getView() {
        // Null, because nothing is ever loaded.
        return null;
    }

    @Override
    public void fetch(Activity activity) {
        // The failure is reported synchronously inside fetch. No network request is made.
        super.onAdLoadFailed(O7LoadStatus.NO_FILL);
    }

    @Override
    public String getPlacementId() {
        return "";
    }

    @Override
    protected GridParams newGridParams() {
        return new GridParams() {
        };
    }

    public static class GridParams extends BaseAdapter.GridParams implements NonObfuscatable {
        @Override
        protected String getParams() {
            // This adapter takes no grid parameters.
            return "";
        }
    }
}
