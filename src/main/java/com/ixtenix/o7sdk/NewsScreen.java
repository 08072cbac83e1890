/*
 * Shows a web page full screen in a dialog, with a transparent close button pinned to the top end
 * corner over it. A link tapped in the page goes to another app as an ACTION_VIEW intent, and the
 * dialog is dismissed, so the page itself never navigates away. Every close ends in dismiss, whose
 * listener runs onClosed.
 */
package com.ixtenix.o7sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.ixtenix.funnetworks.util.Logger;

/**
 * The SDK's full-screen news: the news item's page with a close button. A link the player taps in
 * the page opens outside the app and closes the news; closing (the button, back, a link) runs
 * onClosed once.
 */
public class NewsScreen extends Dialog {

	NewsScreen(Activity activity, String pageUrl, final Runnable onClosed) {
		super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		FrameLayout root = new FrameLayout(activity);
		WebView page = new WebView(activity);
		page.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				try {
					// If no app can open the link, this is only logged and the dialog still
					// closes.
					getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					Logger.debug("NewsScreen", "no app for " + url);
				}
				dismiss();
				// Returning true keeps the WebView from loading the link itself.
				return true;
			}
		});
		page.loadUrl(pageUrl);
		root.addView(page, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		ImageButton close = new ImageButton(activity);
		close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		close.setBackgroundColor(Color.TRANSPARENT);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
		setContentView(root);
		// This listener is the one place onClosed runs, so the close button, back and a tapped
		// link all reach it.
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				onClosed.run();
			}
		});
	}
}
