package com.dralatec.traceback;

import android.app.Activity;

import com.dralatec.traceback.attribution.EventTracker;
import com.dralatec.traceback.attribution.TracebackFacade;

/**
 * The library's public entry for its host app. Connectors are found by name under this class's
 * package (see ConnectorLoadTask).
 */
public final class DralatecTraceback {
    private DralatecTraceback() {
    }

    /** Starts tracking for the app of the given activity. */
    public static void start(Activity activity, String appKey, String userId) {
        TracebackFacade.start(activity, appKey, userId);
    }

    /** The agent that connectors and the host use. */
    public static IAgent getAgent(Activity activity) {
        return TracebackFacade.getAgent(activity);
    }

    /** The tracker the host sends its own events through. */
    public static EventTracker getTracker() {
        return TracebackFacade.getInstance().getTracker();
    }
}
