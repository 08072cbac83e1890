package com.ixtenix.vessel;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixtenix.o7sdk.O7SDK;
import com.ixtenix.o7vessel.R;
import com.ixtenix.vessel.dialogs.VesselDialogQueue;
import com.ixtenix.vessel.dialogs.VesselQueueableDialog;

/**
 * Consent question shown after the age gate: mode 1 asks for the first time, any other positive
 * mode after the consent terms changed. Accepting allows ad tracking and completes the initial
 * views; "options" hands over to the providers dialog, which completes them when it is saved.
 */
public class GdprConsentInitialDialog extends VesselQueueableDialog implements View.OnClickListener {

	private int mMode;
	private Button btnAccept;

	public GdprConsentInitialDialog(@NonNull Context context) {
		super(context, R.style.FullHeightDialog);
	}

	public void setMode(int mode) {
		mMode = mode;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Util.setWindowToFullScreen(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_gdpr_consent_initial);

		((TextView) findViewById(R.id.txbGdprTitle)).setText(mMode == 1 ? R.string.gdpr_consent_initial_title : R.string.gdpr_consent_updated_title);
		btnAccept = (Button) findViewById(R.id.btnGdprAccept);
		btnAccept.setOnClickListener(this);
		findViewById(R.id.btnGdprOptions).setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Util.resizeWindowOnStart(getWindow());
	}

	@Override
	public void onClick(View v) {
		Util.playButtonClickSoundEffect(getContext());
		if (v.getId() == btnAccept.getId()) {
			O7SDK.setAdTrackingEnabledStatus(getContext().getApplicationContext(), true);
			dismiss();
			O7Vessel.allInitialViewsCompletedWork();
		} else {
			GdprConsentIbaProvidersDialog providersDialog = new GdprConsentIbaProvidersDialog(getContext());
			providersDialog.setMode(mMode);
			providersDialog.completesInitialViews();
			dismiss();
			VesselDialogQueue.getInstance().addToQueueOrShow(providersDialog);
		}
	}
}
