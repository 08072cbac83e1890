package com.dralatec.traceback.attribution;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The app's own install id, used where no advertising id can be had: made once at random and
 * kept in the app's private preferences.
 */
final class IdProvider {
    private static IdProvider instance;
    private final SharedPreferences prefs;

    private IdProvider(Context context) {
        this.prefs = context.getApplicationContext().getSharedPreferences("dralatec_install_id", Context.MODE_PRIVATE);
    }

    static synchronized IdProvider get(Context context) {
        if (instance == null) {
            instance = new IdProvider(context);
        }
        return instance;
    }

    final synchronized String getId() {
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).commit();
        }
        return id;
    }
}
