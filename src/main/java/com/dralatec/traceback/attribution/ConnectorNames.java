package com.dralatec.traceback.attribution;

/**
 * Names of the connectors ConnectorLoadTask looks for. Its loop runs to 53, a list this code
 * does not hold; the connectors present here are these two.
 */
final class ConnectorNames {
    static final String[] names = {"Chartboost", "Smaato"};

    private ConnectorNames() {
    }
}
