package com.dralatec.traceback;

import java.util.List;

/**
 * Receives the ad actions asked for by requestAdActions.
 */
public interface UserAdActionsCallback {
    void onAdActionsReceived(List<AdAction> actions);

    void onAdActionsFailed(String message);
}
