/*
 * Shows a full-screen dialog that offers to restore a saved game or start a new one, using a JSON
 * restore response to fill it in. The caller sets the response text and a response code before the
 * dialog is created. onCreate binds the views, wires the click handlers and then fills the level,
 * the high score and up to three currency slots from the response's "u" object. Start-new switches
 * to a yes/no confirmation, and no switches back. Restore and a confirmed new game dismiss the
 * dialog and pass the response code to UserStateManager, and every dismissal resumes the engine.
 */
package com.ixtenix.vessel;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtenix.o7vessel.R;
import com.ixtenix.vessel.dialogs.VesselQueueableDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class RestoreStateDialog extends VesselQueueableDialog {

    private LinearLayout btnRestore;
    private LinearLayout btnNew;
    private View viewSeparatorRestore;
    private TextView dlgSavedGameFound;
    private OutlineableTextView dlgRestoreStateLevelHighscore;
    private LinearLayout tblLoadHints;
    private LinearLayout llRestoreYesNo;
    private LinearLayout savedGameFoundLayout;
    private OutlineableTextView txbRestoreCurrency1;
    private OutlineableTextView txbRestoreCurrency2;
    private OutlineableTextView txbRestoreCurrency3;
    private RelativeLayout masterRestoreCurrency1;
    private RelativeLayout masterRestoreCurrency2;
    private RelativeLayout masterRestoreCurrency3;
    /**
     * Raw restore response text; it must be set through setRestoreResponse before onCreate runs,
     * because initialiseRestoreFields parses it there.
     */
    private String mRestoreResponse;
    /**
     * Passed unchanged to UserStateManager on restore or on a confirmed new game; it stays 0 if
     * setResponseCode is never called.
     */
    private int mResponseCode;
    /**
     * Static, so one extension is shared by every instance; null means no extra fields and no veto
     * on switching between the two button sets.
     */
    protected static RestoreStateDialogExtension extension;
    //-----------------------------------------------------------------------------------------------------------------

    RestoreStateDialog(@NonNull Context context) {
        super(context, R.style.FullHeightDialog);
    }

    //-----------------------------------------------------------------------------------------------------------------
    void setResponseCode(int responseCodeRestore) {
        mResponseCode = responseCodeRestore;
    }

    //-----------------------------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // hide status bar to have max space
        com.ixtenix.vessel.Util.setWindowToFullScreen(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_restore_state);

        // The yes/no buttons are only used by their own listeners, so locals are enough; they sit
        // inside the confirmation row llRestoreYesNo.
        final Button yesNewGameButton = findViewById(R.id.btnYesNewGame);
        final Button noNewGameButton = findViewById(R.id.btnNoNewGame);
        txbRestoreCurrency1 = findViewById(R.id.txbRestoreCurrency1);
        txbRestoreCurrency2 =findViewById(R.id.txbRestoreCurrency2);
        txbRestoreCurrency3 = findViewById(R.id.txbRestoreCurrency3);
        masterRestoreCurrency1 = findViewById(R.id.masterRestoreCurrency1);
        masterRestoreCurrency2 = findViewById(R.id.masterRestoreCurrency2);
        masterRestoreCurrency3 = findViewById(R.id.masterRestoreCurrency3);
        btnRestore = findViewById(R.id.btnRestoreGame);
        btnNew = findViewById(R.id.btnStartNewGame);
        final TextView dlgRestoreStateLoadPrevious = findViewById(R.id.dlgRestoreStateLoadPrevious);
        tblLoadHints = findViewById(R.id.tblLoadHints);
        final TextView dlgRestoreStateStartNew = findViewById(R.id.dlgRestoreStateStartNew);
        final TextView dlgRestoreStateTitle = findViewById(R.id.txbRestoreTitle);
        final TextView dlgRestoreWarning1 = findViewById(R.id.txbRestoreStateWarning1);
        final TextView dlgRestoreWarning2 = findViewById(R.id.txbRestoreStateWarning2);
        dlgSavedGameFound = findViewById(R.id.lbl_saved_game_found);
        final TextView dlgRestoreSubtitle = findViewById(R.id.txbRestoreSubtitle);
        llRestoreYesNo = findViewById(R.id.llRestoreYesNo);
        viewSeparatorRestore = findViewById(R.id.viewSeparatorRestore);
        dlgRestoreStateLevelHighscore = findViewById(R.id.dlgRestoreStateLevelHighscore);
        savedGameFoundLayout = findViewById(R.id.savedGameFoundLayout);
        dlgRestoreStateLoadPrevious.setTypeface(com.ixtenix.vessel.Util.getDefaultFont(getContext()));
        dlgRestoreStateStartNew.setTypeface(com.ixtenix.vessel.Util.getDefaultFont(getContext()));
        dlgRestoreStateTitle.setTypeface(com.ixtenix.vessel.Util.getDefaultFont(getContext()));
        dlgRestoreWarning1.setTypeface(Util.getDefaultFont(getContext()));
        dlgRestoreWarning2.setTypeface(Util.getDefaultFont(getContext()));
        dlgSavedGameFound.setTypeface(com.ixtenix.vessel.Util.getDefaultFont(getContext()));
        dlgRestoreSubtitle.setTypeface(Util.getDefaultFont(getContext()));
        yesNewGameButton.setTypeface(Util.getDefaultFont(getContext()));
        noNewGameButton.setTypeface(Util.getDefaultFont(getContext()));
        dlgRestoreStateLevelHighscore.setTypeface(Util.getDefaultFont(getContext()));
        txbRestoreCurrency1.setTypeface(Util.getDefaultFont(getContext()));
        txbRestoreCurrency2.setTypeface(Util.getDefaultFont(getContext()));
        txbRestoreCurrency3.setTypeface(Util.getDefaultFont(getContext()));
        /*==========================================================================================================*/
        // ON-CLICK HANDLERS
        /*==========================================================================================================*/
        btnRestore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismiss runs first, so the engine resume inside dismiss happens before the
                // restore request is made, and the click sound plays last.
                dismiss();
                UserStateManager.userRequestsRestore(mResponseCode);
                com.ixtenix.vessel.Util.playButtonClickSoundEffect(RestoreStateDialog.this.getContext());
            }
        });

        btnNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only switches to the confirmation buttons; nothing goes to UserStateManager
                // until yes is pressed.
                showYesNoOption();
                com.ixtenix.vessel.Util.playButtonClickSoundEffect(RestoreStateDialog.this.getContext());
            }
        });

        yesNewGameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // Confirmed new game follows the same order as restore: dismiss, then pass the
                // response code.
                UserStateManager.userRequestsNewGame(mResponseCode);
                com.ixtenix.vessel.Util.playButtonClickSoundEffect(RestoreStateDialog.this.getContext());
            }
        });

        noNewGameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes back to the restore/new choice without dismissing the dialog.
                showRestoreOption();
                com.ixtenix.vessel.Util.playButtonClickSoundEffect(RestoreStateDialog.this.getContext());
            }
        });

        /*==========================================================================================================*/
        initialiseRestoreFields();
    }

    //-----------------------------------------------------------------------------------------------------------------
    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every start after super.onStart, so the window is resized each time the
        // dialog is shown.
        com.ixtenix.vessel.Util.resizeWindowOnStart(getWindow());
    }

    /**
     * Walks a dot-separated path through nested JSON objects and returns the string at its last
     * key, or returnValue when the walk fails.
     */
    private String getUserStateObjectByPath(JSONObject userStateObject, String userField, String returnValue) {
        // An empty default skips the lookup, so a currency configured with an empty default is
        // always hidden, even if its path exists.
        if(returnValue.isEmpty()){
            return returnValue;
        }
        try {
            // Example: the path "bank.gold" splits into "bank" and "gold"; the loop descends into
            // the "bank" object and reads "gold" from it as a string.
            String[] components = userField.split("\\.");
            for (int i = 0; i < components.length; i++) {
                if (i == components.length -1){
                    returnValue = userStateObject.getString(components[i]);
                }else{
                    userStateObject = userStateObject.getJSONObject(components[i]);
                }

            }
        }catch (JSONException e){
            // Only the final step assigns returnValue, so a missing key or a step that is not an
            // object leaves the default that was passed in.
            e.printStackTrace();
        }
        return returnValue;
    }

    /**
     * Fills the level/high score text and the three currency slots from mRestoreResponse, falling
     * back to resource defaults.
     */
    private void initialiseRestoreFields(){
        tblLoadHints.setVisibility(View.GONE);
        // These values stay when the response gives no usable ones: level 1 and high score 0.
        String levelNumber = "1";
        String hiScoreNumber = "0";
        String txtLevel = getContext().getResources().getString(R.string.restore_lvl_text);
        String txtHiScore = getContext().getResources().getString(R.string.restore_hiscore_text);
        // Dot-separated paths of the currency fields inside the user state object.
        String jsonCurrency1Field = getContext().getResources().getString(R.string.vessel_restore_currency_1_link_field);
        String jsonCurrency2Field = getContext().getResources().getString(R.string.vessel_restore_currency_2_link_field);
        String jsonCurrency3Field = getContext().getResources().getString(R.string.vessel_restore_currency_3_link_field);
        // Values shown when a currency field can't be found; an empty value hides that currency.
        String jsonCurrency1Value = getContext().getResources().getString((R.string.vessel_restore_currency_1_default_value));
        String jsonCurrency2Value = getContext().getResources().getString((R.string.vessel_restore_currency_2_default_value));
        String jsonCurrency3Value = getContext().getResources().getString((R.string.vessel_restore_currency_3_default_value));
        boolean showLevel = getContext().getResources().getBoolean(R.bool.vessel_restore_show_level);
        boolean showHiScore = getContext().getResources().getBoolean(R.bool.vessel_restore_show_highscore);

        StringBuilder levelHighscore = new StringBuilder();
        try {
            JSONObject responseJsonObject = new JSONObject(mRestoreResponse);
            // A missing "u" object throws, so the catch below hides all the currencies and keeps
            // the level and high score defaults.
            JSONObject restoreJsonObject = responseJsonObject.getJSONObject("u");
            // Extension code

            if(extension != null){
                // The extension sees the user state before any standard field is read, so it still
                // runs when "l" or "hS" is absent.
                extension.initialiseExtensionFields(restoreJsonObject, getContext(),this);
            }
            // get throws JSONException for an absent key, so a missing "l" also skips the high
            // score and currency reads and lands in the catch; only an empty value keeps the
            // default here.
            if (restoreJsonObject != null && restoreJsonObject.get("l") != null) {
                if(!restoreJsonObject.get("l").toString().isEmpty()){
                    levelNumber = restoreJsonObject.get("l").toString();
                }
            }
            // The same rule applies to the high score: an absent key throws, and an empty value
            // keeps "0".
            if (restoreJsonObject != null && restoreJsonObject.get("hS") != null) {
                if(!restoreJsonObject.get("hS").toString().isEmpty()){
                    hiScoreNumber = restoreJsonObject.get("hS").toString();
                }
            }

            // Each currency takes the value found at its configured path, or keeps its resource
            // default.
            jsonCurrency1Value = getUserStateObjectByPath(restoreJsonObject, jsonCurrency1Field, jsonCurrency1Value);
            jsonCurrency2Value = getUserStateObjectByPath(restoreJsonObject, jsonCurrency2Field, jsonCurrency2Value);
            jsonCurrency3Value = getUserStateObjectByPath(restoreJsonObject, jsonCurrency3Field, jsonCurrency3Value);
        } catch (JSONException e) {
            e.printStackTrace();
            // The currencies are hidden when the user state can't be read.
            jsonCurrency1Value = "";
            jsonCurrency2Value = "";
            jsonCurrency3Value = "";
        }

        // Example: with both flags on and no values read, the text is the level label plus "1", a
        // newline, then the high score label plus "0"; with only the high score flag on, no
        // newline is added.
        if (showLevel) {
            levelHighscore.append(txtLevel).append(levelNumber);
        }
        if (showHiScore) {
            if (levelHighscore.length() > 0) {
                levelHighscore.append("\n");
            }
            levelHighscore.append(txtHiScore).append(hiScoreNumber);
        }
        dlgRestoreStateLevelHighscore.setText(levelHighscore.toString());
        // Hidden at the start of this method and shown again once the text is set.
        tblLoadHints.setVisibility(View.VISIBLE);
        // A null or empty value hides the whole currency container rather than showing it blank.
        setMasterCurrency1Value(jsonCurrency1Value);
        setMasterCurrency2Value(jsonCurrency2Value);
        setMasterCurrency3Value(jsonCurrency3Value);
    }

    /**
     * The three setters differ only in which container and text view they change.
     */
    private void setMasterCurrency1Value(String currencyValue) {
        if(currencyValue == null || currencyValue.isEmpty()){
            masterRestoreCurrency1.setVisibility(View.GONE);
        }else{
            masterRestoreCurrency1.setVisibility(View.VISIBLE);
            txbRestoreCurrency1.setText(currencyValue);
        }

    }

    private void setMasterCurrency2Value(String currencyValue) {
        if(currencyValue == null || currencyValue.isEmpty()){
            masterRestoreCurrency2.setVisibility(View.GONE);
        }else{
            masterRestoreCurrency2.setVisibility(View.VISIBLE);
            txbRestoreCurrency2.setText(currencyValue);
        }

    }

    private void setMasterCurrency3Value(String currencyValue) {
        if(currencyValue == null || currencyValue.isEmpty()){
            masterRestoreCurrency3.setVisibility(View.GONE);
        }else{
            masterRestoreCurrency3.setVisibility(View.VISIBLE);
            txbRestoreCurrency3.setText(currencyValue);
        }
    }

    /**
     * Hides the restore choice, the saved-game info and the hints, and shows the yes/no row,
     * unless the extension returns false, in which case nothing changes.
     */
    private void showYesNoOption() {
        if(extension != null) {
            if(!extension.showNewGameConfirmOption(this)){
                return;
            }
        }
        btnRestore.setVisibility(View.GONE);
        btnNew.setVisibility(View.GONE);
        viewSeparatorRestore.setVisibility(View.GONE);
        dlgSavedGameFound.setVisibility(View.GONE);
        tblLoadHints.setVisibility(View.GONE);
        savedGameFoundLayout.setVisibility(View.GONE);
        llRestoreYesNo.setVisibility(View.VISIBLE);
    }

    /**
     * Mirrors showYesNoOption: the extension can block the switch, and otherwise the restore
     * choice and the hints return in place of the yes/no row.
     */
    private void showRestoreOption() {
        if(extension != null) {
            if(!extension.closeNewGameConfirmOption(this)){
                return;
            }
        }
        llRestoreYesNo.setVisibility(View.GONE);
        btnRestore.setVisibility(View.VISIBLE);
        btnNew.setVisibility(View.VISIBLE);
        viewSeparatorRestore.setVisibility(View.VISIBLE);
        dlgSavedGameFound.setVisibility(View.VISIBLE);
        savedGameFoundLayout.setVisibility(View.VISIBLE);
        tblLoadHints.setVisibility(View.VISIBLE);
    }

    /**
     * Must be called before the dialog is created; a later call does not refresh the fields that
     * onCreate has already filled.
     */
    public void setRestoreResponse(String response) {
        mRestoreResponse = response;
    }

    //-----------------------------------------------------------------------------------------------------------------
    @Override
    public void dismiss() {
        super.dismiss();

        // Every dismissal resumes the engine, including those made by the restore and new-game
        // clicks.
        O7Vessel.forceResumeEngine();
    }
}
