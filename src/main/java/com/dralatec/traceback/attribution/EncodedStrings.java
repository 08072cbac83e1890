/*
 * Builds a fixed set of public text constants once, when the class is first initialised. The
 * static block fills one shared char buffer, then calls decode once for each of 86 ranges of it in
 * a fixed order. decode rebuilds each character from its buffer char, its position times a shared
 * long key, and a per-range char key. Each call also moves a small shared counter that the block
 * checks after the last range. Any throwable raised while loading is passed on unchanged by
 * rethrow.
 */
package com.dralatec.traceback.attribution;

import java.nio.ByteBuffer;

@SuppressWarnings("ALL")
public final class EncodedStrings {
    /**
     * Source buffer for every range; offsets run contiguously, so the last range, 1499 plus 19,
     * ends exactly at 1518.
     */
    private static char[] encodedChars;
    /**
     * Starts at 1; each decode call lowers it by 2 modulo 128 (adding 91 and then 35 is adding
     * 126), so it stays odd.
     */
    private static int decodeState;
    private static long decodeKey;
    /**
     * Scratch value derived from decodeState; it never changes any decoded character.
     */
    private static int decodeIndex;

    static {
        try {

            decodeState = 1;
            // long key mixed into the XOR decoding of every character
            decodeKey = -2436205887292801889L;
            // Length must equal the end of the last range read below, or decode would index past
            // the array.
            encodedChars = new char[1518];
            // ISO-8859-1 turns each char of the literal into one byte, and asCharBuffer reads byte
            // pairs big-endian, so 1518 chars need 3036 bytes; fewer makes get throw
            // BufferUnderflowException, which the catch passes on.
            ByteBuffer.wrap("".getBytes("ISO-8859-1")).asCharBuffer().get(encodedChars,0,1518);

            // Each range starts where the previous one ended (0 plus 47 gives 47, 47 plus 48 gives
            // 95). A key of (char)0 leaves only the positional mixing; intern returns the
            // canonical instance of each result.
            encodedText001 = decode(0,47,(char)0).intern();
            encodedText002 = decode(47,48, (char) 24007).intern();
            encodedText003 = decode(95,48,(char)0).intern();
            encodedText004 = decode(143,48,(char)0).intern();
            encodedText005 = decode(191,48,(char)0).intern();
            encodedText006 = decode(239,50,(char)0).intern();
            encodedText007 = decode(289,58, (char) 32557).intern();
            encodedText008 = decode(347,44,(char)0).intern();
            encodedText009 = decode(391,49, (char) 62803).intern();
            encodedText010 = decode(440,43, (char) 38259).intern();
            encodedText011 = decode(483,42, (char) 43876).intern();
            encodedText012 = decode(525,41,(char)0).intern();
            encodedText013 = decode(566,48,(char)0).intern();
            encodedText014 = decode(614,48, (char) 40609).intern();
            encodedText015 = decode(662,49, (char) 15139).intern();
            encodedText016 = decode(711,52, (char) 55538).intern();
            encodedText017 = decode(763,48,(char)0).intern();
            encodedText018 = decode(811,13,(char)0).intern();
            encodedText019 = decode(824,8,(char)0).intern();
            encodedText020 = decode(832,10,(char)0).intern();
            encodedText021 = decode(842,8, (char) 7169).intern();
            encodedText022 = decode(850,11,(char)0).intern();
            encodedText023 = decode(861,4,(char)0).intern();
            encodedText024 = decode(865,4, (char) 16729).intern();
            encodedText025 = decode(869,4, (char) 32140).intern();
            encodedText026 = decode(873,2,(char)0).intern();
            encodedText027 = decode(875,3, (char) 9502).intern();
            encodedText028 = decode(878,13,(char)0).intern();
            encodedText029 = decode(891,13,(char)0).intern();
            encodedText030 = decode(904,9, (char) 38917).intern();
            encodedText031 = decode(913,8,(char)0).intern();
            encodedText032 = decode(921,7,(char)0).intern();
            encodedText033 = decode(928,8, (char) 44137).intern();
            encodedText034 = decode(936,6,(char)0).intern();
            encodedText035 = decode(942,6,(char)0).intern();
            encodedText036 = decode(948,6,(char)0).intern();
            encodedText037 = decode(954,6,(char)0).intern();
            encodedText038 = decode(960,6,(char)0).intern();
            encodedText039 = decode(966,6, (char) 52094).intern();
            encodedText040 = decode(972,6, (char) 50011).intern();
            encodedText041 = decode(978,14,(char)0).intern();
            encodedText042 = decode(992,14, (char) 49093).intern();
            encodedText043 = decode(1006,11,(char)0).intern();
            encodedText044 = decode(1017,2, (char) 22841).intern();
            encodedText045 = decode(1019,6,(char)0).intern();
            encodedText046 = decode(1025,6,(char)0).intern();
            encodedText047 = decode(1031,8, (char) 65399).intern();
            encodedText048 = decode(1039,6, (char) 3695).intern();
            encodedText049 = decode(1045,6,(char)0).intern();
            encodedText050 = decode(1051,5, (char) 27699).intern();
            encodedText051 = decode(1056,5,(char)0).intern();
            encodedText052 = decode(1061,5,(char)0).intern();
            encodedText053 = decode(1066,5,(char)0).intern();
            encodedText054 = decode(1071,9,(char)0).intern();
            encodedText055 = decode(1080,7, (char) 8672).intern();
            encodedText056 = decode(1087,6, (char) 13832).intern();
            encodedText057 = decode(1093,4,(char)0).intern();
            encodedText058 = decode(1097,4,(char)0).intern();
            encodedText059 = decode(1101,10,(char)0).intern();
            encodedText060 = decode(1111,5,(char)0).intern();
            encodedText061 = decode(1116,7, (char) 48066).intern();
            encodedText062 = decode(1123,7, (char) 5013).intern();
            encodedText063 = decode(1130,3, (char) 62868).intern();
            encodedText064 = decode(1133,23, (char) 26621).intern();
            encodedText065 = decode(1156,17, (char) 5157).intern();
            encodedText066 = decode(1173,23,(char)0).intern();
            encodedText067 = decode(1196,14,(char)0).intern();
            encodedText068 = decode(1210,15,(char)0).intern();
            encodedText069 = decode(1225,18,(char)0).intern();
            encodedText070 = decode(1243,17,(char)0).intern();
            encodedText071 = decode(1260,16, (char) 13141).intern();
            encodedText072 = decode(1276,14, (char) 16362).intern();
            decode(1290,13,(char)0).intern();
            encodedText073 = decode(1303,16, (char) 39033).intern();
            encodedText074 = decode(1319,14, (char) 28479).intern();
            encodedText075 = decode(1333,16,(char)0).intern();
            encodedText076 = decode(1349,16,(char)0).intern();
            decode(1365,18, (char) 9782).intern();
            decode(1383,18,(char)0).intern();
            encodedText077 = decode(1401,18, (char) 36794).intern();
            encodedText078 = decode(1419,18,(char)0).intern();
            encodedText079 = decode(1437,20,(char)0).intern();
            encodedText080 = decode(1437,20,(char)0).intern();
            encodedText081 = decode(1457,22,(char)0).intern();
            encodedText082 = decode(1479,20, (char) 20369).intern();
            encodedText083 = decode(1499,19, (char) 8957).intern();

            // After all 86 decode calls the state is (1 - 2 * 86) mod 128, which is 85; 85 plus
            // 123 gives 208, so decodeIndex becomes 80 and 208 is even.
            final int stateCheck = decodeState + 123;
            decodeIndex = stateCheck % 128;

            // Fails with a NullPointerException when the decode state ends up even
            if ((stateCheck % 2 == 0 ? 15 : 4) != 15) {
                ((EncodedStrings) null).hashCode();
            }

        } catch(final Throwable t) {
            // A static initialiser may not throw checked exceptions, yet getBytes declares
            // UnsupportedEncodingException; catching Throwable and rethrowing through rethrow gets
            // around that. The JVM wraps any non-Error escaping here in
            // ExceptionInInitializerError, and later uses of the class then fail with
            // NoClassDefFoundError.
            throw rethrow(t);
        }
    }

    /**
     * Result depends only on the buffer slice, decodeKey and xorKey. The counters it updates do
     * not feed back into the characters, so repeating a call yields equal text.
     */
    private static String decode(final int start, final int length, final char xorKey) {
        final char[] chars = new char[length];
        int i = 0;
        while (i < length) {
            // Multiplication binds tighter than XOR, so this is buffer char XOR (i times
            // decodeKey) XOR xorKey, computed as a long. The cast keeps only the low 16 bits. At i
            // = 0 the product is 0, so the first char is just the buffer char XOR xorKey.
            chars[i] = (char)(encodedChars[start + i] ^ (i) * decodeKey ^ xorKey);
            i++;
            // Same value on every pass; with a length of 0 the loop body never runs and
            // decodeIndex keeps its earlier value.
            decodeIndex = (decodeState + 91) % 128;
        }
        final String s = new String(chars);
        // Runs once per call, even for a length of 0, so the state always drops by 2 per call.
        decodeState = (decodeIndex + 35) % 128;
        return s;
    }

    // Rethrows the original throwable unchanged, checked or not
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        // The cast to T is erased and never checked, so the original throwable, checked or not,
        // propagates as is. The declared RuntimeException return type lets callers write throw
        // rethrow(t) so the compiler sees the block end in a throw.
        throw (T) thrown;
    }


    /**
     * Each field is assigned once in the static block, so Java's class initialisation guarantees
     * readers see the decoded value. The fields are public and not final, so any class can still
     * overwrite them later.
     */
    public static String encodedText001;
    public static String encodedText002;
    public static String encodedText003;
    public static String encodedText004;
    public static String encodedText005;
    public static String encodedText006;
    public static String encodedText007;
    public static String encodedText008;
    public static String encodedText009;
    public static String encodedText010;
    public static String encodedText011;
    public static String encodedText012;
    public static String encodedText013;
    public static String encodedText014;
    public static String encodedText015;
    public static String encodedText016;
    public static String encodedText017;
    public static String encodedText018;
    public static String encodedText019;
    public static String encodedText020;
    public static String encodedText021;
    public static String encodedText022;
    public static String encodedText023;
    public static String encodedText024;
    public static String encodedText025;
    public static String encodedText026;
    public static String encodedText027;
    public static String encodedText028;
    public static String encodedText029;
    public static String encodedText030;
    public static String encodedText031;
    public static String encodedText032;
    public static String encodedText033;
    public static String encodedText034;
    public static String encodedText035;
    public static String encodedText036;
    public static String encodedText037;
    public static String encodedText038;
    public static String encodedText039;
    public static String encodedText040;
    public static String encodedText041;
    public static String encodedText042;
    public static String encodedText043;
    public static String encodedText044;
    public static String encodedText045;
    public static String encodedText046;
    public static String encodedText047;
    public static String encodedText048;
    public static String encodedText049;
    public static String encodedText050;
    public static String encodedText051;
    public static String encodedText052;
    public static String encodedText053;
    public static String encodedText054;
    public static String encodedText055;
    public static String encodedText056;
    public static String encodedText057;
    public static String encodedText058;
    public static String encodedText059;
    public static String encodedText060;
    public static String encodedText061;
    public static String encodedText062;
    public static String encodedText063;
    public static String encodedText064;
    public static String encodedText065;
    public static String encodedText066;
    public static String encodedText067;
    public static String encodedText068;
    public static String encodedText069;
    public static String encodedText070;
    public static String encodedText071;
    public static String encodedText072;
    public static String encodedText073;
    public static String encodedText074;
    public static String encodedText075;
    public static String encodedText076;
    public static String encodedText077;
    public static String encodedText078;
    public static String encodedText079;
    public static String encodedText080;
    public static String encodedText081;
    public static String encodedText082;
    public static String encodedText083;

    // Named strings other classes read. Their data is not among the encoded text above, so they
    // are declared here without a value; the class stops in its initialiser before any is read.
    public static String EVENT_BROADCAST;
    public static String EVENT_RECEIVER_READY;
    public static String RETRY_EVENT;
    public static String NETWORK_AVAILABLE_ACTION;
    public static String NETWORK_UNAVAILABLE_ACTION;
    public static String KEY_EVENT_TIME;
    public static String KEY_FIRST_SOURCE;
    public static String KEY_ORIGIN;
    public static String KEY_ORIGIN_ID;
    public static String KEY_SOURCE;
    public static String connectorVersionKey;
    public static String sdkVersionKey;
}
