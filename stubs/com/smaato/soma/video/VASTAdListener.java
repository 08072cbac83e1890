// Stand-in for the Smaato ad SDK (outside SDK, not rebuilt): listener of a VAST video ad.
package com.smaato.soma.video;

import com.smaato.soma.interstitial.InterstitialAdListener;

public interface VASTAdListener extends InterstitialAdListener {
}
