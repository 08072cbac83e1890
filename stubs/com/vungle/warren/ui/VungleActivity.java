// Stand-in for the Vungle SDK's full-screen ad activity (outside SDK, not available here): a plain coloured screen with the ad's label in place of the video, which counts as watched after PLAY_MILLIS; a tap or back closes it.
package com.vungle.warren.ui;

import android.content.Context;
import android.graphics.Color;

import com.ixtenix.stubads.PlaceholderAdActivity;

public class VungleActivity extends PlaceholderAdActivity {

	public VungleActivity() {
		super(Color.rgb(20, 140, 120));
	}

	public static void start(Context context, String label, Events events) {
		start(context, VungleActivity.class, label, events);
	}
}
