/*
 * Base for the age gate dialogs: a full-screen dialog that ignores back presses and turns a
 * subclass's selected year into a stored birth year. Subclasses call commitSelectedAge on OK. It
 * parses getSelectedYear, stores the year and may enable ad tracking. It then either queues the
 * gender gate or closes and reports that the initial views are done. The picker subclasses read
 * the friction, velocity scale and threshold in their onCreate, so the setters only take effect if
 * called before the dialog is created.
 */
package com.ixtenix.vessel.agegate;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.ixtenix.o7sdk.O7SDK;
import com.ixtenix.o7vessel.R;
import com.ixtenix.vessel.ActivityTracker;
import com.ixtenix.vessel.GenderGateDialog;
import com.ixtenix.vessel.O7Vessel;
import com.ixtenix.vessel.Util;
import com.ixtenix.vessel.dialogs.VesselDialogQueue;
import com.ixtenix.vessel.dialogs.VesselNonQueueableDialog;

public abstract class CoreAgeGateDialog extends VesselNonQueueableDialog {

    private float mFriction = 0.15f;
    private float mVelocityScale = 1.0f;
    /**
     * Subtracted from the current year to make the default year in the arrows dialog; 13 unless
     * changed.
     */
    private int mAgeGateGridThreshold = 13;

    CoreAgeGateDialog(@NonNull Context context) {
        super(context, R.style.FullHeightDialog);
    }

    @Override
    public void onBackPressed() {
        // Ignore back press
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Util.setWindowToFullScreen(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();

        Util.resizeWindowOnStart(getWindow());
    }

    protected abstract String getSelectedYear();

    void commitSelectedAge() {
        Util.playButtonClickSoundEffect(getContext());

        // A year that fails to parse, including null, leaves 0, so nothing is stored and the
        // dialog stays open.
        int selectedYear = 0;
        try {
            selectedYear = Integer.valueOf(getSelectedYear());
        } catch (NumberFormatException e) {
        }

        if(selectedYear > 0) {
            O7SDK.setUserBirthYear(getContext(), selectedYear);
            if (O7SDK.isAgeGatePassed() && !O7SDK.isGdprConsentRequired()) {
                O7SDK.setAdTrackingEnabledStatus(getContext(), true);
            }

            if (O7SDK.mustShowGenderGate()) {
                GenderGateDialog genderGateDialog = new GenderGateDialog(getContext());
                O7SDK.addEvent("gender-question", "app-features", null, null, null, null, null, null, null, false);
                VesselDialogQueue.getInstance().addToQueueOrShow(genderGateDialog);
                // The age dialog is cancelled 50 ms after the gender gate is queued, on the UI
                // thread of the current running activity; allInitialViewsCompletedWork is not
                // called on this path.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run(){
                        ActivityTracker.getInstance().getCurrentRunningActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                cancel();
                            }
                        });
                    }
                }, 50);
            } else {
                cancel();
                O7Vessel.allInitialViewsCompletedWork();
            }
        }
    }

    public static CoreAgeGateDialog getAgeGateDialogInstance (){
        return AgeGateDialogSelector.getInstance().getAgeGateDialogInstance();
    }

    public void setFriction(float friction) {
        this.mFriction = friction;
    }

    public void setVelocityScale(float velocityScale) {
        this.mVelocityScale = velocityScale;
    }

    public void setAgeGateGridThreshold(int ageGateGridThreshold) {
        this.mAgeGateGridThreshold = ageGateGridThreshold;
    }

    float getFriction() {
        return mFriction;
    }

    float getVelocityScale() {
        return mVelocityScale;
    }

    int getAgeGateGridThreshold() {
        return mAgeGateGridThreshold;
    }
}
