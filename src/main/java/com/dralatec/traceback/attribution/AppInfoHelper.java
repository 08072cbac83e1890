package com.dralatec.traceback.attribution;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dralatec.traceback.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A helper class for extracting contextual application information.
 */
public final class AppInfoHelper {
    // Control-flow counters: seed always stays odd and counter even, so the guarded
    // null dereferences and divisions by zero below are never reached.
    private static int seed = 1;
    private static int counter = 0;
    private static char[] encodedChars = {};
    private static long xorKey = -4352752715160634179L;

    /**
     * Check whether a permission has been granted to the calling process or this application.
     *
     * @param context    the {@link android.content.Context}.
     * @param permission the permission to check.
     * @return whether the permission has been granted.
     */
    public static boolean hasPermission(Context context, String permission) {
        counter = (seed + 93) % 128;
        if (!((counter % 2) == 0)) {
            int result = context.checkCallingOrSelfPermission(permission);
            int trap = ((Object[]) null).length;
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        } else if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        counter = (seed + 31) % 128;
        return true;
    }

    /**
     * Add application information to the given {@link org.json.JSONObject}.
     *
     * @param context the {@link android.content.Context}.
     * @param obj     the {@link org.json.JSONObject} into which information will be placed.
     */
    public static void putAppInfo(Context context, JSONObject obj) {
        seed = (counter + 115) % 128;
        if (!((seed % 2) == 0)) {
        }
        String TAG = decodeString(2, 15, ((char) 0)).intern();

        PackageManager pm;
        String packageName;

        packageName = context.getPackageName();
        try {
            obj.put(decodeString(0, 2, ((char) 0)).intern(), packageName);
        } catch (JSONException e) {
            LogUtils.LogError(TAG, decodeString(17, 34, ((char) 5893)).intern(), e);
        }

        pm = context.getPackageManager();
        try {
            obj.put(decodeString(51, 2, ((char) 5869)).intern(), pm.getInstallerPackageName(packageName));
            seed = (counter + 123) % 128;
            if (!((seed % 2) == 0)) {
            }
        } catch (JSONException e) {
            LogUtils.LogDebug(TAG, decodeString(53, 52, ((char) 0)).intern() + e.getLocalizedMessage());
        }

        /*
         * The following code can throw, so it's wrapped in a try-catch block.
         */
        try {
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            obj.put(decodeString(105, 2, ((char) 13490)).intern(), Integer.toString(pi.versionCode));
            obj.put(decodeString(107, 2, ((char) 47792)).intern(), pi.versionName);
            counter = (seed + 33) % 128;
            if (!((counter % 2) == 0)) {
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.LogDebug(TAG, decodeString(109, 33, ((char) 49547)).intern() + packageName + decodeString(142, 10, ((char) 0)).intern() + e.getLocalizedMessage());
        } catch (JSONException e) {
            LogUtils.LogDebug(TAG, decodeString(152, 46, ((char) 29732)).intern() + e.getLocalizedMessage());
        }

        try {
            ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
            obj.put(decodeString(198, 2, ((char) 52533)).intern(), pm.getApplicationLabel(ai).toString());
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.LogDebug(TAG, decodeString(109, 33, ((char) 49547)).intern() + packageName + decodeString(142, 10, ((char) 0)).intern() + e.getLocalizedMessage());
            return;
        } catch (JSONException e) {
            LogUtils.LogDebug(TAG, decodeString(200, 43, ((char) 0)).intern() + e.getLocalizedMessage());
            return;
        }
        seed = (counter + 87) % 128;
        if (!((seed % 2) == 0)) {
        }
    }

    /**
     * Detect the hosting platform by checking which known classes can be loaded.
     *
     * @return a code for the platform in use.
     */
    public static String detectPlatform() {
        seed = (counter + 39) % 128;
        if (!((seed % 2) == 0)) {
        }
        String platform;
        try {
            Class.forName(decodeString(243, 30, ((char) 0)).intern());
            platform = decodeString(273, 1, ((char) 0)).intern();
        } catch (ClassNotFoundException e1) {
            try {
                Class.forName(decodeString(274, 49, ((char) 58165)).intern());
                return decodeString(323, 1, ((char) 27044)).intern();
            } catch (ClassNotFoundException e2) {
                return decodeString(324, 1, ((char) 50540)).intern();
            }
        }
        seed = (counter + 81) % 128;
        if ((seed % 2) == 0) {
            int trap = 0 / 0;
        }
        return platform;
    }
    private static String decodeString(int offset, int length, char magic) {
        final char[] buffer = new char[length];
        counter = (seed + 67) % 128;
        if (!((counter % 2) == 0)) {
        }
        for (int index = 0; index < length; index++) {
            buffer[index] = (char) (encodedChars[offset + index] ^ index * xorKey ^ magic);
        }
        final String result = new String(buffer);
        seed = (counter + 29) % 128;
        if ((seed % 2) == 0) {
            int trap = ((Object[]) null).length;
        }
        return result;
    }
}
