/*
 * Lets subclasses do their work in safeRun while run catches any Throwable it throws, reports it
 * through ErrorLogger and LogUtils with the subclass's class name, and swallows failures of that
 * reporting too. Message text comes from decodeString, and the static counters index and
 * errorCount are updated on each call.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.LogUtils;

public abstract class SafeTaskRunnable implements Runnable {
    private static int index = 1;
    private static int errorCount = 0;
    private static long key0 = -3878740556186581543L;

    @Override
    public final void run() {
        int step = errorCount + 53;
        index = step % 128;
        int parity = step % 2;
        try {
            // Catching Throwable rather than Exception also covers errors such as OutOfMemoryError
            // from the subclass.
            safeRun();
        } catch (Throwable e) {
            // Reporting has its own try so a failure while logging cannot escape run.
            try {
                ErrorLogger.logErrorWithMessage(decodeString("").intern(), decodeString("").intern() + getClass().getName(), decodeString("").intern() + getClass().getName() + decodeString("").intern(), e);
                LogUtils.LogError(decodeString("").intern(), decodeString("").intern() + getClass().getName());
                LogUtils.LogError(decodeString("").intern(), decodeString("").intern(), e);
            } catch (Throwable ignored) {
            }
            return;
        }
        int next = errorCount + 115;
        index = next % 128;
        if (next % 2 == 0) {
            int length = ((Object[]) null).length;
        }
    }

    // Decodes a string whose first character is the key for the rest.
    private static String decodeString(String target) {
        Object source = target;
        int step = errorCount + 103;
        index = step % 128;
        if (step % 2 == 0) {
            ((SafeTaskRunnable) null).superHashCode();
            if (target != null) {
                source = target.toCharArray();
            }
        } else if (target != null) {
            source = target.toCharArray();
        }
        char[] chars = (char[]) source;
        // The first character acts only as key and is not copied, so the result is one character
        // shorter than the input.
        char key = chars[0];
        char[] decoded = new char[chars.length - 1];
        int pos = 1;
        while (!(pos >= chars.length)) {
            int next = errorCount + 9;
            index = next % 128;
            if (!(next % 2 == 0)) {
                // Each output character is the input character XORed with its position times the
                // key and with key0, then narrowed to a char.
                decoded[pos - 1] = (char) (chars[pos] ^ (((long) pos) * ((long) key)) ^ key0);
                pos++;
            } else {
                decoded[pos >> 1] = (char) (chars[pos] | (((long) pos) / ((long) key)) | key0);
                pos += 5;
            }
        }
        return new String(decoded);
    }

    /**
     * Subclasses may throw checked exceptions here because run catches and logs them.
     */
    public abstract void safeRun() throws Exception;

    private int superHashCode() {
        return super.hashCode();
    }
}
