/*
 * Pairs a name with a Metadata object that holds an integer code and a message. The outer
 * constructor builds that Metadata itself, so its level argument becomes the Metadata code.
 * Neither class has setters, so the values fixed at construction are the ones the getters return.
 */
package com.dralatec.traceback.attribution;

public final class KeyedValue {
    private String name;
    private Metadata detail;

    public KeyedValue(String name, int level, String message) {
        this.name = name;
        this.detail = new Metadata(level, message);
    }

    public final String getName() {
        return this.name;
    }

    public final Metadata getDetail() {
        return this.detail;
    }

    public static final class Metadata {
        private int code;
        private String message;

        public Metadata(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public final int getCode() {
            return code;
        }

        public final String getMessage() {
            return message;
        }
    }
}
