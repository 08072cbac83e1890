package com.dralatec.traceback;

/**
 * Called once a user id is known.
 */
public interface UidReadyCallback {
    void onUidReady(String uid);
}
