/*
 * Runs a host activity under Robolectric that starts the tracking library and asks it for an
 * agent, then drives a series of library features one at a time through job. Each job calls its
 * work and prints "[runs]" with the returned value, or "[stops]" with the root exception and the
 * first library frame it reached; on failure it returns null, so later jobs still run. The agent
 * obtained in onCreate is shared with the test, and jobs that need it check it with
 * requireNonNull, so a missing agent is reported with that message instead of as a bare null
 * dereference.
 */
package com.dralatec.traceback;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dralatec.traceback.attribution.AdEventDispatcher;
import com.dralatec.traceback.attribution.ErrorLogger;
import com.dralatec.traceback.attribution.KeyValueStore;
import com.dralatec.traceback.attribution.NetworkReceiver;
import com.dralatec.traceback.attribution.RemoteConfig;
import com.dralatec.traceback.attribution.ReporterFactory;
import com.dralatec.traceback.integrations.smaato.SmaatoConnector;

import java.util.Objects;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The host app's part: its activity starts the library and asks for the agent, then each job is
 * run as far as it gets, printing what comes back or where it stops.
 * Run: mvn -B -q test -Dtest=TracebackExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TracebackExample {

    /**
     * Stands in for the app's own activity, so the library is started from a real onCreate with a
     * live context.
     */
    public static class HostActivity extends Activity {
        /**
         * Stays null when the agent job stops, because job returns null on any Throwable.
         */
        IAgent agent;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A content view is set first, so the activity already has a view tree when the
            // library is handed this activity.
            setContentView(new View(this));
            job("start tracking (DralatecTraceback.start)", () -> {
                DralatecTraceback.start(this, "example-app-key", "user-1");
                return "started";
            });
            // Runs after the start job whether or not that job succeeded; the test reads the
            // result back through host.agent.
            agent = job("agent (DralatecTraceback.getAgent)", () -> DralatecTraceback.getAgent(this));
        }
    }

    /**
     * Returns the work's result, or null when it throws anything, Errors included, so one failing
     * feature never ends the run.
     */
    static <T> T job(String name, Callable<T> work) {
        try {
            T result = work.call();
            System.out.println("[runs]  " + name + " -> " + result);
            return result;
        } catch (Throwable t) {
            Throwable root = t;
            // Follows getCause down to the innermost exception. For A caused by B caused by C, C
            // is what gets printed.
            while (root.getCause() != null) {
                root = root.getCause();
            }
            // Defaults to the root's top frame, or to null when its trace is empty, before looking
            // for a library frame.
            StackTraceElement at = root.getStackTrace().length > 0 ? root.getStackTrace()[0] : null;
            for (StackTraceElement e : root.getStackTrace()) {
                // The first frame from the library's own package wins over the platform frames
                // above it, so the output points at the library code that was running when it
                // failed.
                if (e.getClassName().startsWith("com.dralatec")) {
                    at = e;
                    break;
                }
            }
            System.out.println("[stops] " + name + " -> " + root + " at " + at);
            return null;
        }
    }

    @Test
    public void hostAppStartsTheLibrary() {
        // setup drives the activity through create, start and resume, so onCreate's two jobs have
        // run before any job below.
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        job("event tracking and posting (tracker.sendEvent)", () -> {
            DralatecTraceback.getTracker().sendEvent("example", new org.json.JSONObject());
            return "sent";
        });
        job("key-value store (put, get, prefix query)", () -> {
            KeyValueStore store = new KeyValueStore(host, "example-store", "example-app-key");
            store.put("session.count", "3");
            store.put("session.last", "example");
            // Joins the single value with the result of the prefix query, so the printed line
            // shows "3" followed by whatever getAll returns for "session.".
            return store.getValue("session.count") + " " + store.getAll("session.");
        });
        job("key-value store (timestamped entries)", () -> {
            new KeyValueStore(host, "example-store", "example-app-key").putWithTimestamp("config", "{}");
            return "stored";
        });
        // Uses a store under a different key and passes null as the third argument; the printed
        // result is whatever getName returns.
        job("remote config", () -> new RemoteConfig(host, new KeyValueStore(host, "example-store", "k"), null).getName());
        job("attribution fetching (AttributionManager.startTrackers)", () -> {
            ReporterFactory.createReporter().startTrackers(host, null);
            return "started";
        });
        job("network-change handling", () -> {
            NetworkReceiver receiver = new NetworkReceiver(host);
            // Hands the receiver a connectivity-change intent directly, as a system broadcast
            // would, then reports its connection state.
            receiver.onReceive(host, new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
            return receiver.isNetworkConnected();
        });
        job("error logging", () -> {
            ErrorLogger.logErrorWithData("example", "job", "session", new IllegalStateException("example"), null);
            return "logged (nothing printed: see README)";
        });
        job("ad event dispatch", () -> {
            new AdEventDispatcher().initialize(host, null, null);
            return "listening";
        });
        // requireNonNull turns a missing agent into an exception that carries this message, and
        // job prints it as the root cause.
        job("WebView JS bridge (agent.createJsContext)",
                () -> Objects.requireNonNull(host.agent, "no agent: it stopped at DeviceInfo").createJsContext("function f(){}"));
        job("Smaato connector", () -> {
            SmaatoConnector connector = new SmaatoConnector(host, Objects.requireNonNull(host.agent, "no agent: it stopped at DeviceInfo"));
            connector.initialize();
            return connector.getConnectorName();
        });
        // Passing true to Class.forName runs the class's static initialization. This job therefore
        // succeeds only if loading and initializing the connector class works, and the printed
        // result is the Class object.
        job("Chartboost connector", () -> Class.forName(
                "com.dralatec.traceback.integrations.chartboost.ChartboostConnector", true, getClass().getClassLoader()));
    }
}
