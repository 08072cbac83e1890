/*
 * Age gate dialog built on a VesselYearPicker with up and down arrow buttons. onCreate inflates
 * dlg_age_gate and sets the picker callback so OK is enabled only for a numeric year. It also
 * hooks the privacy link, applies the default font and passes the inherited friction and velocity
 * scale to the picker. Pressing OK calls the inherited commitSelectedAge, and getSelectedYear
 * gives the base class the picker's current text.
 */
package com.ixtenix.vessel.agegate;

import android.content.Context;
import android.graphics.Typeface;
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

public class AgeGateDialog extends CoreAgeGateDialog implements View.OnClickListener {

    private Button btnOk;
    private VesselYearPicker vesselYearPicker;

    public AgeGateDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dlg_age_gate);

        btnOk = (Button) findViewById(R.id.btnOk);
        btnOk.setOnClickListener(this);

        vesselYearPicker = (VesselYearPicker) findViewById(R.id.vesselYearPicker);
        // Any text that Integer.parseInt rejects, such as a placeholder or a blank row, disables
        // OK, and a parsed number enables it. The parsed value itself is discarded.
        vesselYearPicker.setCallback(new VesselYearPicker.VesselYearPickerCallback() {
            @Override
            public void onYearSelected(String year) {
                try{
                    Integer.parseInt(year);
                }
                catch (Exception e){
                    btnOk.setEnabled(false);
                    return;
                }
                btnOk.setEnabled(true);
            }
        });

        ImageButton imbGoUp = (ImageButton) findViewById(R.id.imbGoUp);
        ImageButton imbGoDown = (ImageButton) findViewById(R.id.imbGoDown);
        TextView txvPrivacyPolicy = (TextView) findViewById(R.id.txvPrivacyPolicy);
        txvPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, a no-connection dialog opens on the current running activity. When
                // online, a click event is logged and the privacy URL is opened.
                if (!Util.isOnline(getContext())) {
                    new NoInternetConnectionDialog(ActivityTracker.getInstance().getCurrentRunningActivity()).show();
                } else {
                    O7SDK.addEvent("privacy-policy-click", "app-features", null, null, null, null, null, null, null, false);
                    com.ixtenix.vessel.Util.navigateToUrl(getContext(), O7SDK.getPrivacyURL(false));
                }
            }
        });
        TextView txbAgeGateHeaderText = (TextView) findViewById(R.id.txbAgeGateHeaderText);

        Typeface o7Font = com.ixtenix.vessel.Util.getDefaultFont(getContext());

        btnOk.setTypeface(o7Font);
        txbAgeGateHeaderText.setTypeface(o7Font);
        txvPrivacyPolicy.setTypeface(o7Font);

        imbGoUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vesselYearPicker.goOneUp();
            }
        });
        imbGoDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vesselYearPicker.goOneDown();
            }
        });

        // OK starts disabled and stays so until the callback reports a numeric year.
        btnOk.setEnabled(false);

        // Uses the friction and velocity scale this dialog inherits.
        vesselYearPicker.setScrollingBehaviourLimits(
                getFriction(), getVelocityScale());
    }

    @Override
    protected String getSelectedYear(){
        return vesselYearPicker.getSelectedYear();
    }

    @Override
    public void onClick(View v) {
        int btnId = v.getId();
        // Only the OK button is handled here; the other buttons have their own listeners.
        if(btnId == btnOk.getId()) {

            commitSelectedAge();
        }
    }

}
