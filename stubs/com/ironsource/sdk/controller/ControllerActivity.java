// Stand-in for the IronSource SDK's full-screen ad activity (outside SDK, not available here): a plain coloured screen with the ad's label in place of the creative, which counts as watched after PLAY_MILLIS; a tap or back closes it.
package com.ironsource.sdk.controller;

import android.content.Context;
import android.graphics.Color;

import com.ixtenix.stubads.PlaceholderAdActivity;

public class ControllerActivity extends PlaceholderAdActivity {

	public ControllerActivity() {
		super(Color.rgb(230, 90, 40));
	}

	public static void start(Context context, String label, Events events) {
		start(context, ControllerActivity.class, label, events);
	}
}
