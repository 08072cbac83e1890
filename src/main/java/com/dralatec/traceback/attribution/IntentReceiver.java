/*
 * Passes every received broadcast intent straight to DeviceInfo.readBatteryIntent; onReceive
 * ignores the context, and the EventTracker given to the constructor is only stored.
 */
package com.dralatec.traceback.attribution;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class IntentReceiver extends BroadcastReceiver
{
    private EventTracker tracker;

    IntentReceiver(EventTracker tracker)
    {
        this.tracker = tracker;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        DeviceInfo.readBatteryIntent(intent);
    }
}
