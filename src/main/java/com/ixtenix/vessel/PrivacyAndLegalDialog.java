package com.ixtenix.vessel;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtenix.o7sdk.GridHelper;
import com.ixtenix.o7sdk.O7SDK;
import com.ixtenix.o7vessel.R;
import com.ixtenix.vessel.dialogs.VesselDialogQueue;
import com.ixtenix.vessel.dialogs.VesselNonQueueableDialog;

import org.json.JSONObject;

public class PrivacyAndLegalDialog extends VesselNonQueueableDialog implements View.OnClickListener{
	
	/**
	 * These views are kept as fields because onClick compares their ids and toggles their
	 * visibility; the other views are locals in onCreate.
	 */
	private ImageButton btnCloseSettingsView;
	private TextView tvSettingsAppName;
	private TextView tvSettingsUdidHash;
	private TextView tvCountryName;

	PrivacyAndLegalDialog(@NonNull Context context) {
		super(context, R.style.FullHeightDialog);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate and setContentView, so the full-screen window setup comes
		// before the layout is inflated.
		Util.setWindowToFullScreen(this);
		
		super.onCreate(savedInstanceState);
		setContentView (R.layout.dlg_privacy_and_legal);
		
		btnCloseSettingsView = (ImageButton) findViewById(R.id.btnCloseSettingsView);
		tvSettingsAppName = (TextView) findViewById(R.id.tvSettingsAppName);
		final TextView tvSettingsAppCopyright = (TextView) findViewById(R.id.tvSettingsAppCopyright);
		tvSettingsUdidHash = (TextView) findViewById(R.id.tvSettingsUdidHash);
		tvCountryName = (TextView) findViewById(R.id.txbCountryName);
		TextView tvSettingsTitle = (TextView) findViewById(R.id.tvSettingsTitle);

		tvCountryName.setTypeface(Util.getDefaultFont(getContext()));
		tvSettingsAppName.setTypeface(Util.getDefaultFont(getContext()));
		tvSettingsAppCopyright.setTypeface(Util.getDefaultFont(getContext()));
		tvSettingsUdidHash.setTypeface(Util.getDefaultFont(getContext()));
		tvSettingsTitle.setTypeface(Util.getDefaultFont(getContext()));
		
		btnCloseSettingsView.setOnClickListener(this);
		tvSettingsAppName.setOnClickListener(this);
		
		// The hash is set here, but tapping the app name in onClick shows or hides it.
		tvSettingsUdidHash.setText(O7Vessel.getUDIDHash());
		
		String lSettingsAppName = getContext().getResources().getString(R.string.application_name_string) + ' ' + O7Vessel.VERSION_NAME;
		tvSettingsAppName.setText(lSettingsAppName);
		
		Util.setCopyrightTextWithLinksToTextView(getContext(), tvSettingsAppCopyright);
		
		final RelativeLayout settingsItemCountryCode = (RelativeLayout) findViewById(R.id.settingsItemCountryCode);
		final RelativeLayout settingsItemEULA = (RelativeLayout) findViewById(R.id.settingsItemEULA);
		final RelativeLayout settingsItemEPrivacy = (RelativeLayout) findViewById(R.id.settingsItemEPrivacy);
		final RelativeLayout settingsItemPrivacyPolicy = (RelativeLayout) findViewById(R.id.settingsItemPrivacyPolicy);
		final RelativeLayout settingsItemPrivo = (RelativeLayout) findViewById(R.id.settingsItemPrivo);
		final RelativeLayout settingsItemContact = (RelativeLayout) findViewById(R.id.settingsItemContact);
		
		settingsItemCountryCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap builds a new picker. Its refresh runnable rewrites this dialog's
				// country label, so a new choice shows without reopening the dialog.
				CountryPickerDialog countryPickerDialog = new CountryPickerDialog(getContext());
				countryPickerDialog.setRefreshRunnable(new Runnable() {
					@Override
					public void run() {
						setTextCountryName();
						
					}
				});
				VesselDialogQueue.getInstance ().addToQueueOrShow (countryPickerDialog);
				Util.playButtonClickSoundEffect(getContext());
			}
		});

		settingsItemEULA.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				O7SDK.addEvent("eula-click", "app-features", null, null,
                        null,null,null,null,null, false);
				Util.navigateToUrl(getContext(), "https://vendor.example/eula/en");
				Util.playButtonClickSoundEffect(getContext());

			}
		});           
		
		settingsItemEPrivacy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		
				// Connectivity is checked against the current running activity, and the
				// no-internet dialog is built on that activity rather than on this dialog's
				// context.
				if(!com.ixtenix.funnetworks.util.Util.isOnline(ActivityTracker.getInstance().getCurrentRunningActivity())){
					showNoInternetConnectionDialog(ActivityTracker.getInstance().getCurrentRunningActivity());
					return;
				}
				
				EprivacyViewDialog ePrivacyViewDialog = new EprivacyViewDialog(PrivacyAndLegalDialog.this.getContext());
				VesselDialogQueue.getInstance ().addToQueueOrShow (ePrivacyViewDialog);
				Util.playButtonClickSoundEffect(getContext());
			
			}
		});
		
		settingsItemPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				O7SDK.addEvent("privacy-policy-click", "app-features", null, null,
                        null,null,null,null,null, false);
				// Unlike the EULA and Contact rows, which use fixed addresses, this row takes its
				// URL from O7SDK.
				Util.navigateToUrl(getContext(), O7SDK.getPrivacyURL(false));
				Util.playButtonClickSoundEffect(getContext());
			}
		});
		
		settingsItemPrivo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(!com.ixtenix.funnetworks.util.Util.isOnline(ActivityTracker.getInstance().getCurrentRunningActivity())){
					showNoInternetConnectionDialog(ActivityTracker.getInstance().getCurrentRunningActivity());
					return;
				}
				
				PrivoViewDialog privoViewDialog = new PrivoViewDialog(PrivacyAndLegalDialog.this.getContext());
				VesselDialogQueue.getInstance ().addToQueueOrShow (privoViewDialog);
				Util.playButtonClickSoundEffect(getContext());
			}
		});
		
		settingsItemContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.navigateToUrl(getContext(), "https://vendor.example/contact/android");
				Util.playButtonClickSoundEffect(getContext());
			}
		});
		
		// ePrivacy and Privo items are hidden unless enabled in the grid
		settingsItemEPrivacy.setVisibility(RelativeLayout.GONE);
		settingsItemPrivo.setVisibility(RelativeLayout.GONE);
		boolean cSLT = false;
		boolean ePLT = false;
		try {
			// A missing key leaves its flag false. Any exception from reading or parsing the grid,
			// or from a non-boolean flag, is swallowed and leaves both rows hidden. For example, a
			// grid of {"cSLT":true} shows only the Privo row, and {"pC":{"ePLT":true}} shows only
			// the ePrivacy row.
			JSONObject gridJSON = new JSONObject(GridHelper.getInstance().getGridFileContents());
			if (gridJSON.has("cSLT"))
				cSLT = gridJSON.getBoolean("cSLT");

			if (gridJSON.has("pC") && gridJSON.getJSONObject("pC").has("ePLT"))
				ePLT = gridJSON.getJSONObject("pC").getBoolean("ePLT");

			if(ePLT){
				settingsItemEPrivacy.setVisibility(RelativeLayout.VISIBLE);
			}
			if (cSLT) {
				settingsItemPrivo.setVisibility(RelativeLayout.VISIBLE);
			}
		} catch (Exception e) {
		}
		
		// Runs after the grid block, so the label is filled even when grid parsing fails.
		setTextCountryName();

		RelativeLayout dialogHeaderPrivacyAndLegal = (RelativeLayout) findViewById(R.id.dialogHeaderPrivacyAndLegal);
		// Passes the header and title to handleNotch after all content is set.
		Util.handleNotch(dialogHeaderPrivacyAndLegal, tvSettingsTitle);
	}
	
	private static void showNoInternetConnectionDialog(Activity activity){
		NoInternetConnectionDialog noInternetConnectionDialog = new NoInternetConnectionDialog(activity);
		VesselDialogQueue.getInstance ().addToQueueOrShow (noInternetConnectionDialog);
	}

	/**
	 * Searches the valid codes in order for the SDK's current code and uses the same index into
	 * the names array, so the two arrays must line up. With codes {"US","DE"} and current code
	 * "DE", i=1 sets names[1]. If nothing matches, including when the current code is null, the
	 * label keeps its previous text.
	 */
	private void setTextCountryName(){
		final String countryCode = O7SDK.getCountryCode();
		final String[] codes = O7SDK.getValidCountryCodes();
		final String[] names = O7SDK.getValidCountryNames();
		for(int i=0; i<codes.length;i++){
			if(codes[i].equals(countryCode)){
				tvCountryName.setText(names[i]);
				break;
			}
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Util.resizeWindowOnStart(getWindow());
	}
	
	@Override
	public void onBackPressed () {
		// cancel rather than dismiss, so any cancel listener on the dialog also fires.
		this.cancel();
	}
	
	@Override
	public void onClick(View v) {
		// Both checks run for every click; the ids differ, so at most one of them applies.
		if(v.getId() == btnCloseSettingsView.getId()){
			this.cancel();
		}		
		
		if(v.getId() == tvSettingsAppName.getId()){
			// GONE becomes VISIBLE, and any other state, VISIBLE or INVISIBLE, becomes GONE.
			if(tvSettingsUdidHash.getVisibility() == TextView.GONE){
				tvSettingsUdidHash.setVisibility(TextView.VISIBLE);
			}
			else{
				tvSettingsUdidHash.setVisibility(TextView.GONE);
			}
		}
	}
	
	
}
