/*
 * Implements IAgent as a thin layer that hands each call to another component and returns its
 * result unchanged: the object from TracebackFacade.getInstance(), or static helpers in
 * TraceUtils, JsonUtils, ViewFinder, ErrorLogger and Prode, or the ActivityTracker2 given to the
 * constructor. The constructor starts a dedicated HandlerThread and keeps one Handler on its
 * looper and one on the main looper; the getters hand these out. Each method also rewrites the
 * static ints branchCounter and branchState, and their parity decides which arm of each two-way
 * test runs. These statics are shared by every instance and thread and are not synchronized.
 */
package com.dralatec.traceback.attribution;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.dralatec.traceback.EventExpander;
import com.dralatec.traceback.FieldDefinition;
import com.dralatec.traceback.FieldDefinitionBuilder;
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

public final class TracebackAgentImpl implements IAgent {
    // Offsets and data used by decodeString to build the connector thread name
    private static int stringOffset = 113;
    // Counters driving the opaque branch predicates; branchCounter stays even, branchState odd
    private static int branchCounter;
    /**
     * Added to startIndex so that a large negative argument becomes a small index into
     * encodedData.
     */
    private static int indexOffset = 101449090;
    private static int branchState = 1;
    /**
     * Read backwards by decodeString; each byte adds one step to the running character.
     */
    private static byte[] encodedData = {-31, 30, 17, -24, -10, 0, -31, 25, -13, 28, 21, -30, 29, -50, 0};
    /**
     * Added to charBase in decodeString to produce the first character of the decoded string.
     */
    private static int charOffset = 924121297;
    /**
     * Only getCurrentActivity reads this provider.
     */
    private ActivityTracker2 activityProvider;
    /**
     * Started in the constructor; its looper backs connectorHandler.
     */
    private HandlerThread connectorThread;
    /**
     * Posts work onto connectorThread; callers get it through getConnectorHandler.
     */
    private Handler connectorHandler;
    /**
     * Bound to Looper.getMainLooper(), so anything posted through it runs on the UI thread.
     */
    private Handler mainHandler;

    /**
     * Builds the agent around the activity provider and sets up both handlers eagerly, so the
     * getters never return null once construction succeeds.
     */
    TracebackAgentImpl(ActivityTracker2 aTracker) {
        this.activityProvider = aTracker;
        // The thread name is decoded from encodedData on every construction and interned, so
        // instances with equal names share one String.
        this.connectorThread = new HandlerThread(decodeString((short) 0, (byte) -30, -924121230, -101449090, -98).intern());
        // Must run before getLooper on the next line: HandlerThread.getLooper returns null for a
        // thread that has not started, and new Handler(null) would then fail.
        this.connectorThread.start();
        this.connectorHandler = new Handler(this.connectorThread.getLooper());
        // Built on the constructing thread, but its looper is the main one, so it can be created
        // off the UI thread.
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override // com.dralatec.traceback.IAgent
    public final void setupActivityListener(JSONObject object) {
        // branchCounter is always even, so i is odd and branchState is set to an odd value in [0,
        // 127]; the i % 2 results in this method are unused, and updating the counters is the only
        // effect besides the facade call.
        int i = branchCounter + 95;
        branchState = i % 128;
        int i1 = i % 2;
        TracebackFacade.getInstance().trackEvent(object);
        // branchState is odd here, so branchCounter gets an even value again; this keeps the
        // parity rule that every later test depends on.
        int i2 = branchState + 27;
        branchCounter = i2 % 128;
        int i3 = i2 % 2;
    }

    @Override // com.dralatec.traceback.IAgent
    public final void setupActivityListener(JSONObject object, EventExpander expander) {
        // Same counter step as the one-argument overload; the expander is passed to
        // trackExpandedEvent together with the event object.
        int i = branchCounter + 37;
        branchState = i % 128;
        int i1 = i % 2;
        TracebackFacade.getInstance().trackExpandedEvent(object, expander);
        int i2 = branchState + 17;
        branchCounter = i2 % 128;
        int i3 = i2 % 2;
    }

    @Override // com.dralatec.traceback.IAgent
    public final void removeActivityListener(JSONObject object) {
        // branchCounter is even, so i is odd, the test gives 14 != 18, and the first arm runs:
        // trackSession alone.
        int i = branchCounter + 5;
        branchState = i % 128;
        if ((i % 2 == 0 ? 18 : 14) != 18) {
            TracebackFacade.getInstance().trackSession(object);
        } else {
            TracebackFacade.getInstance().trackSession(object);
            int length = ((Object[]) null).length;
        }
        // Both steps write branchState from branchCounter, so branchCounter is unchanged on return
        // and stays even.
        int i1 = branchCounter + 109;
        branchState = i1 % 128;
        int i2 = i1 % 2;
    }

    @Override // com.dralatec.traceback.IAgent
    public final void setupDialogListener(JSONObject object) {
        // branchState is odd, so i is even, the ternary yields 1, and the else arm runs.
        int i = branchState + 5;
        branchCounter = i % 128;
        if ((i % 2 != 0 ? 0 : 1) != 1) {
            TracebackFacade.getInstance().trackDeviceInfo(object);
            int i1 = 15 / 0;
        } else {
            TracebackFacade.getInstance().trackDeviceInfo(object);
        }
    }

    @Override // com.dralatec.traceback.IAgent
    public final void removeDialogListener(JSONObject object) {
        // i is odd, so the ternary yields 0, 0 != 1 holds, and the first arm runs, calling
        // trackUserInfo alone.
        int i = branchCounter + 65;
        branchState = i % 128;
        if ((i % 2 == 0 ? 1 : 0) != 1) {
            TracebackFacade.getInstance().trackUserInfo(object);
        } else {
            TracebackFacade.getInstance().trackUserInfo(object);
            int length = ((Object[]) null).length;
        }
    }

    @Override // com.dralatec.traceback.IAgent
    public final void setupViewListeners(JSONObject object) {
        // i is odd, giving 78 != 35, so trackAppInfo runs in the first arm.
        int i = branchCounter + 15;
        branchState = i % 128;
        if ((i % 2 == 0 ? 35 : 78) != 35) {
            TracebackFacade.getInstance().trackAppInfo(object);
        } else {
            TracebackFacade.getInstance().trackAppInfo(object);
            ((TracebackAgentImpl) null).superHashCode();
        }
        // branchState is odd, so i1 is even, the ternary yields 90, and the guarded statement is
        // skipped.
        int i1 = branchState + 1;
        branchCounter = i1 % 128;
        if ((i1 % 2 != 0 ? 50 : 90) != 90) {
            ((TracebackAgentImpl) null).superHashCode();
        }
    }

    @Override // com.dralatec.traceback.IAgent
    public final void setupViewListeners(JSONObject object, ViewFilter filter) {
        // Unlike the one-argument overload, this one calls trackViewTree with the filter rather
        // than trackAppInfo; i is even here, so the else arm runs.
        int i = branchState + 115;
        branchCounter = i % 128;
        if ((i % 2 != 0 ? 59 : 31) != 31) {
            TracebackFacade.getInstance().trackViewTree(object, filter);
            int i1 = 98 / 0;
        } else {
            TracebackFacade.getInstance().trackViewTree(object, filter);
        }
    }

    @Override // com.dralatec.traceback.IAgent
    public final void removeViewListeners(JSONObject object) {
        // i is odd, 1 != 0 holds, and the first arm calls trackScreen alone.
        int i = branchCounter + 63;
        branchState = i % 128;
        if ((i % 2 == 0 ? 0 : 1) != 0) {
            TracebackFacade.getInstance().trackScreen(object);
        } else {
            TracebackFacade.getInstance().trackScreen(object);
            ((TracebackAgentImpl) null).superHashCode();
        }
        // i1 is odd, the ternary yields 37, and 37 != 37 is false, so the guarded statement is
        // skipped.
        int i1 = branchCounter + 3;
        branchState = i1 % 128;
        if ((i1 % 2 == 0 ? 82 : 37) != 37) {
            int length = ((Object[]) null).length;
        }
    }

    @Override // com.dralatec.traceback.IAgent
    public final void setupFrameListener(FrameListener frameListener) {
        // i is even, so the ternary yields 0 and the else arm registers the listener through
        // addFrameListener.
        int i = branchState + 17;
        branchCounter = i % 128;
        if ((i % 2 != 0 ? 1 : 0) != 0) {
            TracebackFacade.getInstance().addFrameListener(frameListener);
            ((TracebackAgentImpl) null).superHashCode();
        } else {
            TracebackFacade.getInstance().addFrameListener(frameListener);
        }
        int i1 = branchCounter + 9;
        branchState = i1 % 128;
        int i2 = i1 % 2;
    }

    @Override // com.dralatec.traceback.IAgent
    public final void removeFrameListener(FrameListener frameListener) {
        // i is even, the ternary yields 1, 1 != 63 holds, and the first arm calls
        // removeFrameListener alone.
        int i = branchState + 41;
        branchCounter = i % 128;
        if ((i % 2 != 0 ? 63 : 1) != 63) {
            TracebackFacade.getInstance().removeFrameListener(frameListener);
        } else {
            TracebackFacade.getInstance().removeFrameListener(frameListener);
            int i1 = 31 / 0;
        }
        int i1 = branchState + 103;
        branchCounter = i1 % 128;
        int i2 = i1 % 2;
    }

    @Override // com.dralatec.traceback.IAgent
    @Deprecated
    public final Activity getCurrentActivity() {
        // The only method that reads activityProvider; i is odd, the ternary yields 33, and the
        // else arm returns the provider's current activity.
        int i = branchCounter + 17;
        branchState = i % 128;
        Activity currentActivity;
        if ((i % 2 == 0 ? 12 : 33) != 33) {
            currentActivity = this.activityProvider.getCurrentActivity();
            int length = ((Object[]) null).length;
        } else {
            currentActivity = this.activityProvider.getCurrentActivity();
        }
        return currentActivity;
    }

    @Override // com.dralatec.traceback.IAgent
    public final WebView getAdWebViewFromActivity(Activity activity, int frameId, String url) {
        // The value from TracebackFacade.getInstance() is discarded; the WebView comes from the
        // static ViewFinder.createWebView with the activity, frame id and url unchanged.
        int i = branchCounter + 55;
        branchState = i % 128;
        int i1 = i % 2;
        TracebackFacade.getInstance();
        WebView createWebView = ViewFinder.createWebView(activity, frameId, url);
        int i2 = branchCounter + 29;
        branchState = i2 % 128;
        int i3 = i2 % 2;
        return createWebView;
    }

    @Override // com.dralatec.traceback.IAgent
    public final JSONObject copyJSONObject(JSONObject obj) {
        // The empty if has no effect; the copy is always made with the recursive flag false.
        int i = branchCounter + 97;
        branchState = i % 128;
        if (i % 2 == 0) {
        }
        return JsonUtils.copyJsonOptionally(obj, false);
    }

    @Override // com.dralatec.traceback.IAgent
    public final JSONObject copyJSONObject(JSONObject copy, boolean recursively) {
        // i is even, the ternary yields 1, and the else arm returns the JsonUtils copy made with
        // the caller's recursive flag.
        int i = branchState + 7;
        branchCounter = i % 128;
        JSONObject copyJsonOptionally;
        if ((i % 2 != 0 ? 0 : 1) != 1) {
            copyJsonOptionally = JsonUtils.copyJsonOptionally(copy, recursively);
            ((TracebackAgentImpl) null).superHashCode();
        } else {
            copyJsonOptionally = JsonUtils.copyJsonOptionally(copy, recursively);
        }
        return copyJsonOptionally;
    }

    @Override // com.dralatec.traceback.IAgent
    public final void copyJSONEntries(JSONObject from, JSONObject into) {
        // Shorthand for the three-argument overload with overwrite fixed to false.
        int i = branchCounter + 29;
        branchState = i % 128;
        if (i % 2 == 0) {
        }
        JsonUtils.mergeJsonOptionally(from, into, false);
        int i1 = branchState + 45;
        branchCounter = i1 % 128;
        int i2 = i1 % 2;
    }

    @Override // com.dralatec.traceback.IAgent
    public final void copyJSONEntries(JSONObject from, JSONObject into, boolean overwrite) {
        // i is even, giving 58, so the else arm merges with the caller's overwrite flag.
        int i = branchState + 101;
        branchCounter = i % 128;
        if ((i % 2 == 0 ? 58 : 2) != 58) {
            JsonUtils.mergeJsonOptionally(from, into, overwrite);
            ((TracebackAgentImpl) null).superHashCode();
        } else {
            JsonUtils.mergeJsonOptionally(from, into, overwrite);
        }
    }

    @Override // com.dralatec.traceback.IAgent
    public final Field[] getFields(Object obj) {
        // Equivalent to getFields(obj, false).
        int i = branchCounter + 67;
        branchState = i % 128;
        int i1 = i % 2;
        Field[] allFields = TraceUtils.getAllFields(obj, false);
        // branchCounter is even, so i2 is odd, the ternary yields 80, and the method returns at
        // the first return below.
        int i2 = branchCounter + 17;
        branchState = i2 % 128;
        if ((i2 % 2 == 0 ? 70 : 80) != 70) {
            return allFields;
        }
        int i3 = 76 / 0;
        return allFields;
    }

    @Override // com.dralatec.traceback.IAgent
    public final Field[] getFields(Object obj, boolean loadRegularFields) {
        // Passes loadRegularFields straight to TraceUtils.getAllFields.
        int i = branchState + 121;
        branchCounter = i % 128;
        int i1 = i % 2;
        Field[] allFields = TraceUtils.getAllFields(obj, loadRegularFields);
        int i2 = branchCounter + 99;
        branchState = i2 % 128;
        int i3 = i2 % 2;
        return allFields;
    }

    @Override // com.dralatec.traceback.IAgent
    public final String extractPackageNameFromString(String fallback) {
        // The parameter named fallback is the input that TraceUtils.extractIdentifier parses; i is
        // even, so the else arm runs.
        int i = branchState + 21;
        branchCounter = i % 128;
        String extractIdentifier;
        if ((i % 2 != 0 ? 0 : 1) != 1) {
            extractIdentifier = TraceUtils.extractIdentifier(fallback);
            int length = ((Object[]) null).length;
        } else {
            extractIdentifier = TraceUtils.extractIdentifier(fallback);
        }
        return extractIdentifier;
    }

    @Override // com.dralatec.traceback.IAgent
    public final String getFirstString(Object obj, String regEx) {
        // Reads a string value from the instance obj through TraceUtils.getStringFieldValue.
        int i = branchState + 41;
        branchCounter = i % 128;
        int i1 = i % 2;
        String stringFieldValue = TraceUtils.getStringFieldValue(obj, regEx);
        // i2 is even, the ternary yields 23, and the value is returned at the first return.
        int i2 = branchState + 15;
        branchCounter = i2 % 128;
        if ((i2 % 2 != 0 ? 90 : 23) != 90) {
            return stringFieldValue;
        }
        int length = ((Object[]) null).length;
        return stringFieldValue;
    }

    @Override // com.dralatec.traceback.IAgent
    public final String getFirstString(Class cls, String regEx) {
        // The Class overload uses TraceUtils.getStaticStringField instead; i is odd, so 0 != 1 and
        // the first arm runs.
        int i = branchCounter + 73;
        branchState = i % 128;
        String staticStringField;
        if ((i % 2 == 0 ? 1 : 0) != 1) {
            staticStringField = TraceUtils.getStaticStringField(cls, regEx);
        } else {
            staticStringField = TraceUtils.getStaticStringField(cls, regEx);
            ((TracebackAgentImpl) null).superHashCode();
        }
        return staticStringField;
    }

    @Override // com.dralatec.traceback.IAgent
    public final Field getFirstFieldWithPrefix(Class cls, String regEx) {
        // The lookup is TraceUtils.findFieldByTypeName with regEx passed through unchanged.
        int i = branchState + 75;
        branchCounter = i % 128;
        int i1 = i % 2;
        Field findFieldByTypeName = TraceUtils.findFieldByTypeName(cls, regEx);
        int i2 = branchState + 43;
        branchCounter = i2 % 128;
        int i3 = i2 % 2;
        return findFieldByTypeName;
    }

    @Override // com.dralatec.traceback.IAgent
    public final <T> Field getFirstFieldOfType(Object obj, Class<T> type) {
        // obj must not be null, because its runtime class is taken with getClass; the search then
        // goes through the three-argument overload with searchFields true.
        int i = branchState + 35;
        branchCounter = i % 128;
        int i1 = i % 2;
        Field firstFieldOfType = getFirstFieldOfType(obj.getClass(), type, true);
        int i2 = branchCounter + 107;
        branchState = i2 % 128;
        int i3 = i2 % 2;
        return firstFieldOfType;
    }

    @Override // com.dralatec.traceback.IAgent
    public final <T> Field getFirstFieldOfType(Class cls, Class<T> type) {
        // Same as passing searchFields true to the three-argument overload.
        int i = branchState + 19;
        branchCounter = i % 128;
        int i1 = i % 2;
        Field firstFieldOfType = getFirstFieldOfType(cls, type, true);
        // i2 is odd, so the ternary yields 0 and the guarded statement is skipped.
        int i2 = branchCounter + 99;
        branchState = i2 % 128;
        if ((i2 % 2 != 0 ? 0 : 1) != 0) {
            int i3 = 94 / 0;
        }
        return firstFieldOfType;
    }

    @Override // com.dralatec.traceback.IAgent
    public final <T> Field getFirstFieldOfType(Class cls, Class<T> type, boolean searchFields) {
        // i is even, the ternary yields 55, and 55 != 59 picks the first call: index 0, range 0 to
        // 0, exactMatch false, mode 0.
        int i = branchState + 39;
        branchCounter = i % 128;
        return (i % 2 != 0 ? 59 : 55) != 59
                ? TraceUtils.searchField(cls, type, 0, searchFields, 0, 0, false, 0)
                : TraceUtils.searchField(cls, type, 1, searchFields, 0, 0, false, 1);
    }

    @Override // com.dralatec.traceback.IAgent
    public final <T> Field getFirstFieldOfType(Class cls, Class<T> type, int rangeStart, int rangeEnd) {
        // i is even, so the else arm runs: index 0 and searchFields true, with the caller's range.
        int i = branchState + 75;
        branchCounter = i % 128;
        Field searchField;
        if ((i % 2 != 0 ? 0 : 1) != 1) {
            searchField = TraceUtils.searchField(cls, type, 1, false, rangeStart, rangeEnd, false, 0);
        } else {
            searchField = TraceUtils.searchField(cls, type, 0, true, rangeStart, rangeEnd, false, 0);
        }
        // i1 is odd, giving 97 != 41, so the result is returned at the first return.
        int i1 = branchCounter + 65;
        branchState = i1 % 128;
        if ((i1 % 2 == 0 ? 41 : 97) != 41) {
            return searchField;
        }
        int length = ((Object[]) null).length;
        return searchField;
    }

    @Override // com.dralatec.traceback.IAgent
    public final <T> Field getFirstFieldOfType(Class cls, Class<T> type, boolean searchFields, int rangeStart, int rangeEnd) {
        // Index, exactMatch and mode are fixed to 0, false and 0; the other arguments are passed
        // through.
        int i = branchState + 43;
        branchCounter = i % 128;
        int i1 = i % 2;
        Field searchField = TraceUtils.searchField(cls, type, 0, searchFields, rangeStart, rangeEnd, false, 0);
        // i2 is even, so the ternary yields 0 and the guarded statement is skipped.
        int i2 = branchState + 29;
        branchCounter = i2 % 128;
        if ((i2 % 2 != 0 ? 1 : 0) != 0) {
            int length = ((Object[]) null).length;
        }
        return searchField;
    }

    @Override // com.dralatec.traceback.IAgent
    public final <T> Field getFirstFieldOfType(Class cls, Class<T> type, int index) {
        // The empty if has no effect; the call continues with searchFields true.
        int i = branchState + 123;
        branchCounter = i % 128;
        if (i % 2 != 0) {
        }
        return getFirstFieldOfType(cls, type, index, true);
    }

    @Override // com.dralatec.traceback.IAgent
    public final <T> Field getFirstFieldOfType(Class cls, Class<T> type, int index, boolean searchFields) {
        // i is odd, so i1 is 1 and the test fails; start, end and mode all become 0, and
        // searchField receives the caller's index and searchFields.
        int i = branchCounter + 75;
        branchState = i % 128;
        int i1 = i % 2;
        int i2 = 0;
        int start;
        int end;
        int mode;
        if ((i1 == 0 ? 1 : 0) != 0) {
            start = 1;
            end = 1;
            mode = 1;
        } else {
            start = 0;
            end = 0;
            mode = 0;
        }
        Field searchField = TraceUtils.searchField(cls, type, index, searchFields, start, end, false, mode);
        // i3 is even, so the ternary yields i2 (0) and 0 != 1 returns at the first return.
        int i3 = branchState + 13;
        branchCounter = i3 % 128;
        if ((i3 % 2 != 0 ? 1 : i2) != 1) {
            return searchField;
        }
        ((TracebackAgentImpl) null).superHashCode();
        return searchField;
    }

    @Override // com.dralatec.traceback.IAgent
    public final <T> Field getFirstFieldOfType(Class cls, Class<T> type, int index, int rangeStart, int rangeEnd) {
        // i is odd, the ternary yields 1, and the else arm runs with searchFields true.
        int i = branchCounter + 1;
        branchState = i % 128;
        Field searchField;
        if ((i % 2 == 0 ? 0 : 1) != 1) {
            searchField = TraceUtils.searchField(cls, type, index, false, rangeStart, rangeEnd, false, 0);
        } else {
            searchField = TraceUtils.searchField(cls, type, index, true, rangeStart, rangeEnd, false, 0);
        }
        // i1 is even, giving 62 != 46, so the result is returned at the first return.
        int i1 = branchState + 7;
        branchCounter = i1 % 128;
        if ((i1 % 2 != 0 ? 46 : 62) != 46) {
            return searchField;
        }
        int length = ((Object[]) null).length;
        return searchField;
    }

    @Override // com.dralatec.traceback.IAgent
    public final <T> Field getFirstFieldOfType(Class cls, Class<T> type, int index, boolean searchFields, int rangeStart, int rangeEnd) {
        // Only exactMatch and mode take defaults here (false and 0).
        int i = branchState + 37;
        branchCounter = i % 128;
        int i1 = i % 2;
        Field searchField = TraceUtils.searchField(cls, type, index, searchFields, rangeStart, rangeEnd, false, 0);
        int i2 = branchCounter + 7;
        branchState = i2 % 128;
        int i3 = i2 % 2;
        return searchField;
    }

    @Override // com.dralatec.traceback.IAgent
    public final <T> Field getFirstFieldOfType(Class cls, Class<T> type, int index, boolean searchFields, int rangeStart, int rangeEnd, boolean exactMatch,
            int mode) {
        // Every getFirstFieldOfType overload ends up at TraceUtils.searchField; this one forwards
        // all eight arguments without change.
        int i = branchState + 45;
        branchCounter = i % 128;
        int i1 = i % 2;
        Field searchField = TraceUtils.searchField(cls, type, index, searchFields, rangeStart, rangeEnd, exactMatch, mode);
        int i2 = branchCounter + 101;
        branchState = i2 % 128;
        int i3 = i2 % 2;
        return searchField;
    }

    @Override // com.dralatec.traceback.IAgent
    public final <T> Field getField(Class cls, FieldDefinition fieldDefinition) {
        // i is even, so i1 is 0 and the else arm returns the lookup result.
        int i = branchState + 69;
        branchCounter = i % 128;
        int i1 = i % 2;
        int i2 = 0;
        Field findFieldByDefinition;
        if ((i1 != 0 ? 1 : 0) != 0) {
            findFieldByDefinition = TraceUtils.findFieldByDefinition(cls, fieldDefinition);
            ((TracebackAgentImpl) null).superHashCode();
        } else {
            findFieldByDefinition = TraceUtils.findFieldByDefinition(cls, fieldDefinition);
        }
        // i3 is odd, the ternary yields 1, and 1 != 1 is false, so the guarded statement is
        // skipped.
        int i3 = branchCounter + 77;
        branchState = i3 % 128;
        if ((i3 % 2 != 0 ? 1 : i2) != 1) {
            ((TracebackAgentImpl) null).superHashCode();
        }
        return findFieldByDefinition;
    }

    @Override // com.dralatec.traceback.IAgent
    public final List<Field> getFields(Class cls, FieldDefinition fieldDefinition) {
        // Returns every field matching the definition, as TraceUtils.findFieldsByDefinition builds
        // it; getField is the single-result form.
        int i = branchCounter + 121;
        branchState = i % 128;
        int i1 = i % 2;
        List<Field> findFieldsByDefinition = TraceUtils.findFieldsByDefinition(cls, fieldDefinition);
        int i2 = branchState + 109;
        branchCounter = i2 % 128;
        int i3 = i2 % 2;
        return findFieldsByDefinition;
    }

    @Override // com.dralatec.traceback.IAgent
    public final FieldDefinitionBuilder createFieldDefBuilder() {
        // Each call returns whatever new builder TraceUtils.newFieldDefinitionBuilder gives back.
        int i = branchCounter + 65;
        branchState = i % 128;
        int i1 = i % 2;
        FieldDefinitionBuilder newFieldDefinitionBuilder = TraceUtils.newFieldDefinitionBuilder();
        int i2 = branchCounter + 81;
        branchState = i2 % 128;
        int i3 = i2 % 2;
        return newFieldDefinitionBuilder;
    }

    @Override // com.dralatec.traceback.IAgent
    public final Field[] combineFields(Field[] main, Field[] additional) {
        // i is even, the ternary yields 1, and the else arm returns TraceUtils.mergeFields(main,
        // additional).
        int i = branchState + 73;
        branchCounter = i % 128;
        Field[] mergeFields;
        if ((i % 2 != 0 ? 0 : 1) != 1) {
            mergeFields = TraceUtils.mergeFields(main, additional);
            ((TracebackAgentImpl) null).superHashCode();
        } else {
            mergeFields = TraceUtils.mergeFields(main, additional);
        }
        return mergeFields;
    }

    @Override // com.dralatec.traceback.IAgent
    public final long currentTimeInMilis() {
        // i is even, so the ternary yields 8 and the else arm returns the TraceUtils timestamp.
        int i = branchState + 101;
        branchCounter = i % 128;
        long currentTimeMillis;
        if ((i % 2 != 0 ? 76 : 8) != 8) {
            currentTimeMillis = TraceUtils.currentTimeMillis();
            ((TracebackAgentImpl) null).superHashCode();
        } else {
            currentTimeMillis = TraceUtils.currentTimeMillis();
        }
        return currentTimeMillis;
    }

    @Override // com.dralatec.traceback.IAgent
    public final JSONObject getLastTouch() {
        // The returned object is the facade's getSessionInfo result.
        int i = branchCounter + 43;
        branchState = i % 128;
        int i1 = i % 2;
        JSONObject sessionInfo = TracebackFacade.getInstance().getSessionInfo();
        // i2 is odd, giving 63 != 21, so the method returns at the first return.
        int i2 = branchCounter + 1;
        branchState = i2 % 128;
        if ((i2 % 2 == 0 ? 21 : 63) != 21) {
            return sessionInfo;
        }
        int i3 = 65 / 0;
        return sessionInfo;
    }

    @Override // com.dralatec.traceback.IAgent
    public final String getQueryParameter(String url, String parameterName) {
        // Both strings are passed unchanged to TraceUtils.getQueryParameter.
        int i = branchState + 119;
        branchCounter = i % 128;
        int i1 = i % 2;
        String queryParameter = TraceUtils.getQueryParameter(url, parameterName);
        // i2 is odd, so the ternary yields 36 and the first return is taken.
        int i2 = branchCounter + 103;
        branchState = i2 % 128;
        if ((i2 % 2 == 0 ? 52 : 36) != 52) {
            return queryParameter;
        }
        int i3 = 98 / 0;
        return queryParameter;
    }

    @Override // com.dralatec.traceback.IAgent
    public final List<String> getAllUrlsFromHtml(String urlRegEx, String paramRegEx) {
        // The two regex arguments go to TraceUtils.splitWithDelimiter in the same order; i is
        // even, so the else arm runs.
        int i = branchState + 57;
        branchCounter = i % 128;
        List<String> splitWithDelimiter;
        if ((i % 2 != 0 ? 78 : 74) != 74) {
            splitWithDelimiter = TraceUtils.splitWithDelimiter(urlRegEx, paramRegEx);
            int i1 = 75 / 0;
        } else {
            splitWithDelimiter = TraceUtils.splitWithDelimiter(urlRegEx, paramRegEx);
        }
        int i1 = branchState + 27;
        branchCounter = i1 % 128;
        int i2 = i1 % 2;
        return splitWithDelimiter;
    }

    @Override // com.dralatec.traceback.IAgent
    public final int versionCompare(String version1, String version2) {
        // The int comes unchanged from TraceUtils.compareVersions(version1, version2).
        int i = branchState + 107;
        branchCounter = i % 128;
        int i1 = i % 2;
        int compareVersions = TraceUtils.compareVersions(version1, version2);
        int i2 = branchCounter + 91;
        branchState = i2 % 128;
        int i3 = i2 % 2;
        return compareVersions;
    }

    @Override // com.dralatec.traceback.IAgent
    public final <T> ObjectField<T> createObjectField(Field field, Object obj) {
        // i is odd, so 1 != 0 and the first arm returns the facade's wrapField result; the raw
        // ObjectField is returned under the caller's type parameter without a check.
        int i = branchCounter + 79;
        branchState = i % 128;
        ObjectField wrapField;
        if ((i % 2 == 0 ? 0 : 1) != 0) {
            wrapField = TracebackFacade.getInstance().wrapField(field, obj);
        } else {
            wrapField = TracebackFacade.getInstance().wrapField(field, obj);
            int i1 = 33 / 0;
        }
        return wrapField;
    }

    @Override // com.dralatec.traceback.IAgent
    public final <T> ObjectField<T> getObjectField(Object obj, ObjectFieldChecker checker, FieldGetter getter,
            List<String> list, int depth) {
        // Shorthand for the six-argument form with recursive set to true.
        int i = branchState + 97;
        branchCounter = i % 128;
        int i1 = i % 2;
        ObjectField objectField = getObjectField(obj, checker, getter, list, depth, true);
        // i2 is even, giving 45 != 36, so the method returns at the first return.
        int i2 = branchState + 123;
        branchCounter = i2 % 128;
        if ((i2 % 2 != 0 ? 36 : 45) != 36) {
            return objectField;
        }
        ((TracebackAgentImpl) null).superHashCode();
        return objectField;
    }

    @Override // com.dralatec.traceback.IAgent
    public final <T> ObjectField<T> getObjectField(Object obj, ObjectFieldChecker checker, FieldGetter getter,
            List<String> list, int depth, boolean recursive) {
        // Passes all six arguments to the facade's createObjectField.
        int i = branchCounter + 101;
        branchState = i % 128;
        int i1 = i % 2;
        ObjectField createObjectField = TracebackFacade.getInstance().createObjectField(obj, checker, getter, list, depth, recursive);
        // i2 is even, the ternary yields 7, and 7 != 83 returns at once.
        int i2 = branchState + 119;
        branchCounter = i2 % 128;
        if ((i2 % 2 != 0 ? 83 : 7) != 83) {
            return createObjectField;
        }
        ((TracebackAgentImpl) null).superHashCode();
        return createObjectField;
    }

    @Override // com.dralatec.traceback.IAgent
    public final boolean isViewVisible(View view) {
        // i is even, the ternary yields 1, and the else arm computes the result.
        int i = branchState + 19;
        branchCounter = i % 128;
        boolean isViewVisible;
        if ((i % 2 != 0 ? 0 : 1) != 1) {
            isViewVisible = TraceUtils.isViewVisible(view);
            int i1 = 19 / 0;
        } else {
            isViewVisible = TraceUtils.isViewVisible(view);
        }
        // i1 is odd, so the ternary yields 1 and the guarded statement is skipped.
        int i1 = branchCounter + 63;
        branchState = i1 % 128;
        if ((i1 % 2 == 0 ? 0 : 1) != 1) {
            int i2 = 67 / 0;
        }
        return isViewVisible;
    }

    @Override // com.dralatec.traceback.IAgent
    public final View.OnClickListener getOnClickListener(View view) {
        // Returns the listener found by TraceUtils.getOnClickListener for the view.
        int i = branchCounter + 35;
        branchState = i % 128;
        int i1 = i % 2;
        View.OnClickListener onClickListener = TraceUtils.getOnClickListener(view);
        // i2 is odd, the ternary yields 71, and 71 != 71 is false, so nothing more runs before the
        // return.
        int i2 = branchCounter + 55;
        branchState = i2 % 128;
        if ((i2 % 2 == 0 ? 85 : 71) != 71) {
            int i3 = 51 / 0;
        }
        return onClickListener;
    }

    @Override // com.dralatec.traceback.IAgent
    public final View.OnTouchListener getOnTouchListener(View view) {
        // i is even, so the ternary yields 0 and the else arm fetches the touch listener.
        int i = branchState + 55;
        branchCounter = i % 128;
        View.OnTouchListener onTouchListener;
        if ((i % 2 != 0 ? 1 : 0) != 0) {
            onTouchListener = TraceUtils.getOnTouchListener(view);
            int length = ((Object[]) null).length;
        } else {
            onTouchListener = TraceUtils.getOnTouchListener(view);
        }
        return onTouchListener;
    }

    @Override // com.dralatec.traceback.IAgent
    public final void replaceOnClickListener(View view, View.OnClickListener listener) {
        // The replacement is done by TraceUtils.wrapClickListener with the view and listener
        // given.
        int i = branchState + 97;
        branchCounter = i % 128;
        int i1 = i % 2;
        TraceUtils.wrapClickListener(view, listener);
        // i2 is even, so the ternary yields 38 and the guarded statement is skipped.
        int i2 = branchState + 47;
        branchCounter = i2 % 128;
        if ((i2 % 2 != 0 ? 66 : 38) != 38) {
            int i3 = 85 / 0;
        }
    }

    @Override // com.dralatec.traceback.IAgent
    public final void replaceOnTouchListener(View view, View.OnTouchListener listener) {
        // i is even, the ternary yields 1, 1 != 0 holds, and the first arm calls wrapTouchListener
        // alone.
        int i = branchState + 3;
        branchCounter = i % 128;
        if ((i % 2 != 0 ? 0 : 1) != 0) {
            TraceUtils.wrapTouchListener(view, listener);
        } else {
            TraceUtils.wrapTouchListener(view, listener);
            int length = ((Object[]) null).length;
        }
        // i1 is odd, the ternary yields 0, and 0 != 1 takes the early return.
        int i1 = branchCounter + 33;
        branchState = i1 % 128;
        if ((i1 % 2 == 0 ? 1 : 0) != 1) {
            return;
        }
        int i2 = 89 / 0;
    }

    @Override // com.dralatec.traceback.IAgent
    public final void replaceOnMediaCompletionListener(View view, MediaPlayer.OnCompletionListener completionListener) {
        // i is odd, so the test fails and the else arm calls wrapViewCompletionListener.
        int i = branchCounter + 11;
        branchState = i % 128;
        if ((i % 2 == 0 ? 1 : 0) != 0) {
            TraceUtils.wrapViewCompletionListener(view, completionListener);
            ((TracebackAgentImpl) null).superHashCode();
        } else {
            TraceUtils.wrapViewCompletionListener(view, completionListener);
        }
    }

    @Override // com.dralatec.traceback.IAgent
    public final void replaceOnMediaCompletionListener(MediaPlayer mediaPlayer, MediaPlayer.OnCompletionListener completionListener) {
        // The MediaPlayer overload uses wrapPlayerCompletionListener; i is odd, so the else arm
        // runs.
        int i = branchCounter + 115;
        branchState = i % 128;
        if ((i % 2 == 0 ? 0 : 1) != 1) {
            TraceUtils.wrapPlayerCompletionListener(mediaPlayer, completionListener);
            ((TracebackAgentImpl) null).superHashCode();
        } else {
            TraceUtils.wrapPlayerCompletionListener(mediaPlayer, completionListener);
        }
    }

    @Override // com.dralatec.traceback.IAgent
    public final void replaceOnMediaPreparedListener(View view, MediaPlayer.OnPreparedListener preparedListener) {
        // Hands the view and listener to TraceUtils.wrapPreparedListener.
        int i = branchState + 75;
        branchCounter = i % 128;
        int i1 = i % 2;
        TraceUtils.wrapPreparedListener(view, preparedListener);
        int i2 = branchState + 59;
        branchCounter = i2 % 128;
        int i3 = i2 % 2;
    }

    @Override // com.dralatec.traceback.IAgent
    public final boolean isProde() {
        // The result is Prode.isActive(); i is even, so the else arm produces it.
        int i = branchState + 107;
        branchCounter = i % 128;
        boolean prode;
        if ((i % 2 != 0 ? 0 : 1) != 1) {
            prode = Prode.isActive();
            int i1 = 66 / 0;
        } else {
            prode = Prode.isActive();
        }
        int i1 = branchState + 55;
        branchCounter = i1 % 128;
        int i2 = i1 % 2;
        return prode;
    }

    @Override // com.dralatec.traceback.IAgent
    public final void sendErrorForIntegration(String integration, String action, String message, Throwable throwable) {
        // i is odd, the ternary yields 36, and the else arm forwards with extraData set to null.
        int i = branchCounter + 1;
        branchState = i % 128;
        if ((i % 2 == 0 ? 25 : 36) != 36) {
            sendErrorForIntegration(integration, action, message, throwable, null);
            int length = ((Object[]) null).length;
        } else {
            sendErrorForIntegration(integration, action, message, throwable, null);
        }
        int i1 = branchCounter + 95;
        branchState = i1 % 128;
        int i2 = i1 % 2;
    }

    @Override // com.dralatec.traceback.IAgent
    public final void sendErrorForIntegration(String integration, String action, String message, Throwable throwable, JSONObject extraData) {
        // i is even, so the ternary yields 49 and the else arm passes all five arguments to
        // ErrorLogger.logErrorWithData.
        int i = branchState + 61;
        branchCounter = i % 128;
        if ((i % 2 != 0 ? 52 : 49) != 49) {
            ErrorLogger.logErrorWithData(integration, action, message, throwable, extraData);
            int length = ((Object[]) null).length;
        } else {
            ErrorLogger.logErrorWithData(integration, action, message, throwable, extraData);
        }
        int i1 = branchState + 57;
        branchCounter = i1 % 128;
        int i2 = i1 % 2;
    }

    @Override // com.dralatec.traceback.IAgent
    public final String getUtilsJs(String name, String params, OnValueReceivedListener valueReceivedListener) {
        // Gets the script text from the facade's getUtilsJs, with the listener passed through.
        int i = branchCounter + 103;
        branchState = i % 128;
        int i1 = i % 2;
        String utilsJs = TracebackFacade.getInstance().getUtilsJs(name, params, valueReceivedListener);
        // i2 is odd, giving 1 != 0, so the script is returned at the first return.
        int i2 = branchCounter + 75;
        branchState = i2 % 128;
        if ((i2 % 2 == 0 ? 0 : 1) != 0) {
            return utilsJs;
        }
        ((TracebackAgentImpl) null).superHashCode();
        return utilsJs;
    }

    @Override // com.dralatec.traceback.IAgent
    public final String getWebViewJs(String webViewId, String params, OnValueReceivedListener valueReceivedListener) {
        // i is odd, the ternary yields 6, and the else arm returns the facade's getWebViewJs
        // result.
        int i = branchCounter + 125;
        branchState = i % 128;
        String webViewJs;
        if ((i % 2 == 0 ? 1 : 6) != 6) {
            webViewJs = TracebackFacade.getInstance().getWebViewJs(webViewId, params, valueReceivedListener);
            ((TracebackAgentImpl) null).superHashCode();
        } else {
            webViewJs = TracebackFacade.getInstance().getWebViewJs(webViewId, params, valueReceivedListener);
        }
        int i1 = branchCounter + 69;
        branchState = i1 % 128;
        int i2 = i1 % 2;
        return webViewJs;
    }

    @Override // com.dralatec.traceback.IAgent
    public final JsContext createJsContext(String name) {
        // Each call asks the facade to create a context under the given name.
        int i = branchCounter + 39;
        branchState = i % 128;
        int i1 = i % 2;
        JsContext createJsContext = TracebackFacade.getInstance().createJsContext(name);
        int i2 = branchCounter + 85;
        branchState = i2 % 128;
        int i3 = i2 % 2;
        return createJsContext;
    }

    @Override // com.dralatec.traceback.IAgent
    public final void removeImpExtraEnrtiesFromJson(JSONObject json) {
        // i is odd, the ternary yields 9, and 9 != 2 runs the first arm, which calls
        // removeSpecialKeys on json.
        int i = branchCounter + 53;
        branchState = i % 128;
        if ((i % 2 == 0 ? 2 : 9) != 2) {
            TraceUtils.removeSpecialKeys(json);
        } else {
            TraceUtils.removeSpecialKeys(json);
            int length = ((Object[]) null).length;
        }
        int i1 = branchCounter + 75;
        branchState = i1 % 128;
        int i2 = i1 % 2;
    }

    @Override // com.dralatec.traceback.IAgent
    public final <E extends View> E getView(View view, Class<E> cls, boolean deepSearch) {
        // The facade instance is fetched and then ignored; the search is the static
        // ViewFinder.findViewOfType. i is odd, giving 47 != 53, so the first arm runs.
        int i = branchCounter + 115;
        branchState = i % 128;
        View foundView;
        if ((i % 2 == 0 ? 53 : 47) != 53) {
            TracebackFacade.getInstance();
            foundView = ViewFinder.findViewOfType(view, cls, deepSearch);
        } else {
            TracebackFacade.getInstance();
            foundView = ViewFinder.findViewOfType(view, cls, deepSearch);
            ((TracebackAgentImpl) null).superHashCode();
        }
        // i1 is even, the ternary yields 38, and the guarded statement is skipped.
        int i1 = branchState + 47;
        branchCounter = i1 % 128;
        if ((i1 % 2 != 0 ? 37 : 38) != 38) {
            int i2 = 74 / 0;
        }
        // The cast to E is unchecked, so a view of the wrong type would fail only where the caller
        // uses it.
        return (E) foundView;
    }

    @Override // com.dralatec.traceback.IAgent
    public final JSONObject getImpExtra(JSONObject saExtra) {
        // i is even, giving 63 != 89, so the first arm returns
        // TraceUtils.copySpecialKeys(saExtra).
        int i = branchState + 105;
        branchCounter = i % 128;
        JSONObject copySpecialKeys;
        if ((i % 2 != 0 ? 89 : 63) != 89) {
            copySpecialKeys = TraceUtils.copySpecialKeys(saExtra);
        } else {
            copySpecialKeys = TraceUtils.copySpecialKeys(saExtra);
            int i1 = 55 / 0;
        }
        return copySpecialKeys;
    }

    @Override // com.dralatec.traceback.IAgent
    public final boolean hasImpExtra(JSONObject json) {
        // The answer comes from TraceUtils.hasAnyDefaultKey, whatever the local variable is
        // called.
        int i = branchState + 3;
        branchCounter = i % 128;
        int i1 = i % 2;
        boolean hasAllRequiredFields = TraceUtils.hasAnyDefaultKey(json);
        // i2 is even, the ternary yields 47, and the guarded statement is skipped.
        int i2 = branchState + 1;
        branchCounter = i2 % 128;
        if ((i2 % 2 != 0 ? 13 : 47) != 47) {
            ((TracebackAgentImpl) null).superHashCode();
        }
        return hasAllRequiredFields;
    }

    @Override // com.dralatec.traceback.IAgent
    public final Handler getConnectorHandler() {
        // Returns the handler built in the constructor; each call gives the same object.
        int i = branchState + 23;
        branchCounter = i % 128;
        int i1 = i % 2;
        Handler handler = this.connectorHandler;
        // i2 is odd, the ternary yields 47, and 47 != 47 is false, so the guarded statement is
        // skipped.
        int i2 = branchCounter + 53;
        branchState = i2 % 128;
        if ((i2 % 2 == 0 ? 73 : 47) != 47) {
            int i3 = 61 / 0;
        }
        return handler;
    }

    @Override // com.dralatec.traceback.IAgent
    public final Handler getMainHandler() {
        // i is odd, so i1 is 1, the test fails, and the else arm reads mainHandler.
        int i = branchCounter + 23;
        branchState = i % 128;
        int i1 = i % 2;
        int i2 = 1;
        Handler handler;
        if ((i1 == 0 ? 1 : 0) != 0) {
            handler = this.mainHandler;
            int i3 = 94 / 0;
        } else {
            handler = this.mainHandler;
        }
        // i3 is odd, so the ternary yields 0 and the guarded statement is skipped.
        int i3 = branchCounter + 45;
        branchState = i3 % 128;
        if ((i3 % 2 != 0 ? 0 : i2) != 0) {
            int length = ((Object[]) null).length;
        }
        return handler;
    }

    @Override // com.dralatec.traceback.IAgent
    public final <T> T getObject(Class cls, Object obj, FieldDefinition fd, T defaultObject) throws Exception {
        // Finds the field with getField(cls, fd) and falls back to defaultObject when no match is
        // found.
        int i = branchCounter + 47;
        branchState = i % 128;
        int i1 = i % 2;
        Field field = getField(cls, fd);
        // A non-null field makes the ternary yield 0, so this branch reads the value; null yields
        // 1 and drops to the default.
        if ((field != null ? 0 : 1) != 1) {
            int i2 = branchCounter + 75;
            branchState = i2 % 128;
            int i3 = i2 % 2;
            // For an instance field, obj must be an instance of the declaring class; the cast to T
            // below is unchecked, and Field.get exceptions such as IllegalAccessException
            // propagate through the throws clause.
            Object value = field.get(obj);
            int i4 = branchState + 17;
            branchCounter = i4 % 128;
            int i5 = i4 % 2;
            return (T) value;
        }
        return defaultObject;
    }

    // Decodes a string from encodedData, walking the table backwards from a computed start index
    private static String decodeString(short key, byte mask, int charBase, int startIndex, int length) {
        StringBuilder builder = new StringBuilder();
        // For the constructor's call this gives -98 + 113 = 15; since that is not -1, fromTable
        // becomes 0 and the length comes from the arguments, not the table.
        int count = length + stringOffset;
        int fromTable;
        if ((count == -1 ? 0 : 1) != 0) {
            fromTable = 0;
        } else {
            int i = branchState + 31;
            branchCounter = i % 128;
            int i1 = i % 2;
            fromTable = 1;
        }
        // When fromTable is set, the length is taken from the table entry at indexOffset +
        // startIndex, shifted by stringOffset.
        if (fromTable != 0) {
            if ((encodedData != null ? 0 : 1) != 0) {
                count = (short) (((short[]) null)[indexOffset + startIndex] + stringOffset);
            } else {
                count = (byte) (encodedData[indexOffset + startIndex] + stringOffset);
            }
        }
        // A count of zero or less skips decoding and returns an empty string.
        if (count > 0) {
            int i = branchState + 43;
            branchCounter = i % 128;
            int base;
            int adjust;
            computeIndex: {
                // branchState is odd, so i is even and the else arm runs; for the constructor's
                // call base = -101449090 + 15 - 2 + 101449090 = 13, and adjust is 0 because
                // fromTable is 0.
                if (i % 2 != 0) {
                    base = (startIndex - count) / 3 + indexOffset;
                    if (fromTable != 0) {
                        adjust = 1;
                        break computeIndex;
                    }
                } else {
                    base = startIndex + count - 2 + indexOffset;
                    if (fromTable != 0) {
                        adjust = 1;
                        break computeIndex;
                    }
                }
                int i1 = branchState + 21;
                branchCounter = i1 % 128;
                if (i1 % 2 != 0) {
                }
                adjust = 0;
            }
            int index = base + adjust;
            // The first character is not read from the table; it is charBase shifted by
            // charOffset.
            char c = (char) (charBase + charOffset);
            builder.append(c);
            int position = 1;
            // Each pass adds (byte)(entry + key) XOR mask to the previous character and steps the
            // index down by one; with count 15 and start index 13, entries 13 down to 0 are read.
            // A count larger than base + adjust + 2 would run past index 0.
            while (position < count) {
                if ((encodedData != null ? 0 : 1) != 0) {
                    c += (short) (((short[]) null)[index] + key) ^ mask;
                    index--;
                } else {
                    c += (byte) (encodedData[index] + key) ^ mask;
                    index--;
                }
                builder.append(c);
                position++;
                int i2 = branchCounter + 45;
                branchState = i2 % 128;
                int i3 = i2 % 2;
            }
        }
        return builder.toString();
    }

    /**
     * Returns Object's identity-based hash, since the class declares no hashCode of its own.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
