package com.dralatec.traceback.integrations.smaato;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewParent;

import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.CallbackSafeRunnable;
import com.dralatec.traceback.DralatecConnector;
import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.attribution.Constants;
import com.dralatec.traceback.attribution.TraceUtils;
import com.smaato.soma.BaseView;
import com.smaato.soma.internal.ReceivedBanner;
import com.smaato.soma.internal.views.CustomWebView;
import com.smaato.soma.video.VASTView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the Smaato ad listeners. An integration asks the library (through the agent) to watch
 * the SDK's views or activities; the library answers with local events named EVENT_INTG_*, whose
 * objects are the SDK's views or activities. The integration reads the ad data from them and
 * posts the library's ad events (EVENT_AD_*), which AdEventDispatcher handles.
 */
abstract class AbstractIntegration implements DralatecConnector.AdIntegration {
    final String EVENT_INTG_AD_DISPLAYED = "com.dralatec.traceback.intg.AD_DISPLAYED";
    final String EVENT_INTG_AD_CLICKED = "com.dralatec.traceback.intg.AD_CLICKED";
    final String EVENT_INTG_AD_CLOSED = "com.dralatec.traceback.intg.AD_CLOSED";
    final String EVENT_AD_DISPLAYED = Constants.EVENT_AD_SHOWN;
    final String EVENT_AD_CLICKED = Constants.EVENT_AD_CLICKED;
    final String EVENT_AD_CLOSED = Constants.EVENT_AD_CLOSED;
    final String EVENT_IMP_EXTRA = Constants.EVENT_AD_IMPRESSION;
    final String EVENT_CLICK_EXTRA = Constants.EVENT_DIRECT_DISPATCH;
    final String EVENT_VIDEO_STARTED = Constants.EVENT_AD_STARTED;
    final String EVENT_VIDEO_COMPLETED = Constants.EVENT_AD_COMPLETED;
    final String EVENT_KEY_CLICK_URL = "click_url";
    final String EVENT_KEY_DESTINATION_URL = "destination_url";

    private final DralatecConnector connector;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<LocalEvent> registered = new ArrayList<>();

    AbstractIntegration(DralatecConnector connector) {
        this.connector = connector;
    }

    final IAgent getAgent() {
        return connector.getAgent();
    }

    final DralatecConnector getConnector() {
        return connector;
    }

    final void registerForEvent(String event, LocalEvent handler) {
        TraceUtils.registerLocalEvent(connector.getContext(), event, handler);
        registered.add(handler);
    }

    /** The object at index in a local event's objects, or null if there is none. */
    final Object getParam(int index, Object[] params) {
        return params != null && index >= 0 && index < params.length ? params[index] : null;
    }

    final void postOnMainThread(Runnable task) {
        mainHandler.post(task);
    }

    /** Runs an SDK callback's follow-up on the connector thread, off the SDK's own thread. */
    final void onCallbackReceived(CallbackSafeRunnable task) {
        getAgent().getConnectorHandler().post(task);
    }

    final void sendEvent(String event, JSONObject params) {
        LocalEventManager.post(connector.getContext(), event, params);
    }

    final void sendEvent(String event, JSONObject params, Advertising.AdType type, CustomWebView view) {
        JSONObject data = getAgent().copyJSONObject(params, true);
        try {
            data.put(Constants.KEY_AD_TYPE, type.getValue());
            if (view != null) {
                data.put(Constants.KEY_AD_ID, Integer.toHexString(view.hashCode()));
            }
        } catch (JSONException e) {
            getAgent().sendErrorForIntegration(connector.getConnectorName(), "sendEvent", e.getMessage(), e);
            return;
        }
        sendEvent(event, data);
    }

    /** Leaving the app from an ad is its click. */
    final void reportLeaveActivity(JSONObject params, Advertising.AdType type, CustomWebView view) {
        sendEvent(EVENT_AD_CLICKED, params, type, view);
    }

    final JSONObject buildEventParams(JSONObject params, Advertising.AdType type, VASTView view) {
        JSONObject data = getAgent().copyJSONObject(params, true);
        try {
            data.put(Constants.KEY_AD_TYPE, type != null ? type.getValue() : Advertising.AdType.VIDEO.getValue());
            if (view != null) {
                data.put(Constants.KEY_AD_ID, Integer.toHexString(view.hashCode()));
            }
        } catch (JSONException e) {
            getAgent().sendErrorForIntegration(connector.getConnectorName(), "buildEventParams", e.getMessage(), e);
        }
        return data;
    }

    /** The link and its advertised package (the link's id parameter, if any). */
    final JSONObject buildUrlJson(String url, String idParameter) throws JSONException {
        JSONObject json = new JSONObject();
        json.put(Constants.KEY_LINK, url);
        String id = getAgent().getQueryParameter(url, idParameter);
        if (id != null) {
            json.put(Constants.KEY_TARGET_PACKAGE, id);
        }
        return json;
    }

    /** The SDK ad view that holds the web view. */
    final BaseView findBaseView(CustomWebView view) {
        ViewParent parent = view == null ? null : view.getParent();
        while (parent instanceof View) {
            if (parent instanceof BaseView) {
                return (BaseView) parent;
            }
            parent = parent.getParent();
        }
        return null;
    }

    final boolean isRelevantView(CustomWebView view) {
        return findBaseView(view) != null;
    }

    final boolean hasBannerView(CustomWebView view) {
        return findReceivedBanner(view) != null;
    }

    /** The banner the SDK received for the ad view, read from the view's field of that type. */
    final ReceivedBanner findReceivedBanner(CustomWebView view) {
        BaseView baseView = findBaseView(view);
        if (baseView == null) {
            return null;
        }
        try {
            Field field = getAgent().getFirstFieldOfType(BaseView.class, ReceivedBanner.class);
            return field == null ? null : (ReceivedBanner) field.get(baseView);
        } catch (Exception e) {
            getAgent().sendErrorForIntegration(connector.getConnectorName(), "findReceivedBanner", e.getMessage(), e);
            return null;
        }
    }

    final JSONObject buildBannerJson(ReceivedBanner banner) {
        JSONObject json = new JSONObject();
        if (banner == null) {
            return json;
        }
        try {
            json.put(Constants.KEY_TARGET_LINK, banner.getClickUrl());
        } catch (JSONException e) {
            getAgent().sendErrorForIntegration(connector.getConnectorName(), "buildBannerJson", e.getMessage(), e);
        }
        return json;
    }

    /** The rich media markup of a banner, under the given key. */
    final JSONObject parseRichMedia(String richMedia, String key) {
        JSONObject json = new JSONObject();
        if (richMedia != null) {
            try {
                json.put(key, richMedia);
            } catch (JSONException e) {
                getAgent().sendErrorForIntegration(connector.getConnectorName(), "parseRichMedia", e.getMessage(), e);
            }
        }
        return json;
    }
}
