package com.dralatec.traceback.integrations.smaato;

import android.content.Context;

import com.smaato.soma.bannerutilities.constant.Values;
import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.DralatecConnector;

import java.io.UnsupportedEncodingException;

/**
 * Connector class for Smaato SDK
 */
public class SmaatoConnector extends DralatecConnector {
    private static int cursorAlt = 0;
    private static int cursor = 1;
    public SmaatoConnector(Context context, IAgent agent) {
        super(context, agent);


    }

    /**
     * Registers the Smaato ad listeners.
     * @throws UnsupportedEncodingException if a listener cannot be created
     */
    @Override
    public void initialize() throws UnsupportedEncodingException {
        addAdListener(new BannerIntegration(this));
        addAdListener(new InterstitialListener(this));
        addAdListener(new PairTransform(this));
        cursor = (cursorAlt + 5) % 128;
        int parity = cursor % 2;


    }


    /**
     * SDK specific versioning
     */

    @Override
    public String getConnectorName() {
        cursor = (cursorAlt + 91) % 128;
        if (cursor % 2 != 0) {
            return decodeString("", "", "\u0000\u0000\u0000\u0000", 0, '\u38df').intern();
        } else {
            return decodeString("", "", "\u0000\u0000\u0000\u0000", 0, '\u38df').intern();
        }
    }

    @Override
    public String getConnectorDisplayName() {
        cursor = (cursorAlt + 35) % 128;
        if (cursor % 2 == 0) {
            return decodeString("", "", "\u0000\u0000\u0000\u0000", 1, '\u38df').intern();
        } else {
            return decodeString("", "", "\u0000\u0000\u0000\u0000", 0, '\u38df').intern();
        }
    }

    @Override
    public String getConnectorVersion() {
        int next = (cursor + 23) % 128;
        cursorAlt = next;
        int parity = next % 2;
        if (parity == 0) {
            return decodeString("", "", "\u0000\u0000\u0000\u0000", -192034385, '\uf127').intern();
        } else {
            String version = decodeString("", "", "\u0000\u0000\u0000\u0000", -192034385, '\uf127').intern();
            Object[] trap = null;
            int length = trap.length;
            return version;
        }
    }


    @Override
    public String getSdkVersion() {
        int next = (cursor + 77) % 128;
        cursorAlt = next;
        boolean odd = next % 2 != 0;
        String smaatoSdkVersion;
        if (odd) {
           smaatoSdkVersion = getSmaatoSdkVersion();
            Object[] trap = null;
            int length = trap.length;
            if  (smaatoSdkVersion!= null ) {
            } else {
                cursor = (cursorAlt + 93) % 128;
                int parity = cursor % 2;
                return null;
            }
        } else {
            smaatoSdkVersion = getSmaatoSdkVersion();
            if (smaatoSdkVersion != null) {
            } else {
                cursor = (cursorAlt + 93) % 128;
                int parity = cursor % 2;
                return null;
            }
        }
        return smaatoSdkVersion.replace(decodeString("", "", "\u0000\u0000\u0000\u0000", -2063295568, '\u1b3c').intern(), decodeString("", "", "\u0000\u0000\u0000\u0000", -800285501, '\ucb88').intern());
    }

    public String getSmaatoSdkVersion() {
        cursor = (cursorAlt + 111) % 128;
        int parity = cursor % 2;
            try {
                String firstString = getAgent().getFirstString(Values.class, decodeString("", "", "\u0000\u0000\u0000\u0000", -728113742, '\u7ddd').intern());
                cursor = (cursorAlt + 103) % 128;
                int nextParity = cursor % 2;
                return firstString;
            } catch (Throwable th) {
                return null;
            }
        }



    @Override
    public String getMinAgentVersion() {
        cursor = (cursorAlt + 113) % 128;
            String version = decodeString("", "", "\u0000\u0000\u0000\u0000", 1303826765, '\u21a4').intern();
            cursor = (cursorAlt + 79) % 128;
            int parity = cursor % 2;
            return version;
        }

    @Override
    public String getMinSdkVersion() {
        cursorAlt = (cursor + 23) % 128;
            String version = decodeString("", "", "\u0000\u0000\u0000\u0000", 641409495, '\u7cab').intern();
            cursor = (cursorAlt + 33) % 128;
            int parity = cursor % 2;
            return version;
        }

    @Override
    public String getMaxSdkVersion() {
        cursor = (cursorAlt + 91) % 128;
            String version = decodeString("", "", "\u0000\u0000\u0000\u0000", 1572209317, '\ubdd1').intern();
            cursorAlt = (cursor + 47) % 128;
            int parity = cursorAlt % 2;
            return version;
        }

    private static int xorKey = -1597644436;

    private static String decodeString(String data, String key, String seed, int offset, char mask) {
        char[] seedChars = null;
        char[] keyChars = null;
        cursorAlt = (cursor + 51) % 128;
        int parity = cursorAlt % 2;
        if (parity != 0) {
            Object[] trap = null;
            int length = trap.length;
        }
        if (seed != null) {
            seedChars = seed.toCharArray();
        }
        if (key != null) {
            cursorAlt = (cursor + 113) % 128;
            int keyParity = cursorAlt % 2;
            keyChars = key.toCharArray();
        }
        char[] dataChars = data != null ? data.toCharArray() : null;
        char[] keyState = (char[]) keyChars.clone();
        char[] seedState = (char[]) seedChars.clone();
        keyState[0] = (char) (keyState[0] ^ mask);
        seedState[2] = (char) (seedState[2] + offset);
        int dataLength = dataChars.length;
        char[] result = new char[dataLength];
        int index = 0;
        while (index < dataLength) {
            BlockMixer.mixBlock(keyState, seedState, index);
            result[index] = (char) (dataChars[index] ^ keyState[IntMath.remainder(index + 3, 4)] ^ xorKey);
            cursor = (cursorAlt + 35) % 128;
            int loopParity = cursor % 2;
            index++;
        }
        return new String(result);
    }

    }
