/*
 * Turns a system broadcast into the app's own network-available or network-unavailable intents,
 * which it sends through BroadcastRouter. onReceive ignores any action except one decoded constant
 * and then reads a boolean extra. When the extra is true, it dispatches "unavailable" at once;
 * otherwise a new thread checks the active network and dispatches the matching intent. The
 * synchronized receiving flag records the last outcome and is read through isReceiving. The static
 * counters tickA and callDepth are updated by onReceive, isReceiving, setReceiving and
 * isNetworkConnected, and some branches are chosen by their parity.
 */
package com.dralatec.traceback.attribution;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dralatec.traceback.LogUtils;

public final class NetworkReceiver extends BroadcastReceiver {
    private boolean receiving = false;
    /**
     * Application context taken in the constructor; isNetworkConnected uses it for the system
     * service lookup.
     */
    private Context appContext;
    private static int tickA = 1;
    private static int callDepth = 0;
    private static int mixKey = -162038428;
    /**
     * Decoded once at class load; every debug log in this class uses it as the tag.
     */
    private static String logTag = decode('\ufe16', "\0\0\0\0", "", 1177971302, "").intern();

    static {
        // With callDepth still 0 at class load, this leaves tickA at 83.
        int i = callDepth + 83;
        tickA = i % 128;
    }

    public NetworkReceiver(Context context) {
        this.appContext = context.getApplicationContext();
    }

    @Override
    public final void onReceive(final Context context, Intent intent) {
        int i = tickA + 51;
        callDepth = i % 128;
        if (!intent.getAction().equals(decode('\0', "\0\0\0\0", "", 0, "").intern())) {
            return;
        }
        int i2 = callDepth + 123;
        tickA = i2 % 128;
        // The extra's default depends on the parity of i2. For example, from tickA 83, callDepth
        // becomes 6 and i2 becomes 129, which is odd, so a missing extra reads as false.
        boolean isFailover = i2 % 2 == 0 ? intent.getBooleanExtra(decode('\u4a02', "\0\0\0\0", "", 0, "").intern(), true) : intent.getBooleanExtra(decode('\u4a02', "\0\0\0\0", "", 0, "").intern(), false);
        LogUtils.LogDebug(logTag, decode('\u9c08', "\0\0\0\0", "", -2025612861, "").intern());
        if (isFailover) {
            LogUtils.LogDebug(logTag, decode('\u66d9', "\0\0\0\0", "", 13056778, "").intern());
            // The true-extra path dispatches "unavailable" and clears the flag without asking the
            // connectivity service.
            BroadcastRouter instance = BroadcastRouter.getInstance(context.getApplicationContext());
            String str = EncodedStrings.NETWORK_UNAVAILABLE_ACTION;
            instance.dispatchIntent(new Intent(str));
            setReceiving(false);
            return;
        }
        final NetworkReceiver receiver = this;
        // The check and the dispatch run on a new thread, so onReceive returns before either
        // finishes; on each path the flag is set before the intent is dispatched.
        new Thread() {
            @Override
            public final void run() {
                if (receiver.isNetworkConnected()) {
                    receiver.setReceiving(true);
                    BroadcastRouter.getInstance(context.getApplicationContext()).dispatchIntent(new Intent(EncodedStrings.NETWORK_AVAILABLE_ACTION));
                    return;
                }
                receiver.setReceiving(false);
                BroadcastRouter.getInstance(context.getApplicationContext()).dispatchIntent(new Intent(EncodedStrings.NETWORK_UNAVAILABLE_ACTION));
            }
        }.start();
    }

    public final synchronized boolean isReceiving() {
        int i = tickA + 37;
        callDepth = i % 128;
        return (i % 2 != 0 ? 'Z' : 'L') != 'L' ? this.receiving : this.receiving;
    }

    /**
     * Synchronized like isReceiving, so the worker thread's write and other threads' reads go
     * through the same monitor.
     */
    private synchronized void setReceiving(boolean receiving) {
        int i = tickA + 91;
        callDepth = i % 128;
        this.receiving = receiving;
        int i2 = callDepth + 49;
        tickA = i2 % 128;
    }

    public final boolean isNetworkConnected() {
        int i = tickA + 71;
        callDepth = i % 128;
        NetworkInfo netInfo;
        if ((i % 2 != 0 ? 'U' : '$') == 'U') {
            // Both branches ask the service obtained from appContext for the active network; a
            // null result returns false.
            netInfo = ((ConnectivityManager) this.appContext.getSystemService(decode('\0', "\0\0\0\0", "", 1, "").intern())).getActiveNetworkInfo();
            if (netInfo == null) {
                return false;
            }
        } else {
            netInfo = ((ConnectivityManager) this.appContext.getSystemService(decode('\0', "\0\0\0\0", "", 0, "").intern())).getActiveNetworkInfo();
            if (netInfo == null) {
                return false;
            }
        }
        // A present but unconnected network returns false; only a connected one is logged with its
        // type name between two decoded pieces.
        if (netInfo.isConnected()) {
            LogUtils.LogDebug(logTag, decode('\0', "\0\0\0\0", "", 0, "").intern() + netInfo.getTypeName() + decode('\0', "\0\0\0\0", "", 1566170293, "").intern());
            int i2 = tickA + 3;
            callDepth = i2 % 128;
            return true;
        }
        return false;
    }

    // Decodes an obfuscated string constant: the key and counter blocks are mixed per character.
    private static String decode(char firstKey, String counterText, String cipherText, int counterDelta, String keyText) {
        // Key and counter are cloned so the caller's arrays stay unchanged. firstKey is XORed into
        // key[0] and counterDelta is added to counter[2]. Then, per index, CharMixer.mix updates
        // both arrays, and the cipher char is XORed with key[(index + 3) % 4] and mixKey; index 0
        // uses key[3], index 1 uses key[0].
        char[] keyChars = keyText != null ? keyText.toCharArray() : null;
        char[] cipherChars = cipherText != null ? cipherText.toCharArray() : null;
        char[] counterChars = counterText != null ? counterText.toCharArray() : null;
        char[] key = keyChars.clone();
        char[] counter = counterChars.clone();
        key[0] = (char) (firstKey ^ key[0]);
        counter[2] += (char) counterDelta;
        int length = cipherChars.length;
        char[] result = new char[length];
        for (int index = 0; index < length; index++) {
            CharMixer.mix(key, counter, index);
            result[index] = (char) (int) ((long) (cipherChars[index] ^ key[(index + 3) % 4]) ^ mixKey);
        }
        return new String(result);
    }
}
