package com.dralatec.traceback;

/**
 * A SafeRunnable that runs an SDK callback's follow-up work, handed to the connector that
 * received the callback.
 */
public abstract class CallbackSafeRunnable extends SafeRunnable {
}
