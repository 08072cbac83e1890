// Stand-in for the myTarget SDK's full-screen ad activity (outside SDK, not available here): a plain coloured screen with the ad's label in place of the creative, which counts as watched after PLAY_MILLIS; a tap or back closes it.
package com.my.target.common;

import android.content.Context;
import android.graphics.Color;

import com.ixtenix.stubads.PlaceholderAdActivity;

public class MyTargetActivity extends PlaceholderAdActivity {

	public MyTargetActivity() {
		super(Color.rgb(200, 40, 60));
	}

	public static void start(Context context, String label, Events events) {
		start(context, MyTargetActivity.class, label, events);
	}
}
