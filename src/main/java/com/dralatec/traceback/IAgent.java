/*
 * Connector-facing contract of the library: connectors register listeners for activities, dialogs,
 * views and frames through setup and remove pairs, locate SDK internals with the reflection
 * helpers, copy and inspect JSON, swap listeners on views and media players, fetch scripts for the
 * JS bridge, and post work on its two handlers. DralatecConnector holds one agent and fetches its
 * utility script through getUtilsJs.
 */
package com.dralatec.traceback;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;

/**
 * What the library offers its connectors and its host: event hand-off, reflection and JSON helpers,
 * listener wrapping, the JS bridge and the two handlers (connector thread and main thread).
 */
public interface IAgent {
    void setupActivityListener(JSONObject object);

    /**
     * Like the one-argument form, but with an EventExpander whose getDataToExpand is given an
     * event and returns data to add to it before dispatch.
     */
    void setupActivityListener(JSONObject object, EventExpander expander);

    void removeActivityListener(JSONObject object);

    void setupDialogListener(JSONObject object);

    void removeDialogListener(JSONObject object);

    void setupViewListeners(JSONObject object);

    /**
     * The ViewFilter's accept gets each view as JSON; ConnectorDispatcher's layout watcher, for
     * one, sends every view when the filter is null.
     */
    void setupViewListeners(JSONObject object, ViewFilter filter);

    void removeViewListeners(JSONObject object);

    /**
     * Pair each call with removeFrameListener on the same instance once the listener is no longer
     * wanted.
     */
    void setupFrameListener(FrameListener frameListener);

    void removeFrameListener(FrameListener frameListener);

    @Deprecated
    Activity getCurrentActivity();

    WebView getAdWebViewFromActivity(Activity activity, int frameId, String url);

    JSONObject copyJSONObject(JSONObject obj);

    JSONObject copyJSONObject(JSONObject copy, boolean recursively);

    void copyJSONEntries(JSONObject from, JSONObject into);

    void copyJSONEntries(JSONObject from, JSONObject into, boolean overwrite);

    Field[] getFields(Object obj);

    Field[] getFields(Object obj, boolean loadRegularFields);

    String extractPackageNameFromString(String fallback);

    String getFirstString(Object obj, String regEx);

    String getFirstString(Class cls, String regEx);

    Field getFirstFieldWithPrefix(Class cls, String regEx);

    <T> Field getFirstFieldOfType(Object obj, Class<T> type);

    <T> Field getFirstFieldOfType(Class cls, Class<T> type);

    <T> Field getFirstFieldOfType(Class cls, Class<T> type, boolean searchFields);

    <T> Field getFirstFieldOfType(Class cls, Class<T> type, int rangeStart, int rangeEnd);

    <T> Field getFirstFieldOfType(Class cls, Class<T> type, boolean searchFields, int rangeStart, int rangeEnd);

    <T> Field getFirstFieldOfType(Class cls, Class<T> type, int index);

    <T> Field getFirstFieldOfType(Class cls, Class<T> type, int index, boolean searchFields);

    <T> Field getFirstFieldOfType(Class cls, Class<T> type, int index, int rangeStart, int rangeEnd);

    <T> Field getFirstFieldOfType(Class cls, Class<T> type, int index, boolean searchFields, int rangeStart, int rangeEnd);

    <T> Field getFirstFieldOfType(Class cls, Class<T> type, int index, boolean searchFields, int rangeStart, int rangeEnd, boolean exactMatch, int mode);

    <T> Field getField(Class cls, FieldDefinition fieldDefinition);

    List<Field> getFields(Class cls, FieldDefinition fieldDefinition);

    /**
     * The builder takes the type to find through setTypeToFind before build; the FieldDefinition
     * it builds is what getField and getFields take.
     */
    FieldDefinitionBuilder createFieldDefBuilder();

    Field[] combineFields(Field[] main, Field[] additional);

    long currentTimeInMilis();

    JSONObject getLastTouch();

    String getQueryParameter(String url, String parameterName);

    List<String> getAllUrlsFromHtml(String urlRegEx, String paramRegEx);

    int versionCompare(String version1, String version2);

    <T> ObjectField<T> createObjectField(Field field, Object obj);

    <T> ObjectField<T> getObjectField(Object obj, ObjectFieldChecker checker, FieldGetter getter, List<String> list, int depth);

    <T> ObjectField<T> getObjectField(Object obj, ObjectFieldChecker checker, FieldGetter getter, List<String> list, int depth, boolean recursive);

    boolean isViewVisible(View view);

    View.OnClickListener getOnClickListener(View view);

    View.OnTouchListener getOnTouchListener(View view);

    void replaceOnClickListener(View view, View.OnClickListener listener);

    void replaceOnTouchListener(View view, View.OnTouchListener listener);

    void replaceOnMediaCompletionListener(View view, MediaPlayer.OnCompletionListener completionListener);

    void replaceOnMediaCompletionListener(MediaPlayer mediaPlayer, MediaPlayer.OnCompletionListener completionListener);

    void replaceOnMediaPreparedListener(View view, MediaPlayer.OnPreparedListener preparedListener);

    boolean isProde();

    void sendErrorForIntegration(String integration, String action, String message, Throwable throwable);

    void sendErrorForIntegration(String integration, String action, String message, Throwable throwable, JSONObject extraData);

    /**
     * May return the script at once or return null; DralatecConnector.loadUtilsJs stores a
     * non-null return and also stores any non-null value later passed to the listener, so a caller
     * should accept the script from either path and ignore null values.
     */
    String getUtilsJs(String name, String params, OnValueReceivedListener valueReceivedListener);

    /**
     * Same shape as getUtilsJs, a direct return plus a listener, to be handled the same way.
     */
    String getWebViewJs(String webViewId, String params, OnValueReceivedListener valueReceivedListener);

    JsContext createJsContext(String name);

    void removeImpExtraEnrtiesFromJson(JSONObject json);

    <E extends View> E getView(View view, Class<E> cls, boolean deepSearch);

    JSONObject getImpExtra(JSONObject saExtra);

    boolean hasImpExtra(JSONObject json);

    /**
     * Connectors are initialised on the connector thread (see IConnector); Android lets views be
     * touched only from the main thread, so view work goes through getMainHandler.
     */
    Handler getConnectorHandler();

    Handler getMainHandler();

    <T> T getObject(Class cls, Object obj, FieldDefinition fd, T defaultObject) throws Exception;
}
