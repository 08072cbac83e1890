/*
 * Loads third-party connector classes by reflection, keeps the accepted ones in a shared list, and
 * forwards tracking data to them through a ConnectorDispatcher. initOnce posts a ConnectorLoadTask
 * to the main thread, which calls loadConnector for each name; accepted connectors are added to
 * the list and initialized on the agent's connector handler, where ConnectorRemoveTask and
 * shutdown later remove them. Literal text comes from decode, which reads slices of the text table
 * that the static initializer fills when the class loads.
 */
package com.dralatec.traceback.attribution;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dralatec.traceback.EventExpander;
import com.dralatec.traceback.FrameListener;
import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.IConnector;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;
import com.dralatec.traceback.ViewFilter;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方连接器管理类
 * <p>
 * 加载第三方连接器，管理连接器对象，向连接器分发数据。
 */
public final class ConnectorManager {
    RemoteConfig config;
    IAgent agent;

    private ConnectorDispatcher dispatcher;
    /**
     * Live list shared with the load, remove and shutdown tasks; getConnectors returns this same
     * object, so callers that iterate take a copy first.
     */
    private List<IConnector> connectors;
    private boolean initScheduled = false;

    ConnectorManager(
            Context context,
            HttpClient client,
            RemoteConfig config,
            ActivityTracker2 activityTracker,
            EventDispatcher eventDispatcher,
            TracebackAgentImpl trackerAgent) {
        this.connectors = new ArrayList<>();
        this.config = config;
        this.agent = trackerAgent;
        this.dispatcher = new ConnectorDispatcher(
                context, client, config, activityTracker, eventDispatcher);
    }

    /**
     * Synchronized so two racing callers cannot both schedule a load. The first call hands
     * runnable to ConnectorLoadTask, which runs it after every connector has been tried; later
     * calls post runnable straight to the main thread, so it may run before the first load has
     * finished.
     */
    final synchronized void initOnce(final Context context, final Runnable runnable) {
        if (initScheduled) {
            new Handler(Looper.getMainLooper()).post(new SafeRunnable() {
                @Override
                public void safeRun() throws Exception {
                    runnable.run();
                }
            });
            return;
        }
        initScheduled = true;

        new Handler(Looper.getMainLooper()).post(new ConnectorLoadTask(this, context, runnable));
    }

    /**
     * Posting to the connector handler queues teardown behind any init or removal tasks already
     * posted there. Connectors are shut down from a copy of the list, then the list is cleared and
     * the field set to null, after which getConnectors returns null.
     */
    final synchronized void shutdown() {
        this.agent.getConnectorHandler().post(new SafeRunnable() {
            @Override
            public void safeRun() throws UnsupportedEncodingException {
                for (IConnector connector : new ArrayList<>(getConnectors())) {
                    connector.shutdown();
                }
                getConnectors().clear();
                ConnectorManager.this.connectors = null;
            }
        });
    }

    /**
     * Maps each connector name to its connector and SDK versions under one outer key; connectors
     * sharing a name overwrite each other, so the last wins. On JSONException the error is logged
     * and an object without that outer entry is returned.
     */
    final JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        JSONObject connectorsJson = new JSONObject();

        try {
            for (IConnector connector : new ArrayList<>(getConnectors())) {
                JSONObject json = new JSONObject();
                json.put(EncodedStrings.connectorVersionKey, connector.getConnectorVersion());
                json.put(EncodedStrings.sdkVersionKey, connector.getSdkVersion());

                connectorsJson.put(connector.getConnectorName(), json);
            }
            jsonObject.put(decode(4, '\ue1a9', 0).intern(), connectorsJson);
        } catch (JSONException e) {
            LogUtils.LogError(decode(23, '\0', 4).intern(), decode(28, '\0', 27).intern(), e);
        }
        return jsonObject;
    }

    final synchronized List<IConnector> getConnectors() {
        return connectors;
    }

    public final void sendSession(JSONObject session) {
        dispatcher.dispatchEvent(session, null);
    }

    public final void sendEvent(JSONObject instruction, EventExpander eventExpander) {
        dispatcher.dispatchEvent(instruction, eventExpander);
    }

    public final void sendUserInfo(JSONObject instruction) {
        dispatcher.dispatchUserInfo(instruction);
    }

    public final void sendDeviceInfo(JSONObject instruction) {
        dispatcher.dispatchDeviceInfo(instruction);
    }

    public final void sendLifecycle(JSONObject instruction) {
        dispatcher.dispatchLifecycle(instruction);
    }

    public final void sendAppInfo(JSONObject instruction) {
        dispatcher.dispatchAppInfo(instruction);
    }

    public final void sendView(JSONObject instruction, ViewFilter viewFilter) {
        dispatcher.dispatchView(instruction, viewFilter);
    }

    public final void sendCustom(JSONObject instruction) {
        dispatcher.dispatchCustom(instruction);
    }

    public final void addFrameListener(FrameListener listener) {
        dispatcher.addFrameListener(listener);
    }

    public final void removeFrameListener(FrameListener listener) {
        dispatcher.removeFrameListener(listener);
    }

    /**
     * Throws any Throwable, checked or not, unwrapped, because the cast to T is erased. The
     * RuntimeException return type lets callers write throw rethrow(t) so the compiler sees the
     * block cannot complete normally.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static long key = 6221090483986685590L;
    private static final char[] text;

    /**
     * Init area
     */
    static {
        // ByteBuffer reads big-endian 16-bit chars by default, so 548 chars need at least 1096
        // bytes. Any failure is rethrown unwrapped and makes class initialization fail, since the
        // final text must be assigned.
        try {
            final char[] value = new char[548];
            final byte[] bytes = "".getBytes("ISO-8859-1");
            ByteBuffer.wrap(bytes).asCharBuffer().get(value, 0, 548);
            text = value;
        } catch (final Throwable t) {
            throw rethrow(t);
        }
    }



    /**
     * Instantiates the connector through a public (Context, IAgent) constructor, then drops it on
     * any of four checks: one specific SDK version value, an excluded name, an SDK version outside
     * the connector's range, or an agent version below the connector's minimum. Only a connector
     * passing all four is posted for initialization and added to the list.
     */
    static void loadConnector(ConnectorManager manager, Context context, List excluded, String connectorName, String connectorClsName) {
        String TAG = decode(23, '\0', 4).intern();
        LogUtils.LogDebug(TAG, decode(25, '\0', 55).intern() + connectorClsName);
        try {
            // A missing class ends in the ClassNotFoundException branch at debug level, so absent
            // names are skipped quietly; any other failure, including constructor errors, goes to
            // ErrorLogger.
            final Class<?> connectorCls = Class.forName(connectorClsName);
            Constructor<?> connectorConstructor = connectorCls.getConstructor(
                    new Class[]{Context.class, IAgent.class});
            IConnector connector = (IConnector) connectorConstructor.newInstance(
                    new Object[]{context, manager.agent});

            String actualSdkVersion = connector.getSdkVersion();
            String skipSdkVersion = decode(8, '\0', 80).intern();

            if (skipSdkVersion.equals(actualSdkVersion)) {
                LogUtils.LogDebug(TAG,
                        decode(14, '\0', 88).intern() + connector.getConnectorDisplayName() +
                                decode(12, '\0', 102).intern());
                return;
            }

            // This check must follow construction because it matches the connector's own
            // getConnectorName, not the connectorName argument.
            if (excluded.contains(connector.getConnectorName())) {
                LogUtils.LogDebug(TAG, decode(14, '\0', 88).intern() +
                        connector.getConnectorDisplayName() +
                        decode(29, '\0', 114).intern());
                return;
            }

            // either any sdk version is accepted, or it must lie within the connector's range
            boolean compatible = decode(7, '\u88bd', 541).intern().equals(actualSdkVersion);
            if (!compatible) {
                // TextUtils.isEmpty rejects both null and empty versions. Both bounds are
                // inclusive, so a version comparing equal to the minimum or maximum is accepted.
                compatible = !TextUtils.isEmpty(actualSdkVersion) &&
                        TraceUtils.compareVersions(actualSdkVersion,
                                connector.getMinSdkVersion()) >= 0 &&
                        TraceUtils.compareVersions(actualSdkVersion,
                                connector.getMaxSdkVersion()) <= 0;
            }

            if (!compatible) {
                TraceUtils.showAlertDialog(context,
                        decode(5, '\ud2e0', 364).intern() + connectorName +
                                decode(36, '\uef37', 369).intern() +
                                connectorName +
                                decode(40, '\ud148', 405).intern());
                ErrorLogger.logErrorWithLine(TAG,
                        connectorName + decode(13, '\ud38c', 445).intern() + connector.getSdkVersion() +
                                decode(21, '\u43b7', 458).intern() + connectorClsName + decode(9, '\0', 479).intern() +
                                connector.getConnectorVersion(),
                        null, true, true);
                LogUtils.ExtLogError(TAG,
                        decode(16, '\0', 317).intern() +
                                connectorName +
                                decode(31, '\ufa59', 333).intern());
                return;
            }
            if (TraceUtils.compareVersions(decode(5, '\0', 311).intern(),
                    connector.getMinAgentVersion()) >= 0) {// current agent version meets connector's requirement
                // Initialization is queued on the connector handler instead of running here on the
                // main thread.
                manager.agent.getConnectorHandler().post(new ConnectorInitTask(manager, connector));
                manager.getConnectors().add(connector);
            } else {
                TraceUtils.showAlertDialog(context,
                        decode(12, '\uf601', 143).intern() + connectorName +
                        decode(74, '\u86a5', 155).intern());
                ErrorLogger.logErrorWithLine(TAG, connectorName +
                        decode(19, '\uf6a2', 229).intern() + connector.getConnectorVersion() +
                        decode(34, '\0', 248).intern() + connector.getMinAgentVersion() +
                        decode(29, '\0', 282).intern() +
                        decode(5, '\0', 311).intern() + decode(1, '\u2ddd', 316).intern(),
                        null, true, true);
                LogUtils.ExtLogError(TAG, decode(16, '\0', 317).intern() + connectorName + decode(31, '\ufa59', 333).intern());
                return;
            }
        } catch (ClassNotFoundException e) {
            LogUtils.LogDebug(TAG, decode(12, '\u78d2', 488).intern() + connectorClsName + decode(10, '\ue8ef', 500).intern());
        } catch (Throwable e) {
            ErrorLogger.logErrorWithLine(TAG, decode(31, '\0', 510).intern() + connectorClsName, e, true, true);
        }
    }

    // Decodes a string of the given length from the packed character table.
    static String decode(final int length, char mask, int offset) {
        final char[] decrypted = new char[length];
        for (int i = 0; i < length; i++) {
            // Each char is text[offset + i] XORed with the low 16 bits of i * key and with mask;
            // at i = 0 the key term is 0, so the first char is text[offset] ^ mask. offset +
            // length must not exceed 548.
            decrypted[i] = (char) (text[offset + i] ^ i * key ^ mask);
        }
        return new String(decrypted);
    }
}
