// Stand-in for the Unity engine's player (host program, not rebuilt): its view is a plain engine area in one solid colour, and every message the program sends to the engine is printed to stdout and kept for a run to read (sentMessages()).
package com.unity3d.player;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.InputEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {

	private static final List<String> sSentMessages = Collections.synchronizedList(new ArrayList<String>());

	private final Bundle settings;
	private boolean running = false;
	private boolean quit = false;

	public UnityPlayer(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(0x1e, 0x3a, 0x5f));
		// the engine area fills its placeholder
		setLayoutParams(new android.view.ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setFocusable(true);
		setFocusableInTouchMode(true);
		settings = readSettings(context);
	}

	/**
	 * The player settings: the application's manifest meta-data, or none.
	 */
	private static Bundle readSettings(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			return info.metaData != null ? new Bundle(info.metaData) : new Bundle();
		} catch (PackageManager.NameNotFoundException e) {
			return new Bundle();
		}
	}

	public static void UnitySendMessage(String gameObject, String method, String payload) {
		String message = gameObject + " " + method + " " + payload;
		sSentMessages.add(message);
		System.out.println("UnitySendMessage " + message);
	}

	/**
	 * Every message sent so far, as "gameObject method payload", in the order sent.
	 */
	public static List<String> sentMessages() {
		synchronized (sSentMessages) {
			return new ArrayList<String>(sSentMessages);
		}
	}

	public Bundle getSettings() {
		return settings;
	}

	public View getView() {
		return this;
	}

	public void pause() {
		running = false;
	}

	public void resume() {
		if (!quit) {
			running = true;
		}
	}

	public void quit() {
		running = false;
		quit = true;
	}

	/**
	 * The engine takes input only while it runs.
	 */
	public boolean injectEvent(InputEvent event) {
		return running;
	}

	public void configurationChanged(Configuration newConfig) {
		dispatchConfigurationChanged(newConfig);
	}

	public void windowFocusChanged(boolean hasFocus) {
		dispatchWindowFocusChanged(hasFocus);
	}
}
