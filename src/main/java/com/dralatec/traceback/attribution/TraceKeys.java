package com.dralatec.traceback.attribution;

/**
 * Names of the extras a local event carries (payload and object tokens, the encoded names that
 * ActivityTracker2 puts its lifecycle events under), and the keys TraceUtils looks for in
 * impression data (named after the constants: the library's own key names are not in this code).
 */
public final class TraceKeys {
    public static final String EXTRA_PAYLOAD = EncodedStrings.encodedText019;
    public static final String EXTRA_TOKEN_PREFIX = EncodedStrings.encodedText020;

    static final String FIRST_DEFAULT_KEY = "first_default_key";
    static final String SECOND_DEFAULT_KEY = "second_default_key";
    static final String THIRD_DEFAULT_KEY = "third_default_key";
    static final String FOURTH_DEFAULT_KEY = "fourth_default_key";
    static final String FIFTH_DEFAULT_KEY = "fifth_default_key";
    static final String SIXTH_DEFAULT_KEY = "sixth_default_key";
    static final String SEVENTH_DEFAULT_KEY = "seventh_default_key";
    static final String FIRST_ADDITIONAL_KEY = "first_additional_key";
    static final String SECOND_ADDITIONAL_KEY = "second_additional_key";

    private TraceKeys() {
    }
}
