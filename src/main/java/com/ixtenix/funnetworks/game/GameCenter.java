package com.ixtenix.funnetworks.game;

/**
 * A platform game service: sign-in, leaderboards and achievements. Sign-in results come on the
 * EventBus: -501 signed in, -500 not signed in (failed or signed out). Leaderboards and
 * achievements are given by their index in the game's id lists.
 */
public interface GameCenter {

	/**
	 * Answers a score lookup; score is -1 when there is none.
	 */
	interface GameCenterCallback {
		void onScoreLoaded(String leaderboardId, long score);
	}

	void onCreate();

	boolean isSignedIn();

	String getPlayerId();

	boolean signIn();

	void signOut();

	void submitScore(int leaderboardIndex, long score, long oldScore);

	void getScore(String leaderboardId, GameCenterCallback callback);

	boolean openLeaderboards(String leaderboardId);

	boolean openAchievements();

	void unlockAchievement(int achievementIndex);

	void incrementAchievement(int achievementIndex, int howMuch, float percentage);

	void setAchievementSteps(int achievementIndex, int howMuch, float percentage);
}
