// The shared placeholder of the ad-SDK stand-ins' full-screen ad activities (not an outside SDK): a plain coloured screen with the ad's label in place of the creative, which counts as watched after PLAY_MILLIS; a tap, back or the activity's end closes it.
package com.ixtenix.stubads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public abstract class PlaceholderAdActivity extends Activity {

	public static final long PLAY_MILLIS = 2000;

	/**
	 * What the ad that started the activity hears.
	 */
	public interface Events {
		void started();

		default void completed() {
		}

		void closed(boolean completed);
	}

	private static final Map<Class<?>, Events> pending = new HashMap<>();
	private final int colour;
	private Events events;
	private boolean completed;
	private final Handler handler = new Handler();

	protected PlaceholderAdActivity(int colour) {
		this.colour = colour;
	}

	protected static void start(Context context, Class<? extends PlaceholderAdActivity> activity, String label, Events events) {
		synchronized (pending) {
			pending.put(activity, events);
		}
		context.startActivity(new Intent(context, activity).putExtra("label", label)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		synchronized (pending) {
			events = pending.remove(getClass());
		}
		TextView ad = new TextView(this);
		ad.setText(getIntent().getStringExtra("label"));
		ad.setTextColor(Color.WHITE);
		ad.setGravity(Gravity.CENTER);
		ad.setBackgroundColor(colour);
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
				completed = true;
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
			closing.closed(completed);
		}
		if (!isFinishing()) {
			finish();
		}
	}
}
