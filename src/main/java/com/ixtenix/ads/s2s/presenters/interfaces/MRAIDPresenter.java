package com.ixtenix.ads.s2s.presenters.interfaces;

import android.app.Activity;
import android.view.View;

/**
 * Shows an MRAID ad's markup.
 */
public interface MRAIDPresenter {

    /**
     * Builds the ad's view in the activity; false when it cannot.
     */
    boolean loadAd(Activity activity);

    View getView();
}
