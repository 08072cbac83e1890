/*
 * Calls initialize on one connector that ConnectorManager.loadConnector accepted; loadConnector
 * posts this task to the agent's connector handler so initialization runs there.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.IConnector;
import com.dralatec.traceback.SafeRunnable;

import java.io.UnsupportedEncodingException;

final class ConnectorInitTask extends SafeRunnable {
    private ConnectorManager outer;
    private IConnector connector;

    ConnectorInitTask(ConnectorManager outer, IConnector connector) {
        this.outer = outer;
        this.connector = connector;
    }

    @Override
    public void safeRun() throws UnsupportedEncodingException {
        connector.initialize();
    }
}
