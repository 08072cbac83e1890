// Stand-in for the Smaato ad SDK (outside SDK, not rebuilt): the activity an interstitial is shown in.
package com.smaato.soma.interstitial;

import android.app.Activity;

public class InterstitialActivity extends Activity {
}
