package com.dralatec.traceback.attribution;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * A WebChromeClient that hands every call it handles on to the client the page had before
 * (if any), so wrapping a WebView's chrome client keeps the page's own behaviour.
 */
class BaseChromeClient extends WebChromeClient {
    private final WebChromeClient client;
    private final String nameSpace;

    BaseChromeClient(WebChromeClient client, String nameSpace) {
        this.client = client;
        this.nameSpace = nameSpace;
    }

    final String getNameSpace() {
        return nameSpace;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        if (client != null) {
            return client.onJsPrompt(view, url, message, defaultValue, result);
        }
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (client != null) {
            client.onProgressChanged(view, newProgress);
        } else {
            super.onProgressChanged(view, newProgress);
        }
    }
}
