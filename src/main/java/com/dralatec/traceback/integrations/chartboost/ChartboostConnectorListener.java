package com.dralatec.traceback.integrations.chartboost;

import android.view.View;

import com.chartboost.sdk.Chartboost;
import com.dralatec.traceback.DralatecConnector;
import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.JsContext;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.attribution.Constants;
import com.dralatec.traceback.attribution.TraceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Chartboost ad listener. It asks the library to watch the views of the Chartboost SDK; when
 * one is shown it watches that view's layout, and on each layout runs the connector's utility
 * script on it. The script's result (ResultCallback) gathers in resultParams and is posted as
 * the library's ad-shown event.
 */
final class ChartboostConnectorListener implements DralatecConnector.AdIntegration {
    static final String EVENT_VIEW_SHOWN = "com.dralatec.traceback.intg.chartboost.VIEW_SHOWN";

    final JSONObject resultParams = new JSONObject();
    private final ChartboostConnector connector;
    private JsContext jsContext;

    ChartboostConnectorListener(ChartboostConnector connector) {
        this.connector = connector;
    }

    IAgent getAgent() {
        return connector.getAgent();
    }

    private JSONObject viewParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("package", Chartboost.class.getPackage().getName());
            params.put("event", EVENT_VIEW_SHOWN);
        } catch (JSONException e) {
            getAgent().sendErrorForIntegration(connector.getConnectorName(), "viewParams", e.getMessage(), e);
        }
        return params;
    }

    @Override
    public void setupListeners() {
        getAgent().setupViewListeners(viewParams());
    }

    @Override
    public void register() {
        TraceUtils.registerLocalEvent(connector.getContext(), EVENT_VIEW_SHOWN, new LocalEvent() {
            @Override
            public void onEvent(JSONObject payload, Object... objects) {
                if (objects.length > 0 && objects[0] instanceof View) {
                    getAgent().copyJSONEntries(payload, resultParams, true);
                    ((View) objects[0]).addOnLayoutChangeListener(new LayoutChangeListener(ChartboostConnectorListener.this));
                }
            }
        });
    }

    @Override
    public void destroy() {
        getAgent().removeViewListeners(viewParams());
    }

    /** Runs the utility script over the current data; with changed, the layout moved since. */
    void processEvents(boolean changed) {
        String script = connector.getUtilsJs();
        if (script == null) {
            return;
        }
        if (jsContext == null) {
            jsContext = getAgent().createJsContext(script);
        }
        jsContext.callFunction(new ResultCallback(this), connector.getUtilsFunction(), resultParams.toString(), changed);
    }

    /** Posts the gathered ad data as an ad-shown event. */
    void processResult() {
        JSONObject data = getAgent().copyJSONObject(resultParams, true);
        LocalEventManager.post(connector.getContext(), Constants.EVENT_AD_SHOWN, data);
    }
}
