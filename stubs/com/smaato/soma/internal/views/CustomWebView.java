// Stand-in for the Smaato ad SDK (outside SDK, not rebuilt): the web view an ad is drawn in.
package com.smaato.soma.internal.views;

import android.content.Context;
import android.webkit.WebView;

public class CustomWebView extends WebView {
    public CustomWebView(Context context) {
        super(context);
    }
}
