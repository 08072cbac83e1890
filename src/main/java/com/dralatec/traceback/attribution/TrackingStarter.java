/*
 * Runs the tracker's start-up in a fixed order. Each part is made and then stored on the tracker,
 * because later parts take earlier ones as input. The store feeds the package inspector, the
 * inspector and ids feed the payload builder, the payloads feed the remote config, and the config
 * feeds the value loader and connectors. The tracker is marked initialised only after everything
 * is set, and the user id is applied and the worker and sender threads are started after that.
 */
package com.dralatec.traceback.attribution;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

/**
 * Builds the parts of a tracker on a background thread (storage, payloads, remote config,
 * offline queue, connectors, session and attribution), hands them to the tracker, marks it
 * initialised and applies the start user id.
 */
final class TrackingStarter implements Runnable {
    private final EventTracker tracker;
    private final Application application;
    private final Activity activity;
    private final boolean sendStartEvent;
    private final String appKey;
    private final String userId;

    TrackingStarter(EventTracker tracker, Application application, Activity activity, boolean sendStartEvent,
                    String appKey, String userId) {
        this.tracker = tracker;
        // Falls back to the activity's application, so at least one of the two must be non-null.
        this.application = application != null ? application : activity.getApplication();
        this.activity = activity;
        this.sendStartEvent = sendStartEvent;
        this.appKey = appKey;
        this.userId = userId;
    }

    @Override
    public final void run() {
        Context context = application.getApplicationContext();
        EventTracker.setContext(tracker, context);
        // The preference file is named after the app key, so each app key keeps its own stored
        // data.
        KeyValueStore store = new KeyValueStore(context, "traceback_" + appKey, appKey);
        EventTracker.setPreferences(tracker, store);
        NetworkReceiver network = new NetworkReceiver(context);
        PackageInspector inspector = new PackageInspector(context, store);
        EventTracker.setPackageInfoReader(tracker, inspector);
        ConfigStrings ids = EventTracker.getIdProvider(tracker);
        PayloadBuilder payloads = new PayloadBuilder(context, network, inspector, tracker.getAggregator(), ids,
                EventTracker.getRequestQueue(tracker));
        EventTracker.setPayloadBuilder(tracker, payloads);
        RemoteConfig config = new RemoteConfig(context, store, payloads);
        EventTracker.setAdSettings(tracker, config);
        EventTracker.setKeyValueStore(tracker, new ValueLoader(context, config, store, network, ids));
        EventTracker.setOfflineQueue(tracker, new EventStore(userId, appKey, store));

        ActivityTracker2 activities = ActivityTracker2.getInstance(application, activity);
        // Goes through agentFor, so this is the same agent that TracebackFacade.getAgent returns.
        TracebackAgentImpl agent = TracebackFacade.agentFor(activities);
        EventDispatcher events = new EventDispatcher(tracker, agent);
        // Registered before the web view registry and connectors are set up, so errors logged from
        // this point reach the dispatcher.
        ErrorLogger.setListener(events);
        EventTracker.getWebViewRegistry(tracker).initialize(context, inspector, events);
        EventTracker.setEventDispatcher(tracker, new ConnectorManager(context, EventTracker.getNetwork(tracker), config,
                activities, events, agent));
        // The SessionManager constructor adds itself as a listener of activities, so foreground
        // changes reach the tracker from here on.
        EventTracker.setSessionManager(tracker, new SessionManager(activities, tracker));
        EventTracker.setObjectFieldFactory(tracker, new ObjectFieldFactory());
        EventTracker.setScriptEngine(tracker, new JsBridge(context));
        // The TrackerModule constructor starts the attribution trackers right away, and it reads
        // the tracker's settings when it does.
        EventTracker.setTrackerModule(tracker, new TrackerModule(context, tracker));
        StateReceiver receiver = new StateReceiver(tracker);
        EventTracker.setStateReceiver(tracker, receiver);
        EventTracker.dispatchSessionBroadcast(tracker, receiver);
        EventTracker.dispatchSessionEvent(tracker, context);
        // Set after every part is stored, so a caller that sees the tracker initialised also finds
        // these parts in place.
        EventTracker.markInitialized(tracker);
        EventTracker.applyStartUserId(tracker, context, userId, sendStartEvent);
        tracker.startWorker();
        tracker.startSenderThread();
    }
}
