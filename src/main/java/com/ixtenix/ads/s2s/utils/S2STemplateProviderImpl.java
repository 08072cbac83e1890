/*
 * Fetches template text for the s2s adapters. getTemplateContent looks the address up in a
 * process-wide map and downloads over HTTP on a miss. It stores only successful downloads and
 * hands the text, or null, to the callback on the calling thread.
 */
package com.ixtenix.ads.s2s.utils;

import android.content.Context;

import com.ixtenix.ads.configuration.BaseConfig;
import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.funnetworks.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads a server-to-server template (the template name is its address) and keeps it for the
 * life of the process. Blocks: called on the adapter's template handler.
 */
public class S2STemplateProviderImpl {

    private static final String TAG = Logger.createTag(S2STemplateProviderImpl.class);
    /**
     * Shared by every instance. Each read and write locks the map itself, while the download runs
     * outside the lock so other lookups are not held up.
     */
    private static final Map<String, String> sTemplates = new HashMap<>();

    private final int mTimeoutMillis;

    public S2STemplateProviderImpl(S2STemplateProviderCallback callback, BaseConfig config, O7AdType adType) {
        // An adapter timeout of 5 gives 5000 ms, used for both connecting and reading.
        mTimeoutMillis = (int) (config.getAdapterTimeoutSeconds() * 1000);
    }

    public void getTemplateContent(String templateName, Context context, S2STemplateProviderCallback callback, boolean debug) {
        String content;
        synchronized (sTemplates) {
            content = sTemplates.get(templateName);
        }
        if (content == null) {
            content = download(templateName);
            // Failed downloads are not stored, so the next call for the same address tries again.
            if (content != null) {
                synchronized (sTemplates) {
                    sTemplates.put(templateName, content);
                }
            }
        }
        if (debug) {
            Logger.debug(TAG, "template %s: %s", templateName, content == null ? "none" : content.length() + " chars");
        }
        callback.provideTemplateContent(content);
    }

    private String download(String address) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(mTimeoutMillis);
            connection.setReadTimeout(mTimeoutMillis);
            // Any status other than 200 yields null, so nothing is stored.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads in 8 KB chunks until the stream reports its end.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            Logger.warning(TAG, "template download failed: " + address, e);
            return null;
        } finally {
            // Runs on every path, including the early return for a non-200 status.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
