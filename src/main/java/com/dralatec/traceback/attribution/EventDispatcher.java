/*
 * Front end for sending events through an EventTracker. Plain sends go straight through, while
 * dispatchWithExpansion runs on the connector's handler. There each registered EventExpander may
 * merge extra data into the event, and two reserved keys are moved out of the event into an
 * options object before sending.
 */
package com.dralatec.traceback.attribution;

import com.dralatec.traceback.EventExpander;
import com.dralatec.traceback.SafeRunnable;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public final class EventDispatcher {

	private TracebackAgentImpl connector;
	private EventTracker eventSender;
	/**
	 * A HashSet, so adding the same expander twice has no effect.
	 */
	private Set<EventExpander> expanders = new HashSet<EventExpander>();

	public EventDispatcher(EventTracker eventSender, TracebackAgentImpl connector) {
		this.eventSender = eventSender;
		this.connector = connector;
	}

	public final void sendEvent(String eventName, JSONObject eventValue) {
		eventSender.sendEventInternal(eventName, eventValue, null, true);
	}

	public final void dispatchWithExpansion(final String eventName, final JSONObject eventObject) {
		final EventDispatcher dispatcher = this;
		// The event is expanded and sent later on the connector handler's thread, so the caller
		// must not reuse eventObject, which is changed in place.
		connector.getConnectorHandler().post(
			new SafeRunnable() {
				@Override
				public void safeRun() throws Exception {
					// Iterates a snapshot so that addExpander running on another thread does not
					// disturb the loop.
					Set<EventExpander> itemsBoty = new HashSet<EventExpander>(dispatcher.expanders);
					for (EventExpander modItem : itemsBoty) {
						// Expanders see the event as changed by those before them, and a null
						// result adds nothing.
						JSONObject insert = modItem.getDataToExpand(eventObject);
						if (insert != null)
							JsonUtils.mergeJson(eventObject, insert);
					}

					// JSONObject.put with a null value removes the key, so a reserved key absent
					// from the event is also absent from opts.
					JSONObject opts = new JSONObject();
					opts.put(EncodedStrings.encodedText022, eventObject.remove(EncodedStrings.encodedText022));
					opts.put(EncodedStrings.encodedText026, eventObject.remove(EncodedStrings.encodedText026));

					dispatcher.eventSender.sendEventInternal(eventName, eventObject, opts, true);
				}
			});
	}

	public final void sendEvent(String eventName,
			   				    String category, String subCategory,
			   				    String data) {
		// This form sends with no additional data and with asMessage set to false.
		eventSender.sendUniqueEvent(eventName, category, subCategory, data, null, false);
	}

	public final void sendEvent(String eventName,
				   			    String category, String subCategory,
				   			    String data, JSONObject additional, boolean asMessage) {
		eventSender.sendUniqueEvent(eventName, category, subCategory, data, additional, asMessage);
	}

	public final void addExpander(EventExpander mod) {
		expanders.add(mod);
	}
}
