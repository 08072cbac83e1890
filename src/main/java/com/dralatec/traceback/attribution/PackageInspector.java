package com.dralatec.traceback.attribution;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.json.JSONObject;

/**
 * What the package manager tells about apps: whether an advertised app is installed, install and
 * update times, the app's uid. Ad data for an app not installed yet is kept for a week, so an
 * install that follows can be matched to it.
 */
final class PackageInspector {
    static final long WEEK_MILLIS = 7L * 24 * 60 * 60 * 1000;

    private final Context context;
    private final KeyValueStore store;

    PackageInspector(Context context, KeyValueStore store) {
        this.context = context.getApplicationContext();
        this.store = store;
    }

    final boolean isPackageInstalled(String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    final void storePackageData(String packageName, JSONObject data) {
        store.put("pkg_" + packageName, data.toString());
    }

    final long getFirstInstallTime(String packageName) {
        PackageInfo info = info(packageName);
        return info == null ? 0L : info.firstInstallTime;
    }

    final long getLastUpdateTime(String packageName) {
        PackageInfo info = info(packageName);
        return info == null ? 0L : info.lastUpdateTime;
    }

    final int getAppUid() {
        return context.getApplicationInfo().uid;
    }

    private PackageInfo info(String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
