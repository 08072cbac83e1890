/*
 * Age gate where the user taps an age of one or two digits on an on-screen keypad, and the birth
 * year is the current year minus that age. The digit, delete and OK buttons all go to onClick.
 * addNumber and deleteOneNumber edit the text field and then call preValidateInput and
 * validateTypedNumber, which together decide which buttons are enabled. The rules they keep are at
 * most two digits and no leading zero, with OK and delete enabled only when the field is not
 * empty. OK calls commitSelectedAge, which reads the year through getSelectedYear.
 */
package com.ixtenix.vessel.agegate;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtenix.funnetworks.util.Util;
import com.ixtenix.o7sdk.O7SDK;
import com.ixtenix.o7vessel.R;
import com.ixtenix.vessel.ActivityTracker;
import com.ixtenix.vessel.NoInternetConnectionDialog;
import com.ixtenix.vessel.OutlineableButton;

import java.util.Calendar;

public class ManualInputAgeGateDialog extends CoreAgeGateDialog implements View.OnClickListener {

    /**
     * Shows the typed age; it is read-only and changes only through addNumber and deleteOneNumber.
     */
    private EditText txbAgeInput;

    private Button btnOk;
    private OutlineableButton btnDelete;

    private OutlineableButton btnNumber0;
    private OutlineableButton btnNumber1;
    private OutlineableButton btnNumber2;
    private OutlineableButton btnNumber3;
    private OutlineableButton btnNumber4;
    private OutlineableButton btnNumber5;
    private OutlineableButton btnNumber6;
    private OutlineableButton btnNumber7;
    private OutlineableButton btnNumber8;
    private OutlineableButton btnNumber9;

    public ManualInputAgeGateDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dlg_manual_input_age_gate);

        btnOk = (OutlineableButton)findViewById(R.id.btnOk);
        btnOk.setOnClickListener(this);

        btnNumber1 = (OutlineableButton)findViewById(R.id.btnNumber1);
        btnNumber1.setOnClickListener(this);
        btnNumber2 = (OutlineableButton)findViewById(R.id.btnNumber2);
        btnNumber2.setOnClickListener(this);
        btnNumber3 = (OutlineableButton)findViewById(R.id.btnNumber3);
        btnNumber3.setOnClickListener(this);
        btnNumber4 = (OutlineableButton)findViewById(R.id.btnNumber4);
        btnNumber4.setOnClickListener(this);
        btnNumber5 = (OutlineableButton)findViewById(R.id.btnNumber5);
        btnNumber5.setOnClickListener(this);
        btnNumber6 = (OutlineableButton)findViewById(R.id.btnNumber6);
        btnNumber6.setOnClickListener(this);
        btnNumber7 = (OutlineableButton)findViewById(R.id.btnNumber7);
        btnNumber7.setOnClickListener(this);
        btnNumber8 = (OutlineableButton)findViewById(R.id.btnNumber8);
        btnNumber8.setOnClickListener(this);
        btnNumber9 = (OutlineableButton)findViewById(R.id.btnNumber9);
        btnNumber9.setOnClickListener(this);
        btnNumber0 = (OutlineableButton)findViewById(R.id.btnNumber0);
        btnNumber0.setOnClickListener(this);
        btnDelete = (OutlineableButton)findViewById(R.id.btnDelete);
        btnDelete.setOnClickListener(this);

        txbAgeInput = (EditText)findViewById(R.id.txbAgeInput);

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
        btnNumber1.setTypeface(com.ixtenix.vessel.Util.getDefaultFont(getContext()));
        btnNumber2.setTypeface(com.ixtenix.vessel.Util.getDefaultFont(getContext()));
        btnNumber3.setTypeface(com.ixtenix.vessel.Util.getDefaultFont(getContext()));
        btnNumber4.setTypeface(com.ixtenix.vessel.Util.getDefaultFont(getContext()));
        btnNumber5.setTypeface(com.ixtenix.vessel.Util.getDefaultFont(getContext()));
        btnNumber6.setTypeface(com.ixtenix.vessel.Util.getDefaultFont(getContext()));
        btnNumber7.setTypeface(com.ixtenix.vessel.Util.getDefaultFont(getContext()));
        btnNumber8.setTypeface(com.ixtenix.vessel.Util.getDefaultFont(getContext()));
        btnNumber9.setTypeface(com.ixtenix.vessel.Util.getDefaultFont(getContext()));
        btnNumber0.setTypeface(com.ixtenix.vessel.Util.getDefaultFont(getContext()));
        btnDelete.setTypeface(com.ixtenix.vessel.Util.getDefaultFont(getContext()));
        headerTextView.setTypeface(com.ixtenix.vessel.Util.getDefaultFont(getContext()));
        privacyPolicyView.setTypeface(com.ixtenix.vessel.Util.getDefaultFont(getContext()));
        txbAgeInput.setTypeface(com.ixtenix.vessel.Util.getDefaultFont(getContext()));

        // With no key listener and no focus, the field cannot be typed into, so the keypad buttons
        // are the only input.
        txbAgeInput.setKeyListener(null);
        txbAgeInput.setFocusable(false);

        // Initial state for an empty field: 0 is off so an age cannot start with zero, and OK and
        // delete have nothing to act on.
        btnOk.setEnabled(false);
        btnNumber0.setEnabled(false);
        btnDelete.setEnabled(false);
    }

    private void addNumber(String number) {
        // Returns false once two digits are present, so the field never grows past two characters.
        if(!preValidateInput()){
            return;
        }

        String writtenText = txbAgeInput.getText().toString();
        writtenText += number;
        txbAgeInput.setText(writtenText);

        // Order matters here: validateTypedNumber enables 0, then preValidateInput can turn it off
        // again. Typing 1 leaves every digit on; typing 2 next gives 12, and preValidateInput then
        // disables every digit until delete is pressed.
        validateTypedNumber();
        preValidateInput();
    }

    private void deleteOneNumber() {
        String writtenText = txbAgeInput.getText().toString();
        if(writtenText.length() == 0){
            return;
        }
        writtenText = writtenText.substring(0,writtenText.length() - 1);
        txbAgeInput.setText(writtenText);

        // Here preValidateInput runs first and re-enables the digits, then validateTypedNumber
        // turns 0 off only if the field became empty. Deleting from 12 leaves 1 with all digits
        // on; deleting again leaves an empty field with 0, OK and delete off.
        preValidateInput();
        validateTypedNumber();
    }

    /**
     * Enables all ten digit buttons while fewer than two digits are typed and disables them all at
     * two, returning whether another digit may be added; it does not touch OK or delete.
     */
    private  boolean preValidateInput(){
        String writtenText = txbAgeInput.getText().toString();
        if(writtenText.length() > 1){
            btnNumber0.setEnabled(false);
            btnNumber1.setEnabled(false);
            btnNumber2.setEnabled(false);
            btnNumber3.setEnabled(false);
            btnNumber4.setEnabled(false);
            btnNumber5.setEnabled(false);
            btnNumber6.setEnabled(false);
            btnNumber7.setEnabled(false);
            btnNumber8.setEnabled(false);
            btnNumber9.setEnabled(false);
            return false;
        }
        else {
            btnNumber0.setEnabled(true);
            btnNumber1.setEnabled(true);
            btnNumber2.setEnabled(true);
            btnNumber3.setEnabled(true);
            btnNumber4.setEnabled(true);
            btnNumber5.setEnabled(true);
            btnNumber6.setEnabled(true);
            btnNumber7.setEnabled(true);
            btnNumber8.setEnabled(true);
            btnNumber9.setEnabled(true);
            return true;
        }
    }

    /**
     * Ties OK, delete and the 0 key to whether the field has any text; keeping 0 off while the
     * field is empty is what stops a leading zero.
     */
    private void validateTypedNumber() {
        if (txbAgeInput.getText().length() > 0) {
            btnOk.setEnabled(true);
            btnNumber0.setEnabled(true);
            btnDelete.setEnabled(true);
        } else {
            btnOk.setEnabled(false);
            btnNumber0.setEnabled(false);
            btnDelete.setEnabled(false);
        }
    }

    @Override
    protected String getSelectedYear() {
        // OK is enabled only with text, and the text is one or two digits with no leading zero, so
        // the age is 1 to 99; an age of 12 gives the current year minus 12.
        int selectedNumber = Integer.parseInt(txbAgeInput.getText().toString());
        return Integer.toString(Calendar.getInstance().get(Calendar.YEAR) - selectedNumber);
    }

    @Override
    public void onClick(View v) {
        // The checks are separate ifs, not else-if, so the clicked view's id is compared against
        // every button, and each digit button passes its own digit string.
        if (v.getId() == btnOk.getId()) {
            commitSelectedAge();
        }

        if(v.getId() == btnNumber0.getId()){
            addNumber("0");
        }

        if(v.getId() == btnNumber1.getId()){
            addNumber("1");
        }

        if(v.getId() == btnNumber2.getId()){
            addNumber("2");
        }

        if(v.getId() == btnNumber3.getId()){
            addNumber("3");
        }

        if(v.getId() == btnNumber4.getId()){
            addNumber("4");
        }

        if(v.getId() == btnNumber5.getId()){
            addNumber("5");
        }

        if(v.getId() == btnNumber6.getId()){
            addNumber("6");
        }

        if(v.getId() == btnNumber7.getId()){
            addNumber("7");
        }

        if(v.getId() == btnNumber8.getId()){
            addNumber("8");
        }

        if(v.getId() == btnNumber9.getId()){
            addNumber("9");
        }

        if(v.getId() == btnDelete.getId()){
            deleteOneNumber();
        }

    }
}
