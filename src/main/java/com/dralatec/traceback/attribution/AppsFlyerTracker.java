package com.dralatec.traceback.attribution;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Logic for AppsFlyer attribution.
 */
public final class AppsFlyerTracker implements AttributionStarter {

    private static final long SALT_CONST = 6337852557989530838L;
    private static final char[] KEY_TABLE = {};

    boolean dataLoaded =  false ;
    boolean listenerRegistered =  false ;

    int retryCount =  0 ;

    public static void putAppsFlyerUid(Context context, JSONObject obj) {
        try {
            obj.put(((decodeString('\uE0A7',3,0).intern())),getAppsFlyerUid(context));
        } catch (JSONException e) {
            LogUtils.LogError ( ((decodeString('\u0000',25,3).intern())),((decodeString('\u0000',27,28).intern())),e);
        }

    }

    static String getAppsFlyerUid(Context context) {
        try {
            return AppsFlyerLib.getInstance().getAppsFlyerUID(context);
        } catch (Throwable e) {
            ErrorLogger.logErrorWithData( ((decodeString('\u0000',25,3).intern())),((decodeString('\u0000',27,55).intern())),((decodeString('\ua01c',9,82).intern())),e, null);
            return null;
        }
    }


    @Override
    public final void start(final Context context, final EventTracker eventTracker) {

        // Register the conversion listener on the main thread.
        new Handler(Looper.getMainLooper()).post(new SafeRunnable() {
            @Override
            public final void safeRun() {
                registerListener(AppsFlyerTracker.this, context, eventTracker);
            }
        });


        // After 5 seconds, if the listener is registered but no data has arrived yet,
        // read the stored conversion data; retry every 5 seconds, at most 20 times.
        new Handler(Looper.getMainLooper()).postDelayed(new SafeRunnable() {
            @Override
            public final void safeRun() {
                if (listenerRegistered && !dataLoaded) {
                    try {
                        retryCount++;

                        Map<String, String> conversionData = readReferrerMap(context);
                        sendInstallData(AppsFlyerTracker.this, context, conversionData, eventTracker);
                    } catch (Exception e) {
                        if(e instanceof RuntimeException && retryCount < 20) {
                            new Handler().postDelayed(this, 5000);
                        }
                    }
                }
            }
        }, 5000);
    }


    private static void registerListener(AppsFlyerTracker owner,  Context context, EventTracker eventTracker) {
        try {
            Field conversionListenerField = TraceUtils.findFieldInInstance(AppsFlyerLib.getInstance(), AppsFlyerConversionListener.class);
            conversionListenerField.setAccessible(true);

            AppsFlyerConversionListener appsFlyerConversionListener = (AppsFlyerConversionListener) conversionListenerField.get(AppsFlyerLib.getInstance());

            if (!(appsFlyerConversionListener instanceof ConversionListenerWrapper))
            {
                AppsFlyerLib.getInstance().registerConversionListener(context, owner.new ConversionListenerWrapper(context, appsFlyerConversionListener, eventTracker));
            }

            owner.listenerRegistered = true;
        }
        catch (Throwable e) {

            ErrorLogger.logErrorWithData( ((decodeString('\u0000',25,3).intern())),((decodeString('\u4376',28,226).intern())),((decodeString('\ua01c',9,82).intern())),e, null);
        }
    }

    private static Map<String, String> readReferrerMap(Context context) throws RuntimeException {
        SharedPreferences prefs = context.getSharedPreferences(((decodeString('\u0000',14,91).intern())), Context.MODE_PRIVATE);

        String referrerData = AppsFlyerProperties.getInstance().getReferrer(context);
        if ((referrerData != null) && (referrerData.length() > 0) && (!referrerData.contains(((decodeString('\u0000',9,105).intern())))) ) {

            return parseReferrer(context, referrerData);
        }

        String conversionDataJson = prefs.getString(((decodeString('\u0000',13,114).intern())),null);
        if (conversionDataJson != null && conversionDataJson.length() > 0) {

            return parseJsonMap(conversionDataJson);
        }

        throw new RuntimeException();
    }

    private static void sendInstallData(AppsFlyerTracker owner, Context context, Map conversionData, EventTracker eventTracker) {
        eventTracker.sendMapIfChanged(((decodeString('\u0000',2,224).intern())), conversionData, getAppsFlyerUid(context));
        owner.dataLoaded = true;
    }


    static Map<String, String> parseReferrer(Context context, String referrer) {
        Map<String, String> conversionData = new LinkedHashMap<String, String>();
        boolean removeRenamedKey = false;
        String[] referrerTokens = referrer.split(((decodeString('\u984B',1,127).intern())));
        for (String referrerToken : referrerTokens) {

            int equalsIndex = referrerToken.indexOf(((decodeString('\u4205',1,128).intern())));
            String keyName = (equalsIndex > 0) ? referrerToken.substring(0, equalsIndex) : referrerToken;
            if (!conversionData.containsKey(keyName)) {
                if (keyName.equals(((decodeString('\u0000',1,129).intern())))) {
                    keyName = ((decodeString('\uaab6',8,130).intern()));
                } else if (keyName.equals(((decodeString('\u652B',3,138).intern())))) {
                    keyName = ((decodeString('\ud57d',12,141).intern()));
                } else if (keyName.equals(((decodeString('\u8248',6,153).intern())))) {
                    keyName = ((decodeString('\u338f',6,159).intern()));
                    removeRenamedKey = true;
                }
                conversionData.put(keyName, "");
            }
            String value = (equalsIndex > 0 && referrerToken.length() > equalsIndex + 1) ? referrerToken.substring(equalsIndex + 1) : null;
            conversionData.put(keyName, value);
        }

        // Add the app's first install time if that entry is missing.
        try {
            if (!conversionData.containsKey(((decodeString('\uf738',12,165).intern())))) {
                PackageInfo infos = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                long installDateLongValue = infos.firstInstallTime;
                SimpleDateFormat formatter = new SimpleDateFormat(((decodeString('\u0000',19,177).intern())));
                conversionData.put(((decodeString('\uf738',12,165).intern())), formatter.format(new Date(installDateLongValue)));
            }
        } catch (Exception e) {
                // no-op
        }

        if (!conversionData.containsKey(((decodeString('\u598a',9,196).intern())))) {
            conversionData.put(((decodeString('\u598a',9,196).intern())), ((decodeString('\u5624',11,205).intern())));
        }

        if (removeRenamedKey) {
            conversionData.remove(((decodeString('\ud57d',12,141).intern())));
        }

        return conversionData;
    }

    static Map<String, String> parseJsonMap(String conversionDataJson) {
        Map<String,String> conversionDataMap = new HashMap<String, String>();
        try {
            JSONObject conversionDataJsonObject = new JSONObject(conversionDataJson);

            Iterator<String> iterator = conversionDataJsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();

                boolean shouldCopy = !Arrays.asList(((decodeString('\u9703',8,216).intern()))).contains(key);

                if (shouldCopy) {
                    conversionDataMap.put(key, conversionDataJsonObject.getString(key));
                }

            }

        } catch (JSONException e) {
            return null;
        }
        return conversionDataMap;
    }

    /**
     * A wrapper for {@link com.appsflyer.AppsFlyerConversionListener}.
     *
     * We use this class to intercept attribution events for attribution logic in this class.
     */
    final class ConversionListenerWrapper implements AppsFlyerConversionListener {

        private static final char KEY_CHAR = '\u8141';

        private AppsFlyerConversionListener delegate;

        private Context appContext;
        private EventTracker callback;

        private AppsFlyerTracker owner = AppsFlyerTracker.this;

        ConversionListenerWrapper(Context context, AppsFlyerConversionListener delegate, EventTracker callback) {
            this.appContext = context.getApplicationContext();
            this.delegate = delegate;
            this.callback = callback;
        }

        @Override
        public final void onInstallConversionDataLoaded(Map<String, String> conversionData) {
            try {
                sendInstallData(owner, appContext, conversionData, callback);
            } catch (Throwable e) {
                ErrorLogger.logError(((decrypt("", "\u0000\u0000\u0000\u0000", "", -5030804, (char)0).intern())),((decrypt("", "\u0000\u0000\u0000\u0000", "", 0, (char)0).intern())),e,false);
            }

            if (delegate != null) {

                delegate.onInstallConversionDataLoaded(conversionData);
            }
        }

        @Override
        public final void onInstallConversionFailure(String errorMessage) {
            if (delegate != null) {

                delegate.onInstallConversionFailure(errorMessage);
            }
        }

        @Override
        public final void onAppOpenAttribution(Map<String, String> map) {
            if (delegate != null) {

                delegate.onAppOpenAttribution(map);
            }
        }

        @Override
        public final void onAttributionFailure(String errorMessage) {
            if (delegate != null) {

                delegate.onAttributionFailure(errorMessage);
            }
        }

        private static String decrypt(String cipherText, String saltText, String keyData, int saltInt , char saltChar) {
            char[] key = keyData != null ? keyData.toCharArray() : null;
            char[] salt = saltText != null ? saltText.toCharArray() : null;
            char[] input = cipherText != null ? cipherText.toCharArray() : null;
            char[] state1 = key.clone();
            char[] state2 = salt.clone();
            state1[0] ^= saltChar;
            state2[2] += saltInt;
            int length = input.length;
            char[] output = new char[length];
            for (int i = 0; i < length; i++) {
                CharMixer.mix(state1, state2, i);
                output[i] = (char) (input[i] ^ state1[(i + 3) % 4] ^ KEY_CHAR);
            }
            return new String(output);
        }

    }

    static String decodeString(char decrypted, int key, int name) {
        char[] type = new char[key];
        for (int i =  0 ; i < type.length; i++) {
            type[i] = (char)(KEY_TABLE[name + i] ^ (i * SALT_CONST) ^ decrypted);
        }
        return new String(type);
    }
}
