/*
 * Shows an age gate where the user steps through birth years with up and down arrow buttons and
 * confirms with OK, which passes the year to commitSelectedAge in CoreAgeGateDialog. onCreate
 * wires up the picker, the arrows, the privacy link and the fonts. The picker's selection callback
 * is the only thing that enables OK, and only for a year string that parses as an integer. The
 * picker takes the base class friction and velocity scale, and manual scrolling is turned off so
 * the arrows are how the user moves it.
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

public class ArrowsOnSidesBottomAgeGateDialog extends CoreAgeGateDialog implements View.OnClickListener {

    private Button btnOk;

    private VesselYearPicker vesselYearPicker;

    public ArrowsOnSidesBottomAgeGateDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dlg_age_gate_arrows_on_side_bottom);

        btnOk = (Button)findViewById(R.id.btnOk);
        btnOk.setOnClickListener(this);

        // The default year is set on the picker class before initYearArray builds the list; with
        // the default threshold of 13 it is the current year minus 13.
        VesselYearPicker.setDefaultYear(Integer.toString((Calendar.getInstance().get(Calendar.YEAR) - getAgeGateGridThreshold())));
        vesselYearPicker = (VesselYearPicker)findViewById(R.id.vesselYearPicker);
        vesselYearPicker.setCallback(new VesselYearPicker.VesselYearPickerCallback() {
            @Override
            public void onYearSelected(String year) {
                // Any parse failure, including a null year, disables OK, so the button is enabled
                // only while a numeric year is selected.
                try {
                    Integer.parseInt(year);
                } catch (Exception e) {
                    btnOk.setEnabled(false);
                    return;
                }
                btnOk.setEnabled(true);
            }
        });
        vesselYearPicker.initYearArray();

        ImageButton buttonGoUp = (ImageButton)findViewById(R.id.imbGoUp);
        ImageButton buttonGoDown = (ImageButton)findViewById(R.id.imbGoDown);
        final TextView privacyPolicyView = (TextView)findViewById(R.id.txvPrivacyPolicy);

        privacyPolicyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Online taps log the click and then open the privacy URL; offline taps show the
                // no-connection dialog on the currently running activity instead.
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

        buttonGoUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vesselYearPicker.goOneUp();
            }
        });

        buttonGoDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vesselYearPicker.goOneDown();
            }
        });

        // This runs after initYearArray, so OK starts disabled even if the callback fired during
        // setup; only a later callback enables it.
        btnOk.setEnabled(false);

        vesselYearPicker.setScrollingBehaviourLimits(getFriction(), getVelocityScale());
        vesselYearPicker.disableManualScrolling();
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
