// Stand-in for the Google Mobile Ads SDK's full-screen ad activity (outside SDK, not available here): a plain coloured screen with the ad's label in place of the creative; a tap or back closes it.
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class AdActivity extends Activity {

	/**
	 * What the ad that started the activity hears.
	 */
	public interface Events {
		void started();

		void closed();
	}

	private static Events pending;
	private Events events;

	public static void start(Context context, String label, Events events) {
		pending = events;
		context.startActivity(new Intent(context, AdActivity.class).putExtra("label", label)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		events = pending;
		pending = null;
		TextView ad = new TextView(this);
		ad.setText(getIntent().getStringExtra("label"));
		ad.setTextColor(Color.WHITE);
		ad.setGravity(Gravity.CENTER);
		ad.setBackgroundColor(Color.rgb(66, 133, 244));
		ad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				close();
			}
		});
		setContentView(ad);
		if (events != null) {
			events.started();
		}
	}

	@Override
	public void onBackPressed() {
		close();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		close();
	}

	private void close() {
		if (events != null) {
			Events closing = events;
			events = null;
			closing.closed();
		}
		if (!isFinishing()) {
			finish();
		}
	}
}
