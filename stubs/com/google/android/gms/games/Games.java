// Stand-in for Google Play Games (a sign-in game service, not available here): scores and achievements of the signed-in account are kept in memory, where a run can read them.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class Games {

	private Games() {
	}

	public static final class Players {

		/** One stable id per account. */
		public static String getCurrentPlayerId(GoogleApiClient client) {
			return UUID.nameUUIDFromBytes(client.getAccountName().getBytes()).toString();
		}
	}

	public static final class Leaderboards {

		/** Best score per "account/leaderboard id". */
		public static final Map<String, Long> SCORES = new HashMap<String, Long>();

		public static synchronized void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			String key = client.getAccountName() + "/" + leaderboardId;
			Long best = SCORES.get(key);
			if (best == null || score > best) {
				SCORES.put(key, score);
			}
		}

		/** The player's best score, or -1 when there is none. */
		public static synchronized long loadCurrentPlayerLeaderboardScore(GoogleApiClient client, String leaderboardId) {
			Long best = SCORES.get(client.getAccountName() + "/" + leaderboardId);
			return best == null ? -1 : best;
		}

		public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
			client.getAccountName();
			return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES").putExtra("leaderboardId", leaderboardId);
		}
	}

	public static final class Achievements {

		/** Steps per "account/achievement id"; an unlocked one has Integer.MAX_VALUE. */
		public static final Map<String, Integer> STEPS = new HashMap<String, Integer>();

		public static synchronized void unlock(GoogleApiClient client, String id) {
			STEPS.put(client.getAccountName() + "/" + id, Integer.MAX_VALUE);
		}

		public static synchronized void increment(GoogleApiClient client, String id, int steps) {
			String key = client.getAccountName() + "/" + id;
			Integer now = STEPS.get(key);
			STEPS.put(key, now == null ? steps : (int) Math.min(Integer.MAX_VALUE, (long) now + steps));
		}

		/** Steps only grow: a lower count leaves the achievement as it is. */
		public static synchronized void setSteps(GoogleApiClient client, String id, int steps) {
			String key = client.getAccountName() + "/" + id;
			Integer now = STEPS.get(key);
			if (now == null || steps > now) {
				STEPS.put(key, steps);
			}
		}

		public static Intent getAchievementsIntent(GoogleApiClient client) {
			client.getAccountName();
			return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
		}
	}
}
