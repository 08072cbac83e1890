/*
 * Holds a script plus the name and value read from its evaluation, and sends function calls to the
 * main thread through JsBridge. callFunction wraps each request in a CallFunctionTask, which
 * evaluates script while loaded is false and calls through resultName afterwards. The
 * package-private fields are the state that task and CallbackHandler share and write. toString
 * joins resultName and resultValue with text pieces made at run time.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.JsCallback;
import com.dralatec.traceback.JsContext;

public final class ScriptJsContext implements JsContext {
    private JsBridge executor;

    String script;
    String resultName;
    String resultValue;
    /**
     * Set to true only by CallbackHandler after the script result parses as JSON. Until then,
     * every call first evaluates the script again.
     */
    boolean loaded;

    // region "decode"
    private static byte[] encodedBytes = {};

    private static int keyOffset = 316326438;

    private static int xorKey = -2117007927;

    private static int shiftKey = 59;
    // endregion

    public ScriptJsContext(JsBridge executor, String script) {
        this.executor = executor;
        this.script = script;
    }

    @Override
    public String toString() {
        return new StringBuilder(decodeText((short) 53, 2117008001, -316326438, (byte) 0, -49).intern()).append(resultName).append(decodeText((short) -17, 2117007985, -316326429, (byte) 0, -58).intern()).append(resultValue).append(decodeText((short) -50, 2117007968, -316326429, (byte) 0, -58).intern()).toString();
    }

    @Override
    public void callFunction(final JsCallback callback, final String message, final Object... args) {
        // With no executor the request is dropped and the callback is never invoked.
        if (executor != null) {
            executor.runOnMainThread(new CallFunctionTask(this, executor, callback, message, args));
        }
    }

    // region "decode"
    // Decodes an obfuscated string constant from encodedBytes.
    private static String decodeText(short delta, final int seed, int mask, byte xor, final int initBits) {
        final StringBuilder builder = new StringBuilder();

        // The length comes from initBits + shiftKey, for example -49 + 59 = 10 chars. Only a sum
        // of -1 means the length is read from encodedBytes.
        final int initBitsWithOffset = initBits + shiftKey;
        final boolean lengthInTable = -1 == initBitsWithOffset;
        int byteLen = lengthInTable ? (byte) (encodedBytes[keyOffset + mask] + shiftKey) : initBitsWithOffset;

        if (byteLen > 0) {
            // idx starts at the far end of the byte run and moves backwards.
            int idx = mask + byteLen - 2 + keyOffset + (lengthInTable ? 1 : 0);

            // The first char comes from seed plus xorKey. Every later char adds one signed byte
            // step to the previous one.
            char current = (char) (seed + xorKey);
            builder.append(current);

            for (int i = 1; i < byteLen; i++) {
                current += (byte) (encodedBytes[idx] + delta) ^ xor;
                idx--;
                builder.append(current);
            }
        }

        final String result = builder.toString();

        return result;
    }
    // endregion

}
