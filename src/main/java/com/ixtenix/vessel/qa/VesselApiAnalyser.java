/*
 * Records which Vessel API features the app uses and checks them against test scenarios for QA.
 * The lazily created singleton reads scenarios from the raw resource "test_scenarios" on first
 * use. Each scenario has a name, a description, an id, a persistent flag and an ordered sequence
 * of feature names. markApiFeatureUsed appends each feature call in order to one shared list.
 * analyseScenarios then lets each scenario check that list. On an RC configuration nothing is
 * loaded and nothing is recorded, so no scenarios show.
 */
package com.ixtenix.vessel.qa;

import android.app.Activity;

import com.ixtenix.funnetworks.AppConfig;
import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.vessel.ActivityTracker;
import com.ixtenix.vessel.Util;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VesselApiAnalyser {

    private static VesselApiAnalyser mInstance;

    private List<VesselApiTestScenario> mTestScenarios;
    private List<VesselApiFeature> mUsedFeatures;

    /**
     * The first call must happen while an activity is running, because the constructor reads
     * resources through the current activity.
     */
    public static VesselApiAnalyser getInstance() {
        if (mInstance == null)
            mInstance = new VesselApiAnalyser();
        return mInstance;
    }

    private VesselApiAnalyser() {
        mTestScenarios = new ArrayList<>();
        mUsedFeatures = new ArrayList<>();

        // Read test scenarios from raw file only when not on RC configuration
        if (AppConfig.RC)
            return;

        Activity mActivity = ActivityTracker.getInstance().getCurrentRunningActivity();
        // The raw resource is looked up by name at runtime, so the file must be named
        // test_scenarios in the app package's raw folder.
        InputStream rawTestScenarios = mActivity.getResources().openRawResource(mActivity.getResources().getIdentifier("test_scenarios", "raw", mActivity.getPackageName()));
        String scenarios = Util.readTextFile(rawTestScenarios);

        // Parse JSONObject into scenarios
        JSONArray mScenariosArray = null;
        try {
            JSONObject jsonScenarios = new JSONObject(scenarios);
            mScenariosArray = jsonScenarios.getJSONArray("testScenarios");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Leave QA if scenarios weren't parsed properly
        if (mScenariosArray == null)
            return;

        // A scenario missing a required key is skipped. If the JSON error comes at the sequence
        // step, after the scenario is built, the scenario is still added with the features read so
        // far.
        for (int i=0; i < mScenariosArray.length(); i++) {

            VesselApiTestScenario scenario = null;
            try {
                String scenarioName = mScenariosArray.getJSONObject(i).getString("name");
                String scenarioDescription = mScenariosArray.getJSONObject(i).getString("description");

                String scenarioId = mScenariosArray.getJSONObject(i).getString("id");
                boolean scenarioPersistent = mScenariosArray.getJSONObject(i).getBoolean("persistent");

                scenario = new VesselApiTestScenario(scenarioName, scenarioDescription);
                scenario.setScenarioId(scenarioId);
                scenario.setPersistent(scenarioPersistent);

                JSONArray mScenarioSequence = mScenariosArray.getJSONObject(i).getJSONArray("sequence");
                for (int st=0; st < mScenarioSequence.length(); st++) {
                    String methodName = mScenarioSequence.getString(st);
                    try {
                        if (scenario != null)
                            scenario.mustFollowBy(VesselApiFeature.valueOf(methodName));
                    } catch (IllegalArgumentException ex) {
                        Logger.debug("VesselSDK", "Corrupted scenario definition! Name:" + scenarioName);
                        scenario = null;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (scenario != null)
                mTestScenarios.add(scenario);

        }

     }

    /**
     * Mark FEATURE as used, unless on RC configuration
     * @param feature Feature that was just used
     */
    public void markApiFeatureUsed(VesselApiFeature feature) {

        if (AppConfig.RC)
            return;

        // Features are kept in call order and may repeat, because scenarios match them in
        // sequence.
        mUsedFeatures.add(feature);
    }

    public void analyseScenarios() {
        if (mTestScenarios == null)
            return;

        for (VesselApiTestScenario scenario : mTestScenarios) {
            // Each scenario scans the whole list of features used so far, so running this again
            // after more calls can only complete more scenarios.
            scenario.analyseScenario(mUsedFeatures);
        }
    }

    public List<VesselApiTestScenario> getScenarios() {
        return mTestScenarios;
    }

}
