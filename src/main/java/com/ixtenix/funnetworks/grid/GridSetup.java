package com.ixtenix.funnetworks.grid;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.ixtenix.funnetworks.AppConfig;
import com.ixtenix.funnetworks.GridRefreshReason;

/**
 * When the grid is downloaded, and the grid button. A check downloads when it is forced, when this
 * manager has not downloaded yet (the app's start), or when the grid is due: at the time the last
 * grid named (nextGridTs), else a check interval after the last download (24 h, 1 min in debug
 * builds). A check while a download runs does nothing.
 */
public class GridSetup {

	private final GridManager gridManager;
	private boolean started;
	private boolean downloading;

	public GridSetup(GridManager gridManager) {
		this.gridManager = gridManager;
	}

	/**
	 * A check in the background asks for no promo news. pid is the push message the check comes
	 * from, or null.
	 */
	public synchronized void checkGrid(boolean ifInBackground, String pid, boolean force, GridRefreshReason reason) {
		if (downloading || (started && !force && !isDue())) {
			return;
		}
		started = true;
		downloading = true;
		gridManager.setupGrid(!ifInBackground, pid, reason);
	}

	private boolean isDue() {
		SharedPreferences settings = gridManager.activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		long interval = AppConfig.RC ? GridManager.GRID_CHECK_INTERVAL_MILLIS : GridManager.gridCheckIntervalMillisDebug;
		long due = settings.contains("nextGridTs") ? Long.parseLong(settings.getString("nextGridTs", "0"))
				: settings.getLong("lastGridDownload", 0) + interval;
		return System.currentTimeMillis() >= due;
	}

	/**
	 * Called once at the end of each download, whether it worked or not.
	 */
	public synchronized void downloadFinished() {
		downloading = false;
	}

	/**
	 * Shows the grid button (the view gridButtonId; 0 for none) while the grid gives buttons.
	 */
	public void showGridButton() {
		final Activity activity = gridManager.activity;
		if (gridManager.gridButtonId == 0) {
			return;
		}
		final boolean hasButtons = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE).contains("buttons");
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View button = activity.findViewById(gridManager.gridButtonId);
				if (button != null) {
					button.setVisibility(hasButtons ? View.VISIBLE : View.GONE);
				}
			}
		});
	}
}
