// Stand-in for the Smaato ad SDK (outside SDK, not rebuilt): the activity a VAST video ad plays in.
package com.smaato.soma.video;

import android.app.Activity;

public class VASTAdActivity extends Activity {
    private VASTView vastView;
}
