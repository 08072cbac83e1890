package com.dralatec.traceback.attribution;

import android.content.Context;

/**
 * Reads the value the library stored for this install (its install id) into the payload.
 */
final class ValueStore {
    private ValueStore() {
    }

    static String readStoredValue(Context context) {
        return IdProvider.get(context).getId();
    }
}
