/*
 * Loads the given URL in a full-screen web view with a close button laid over its top end corner.
 * The constructor sets a dismiss listener that reports the finish, and onCreate builds the views
 * in code and then reports the start, so the callback hears a start each time onCreate runs and a
 * finish on each dismissal.
 */
package com.ixtenix.o7sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.ixtenix.funnetworks.ui.videogallery.VideoGalleryCallback;

/**
 * The video gallery: the grid's gallery page in a full-screen web view that keeps its links in
 * itself, with a close button. The callback hears when the gallery opens and when it closes.
 */
class VideoGalleryDialog extends Dialog {

	private final String url;
	private final VideoGalleryCallback callback;

	VideoGalleryDialog(Activity activity, String url, final VideoGalleryCallback callback) {
		super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		this.url = url;
		this.callback = callback;
		// Runs on every dismissal: the close button, a back-key cancel, or a dismiss call from
		// outside.
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				callback.onVideoGalleryFinish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout root = new FrameLayout(getContext());
		WebView page = new WebView(getContext());
		page.getSettings().setJavaScriptEnabled(true);
		page.setWebViewClient(new WebViewClient());
		page.loadUrl(url);
		root.addView(page, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		ImageButton close = new ImageButton(getContext());
		close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// Added after the page because a FrameLayout draws later children on top, which keeps the
		// button visible above the page.
		root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
		setContentView(root);
		// Called only once the content is set, so the start is reported after the page has begun
		// loading.
		callback.onVideoGalleryStart();
	}
}
