package com.dralatec.traceback.attribution;

/**
 * Told by ActivityTracker2 when the app comes back to the foreground.
 */
interface Updatable {
    void refresh();
}
