/*
 * Runs one JavaScript function call through a JsBridge, first loading the owning ScriptJsContext's
 * script if needed. When owner.loaded is false, safeRun evaluates owner.script with a
 * CallbackHandler, which reads resultName and resultValue from the JSON result, sets loaded and
 * then makes the call itself. Otherwise safeRun calls straight away, building the target from
 * resultName, a one-character separator made at run time, and message.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.JsCallback;
import com.dralatec.traceback.SafeRunnable;

final class CallFunctionTask extends SafeRunnable {
        private static int[] cipherKey = {};

        final ScriptJsContext owner;
        final JsBridge bridge;
        final JsCallback callback;
        final String message;
        final Object[] args;

        CallFunctionTask(ScriptJsContext owner, JsBridge bridge, JsCallback callback, String message, Object[] args) {
            this.owner = owner;
            this.bridge = bridge;
            this.callback = callback;
            this.message = message;
            this.args = args;
        }

        // Decodes an obfuscated string constant packed two chars per int.
        private static String decodeText(int[] temp, int strLength) {
            char[] result = new char[4];
            // Each int carries two chars, so two ints fill four slots. cbuf is therefore twice as
            // long as temp.
            char[] cbuf = new char[temp.length << 1];
            // Works on a copy, so nothing processBlock does to the array it receives reaches the
            // shared cipherKey.
            int[] key = cipherKey.clone();
            
            // Steps two ints per block, so temp.length must be even or temp[i + 1] goes out of
            // bounds.
            for (int i = 0; i < temp.length; i += 2) {
                result[0] = (char) (temp[i] >> 16);
                result[1] = (char) temp[i];
                result[2] = (char) (temp[i + 1] >> 16);
                result[3] = (char) (temp[i + 1]);

                RoundCipher.processBlock(result, key, false);

                cbuf[i << 1] = result[0];
                cbuf[(i << 1) + 1] = result[1];
                cbuf[(i << 1) + 2] = result[2];
                cbuf[(i << 1) + 3] = result[3];
            }
            
            // strLength cuts the block padding off and must not exceed 2 * temp.length.
            return new String(cbuf, 0, strLength);
        }

        @Override
        public void safeRun() {
            if (!owner.loaded) {
                // Load the script first; the handler calls the function once the result object is known.
                bridge.callJavascript(new CallbackHandler(this), owner.script);
                // Returning here keeps the call from running before resultName has been set by the
                // handler.
                return;
            }

            bridge.callJavascript(callback, owner.resultName + decodeText(new int[] {904770175, -676364338}, 1).intern() + message, args);
        }
    }
