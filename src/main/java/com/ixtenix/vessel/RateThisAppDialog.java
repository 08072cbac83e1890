/*
 * Asks the user to rate the app, with rate-it, not-now and dont-like buttons plus a close icon,
 * and records a screen-exit event with the chosen reason for each. Rate-it runs the caller's
 * callback. Rate-it and dont-like also set RateThisAppShown to true in the "prefs" file, while
 * not-now and the close icon dismiss without setting it. Unlike the two privacy dialogs, it
 * extends VesselQueueableDialog.
 */
package com.ixtenix.vessel;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtenix.o7sdk.O7SDK;
import com.ixtenix.o7vessel.R;
import com.ixtenix.vessel.dialogs.VesselQueueableDialog;

public class RateThisAppDialog extends VesselQueueableDialog implements View.OnClickListener{

	private Button btnRateItNow;	
	private Button btnRateNotNow;
	private Button btnRateDontLikeIt;
	
	/**
	 * Supplied by the caller and run only by the rate-it button, so it must be non-null whenever
	 * that button can be tapped.
	 */
	private Runnable mOpenRatingCallback;
	
	RateThisAppDialog(@NonNull Context context, Runnable callback) {
		super(context, R.style.FullHeightDialog);
		mOpenRatingCallback = callback;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Util.setWindowToFullScreen(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_rate_this_app);
		
		final ImageView btnCloseDialog = (ImageView) findViewById(R.id.btnCloseDialog);
		btnCloseDialog.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				// The close icon records x-button and dismisses without marking the dialog as
				// shown and without a click sound.
				addCloseEvent("x-button");
				dismiss();
			}
		});
		
		btnRateItNow = (Button) findViewById(R.id.btnRateItNow);
		btnRateNotNow = (Button) findViewById(R.id.btnRateNotNow);
		btnRateDontLikeIt = (Button) findViewById(R.id.btnRateDontLikeIt);
		
		btnRateItNow.setOnClickListener(this);
		btnRateNotNow.setOnClickListener(this);
		btnRateDontLikeIt.setOnClickListener(this);
		
		((TextView) findViewById(R.id.txbRateThisAppTitle)).setTypeface(Util.getDefaultFont(getContext()));
		btnRateItNow.setTypeface(Util.getDefaultFont(getContext()));
		btnRateNotNow.setTypeface(Util.getDefaultFont(getContext()));
		btnRateDontLikeIt.setTypeface(Util.getDefaultFont(getContext()));
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == btnRateItNow.getId()){
			// The callback runs before the flag is written and before the dialog is dismissed.
			mOpenRatingCallback.run();
			markAsAlreadyShown();
			addCloseEvent("rate-it");
			this.dismiss();
			Util.playButtonClickSoundEffect(getContext());
		}
		if(v.getId() == btnRateNotNow.getId()){
			addCloseEvent("not-now");
			this.dismiss();
			Util.playButtonClickSoundEffect(getContext());
		}
		if(v.getId() == btnRateDontLikeIt.getId()){
			markAsAlreadyShown();
			addCloseEvent("dont-like");
			this.dismiss();
			Util.playButtonClickSoundEffect(getContext());
		}
	}

	private void addCloseEvent(String reason) {
		// The reason is passed as the fourth argument, e.g. "not-now" for the middle button.
		O7SDK.addEvent("screen-exit", "screen-rate-this-app", null,
				reason, null, null, null, null, null, true);
	}

	private void markAsAlreadyShown(){
		Context activityContext = getContext();
		// Same "prefs" file name that Preferences copies its checkbox keys into. apply writes to
		// disk asynchronously.
		SharedPreferences sp = activityContext.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		sp.edit().putBoolean("RateThisAppShown", true).apply();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Util.resizeWindowOnStart(getWindow());
	}
	
}
