/*
 * Chooses which age gate dialog to build and which scroll and threshold settings to give it.
 * configurationReady parses two JSON configs and overwrites the selected kind and the static
 * defaults. getAgeGateDialogInstance then builds a dialog of that kind by reflection and pushes
 * the settings into it, so it sees parsed values only after configurationReady has run. Values
 * whose parsing fails keep their previous settings.
 */
package com.ixtenix.vessel.agegate;

import android.content.Context;

import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.o7sdk.GridHelper;
import com.ixtenix.o7sdk.O7SDK;
import com.ixtenix.vessel.ActivityTracker;

import org.json.JSONObject;

import java.lang.reflect.Constructor;

public class AgeGateDialogSelector {

    /**
     * The tag is taken from the enum class's name.
     */
    private static final String TAG = AgeGateDialogKind.class.getSimpleName();

    private static final AgeGateDialogKind DEFAULT_DIALOG_KIND = AgeGateDialogKind.AGE_GATE_A;

    /**
     * Defaults until configurationReady parses values: friction 0.15, velocity scale 1.0 and
     * threshold 13.
     */
    private static float mFriction = 0.15f;
    private static float mVelocityScale = 1.0f;
    private static int mAgeGateGridThreshold = 13;

    private AgeGateDialogKind mSelectedAGDKind = DEFAULT_DIALOG_KIND;
    private String mCreativeId = "DEFAULT";

    private static AgeGateDialogSelector mInstance = null;

    /**
     * Lazily creates one shared instance on the first call.
     */
    public static AgeGateDialogSelector getInstance() {
        if(mInstance == null) {
            mInstance = new AgeGateDialogSelector();
        }

        return mInstance;
    }

    public void configurationReady() {
        try {
            String config = O7SDK.getExtConfig();
            JSONObject configJSON = new JSONObject(config);
            Logger.debug("VYearPick", "Configuration parsed.");
            // Fields are assigned in order, so a missing key keeps the values already set and
            // leaves the later ones unchanged. If "aGFR" is absent, the kind and creative id
            // update but friction and velocity scale do not.
            mSelectedAGDKind = AgeGateDialogKind.getKindByGridName(configJSON.getJSONObject("gE").getString("aGDV"));
            mCreativeId = configJSON.getJSONObject("gE").getString("aGDV");
            mFriction = (float)configJSON.getJSONObject("gE").getDouble("aGFR");
            mVelocityScale = (float)configJSON.getJSONObject("gE").getDouble("aGVS");

        } catch (Exception e) {
            Logger.debug(TAG, "Something went wrong parsing the ext JSON. Missing config maybe?");
            e.printStackTrace();
        }

        // A separate try block, so a failure in the first config does not stop the threshold from
        // being read.
        try {
            String gridConfig = GridHelper.getInstance().getGridFileContents();
            JSONObject configJSON = new JSONObject(gridConfig);

            mAgeGateGridThreshold = configJSON.getJSONObject("pC").getInt("aGL");

        } catch (Exception e) {
            Logger.debug(TAG, "Something went wrong parsing the grid JSON (looking for age gate treshold). Missing config maybe?");
            e.printStackTrace();
        }
    }

    /**
     * Builds a new dialog on each call against the current running activity and copies the current
     * settings into it.
     */
    CoreAgeGateDialog getAgeGateDialogInstance(){
        CoreAgeGateDialog dlg = mSelectedAGDKind.getDialogType();
        dlg.setFriction(mFriction);
        dlg.setVelocityScale(mVelocityScale);
        dlg.setAgeGateGridThreshold(mAgeGateGridThreshold);
        return dlg;
    }

    public static float getFriction() {
        return mFriction;
    }

    public static float getVelocityScale() {
        return mVelocityScale;
    }

    public static int getAgeGateGridThreshold() {
        return mAgeGateGridThreshold;
    }

    public enum AgeGateDialogKind {
        AGE_GATE_A(StaticScalableAgeGateDialog.class, "AGE_GATE_A"),
        AGE_GATE_B(ScalableAgeGateDialog.class, "AGE_GATE_B"),
        AGE_GATE_C(FromTodayAgeGateDialog.class, "AGE_GATE_C"),
        AGE_GATE_D(ArrowsOnSidesAgeGateDialog.class, "AGE_GATE_D"),
        AGE_GATE_E(ArrowsOnSidesBottomAgeGateDialog.class, "AGE_GATE_E"),
        AGE_GATE_F(ManualInputAgeGateDialog.class, "AGE_GATE_F"),
        AGE_GATE_G(SideScrollingAgeGateDialog.class, "AGE_GATE_G"),
        AGE_GATE_H(ReversedSideScrollingAgeGateDialog.class, "AGE_GATE_H");

        Class<?> mClazz;
        String mGridName;

        /**
         * Each kind's grid name matches its constant's name.
         */
        AgeGateDialogKind(Class<?> clz, String gridName) {
            mClazz = clz;
            mGridName = gridName;
        }

        public CoreAgeGateDialog getDialogType() {
            Exception lastException = null;
            Class<?>[] params = new Class<?>[1];

            params[0] = Context.class;
            // Load dialog type
            try {
                // getConstructor finds only a public constructor taking exactly one Context, and
                // the running activity is passed as that Context.
                Constructor<?> ctor = mClazz.getConstructor(params);
                return (CoreAgeGateDialog)ctor.newInstance(ActivityTracker.getInstance().getCurrentRunningActivity());
            } catch (Exception e) {
                lastException = e;
            }

            // Any reflection failure, or an exception thrown inside the dialog constructor, ends
            // here as an IllegalStateException carrying its message.
            throw new IllegalStateException("Fatal error when selecting AgeGateDialog. Searched: " + this.toString() + ", exception: " + lastException.getMessage());
        }

        public static AgeGateDialogKind getKindByGridName(String gridName) {
            // An exact, case-sensitive match. An unknown or null name logs an error and falls back
            // to AGE_GATE_A.
            for(AgeGateDialogKind k : AgeGateDialogKind.values()) {
                if(k.mGridName.equals(gridName)){
                    return k;
                }
            }

            Logger.error(TAG, "Invalid name of age gate dialog (will return default): " + gridName);
            return DEFAULT_DIALOG_KIND;
        }
    }
}
