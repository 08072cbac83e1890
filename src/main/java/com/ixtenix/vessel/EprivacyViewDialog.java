package com.ixtenix.vessel;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtenix.o7sdk.O7SDK;
import com.ixtenix.o7vessel.R;
import com.ixtenix.vessel.dialogs.VesselNonQueueableDialog;

public class EprivacyViewDialog extends VesselNonQueueableDialog implements View.OnClickListener {

    public static final String TAG = "EprivacyViewDialog";

    private ImageButton btnCloseSettingsView;


    private TextView tvSettingsAppName;
    private TextView tvSettingsUdidHash;

    EprivacyViewDialog(@NonNull Context context) {
        super(context, R.style.FullHeightDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Util.setWindowToFullScreen(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_eprivacy_view);

        btnCloseSettingsView = findViewById(R.id.btnCloseSettingsView);
        btnCloseSettingsView.setOnClickListener(this);
        ImageView ivEprivacySeal = findViewById(R.id.ivEprivacySeal);
        tvSettingsAppName = findViewById(R.id.tvSettingsAppName);
        TextView tvSettingsAppCopyright = findViewById(R.id.tvSettingsAppCopyright);
        tvSettingsUdidHash = findViewById(R.id.tvSettingsUdidHash);
        TextView tvEprivacyTitle = findViewById(R.id.tvEprivacyTitle);
        TextView txbEprivacyText = findViewById(R.id.txbEprivacyText);

        // Same name-plus-version label as the country picker's header.
        String str = getContext().getResources().getString(R.string.application_name_string) + " " + O7Vessel.VERSION_NAME;
        tvSettingsAppName.setText(str);
        tvSettingsAppName.setOnClickListener(this);
        tvSettingsUdidHash.setText(O7Vessel.getUDIDHash());
        tvSettingsAppName.setTypeface(Util.getDefaultFont(getContext()));
        tvSettingsAppCopyright.setTypeface(Util.getDefaultFont(getContext()));
        tvSettingsUdidHash.setTypeface(Util.getDefaultFont(getContext()));
        tvEprivacyTitle.setTypeface(Util.getDefaultFont(getContext()));
        txbEprivacyText.setTypeface(Util.getDefaultFont(getContext()));

        ivEprivacySeal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.navigateToUrl(getContext(), O7SDK.getPrivacyURL(false));
            }
        });

        Util.setCopyrightTextWithLinksToTextView(getContext(), tvSettingsAppCopyright);
        // Adjusts this dialog's header and title for a display notch via Util.
        Util.handleNotch(findViewById(R.id.dialogHeaderEprivacyView), tvEprivacyTitle);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = this.getWindow();
        // The window is resized on every start, after the base onStart has run.
        Util.resizeWindowOnStart(window);
    }

    @Override
    public void onBackPressed() {
        // Back only cancels; the base behavior is not called.
        cancel();
    }

    @Override
    public void onClick(View v) {
        // Both checks run on each click. Toggling turns any state other than GONE into GONE.
        if (v.getId() == btnCloseSettingsView.getId()) {
            cancel();
        }
        if (v.getId() == tvSettingsAppName.getId()) {
            if (tvSettingsUdidHash.getVisibility() == View.GONE) {
                tvSettingsUdidHash.setVisibility(View.VISIBLE);
            } else {
                tvSettingsUdidHash.setVisibility(View.GONE);
            }
        }
    }
}
