/*
 * Delivers intents to receivers registered inside the process, in the manner of a local broadcast
 * manager. register indexes each receiver by its filters and each filter by its actions.
 * dispatchIntent looks up the intent's action and matches it against those filters. It queues the
 * matches as a PendingBroadcast and posts message 1 to a DispatchHandler on the main looper, which
 * calls onReceive later. The maps and the pending queue are guarded by the receiverFilters
 * monitor, which DispatchHandler also takes. dispatchIntent does nothing until TracebackFacade
 * reports it is initialized.
 */
package com.dralatec.traceback.attribution;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public final class BroadcastRouter {
    /**
     * Receiver to every filter it registered, used by unregister to find which action lists to
     * clean; registering the same filter again adds a duplicate entry.
     */
    final HashMap<BroadcastReceiver, ArrayList<IntentFilter>> receiverFilters;
    /**
     * Matched broadcasts waiting for DispatchHandler; appended under the receiverFilters lock and
     * drained by the handler under the same lock.
     */
    final ArrayList<PendingBroadcast> pendingBroadcasts;
    /**
     * Action string to every receiver/filter pair listing that action; an action left with no
     * pairs is removed, so its lookup returns null.
     */
    private final HashMap<String, ArrayList<ReceiverFilter>> actionReceivers;
    /**
     * Guards creation of the singleton only; registrations and dispatch use the receiverFilters
     * monitor instead.
     */
    private static final Object lock;
    private final Handler handler;
    private static BroadcastRouter instance;
    private static int counter;
    private static int cursor;
    private static char[] keyChars;
    private static long serialKey = 4435505363526645283L;
    final Context context;

    static {
        counter = 1;
        keyChars = new char[]{};
        lock = new Object();
        int state = cursor + 121;
        counter = state % 128;
        if (state % 2 == 0) {
            int unused = 88 / 0;
        }
    }

    private BroadcastRouter(Context context) {
        this.receiverFilters = new HashMap<>();
        this.actionReceivers = new HashMap<>();
        this.pendingBroadcasts = new ArrayList<>();
        this.context = context;

        // Delivery is bound to the main looper, so onReceive runs on the main thread whichever
        // thread called dispatchIntent.
        this.handler = new DispatchHandler(this, context.getMainLooper());
    }

    public static BroadcastRouter getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                // Holding the application context keeps the singleton from retaining whatever
                // activity or service context the first caller passed.
                instance = new BroadcastRouter(context.getApplicationContext());
            }
            return instance;
        }
    }

    public final void register(BroadcastReceiver broadcastReceiver, IntentFilter intentFilter) {
        synchronized (receiverFilters) {
            // One ReceiverFilter object is shared by every action of this filter, so its handled
            // flag can keep it from being collected twice in one dispatch.
            ReceiverFilter receiverFilter = new ReceiverFilter(intentFilter, broadcastReceiver);
            ArrayList<IntentFilter> list = receiverFilters.get(broadcastReceiver);
            if (list == null) {
                list = new ArrayList<IntentFilter>(1);
                receiverFilters.put(broadcastReceiver, list);
            }
            list.add(intentFilter);
            // A filter with no actions is stored for the receiver but is never reached by
            // dispatchIntent, which looks pairs up by action.
            for (int i = 0; i < intentFilter.countActions(); ++i) {
                final String action = intentFilter.getAction(i);
                ArrayList<ReceiverFilter> list2 = actionReceivers.get(action);
                if (list2 == null) {
                    list2 = new ArrayList<>(1);
                    actionReceivers.put(action, list2);
                }
                list2.add(receiverFilter);
            }
        }
    }

    public final void unregister(BroadcastReceiver broadcastReceiver) {
        synchronized (receiverFilters) {
            // A receiver that is not registered returns here with no change, so a second
            // unregister call does nothing.
            final ArrayList<IntentFilter> list = receiverFilters.remove(broadcastReceiver);
            if (list == null) {
                return;
            }
            for (int i = 0; i < list.size(); ++i) {
                final IntentFilter intentFilter = list.get(i);
                for (int j = 0; j < intentFilter.countActions(); ++j) {
                    final String action = intentFilter.getAction(j);
                    final ArrayList<ReceiverFilter> list2 = actionReceivers.get(action);
                    if (list2 != null) {
                        for (int k = 0; k < list2.size(); ++k) {
                            // Compared by identity, so every pair for this receiver is dropped; k
                            // is decremented after removal so the element shifted into slot k is
                            // also checked.
                            if (list2.get(k).receiver == broadcastReceiver) {
                                list2.remove(k);
                                --k;
                            }
                        }
                        if (list2.size() <= 0) {
                            actionReceivers.remove(action);
                        }
                    }
                }
            }
        }
    }

    public final void unregisterAll() {
        synchronized (this.receiverFilters) {
            // Keys are copied first because unregister removes from receiverFilters during the
            // loop; the monitor is reentrant, so the nested synchronized block in unregister does
            // not block.
            final ArrayList<BroadcastReceiver> list = new ArrayList<>(this.receiverFilters.keySet());
            for (final BroadcastReceiver broadcastReceiver : list) {
                this.unregister(broadcastReceiver);
            }
        }
    }

    public final boolean dispatchIntent(final Intent intent) {
        // Serves as the log tag and as the logTag argument passed to IntentFilter.match.
        final String s = decodeLiteral(0, 21, '\0').intern();
        if (!TracebackFacade.getInstance().isInitialized()) {
            return false;
        }
        synchronized (this.receiverFilters) {
            final String action = intent.getAction();
            final String resolveTypeIfNeeded = intent.resolveTypeIfNeeded(this.context.getContentResolver());
            final Uri data = intent.getData();
            final String scheme = intent.getScheme();
            final Set<String> categories = intent.getCategories();
            // Intent.FLAG_DEBUG_LOG_RESOLUTION
            final boolean b = (intent.getFlags() & 0x8) != 0;
            // When the intent carries that flag, each matching step is written to the verbose log.
            if (b) {
                Log.v(s, decodeLiteral(21, 15, '\0').intern() + resolveTypeIfNeeded + decodeLiteral(36, 8, '\u56b7').intern() + scheme + decodeLiteral(44, 11, '\0').intern() + intent);
            }
            // Only filters that list the intent's exact action are considered; the remaining
            // criteria are checked by IntentFilter.match.
            final ArrayList<ReceiverFilter> list = this.actionReceivers.get(intent.getAction());
            if (list != null) {
                if (b) {
                    Log.v(s, decodeLiteral(55, 13, '\0').intern() + list);
                }
                ArrayList<ReceiverFilter> list2 = null;
                for (int i = 0; i < list.size(); ++i) {
                    final ReceiverFilter receiverFilter = list.get(i);
                    if (b) {
                        Log.v(s, decodeLiteral(68, 24, '\0').intern() + receiverFilter.filter);
                    }
                    // A pair already collected in this dispatch is skipped, which happens when its
                    // filter lists the same action more than once.
                    if (receiverFilter.handled) {
                        if (b) {
                            Log.v(s, decodeLiteral(92, 31, '\0').intern());
                        }
                    } else {
                        final int match = receiverFilter.filter.match(action, resolveTypeIfNeeded, scheme, data, categories, s);
                        // Non-negative results are match categories; negative ones are the
                        // NO_MATCH codes handled in the switch below, used only for logging.
                        if (match >= 0) {
                            if (b) {
                                Log.v(s, decodeLiteral(123, 27, '\0').intern() + Integer.toHexString(match));
                            }
                            if (list2 == null) {
                                list2 = new ArrayList<ReceiverFilter>();
                            }
                            list2.add(receiverFilter);
                            receiverFilter.handled = true;
                        } else if (b) {
                            String s2 = null;
                            switch (match) {
                                case IntentFilter.NO_MATCH_CATEGORY:  s2 = decodeLiteral(156, 8, '\0').intern();
                                    break;
                                case IntentFilter.NO_MATCH_ACTION:  s2 = decodeLiteral(150, 6, '\0').intern();
                                    break;
                                case IntentFilter.NO_MATCH_DATA:  s2 = decodeLiteral(164, 4, '\u39b8').intern();
                                    break;
                                case IntentFilter.NO_MATCH_TYPE:  s2 = decodeLiteral(168, 4, '\uccdf').intern();
                                    break;
                                default:  s2 = decodeLiteral(172, 14, '\0').intern();
                                    break;
                            }
                            Log.v(s, decodeLiteral(186, 24, '\ucccf').intern() + s2);
                        }
                    }
                }
                if (list2 != null) {
                    // Flags are cleared before returning so the next dispatch starts with every
                    // pair unmarked.
                    for (int j = 0; j < list2.size(); ++j) {
                        list2.get(j).handled = false;
                    }
                    this.pendingBroadcasts.add(new PendingBroadcast(intent, list2));
                    // One waiting message is enough because the handler drains the whole queue, so
                    // a second one is not posted.
                    if (!this.handler.hasMessages(1)) {
                        this.handler.sendEmptyMessage(1);
                    }
                    // True means at least one receiver matched and delivery is queued, not that
                    // onReceive has already run.
                    return true;
                }
            }
            return false;
        }
    }

    // Decodes an obfuscated string from keyChars starting at the given offset.
    private static String decodeLiteral(int offset, int length, char key)
    {
        // On the path taken when the state is odd, each output char is key XOR keyChars[offset +
        // i] XOR i times serialKey, narrowed to char.
        char[] chars = new char[length];
        int i = 0;
        while (i < length) {
            int state = cursor + 103;
            counter = state % 128;
            if (state % 2 == 0) {
                chars[i] = (char) (key | keyChars[offset - i] * (i - serialKey));
                i += 99;
                continue;
            }
            chars[i] = (char) (key ^ keyChars[offset + i] ^ i * serialKey);
            i++;
        }
        String constant = new String(chars);
        int state = cursor + 65;
        counter = state % 128;
        if (state % 2 == 0) {
            int unused = ((Object[]) null).length;
        }
        return constant;
    }

    /**
     * Intent paired with the receivers it matched at dispatch time; the handler delivers to
     * exactly this list, so later register or unregister calls do not change who receives it.
     */
    static final class PendingBroadcast {
        final Intent intent;
        final ArrayList<ReceiverFilter> receivers;

        PendingBroadcast(Intent intent, ArrayList<ReceiverFilter> receivers) {
            this.intent = intent;
            this.receivers = receivers;
        }
    }

	/**
	 * One receiver bound to one filter, the unit that action lists hold and dispatchIntent
	 * matches.
	 */
	static final class ReceiverFilter {
        private static long cipherKey = -8281826749454376439L;
        private static int cursor;
        private static int step = 1;
        final BroadcastReceiver receiver;
        /**
         * Scratch mark used only inside dispatchIntent while the receiverFilters lock is held; it
         * is false between dispatches.
         */
        boolean handled;
        final IntentFilter filter;

        ReceiverFilter(IntentFilter intentFilter, BroadcastReceiver broadcastReceiver) {
            this.filter = intentFilter;
            this.receiver = broadcastReceiver;
        }

        /**
         * Used when the debug log prints a whole action list, giving receiver and filter for each
         * entry.
         */
        @Override
        public final String toString() {
            final String text = new StringBuilder(128)
                    .append(decode("").intern()).append(receiver)
                    .append(decode("").intern())
                    .append(filter).append(decode("").intern()).toString();
            step = (cursor + 63) % 128;
            return text;
        }

        // Decodes an obfuscated string; the first four chars of the decoded data are the key.
        private static String decode(String encoded) {
            char[] chars = null;
            if (encoded != null) {
                int state = step + 107;
                cursor = state % 128;
                if (state % 2 == 0) {
                    chars = encoded.toCharArray();
                } else {
                    chars = encoded.toCharArray();
                    int unused = ((Object[]) null).length;
                }
            }
            // CharCipher.decode runs first with cipherKey; the loop then XORs each char from index
            // 4 with one of the first four chars, chosen by i mod 4, and with (i - 4) times
            // cipherKey.
            char[] decoded = CharCipher.decode(cipherKey, chars);
            for (int i = 4; i < decoded.length; i++) {
                decoded[i] = (char) (decoded[i] ^ decoded[i % 4] ^ (i - 4) * cipherKey);
            }
            String result = new String(decoded, 4, decoded.length - 4);
            cursor = (step + 33) % 128;
            return result;
        }
    }
}
