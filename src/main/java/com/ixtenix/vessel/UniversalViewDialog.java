package com.ixtenix.vessel;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtenix.o7vessel.R;
import com.ixtenix.vessel.dialogs.VesselNonQueueableDialog;

public class UniversalViewDialog extends VesselNonQueueableDialog implements View.OnClickListener {

    private ImageButton btnCloseSettingsView;
    private TextView tvSettingsAppName;
    private TextView tvSettingsUdidHash;

    /**
     * Package-private, so only code in this package can create it. The FullHeightDialog style
     * supplies the window theme.
     */
    UniversalViewDialog(@NonNull Context context) {
        super(context, R.style.FullHeightDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Must run before super.onCreate and setContentView, because requesting a window feature
        // after content exists throws; Util only logs that case.
        Util.setWindowToFullScreen(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_universal_view);

        btnCloseSettingsView = findViewById(R.id.btnCloseSettingsView);
        btnCloseSettingsView.setOnClickListener(this);

        tvSettingsAppName = findViewById(R.id.tvSettingsAppName);
        TextView tvSettingsAppCopyright = findViewById(R.id.tvSettingsAppCopyright);
        tvSettingsUdidHash = findViewById(R.id.tvSettingsUdidHash);
        TextView tvUniversalTitle = findViewById(R.id.tvUniversalTitle);

        String appName = getContext().getResources().getString(R.string.application_name_string);
        String appVersion = O7Vessel.VERSION_NAME;
        String appNameAndVersion = appName + " " + appVersion;
        tvSettingsAppName.setText(appNameAndVersion);
        tvSettingsAppName.setOnClickListener(this);
        tvSettingsUdidHash.setText(O7Vessel.getUDIDHash());

        tvSettingsAppName.setTypeface(Util.getDefaultFont(getContext()));
        tvSettingsAppCopyright.setTypeface(Util.getDefaultFont(getContext()));
        tvSettingsUdidHash.setTypeface(Util.getDefaultFont(getContext()));
        tvUniversalTitle.setTypeface(Util.getDefaultFont(getContext()));

        WebView universalWebView = findViewById(R.id.universalWebView);
        // Without a WebViewClient, link taps inside the page would be handed to an outside app
        // instead of loading in this WebView.
        universalWebView.setWebViewClient(new WebViewClient());
        universalWebView.loadUrl("file:///android_asset/universal_view.html");

        Util.setCopyrightTextWithLinksToTextView(getContext(), tvSettingsAppCopyright);
        Util.handleNotch(findViewById(R.id.dialogHeaderUniversalView), tvUniversalTitle);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, once the window exists, so its layout is forced to MATCH_PARENT in
        // both directions whatever size the theme gave it.
        Util.resizeWindowOnStart(getWindow());
    }

    @Override
    public void onBackPressed() {
        cancel();
    }

    @Override
    public void onClick(View v) {
        // Both ids are compared on every click, and clicks from any other view are ignored.
        if (v.getId() == btnCloseSettingsView.getId()) {
            cancel();
        }

        if (v.getId() == tvSettingsAppName.getId()) {
            // Only GONE counts as hidden, so if the hash starts out INVISIBLE, the first tap sets
            // it to GONE rather than showing it.
            if (tvSettingsUdidHash.getVisibility() == View.GONE) {
                tvSettingsUdidHash.setVisibility(View.VISIBLE);
            } else {
                tvSettingsUdidHash.setVisibility(View.GONE);
            }
        }
    }
}
