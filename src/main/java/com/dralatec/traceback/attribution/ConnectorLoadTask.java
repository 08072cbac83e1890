/*
 * Runs on the main thread, posted by ConnectorManager.initOnce, and tries each entry of
 * ConnectorNames.names as a connector class through ConnectorManager.loadConnector, passing the
 * current excluded-key list. After every name is tried it runs the caller's callback, then
 * registers a config listener so each later config result posts a ConnectorRemoveTask to the
 * connector handler.
 */
package com.dralatec.traceback.attribution;

import android.content.Context;

import com.dralatec.traceback.SafeRunnable;
import com.dralatec.traceback.DralatecTraceback;

import java.util.List;

final class ConnectorLoadTask extends SafeRunnable {
    final ConnectorManager outer;
    private Context context;
    private Runnable callback;

    ConnectorLoadTask(ConnectorManager outer, Context context, Runnable callback) {
        this.outer = outer;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void safeRun() {
        List<String> excludedConnectors = outer.config.getExcludedKeys();

        String[] connectorNames = ConnectorNames.names;
        // Visits indices 0 through 52, so ConnectorNames.names must hold at least 53 entries.
        for (int i = 0; i < 53; i++) {
            String connectorName = connectorNames[i];
            // The class name joins the package of DralatecTraceback, a decoded piece, the
            // lowercased connector name, another decoded piece and the name as given; for the name
            // Foo the middle part is foo and the last is Foo.
            String connectorClsName = DralatecTraceback.class.getPackage().getName() +
                    decode("").intern() +
                    connectorName.toLowerCase() +
                    decode("").intern() + connectorName;
            ConnectorManager.loadConnector(outer, context, excludedConnectors, connectorName, connectorClsName);
        }


        callback.run();
        outer.config.addListener(new ResultCallback() {
            @Override
            public void onComplete(RemoteConfig config) {
                outer.agent.getConnectorHandler().post(
                        new ConnectorRemoveTask(outer, config));
            }
        });
    }

    private static final char key0 = '\u67dd';
    private static final char key1 = '\u824d';
    private static final char key2 = '\u77f4';
    private static final char key3 = '\u33bb';

    // Deciphers the string in two-character blocks; the first result character holds the length.
    private static String decode(String encoded) {
        char[] jval_test = encoded.toCharArray();

        char[] jval_ret = new char[jval_test.length];
        char[] jval_inpt = new char[2];
        int int_group = 0;
        while (int_group < jval_test.length) {
            jval_inpt[0] = jval_test[int_group];
            // Two chars are read per step, so encoded must have an even length.
            jval_inpt[1] = jval_test[int_group + 1];

            CharBlockDecipher.decryptBlock(jval_inpt, key0, key1, key2, key3);

            jval_ret[int_group] = jval_inpt[0];
            jval_ret[int_group + 1] = jval_inpt[1];
            int_group += 2;
        }
        return new String(jval_ret, 1, jval_ret[0]);
    }
}
