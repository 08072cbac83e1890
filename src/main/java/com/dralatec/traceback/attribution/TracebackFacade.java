/*
 * Keeps one facade, which owns one EventTracker, and one agent per process, both made lazily under
 * the class lock. The static start picks a tracking path depending on whether a user id is given.
 * The package-private methods forward the agent's requests to the tracker one to one.
 */
package com.dralatec.traceback.attribution;

import android.app.Activity;

import com.dralatec.traceback.EventExpander;
import com.dralatec.traceback.FieldGetter;
import com.dralatec.traceback.FrameListener;
import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.JsContext;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;
import com.dralatec.traceback.OnValueReceivedListener;
import com.dralatec.traceback.ViewFilter;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;

/**
 * The one tracker of the process and the one agent, and what the agent's calls mean for the
 * tracker: each instruction kind goes to the matching EventTracker call.
 */
public final class TracebackFacade {
    /**
     * Made on the first getInstance call and kept for the life of the process.
     */
    private static TracebackFacade instance;
    /**
     * Shared with TrackingStarter through agentFor, so both get the same agent object.
     */
    private static TracebackAgentImpl agent;
    private final EventTracker tracker;

    private TracebackFacade() {
        this.tracker = new EventTracker();
    }

    /**
     * Synchronized so two threads racing on the first call cannot build two trackers.
     */
    public static synchronized TracebackFacade getInstance() {
        if (instance == null) {
            instance = new TracebackFacade();
        }
        return instance;
    }

    /** Starts tracking for the activity's app; the user id is fetched if none is given. */
    public static void start(Activity activity, String appKey, String userId) {
        EventTracker tracker = getInstance().tracker;
        // A null user id takes the path that fetches the id; any other value, an empty string
        // included, is used as given.
        if (userId == null) {
            tracker.startTrackingWithUid(activity, appKey, true);
        } else {
            tracker.startTracking(activity, appKey, userId, true);
        }
    }

    public static IAgent getAgent(Activity activity) {
        return agentFor(ActivityTracker2.getInstance(activity.getApplication(), activity));
    }

    /**
     * Only the first call's ActivityTracker2 is used. Later calls return the existing agent and
     * ignore their argument.
     */
    static synchronized TracebackAgentImpl agentFor(ActivityTracker2 activities) {
        if (agent == null) {
            agent = new TracebackAgentImpl(activities);
        }
        return agent;
    }

    public EventTracker getTracker() {
        return tracker;
    }

    final boolean isEnabled() {
        return tracker.isEnabled();
    }

    final boolean isInitialized() {
        // Reads the tracker's field directly rather than going through a method; it becomes true
        // when TrackingStarter calls markInitialized.
        return tracker.initialized;
    }

    final void trackEvent(JSONObject instruction) {
        // A null expander marks a plain event; trackExpandedEvent sends the same instruction with
        // an expander.
        tracker.sendEvent(instruction, null);
    }

    final void trackExpandedEvent(JSONObject instruction, EventExpander expander) {
        tracker.sendEvent(instruction, expander);
    }

    final void trackSession(JSONObject instruction) {
        tracker.sendSession(instruction);
    }

    final void trackDeviceInfo(JSONObject instruction) {
        tracker.sendDeviceInfo(instruction);
    }

    final void trackUserInfo(JSONObject instruction) {
        tracker.sendUserInfo(instruction);
    }

    final void trackAppInfo(JSONObject instruction) {
        tracker.sendAppInfo(instruction);
    }

    final void trackViewTree(JSONObject instruction, ViewFilter filter) {
        tracker.sendView(instruction, filter);
    }

    final void trackScreen(JSONObject instruction) {
        // Screen instructions go to the tracker's lifecycle sender, not a separate screen call.
        tracker.sendLifecycle(instruction);
    }

    final void addFrameListener(FrameListener listener) {
        tracker.addFrameListener(listener);
    }

    final void removeFrameListener(FrameListener listener) {
        tracker.removeFrameListener(listener);
    }

    /**
     * Both JS getters return a String and also take a listener for the value.
     */
    final String getUtilsJs(String name, String params, OnValueReceivedListener listener) {
        return tracker.getStoredValue(name, params, listener);
    }

    final String getWebViewJs(String webViewId, String params, OnValueReceivedListener listener) {
        return tracker.getValue(webViewId, params, listener);
    }

    final JsContext createJsContext(String name) {
        return tracker.createJsContext(name);
    }

    final <T> ObjectField<T> wrapField(Field field, Object target) {
        return tracker.createObjectField(field, target);
    }

    /**
     * Searches from target through the tracker; see ObjectFieldFactory.findField for how depth and
     * recursive bound the walk.
     */
    final <T> ObjectField<T> createObjectField(Object target, ObjectFieldChecker checker, FieldGetter getter,
                                               List<String> packages, int depth, boolean recursive) {
        return tracker.createObjectFieldWithChecker(target, checker, getter, packages, depth, recursive);
    }

    final JSONObject getSessionInfo() {
        return tracker.getSessionData();
    }
}
