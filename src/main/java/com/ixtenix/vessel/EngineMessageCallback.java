/*
 * Sink through which EngineMessageQueue delivers each engine message.
 */
package com.ixtenix.vessel;

public interface EngineMessageCallback {
    void sendEngineMessage(final String className, final String methodName, final String jsonPayload);
}
