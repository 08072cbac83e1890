package com.dralatec.traceback;

import android.content.Context;
import android.content.Intent;

import com.dralatec.traceback.attribution.BroadcastRouter;
import com.dralatec.traceback.attribution.TraceKeys;
import com.dralatec.traceback.attribution.TraceUtils;

import org.json.JSONObject;

/**
 * Posts a local event: the payload goes as JSON text, each object is kept in TraceUtils' registry
 * and travels as its token, which the receiving side (TraceUtils.registerLocalEvent) looks up.
 */
public final class LocalEventManager {
    private LocalEventManager() {
    }

    public static void post(Context context, String event, JSONObject payload, Object... objects) {
        Intent intent = new Intent(event);
        if (payload != null) {
            intent.putExtra(TraceKeys.EXTRA_PAYLOAD, payload.toString());
        }
        for (int i = 0; i < objects.length; i++) {
            intent.putExtra(TraceKeys.EXTRA_TOKEN_PREFIX + i, TraceUtils.storeObject(objects[i], event));
        }
        BroadcastRouter.getInstance(context).dispatchIntent(intent);
    }
}
