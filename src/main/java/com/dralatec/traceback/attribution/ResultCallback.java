/*
 * Callback that receives a RemoteConfig when an operation completes.
 */
package com.dralatec.traceback.attribution;

public interface ResultCallback {
    void onComplete(RemoteConfig conversionData);
}
