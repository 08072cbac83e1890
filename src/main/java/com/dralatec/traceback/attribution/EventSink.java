package com.dralatec.traceback.attribution;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Receives the answer to a request PayloadBuilder sent: the JSON body on success, else the
 * response (null if none came). An EventSink also keeps the view listeners of the views it
 * reports on.
 */
abstract class EventSink {

    /** Told when a content view is attached or detached. */
    interface ViewListener {
        void onViewAttached(View view);

        void onViewDetached(View view);
    }

    private final List<ViewListener> viewListeners = new ArrayList<>();

    abstract void onEvent(JSONObject response);

    abstract void onResult(KeyedValue response);

    final void addViewListener(ViewListener listener) {
        synchronized (viewListeners) {
            viewListeners.add(listener);
        }
    }

    /** Adds a view listener to a sink; posted to the main thread. */
    static final class AddListenerTask implements Runnable {
        private final EventSink sink;
        private final ViewListener listener;

        AddListenerTask(EventSink sink, ViewListener listener) {
            this.sink = sink;
            this.listener = listener;
        }

        @Override
        public void run() {
            sink.addViewListener(listener);
        }
    }
}
