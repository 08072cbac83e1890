/*
 * Keeps one JSON user state string in the "prefs" shared preferences under "vessel_user_state",
 * reached through the application context of the currently running activity. A writer can store a
 * string as it is, or park it in a static slot until commitQueuedState stores it. It can also
 * merge the common fields pU, acId and aGP in before storing. getUserStateWithoutCommonParams
 * strips those fields out again on read and marks the user as paying when pU is true.
 */
package com.ixtenix.vessel;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.o7sdk.O7SDK;

import org.json.JSONException;
import org.json.JSONObject;

public class UserState {

    /**
     * Returned when nothing has been stored under the key yet.
     */
    public static final String defaultUserState = "{\"hS\":0,\"l\":0}";
    /**
     * Holds the queued state until commitQueuedState. It starts as an empty string, so a commit
     * with nothing queued stores "".
     */
    private static String mUserStateTemporary = "";

    @Nullable
    static String getUserStateInternal() {
        SharedPreferences vesselPref = ActivityTracker.getInstance().getCurrentRunningActivity().getApplicationContext().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        return vesselPref.getString("vessel_user_state", defaultUserState);
    }

    static void setUserStateInternal(String userState) {
        SharedPreferences vesselPref = ActivityTracker.getInstance().getCurrentRunningActivity().getApplicationContext().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        vesselPref.edit().putString("vessel_user_state", userState).apply();
    }

    static void queueUserStateChange(String userStateAgeGate) {
        // Only the latest queued value survives, and nothing is written until commitQueuedState.
        mUserStateTemporary = userStateAgeGate;
    }

    static void commitQueuedState() {
        setUserStateInternal(mUserStateTemporary);
    }

    static void setUserStateAndAddCommonParams(String newState) {
        Activity activity = ActivityTracker.getInstance().getCurrentRunningActivity();
        try {
            JSONObject jsonObject = new JSONObject(newState);
            // Add common params

            jsonObject.put("pU", (O7Vessel.getIsPayingUserLocal()));

            // The signed-in games account, under the acId that reading strips again.
            if (GameCenterHelper.getPlayerId() != null) {
                jsonObject.put("acId", GameCenterHelper.getPlayerId());
            }

            // aGP is stored as JSON null while the age gate still has to be shown, and otherwise
            // as the boolean from isAgeGatePassed.
            if(O7SDK.mustShowAgeGate(activity) > 0) {
                jsonObject.put("aGP", JSONObject.NULL);
            } else {
                jsonObject.put("aGP", O7SDK.isAgeGatePassed());
            }

            newState = jsonObject.toString();
            Logger.debug("VUserState", "setUserStateAndAddCommonParams, json (internal):" + newState);

        } catch (JSONException e) {
            // On a parse error the merge is skipped, and the raw newState is stored unchanged.
            e.printStackTrace();
        }

        setUserStateInternal(newState);
    }

    // following function is a reversion, it revert adding vessel common user params to original user state

    static String getUserStateWithoutCommonParams() {

        String newState = getUserStateInternal();

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(newState);


            // A true pU read from storage is pushed to O7Vessel before it is removed, so reading
            // the state also restores the paying flag.
            if (jsonObject.has("pU")) {
                if (jsonObject.getBoolean("pU")) {
                    O7Vessel.setPayingUser();
                }
                jsonObject.remove("pU");
            }

            // rId is stripped along with the fields that the writer adds.
            if (jsonObject.has("rId")){
                jsonObject.remove("rId");
            }

            if (jsonObject.has("acId")){
                jsonObject.remove("acId");
            }

            if(jsonObject.has("aGP")) {
                jsonObject.remove("aGP");
            }

            newState = jsonObject.toString();
        } catch (JSONException e) {
            // If the stored text is not valid JSON, it is returned exactly as read.
            e.printStackTrace();
        }

        return newState;
    }
}
