// Stand-in for Google Play services' advertising id client (outside library, not rebuilt): no Play services here, so it reports that.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public final class AdvertisingIdClient {
    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        throw new IOException("Google Play services are not available");
    }

    public static final class Info {
        public String getId() {
            return null;
        }
    }
}
