/*
 * Queueable full-screen dialog that tells the user there is no internet connection. Both the close
 * button and the OK button dismiss it, and only OK also plays the click sound. After the layout is
 * set, the title and the OK button get the app's default font.
 */
package com.ixtenix.vessel;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixtenix.o7vessel.R;
import com.ixtenix.vessel.dialogs.VesselQueueableDialog;

public class NoInternetConnectionDialog extends VesselQueueableDialog{


	public NoInternetConnectionDialog(@NonNull Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window is made full screen before super.onCreate runs, the same order
		// GenderGateDialog uses.
		Util.setWindowToFullScreen(this);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_no_internet);
		
		findViewById(R.id.btnCloseDialog).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				NoInternetConnectionDialog.this.dismiss();
			}
		});

		TextView txbNoInternetTitle = (TextView) findViewById(R.id.txbNoInternetTitle);
		txbNoInternetTitle.setTypeface(Util.getDefaultFont(getContext()));

		Button btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setTypeface(Util.getDefaultFont(getContext()));
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				NoInternetConnectionDialog.this.dismiss();
				Util.playButtonClickSoundEffect(getContext());
			}
		});

	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The window is resized after super.onStart, once the dialog window is being shown.
		Util.resizeWindowOnStart(getWindow());
	}

}
