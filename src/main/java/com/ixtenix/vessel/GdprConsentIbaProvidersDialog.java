package com.ixtenix.vessel;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.ixtenix.o7sdk.O7SDK;
import com.ixtenix.o7vessel.R;
import com.ixtenix.vessel.dialogs.VesselQueueableDialog;

/**
 * The consent tool: one switch for interest-based ads from the ad partners, checked when ad
 * tracking is enabled. Saving stores the choice; the close button, shown only when enabled (from
 * the settings), leaves without a change.
 */
public class GdprConsentIbaProvidersDialog extends VesselQueueableDialog implements View.OnClickListener {

	private int mMode;
	private boolean mShowCloseButton;
	private boolean mCompletesInitialViews;
	private SettingsCheckItem settingsItemIba;

	public GdprConsentIbaProvidersDialog(@NonNull Context context) {
		super(context, R.style.FullHeightDialog);
	}

	public void setMode(int mode) {
		mMode = mode;
	}

	public void enableCloseButton() {
		mShowCloseButton = true;
	}

	/**
	 * Set when the initial consent question handed over to this dialog.
	 */
	void completesInitialViews() {
		mCompletesInitialViews = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Util.setWindowToFullScreen(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_gdpr_consent_providers);

		settingsItemIba = (SettingsCheckItem) findViewById(R.id.settingsItemGdprIba);
		if (O7SDK.getAdTrackingEnabledStatus()) {
			settingsItemIba.setOptionChecked();
		}
		findViewById(R.id.btnGdprSave).setOnClickListener(this);
		View btnClose = findViewById(R.id.btnCloseGdpr);
		btnClose.setVisibility(mShowCloseButton ? View.VISIBLE : View.GONE);
		btnClose.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Util.resizeWindowOnStart(getWindow());
	}

	@Override
	public void onClick(View v) {
		Util.playButtonClickSoundEffect(getContext());
		if (v.getId() == R.id.btnGdprSave) {
			O7SDK.setAdTrackingEnabledStatus(getContext().getApplicationContext(), settingsItemIba.isOptionChecked());
		}
		dismiss();
		if (mCompletesInitialViews) {
			O7Vessel.allInitialViewsCompletedWork();
		}
	}
}
