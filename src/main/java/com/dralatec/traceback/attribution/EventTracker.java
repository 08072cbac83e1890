package com.dralatec.traceback.attribution;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.dralatec.traceback.AdAction;
import com.dralatec.traceback.AdListener;
import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.EventExpander;
import com.dralatec.traceback.FieldGetter;
import com.dralatec.traceback.FrameListener;
import com.dralatec.traceback.InstallBroadcastReceiver;
import com.dralatec.traceback.JsContext;
import com.dralatec.traceback.LocalEventManager;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;
import com.dralatec.traceback.OnValueReceivedListener;
import com.dralatec.traceback.SafeRunnable;
import com.dralatec.traceback.UidReadyCallback;
import com.dralatec.traceback.UserAdActionsCallback;
import com.dralatec.traceback.ViewFilter;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EventTracker {
    // Counters that drive the parity checks spread through this class.
    static int sequenceA = 1;
    static int sequenceB;
    private static long stringKey = 6338202139101280208L;
    // Encoded text read by decodeString.
    private static char[] stringTable;
    RemoteConfig adSettings;
    private boolean adActionsInProgress;
    Thread pendingSendThread;
    PayloadBuilder payloadBuilder;
    ObjectFieldFactory objectFieldFactory;
    StateReceiver stateReceiver;
    PackageInspector packageInfoReader;
    SessionManager sessionManager;
    KeyValueStore preferences;
    TrackerModule trackerModule;
    Context context;
    Thread.UncaughtExceptionHandler defaultExceptionHandler;
    ConnectorManager eventDispatcher;
    List<SessionRecord> pendingEvents;
    private Thread workerThread;
    boolean initialized = false;
    private boolean stopped = false;
    boolean paused = false;
    private boolean enabled = false;
    private AdEventPoster adManager = null;
    BlockingQueue<SessionRecord> eventQueue = new PriorityBlockingQueue<>();
    JsBridge scriptEngine = null;
    ValueLoader keyValueStore = null;
    EventStore offlineQueue = null;
    boolean inBackground = false;
    private final Set<String> sentKeys = new HashSet<>();
    ConfigStrings idProvider = new ConfigStrings();
    private ItemState lookupCache = new ItemState();
    AttributionManager settings;
    HttpClient network;
    TouchTracker requestQueue;
    AdEventDispatcher webViewRegistry;
    private HandlerThread handlerThread;
    Handler handler;

    static {
        try {
            char[] chars = new char[2694];
            ByteBuffer.wrap(""
                    .getBytes("")).asCharBuffer().get(chars, 0, 2694);
            stringTable = chars;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    static AdEventDispatcher getWebViewRegistry(EventTracker tracker) {
        int step = sequenceB + 115;
        sequenceA = step % 128;
        AdEventDispatcher registry;
        if ((step % 2 == 0 ? 3 : 85) != 85) {
            registry = tracker.webViewRegistry;
            int trap = 21 / 0;
        } else {
            registry = tracker.webViewRegistry;
        }
        int step2 = sequenceA + 71;
        sequenceB = step2 % 128;
        int parity = step2 % 2;
        return registry;
    }

    static boolean clearAdActionsInProgress(EventTracker tracker) {
        int step = sequenceA + 43;
        sequenceB = step % 128;
        if (step % 2 != 0) {}
        tracker.adActionsInProgress = false;
        return false;
    }

    static Thread.UncaughtExceptionHandler getDefaultExceptionHandler(EventTracker tracker) {
        int step = sequenceA + 51;
        sequenceB = step % 128;
        Thread.UncaughtExceptionHandler exceptionHandler;
        if ((step % 2 != 0 ? 40 : 18) != 40) {
            exceptionHandler = tracker.defaultExceptionHandler;
        } else {
            exceptionHandler = tracker.defaultExceptionHandler;
            ((EventTracker) null).superHashCode();
        }
        return exceptionHandler;
    }

    static int getTrackingPercent(EventTracker tracker) {
        boolean isPaused = tracker.paused;
        int zero = 0;
        if ((!isPaused ? 0 : 1) == 0) {
            int step = sequenceB + 19;
            sequenceA = step % 128;
            if ((step % 2 == 0 ? 1 : 0) != 0) {
                RemoteConfig config = tracker.adSettings;
                int trap = 11 / 0;
                if ((config != null ? 46 : 4) != 46) {
                    return 100;
                }
            } else if ((tracker.adSettings != null ? 1 : zero) != 1) {
                return 100;
            }
            int step2 = sequenceA + 37;
            sequenceB = step2 % 128;
            int parity = step2 % 2;
            return (int) tracker.adSettings.getSampleRate();
        }
        return 100;
    }

    static void signalWorker(EventTracker tracker) {
        int step = sequenceA + 29;
        sequenceB = step % 128;
        if ((step % 2 != 0 ? 88 : 92) != 92) {
            tracker.wakeWorker();
            int trap = 37 / 0;
        } else {
            tracker.wakeWorker();
        }
        int step2 = sequenceA + 111;
        sequenceB = step2 % 128;
        int parity = step2 % 2;
    }

    static boolean isBelowBatchSize(EventTracker tracker) {
        int step = sequenceB + 81;
        sequenceA = step % 128;
        if ((step % 2 == 0 ? 1 : 0) != 0) {
            int count = tracker.offlineQueue.count();
            int batchSize = tracker.adSettings.getBufferSize();
            ((EventTracker) null).superHashCode();
            if ((count < batchSize ? 85 : 55) != 55) {
                return true;
            }
        } else if (tracker.offlineQueue.count() < tracker.adSettings.getBufferSize()) {
            return true;
        }
        int step2 = sequenceA + 63;
        sequenceB = step2 % 128;
        int parity = step2 % 2;
        return false;
    }

    static PackageInspector getPackageInfoReader(EventTracker tracker) {
        int step = sequenceA + 11;
        sequenceB = step % 128;
        PackageInspector reader;
        if ((step % 2 != 0 ? 67 : 80) != 80) {
            reader = tracker.packageInfoReader;
            int length = ((Object[]) null).length;
        } else {
            reader = tracker.packageInfoReader;
        }
        int step2 = sequenceA + 113;
        sequenceB = step2 % 128;
        int parity = step2 % 2;
        return reader;
    }

    static Thread clearPendingSendThread(EventTracker tracker) {
        int step = sequenceA + 37;
        sequenceB = step % 128;
        if ((step % 2 != 0 ? 0 : 1) != 1) {
            tracker.pendingSendThread = null;
            int trap = 75 / 0;
        } else {
            tracker.pendingSendThread = null;
        }
        int step2 = sequenceA + 21;
        sequenceB = step2 % 128;
        if ((step2 % 2 != 0 ? 83 : 6) != 6) {
            int trap = 42 / 0;
        }
        return null;
    }

    static RemoteConfig getAdSettings(EventTracker tracker) {
        int step = sequenceA + 41;
        sequenceB = step % 128;
        RemoteConfig config;
        if ((step % 2 != 0 ? 81 : 50) != 81) {
            config = tracker.adSettings;
        } else {
            config = tracker.adSettings;
            int trap = 19 / 0;
        }
        return config;
    }

    static PayloadBuilder getPayloadBuilder(EventTracker tracker) {
        int step = sequenceA + 115;
        sequenceB = step % 128;
        int parity = step % 2;
        PayloadBuilder builder = tracker.payloadBuilder;
        int step2 = sequenceA + 23;
        sequenceB = step2 % 128;
        int parity2 = step2 % 2;
        return builder;
    }

    static Context setContext(EventTracker tracker, Context context) {
        int step = sequenceB + 89;
        sequenceA = step % 128;
        int parity = step % 2;
        tracker.context = context;
        int step2 = sequenceA + 87;
        sequenceB = step2 % 128;
        if ((step2 % 2 != 0 ? 0 : 1) != 1) {
            int trap = 9 / 0;
        }
        return context;
    }

    static RemoteConfig setAdSettings(EventTracker tracker, RemoteConfig config) {
        int step = sequenceA + 77;
        sequenceB = step % 128;
        int parity = step % 2;
        tracker.adSettings = config;
        int step2 = sequenceB + 85;
        sequenceA = step2 % 128;
        if ((step2 % 2 == 0 ? 1 : 0) != 0) {
            int trap = 70 / 0;
        }
        return config;
    }

    static HttpClient getNetwork(EventTracker tracker) {
        int step = sequenceB + 83;
        sequenceA = step % 128;
        int parity = step % 2;
        HttpClient client = tracker.network;
        int step2 = sequenceB + 61;
        sequenceA = step2 % 128;
        int parity2 = step2 % 2;
        return client;
    }

    static PayloadBuilder setPayloadBuilder(EventTracker tracker, PayloadBuilder builder) {
        int step = sequenceB + 121;
        sequenceA = step % 128;
        if ((step % 2 == 0 ? 1 : 0) != 1) {
            tracker.payloadBuilder = builder;
        } else {
            tracker.payloadBuilder = builder;
            int length = ((Object[]) null).length;
        }
        int step2 = sequenceA + 81;
        sequenceB = step2 % 128;
        int parity = step2 % 2;
        return builder;
    }

    static boolean uploadPending(EventTracker tracker) {
        int step = sequenceB + 25;
        sequenceA = step % 128;
        int parity = step % 2;
        boolean uploaded = tracker.uploadPendingEvents();
        int step2 = sequenceA + 53;
        sequenceB = step2 % 128;
        int parity2 = step2 % 2;
        return uploaded;
    }

    static EventStore getOfflineQueue(EventTracker tracker) {
        int step = sequenceA + 73;
        sequenceB = step % 128;
        int parity = step % 2;
        int one = 1;
        EventStore store;
        if ((parity != 0 ? 1 : 0) != 0) {
            store = tracker.offlineQueue;
            int length = ((Object[]) null).length;
        } else {
            store = tracker.offlineQueue;
        }
        int step2 = sequenceA + 69;
        sequenceB = step2 % 128;
        if ((step2 % 2 != 0 ? 0 : one) != 0) {
            return store;
        }
        int trap = 62 / 0;
        return store;
    }

    static boolean markInitialized(EventTracker tracker) {
        int step = sequenceA + 69;
        sequenceB = step % 128;
        if (step % 2 != 0) {}
        tracker.initialized = true;
        int step2 = sequenceB + 115;
        sequenceA = step2 % 128;
        if ((step2 % 2 == 0 ? 0 : 1) != 0) {
            return true;
        }
        int trap = 89 / 0;
        return true;
    }

    static KeyValueStore getPreferences(EventTracker tracker) {
        int step = sequenceB + 107;
        sequenceA = step % 128;
        KeyValueStore store;
        if ((step % 2 == 0 ? 1 : 0) != 0) {
            store = tracker.preferences;
            ((EventTracker) null).superHashCode();
        } else {
            store = tracker.preferences;
        }
        return store;
    }

    static ValueLoader setKeyValueStore(EventTracker tracker, ValueLoader loader) {
        int step = sequenceA + 65;
        sequenceB = step % 128;
        int parity = step % 2;
        tracker.keyValueStore = loader;
        int step2 = sequenceB + 93;
        sequenceA = step2 % 128;
        if ((step2 % 2 == 0 ? 61 : 68) != 68) {
            int length = ((Object[]) null).length;
        }
        return loader;
    }

    static KeyValueStore setPreferences(EventTracker tracker, KeyValueStore store) {
        int step = sequenceA + 75;
        sequenceB = step % 128;
        int parity = step % 2;
        tracker.preferences = store;
        int step2 = sequenceB + 83;
        sequenceA = step2 % 128;
        if ((step2 % 2 == 0 ? 1 : 0) != 0) {
            int length = ((Object[]) null).length;
        }
        return store;
    }

    static SessionRecord createEvent(EventTracker tracker, String name, JSONObject data, JSONObject params,
            JSONObject origin) {
        int step = sequenceB + 33;
        sequenceA = step % 128;
        int parity = step % 2;
        int zero = 0;
        SessionRecord record;
        if ((parity == 0 ? 1 : 0) != 1) {
            record = tracker.buildEvent(name, data, params, origin);
        } else {
            record = tracker.buildEvent(name, data, params, origin);
            int trap = 51 / 0;
        }
        int step2 = sequenceA + 45;
        sequenceB = step2 % 128;
        if ((step2 % 2 != 0 ? 1 : zero) != 1) {
            return record;
        }
        ((EventTracker) null).superHashCode();
        return record;
    }

    static StateReceiver setStateReceiver(EventTracker tracker, StateReceiver receiver) {
        int step = sequenceB + 37;
        sequenceA = step % 128;
        if ((step % 2 == 0 ? 0 : 1) != 1) {
            tracker.stateReceiver = receiver;
            ((EventTracker) null).superHashCode();
        } else {
            tracker.stateReceiver = receiver;
        }
        return receiver;
    }

    static SessionManager getSessionManager(EventTracker tracker) {
        int step = sequenceA + 53;
        sequenceB = step % 128;
        SessionManager manager;
        if ((step % 2 != 0 ? 1 : 0) != 1) {
            manager = tracker.sessionManager;
        } else {
            manager = tracker.sessionManager;
            int length = ((Object[]) null).length;
        }
        return manager;
    }

    static SessionManager setSessionManager(EventTracker tracker, SessionManager manager) {
        int step = sequenceA + 121;
        sequenceB = step % 128;
        if ((step % 2 != 0 ? 0 : 1) != 1) {
            tracker.sessionManager = manager;
            ((EventTracker) null).superHashCode();
        } else {
            tracker.sessionManager = manager;
        }
        return manager;
    }

    static TrackerModule setTrackerModule(EventTracker tracker, TrackerModule module) {
        int step = sequenceA + 81;
        sequenceB = step % 128;
        if ((step % 2 != 0 ? 63 : 66) != 63) {
            tracker.trackerModule = module;
        } else {
            tracker.trackerModule = module;
            int length = ((Object[]) null).length;
        }
        return module;
    }

    static boolean setPaused(EventTracker tracker, boolean value) {
        int step = sequenceA + 83;
        sequenceB = step % 128;
        int parity = step % 2;
        tracker.paused = value;
        int step2 = sequenceA + 111;
        sequenceB = step2 % 128;
        int parity2 = step2 % 2;
        return value;
    }

    static List getPendingEvents(EventTracker tracker) {
        int step = sequenceB + 29;
        sequenceA = step % 128;
        List<SessionRecord> events;
        if ((step % 2 == 0 ? 77 : 56) != 77) {
            events = tracker.pendingEvents;
        } else {
            events = tracker.pendingEvents;
            int length = ((Object[]) null).length;
        }
        return events;
    }

    static void notifyWorker(EventTracker tracker) {
        int step = sequenceB + 23;
        sequenceA = step % 128;
        int parity = step % 2;
        tracker.wakeWorker();
        int step2 = sequenceB + 91;
        sequenceA = step2 % 128;
        int parity2 = step2 % 2;
    }

    static void launchWorker(EventTracker tracker) {
        int step = sequenceB + 125;
        sequenceA = step % 128;
        int parity = step % 2;
        tracker.startWorker();
        int step2 = sequenceB + 15;
        sequenceA = step2 % 128;
        int parity2 = step2 % 2;
    }

    static List clearPendingEvents(EventTracker tracker) {
        int step = sequenceB + 43;
        sequenceA = step % 128;
        int parity = step % 2;
        tracker.pendingEvents = null;
        int step2 = sequenceB + 81;
        sequenceA = step2 % 128;
        int parity2 = step2 % 2;
        return null;
    }

    static ConnectorManager setEventDispatcher(EventTracker tracker, ConnectorManager dispatcher) {
        int step = sequenceA + 83;
        sequenceB = step % 128;
        int parity = step % 2;
        tracker.eventDispatcher = dispatcher;
        int step2 = sequenceA + 77;
        sequenceB = step2 % 128;
        if ((step2 % 2 != 0 ? 11 : 82) != 11) {
            return dispatcher;
        }
        ((EventTracker) null).superHashCode();
        return dispatcher;
    }

    static JSONObject createEventPayload(EventTracker tracker, String previousUserId) {
        int step = sequenceB + 51;
        sequenceA = step % 128;
        JSONObject payload;
        if ((step % 2 == 0 ? 0 : 1) != 1) {
            payload = tracker.buildEventPayload(previousUserId);
            ((EventTracker) null).superHashCode();
        } else {
            payload = tracker.buildEventPayload(previousUserId);
        }
        return payload;
    }

    static void restartWithUid(EventTracker tracker, Application application, Activity activity, String appKey,
            String userId, boolean sendStartEvent) {
        int step = sequenceA + 91;
        sequenceB = step % 128;
        if ((step % 2 != 0 ? 1 : 0) != 1) {
            tracker.startTrackingInternal(application, activity, appKey, userId, false, sendStartEvent);
        } else {
            tracker.startTrackingInternal(application, activity, appKey, userId, false, sendStartEvent);
        }
    }

    static void processEvent(EventTracker tracker, SessionRecord record) {
        List<String> excludedKeys = tracker.adSettings.getExcludedKeys();
        JSONObject payload = record.getPayload();
        Iterator<String> iterator = excludedKeys.iterator();
        int step = sequenceA + 99;
        sequenceB = step % 128;
        int parity = step % 2;
        while ((iterator.hasNext() ? 24 : 32) != 32) {
            payload.remove(iterator.next());
        }
        record.persist(tracker.adSettings.getCodeVersion());
        tracker.offlineQueue.save(record);
        tracker.wakeWorker();
        if (TracebackFacade.getInstance().isEnabled()) {
            int step2 = sequenceB + 11;
            sequenceA = step2 % 128;
            if (step2 % 2 == 0) {}
            LocalEventManager.post(tracker.context, EncodedStrings.EVENT_BROADCAST, record.getPayload());
        }
    }

    static TouchTracker getRequestQueue(EventTracker tracker) {
        int step = sequenceB + 25;
        sequenceA = step % 128;
        int parity = step % 2;
        TouchTracker queue = tracker.requestQueue;
        int step2 = sequenceA + 67;
        sequenceB = step2 % 128;
        if ((step2 % 2 != 0 ? 64 : 68) != 68) {
            ((EventTracker) null).superHashCode();
        }
        return queue;
    }

    static PackageInspector setPackageInfoReader(EventTracker tracker, PackageInspector reader) {
        int step = sequenceB + 23;
        sequenceA = step % 128;
        if ((step % 2 == 0 ? 43 : 93) != 43) {
            tracker.packageInfoReader = reader;
        } else {
            tracker.packageInfoReader = reader;
            ((EventTracker) null).superHashCode();
        }
        int step2 = sequenceB + 53;
        sequenceA = step2 % 128;
        int parity = step2 % 2;
        return reader;
    }

    static Thread.UncaughtExceptionHandler setDefaultExceptionHandler(EventTracker tracker,
            Thread.UncaughtExceptionHandler exceptionHandler) {
        int step = sequenceB + 85;
        sequenceA = step % 128;
        int parity = step % 2;
        tracker.defaultExceptionHandler = exceptionHandler;
        int step2 = sequenceA + 53;
        sequenceB = step2 % 128;
        if ((step2 % 2 != 0 ? 87 : 48) != 87) {
            return exceptionHandler;
        }
        int trap = 93 / 0;
        return exceptionHandler;
    }

    static void applyStartUserId(EventTracker tracker, Context context, String userId, boolean sendStartEvent) {
        int step = sequenceA + 65;
        sequenceB = step % 128;
        int parity = step % 2;
        tracker.applyUserId(context, userId, true, false, sendStartEvent);
        int step2 = sequenceA + 37;
        sequenceB = step2 % 128;
        if ((step2 % 2 != 0 ? 24 : 77) != 77) {
            int trap = 36 / 0;
        }
    }

    static void onForeground(EventTracker tracker) {
        int step = sequenceA + 1;
        sequenceB = step % 128;
        resumed: {
            if ((step % 2 != 0 ? 1 : 0) != 0) {
                boolean wasInBackground = tracker.inBackground;
                int trap = 50 / 0;
                if (!wasInBackground) {
                    break resumed;
                }
            } else if (!tracker.inBackground) {
                break resumed;
            }
            tracker.startWorker();
            tracker.startSenderThread();
            tracker.sendEventInternal(decodeString(2507, '\u9313', 13).intern(), new JSONObject(), null, true);
        }
        tracker.inBackground = false;
        int step2 = sequenceB + 53;
        sequenceA = step2 % 128;
        if ((step2 % 2 == 0 ? 1 : 0) != 1) {
            return;
        }
        int trap = 50 / 0;
    }

    static void triggerFlush(EventTracker tracker) {
        int step = sequenceB + 59;
        sequenceA = step % 128;
        if ((step % 2 == 0 ? 1 : 0) != 0) {
            tracker.flushOfflineQueue();
            int length = ((Object[]) null).length;
        } else {
            tracker.flushOfflineQueue();
        }
        int step2 = sequenceA + 3;
        sequenceB = step2 % 128;
        int parity = step2 % 2;
    }

    static ConfigStrings getIdProvider(EventTracker tracker) {
        int step = sequenceB + 5;
        sequenceA = step % 128;
        int parity = step % 2;
        ConfigStrings provider = tracker.idProvider;
        int step2 = sequenceA + 119;
        sequenceB = step2 % 128;
        int parity2 = step2 % 2;
        return provider;
    }

    static ObjectFieldFactory setObjectFieldFactory(EventTracker tracker, ObjectFieldFactory factory) {
        int step = sequenceB + 5;
        sequenceA = step % 128;
        int parity = step % 2;
        tracker.objectFieldFactory = factory;
        int step2 = sequenceB + 77;
        sequenceA = step2 % 128;
        int parity2 = step2 % 2;
        return factory;
    }

    static JsBridge setScriptEngine(EventTracker tracker, JsBridge engine) {
        int step = sequenceB + 81;
        sequenceA = step % 128;
        if ((step % 2 == 0 ? 1 : 0) != 1) {
            tracker.scriptEngine = engine;
        } else {
            tracker.scriptEngine = engine;
            int length = ((Object[]) null).length;
        }
        return engine;
    }

    static EventStore setOfflineQueue(EventTracker tracker, EventStore store) {
        int step = sequenceB + 33;
        sequenceA = step % 128;
        if ((step % 2 == 0 ? 1 : 0) != 1) {
            tracker.offlineQueue = store;
        } else {
            tracker.offlineQueue = store;
            int length = ((Object[]) null).length;
        }
        return store;
    }

    static boolean setInBackground(EventTracker tracker, boolean value) {
        int step = sequenceB + 25;
        sequenceA = step % 128;
        if ((step % 2 == 0 ? 1 : 0) != 0) {
            tracker.inBackground = value;
            int trap = 11 / 0;
        } else {
            tracker.inBackground = value;
        }
        return value;
    }

    static void launchSender(EventTracker tracker) {
        int step = sequenceA + 121;
        sequenceB = step % 128;
        int parity = step % 2;
        tracker.startSenderThread();
        int step2 = sequenceB + 75;
        sequenceA = step2 % 128;
        int parity2 = step2 % 2;
    }

    static Handler getHandler(EventTracker tracker) {
        int step = sequenceA + 31;
        sequenceB = step % 128;
        Handler trackerHandler;
        if ((step % 2 != 0 ? 1 : 0) != 0) {
            trackerHandler = tracker.handler;
            ((EventTracker) null).superHashCode();
        } else {
            trackerHandler = tracker.handler;
        }
        return trackerHandler;
    }

    static BlockingQueue getEventQueue(EventTracker tracker) {
        int step = sequenceA + 75;
        sequenceB = step % 128;
        BlockingQueue<SessionRecord> queue;
        if ((step % 2 != 0 ? 45 : 39) != 45) {
            queue = tracker.eventQueue;
        } else {
            queue = tracker.eventQueue;
            int length = ((Object[]) null).length;
        }
        int step2 = sequenceA + 85;
        sequenceB = step2 % 128;
        if ((step2 % 2 != 0 ? 4 : 7) != 4) {
            return queue;
        }
        int trap = 24 / 0;
        return queue;
    }

    static AttributionManager getSettings(EventTracker tracker) {
        int step = sequenceA + 35;
        sequenceB = step % 128;
        int parity = step % 2;
        AttributionManager manager = tracker.settings;
        int step2 = sequenceA + 99;
        sequenceB = step2 % 128;
        int parity2 = step2 % 2;
        return manager;
    }

    static KeyValueStore getPreferenceStore(EventTracker tracker) {
        int step = sequenceA + 37;
        sequenceB = step % 128;
        int parity = step % 2;
        KeyValueStore store = tracker.preferences;
        int step2 = sequenceA + 117;
        sequenceB = step2 % 128;
        if ((step2 % 2 != 0 ? 43 : 41) != 43) {
            return store;
        }
        int length = ((Object[]) null).length;
        return store;
    }

    static ItemState getItemState(EventTracker tracker) {
        int step = sequenceB + 65;
        sequenceA = step % 128;
        int parity = step % 2;
        ItemState state = tracker.getAggregator();
        int step2 = sequenceB + 107;
        sequenceA = step2 % 128;
        if ((step2 % 2 == 0 ? 0 : 1) != 1) {
            int length = ((Object[]) null).length;
        }
        return state;
    }

    static List parseActions(JSONObject response) throws JSONException {
        int step = sequenceA + 71;
        sequenceB = step % 128;
        int parity = step % 2;
        int one = 1;
        List<AdAction> actions;
        if ((parity != 0 ? 0 : 1) != 0) {
            actions = parseAdActions(response);
        } else {
            actions = parseAdActions(response);
            int length = ((Object[]) null).length;
        }
        int step2 = sequenceB + 95;
        sequenceA = step2 % 128;
        if ((step2 % 2 != 0 ? 0 : one) != 0) {
            int trap = 91 / 0;
        }
        return actions;
    }

    static Thread clearWorkerThread(EventTracker tracker) {
        int step = sequenceA + 23;
        sequenceB = step % 128;
        int parity = step % 2;
        tracker.workerThread = null;
        int step2 = sequenceA + 11;
        sequenceB = step2 % 128;
        int parity2 = step2 % 2;
        return null;
    }

    EventTracker() {
        new ReporterFactory();
        settings = ReporterFactory.createReporter();
        network = new HttpClient();
        requestQueue = new TouchTracker(network);
        webViewRegistry = new AdEventDispatcher();
        handlerThread = new HandlerThread(decodeString(0, '\0', 14).intern());
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    public final void startTracking(Application application, String appKey, String userId, boolean sendStartEvent) {
        int step = sequenceB + 27;
        sequenceA = step % 128;
        if ((step % 2 == 0 ? 70 : 3) != 70) {
            startTrackingInternal(application, null, appKey, userId, false, sendStartEvent);
        } else {
            startTrackingInternal(application, null, appKey, userId, false, sendStartEvent);
        }
    }

    public final void startTracking(Activity activity, String appKey, String userId, boolean sendStartEvent) {
        int step = sequenceA + 39;
        sequenceB = step % 128;
        if ((step % 2 != 0 ? 0 : 1) != 1) {
            startTrackingInternal(activity.getApplication(), activity, appKey, userId, false, sendStartEvent);
        } else {
            startTrackingInternal(activity.getApplication(), activity, appKey, userId, false, sendStartEvent);
        }
    }

    public final void restartTracking(Application application, String appKey, String userId) {
        int step = sequenceA + 57;
        sequenceB = step % 128;
        int parity = step % 2;
        getAggregator().hide();
        startTrackingInternal(application, null, appKey, userId, false, false);
        int step2 = sequenceA + 81;
        sequenceB = step2 % 128;
        int parity2 = step2 % 2;
    }

    public final void restartTracking(Application application, String appKey, String userId, boolean sendStartEvent) {
        int step = sequenceB + 31;
        sequenceA = step % 128;
        if (step % 2 == 0) {}
        getAggregator().hide();
        startTrackingInternal(application, null, appKey, userId, false, sendStartEvent);
        int step2 = sequenceA + 51;
        sequenceB = step2 % 128;
        if ((step2 % 2 != 0 ? 94 : 14) != 94) {
            return;
        }
        int length = ((Object[]) null).length;
    }

    public final void restartTracking(Activity activity, String appKey, String userId) {
        int step = sequenceA + 19;
        sequenceB = step % 128;
        int parity = step % 2;
        getAggregator().hide();
        startTrackingInternal(activity.getApplication(), activity, appKey, userId, false, false);
        int step2 = sequenceB + 81;
        sequenceA = step2 % 128;
        if ((step2 % 2 == 0 ? 42 : 77) != 77) {
            int length = ((Object[]) null).length;
        }
    }

    public final void restartTracking(Activity activity, String appKey, String userId, boolean sendStartEvent) {
        int step = sequenceB + 67;
        sequenceA = step % 128;
        int parity = step % 2;
        getAggregator().hide();
        startTrackingInternal(activity.getApplication(), activity, appKey, userId, false, sendStartEvent);
        int step2 = sequenceA + 47;
        sequenceB = step2 % 128;
        if ((step2 % 2 != 0 ? 17 : 55) != 55) {
            int length = ((Object[]) null).length;
        }
    }

    public final void startTrackingWithUid(Application application, String appKey, boolean sendStartEvent) {
        int step = sequenceB + 53;
        sequenceA = step % 128;
        if ((step % 2 == 0 ? 0 : 1) != 1) {
            startTrackingInternal(application, null, appKey, null, true, sendStartEvent);
        } else {
            startTrackingInternal(application, null, appKey, null, true, sendStartEvent);
        }
    }

    public final void startTrackingWithUid(Activity activity, String appKey, boolean sendStartEvent) {
        int step = sequenceA + 31;
        sequenceB = step % 128;
        int parity = step % 2;
        startTrackingInternal(activity.getApplication(), activity, appKey, null, true, sendStartEvent);
        int step2 = sequenceB + 111;
        sequenceA = step2 % 128;
        int parity2 = step2 % 2;
    }

    private void startTrackingInternal(Application application, Activity activity, String appKey, String userId,
            boolean fetchUid, boolean sendStartEvent) {
        if ((isStopped() ? 73 : 28) != 28) {
            LogUtils.ExtLogError(decodeString(14, '\0', 22).intern(), decodeString(36, '\0', 48).intern());
            int step = sequenceA + 101;
            sequenceB = step % 128;
            if ((step % 2 != 0 ? 88 : 75) != 88) {
                return;
            }
            ((EventTracker) null).superHashCode();
            return;
        }
        if (initialized) {
            int step = sequenceA + 55;
            sequenceB = step % 128;
            String tag;
            int offset;
            int length;
            if (step % 2 != 0) {
                tag = decodeString(33, '\0', 123).intern();
                offset = 122;
                length = 61;
            } else {
                tag = decodeString(14, '\0', 22).intern();
                offset = 84;
                length = 39;
            }
            LogUtils.LogDebug(tag, decodeString(offset, '\u3c5f', length).intern());
            return;
        }
        if (fetchUid) {
            Context applicationContext = application.getApplicationContext();
            EventTracker tracker = this;
            UidReadyCallback callback = new UidReadyCallback() {
                @Override
                public final void onUidReady(String uid) {
                    EventTracker.restartWithUid(tracker, application, activity, appKey, uid, sendStartEvent);
                }
            };
            new Thread(new UidFetcher(this, applicationContext, callback)).start();
            int step = sequenceB + 115;
            sequenceA = step % 128;
            int parity = step % 2;
            return;
        }
        new Thread(new TrackingStarter(this, application, activity, sendStartEvent, appKey, userId)).start();
    }

    final synchronized ItemState getAggregator() {
        int step = sequenceB + 43;
        sequenceA = step % 128;
        ItemState state;
        if ((step % 2 == 0 ? 0 : 1) != 1) {
            state = lookupCache;
            ((EventTracker) null).superHashCode();
        } else {
            state = lookupCache;
        }
        int step2 = sequenceB + 11;
        sequenceA = step2 % 128;
        int parity = step2 % 2;
        return state;
    }

    public final synchronized void stop() {
        int step = sequenceB + 65;
        sequenceA = step % 128;
        int parity = step % 2;
        shutdown(false);
        int step2 = sequenceA + 87;
        sequenceB = step2 % 128;
        if ((step2 % 2 != 0 ? 47 : 7) != 47) {
            return;
        }
        int length = ((Object[]) null).length;
    }

    public final void setDebugFlag(boolean value) {
        int step = sequenceB + 43;
        sequenceA = step % 128;
        if ((step % 2 == 0 ? 1 : 0) != 0) {
            getAggregator().setEnabled(value);
            ((EventTracker) null).superHashCode();
        } else {
            getAggregator().setEnabled(value);
        }
        int step2 = sequenceA + 11;
        sequenceB = step2 % 128;
        if ((step2 % 2 != 0 ? 18 : 20) != 20) {
            int length = ((Object[]) null).length;
        }
    }

    private void shutdown(boolean silent) {
        synchronized (this) {
            int step = sequenceA + 77;
            sequenceB = step % 128;
            int parity = step % 2;
            Exception failure;
            alreadyStopped: {
                try {
                    if ((isStopped() ? 45 : 12) == 45) {
                        break alreadyStopped;
                    }
                    if (initialized) {
                        if (!silent) {
                            sendEventInternal(decodeString(220, '\uac23', 11).intern(), new JSONObject(), null, true);
                        }
                        stopped = true;
                        BroadcastRouter.getInstance(context).unregisterAll();
                        eventDispatcher.shutdown();
                        sessionManager.unregister();
                        FrameDispatcher.stop();
                        scriptEngine.destroy();
                        scriptEngine = null;
                        return;
                    }
                    LogUtils.ExtLogError(decodeString(14, '\0', 22).intern(), decodeString(160, '\0', 60).intern());
                } catch (Exception e) {
                    failure = e;
                    ErrorLogger.logError(decodeString(14, '\0', 22).intern(), decodeString(231, '\u62b9', 19).intern(),
                            failure, true);
                    return;
                }
                int step2 = sequenceB + 87;
                sequenceA = step2 % 128;
                int parity2 = step2 % 2;
                return;
            }
            int step2 = sequenceB + 45;
            sequenceA = step2 % 128;
            int parity2 = step2 % 2;
            try {
                String tag;
                String message;
                if ((parity2 == 0 ? 1 : 0) != 0) {
                    tag = decodeString(124, '\0', 5).intern();
                    message = decodeString(73, '\0', 91).intern();
                } else {
                    tag = decodeString(14, '\0', 22).intern();
                    message = decodeString(123, '\0', 37).intern();
                }
                LogUtils.ExtLogError(tag, message);
                return;
            } catch (Exception e) {
                failure = e;
            }
            ErrorLogger.logError(decodeString(14, '\0', 22).intern(), decodeString(231, '\u62b9', 19).intern(), failure,
                    true);
            return;
        }
    }

    public final synchronized boolean isStopped() {
        int step = sequenceB + 51;
        sequenceA = step % 128;
        int parity = step % 2;
        boolean value = stopped;
        int step2 = sequenceB + 55;
        sequenceA = step2 % 128;
        if ((step2 % 2 == 0 ? 40 : 63) != 63) {
            ((EventTracker) null).superHashCode();
            return value;
        }
        return value;
    }

    public final void sendUniqueEvent(String category, String action, String eventKey, String label, JSONObject extra,
            boolean force) {
        synchronized (sentKeys) {
            if (sentKeys.contains(eventKey) && !force && !adSettings.isDebug()) {
                return;
            }
            sentKeys.add(eventKey);
        }
        JSONObject data = new JSONObject();
        try {
            data.put(decodeString(250, '\u80a5', 5).intern(), category);
            data.put(decodeString(255, '\0', 5).intern(), action);
            data.put(decodeString(260, '\u5889', 6).intern(), eventKey);
            if (!TextUtils.isEmpty(label)) {
                data.put(decodeString(266, '\u9ccc', 5).intern(), label);
            }
            JsonUtils.mergeJson(data, eventDispatcher.toJson());
            if (extra != null) {
                JsonUtils.mergeJson(data, extra);
            }
        } catch (JSONException e) {
            LogUtils.LogError(decodeString(14, '\0', 22).intern(), decodeString(271, '\0', 26).intern(), e);
        }
        sendEventInternal(decodeString(297, '\0', 8).intern(), data, null, true);
    }

    public final void updateUserId(String userId) {
        Exception failure;
        failed: {
            stoppedCase: {
                boolean changed;
                decided: {
                    markChanged: {
                        checkEquality: {
                            try {
                                if ((isStopped() ? 0 : 1) != 1) {
                                    break stoppedCase;
                                }
                                if ((!initialized ? 1 : 0) == 1) {
                                    LogUtils.ExtLogError(decodeString(14, '\0', 22).intern(),
                                            decodeString(354, '\ua864', 62).intern());
                                    return;
                                }
                                if ((userId == null ? 0 : 1) != 0) {
                                    break checkEquality;
                                }
                            } catch (Exception e) {
                                failure = e;
                                break failed;
                            }
                            int step = sequenceB + 31;
                            sequenceA = step % 128;
                            int parity = step % 2;
                            try {
                                if (parity == 0) {
                                    String current = getAggregator().getToken();
                                    ((EventTracker) null).superHashCode();
                                    if ((current == null ? 0 : 1) != 0) {
                                        break markChanged;
                                    }
                                } else if (getAggregator().getToken() != null) {
                                    break markChanged;
                                }
                            } catch (Exception e) {
                                failure = e;
                                break failed;
                            }
                        }
                        try {
                            if ((userId != null ? 41 : 9) == 9
                                    || (!userId.equals(getAggregator().getToken()) ? 1 : 0) == 0) {
                                changed = false;
                                break decided;
                            }
                        } catch (Exception e) {
                            failure = e;
                            break failed;
                        }
                    }
                    try {
                        changed = true;
                    } catch (Exception e) {
                        failure = e;
                        break failed;
                    }
                }
                boolean sessionActive;
                sent: {
                    try {
                        sessionActive = sessionManager.hasActiveSession();
                        if ((changed ? 11 : 78) != 11) {
                            break sent;
                        }
                    } catch (Exception e) {
                        failure = e;
                        break failed;
                    }
                    int step = sequenceB + 35;
                    sequenceA = step % 128;
                    int parity = step % 2;
                    try {
                        if (parity == 0) {
                            ((EventTracker) null).superHashCode();
                            if (!sessionActive) {
                                break sent;
                            }
                        } else if (!sessionActive) {
                            break sent;
                        }
                        sendEventInternal(decodeString(416, '\0', 11).intern(), new JSONObject(), null, true);
                    } catch (Exception e) {
                        failure = e;
                        break failed;
                    }
                    int step2 = sequenceB + 75;
                    sequenceA = step2 % 128;
                    int parity2 = step2 % 2;
                }
                try {
                    applyUserId(context, userId, changed, true, sessionActive);
                    return;
                } catch (Exception e) {
                    failure = e;
                    break failed;
                }
            }
            int step = sequenceA + 109;
            sequenceB = step % 128;
            int parity = step % 2;
            try {
                if (parity != 0) {
                    LogUtils.ExtLogError(decodeString(30, '\0', 6).intern(), decodeString(2574, '\0', 42).intern());
                    return;
                }
                LogUtils.ExtLogError(decodeString(14, '\0', 22).intern(), decodeString(305, '\0', 49).intern());
                return;
            } catch (Exception e) {
                failure = e;
            }
        }
        ErrorLogger.logError(decodeString(14, '\0', 22).intern(),
                new StringBuilder().append(decodeString(427, '\ua8ce', 21).intern()).append(userId).toString(), failure,
                true);
    }

    final void applyUserId(Context context, String userId, boolean changed, boolean includePrevious,
            boolean sendFollowUp) {
        String tag = decodeString(14, '\0', 22).intern();
        String previousUserId = getAggregator().getToken();
        getAggregator().setToken(userId);
        if ((userId == null ? 82 : 77) != 82) {
            if (userId.equals(decodeString(541, '\u3adf', 17).intern())) {
                LogUtils.ExtLogError(tag,
                        new StringBuilder().append(decodeString(558, '\0', 40).intern()).append(userId)
                        .append(decodeString(598, '\0', 77).intern()).toString());
            } else if (!userId.matches(decodeString(675, '\0', 15).intern())) {
                LogUtils.ExtLogError(tag,
                        new StringBuilder().append(decodeString(690, '\0', 15).intern()).append(userId)
                        .append(decodeString(705, '\u85f3', 126).intern()).toString());
            } else {
                LogUtils.ExtLogInfo(tag,
                        new StringBuilder().append(decodeString(831, '\0', 24).intern()).append(userId).toString());
                LogUtils.ExtLogInfo(tag, decodeString(855, '\ub3bd', 100).intern());
            }
        } else {
            int step = sequenceA + 69;
            sequenceB = step % 128;
            int parity = step % 2;
            LogUtils.ExtLogError(tag, decodeString(448, '\uf200', 93).intern());
        }
        if (changed) {
            String sessionValue = preferences.getValue(decodeString(955, '\u6d46', 10).intern());
            payloadBuilder.setSessionNumber(sessionValue);
            EventTracker tracker = this;
            eventDispatcher.initOnce(context, new SafeRunnable() {
                private static int counterA;
                private static long key = -2740577526411182836L;
                private static int counterB = 1;
                private static char[] table = {};

                @Override
                public final void safeRun() {
                    EventTracker target = tracker;
                    String eventName = decode(0, '\uea78', 7).intern();
                    EventTracker source = tracker;
                    boolean include = includePrevious;
                    String referrer = null;
                    if (include) {
                        String previous = previousUserId;
                        int one = 1;
                        if ((previous != null ? 0 : 1) != 1) {
                            int step = counterA + 125;
                            counterB = step % 128;
                            if ((step % 2 != 0 ? 0 : one) != 0) {
                                referrer = previousUserId;
                                int length = ((Object[]) null).length;
                            } else {
                                referrer = previousUserId;
                            }
                        } else {
                            referrer = decode(7, '\0', 4).intern();
                        }
                    }
                    target.sendEvent(eventName, EventTracker.createEventPayload(source, referrer));
                    if (sendFollowUp) {
                        tracker.sendEvent(decode(11, '\0', 13).intern(), new JSONObject());
                        int step = counterB + 5;
                        counterA = step % 128;
                        int parity = step % 2;
                    }
                }

                private static String decode(int offset, char mask, int length) {
                    int step = counterA + 1;
                    counterB = step % 128;
                    if (step % 2 == 0) {}
                    char[] chars = new char[length];
                    for (int index = 0; (index < length ? 1 : 0) != 0; index++) {
                        int step2 = counterA + 87;
                        counterB = step2 % 128;
                        int parity = step2 % 2;
                        chars[index] = (char) (int) (table[offset + index] ^ index * key ^ mask);
                    }
                    return new String(chars);
                }
            });
        }
        int step = sequenceB + 111;
        sequenceA = step % 128;
        int parity = step % 2;
    }

    public final void setEnabled(boolean value) {
        int step = sequenceB + 105;
        sequenceA = step % 128;
        int parity = step % 2;
        if ((isStopped() ? 75 : 54) != 54) {
            int step2 = sequenceA + 93;
            sequenceB = step2 % 128;
            int parity2 = step2 % 2;
            LogUtils.ExtLogError(decodeString(14, '\0', 22).intern(), decodeString(965, '\0', 51).intern());
            return;
        }
        if ((initialized ? 42 : 60) != 60) {
            LogUtils.ExtLogError(decodeString(14, '\0', 22).intern(), decodeString(1016, '\u683c', 39).intern());
            return;
        }
        enabled = value;
    }

    public final boolean isEnabled() {
        int step = sequenceA + 41;
        sequenceB = step % 128;
        int parity = step % 2;
        int fallback = 39;
        boolean value;
        if ((parity != 0 ? 25 : 39) != 25) {
            value = enabled;
        } else {
            value = enabled;
            ((EventTracker) null).superHashCode();
        }
        int step2 = sequenceB + 99;
        sequenceA = step2 % 128;
        if ((step2 % 2 != 0 ? 82 : fallback) != 82) {
            ((EventTracker) null).superHashCode();
        }
        return value;
    }

    private JSONObject buildEventPayload(String previousUserId) {
        JSONObject payload = new JSONObject();
        boolean firstLaunch = TextUtils.isEmpty(preferences.getValue(decodeString(1092, '\0', 14).intern()));
        if ((firstLaunch ? 31 : 12) == 31) {
            preferences.put(decodeString(1092, '\0', 14).intern(), decodeString(1106, '\u1d41', 5).intern());
        }
        long firstInstallTime = packageInfoReader.getFirstInstallTime(context.getPackageName());
        long lastUpdateTime = packageInfoReader.getLastUpdateTime(context.getPackageName());
        built: {
            JSONException failure;
            failed: {
                if (firstInstallTime > 0L) {
                    try {
                        payload.put(decodeString(1111, '\ue700', 3).intern(), firstInstallTime);
                    } catch (JSONException e) {
                        failure = e;
                        break failed;
                    }
                    int step = sequenceB + 27;
                    sequenceA = step % 128;
                    if (step % 2 == 0) {}
                }
                if (lastUpdateTime > 0L) {
                    int step = sequenceA + 57;
                    sequenceB = step % 128;
                    int parity = step % 2;
                    try {
                        payload.put((parity != 0 ? 67 : 26) != 67 ? decodeString(1114, '\ud0b7', 3).intern()
                                : decodeString(2738, '\ud0b7', 5).intern(), lastUpdateTime);
                    } catch (JSONException e) {
                        failure = e;
                        break failed;
                    }
                }
                if (firstLaunch) {
                    int step = sequenceA + 73;
                    sequenceB = step % 128;
                    int parity = step % 2;
                    try {
                        payload.put(parity != 0 ? decodeString(9462, '\0', 4).intern()
                                : decodeString(1117, '\0', 2).intern(), true);
                    } catch (JSONException e) {
                        failure = e;
                        break failed;
                    }
                }
                try {
                    payload.put(decodeString(1119, '\0', 4).intern(), previousUserId);
                    break built;
                } catch (JSONException e) {
                    failure = e;
                }
            }
            LogUtils.LogError(decodeString(14, '\0', 22).intern(), decodeString(1123, '\u2a07', 51).intern(), failure);
        }
        settings.storeReferrerJson(context, payload);
        JsonUtils.mergeJson(payload, eventDispatcher.toJson());
        return payload;
    }

    public final void sendOptionalList(List<String> keys) {
        Exception failure;
        failed: {
            stoppedCase: {
                try {
                    if (isStopped()) {
                        break stoppedCase;
                    }
                    if (!initialized) {
                        LogUtils.ExtLogError(decodeString(14, '\0', 22).intern(), decodeString(1220, '\0', 57).intern());
                        return;
                    }
                    List<String> accepted = new ArrayList<>();
                    for (String key : keys) {
                        if (key.length() > 50) {
                            LogUtils.ExtLogError(decodeString(14, '\0', 22).intern(),
                                    new StringBuilder().append(decodeString(1277, '\0', 17).intern()).append(key)
                                    .append(decodeString(1294, '\0', 38).intern()).toString());
                            continue;
                        }
                        accepted.add(key);
                    }
                    String eventName = decodeString(1332, '\u61af', 8).intern();
                    if ((accepted.size() > 0 ? 1 : 0) == 0) {
                        return;
                    }
                    sendEventInternal(eventName, buildListPayload(accepted), null, true);
                } catch (Exception e) {
                    failure = e;
                    break failed;
                }
                int step = sequenceA + 79;
                sequenceB = step % 128;
                int parity = step % 2;
                return;
            }
            int step = sequenceB + 117;
            sequenceA = step % 128;
            int parity = step % 2;
            try {
                String tag;
                String message;
                if ((parity == 0 ? 26 : 92) != 92) {
                    tag = decodeString(45, '\0', 24).intern();
                    message = decodeString(28849, '\0', 84).intern();
                } else {
                    tag = decodeString(14, '\0', 22).intern();
                    message = decodeString(1174, '\0', 46).intern();
                }
                LogUtils.ExtLogError(tag, message);
                return;
            } catch (Exception e) {
                failure = e;
            }
        }
        ErrorLogger.logError(decodeString(14, '\0', 22).intern(),
                new StringBuilder().append(decodeString(1340, '\0', 18).intern()).append(keys).toString(), failure, true);
    }

    public final void sendStringList(List<String> values) {
        int one = 1;
        Exception failure;
        failed: {
            notInitialized: {
                try {
                    if ((isStopped() ? 1 : 0) == 1) {
                        LogUtils.ExtLogError(decodeString(14, '\0', 22).intern(), decodeString(1358, '\0', 49).intern());
                        return;
                    }
                    if (!initialized) {
                        break notInitialized;
                    }
                    String eventName = decodeString(1467, '\0', 11).intern();
                    if (values != null && values.size() > 0) {
                        sendEventInternal(eventName, buildListPayload(values), null, true);
                    }
                } catch (Exception e) {
                    failure = e;
                    break failed;
                }
                int step = sequenceB + 117;
                sequenceA = step % 128;
                if ((step % 2 == 0 ? 0 : one) != 0) {
                    return;
                }
                int length = ((Object[]) null).length;
                return;
            }
            int step = sequenceA + 47;
            sequenceB = step % 128;
            int parity = step % 2;
            try {
                LogUtils.ExtLogError(decodeString(14, '\0', 22).intern(), decodeString(1407, '\u6b69', 60).intern());
                return;
            } catch (Exception e) {
                failure = e;
            }
        }
        ErrorLogger.logError(decodeString(14, '\0', 22).intern(),
                new StringBuilder().append(decodeString(1478, '\0', 20).intern()).append(values).toString(), failure,
                true);
    }

    public final void setAdListener(AdListener listener) {
        int step = sequenceB + 79;
        sequenceA = step % 128;
        int parity = step % 2;
        int one = 1;
        if ((parity == 0 ? 0 : 1) != 0) {
            if ((isStopped() ? 0 : one) != 0) {
                webViewRegistry.setAdListener(listener);
                return;
            }
        } else {
            boolean isStopped = isStopped();
            int trap = 50 / 0;
            if (!isStopped) {
                webViewRegistry.setAdListener(listener);
                return;
            }
        }
        LogUtils.ExtLogError(decodeString(14, '\0', 22).intern(), decodeString(1498, '\u8740', 53).intern());
        int step2 = sequenceB + 13;
        sequenceA = step2 % 128;
        if (step2 % 2 == 0) {
            int trap = 23 / 0;
        }
    }

    public final void requestAdActions(UserAdActionsCallback callback) {
        String tag = decodeString(14, '\0', 22).intern();
        Exception failure;
        stoppedCase: {
            notInitialized: {
                inProgress: {
                    delivered: {
                        try {
                            if (isStopped()) {
                                break stoppedCase;
                            }
                            if ((!initialized ? 1 : 0) != 0) {
                                break notInitialized;
                            }
                            if ((adActionsInProgress ? 45 : 3) != 45) {
                                adActionsInProgress = true;
                                try {
                                    if (!preferences.isDue(decodeString(1699, '\u3c80', 14).intern(),
                                            adSettings.getRetentionMillis())) {
                                        String cached = preferences.getValue(decodeString(1699, '\u3c80', 14).intern());
                                        List<AdAction> actions = parseAdActions(new JSONObject(cached));
                                        adActionsInProgress = false;
                                        callback.onAdActionsReceived(actions);
                                        break delivered;
                                    }
                                } catch (Exception e) {
                                    ErrorLogger.logError(tag, decodeString(1713, '\0', 40).intern(), e, true);
                                }
                                EventTracker tracker = this;
                                payloadBuilder.sendEvent(decodeString(1753, '\uaaf1', 32).intern(), new EventSink() {
                                    private static int counterA;
                                    private static int counterB = 1;
                                    private static char[] table = {};
                                    private static char key = '\u0006';

                                    @Override
                                    public final void onEvent(JSONObject response) {
                                        int step = counterB + 25;
                                        counterA = step % 128;
                                        int parity = step % 2;
                                        try {
                                            LogUtils.LogDebug(decode("",
                                                    22, (byte) 31).intern(),
                                                    decode("",
                                                    31, (byte) 92).intern(), response);
                                            List actions = EventTracker.parseActions(response);
                                            EventTracker.getPreferenceStore(tracker)
                                                    .putWithTimestamp(decode("",
                                                    14, (byte) 16).intern(), response.toString());
                                            EventTracker.clearAdActionsInProgress(tracker);
                                            callback.onAdActionsReceived(actions);
                                        } catch (Exception e) {
                                            String message = new StringBuilder()
                                                    .append(decode("",
                                                    36, (byte) 50).intern()).append(e.getLocalizedMessage()).toString();
                                            LogUtils.LogError(decode("",
                                                    22, (byte) 31).intern(), message);
                                            EventTracker.clearAdActionsInProgress(tracker);
                                            callback.onAdActionsFailed(message);
                                            return;
                                        }
                                        int step2 = counterB + 75;
                                        counterA = step2 % 128;
                                        int parity2 = step2 % 2;
                                    }

                                    @Override
                                    public final void onResult(KeyedValue result) {
                                        EventTracker.clearAdActionsInProgress(tracker);
                                        int status;
                                        if ((result != null ? 36 : 98) != 36) {
                                            status = -1;
                                        } else {
                                            int step = counterB + 85;
                                            counterA = step % 128;
                                            if ((step % 2 != 0 ? 0 : 1) != 1) {
                                                status = result.getDetail().getCode();
                                                int trap = 21 / 0;
                                            } else {
                                                status = result.getDetail().getCode();
                                            }
                                            int step2 = counterA + 117;
                                            counterB = step2 % 128;
                                            int parity = step2 % 2;
                                        }
                                        String message = new StringBuilder()
                                                .append(decode("",
                                                36, (byte) 69).intern()).append(status).toString();
                                        LogUtils.LogError(decode("",
                                                22, (byte) 31).intern(), message);
                                        callback.onAdActionsFailed(message);
                                    }

                                    private static String decode(String encoded, int length, byte offset) {
                                        Object source = encoded;
                                        int step = counterA + 63;
                                        counterB = step % 128;
                                        int parity = step % 2;
                                        if (encoded != null) {
                                            source = encoded.toCharArray();
                                            int step2 = counterA + 59;
                                            counterB = step2 % 128;
                                            int parity2 = step2 % 2;
                                        }
                                        char[] input = (char[]) source;
                                        char[] alphabet = table;
                                        char cipherKey = key;
                                        char[] output = new char[length];
                                        if ((length % 2 != 0 ? 31 : 95) == 31) {
                                            length--;
                                            output[length] = (char) (input[length] - offset);
                                        }
                                        if ((length > 1 ? 41 : 82) == 41) {
                                            for (int index = 0; index < length; index += 2) {
                                                int step3 = counterA + 35;
                                                counterB = step3 % 128;
                                                char first;
                                                char second;
                                                if (step3 % 2 == 0) {
                                                    first = input[index];
                                                    second = input[index >>> 1];
                                                    if ((first == second ? 34 : 8) == 34) {
                                                        output[index] = (char) (first - offset);
                                                        output[index + 1] = (char) (second - offset);
                                                        continue;
                                                    }
                                                } else {
                                                    first = input[index];
                                                    second = input[index + 1];
                                                    if ((first == second ? 39 : 38) != 38) {
                                                        output[index] = (char) (first - offset);
                                                        output[index + 1] = (char) (second - offset);
                                                        continue;
                                                    }
                                                }
                                                int firstColumn = PairCipher.columnOf(first, cipherKey);
                                                int firstRow = PairCipher.rowOf(first, cipherKey);
                                                int secondColumn = PairCipher.columnOf(second, cipherKey);
                                                int secondRow = PairCipher.rowOf(second, cipherKey);
                                                if ((firstRow == secondRow ? 77 : 46) != 46) {
                                                    int shiftedFirst = PairCipher.shift(firstColumn, cipherKey);
                                                    int shiftedSecond = PairCipher.shift(secondColumn, cipherKey);
                                                    int firstIndex = PairCipher.cellIndex(shiftedFirst, firstRow, cipherKey);
                                                    int secondIndex = PairCipher.cellIndex(shiftedSecond, secondRow, cipherKey);
                                                    output[index] = alphabet[firstIndex];
                                                    output[index + 1] = alphabet[secondIndex];
                                                } else if (firstColumn == secondColumn) {
                                                    int shiftedFirst = PairCipher.shift(firstRow, cipherKey);
                                                    int shiftedSecond = PairCipher.shift(secondRow, cipherKey);
                                                    int firstIndex = PairCipher.cellIndex(firstColumn, shiftedFirst, cipherKey);
                                                    int secondIndex = PairCipher.cellIndex(secondColumn, shiftedSecond, cipherKey);
                                                    output[index] = alphabet[firstIndex];
                                                    output[index + 1] = alphabet[secondIndex];
                                                } else {
                                                    int firstIndex = PairCipher.cellIndex(firstColumn, secondRow, cipherKey);
                                                    int secondIndex = PairCipher.cellIndex(secondColumn, firstRow, cipherKey);
                                                    output[index] = alphabet[firstIndex];
                                                    output[index + 1] = alphabet[secondIndex];
                                                }
                                            }
                                        }
                                        return new String(output);
                                    }
                                });
                                return;
                            }
                            break inProgress;
                        } catch (Exception e) {
                            failure = e;
                            ErrorLogger.logError(tag, decodeString(1785, '\ub2e3', 29).intern(), failure, true);
                            callback.onAdActionsFailed(decodeString(1814, '\0', 14).intern());
                            return;
                        }
                    }
                    int step = sequenceB + 53;
                    sequenceA = step % 128;
                    int parity = step % 2;
                    return;
                }
                int step = sequenceA + 3;
                sequenceB = step % 128;
                int parity = step % 2;
                try {
                    if ((parity != 0 ? 1 : 0) != 0) {
                        String message = decodeString(13294, '\0', 35).intern();
                        LogUtils.ExtLogError(tag, message);
                        callback.onAdActionsFailed(message);
                        return;
                    }
                    String message = decodeString(1674, '\0', 25).intern();
                    LogUtils.ExtLogError(tag, message);
                    callback.onAdActionsFailed(message);
                    return;
                } catch (Exception e) {
                    failure = e;
                    ErrorLogger.logError(tag, decodeString(1785, '\ub2e3', 29).intern(), failure, true);
                    callback.onAdActionsFailed(decodeString(1814, '\0', 14).intern());
                    return;
                }
            }
            int step = sequenceB + 107;
            sequenceA = step % 128;
            int parity = step % 2;
            try {
                String message = decodeString(1608, '\0', 66).intern();
                LogUtils.ExtLogError(tag, message);
                callback.onAdActionsFailed(message);
                return;
            } catch (Exception e) {
                failure = e;
                ErrorLogger.logError(tag, decodeString(1785, '\ub2e3', 29).intern(), failure, true);
                callback.onAdActionsFailed(decodeString(1814, '\0', 14).intern());
                return;
            }
        }
        int step = sequenceA + 53;
        sequenceB = step % 128;
        int parity = step % 2;
        try {
            String message = decodeString(1551, '\uda49', 57).intern();
            LogUtils.ExtLogError(tag, message);
            callback.onAdActionsFailed(message);
            return;
        } catch (Exception e) {
            failure = e;
        }
        ErrorLogger.logError(tag, decodeString(1785, '\ub2e3', 29).intern(), failure, true);
        callback.onAdActionsFailed(decodeString(1814, '\0', 14).intern());
    }

    public final void setDeviceId(String deviceId) {
        int step = sequenceB + 63;
        sequenceA = step % 128;
        int parity = step % 2;
        if ((isStopped() ? 44 : 58) != 58) {
            int step2 = sequenceB + 3;
            sequenceA = step2 % 128;
            String tag;
            int offset;
            int length;
            if ((step2 % 2 == 0 ? 1 : 0) != 1) {
                tag = decodeString(14, '\0', 22).intern();
                offset = 1828;
                length = 59;
            } else {
                tag = decodeString(97, '\0', 4).intern();
                offset = 20540;
                length = 88;
            }
            LogUtils.ExtLogError(tag, decodeString(offset, '\0', length).intern());
            int step3 = sequenceB + 63;
            sequenceA = step3 % 128;
            int parity3 = step3 % 2;
            return;
        }
        getAggregator().setLabel(deviceId);
    }

    public final void setCustomId(String name, double value, String label) {
        if ((isStopped() ? 1 : 0) != 1) {
            JSONObject data = new JSONObject();
            try {
                data.put(decodeString(1951, '\0', 4).intern(), name);
                data.put(decodeString(1955, '\u8f17', 5).intern(), value);
                data.put(decodeString(1960, '\uf656', 4).intern(), label);
                sendEventInternal(decodeString(1964, '\0', 13).intern(), data, null, true);
            } catch (JSONException e) {
                LogUtils.LogError(decodeString(14, '\0', 22).intern(), decodeString(1977, '\u7c53', 23).intern(), e);
                return;
            }
            int step = sequenceA + 9;
            sequenceB = step % 128;
            int parity = step % 2;
            return;
        }
        int step = sequenceA + 45;
        sequenceB = step % 128;
        String tag;
        int offset;
        int length;
        if ((step % 2 != 0 ? 16 : 93) != 93) {
            tag = decodeString(40, '\0', 6).intern();
            offset = 27398;
            length = 76;
        } else {
            tag = decodeString(14, '\0', 22).intern();
            offset = 1887;
            length = 64;
        }
        LogUtils.ExtLogError(tag, decodeString(offset, '\0', length).intern());
    }

    public final void notifyAdShown(Object ad, Advertising.AdType type, String placement) {
        int step = sequenceA + 5;
        sequenceB = step % 128;
        int parity = step % 2;
        AdEventPoster poster = getAdManager();
        if ((poster != null ? 87 : 92) != 92) {
            poster.postAdShown(ad, type, placement);
        }
        int step2 = sequenceA + 81;
        sequenceB = step2 % 128;
        if ((step2 % 2 != 0 ? 7 : 45) != 45) {
            ((EventTracker) null).superHashCode();
        }
    }

    public final void notifyAdReady(Object ad, Advertising.AdType type, String placement) {
        int step = sequenceB + 101;
        sequenceA = step % 128;
        int parity = step % 2;
        int zero = 0;
        AdEventPoster poster;
        if ((parity == 0 ? 0 : 1) != 1) {
            poster = getAdManager();
            int trap = 31 / 0;
            if (poster == null) {
                return;
            }
        } else {
            poster = getAdManager();
            if ((poster != null ? 1 : zero) != 1) {
                return;
            }
        }
        poster.postAdEvents(ad, type, placement);
        int step2 = sequenceB + 99;
        sequenceA = step2 % 128;
        int parity2 = step2 % 2;
    }

    public final void notifyAdClosed(Object ad, Advertising.AdType type, String placement) {
        AdEventPoster poster = getAdManager();
        if ((poster != null ? 0 : 1) != 1) {
            int step = sequenceA + 73;
            sequenceB = step % 128;
            int parity = step % 2;
            poster.postAdClicked(ad, type, placement);
        }
        int step = sequenceB + 87;
        sequenceA = step % 128;
        int parity = step % 2;
    }

    private synchronized AdEventPoster getAdManager() {
        int step = sequenceB + 49;
        sequenceA = step % 128;
        int parity = step % 2;
        AdEventPoster current = adManager;
        int one = 1;
        created: {
            if ((current == null ? 0 : 1) != 1) {
                int step2 = sequenceA + 45;
                sequenceB = step2 % 128;
                Context appContext;
                if ((step2 % 2 == 0 ? 0 : one) != 0) {
                    appContext = context;
                    int trap = 22 / 0;
                    if (appContext == null) {
                        break created;
                    }
                } else {
                    appContext = context;
                    if (appContext == null) {
                        break created;
                    }
                }
                adManager = new AdEventPoster(appContext);
            }
        }
        AdEventPoster result = adManager;
        int step2 = sequenceB + 43;
        sequenceA = step2 % 128;
        int parity2 = step2 % 2;
        return result;
    }

    private static List<AdAction> parseAdActions(JSONObject response) throws JSONException {
        List<AdAction> actions = new ArrayList<>();
        int index = 0;
        JSONArray array = response.getJSONArray(decodeString(2000, '\0', 7).intern());
        while (index < array.length()) {
            actions.add(new JsonAdAction(array.getJSONObject(index)));
            index++;
            int step = sequenceB + 43;
            sequenceA = step % 128;
            int parity = step % 2;
        }
        return actions;
    }

    public final void sendMapIfChanged(String name, Map<String, String> values) {
        int step = sequenceA + 71;
        sequenceB = step % 128;
        if ((step % 2 != 0 ? 1 : 0) != 0) {
            sendMapIfChanged(name, values, null);
            int length = ((Object[]) null).length;
        } else {
            sendMapIfChanged(name, values, null);
        }
        int step2 = sequenceA + 49;
        sequenceB = step2 % 128;
        if ((step2 % 2 != 0 ? 81 : 7) != 81) {
            return;
        }
        ((EventTracker) null).superHashCode();
    }

    public final void sendMapIfChanged(String name, Map<String, String> values, String extra) {
        int step = sequenceB + 83;
        sequenceA = step % 128;
        if ((step % 2 == 0 ? 77 : 15) != 77) {
            if (values == null) {
                return;
            }
        } else {
            ((EventTracker) null).superHashCode();
            if (values == null) {
                return;
            }
        }
        String hash = Integer.toHexString(values.hashCode());
        String stored = preferences.getValue(
                new StringBuilder().append(decodeString(2007, '\0', 14).intern()).append(name).toString());
        if ((!TextUtils.isEmpty(stored) ? 97 : 71) == 97) {
            int step2 = sequenceA + 31;
            sequenceB = step2 % 128;
            int parity = step2 % 2;
            if (stored.equals(hash)) {
                return;
            }
        }
        preferences.put(new StringBuilder().append(decodeString(2007, '\0', 14).intern()).append(name).toString(), hash);
        sendEventInternal(decodeString(2021, '\ua00b', 9).intern(), buildMapPayload(name, values, extra), null, true);
    }

    private static JSONObject buildMapPayload(String name, Map<String, String> values, String extra) {
        JSONObject payload = new JSONObject();
        try {
            payload.put(decodeString(2030, '\u900c', 3).intern(), name);
            payload.put(decodeString(2033, '\0', 3).intern(), new JSONObject(values));
            payload.put(decodeString(2036, '\uf851', 4).intern(), extra);
        } catch (JSONException e) {
            LogUtils.LogError(decodeString(14, '\0', 22).intern(), decodeString(2040, '\u9fb1', 30).intern(), e);
            return payload;
        }
        int step = sequenceA + 39;
        sequenceB = step % 128;
        int parity = step % 2;
        return payload;
    }

    private static JSONObject buildListPayload(List<String> values) {
        JSONObject payload = new JSONObject();
        if (values != null) {
            int step = sequenceB + 59;
            sequenceA = step % 128;
            int parity = step % 2;
            if ((values.size() == 0 ? 24 : 94) != 24) {
                JSONArray array = new JSONArray();
                Iterator<String> iterator = values.iterator();
                while ((iterator.hasNext() ? 62 : 39) != 39) {
                    int step2 = sequenceB + 125;
                    sequenceA = step2 % 128;
                    int parity2 = step2 % 2;
                    array.put(iterator.next());
                }
                try {
                    payload.put(decodeString(2070, '\0', 4).intern(), array);
                } catch (JSONException e) {
                    LogUtils.ExtLogError(decodeString(14, '\0', 22).intern(),
                            new StringBuilder().append(decodeString(2074, '\u2ae1', 19).intern())
                            .append(e.getLocalizedMessage()).toString());
                }
                return payload;
            }
        }
        return payload;
    }

    final synchronized void startWorker() {
        int step = sequenceB + 121;
        sequenceA = step % 128;
        if ((step % 2 == 0 ? 0 : 1) != 0) {
            if (workerThread != null) {
                return;
            }
        } else {
            Thread current = workerThread;
            ((EventTracker) null).superHashCode();
            if (current != null) {
                return;
            }
        }
        EventTracker tracker = this;
        workerThread = new Thread(new SafeRunnable() {
            private static int counterA;
            private static int counterB = 1;
            private static int[] keySchedule = {};

            @Override
            public final void safeRun() {
                LogUtils.LogDebug(decode(new int[]{}, 22).intern(),
                        decode(new int[]{}, 52).intern());
                while (!Thread.currentThread().isInterrupted()) {
                    try {
                        EventTracker.processEvent(tracker, (SessionRecord) EventTracker.getEventQueue(tracker).take());
                    } catch (InterruptedException e) {
                        LogUtils.LogError(decode(new int[]{}, 22)
                                .intern(),
                                decode(new int[]{}, 62).intern());
                        synchronized (tracker) {
                            EventTracker.clearWorkerThread(tracker);
                        }
                        return;
                    }
                }
            }

            private static String decode(int[] encoded, int length) {
                int step = counterA + 97;
                counterB = step % 128;
                int parity = step % 2;
                char[] block = new char[4];
                char[] output = new char[encoded.length << 1];
                int[] roundKeys = (int[]) keySchedule.clone();
                for (int index = 0; (index < encoded.length ? 1 : 0) == 1; index += 2) {
                    int step2 = counterB + 77;
                    counterA = step2 % 128;
                    int parity2 = step2 % 2;
                    block[0] = (char) (encoded[index] >> 16);
                    block[1] = (char) encoded[index];
                    int next = index + 1;
                    block[2] = (char) (encoded[next] >> 16);
                    block[3] = (char) encoded[next];
                    BlockCipher.process(block, roundKeys, false);
                    int position = index << 1;
                    output[position] = block[0];
                    output[position + 1] = block[1];
                    output[position + 2] = block[2];
                    output[position + 3] = block[3];
                }
                String result = new String(output, 0, length);
                int step3 = counterA + 103;
                counterB = step3 % 128;
                int parity3 = step3 % 2;
                return result;
            }
        });
        workerThread.start();
        int step2 = sequenceB + 21;
        sequenceA = step2 % 128;
        if (step2 % 2 == 0) {}
    }

    final synchronized void startSenderThread() {
        int step = sequenceA + 43;
        sequenceB = step % 128;
        if ((step % 2 != 0 ? 13 : 79) != 79) {
            Thread current = pendingSendThread;
            int trap = 6 / 0;
            if (current != null) {
                int step2 = sequenceA + 21;
                sequenceB = step2 % 128;
                int parity = step2 % 2;
                return;
            }
        } else if (pendingSendThread != null) {
            int step2 = sequenceA + 21;
            sequenceB = step2 % 128;
            int parity = step2 % 2;
            return;
        }
        pendingSendThread = new Thread(new SenderLoop(this));
        pendingSendThread.start();
        int step2 = sequenceA + 21;
        sequenceB = step2 % 128;
        int parity = step2 % 2;
    }

    public final void sendEvent(String name, JSONObject data) {
        int step = sequenceB + 41;
        sequenceA = step % 128;
        int parity = step % 2;
        sendEventInternal(name, data, null, true);
        int step2 = sequenceA + 37;
        sequenceB = step2 % 128;
        if ((step2 % 2 != 0 ? 87 : 47) != 47) {
            int length = ((Object[]) null).length;
        }
    }

    public final void sendEventInternal(String name, JSONObject data, JSONObject params, boolean async) {
        int step = sequenceA + 115;
        sequenceB = step % 128;
        int parity = step % 2;
        if (isStopped()) {
            return;
        }
        boolean isPaused = paused;
        int one = 1;
        if (!isPaused && (decodeString(297, '\0', 8).intern().equals(name) ? 1 : 0) == 1) {
            double random = Math.random();
            double threshold = 100.0;
            double roll = random * 100.0;
            if (!paused && adSettings != null) {
                int step2 = sequenceB + 65;
                sequenceA = step2 % 128;
                if ((step2 % 2 == 0 ? 1 : 0) != 0) {
                    threshold = adSettings.getSampleRate();
                    int trap = 36 / 0;
                } else {
                    threshold = adSettings.getSampleRate();
                }
            }
            if (!(roll < threshold)) {
                LogUtils.LogDebug(decodeString(14, '\0', 22).intern(),
                        new StringBuilder().append(decodeString(2132, '\u202d', 11).intern()).append(name)
                        .append(decodeString(2143, '\0', 30).intern()).toString());
                return;
            }
        }
        LogUtils.LogDebug(decodeString(14, '\0', 22).intern(),
                new StringBuilder().append(decodeString(2093, '\u0b09', 22).intern()).append(name)
                .append(decodeString(2115, '\0', 17).intern()).toString(), data);
        JSONObject prepared = payloadBuilder.buildPayload(data);
        Runnable task = new EventTask(this, name, prepared, data, params);
        if ((!async ? 1 : 0) != 0 && ThreadUtils.isBackgroundThread()) {
            task.run();
            int step2 = sequenceA + 109;
            sequenceB = step2 % 128;
            if ((step2 % 2 == 0 ? 0 : one) != 0) {
                ((EventTracker) null).superHashCode();
            }
            return;
        }
        new Thread(task).start();
    }

    final void flushOfflineQueue() {
        if (!TextUtils.isEmpty(getAggregator().getToken())) {
            LogUtils.LogDebug(decodeString(14, '\0', 22).intern(), decodeString(2173, '\0', 25).intern());
            Queue<SessionRecord> queue = offlineQueue.getEvents(adSettings.getBufferSize());
            synchronized (this) {
                if (queue == null || queue.isEmpty() || pendingEvents != null) {
                    return;
                }
                pendingEvents = new ArrayList<>();
            }
            while (true) {
                SessionRecord record = queue.poll();
                if (record == null) {
                    break;
                }
                if (TextUtils.isEmpty(record.getTag())) {
                    record.setLabel(getAggregator().getToken());
                }
                pendingEvents.add(record);
            }
            synchronized (this) {
                if (pendingEvents.isEmpty()) {
                    pendingEvents = null;
                    return;
                }
            }
            new Thread(new PendingSender(this)).start();
            return;
        }
    }

    final boolean uploadPendingEvents() {
        Exception failure;
        failed: {
            boolean result;
            JSONArray batch;
            Iterator<SessionRecord> iterator;
            try {
                result = false;
                batch = new JSONArray();
                iterator = pendingEvents.iterator();
            } catch (Exception e) {
                failure = e;
                break failed;
            }
            while (true) {
                nextRecord: {
                    JSONObject payload;
                    ConfigStrings urls;
                    String path;
                    pathChosen: {
                        normalPath: {
                            try {
                                if (iterator.hasNext()) {
                                    break nextRecord;
                                }
                                payload = payloadBuilder.buildFullPayload(payloadBuilder.buildBasicPayload(), false, false);
                                payload.put(decodeString(2198, '\u66dd', 6).intern(), batch);
                                urls = idProvider;
                                if ((!paused ? 1 : 0) == 1) {
                                    break normalPath;
                                }
                                path = adSettings.getAppKey();
                            } catch (Exception e) {
                                failure = e;
                                break;
                            }
                            int step = sequenceB + 91;
                            sequenceA = step % 128;
                            int parity = step % 2;
                            break pathChosen;
                        }
                        int step = sequenceB + 73;
                        sequenceA = step % 128;
                        int parity = step % 2;
                        try {
                            path = adSettings.getName();
                        } catch (Exception e) {
                            failure = e;
                            break;
                        }
                    }
                    KeyedValue response;
                    try {
                        response = HttpHelper.postJson(payload, urls.appendSuffix(path));
                        if ((response != null ? 90 : 65) != 90) {
                            return false;
                        }
                    } catch (Exception e) {
                        failure = e;
                        break;
                    }
                    int step = sequenceA + 17;
                    sequenceB = step % 128;
                    int parity = step % 2;
                    handled: {
                        try {
                            if (((parity != 0 ? 76 : 39) != 39
                                    ? (response.getDetail().getCode() >= 11863 ? 0 : 1) == 0
                                    : (response.getDetail().getCode() >= 200 ? 30 : 55) == 30)
                                    && response.getDetail().getCode() <= 299) {
                                break handled;
                            }
                            if (response.getDetail().getCode() != 403) {
                                LogUtils.LogDebug(decodeString(14, '\0', 22).intern(),
                                        new StringBuilder().append(decodeString(2241, '\0', 51).intern())
                                        .append(response.getDetail().getCode())
                                        .append(decodeString(2292, '\u35d1', 1).intern())
                                        .append(response.getDetail().getMessage()).toString());
                                return false;
                            }
                        } catch (Exception e) {
                            failure = e;
                            break;
                        }
                        int step2 = sequenceA + 123;
                        sequenceB = step2 % 128;
                        int parity2 = step2 % 2;
                        try {
                            if (parity2 != 0) {
                                shutdown(true);
                            } else {
                                shutdown(true);
                                result = true;
                            }
                            return result;
                        } catch (Exception e) {
                            failure = e;
                            break;
                        }
                    }
                    int step2 = sequenceB + 81;
                    sequenceA = step2 % 128;
                    int parity2 = step2 % 2;
                    try {
                        LogUtils.LogDebug(decodeString(14, '\0', 22).intern(), decodeString(2204, '\ub64c', 37).intern(),
                                batch);
                        return true;
                    } catch (Exception e) {
                        failure = e;
                        break;
                    }
                }
                int step = sequenceB + 93;
                sequenceA = step % 128;
                int parity = step % 2;
                try {
                    batch.put(iterator.next().getPayload());
                } catch (Exception e) {
                    failure = e;
                    break;
                }
            }
        }
        LogUtils.LogError(decodeString(14, '\0', 22).intern(),
                new StringBuilder().append(decodeString(2293, '\0', 31).intern()).append(failure.toString()).toString());
        return false;
    }

    private SessionRecord buildEvent(String name, JSONObject data, JSONObject params, JSONObject origin) {
        if (params == null) {
            params = new JSONObject();
            LogUtils.LogDebug(decodeString(14, '\0', 22).intern(),
                    new StringBuilder().append(decodeString(2390, '\u5b1e', 25).intern()).append(name).toString());
        }
        Throwable failure;
        failed: {
            missing: {
                JSONObject fullPayload;
                JSONObject event;
                String source;
                noOrigin: {
                    try {
                        PayloadBuilder builder = payloadBuilder;
                        boolean isSpecial = name.equals(decodeString(2415, '\0', 7).intern());
                        int one = 1;
                        fullPayload = builder.buildFullPayload(data, true, isSpecial);
                        if ((fullPayload == null ? 52 : 80) == 52) {
                            break missing;
                        }
                        event = new JSONObject();
                        event.put(decodeString(2452, '\u388d', 4).intern(), name);
                        JsonUtils.mergeJson(event, params);
                        source = decodeString(2456, '\0', 9).intern();
                        if ((origin == null ? 0 : one) == 0) {
                            break noOrigin;
                        }
                    } catch (JSONException e) {
                        failure = e;
                        break failed;
                    }
                    int step = sequenceB + 13;
                    sequenceA = step % 128;
                    int parity = step % 2;
                    try {
                        source = origin.optString(EncodedStrings.KEY_ORIGIN);
                        event.put(EncodedStrings.KEY_ORIGIN_ID, origin.optString(EncodedStrings.KEY_ORIGIN_ID, null));
                    } catch (JSONException e) {
                        failure = e;
                        break failed;
                    }
                }
                filled: {
                    try {
                        if ((TextUtils.isEmpty(source) ? 21 : 86) != 86) {
                            source = decodeString(2465, '\u6dc6', 4).intern();
                        }
                        event.put(EncodedStrings.KEY_SOURCE, source);
                        if (event.has(EncodedStrings.KEY_FIRST_SOURCE)) {
                            break filled;
                        }
                    } catch (JSONException e) {
                        failure = e;
                        break failed;
                    }
                    int step = sequenceB + 9;
                    sequenceA = step % 128;
                    int parity = step % 2;
                    try {
                        if (parity == 0) {
                            event.put(EncodedStrings.KEY_FIRST_SOURCE, source);
                            int trap = 18 / 0;
                        } else {
                            event.put(EncodedStrings.KEY_FIRST_SOURCE, source);
                        }
                    } catch (JSONException e) {
                        failure = e;
                        break failed;
                    }
                }
                try {
                    JsonUtils.mergeJson(event, fullPayload);
                    return new SessionRecord(EventStore.wrapWithId(event), false);
                } catch (JSONException e) {
                    failure = e;
                    break failed;
                }
            }
            int step = sequenceB + 79;
            sequenceA = step % 128;
            int parity = step % 2;
            try {
                if (false) {
                    throw (JSONException) null;
                }
                if (parity == 0) {
                    LogUtils.LogError(decodeString(51, '\0', 72).intern(), decodeString(21269, '\0', 18).intern());
                    return null;
                }
                LogUtils.LogError(decodeString(14, '\0', 22).intern(), decodeString(2422, '\0', 30).intern());
                return null;
            } catch (JSONException e) {
                failure = e;
            }
        }
        LogUtils.LogError(decodeString(14, '\0', 22).intern(),
                new StringBuilder().append(decodeString(2469, '\0', 38).intern()).append(failure.getLocalizedMessage())
                .toString());
        return null;
    }

    final synchronized void wakeWorker() {
        int step = sequenceB + 15;
        sequenceA = step % 128;
        if ((step % 2 == 0 ? 1 : 0) != 1) {
            notify();
        } else {
            notify();
            ((EventTracker) null).superHashCode();
        }
        int step2 = sequenceB + 63;
        sequenceA = step2 % 128;
        int parity = step2 % 2;
    }

    public static void dispatchInstallReceiver(Context context, Intent intent) {
        if (intent != null) {
            Throwable failure;
            failed: {
                Iterator<ResolveInfo> iterator;
                try {
                    if (AttributionManager.hasStoredReferrer(context)) {
                        return;
                    }
                    String referrer = intent.getStringExtra(decodeString(2544, '\0', 8).intern());
                    AttributionManager.saveReferrer(context,
                            referrer == null ? decodeString(2552, '\0', 4).intern() : referrer);
                    iterator = context.getPackageManager()
                            .queryBroadcastReceivers(new Intent(decodeString(2556, '\0', 36).intern()), 0).iterator();
                } catch (Throwable e) {
                    failure = e;
                    break failed;
                }
                while (true) {
                    ResolveInfo info;
                    Throwable receiverFailure;
                    receiverFailed: {
                        samePackage: {
                            try {
                                while (iterator.hasNext()) {
                                    info = iterator.next();
                                    try {
                                        if ((info.activityInfo.packageName.equals(context.getPackageName()) ? 53 : 98)
                                                != 53) {
                                            continue;
                                        }
                                        break samePackage;
                                    } catch (Throwable e) {
                                        receiverFailure = e;
                                        break receiverFailed;
                                    }
                                }
                                return;
                            } catch (Throwable e) {
                                failure = e;
                                break;
                            }
                        }
                        int step = sequenceB + 55;
                        sequenceA = step % 128;
                        int parity = step % 2;
                        try {
                            if (parity == 0) {
                                if (!decodeString(32598, '\0', 62).intern().equals(intent.getAction())) {
                                    continue;
                                }
                            } else if ((decodeString(2556, '\0', 36).intern().equals(intent.getAction()) ? 1 : 0) != 1) {
                                continue;
                            }
                        } catch (Throwable e) {
                            receiverFailure = e;
                            break receiverFailed;
                        }
                        int step2 = sequenceA + 37;
                        sequenceB = step2 % 128;
                        int parity2 = step2 % 2;
                        try {
                            if ((parity2 != 0 ? 60 : 70) != 70) {
                                boolean isOwnReceiver = InstallBroadcastReceiver.class.getName()
                                        .equals(info.activityInfo.name);
                                int trap = 14 / 0;
                                if (isOwnReceiver) {
                                    continue;
                                }
                            } else if (InstallBroadcastReceiver.class.getName().equals(info.activityInfo.name)) {
                                continue;
                            }
                            ((BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance())
                                    .onReceive(context, intent);
                            continue;
                        } catch (Throwable e) {
                            receiverFailure = e;
                        }
                    }
                    try {
                        LogUtils.LogError(decodeString(14, '\0', 22).intern(),
                                new StringBuilder().append(decodeString(2592, '\0', 61).intern())
                                .append(info.activityInfo.name).toString(), receiverFailure);
                    } catch (Throwable e) {
                        failure = e;
                        break;
                    }
                }
            }
            LogUtils.LogError(decodeString(14, '\0', 22).intern(), decodeString(2653, '\0', 33).intern());
            LogUtils.LogError(decodeString(14, '\0', 22).intern(), decodeString(2686, '\ue911', 8).intern(), failure);
        }
    }

    public final String getStoredValue(String key, String defaultValue, OnValueReceivedListener listener) {
        int step = sequenceA + 107;
        sequenceB = step % 128;
        String value;
        if ((step % 2 != 0 ? 1 : 0) != 1) {
            value = keyValueStore.fetchValue(key, defaultValue, listener);
        } else {
            value = keyValueStore.fetchValue(key, defaultValue, listener);
            int trap = 43 / 0;
        }
        int step2 = sequenceA + 67;
        sequenceB = step2 % 128;
        if ((step2 % 2 != 0 ? 37 : 90) != 37) {
            return value;
        }
        int length = ((Object[]) null).length;
        return value;
    }

    public final String getValue(String key, String defaultValue, OnValueReceivedListener listener) {
        int step = sequenceA + 45;
        sequenceB = step % 128;
        int parity = step % 2;
        String value = keyValueStore.fetchValueWithFallback(key, defaultValue, listener);
        int step2 = sequenceA + 17;
        sequenceB = step2 % 128;
        if ((step2 % 2 != 0 ? 1 : 0) != 0) {
            ((EventTracker) null).superHashCode();
        }
        return value;
    }

    public final JsContext createJsContext(String name) {
        ScriptJsContext jsContext = new ScriptJsContext(scriptEngine, name);
        int step = sequenceA + 5;
        sequenceB = step % 128;
        if ((step % 2 != 0 ? 1 : 0) != 1) {
            return jsContext;
        }
        int length = ((Object[]) null).length;
        return jsContext;
    }

    public final <T> ObjectField<T> createObjectField(Field field, Object target) {
        int step = sequenceB + 39;
        sequenceA = step % 128;
        ObjectField wrapped;
        if ((step % 2 == 0 ? 1 : 0) != 1) {
            wrapped = objectFieldFactory.wrapField(field, target);
        } else {
            wrapped = objectFieldFactory.wrapField(field, target);
            int length = ((Object[]) null).length;
        }
        int step2 = sequenceB + 125;
        sequenceA = step2 % 128;
        int parity = step2 % 2;
        return wrapped;
    }

    public final <T> ObjectField<T> createObjectFieldWithChecker(Object target, ObjectFieldChecker checker,
            FieldGetter getter, List<String> path, int depth, boolean strict) {
        int step = sequenceB + 67;
        sequenceA = step % 128;
        int parity = step % 2;
        ObjectField found = objectFieldFactory.findField(target, checker, getter, path, depth, strict);
        int step2 = sequenceB + 97;
        sequenceA = step2 % 128;
        if ((step2 % 2 == 0 ? 0 : 1) != 1) {
            int trap = 28 / 0;
        }
        return found;
    }

    public final void sendUserInfo(JSONObject data) {
        int step = sequenceA + 103;
        sequenceB = step % 128;
        if ((step % 2 != 0 ? 1 : 0) != 0) {
            eventDispatcher.sendUserInfo(data);
            int trap = 94 / 0;
        } else {
            eventDispatcher.sendUserInfo(data);
        }
        int step2 = sequenceB + 83;
        sequenceA = step2 % 128;
        if ((step2 % 2 == 0 ? 34 : 40) != 40) {
            int length = ((Object[]) null).length;
        }
    }

    public final void sendEvent(JSONObject data, EventExpander expander) {
        int step = sequenceA + 87;
        sequenceB = step % 128;
        if ((step % 2 != 0 ? 74 : 24) != 24) {
            eventDispatcher.sendEvent(data, expander);
            int trap = 36 / 0;
        } else {
            eventDispatcher.sendEvent(data, expander);
        }
    }

    public final void sendSession(JSONObject data) {
        int step = sequenceB + 69;
        sequenceA = step % 128;
        int parity = step % 2;
        eventDispatcher.sendSession(data);
        int step2 = sequenceB + 29;
        sequenceA = step2 % 128;
        if ((step2 % 2 == 0 ? 1 : 0) != 1) {
            return;
        }
        ((EventTracker) null).superHashCode();
    }

    public final void sendLifecycle(JSONObject data) {
        int step = sequenceA + 117;
        sequenceB = step % 128;
        int parity = step % 2;
        eventDispatcher.sendLifecycle(data);
        int step2 = sequenceB + 105;
        sequenceA = step2 % 128;
        if ((step2 % 2 == 0 ? 1 : 0) != 1) {
            return;
        }
        int trap = 24 / 0;
    }

    public final void sendDeviceInfo(JSONObject data) {
        int step = sequenceA + 19;
        sequenceB = step % 128;
        if ((step % 2 != 0 ? 93 : 73) != 73) {
            eventDispatcher.sendDeviceInfo(data);
            int length = ((Object[]) null).length;
        } else {
            eventDispatcher.sendDeviceInfo(data);
        }
    }

    public final void sendAppInfo(JSONObject data) {
        int step = sequenceB + 85;
        sequenceA = step % 128;
        int parity = step % 2;
        eventDispatcher.sendAppInfo(data);
        int step2 = sequenceB + 81;
        sequenceA = step2 % 128;
        int parity2 = step2 % 2;
    }

    public final void sendView(JSONObject data, ViewFilter filter) {
        int step = sequenceA + 75;
        sequenceB = step % 128;
        int parity = step % 2;
        eventDispatcher.sendView(data, filter);
        int step2 = sequenceA + 53;
        sequenceB = step2 % 128;
        if ((step2 % 2 != 0 ? 82 : 56) != 82) {
            return;
        }
        int trap = 39 / 0;
    }

    public final void sendCustom(JSONObject data) {
        int step = sequenceB + 79;
        sequenceA = step % 128;
        if ((step % 2 == 0 ? 0 : 1) != 1) {
            eventDispatcher.sendCustom(data);
            int trap = 92 / 0;
        } else {
            eventDispatcher.sendCustom(data);
        }
    }

    public final void addFrameListener(FrameListener listener) {
        int step = sequenceB + 113;
        sequenceA = step % 128;
        int parity = step % 2;
        eventDispatcher.addFrameListener(listener);
        int step2 = sequenceB + 69;
        sequenceA = step2 % 128;
        if ((step2 % 2 == 0 ? 1 : 0) != 1) {
            return;
        }
        int length = ((Object[]) null).length;
    }

    public final void removeFrameListener(FrameListener listener) {
        int step = sequenceB + 63;
        sequenceA = step % 128;
        if ((step % 2 == 0 ? 0 : 1) != 0) {
            eventDispatcher.removeFrameListener(listener);
        } else {
            eventDispatcher.removeFrameListener(listener);
            ((EventTracker) null).superHashCode();
        }
    }

    public static WebView createWebView(Activity activity, int viewId, String viewTag) {
        int step = sequenceA + 73;
        sequenceB = step % 128;
        int parity = step % 2;
        WebView view = ViewFinder.findFirstView(activity, WebView.class, viewId, viewTag);
        int step2 = sequenceA + 79;
        sequenceB = step2 % 128;
        int parity2 = step2 % 2;
        return view;
    }

    public static <E extends View> E findViewOfType(View root, Class<E> type, boolean recursive) {
        int step = sequenceA + 25;
        sequenceB = step % 128;
        View found;
        if ((step % 2 != 0 ? 0 : 1) != 0) {
            found = ViewFinder.findFirstChildView(root, type, recursive);
        } else {
            found = ViewFinder.findFirstChildView(root, type, recursive);
            int trap = 63 / 0;
        }
        int step2 = sequenceB + 35;
        sequenceA = step2 % 128;
        if ((step2 % 2 == 0 ? 16 : 94) != 16) {
            return (E) found;
        }
        ((EventTracker) null).superHashCode();
        return (E) found;
    }

    public final void addTag(String value) {
        int step = sequenceB + 103;
        sequenceA = step % 128;
        if ((step % 2 == 0 ? 60 : 29) != 60) {
            idProvider.setPrefix(value);
        } else {
            idProvider.setPrefix(value);
            int trap = 56 / 0;
        }
        int step2 = sequenceA + 1;
        sequenceB = step2 % 128;
        if ((step2 % 2 != 0 ? 7 : 72) != 72) {
            ((EventTracker) null).superHashCode();
        }
    }

    public final void removeTag(String value) {
        int step = sequenceA + 111;
        sequenceB = step % 128;
        if ((step % 2 != 0 ? 45 : 94) != 94) {
            idProvider.setSuffix(value);
            int length = ((Object[]) null).length;
        } else {
            idProvider.setSuffix(value);
        }
    }

    public final JSONObject getSessionData() {
        int step = sequenceA + 41;
        sequenceB = step % 128;
        JSONObject data;
        if ((step % 2 != 0 ? 95 : 89) != 89) {
            data = requestQueue.getSessionData();
            int length = ((Object[]) null).length;
        } else {
            data = requestQueue.getSessionData();
        }
        int step2 = sequenceA + 81;
        sequenceB = step2 % 128;
        int parity = step2 % 2;
        return data;
    }

    static void dispatchSessionBroadcast(EventTracker tracker, StateReceiver receiver) {
        LogUtils.LogDebug(decodeString(14, '\0', 22).intern(), decodeString(2324, '\u5de3', 30).intern());
        IntentFilter filter = new IntentFilter();
        filter.addAction(decodeString(2354, '\0', 36).intern());
        tracker.context.registerReceiver(receiver, filter);
        int step = sequenceB + 49;
        sequenceA = step % 128;
        if ((step % 2 == 0 ? 14 : 88) != 14) {
            return;
        }
        ((EventTracker) null).superHashCode();
    }

    // Decodes length characters of the string table starting at offset.
    private static String decodeString(int offset, char key, int length) {
        int step = sequenceB + 19;
        sequenceA = step % 128;
        int parity = step % 2;
        char[] chars = new char[length];
        int index = 0;
        while ((index < length ? 1 : 0) == 1) {
            int step2 = sequenceA + 23;
            sequenceB = step2 % 128;
            if ((step2 % 2 != 0 ? 63 : 27) != 63) {
                chars[index] = (char) (int) (stringTable[offset + index] ^ index * stringKey ^ key);
                index++;
                continue;
            }
            chars[index] = (char) (int) ((stringTable[offset - index] + (index | stringKey)) / key);
            index += 15;
        }
        return new String(chars);
    }

    static void onBackground(EventTracker tracker) {
        try {
            tracker.inBackground = true;
            tracker.sendEventInternal(decodeString(416, '\0', 11).intern(), new JSONObject(), null, false);
            synchronized (tracker) {
                if (tracker.handler != null) {
                    tracker.handler.removeCallbacksAndMessages(null);
                }
                tracker.flushOfflineQueue();
            }
            return;
        } catch (Exception e) {
            ErrorLogger.logError(decodeString(14, '\0', 22).intern(), decodeString(2520, '\u22e3', 24).intern(), e, false);
            return;
        }
    }

    static void dispatchSessionEvent(EventTracker tracker, Context context) {
        context.registerReceiver(new TrackerEventReceiver(tracker),
                new IntentFilter(decodeString(1055, '\ufb00', 37).intern()));
        int step = sequenceB + 31;
        sequenceA = step % 128;
        if ((step % 2 == 0 ? 1 : 0) != 1) {
            return;
        }
        int length = ((Object[]) null).length;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
