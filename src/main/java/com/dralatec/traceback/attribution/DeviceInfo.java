/*
 * Gathers device, network, memory, battery, screen and location readings and writes them into JSON
 * objects that callers pass in, under keys that decodeString builds at run time from a character
 * table loaded once in the static block. Identifiers, the country code, the screen size and the
 * latest battery reading are kept in static fields, so the first successful lookup is reused by
 * later calls. Some values come from two calls made in order: recordScreenSize must run before
 * addScreenSize reports real pixels, and readBatteryIntent must run before addBatteryInfo adds
 * anything. Most collectors catch their own failures, log them and leave out the fields they could
 * not fill.
 */
package com.dralatec.traceback.attribution;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.dralatec.traceback.LogUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects device information into JSON objects.
 */
public final class DeviceInfo {

    /**
     * Mixing value for decodeString; each table character is XORed with its index times this
     * number, and the char cast keeps only the low 16 bits of that product.
     */
    private static long stringKey = 3320704291022302534L;

    /**
     * Source table for every decoded key, tag and message; decodeString reads it from a start
     * offset for a given length, so each offset plus length must stay within its 802 entries.
     */
    private static char[] encodedChars;

    /**
     * Three states: null means no lookup has run yet, an empty string means a lookup ran and found
     * nothing, and any other value is the cached id.
     */
    private static String advertisingId = null;

    private static String androidId = null;

    private static String countryCode = null;

    private static JSONObject screenSize = null;

    /**
     * Replaced as a whole by readBatteryIntent and read by addBatteryInfo; both do so while
     * holding the TraceUtils.class lock.
     */
    private static JSONObject intentInfo;

    // Loads the encoded character table used by decodeString.
    static {
        try {
            // The ISO-8859-1 bytes are read as big-endian pairs, the ByteBuffer default, so two
            // bytes make up each table character.
            char[] chars = new char[802];
            ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer().get(chars, 0, 802);
            encodedChars = chars;
        } catch (UnsupportedEncodingException e) {
            // ISO-8859-1 is a charset every Java runtime supports, so this catch exists only
            // because getBytes declares the checked exception.
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * Reads the secure-settings value once and caches it; when that value is empty, it logs an
     * error and stores a decoded default string, so this never returns null or empty and later
     * calls do not query again.
     */
    public static String getAndroidId(Context context) {
        if (androidId == null) {
            if (TextUtils.isEmpty(androidId = Settings.Secure.getString(
                    context.getContentResolver(), decodeString(0, 10, '\0').intern()))) {
                LogUtils.LogError(decodeString(10, 18, '\u4780').intern(), decodeString(28, 25, '\0').intern());
                androidId = decodeString(53, 7, '\0').intern();
            }
        }
        return androidId;
    }


    public static String getAdvertisingId(Context context) {


        // Runs the lookup only while nothing is cached; after a failed lookup the field holds an
        // empty string, so later calls skip the client and return null at once without retrying.
        if (advertisingId == null || null == advertisingId) {
            try {
                advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            } catch (Error error) {
                advertisingId = getFallbackAdvertisingId(context, error);
            } catch (Exception e) {
                advertisingId = getFallbackAdvertisingId(context, e);
            }

            if (advertisingId == null) {
                // Stores an empty string rather than null so the failure is remembered and
                // hasAdvertisingId reports that a lookup ran.
                advertisingId = "";
            }
        }

        if (TextUtils.isEmpty(advertisingId)) {
            return null;
        }
        return advertisingId;
    }

    /**
     * Get the device's advertising id, with a fallback to the device's Android ID.
     *
     * @param context - Application context.
     * @return - A {@link String} holding the device's advertising id, or if that is not available,
     * the Android ID.
     */
    public static String getDeviceId(Context context) {
        // getAdvertisingId returns null both when the lookup failed and when it found an empty id,
        // and in either case the Android ID is used.
        String openAdvertisingId = getAdvertisingId(context);
        if (openAdvertisingId != null) {
            return openAdvertisingId;
        }
        return openAdvertisingId = getAndroidId(context);
    }

    /**
     * Whether an advertising id lookup has stored a value.
     *
     * @return true if an advertising id (possibly empty) has been stored.
     */
    public static boolean hasAdvertisingId() {
        // Becomes true after the first getAdvertisingId call, whether that lookup succeeded or
        // not.
        if (advertisingId != null) {
            return true;
        }
        return false;
    }

    /**
     * Asks IdProvider for a replacement id. The throwable from the first lookup is only logged,
     * with its stack trace and only when LogUtils.logDebug is set, if this replacement also
     * throws; in that case it returns null.
     */
    private static String getFallbackAdvertisingId(Context context, Throwable throwable) {

        LogUtils.LogWarning(decodeString(10, 18, '\u4780').intern(), decodeString(60, 56, '\0').intern());

        String fallbackId;

        try {
            fallbackId = IdProvider.get(context).getId();
        } catch (Exception e) {
            LogUtils.LogWarning(decodeString(10, 18, '\u4780').intern(), decodeString(116, 58, '\0').intern());
            if (LogUtils.logDebug) {
                Log.w(decodeString(10, 18, '\u4780').intern(), throwable);
            }
            return null;
        }

        return fallbackId;
    }

    public static String getOsVersion() {

        return Build.VERSION.RELEASE;
    }

    /**
     * Adds the shared screen-size object, which holds -1 for both dimensions until
     * recordScreenSize has filled in real pixel counts.
     */
    public static void addScreenSize(JSONObject data) {

        try {
            data.put(decodeString(174, 4, '\0').intern(), defaultScreenSize());
        } catch (JSONException e) {
            // ignored
        }
    }

    /**
     * Builds the shared object lazily and is synchronized on the class, like recordScreenSize, so
     * two threads cannot each create their own object.
     */
    private static synchronized JSONObject defaultScreenSize() {
        if (screenSize == null) {
            screenSize = new JSONObject();

            try {
                screenSize.put(decodeString(178, 1, '\u736e').intern(), -1);
                screenSize.put(decodeString(179, 1, '\u2082').intern(), -1);
            } catch (JSONException e) {
            }
        }

        return screenSize;
    }

    /**
     * Overwrites the two entries of the shared object with the display's width and height in
     * pixels; a null activity is ignored, and any failure leaves the previous values in place and
     * is logged.
     */
    public static synchronized void recordScreenSize(Activity context) {
        if (context == null) {
            return;
        }

        try {
            JSONObject screenProperties = defaultScreenSize();

            Display display = context.getWindowManager().getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);

            screenProperties.put(decodeString(178, 1, '\u736e').intern(), metrics.widthPixels);
            screenProperties.put(decodeString(179, 1, '\u2082').intern(), metrics.heightPixels);
        } catch (Exception e) {
            LogUtils.LogError(decodeString(10, 18, '\u4780').intern(), decodeString(180, 25, '\u155b').intern(), e);
        }
    }

    @SuppressWarnings("MissingPermission")
    public static void addLocation(Context context, JSONObject data) {
        try {
            // Checks the permission before reading a fix; without it the data object is left
            // untouched.
            LocationManager lm = (LocationManager) context.getSystemService(decodeString(205, 8, '\u74e9').intern());

            if (PackageInspectorHelper
                    .hasPermission(context, decodeString(213, 39, '\0').intern())) {

                Location location = lm.getLastKnownLocation(decodeString(252, 7, '\0').intern());

                if (location == null) {
                    // No last known fix from this single provider means the data gets no location
                    // field at all.
                    return;
                }

                String key = decodeString(259, 4, '\0').intern();
                String separator = decodeString(294, 1, '\u87d1').intern();
                // Joins six readings with one separator in a fixed order (latitude, longitude,
                // accuracy, altitude, speed, bearing), so anything that parses this string depends
                // on that order.
                data.put(key, new StringBuilder()
                        .append(location.getLatitude()).append(separator)
                        .append(location.getLongitude()).append(separator)
                        .append(location.getAccuracy()).append(separator)
                        .append(location.getAltitude()).append(separator)
                        .append(location.getSpeed()).append(separator)
                        .append(location.getBearing()).toString());
            }
        } catch (Exception e) {
            LogUtils.LogError(decodeString(10, 18, '\u4780').intern(),
                    new StringBuilder().append(decodeString(263, 31, '\0').intern())
                    .append(e.getLocalizedMessage()).toString());
        }
    }

    public static void addMemoryInfo(Context context, JSONObject data) {

        try {

            ActivityManager activityManager =
                    (ActivityManager) context.getSystemService(decodeString(295, 8, '\0').intern());
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);

            // Dividing by 1048576 turns bytes into whole mebibytes, and integer division drops the
            // remainder; for example, 1610612736 available bytes are stored as 1536.
            data.put(decodeString(303, 4, '\uf4ec').intern(), memoryInfo.availMem / 1048576L);
            data.put(decodeString(307, 4, '\0').intern(), memoryInfo.threshold / 1048576L);
            // The flag is written only when it is true, so a missing field means memory was not
            // low.
            if (memoryInfo.lowMemory) {
                data.put(decodeString(311, 4, '\0').intern(), memoryInfo.lowMemory);
            }

            // totalMem exists only from API level 16 (Jelly Bean), so older devices get no total.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                data.put(decodeString(315, 4, '\0').intern(), memoryInfo.totalMem / 1048576L);
            }
        } catch (Throwable throwable) {
            LogUtils.LogError(decodeString(10, 18, '\u4780').intern(),
                    new StringBuilder().append(decodeString(319, 28, '\ua218').intern())
                    .append(throwable.getLocalizedMessage()).toString());
        }
    }

    /**
     * Takes received-byte counters before and after getCpuUsage, whose pause of about 100 ms sets
     * the sampling window, and turns each difference into bytes per second. Device-wide and
     * per-app counters are handled separately, and each is skipped when its first reading is -1,
     * the value TrafficStats returns when a counter is not supported.
     */
    public static void addTrafficStats(NetworkReceiver networkReceiver, PackageInspector pi, JSONObject data) {
        try {
            long previousBytes = TrafficStats.getTotalRxBytes();
            int appUid = pi.getAppUid();
            // An app uid of -1 means no uid is known, so the per-app counter is never read and its
            // block below is skipped.
            long uidPreviousBytes = appUid != -1 ? TrafficStats.getUidRxBytes(appUid) : 0L;

            long firstTime = System.currentTimeMillis();
            data.put(decodeString(347, 3, '\0').intern(), getCpuUsage());
            long secondTime = System.currentTimeMillis();

            if (previousBytes != -1L) {
                long newBytes = TrafficStats.getTotalRxBytes();
                // Rate is the byte difference times 1000 divided by the elapsed milliseconds, with
                // at least 1 ms so it can never divide by zero; for example, 50000 bytes over 125
                // ms gives 50000 × 8 = 400000 per second.
                int bytesPerSecond = Math.round(Float.valueOf(newBytes - previousBytes) * (1000F /
                        (float) Math.max(1L, secondTime - firstTime)));
                data.put(decodeString(350, 4, '\u8ec0').intern(), bytesPerSecond);
                data.put(decodeString(354, 4, '\u38ef').intern(), newBytes);
            }

            if (appUid != -1 && uidPreviousBytes != -1L) {
                long newBytes = TrafficStats.getUidRxBytes(appUid);
                int bytesPerSecond = Math.round(Float.valueOf(newBytes - uidPreviousBytes) * (1000F /
                        (float) Math.max(1L, secondTime - firstTime)));
                data.put(decodeString(358, 4, '\0').intern(), bytesPerSecond);
                data.put(decodeString(362, 4, '\ucdbf').intern(), newBytes);
            }

            data.put(decodeString(366, 4, '\u7630').intern(), networkReceiver.isReceiving());

        } catch (Throwable throwable) {
            LogUtils.LogError(decodeString(10, 18, '\u4780').intern(), decodeString(370, 35, '\0').intern(), throwable);
        }
    }

    /**
     * Samples the first line of a file twice, about 100 ms apart, and returns the share of the
     * change that falls in the working fields as a rounded percentage. It returns -1 when the file
     * is missing, logging nothing, and also -1 after logging any other failure.
     */
    private static int getCpuUsage() {

        try {
            RandomAccessFile processStatFile = new RandomAccessFile(decodeString(405, 10, '\0').intern(),
                    decodeString(415, 1, '\u9b5d').intern());

            String[] firstCpu = processStatFile.readLine().split(decodeString(416, 1, '\0').intern());
            long totalUsageBefore = Long.parseLong(firstCpu[5]);
            // Fields 2, 3, 4, 6, 7 and 8 count as working time, and field 5 on its own forms the
            // rest of the total; the split result must have at least nine entries, or the index
            // error is caught below.
            long totalUsageWorkingBefore = Long.parseLong(firstCpu[2]) +
                    Long.parseLong(firstCpu[3]) + Long.parseLong(firstCpu[4]) +
                    Long.parseLong(firstCpu[6]) + Long.parseLong(firstCpu[7]) +
                    Long.parseLong(firstCpu[8]);

            try {
                Thread.sleep(100L);
            } catch (Exception e) {
            }

            // Rewinds so the second read returns the same first line with fresh counters, not the
            // line after it.
            processStatFile.seek(0L);

            String usageStatsLine = processStatFile.readLine();
            processStatFile.close();
            String[] secondCpu = usageStatsLine.split(decodeString(416, 1, '\0').intern());

            long totalUsageAfter = Long.parseLong(secondCpu[5]);
            long totalUsageWorkingAfter = Long.parseLong(secondCpu[2]) +
                    Long.parseLong(secondCpu[3]) + Long.parseLong(secondCpu[4]) +
                    Long.parseLong(secondCpu[6]) + Long.parseLong(secondCpu[7]) +
                    Long.parseLong(secondCpu[8]);

            // Percentage is the working change divided by the total change; for example, working
            // 200 to 260 and field 5 from 800 to 840 gives 60 / 100 × 100 = 60. A total change of
            // zero yields NaN in float division, which Math.round turns into 0.
            return Math.round(((float) (totalUsageWorkingAfter - totalUsageWorkingBefore)) /
                    (float) (totalUsageWorkingAfter + totalUsageAfter -
                    (totalUsageWorkingBefore + totalUsageBefore)) * 100F);
        } catch (FileNotFoundException e) {

        } catch (Throwable throwable) {
            LogUtils.LogError(decodeString(10, 18, '\u4780').intern(), decodeString(417, 23, '\0').intern(), throwable);
        }

        return -1;
    }

    public static void addBatteryInfo(JSONObject data) {
        // Uses the same lock as readBatteryIntent, so it never merges a battery object that is
        // only half built.
        synchronized (TraceUtils.class) {
            if (intentInfo != null) {
                JsonUtils.mergeJson(data, intentInfo);
            }
        }
    }

    @SuppressWarnings({"MissingPermission" })
    public static void addNetworkInfo(Context context, JSONObject data, boolean connected) {
        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(decodeString(440, 12, '\0').intern());
            TelephonyManager telephonyManager =
                    (TelephonyManager) context.getSystemService(decodeString(452, 5, '\uf486').intern());

            NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            if (info != null) {
                // The state is always written when mobile network info exists, even when it is
                // disconnected, so readers can tell that case apart from having no mobile network.
                data.put(decodeString(457, 4, '\0').intern(), info.getState());

                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    data.put(decodeString(461, 5, '\u5fb3').intern(), info.getType());
                    data.put(decodeString(466, 4, '\u9591').intern(), info.getTypeName());
                    data.put(decodeString(470, 5, '\0').intern(), info.getSubtype());
                    data.put(decodeString(475, 4, '\0').intern(), info.getSubtypeName());
                    data.put(decodeString(479, 4, '\0').intern(), telephonyManager.getNetworkOperator());
                    data.put(decodeString(483, 4, '\u8bda').intern(), telephonyManager.getNetworkOperatorName());
                    data.put(decodeString(487, 4, '\ud4e9').intern(), telephonyManager.getNetworkCountryIso());

                    if (connected) {
                        data.put(decodeString(491, 4, '\0').intern(), telephonyManager.getSimOperator());
                        data.put(decodeString(495, 4, '\0').intern(), telephonyManager.getSimOperatorName());
                    }
                }

            }

            if (PackageInspectorHelper
                    .hasPermission(context, decodeString(499, 41, '\0').intern()) ||
                    PackageInspectorHelper
                            .hasPermission(context, decodeString(213, 39, '\0').intern())) {

                data.put(decodeString(540, 4, '\u18ca').intern(), telephonyManager.getCellLocation());
            }
        } catch (Exception e) {
            LogUtils.LogError(decodeString(10, 18, '\u4780').intern(),
                    decodeString(544, 33, '\0').intern(), e);
        }
    }

    @SuppressWarnings("MissingPermission")
    public static void addWifiInfo(Context context, JSONObject data) {
        try {
            if (PackageInspectorHelper
                    .hasPermission(context, decodeString(577, 36, '\u0299').intern())) {

                WifiManager wifiManager =
                        (WifiManager) context.getSystemService(decodeString(613, 4, '\u511e').intern());

                WifiInfo info = wifiManager.getConnectionInfo();


                data.put(decodeString(617, 4, '\ube69').intern(), info.getSupplicantState());

                if (info.getSupplicantState() == SupplicantState.COMPLETED) {
                    String ssidKey = decodeString(621, 4, '\ue24d').intern();
                    String ssid = info.getSSID();

                    // Strip the surrounding quote characters from the SSID
                    if (!TextUtils.isEmpty(ssid) &&
                            ssid.length() > 1 &&
                            ssid.startsWith(decodeString(726, 1, '\u896f').intern()) &&
                            ssid.endsWith(decodeString(726, 1, '\u896f').intern())) {
                        ssid = ssid.substring(1, ssid.length() - 1);
                    }

                    data.put(ssidKey, ssid);
                    data.put(decodeString(625, 4, '\uc131').intern(), info.getRssi());
                    data.put(decodeString(629, 4, '\0').intern(), info.getLinkSpeed());
                }

            }
        } catch (Exception e) {
            LogUtils.LogError(decodeString(10, 18, '\u4780').intern(),
                    decodeString(633, 31, '\0').intern(), e);
        }

    }


    public static void readBatteryIntent(Intent intent) {
        synchronized (TraceUtils.class) {


            // A new object replaces the old one before it is filled, so if a put fails partway,
            // the partly filled object stays stored and addBatteryInfo merges only what was
            // written.
            intentInfo = new JSONObject();
            try {
                intentInfo.put(decodeString(664, 4, '\uf17c').intern(),
                        intent.getIntExtra(decodeString(668, 7, '\u5ff0').intern(), -1));

                int level = intent.getIntExtra(decodeString(675, 5, '\0').intern(), -1);
                int scale = intent.getIntExtra(decodeString(680, 5, '\0').intern(), -1);

                // Level is scaled to a percentage of scale; for example, level 45 with scale 50
                // gives 45 × 100 / 50 = 90.
                intentInfo.put(decodeString(685, 4, '\0').intern(), Math.round((float) level * 100F / (float) scale));

            } catch (Exception e) {
                LogUtils.LogDebug(decodeString(10, 18, '\u4780').intern(),
                        new StringBuilder().append(decodeString(689, 37, '\0').intern())
                                .append(e.getLocalizedMessage()).toString());
            }
        }
    }


    /**
     * Tries the locale's country first and then the country of the newest known location fix. A
     * non-empty result is cached; when both are empty the cache is reset to null so the next call
     * tries again, and this call returns an empty string.
     */
    public static synchronized String getCountryCode2(Context context) {
        if (countryCode == null && TextUtils.isEmpty(
                (countryCode = context.getResources().getConfiguration().locale.getCountry()))) {
            if (TextUtils.isEmpty((countryCode = reverseGeocodeCountry(
                    context, getBestLastLocation(context))))) {
                countryCode = null;
                LogUtils.LogWarning(decodeString(10, 18, '\u4780').intern(),
                        decodeString(727, 24, '\0').intern());
                return "";
            }
        }
        return countryCode;
    }


    /**
     * Asks the geocoder for at most one address and takes that address's country code; a null
     * location, no results or an IOException all yield null, and the IOException is also logged.
     */
    private static String reverseGeocodeCountry(Context context, Location location) {
        if (location == null) {
            return null;
        }
        String countryCode = null;
        Geocoder geocoder = new Geocoder(context);
        try {
            List<Address> townStateLocations = geocoder
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (townStateLocations != null && townStateLocations.size() > 0) {
                countryCode = townStateLocations.get(0).getCountryCode();
            }
        } catch (IOException e) {
            LogUtils.LogError(decodeString(10, 18, '\u4780').intern(),
                    decodeString(751, 51, '\0').intern(), e);
        }
        return countryCode;
    }


    @SuppressWarnings({"MissingPermission"})
    private static Location getBestLastLocation(Context context) {
        try {
            LocationManager lm = (LocationManager) context.getSystemService(decodeString(205, 8, '\u74e9').intern());
            List<String> providers = lm.getAllProviders();

            Location bestResult = null;
            for (String provider : providers) {
                Location location = lm.getLastKnownLocation(provider);
                if (location != null) {
                    if (bestResult == null) {
                        bestResult = location;
                    } else if (bestResult.getTime() < location.getTime()) {
                        bestResult = location;
                    }
                }
            }
            return bestResult;
        } catch (Exception e) {
        }
        return null;
    }

    // Decodes a string from the encoded character table.
    private static String decodeString(int offset, int length, char key) {
        // Character i of the result is table[offset + i] XOR (i × stringKey) XOR key, so the same
        // offset, length and key always give the same string, and a key of zero leaves only the
        // index mixing.
        char[] chars = new char[length];
        for (int index = 0; index < length; index++) {
            chars[index] = (char) (encodedChars[offset + index] ^ index * stringKey ^ key);
        }
        return new String(chars);
    }
}
