package com.ixtenix.vessel;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtenix.o7sdk.O7SDK;
import com.ixtenix.o7vessel.R;
import com.ixtenix.vessel.dialogs.VesselNonQueueableDialog;

public class PrivoViewDialog extends VesselNonQueueableDialog implements View.OnClickListener {
	
	private ImageButton btnCloseSettingsView;
	private TextView tvSettingsAppName;
	private TextView tvSettingsUdidHash;
	
	PrivoViewDialog(@NonNull Context context) {
		super(context, R.style.FullHeightDialog);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Same order as the other dialogs here: the full-screen window is set up before
		// super.onCreate and before the layout is inflated.
		Util.setWindowToFullScreen(this);
		
		super.onCreate(savedInstanceState);
		setContentView (R.layout.dlg_privo_view);
		
		btnCloseSettingsView = (ImageButton) findViewById(R.id.btnCloseSettingsView);
		btnCloseSettingsView.setOnClickListener(this);
		tvSettingsAppName = (TextView) findViewById(R.id.tvSettingsAppName);
		final TextView tvSettingsAppCopyright = (TextView) findViewById(R.id.tvSettingsAppCopyright);
		tvSettingsUdidHash = (TextView) findViewById(R.id.tvSettingsUdidHash);
		TextView tvSettingsTitle = (TextView) findViewById(R.id.tvSettingsTitle);
		tvSettingsAppName.setOnClickListener(this);
		
		tvSettingsUdidHash.setText(O7Vessel.getUDIDHash());
		
		String lSettingsAppName = getContext().getResources().getString(R.string.application_name_string) + ' ' + O7Vessel.VERSION_NAME;
		tvSettingsAppName.setText(lSettingsAppName);
		
		final ImageView ivPrivoSeal = (ImageView) findViewById(R.id.ivPrivoSeal);
		
		ivPrivoSeal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the same privacy URL as the privacy policy row in PrivacyAndLegalDialog,
				// but records no event and plays no click sound.
				Util.navigateToUrl(getContext(), O7SDK.getPrivacyURL(false));
			}
		});
		
		final TextView txbPrivoText = (TextView) findViewById(R.id.txbPrivoText);
		
		tvSettingsAppName.setTypeface(Util.getDefaultFont(getContext()));
		tvSettingsAppCopyright.setTypeface(Util.getDefaultFont(getContext()));
		tvSettingsUdidHash.setTypeface(Util.getDefaultFont(getContext()));
		txbPrivoText.setTypeface(Util.getDefaultFont(getContext()));
		tvSettingsTitle.setTypeface(Util.getDefaultFont(getContext()));
		
		Util.setCopyrightTextWithLinksToTextView(getContext(), tvSettingsAppCopyright);

		RelativeLayout dialogHeaderPrivoView = (RelativeLayout) findViewById(R.id.dialogHeaderPrivoView);
		Util.handleNotch(dialogHeaderPrivoView, tvSettingsTitle);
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
		if(v.getId() == btnCloseSettingsView.getId()){
			this.cancel();
		}		
		
		if(v.getId() == tvSettingsAppName.getId()){
			// GONE becomes VISIBLE, and any other state becomes GONE.
			if(tvSettingsUdidHash.getVisibility() == TextView.GONE){
				tvSettingsUdidHash.setVisibility(TextView.VISIBLE);
			}
			else{
				tvSettingsUdidHash.setVisibility(TextView.GONE);
			}
		}
	}

}
