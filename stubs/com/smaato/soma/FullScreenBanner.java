// Stand-in for the Smaato ad SDK (outside SDK, not rebuilt): a full-screen banner and its view.
package com.smaato.soma;

import android.content.Context;

public class FullScreenBanner {
    private AlertBannerStateListener alertBannerStateListener;

    public AlertBannerStateListener getAlertBannerStateListener() {
        return alertBannerStateListener;
    }

    public void setAlertBannerStateListener(AlertBannerStateListener listener) {
        this.alertBannerStateListener = listener;
    }

    public static class FullScreenView extends BaseView {
        private FullScreenBanner banner;

        public FullScreenView(Context context) {
            super(context);
        }
    }
}
