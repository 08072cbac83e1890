package com.ixtenix.vessel;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixtenix.funnetworks.FunNetworks;
import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.funnetworks.util.RESTClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;

/**
 * Syncs the stored user state with the user-state backend. The backend answers {"u": state} with
 * the state it holds; when that is another state than the local one, the restore dialog lets the
 * user keep the backend's state, which this install then carries on from, or start a new game,
 * which then overwrites it. The backend is on the base address the grid named; before any grid
 * the local state counts as synced.
 */
public class UserStateManager {

	private static final String TAG = "VUserState";
	private static final String USER_STATE_PATH = "/rest/userstate";

	private static O7VesselCallbacks mCallbacks;
	private static final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private static String mBackendState;

	static void setCallbacks(O7VesselCallbacks callbacks) {
		mCallbacks = callbacks;
	}

	static void syncUserState() {
		post(false);
	}

	static void userRequestsRestore(int responseCode) {
		Logger.debug(TAG, "restoring the backend state, response code " + responseCode);
		if (mBackendState != null) {
			UserState.setUserStateInternal(mBackendState);
		}
		post(true);
	}

	static void userRequestsNewGame(int responseCode) {
		Logger.debug(TAG, "keeping the local state, response code " + responseCode);
		post(true);
	}

	private static void post(final boolean overwrite) {
		Activity activity = ActivityTracker.getInstance().getCurrentRunningActivity();
		final Context ctx = activity.getApplicationContext();
		final String baseUrl = FunNetworks.getBaseUrl(ctx);
		final String localState = UserState.getUserStateInternal();
		if (baseUrl == null) {
			reportSynced();
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject request = new JSONObject();
					request.put("udid", com.ixtenix.funnetworks.util.Util.getUDID(ctx, true));
					request.put("u", new JSONObject(localState));
					request.put("force", overwrite);
					StringBuilder code = new StringBuilder();
					String response = RESTClient.getString(baseUrl + USER_STATE_PATH, request.toString(), RESTClient.RequestType.POST, FunNetworks.getUserAgent(),
							code, false, Collections.singletonMap("Content-Type", "application/json"), true);
					onResponse(Integer.parseInt(code.toString()), response, localState);
				} catch (Exception e) {
					Logger.error(TAG, "user state sync failed: " + e);
					reportSynced();
				}
			}
		}).start();
	}

	private static void onResponse(int code, String response, String localState) throws JSONException {
		JSONObject held = new JSONObject(response).optJSONObject("u");
		if (held == null || held.toString().equals(new JSONObject(localState).toString())) {
			reportSynced();
			return;
		}
		mBackendState = held.toString();
		O7Vessel.openUserStateRestoreDialog(code, response);
	}

	private static void reportSynced() {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mCallbacks != null) {
					mCallbacks.onUserStateSynced();
				}
			}
		});
	}
}
