/*
 * Contract for starting attribution: a Context plus the EventTracker that receives the resulting
 * map.
 */
package com.dralatec.traceback.attribution;

import android.content.Context;

public interface AttributionStarter {
    void start(Context context, EventTracker tracker);
}
