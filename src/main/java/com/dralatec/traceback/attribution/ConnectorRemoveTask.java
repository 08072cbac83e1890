/*
 * Shuts down and drops each loaded connector whose name appears in the current excluded-key list;
 * ConnectorLoadTask's config listener posts this task to the connector handler on every config
 * result.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.IConnector;
import com.dralatec.traceback.SafeRunnable;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

final class ConnectorRemoveTask extends SafeRunnable {
    private ConnectorManager outer;
    private RemoteConfig config;

    ConnectorRemoveTask(ConnectorManager outer, RemoteConfig config) {
        this.outer = outer;
        this.config = config;
    }

    @Override
    public void safeRun() throws UnsupportedEncodingException {
        List<String> excludedConnectors = config.getExcludedKeys();

        // Matches are collected first and removed afterwards, and the inner loop walks a copy, so
        // the live list is never changed while it is being iterated.
        List<IConnector> toRemove = new ArrayList<>();
        for (String excluded : excludedConnectors) {
            for (IConnector connector : new ArrayList<>(outer.getConnectors())) {
                if (connector.getConnectorName().equals(excluded)) {
                    toRemove.add(connector);
                }
            }
        }

        for (IConnector connector : toRemove) {
            connector.shutdown();
            outer.getConnectors().remove(connector);
        }
    }
}
