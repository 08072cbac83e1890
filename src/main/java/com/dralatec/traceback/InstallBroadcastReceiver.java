package com.dralatec.traceback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dralatec.traceback.attribution.EventTracker;

/**
 * The library's receiver for the install referrer broadcast; it hands the intent to the tracker,
 * which also forwards it to the other receivers of the app.
 */
public class InstallBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        EventTracker.dispatchInstallReceiver(context, intent);
    }
}
