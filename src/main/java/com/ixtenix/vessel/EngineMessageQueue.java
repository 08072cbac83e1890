/*
 * Static, process-wide gate. While the running flag is set, sendMessage forwards straight to the
 * registered callback; otherwise it appends to a list. engineResumed flushes that list in arrival
 * order. The callback has to be registered before anything is delivered.
 */
package com.ixtenix.vessel;

import java.util.ArrayList;
import java.util.List;

/**
 * Caches messages sent while the engine is paused and dispatches them once it is resumed.
 */
public class EngineMessageQueue {
    private static EngineMessageCallback mEngineMessageCallback;
    private static volatile boolean mEngineRunning;
    private static volatile List<EngineMessage> mEngineMessageQueue = new ArrayList<>();

    public static void setEngineMessageCallback(EngineMessageCallback engineMessageCallback) {
        mEngineMessageCallback = engineMessageCallback;
    }

    public static void enginePaused() {
        mEngineRunning = false;
    }

    /**
     * An early return while already running means the queue is flushed only on a change from
     * paused to running.
     */
    public static synchronized void engineResumed() {
        if (mEngineRunning) {
            return;
        }
        mEngineRunning = true;

        dispatchQueuedMessages();
    }

    public static synchronized void sendMessage(final String className, final String methodName, final String jsonPayload) {
        if (mEngineRunning) {
            mEngineMessageCallback.sendEngineMessage(className, methodName, jsonPayload);
        } else {
            // engine paused, cache the message until it is resumed
            mEngineMessageQueue.add(new EngineMessage(className, methodName, jsonPayload));
        }
    }

    /**
     * Runs under engineResumed's lock, so a concurrent sendMessage waits and can't append during
     * the loop and then be lost by clear.
     */
    private static void dispatchQueuedMessages() {
        for (EngineMessage message : mEngineMessageQueue) {
            mEngineMessageCallback.sendEngineMessage(message.className, message.methodName, message.jsonPayload);
        }
        mEngineMessageQueue.clear();
    }

    private static class EngineMessage {
        String className;
        String methodName;
        String jsonPayload;

        EngineMessage(final String className, final String methodName, final String jsonPayload) {
            this.className = className;
            this.methodName = methodName;
            this.jsonPayload = jsonPayload;
        }
    }
}
