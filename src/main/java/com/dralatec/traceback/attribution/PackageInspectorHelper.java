/*
 * Turns a Context permission check into a boolean that is true only when the result is
 * PERMISSION_GRANTED.
 */
package com.dralatec.traceback.attribution;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Permission checks for DeviceInfo.
 */
final class PackageInspectorHelper {
    private PackageInspectorHelper() {
    }

    static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
