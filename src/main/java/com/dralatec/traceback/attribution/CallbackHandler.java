package com.dralatec.traceback.attribution;

import com.dralatec.traceback.JsCallback;

import org.json.JSONException;
import org.json.JSONObject;

final class CallbackHandler implements JsCallback {
                                    private static char[] cipherMap = {};

                                    private static char keyLen = '\u0005';

                                    private CallFunctionTask outer;

                                    CallbackHandler(CallFunctionTask outer) {
                                        this.outer = outer;
                                    }

                                    @Override
                                    public void onResult(String result) {
                                        try {
                                            JSONObject json = new JSONObject(result);
                                            outer.owner.resultName = json.optString(decodeText("", (byte) 106, 1).intern());
                                            outer.owner.resultValue = json.optString(decodeText("", (byte) 88, 1).intern());
                                            outer.owner.loaded = true;
                                        } catch (JSONException e) {
                                            outer.callback.onError(decodeText("", (byte) 113, 29).intern() + result);
                                            return;
                                        }
                                        outer.bridge.callJavascript(outer.callback, outer.owner.resultName + decodeText("", (byte) 28, 1).intern() + outer.message, outer.args);
                                    }

                                    @Override
                                    public void onError(String reason) {
                                        outer.callback.onError(decodeText("", (byte) 93, 22).intern() + reason);
                                    }

    // Decodes an obfuscated string constant with a grid substitution over cipherMap.
    private static String decodeText(String encoded, byte mask, int length) {
        char[] cipherArr = null;
        if (null != encoded)
            cipherArr = encoded.toCharArray();
        
        char[] originalChars = cipherMap;
        char identifier = keyLen;
        char[] updatedChars = new char[length];
        
        if (0 != length % 2) {
            length--;
            updatedChars[length] = (char) (cipherArr[length] - mask);
        }
        
        if (length > 1) {
            
            for (int i = 0; i < length; i += 2) {
                final char current = cipherArr[i], next = cipherArr[i + 1];

                if (current == next) {
                    updatedChars[i] = (char) (cipherArr[i] - mask);
                    updatedChars[i + 1] = (char) (cipherArr[i + 1] - mask);
                } else {
                    int quotient1 = IntArithmetic.divide(current, identifier);
                    int remainder1 = IntArithmetic.remainder(current, identifier);
                    int quotient2 = IntArithmetic.divide(next, identifier);
                    int remainder2 = IntArithmetic.remainder(next, identifier);

                    if (remainder1 == remainder2) {
                        quotient1 = IntArithmetic.modDecrement(quotient1, identifier);
                        quotient2 = IntArithmetic.modDecrement(quotient2, identifier);

                        int calculatedValue1 = IntArithmetic.multiplyAdd(quotient1, remainder1, identifier);
                        int calculatedValue2 = IntArithmetic.multiplyAdd(quotient2, remainder2, identifier);

                        updatedChars[i] = originalChars[calculatedValue1];
                        updatedChars[i + 1] = originalChars[calculatedValue2];
                    } else {
                        if (quotient1 == quotient2) {
                            remainder1 = IntArithmetic.modDecrement(remainder1, identifier);
                            remainder2 = IntArithmetic.modDecrement(remainder2, identifier);

                            int calculatedValue1 = IntArithmetic.multiplyAdd(quotient1, remainder1, identifier);
                            int calculatedValue2 = IntArithmetic.multiplyAdd(quotient2, remainder2, identifier);

                            updatedChars[i] = originalChars[calculatedValue1];
                            updatedChars[i + 1] = originalChars[calculatedValue2];

                        } else {

                            int calculatedValue1 = IntArithmetic.multiplyAdd(quotient1, remainder2, identifier);
                            int calculatedValue2 = IntArithmetic.multiplyAdd(quotient2, remainder1, identifier);

                            updatedChars[i] = originalChars[calculatedValue1];
                            updatedChars[i + 1] = originalChars[calculatedValue2];

                        }

                    }
                }
            }
        }
        return new String(updatedChars);
    }
                                }
