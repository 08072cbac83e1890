/*
 * Holds one QA scenario: an ordered list of required features and whether it has been completed.
 * analyseScenario marks it complete when the used features contain the required ones in order. A
 * persistent scenario stores its completion in the private "prefs" preferences under its id, so it
 * counts as complete in later sessions.
 */
package com.ixtenix.vessel.qa;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.ixtenix.vessel.ActivityTracker;

import java.util.ArrayList;
import java.util.List;

class VesselApiTestScenario {

    private String mScenarioId;
    private String mScenarioTitle;
    private String mScenarioDescription;
    private boolean mScenarioCompleted;
    private boolean mScenarioPersistent;
    private List<VesselApiFeature> mFeatureList;

    VesselApiTestScenario(String scenarioTitle, String scenarioDescription) {
        mScenarioTitle = scenarioTitle;
        mScenarioDescription = scenarioDescription;
        this.mFeatureList = new ArrayList<>();
    }

    /**
     * Returns this scenario so calls can be chained while the sequence is built.
     */
    VesselApiTestScenario mustFollowBy(VesselApiFeature feature) {
        mFeatureList.add(feature);
        return this;
    }

    /**
     * Matching is an in-order subsequence check, and other features in between are ignored.
     * Example: required [A, B], used [A, C, B]. A moves l to 1, C leaves it at 1, B moves it to 2,
     * which equals the size, so the scenario is complete. An empty used list never completes it.
     */
    void analyseScenario(List<VesselApiFeature> featureList) {
        int l = 0;

        // The stored flag is read by scenario id whatever the persistent setting is, but it is
        // only ever written for persistent scenarios.
        if (isPersistentAndCompleted()) {
            mScenarioCompleted = true;
            return;
        }

        for (int i = 0; i < featureList.size(); i++) {

            VesselApiFeature refFeature = mFeatureList.get(l);
            VesselApiFeature usedFeature = featureList.get(i);

            if (usedFeature.equals(refFeature))
                l++;

            if (l == mFeatureList.size()) {
                mScenarioCompleted = true;
                // This runs after the completed flag is set, because savePersistentMaybe only
                // saves when both flags hold.
                savePersistentMaybe();
                break;
            }
        }
    }

    private void savePersistentMaybe() {
        if (mScenarioPersistent && mScenarioCompleted) {
            Activity activity = ActivityTracker.getInstance().getCurrentRunningActivity();
            SharedPreferences mPrefs = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
            mPrefs.edit().putBoolean(mScenarioId, true).apply();
        }
    }

    private boolean isPersistentAndCompleted() {
        Activity activity = ActivityTracker.getInstance().getCurrentRunningActivity();
        SharedPreferences mPrefs = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        return mPrefs.getBoolean(mScenarioId, false);
    }

    boolean isScenarioCompleted() {
        return mScenarioCompleted;
    }

    String getScenarioTitle() {
        return mScenarioTitle;
    }

    String getScenarioDescription() {
        return mScenarioDescription;
    }

    void setPersistent(boolean scenarioPersistent) {
        this.mScenarioPersistent = scenarioPersistent;
    }

    void setScenarioId(String scenarioId) {
        this.mScenarioId = scenarioId;
    }
}
