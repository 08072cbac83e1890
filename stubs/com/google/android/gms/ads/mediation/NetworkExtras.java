// Stand-in for the Google Mobile Ads SDK's network extras type (outside SDK, not available here).
package com.google.android.gms.ads.mediation;

public interface NetworkExtras {
}
