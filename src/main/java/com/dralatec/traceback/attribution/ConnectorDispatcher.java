/*
 * Turns connector instructions into typed events: each dispatch method tags its instruction with a
 * kind and hands it to EventDispatcher.dispatchWithExpansion, while dispatchView instead attaches
 * a layout listener to the current activity's decor view so each laid-out view becomes its own
 * view event. Only the activity tracker and event dispatcher are kept; frame listeners go straight
 * to FrameDispatcher.
 */
package com.dralatec.traceback.attribution;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.dralatec.traceback.EventExpander;
import com.dralatec.traceback.FrameListener;
import com.dralatec.traceback.ViewFilter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends on what the connectors hand the library (through IAgent and ConnectorManager): each
 * instruction goes out as an event of its kind through the EventDispatcher, expanded by the
 * registered expanders; a view instruction watches the layout of the current activity and sends
 * each laid-out view its filter accepts; frame listeners get the drawn frames.
 */
final class ConnectorDispatcher {
    /**
     * Kind strings handed with each event to dispatchWithExpansion, telling the events apart.
     */
    static final String KIND_EVENT = "event";
    static final String KIND_SESSION = "session";
    static final String KIND_USER = "user";
    static final String KIND_DEVICE = "device";
    static final String KIND_LIFECYCLE = "lifecycle";
    static final String KIND_APP = "app";
    static final String KIND_VIEW = "view";
    static final String KIND_CUSTOM = "custom";

    private final ActivityTracker2 activities;
    private final EventDispatcher events;

    /**
     * Context, client and config are accepted but not kept; only activities and events are used.
     */
    ConnectorDispatcher(Context context, HttpClient client, RemoteConfig config, ActivityTracker2 activities,
                        EventDispatcher events) {
        this.activities = activities;
        this.events = events;
    }

    final void dispatchEvent(JSONObject instruction, EventExpander expander) {
        // The expander is added before sending so it can already apply to this event.
        if (expander != null) {
            events.addExpander(expander);
        }
        // A null instruction is sent as an empty session event, not an ordinary event.
        send(instruction == null ? KIND_SESSION : KIND_EVENT, instruction);
    }

    final void dispatchUserInfo(JSONObject instruction) {
        send(KIND_USER, instruction);
    }

    final void dispatchDeviceInfo(JSONObject instruction) {
        send(KIND_DEVICE, instruction);
    }

    final void dispatchLifecycle(JSONObject instruction) {
        send(KIND_LIFECYCLE, instruction);
    }

    final void dispatchAppInfo(JSONObject instruction) {
        send(KIND_APP, instruction);
    }

    final void dispatchCustom(JSONObject instruction) {
        send(KIND_CUSTOM, instruction);
    }

    final void dispatchView(JSONObject instruction, ViewFilter filter) {
        Activity activity = activities.getCurrentActivity();
        // With no current activity the instruction is dropped, not kept for a later activity.
        if (activity == null) {
            return;
        }
        View root = activity.getWindow().getDecorView();
        // Each call adds one more layout listener to the decor view and none is removed here, so
        // repeated calls stack watchers.
        root.addOnLayoutChangeListener(new LayoutChangeListener(new LayoutWatcher(instruction, filter)));
    }

    final void addFrameListener(FrameListener listener) {
        FrameDispatcher.add(listener);
    }

    final void removeFrameListener(FrameListener listener) {
        FrameDispatcher.remove(listener);
    }

    private void send(String kind, JSONObject instruction) {
        // A null instruction still goes out, as an empty object.
        events.dispatchWithExpansion(kind, instruction != null ? instruction : new JSONObject());
    }

    /** Sends a laid-out view of a view instruction, if the instruction's filter accepts it. */
    final class LayoutWatcher {
        private final JSONObject instruction;
        private final ViewFilter filter;

        LayoutWatcher(JSONObject instruction, ViewFilter filter) {
            this.instruction = instruction;
            this.filter = filter;
        }

        final void handleLayoutChange(View view) throws JSONException {
            // Per-view keys are put on the object copyJsonOptionally returns, and overwrite any
            // instruction keys of the same name.
            JSONObject data = JsonUtils.copyJsonOptionally(instruction, true);
            data.put("class", view.getClass().getName());
            data.put("id", view.getId());
            // Hex text of the hash code, e.g. 255 becomes ff.
            data.put("hash", Integer.toHexString(view.hashCode()));
            data.put("width", view.getWidth());
            data.put("height", view.getHeight());
            // The filter sees the instruction plus the view's class, id and size, so it can judge
            // on any of them.
            if (filter == null || filter.accept(data)) {
                send(KIND_VIEW, data);
            }
        }
    }
}
