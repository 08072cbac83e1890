/*
 * Runnable posted by AdEventDispatcher.resolveAdvertiserIdAndRecord with a 5 ms delay. When it
 * runs, it sends the stored payload through the owner's dispatchEvent under a fixed name. It holds
 * a reference to the same JSON object, not a copy.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.SafeRunnable;

import org.json.JSONObject;

final class DelayedAdEvent extends SafeRunnable {


    DelayedAdEvent(AdEventDispatcher owner, JSONObject eventData) {
        this.owner = owner;
        this.eventData = eventData;
    }

    /**
     * Runs on whichever looper the posting Handler was bound to.
     */
    @Override
    public void safeRun() {
        AdEventDispatcher sender = this.owner;
        sender.dispatchEvent(decode(9, '\0', 0).intern(), eventData);
    }

    private AdEventDispatcher owner;
    private JSONObject eventData;

    private static final long xorKey = 6341987483437505793L;
    private static char[] decodeTable = {};

    private static String decode(int length, char key,
                                 int offset) {
        char[] chars = new char[length];
        for (int index = 0; index < length; index++) {
            chars[index] =
                    (char)(decodeTable[offset + index] ^ index * xorKey ^ key);
        }
        String result = new String(chars);
        return result;
    }
}
