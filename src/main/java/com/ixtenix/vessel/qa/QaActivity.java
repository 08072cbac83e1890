/*
 * Shows the outcome of every QA test scenario. On creation it runs the analyser over the API
 * features recorded so far. It then adds one debug row per scenario to the list layout, with the
 * scenario's title and description.
 */
package com.ixtenix.vessel.qa;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.LinearLayout;

import com.ixtenix.o7vessel.R;

public class QaActivity extends Activity {

    LinearLayout llQaList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qa_activity);
        llQaList = (LinearLayout) findViewById(R.id.llQaList);

        // Analyse scenarios
        VesselApiAnalyser.getInstance().analyseScenarios();

        // Show analyse results in UI
        for (VesselApiTestScenario scenario : VesselApiAnalyser.getInstance().getScenarios()) {
            QaDebugItem item = new QaDebugItem(this);
            item.setItemTitle(scenario.getScenarioTitle());
            item.setItemText(scenario.getScenarioDescription());
            // Completed scenarios show a green row and the rest a red one.
            item.setItemValidated(scenario.isScenarioCompleted());
            llQaList.addView(item);
        }
    }
}
