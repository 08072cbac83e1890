// Stand-in for the Google Mobile Ads SDK's full-screen ad activity (outside SDK, not available here): a plain coloured screen with the ad's label in place of the creative; a tap or back closes it.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;

import com.ixtenix.stubads.PlaceholderAdActivity;

public class AdActivity extends PlaceholderAdActivity {

	public AdActivity() {
		super(Color.rgb(66, 133, 244));
	}

	public static void start(Context context, String label, Events events) {
		start(context, AdActivity.class, label, events);
	}
}
