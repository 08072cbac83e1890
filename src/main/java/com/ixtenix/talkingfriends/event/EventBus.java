package com.ixtenix.talkingfriends.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide event bus keyed by int event ids. fireEvent delivers synchronously, on the calling
 * thread, to the listeners added for that id only, in the order they were added. Callers that
 * need the main thread post the fireEvent call themselves.
 */
public class EventBus {

	private static final EventBus sInstance = new EventBus();

	private final Map<Integer, List<EventListener>> mListeners = new HashMap<Integer, List<EventListener>>();

	public static EventBus getInstance() {
		return sInstance;
	}

	/**
	 * Adding the same listener twice for one id is ignored, so it gets each event once.
	 */
	public synchronized void addListener(int eventId, EventListener listener) {
		List<EventListener> list = mListeners.get(eventId);
		if (list == null) {
			list = new ArrayList<EventListener>();
			mListeners.put(eventId, list);
		}
		if (!list.contains(listener)) {
			list.add(listener);
		}
	}

	/**
	 * Takes the listener off every id it was added for.
	 */
	public synchronized void removeListener(EventListener listener) {
		for (List<EventListener> list : mListeners.values()) {
			list.remove(listener);
		}
	}

	/**
	 * Listeners are copied first, so one may add or remove listeners while being called.
	 */
	public void fireEvent(int eventId, Object eventData) {
		List<EventListener> copy;
		synchronized (this) {
			List<EventListener> list = mListeners.get(eventId);
			if (list == null) {
				return;
			}
			copy = new ArrayList<EventListener>(list);
		}
		for (EventListener listener : copy) {
			listener.onEvent(eventId, eventData);
		}
	}
}
