/*
 * Full-screen splash dialog showing a logo, a loading bar and an optional tip. onStart hides the
 * splash animation and calls the registered startLoading callback. It calls it at once when the
 * initial logos are disabled by a resource flag, and after 3 seconds otherwise. registerCallbacks
 * must be called before the dialog starts, or onStart never starts loading. Loading code then
 * drives setSplashProgress and setSplashTip. Back presses are ignored.
 */
package com.ixtenix.vessel;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.o7vessel.R;
import com.ixtenix.vessel.dialogs.VesselNonQueueableDialog;

public class SplashViewDialog extends VesselNonQueueableDialog {

    private O7TextView splashViewTip;
    private ImageView splashViewLogo;
    private boolean splashTipShown = false;
    private SplashScreenProgressBar splashViewProgressBar;
    private SplashViewCallbacks mCallbacks;
    private boolean disableO7InitialLogos = false;
    private FrameLayout llSplashAnimation;

    public interface SplashViewCallbacks {
        public void startLoading();
    }

    SplashViewDialog(Context context) {
        super(context, R.style.FullHeightDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Util.setWindowToFullScreen(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_splash_view);

        // Read once here. The flag decides the static logo below and the logo shown in
        // setSplashProgress.
        disableO7InitialLogos = getContext().getResources().getBoolean(R.bool.vessel_disable_initial_o7_logos);

        splashViewTip = (O7TextView) findViewById(R.id.splashViewTip);
        splashViewLogo = (ImageView) findViewById(R.id.splashViewLogo);
        splashViewProgressBar = (SplashScreenProgressBar) findViewById(R.id.splashViewProgressBar);
        ImageView ivStaticLogo = (ImageView) findViewById(R.id.ivStaticLogo);
        llSplashAnimation = (FrameLayout) findViewById(R.id.llSplashAnimation);

        if (!disableO7InitialLogos) {
            ivStaticLogo.setVisibility(View.VISIBLE);
        }

        splashViewTip.setTypeface(Util.getDefaultFont(getContext()));
    }

    @Override
    protected void onStart() {
        super.onStart();
        Util.resizeWindowOnStart(getWindow());
        if (mCallbacks != null) {
            // with the initial logos enabled, loading starts after a 3 second delay
            if (disableO7InitialLogos) {
                llSplashAnimation.setVisibility(View.GONE);
                mCallbacks.startLoading();
            } else {
                // The runnable is posted through a Handler on the calling thread. After 3 seconds
                // it still switches to the current activity's UI thread to change views.
                Handler hnd = new Handler();
                hnd.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Activity act = ActivityTracker.getInstance().getCurrentRunningActivity();
                        act.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                llSplashAnimation.setVisibility(View.GONE);
                                mCallbacks.startLoading();
                            }

                        });
                    }
                }, 3000);
            }
        }
    }

    public void registerCallbacks(SplashViewCallbacks callbacks) {
        mCallbacks = callbacks;
    }

    // this is our custom "IsNullOrEmpty" function
    private static boolean isNullOrEmpty(String value) {
        return ((null == value) || (value.length() <= 0));
    }

    void setSplashTip(String splashTip) {
        // The tip is shown at most once; later calls are ignored, even with different text.
        if (!isNullOrEmpty(splashTip) && !splashTipShown) {
            Logger.debug("SplashViewDialog debug SplashViewDialog.setSplashTip() 2 called with " + splashTip);
            final String separator = "\n";
            // Lines are counted by splitting on "\n". Exactly three lines use scale 1.0 and any
            // other count uses 0.75. For example, "a\nb" gives 2 lines, scale 0.75 and at most 2
            // lines shown.
            int lineCount = splashTip.split(separator).length;
            float scaleFactor = (float) ((lineCount == 3) ? 1.0 : 0.75);

            // using custom made method on extended TextView class
            splashViewTip.configureMultiLineDownScale(3, scaleFactor);
            splashViewTip.setMaxLines(lineCount);
            splashViewTip.setText(splashTip);
            // A zero radius removes any text shadow.
            splashViewTip.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
            splashViewTip.setVisibility(View.VISIBLE);
            splashTipShown = true;
        }
    }

    void setSplashProgress(int progress) {
        // Each call makes the logo, unless the flag disables it, and the bar visible. The bar
        // itself clamps the percentage to 0–100.
        if (!disableO7InitialLogos) {
            splashViewLogo.setVisibility(View.VISIBLE);
        }
        splashViewProgressBar.setVisibility(View.VISIBLE);
        splashViewProgressBar.setCompleted(progress);
    }

    /**
     * Left empty so the back button cannot dismiss the splash.
     */
    @Override
    public void onBackPressed() {}
}
