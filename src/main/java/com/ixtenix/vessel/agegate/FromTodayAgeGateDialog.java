/*
 * Age gate variant whose picker is a VesselYearPickerFromToday; OK stays disabled until the picker
 * reports a year that parses as an integer, and OK then passes that year to commitSelectedAge in
 * the base class. onCreate also wires the privacy link, which opens the privacy URL when online or
 * shows a no-connection dialog otherwise, and it applies the default font. Unlike the arrows
 * variant, it sets no default year and leaves manual scrolling on, applying only the base friction
 * and velocity scale.
 */
package com.ixtenix.vessel.agegate;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixtenix.funnetworks.util.Util;
import com.ixtenix.o7sdk.O7SDK;
import com.ixtenix.o7vessel.R;
import com.ixtenix.vessel.ActivityTracker;
import com.ixtenix.vessel.NoInternetConnectionDialog;
import com.ixtenix.vessel.VesselYearPickerFromToday;

public class FromTodayAgeGateDialog extends CoreAgeGateDialog implements View.OnClickListener {

    private Button btnOk;

    private VesselYearPickerFromToday vesselYearPicker;

    public FromTodayAgeGateDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dlg_age_gate_from_today);

        btnOk = (Button)findViewById(R.id.btnOk);
        btnOk.setOnClickListener(this);

        vesselYearPicker = (VesselYearPickerFromToday)findViewById(R.id.vesselYearPicker);
        vesselYearPicker.setCallback(new VesselYearPickerFromToday.VesselYearPickerCallback() {
            @Override
            public void onYearSelected(String year) {
                // A null or non-numeric year throws here and disables OK, so only a parseable year
                // can be committed through the button.
                try {
                    Integer.parseInt(year);
                } catch (Exception e) {
                    btnOk.setEnabled(false);
                    return;
                }
                btnOk.setEnabled(true);
            }
        });

        final TextView privacyPolicyView = (TextView)findViewById(R.id.txvPrivacyPolicy);
        privacyPolicyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Util.isOnline(getContext())) {
                    O7SDK.addEvent("privacy-policy-click", "app-features", null, null, null, null, null, null, null, false);
                    com.ixtenix.vessel.Util.navigateToUrl(getContext(), O7SDK.getPrivacyURL(false));
                } else {
                    new NoInternetConnectionDialog(ActivityTracker.getInstance().getCurrentRunningActivity()).show();
                }
            }
        });
        TextView headerTextView = (TextView)findViewById(R.id.txbAgeGateHeaderText);

        btnOk.setTypeface(com.ixtenix.vessel.Util.getDefaultFont(getContext()));
        headerTextView.setTypeface(com.ixtenix.vessel.Util.getDefaultFont(getContext()));
        privacyPolicyView.setTypeface(com.ixtenix.vessel.Util.getDefaultFont(getContext()));

        // OK starts disabled after setup; only the picker callback enables it.
        btnOk.setEnabled(false);

        // Uses the values set through the base class setters, so those must be set before onCreate
        // runs.
        vesselYearPicker.setScrollingBehaviourLimits(getFriction(), getVelocityScale());
    }

    @Override
    protected String getSelectedYear() {
        return vesselYearPicker.getSelectedYear();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == btnOk.getId()) {
            commitSelectedAge();
        }
    }
}
