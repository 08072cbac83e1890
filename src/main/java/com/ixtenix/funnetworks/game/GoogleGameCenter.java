/*
 * Wraps a GoogleApiClient that onCreate builds, so onCreate must run before signIn or signOut,
 * which call the client directly. The client's callbacks turn sign-in results into EventBus
 * events: -501 when connected, -500 when the connection fails. Score and achievement calls map a
 * game index to a Play Games id through idAt. Every call except signIn and signOut first checks
 * isSignedIn; when signed out, a call does nothing, returns false, or reports a score of -1.
 */
package com.ixtenix.funnetworks.game;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.talkingfriends.event.EventBus;

/**
 * The game center on Google Play Games. The leaderboard and achievement ids by index come from
 * the game's string arrays "gc_leaderboard_ids" and "gc_achievement_ids"; a game without them
 * has none.
 */
public class GoogleGameCenter implements GameCenter {

	private static final String TAG = "GoogleGameCenter";
	/**
	 * One request code serves both the leaderboard screen and the achievements screen.
	 */
	private static final int REQUEST_GAME_CENTER_UI = 9004;

	private final Activity activity;
	private final EventBus eventBus;
	/**
	 * Stays null until onCreate; isSignedIn checks for null, so every query made earlier reports
	 * signed out.
	 */
	private GoogleApiClient apiClient;

	public GoogleGameCenter(Activity activity, EventBus eventBus) {
		this.activity = activity;
		this.eventBus = eventBus;
	}

	@Override
	public void onCreate() {
		apiClient = new GoogleApiClient(activity, new GoogleApiClient.ConnectionCallbacks() {
			@Override
			public void onConnected(Bundle connectionHint) {
				Logger.debug(TAG, "signed in");
				eventBus.fireEvent(-501, null);
			}

			@Override
			public void onConnectionSuspended(int cause) {
				Logger.debug(TAG, "connection suspended: " + cause);
			}
		}, new GoogleApiClient.OnConnectionFailedListener() {
			@Override
			public void onConnectionFailed(int errorCode) {
				Logger.debug(TAG, "sign-in failed: " + errorCode);
				eventBus.fireEvent(-500, null);
			}
		});
	}

	public GoogleApiClient getApiClient() {
		return apiClient;
	}

	@Override
	public boolean isSignedIn() {
		return apiClient != null && apiClient.isConnected();
	}

	@Override
	public String getPlayerId() {
		return isSignedIn() ? Games.Players.getCurrentPlayerId(apiClient) : null;
	}

	/**
	 * Starts the sign-in; its result comes as event -501 or -500.
	 */
	@Override
	public boolean signIn() {
		apiClient.connect();
		// True only means the connection attempt started; whether sign-in worked arrives later as
		// event -501 or -500.
		return true;
	}

	@Override
	public void signOut() {
		apiClient.disconnect();
		// Listeners get -500 for a sign-out, the same event as a failed sign-in.
		eventBus.fireEvent(-500, null);
	}

	/**
	 * Sends the score only when it beats oldScore.
	 */
	@Override
	public void submitScore(int leaderboardIndex, long score, long oldScore) {
		String id = idAt("gc_leaderboard_ids", leaderboardIndex);
		// Equal scores are not sent: with oldScore 100, a score of 100 is skipped and 101 is
		// submitted. An unknown index also skips the call, because id is null.
		if (id != null && isSignedIn() && score > oldScore) {
			Games.Leaderboards.submitScore(apiClient, id, score);
		}
	}

	@Override
	public void getScore(String leaderboardId, GameCenterCallback callback) {
		// The callback runs at once, on this thread, with -1 when signed out.
		callback.onScoreLoaded(leaderboardId, isSignedIn() ? Games.Leaderboards.loadCurrentPlayerLeaderboardScore(apiClient, leaderboardId) : -1);
	}

	@Override
	public boolean openLeaderboards(String leaderboardId) {
		// Unlike the score and achievement calls, this one takes a Play Games id, not an index.
		return isSignedIn() && startUi(Games.Leaderboards.getLeaderboardIntent(apiClient, leaderboardId));
	}

	@Override
	public boolean openAchievements() {
		return isSignedIn() && startUi(Games.Achievements.getAchievementsIntent(apiClient));
	}

	@Override
	public void unlockAchievement(int achievementIndex) {
		String id = idAt("gc_achievement_ids", achievementIndex);
		if (id != null && isSignedIn()) {
			Games.Achievements.unlock(apiClient, id);
		}
	}

	/**
	 * Play Games counts steps, so percentage (for services that count in percent) is not used.
	 */
	@Override
	public void incrementAchievement(int achievementIndex, int howMuch, float percentage) {
		String id = idAt("gc_achievement_ids", achievementIndex);
		if (id != null && isSignedIn()) {
			Games.Achievements.increment(apiClient, id, howMuch);
		}
	}

	@Override
	public void setAchievementSteps(int achievementIndex, int howMuch, float percentage) {
		String id = idAt("gc_achievement_ids", achievementIndex);
		if (id != null && isSignedIn()) {
			Games.Achievements.setSteps(apiClient, id, howMuch);
		}
	}

	private boolean startUi(Intent intent) {
		try {
			activity.startActivityForResult(intent, REQUEST_GAME_CENTER_UI);
			return true;
		} catch (ActivityNotFoundException e) {
			Logger.debug(TAG, "no game center screen: " + e.getMessage());
			return false;
		}
	}

	private String idAt(String arrayName, int index) {
		Resources res = activity.getResources();
		// getIdentifier returns 0 when the game has no such array. That case becomes an empty
		// list, so every index misses: with three ids, index 3 or -1 logs and returns null.
		int arrayId = res.getIdentifier(arrayName, "array", activity.getPackageName());
		String[] ids = arrayId == 0 ? new String[0] : res.getStringArray(arrayId);
		if (index < 0 || index >= ids.length) {
			Logger.debug(TAG, "no id " + index + " in " + arrayName);
			return null;
		}
		return ids[index];
	}
}
