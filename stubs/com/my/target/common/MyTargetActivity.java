// Stand-in for the myTarget SDK's full-screen ad activity (outside SDK, not available here): a plain coloured screen with the ad's label in place of the creative, which counts as watched after PLAY_MILLIS; a tap or back closes it.
package com.my.target.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class MyTargetActivity extends Activity {

	public static final long PLAY_MILLIS = 2000;

	/**
	 * What the ad that started the activity hears.
	 */
	public interface Events {
		void started();

		void completed();

		void closed();
	}

	private static Events pending;
	private Events events;
	private final Handler handler = new Handler();

	public static void start(Context context, String label, Events events) {
		pending = events;
		context.startActivity(new Intent(context, MyTargetActivity.class).putExtra("label", label)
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
		ad.setBackgroundColor(Color.rgb(200, 40, 60));
		ad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				close();
			}
		});
		setContentView(ad);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (events != null) {
					events.completed();
				}
			}
		}, PLAY_MILLIS);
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
		handler.removeCallbacksAndMessages(null);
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
