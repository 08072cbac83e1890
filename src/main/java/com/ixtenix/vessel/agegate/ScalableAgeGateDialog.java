/*
 * Shows an age gate built around a year picker and enables its OK button only while the picker
 * reports a year that parses as a number. onCreate seeds the picker's default year from the base
 * class threshold, registers the selection callback, wires the up/down arrows, privacy link and
 * fonts, then starts with OK disabled. Clicking OK hands off to the base class through
 * commitSelectedAge, which reads the choice back through getSelectedYear.
 */
package com.ixtenix.vessel.agegate;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixtenix.funnetworks.util.Util;
import com.ixtenix.o7sdk.O7SDK;
import com.ixtenix.o7vessel.R;
import com.ixtenix.vessel.ActivityTracker;
import com.ixtenix.vessel.NoInternetConnectionDialog;
import com.ixtenix.vessel.VesselYearPicker;

import java.util.Calendar;

public class ScalableAgeGateDialog extends CoreAgeGateDialog implements View.OnClickListener
{
    private Button btnOk;

    private VesselYearPicker vesselYearPicker;

    public ScalableAgeGateDialog(@NonNull Context context)
    {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dlg_age_gate);

        btnOk = findViewById(R.id.btnOk);
        btnOk.setOnClickListener(this);
        // The static default is set before the picker builds its year array further down; it is
        // the current year minus the threshold, as text.
        VesselYearPicker.setDefaultYear(Integer.toString(Calendar.getInstance().get(Calendar.YEAR) - getAgeGateGridThreshold()));

        vesselYearPicker = findViewById(R.id.vesselYearPicker);

        // Each reported selection toggles OK, so any entry that is not a plain integer leaves the
        // button disabled.
        vesselYearPicker.setCallback(new VesselYearPicker.VesselYearPickerCallback()
        {
            @Override
            public void onYearSelected(String yearText)
            {
                try
                {
                    // The parsed value is discarded; the call only tests that the text is numeric.
                    Integer.parseInt(yearText);
                }
                catch (Exception e)
                {
                    btnOk.setEnabled(false);
                    return;
                }

                btnOk.setEnabled(true);
            }
        });

        vesselYearPicker.initYearArray();

        ImageButton imbGoUp = findViewById(R.id.imbGoUp);
        ImageButton imbGoDown = findViewById(R.id.imbGoDown);

        TextView txvPrivacyPolicy = findViewById(R.id.txvPrivacyPolicy);
        txvPrivacyPolicy.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // When offline, the notice is shown on the activity the tracker reports as
                // currently running, not on this dialog's own context.
                if (Util.isOnline(getContext()))
                {
                    O7SDK.addEvent("privacy-policy-click", "app-features", null, null, null, null, null, null, null, false);
                    com.ixtenix.vessel.Util.navigateToUrl(getContext(), O7SDK.getPrivacyURL(false));
                }
                else
                {
                    NoInternetConnectionDialog noInternetConnectionDialog = new NoInternetConnectionDialog(ActivityTracker.getInstance().getCurrentRunningActivity());
                    noInternetConnectionDialog.show();
                }
            }
        });

        TextView txbAgeGateHeader = findViewById(R.id.txbAgeGateHeaderText);

        btnOk.setTypeface(com.ixtenix.vessel.Util.getDefaultFont(getContext()));
        txbAgeGateHeader.setTypeface(com.ixtenix.vessel.Util.getDefaultFont(getContext()));
        txvPrivacyPolicy.setTypeface(com.ixtenix.vessel.Util.getDefaultFont(getContext()));

        imbGoUp.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                vesselYearPicker.goOneUp();

            }
        });

        imbGoDown.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                vesselYearPicker.goOneDown();
            }
        });

        // OK stays disabled until the picker callback first reports a numeric year.
        btnOk.setEnabled(false);

        // The base class's friction and velocity scale bound how far and how fast the picker
        // scrolls.
        vesselYearPicker.setScrollingBehaviourLimits(getFriction(), getVelocityScale());

    }

    @Override
    protected String getSelectedYear()
    {
        // Returns whatever the picker currently holds, with no numeric check of its own.
        return vesselYearPicker.getSelectedYear();
    }

    @Override
    public void onClick(View v)
    {
        // Only the OK button uses this listener; the arrow buttons and privacy link have their own
        // anonymous listeners.
        if (v.getId() == btnOk.getId())
        {
            commitSelectedAge();
        }
    }
}
