/*
 * Static facade over one game-center instance for sign-in, leaderboards and achievements. A
 * singleton built at class load registers for EventBus events -500, -501 and -1. The static
 * onCreate must run before the scoring and achievement calls, because it creates the game center
 * bound to the current activity. Event -501 runs any pending leaderboard or achievements open,
 * clears the sign-in flag, saves the status to the "prefs" preferences, submits any saved score
 * and notifies the listener. Event -500 drops pending actions, clears the flag and saves false.
 */
package com.ixtenix.vessel;

import android.app.Activity;
import android.content.SharedPreferences;

import com.google.android.gms.games.Games;
import com.ixtenix.funnetworks.Analytics;
import com.ixtenix.funnetworks.game.GameCenter;
import com.ixtenix.funnetworks.game.GoogleGameCenter;
import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.o7sdk.O7SDK;
import com.ixtenix.o7vessel.R;
import com.ixtenix.talkingfriends.event.EventBus;
import com.ixtenix.talkingfriends.event.EventListener;

public class GameCenterHelper implements EventListener {
	private GoogleGameCenter gameCenter;

	private static final String TAG = "GameCenterHelper";

	/**
	 * Eager instance: its constructor subscribes to events even before onCreate creates the game
	 * center.
	 */
	private static GameCenterHelper mGameCenterHelper = new GameCenterHelper();

	/**
	 * Set by signIn and signOut once a game center exists, and cleared only when a -500 or -501
	 * event arrives. While it is set, further signIn and signOut calls are ignored.
	 */
	private static volatile boolean isInProcessOfSignInChange = false;

	private boolean openAchievementsAfterSignIn = false;

	private static GameCenterSignInListener mListener = null;

	/**
	 * An empty string means no leaderboard is waiting for sign-in; the -501 handler opens the id
	 * and resets it.
	 */
	private String openLeaderboardAfterSignInStr = "";


	public static void onCreate() {
		// Each call replaces the previous game center and binds to whatever activity is current.
		mGameCenterHelper.gameCenter = new GoogleGameCenter(ActivityTracker.getInstance().getCurrentRunningActivity(), EventBus.getInstance());
		mGameCenterHelper.gameCenter.onCreate();
	}

	private GameCenterHelper() {
		EventBus.getInstance().addListener(-500, this);
		EventBus.getInstance().addListener(-501, this);
		// Event -1 is registered but falls to onEvent's default branch.
		EventBus.getInstance().addListener(-1, this);
	}

	public static boolean getIsIsInProcessOfSignInChange() {
		return isInProcessOfSignInChange;
	}

	public static boolean isSignedIn() {
		if(mGameCenterHelper.gameCenter == null) {
			return false;
		}

		return mGameCenterHelper.gameCenter.isSignedIn();
	}

	public static String getPlayerId() {
		if(mGameCenterHelper.gameCenter == null) {
			return null;
		}

		return mGameCenterHelper.gameCenter.getPlayerId();
	}


	/**
	 * Returns false without acting while a change is pending or before onCreate. Otherwise the
	 * result comes from the game center's signIn.
	 */
	public static boolean signIn() {
		if (isInProcessOfSignInChange){
			return false;
		}
		if(mGameCenterHelper.gameCenter == null) {
			return false;
		}
		isInProcessOfSignInChange = true;
		return mGameCenterHelper.gameCenter.signIn();
	}

	public static void signOut() {
		if (isInProcessOfSignInChange){
			return;
		}
		if(mGameCenterHelper.gameCenter == null) {
			return;
		}
		isInProcessOfSignInChange = true;
		mGameCenterHelper.gameCenter.signOut();
	}

	public static void submitScore(int leaderboardIndex, long score, long oldScore) {
		// Unlike isSignedIn and signIn, these calls do not check for a game center.
		mGameCenterHelper.gameCenter.submitScore(leaderboardIndex, score, oldScore);
	}

	public static void submitLeaderboardScore(String leaderboardId, long score) {

		// Logs gcuser "1" only when the submit returns without throwing; a disconnected client or
		// an exception both log "0".
		if(mGameCenterHelper.gameCenter.getApiClient().isConnected()) {

			try {
				Games.Leaderboards.submitScore(mGameCenterHelper.gameCenter.getApiClient(), leaderboardId, score);
				Analytics.logEvent("Leaderboard", "lbid", leaderboardId, "gcuser", "1");
			} catch (Exception e) {
				e.printStackTrace();
				Analytics.logEvent("Leaderboard", "lbid", leaderboardId, "gcuser", "0");
			}

		} else {
			Analytics.logEvent("Leaderboard", "lbid", leaderboardId, "gcuser", "0");
		}

	}


	public static void getScore(String leaderboardId, GameCenter.GameCenterCallback gameCenterCallback) {
		mGameCenterHelper.gameCenter.getScore(leaderboardId, gameCenterCallback);
	}

	private static boolean openLeaderboard(String leaderboardID) {
		Logger.debug(TAG, "opening leaderboard " + leaderboardID);
		return mGameCenterHelper.gameCenter.openLeaderboards(leaderboardID);
	}


	public static void openLeaderboardAndPossiblySignIn(String leaderboardId) {

		// Does nothing until the age gate passes. If signIn is refused because a change is
		// pending, the id still waits for the next -501.
		if (!O7SDK.isAgeGatePassed()) {
			return;
		} 
		if(isSignedIn()) {
			openLeaderboard(leaderboardId);
		} else {
			mGameCenterHelper.openLeaderboardAfterSignInStr = leaderboardId;
			signIn();
		}
	}

	private static boolean openAchievements() {
		return mGameCenterHelper.gameCenter.openAchievements();
	}


	public static void unlockAchievement(int achievementIndex) {
		mGameCenterHelper.gameCenter.unlockAchievement(achievementIndex);
	}

	public static void incrementAchievement(int achievementIndex, int howMuch, float percentage) {
		mGameCenterHelper.gameCenter.incrementAchievement(achievementIndex, howMuch, percentage);
	}

	public static void setAchievementSteps(int achievementIndex, int howMuch, float percentage) {
		mGameCenterHelper.gameCenter.setAchievementSteps(achievementIndex, howMuch, percentage);
	}

	@Override
	public void onEvent(int eventId, Object eventData) {
		switch (eventId) {
			// sign-in succeeded
			case -501:
				// Pending opens run before the flag is cleared and the status is stored.
				if(!openLeaderboardAfterSignInStr.equals("")) {
					openLeaderboard(openLeaderboardAfterSignInStr);
					openLeaderboardAfterSignInStr = "";
				}
				if(openAchievementsAfterSignIn) {
					openAchievements();
					openAchievementsAfterSignIn = false;
				}
				isInProcessOfSignInChange = false;
				rememberSignInStatus(true);
				submitSavedLeaderboardScoreMaybe();
				if (mListener != null) {
					mListener.onSignInSucceeded();
				}
				break;
			// sign-in failed
			case -500:
				openAchievementsAfterSignIn = false;
				openLeaderboardAfterSignInStr = "";
				isInProcessOfSignInChange = false;
				rememberSignInStatus(false);
				if (mListener != null) {
					mListener.onSignInFailed();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Needs a running activity. A missing or zero value under vessel_leaderboard_score means there
	 * is nothing to send.
	 */
	private void submitSavedLeaderboardScoreMaybe() {
		Activity activity = ActivityTracker.getInstance().getCurrentRunningActivity();
		SharedPreferences prefs = activity.getSharedPreferences("prefs", android.content.Context.MODE_PRIVATE);
		long score = prefs.getLong("vessel_leaderboard_score", 0);
		if(score > 0) {
			submitLeaderboardScore(activity.getResources().getString(R.string.main_leaderboard_id), score);
		}
	}


	public interface GameCenterSignInListener {

		void onSignInSucceeded();

		void onSignInFailed();
	}

	public static void setSignInListener(GameCenterSignInListener listener) {
		mListener = listener;
	}

	private static void rememberSignInStatus(boolean status) {
		Activity activity = ActivityTracker.getInstance().getCurrentRunningActivity();
		SharedPreferences prefs = activity.getSharedPreferences("prefs", android.content.Context.MODE_PRIVATE);
		// apply writes in the background, so a read right after may still see the old file
		// contents only on another process.
		prefs.edit().putBoolean("game_center_signed_in_status", status).apply();
	}

	public static boolean getRememberedSignInStatus() {
		Activity activity = ActivityTracker.getInstance().getCurrentRunningActivity();
		SharedPreferences prefs = activity.getSharedPreferences("prefs", android.content.Context.MODE_PRIVATE);
		// Returns false when no status has ever been stored.
		return prefs.getBoolean("game_center_signed_in_status", false);
	}

}
