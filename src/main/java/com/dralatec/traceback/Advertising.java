package com.dralatec.traceback;

/**
 * Ad kinds and advertiser id kinds, with the numbers they travel as in event data.
 */
public final class Advertising {
    private Advertising() {
    }

    public enum AdType {
        BANNER(0), INTERSTITIAL(1), VIDEO(2), REWARDED_VIDEO(3), NATIVE(4), NATIVE_HTML(5), EXTERNAL(6);

        private final int value;

        AdType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** The type with the given number, or null for a number no type has. */
        public static AdType fromInt(int value) {
            for (AdType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }

    public enum AdvertiserIdType {
        PACKAGE_NAME(0), DOMAIN(1), AMAZON_ID(2);

        private final int value;

        AdvertiserIdType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
