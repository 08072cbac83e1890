/*
 * Shows a full-screen, non-queueable dialog where the user taps one of three image buttons, and
 * passes the choice to O7SDK as a gender code. After any tap it asks O7SDK whether GDPR consent
 * must be shown. If so, it logs an event, hands a consent dialog to VesselDialogQueue and cancels
 * itself 50 ms later. If not, it cancels at once and reports to O7Vessel that the initial views
 * are done. The back key is swallowed.
 */
package com.ixtenix.vessel;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageButton;

import com.ixtenix.o7sdk.O7SDK;
import com.ixtenix.o7vessel.R;
import com.ixtenix.vessel.dialogs.VesselDialogQueue;
import com.ixtenix.vessel.dialogs.VesselNonQueueableDialog;

public class GenderGateDialog extends VesselNonQueueableDialog implements View.OnClickListener{

	private ImageButton btnMale, btnFemale, btnOther;

	
	public GenderGateDialog(@NonNull Context context) {
		super(context, R.style.FullHeightDialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		com.ixtenix.vessel.Util.setWindowToFullScreen(this);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dlg_gender_gate);
		btnMale = (ImageButton) findViewById(R.id.btnMale);
		btnMale.setOnClickListener(this);
		btnFemale = (ImageButton) findViewById(R.id.btnFemale);
		btnFemale.setOnClickListener(this);
		btnOther = (ImageButton) findViewById(R.id.btnOther);
		btnOther.setOnClickListener(this);
	}


	@Override
	protected void onStart() {
		super.onStart();
		com.ixtenix.vessel.Util.resizeWindowOnStart(getWindow());
	}


	/**
	 * The three checks run in turn, and a tapped view matches at most one of the buttons. The GDPR
	 * check below runs on every tap, whichever button fired.
	 */
	@Override
	public void onClick(View v) {
		// gender codes: 1 = male, 2 = female, 0 = other
		if (v.getId() == btnMale.getId()) {
			O7SDK.setUserGender(1);
			com.ixtenix.vessel.Util.playButtonClickSoundEffect(getContext());
		}
		
		if (v.getId() == btnFemale.getId()) {
			O7SDK.setUserGender(2);
			com.ixtenix.vessel.Util.playButtonClickSoundEffect(getContext());
		}
		
		if (v.getId() == btnOther.getId()) {
			O7SDK.setUserGender(0);
			com.ixtenix.vessel.Util.playButtonClickSoundEffect(getContext());
		}
		
		
		// A positive mode means consent is required. Mode 1 is logged as "initial" and any other
		// positive value as "updated", and the same mode is handed to the consent dialog.
		final int mode = O7SDK.mustShowGdprConsent();
		if (mode > 0) {
			GdprConsentInitialDialog dialog = new GdprConsentInitialDialog(getContext());
			dialog.setMode(mode);
			
			O7SDK.addAndSendEvent("consent-question", "data-protection", "auto", mode == 1 ? "initial" : "updated", null, null, null, null, null, false);
			VesselDialogQueue.getInstance().addToQueueOrShow(dialog);
			
			// close this dialog shortly after the consent dialog has been queued
			new Handler().postDelayed(new Runnable() {
				public void run() {
					// The delayed cancel runs on the UI thread of the activity that
					// ActivityTracker reports as running, so that activity must exist when the 50
					// ms elapse.
					ActivityTracker.getInstance().getCurrentRunningActivity().runOnUiThread(new Runnable() {
						public void run() {
							cancel();
						}
					});
			}}, 50);

		} else {
			// Only on this branch does this class signal that the initial views are complete. On
			// the consent branch it leaves that step to other code.
			cancel();
			O7Vessel.allInitialViewsCompletedWork();
		}
	}

	/**
	 * Left empty so that the back key cannot close the dialog before a gender is chosen.
	 */
	@Override
	public void onBackPressed() {
		
	}
	
	
	
}
