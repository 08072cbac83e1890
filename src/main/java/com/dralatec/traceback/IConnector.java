package com.dralatec.traceback;

import java.io.UnsupportedEncodingException;

/**
 * A connector to an outside ad or attribution SDK, loaded by name at start and initialised on
 * the connector thread.
 */
public interface IConnector {
    void initialize() throws UnsupportedEncodingException;

    void shutdown();

    String getConnectorName();

    String getConnectorDisplayName();

    String getConnectorVersion();

    String getSdkVersion();

    String getMinAgentVersion();

    String getMinSdkVersion();

    String getMaxSdkVersion();
}
