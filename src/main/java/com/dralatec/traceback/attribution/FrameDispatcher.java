/*
 * Keeps one shared list of frame listeners and at most one queued Choreographer callback. add
 * queues the callback on the main thread when none is queued. Each doFrame passes a JSON object
 * with the frame time to a copy of the list and then queues itself again. Once the list is found
 * empty, the callback stops and the next add starts it again.
 */
package com.dralatec.traceback.attribution;

import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

import com.dralatec.traceback.FrameListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands each drawn frame (its time) to the frame listeners of the connectors, through the main
 * thread's Choreographer, while there is a listener.
 */
final class FrameDispatcher implements Choreographer.FrameCallback {
    private static final FrameDispatcher INSTANCE = new FrameDispatcher();
    private final List<FrameListener> listeners = new ArrayList<>();
    /**
     * True from the time add queues a callback until a doFrame finds no listeners, so several adds
     * in a row queue only one callback.
     */
    private boolean posted;

    static void add(final FrameListener listener) {
        synchronized (INSTANCE) {
            INSTANCE.listeners.add(listener);
            if (!INSTANCE.posted) {
                INSTANCE.posted = true;
                // Choreographer.getInstance returns the calling thread's choreographer and needs a
                // Looper, so the request is posted to the main looper and not made on the thread
                // that calls add.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Choreographer.getInstance().postFrameCallback(INSTANCE);
                    }
                });
            }
        }
    }

    static void remove(FrameListener listener) {
        synchronized (INSTANCE) {
            INSTANCE.listeners.remove(listener);
        }
    }

    /**
     * Clearing the list does not remove a callback that is already queued: the next doFrame sees
     * no listeners, resets posted and does not queue itself again.
     */
    static void stop() {
        synchronized (INSTANCE) {
            INSTANCE.listeners.clear();
        }
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        List<FrameListener> current;
        synchronized (this) {
            // The copy lets listeners run outside the lock, so a listener can call add or remove
            // without touching the list being looped over.
            current = new ArrayList<>(listeners);
            // Reset under the same lock as add, so an add after an empty frame sees false and
            // queues a fresh callback.
            posted = !current.isEmpty();
        }
        if (current.isEmpty()) {
            return;
        }
        JSONObject frame = new JSONObject();
        try {
            frame.put("frameTimeNanos", frameTimeNanos);
        } catch (JSONException e) {
            return;
        }
        for (FrameListener listener : current) {
            listener.onFrame(frame);
        }
        // Queues the next frame only after a frame that had listeners. If the JSON put fails, the
        // method returns before this line and the chain ends while posted stays true.
        Choreographer.getInstance().postFrameCallback(this);
    }
}
