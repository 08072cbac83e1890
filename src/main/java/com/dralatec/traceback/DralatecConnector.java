package com.dralatec.traceback;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the SDK connectors: holds the context and the agent, the ad listeners the connector
 * installs, and the utility scripts it loads through the agent.
 */
public abstract class DralatecConnector implements IConnector {

    /** An ad listener of a connector: registers its local events and installs its view listeners. */
    public interface AdIntegration {
        void setupListeners();

        void register();

        void destroy();
    }

    private final Context context;
    private final IAgent agent;
    private final List<AdIntegration> adListeners = new ArrayList<>();
    private String utilsJs;
    private String utilsFunction;

    protected DralatecConnector(Context context, IAgent agent) {
        this.context = context;
        this.agent = agent;
    }

    public final IAgent getAgent() {
        return agent;
    }

    public final Context getContext() {
        return context;
    }

    /** Registers the listener's events, then lets it install its view listeners. */
    public final void addAdListener(AdIntegration listener) {
        synchronized (adListeners) {
            adListeners.add(listener);
        }
        listener.register();
        listener.setupListeners();
    }

    /**
     * Asks the agent for the connector's utility script (name, with params); the script, now or
     * when it arrives, is kept with the name of the function to call in it.
     */
    public final void loadUtilsJs(String name, String params, String function) {
        synchronized (this) {
            utilsFunction = function;
        }
        String js = agent.getUtilsJs(name, params, new OnValueReceivedListener() {
            @Override
            public void onValueReceived(String key, String value) {
                if (value != null) {
                    setUtilsJs(value);
                }
            }
        });
        if (js != null) {
            setUtilsJs(js);
        }
    }

    private synchronized void setUtilsJs(String js) {
        utilsJs = js;
    }

    public final synchronized String getUtilsJs() {
        return utilsJs;
    }

    public final synchronized String getUtilsFunction() {
        return utilsFunction;
    }

    @Override
    public void shutdown() {
        List<AdIntegration> listeners;
        synchronized (adListeners) {
            listeners = new ArrayList<>(adListeners);
            adListeners.clear();
        }
        for (AdIntegration listener : listeners) {
            listener.destroy();
        }
    }
}
