/*
 * Starts the SDK through O7SDK.onCreate against a local GameServer and checks what the grid
 * download leaves behind. startSdk points the grid host list at the server and listens on the
 * EventBus for -1100 and -1101. It then pumps the main looper until one of them arrives. A served
 * grid is stored and read back through O7SDK, and a country change asks the server again. A
 * missing grid file fires -1101 after two requests. The periodic ad-provider download fetches only
 * when the stored response is older than its refresh interval, or when forced.
 */
package com.ixtenix.funnetworks.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.ixtenix.funnetworks.FunNetworks;
import com.ixtenix.funnetworks.util.Util;
import com.ixtenix.o7sdk.GridHelper;
import com.ixtenix.o7sdk.O7SDK;
import com.ixtenix.stubserver.GameServer;
import com.ixtenix.talkingfriends.event.EventBus;
import com.ixtenix.talkingfriends.event.EventListener;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The grid download through the SDK's start, against the game server's stand-in, and the periodic
 * ad-provider list.
 */
@RunWith(RobolectricTestRunner.class)
public class GridManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Event ids in arrival order: -1100 after a grid is stored, -1101 after the download fails, as
     * the tests assert.
     */
    private final List<Integer> configEvents = Collections.synchronizedList(new ArrayList<Integer>());

    /** Points the grid host list at the server, starts the SDK and waits for the grid's outcome. */
    private void startSdk(GameServer server) throws Exception {
        FunNetworks.setHplList(app, server.url());
        // Gives FunNetworks the app's own version code before the SDK starts.
        FunNetworks.setVC(app, Util.getVersionCode(app));
        EventListener listener = (id, data) -> configEvents.add(id);
        EventBus.getInstance().addListener(-1100, listener);
        EventBus.getInstance().addListener(-1101, listener);
        // Starts the grid download; pump then waits until the first config event arrives or fails
        // the test.
        O7SDK.onCreate(activity, null);
        pump(() -> !configEvents.isEmpty());
    }

    @Test
    public void gridFromTheServerIsStoredAndFiresConfigReady() throws Exception {
        // The grid is served from a temporary copy so that the test can rewrite it without
        // touching the grid.json in GameServer.DIR.
        File gridFile = File.createTempFile("grid", ".json");
        Files.copy(new File(GameServer.DIR, "grid.json").toPath(), gridFile.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        GameServer server = new GameServer(gridFile);
        try {
            startSdk(server);
            // Exactly one event, and it is the ready one.
            assertEquals(Arrays.asList(-1100), configEvents);
            // The first request is a POST to the grid path carrying the aId and u parameters.
            assertTrue(server.requests().get(0).startsWith("POST /rest/talkingFriends/grid?aId=com.ixtenix.o7vessel&u="));
            assertEquals(16, new JSONObject(GridHelper.getInstance().getGridFileContents()).getJSONObject("pC").getInt("aGL"));
            assertEquals("AGE_GATE_F", new JSONObject(O7SDK.getExtConfig()).getJSONObject("gE").getString("aGDV"));
            assertEquals("com.ixtenix.o7vessel.removeads", new JSONArray(O7SDK.getIapuPacks()).getJSONObject(0).getString("id"));
            assertEquals("[{\"id\":\"levels\",\"v\":1}]", O7SDK.getCDNItemsConfiguration());
            assertEquals("5d41402abc4b2a76", O7SDK.getUDIDHash(app));
            assertEquals("https://company.example/privacy-policy/in-app/", O7SDK.getPrivacyURL(false));
            assertEquals("SI", O7SDK.getCountryCode());
            assertTrue(O7SDK.isGdprConsentRequired());
            // events go to the events URL the grid gives: the events path of the host it names
            pump(() -> server.events().toString().contains("\"eId\":\"data-download-ok\""));

            // the user's country asks the grid again; a grid without "ext" leaves no ext config
            JSONObject grid = new JSONObject(new String(Files.readAllBytes(gridFile.toPath()), "UTF-8"));
            // A grid without ext is written to the served file before the country change, so the
            // second download replaces the ext config with none.
            grid.remove("ext");
            Files.write(gridFile.toPath(), grid.toString().getBytes("UTF-8"));
            // Saving a new country requests the grid again with rR=countryChange; pump waits for
            // the second config event.
            O7SDK.saveCountryAndSendEvent("AT", app);
            pump(() -> configEvents.size() == 2);
            assertTrue(server.requests().toString().contains("rR=countryChange"));
            assertEquals("AT", O7SDK.getCountryCode());
            assertNull(O7SDK.getExtConfig());
        } finally {
            server.stop();
            gridFile.delete();
        }
    }

    @Test
    public void failingServerFiresConfigFailed() throws Exception {
        // A file that does not exist leaves the server with no grid to give, so the download
        // fails.
        GameServer server = new GameServer(new File("no-such-grid.json"));
        try {
            startSdk(server);
            assertEquals(Arrays.asList(-1101), configEvents);
            // A failed download stores no grid contents.
            assertNull(GridHelper.getInstance().getGridFileContents());
            // the one host is tried twice
            assertEquals(2, server.requests().size());
        } finally {
            server.stop();
        }
    }

    @Test
    public void periodicAdListRefreshHonoursItsInterval() throws Exception {
        // A server with no grid file, used only for the ad-provider list here.
        GameServer server = new GameServer();
        try {
            FunNetworks.init(app);
            FunNetworks.setBaseUrl(app, server.url());
            // A stored response with a 60-minute refresh interval, just written, so the first call
            // finds it fresh and fetches nothing.
            Util.storeData(app, GridManager.FILE_JSON_RESPONSE, "{\"ad\":{\"adProvidersRefreshInMinutes\":60}}");
            AtomicInteger fetched = new AtomicInteger();
            GridManager.periodicAdListDownloadMaybe(fetched::incrementAndGet, activity, null);
            // Back-dates the stored response by 61 minutes, past the 60-minute interval, so the
            // next call fetches.
            new File(app.getFilesDir(), GridManager.FILE_JSON_RESPONSE).setLastModified(System.currentTimeMillis() - 61 * 60000L);
            GridManager.periodicAdListDownloadMaybe(fetched::incrementAndGet, activity, null);
            pump(() -> fetched.get() == 1);
            // the list just fetched is fresh; a forced call (queued after it) fetches anyway
            GridManager.periodicAdListDownloadMaybe(fetched::incrementAndGet, activity, null);
            // The forced call fetches even though the list just fetched is fresh; the non-forced
            // call before it does not.
            GridManager.periodicAdListDownloadMaybe(fetched::incrementAndGet, activity, true, null);
            pump(() -> fetched.get() == 2);
            // Two requests in all: the back-dated call and the forced one; the two calls that
            // found a fresh list made none.
            assertEquals(2, server.requests().size());
            assertTrue(server.requests().get(0).startsWith("GET /rest/ads/providers/grid?"));
            // The fetched list is stored under periodicAdResponse.
            assertTrue(Util.retrieveData(app, "periodicAdResponse").contains("fullPageAdProviders"));
        } finally {
            server.stop();
        }
    }

    /**
     * Up to 200 rounds, each advancing the main looper's clock by 50 ms and sleeping 10 ms for
     * background threads; that is about 10 s of looper time. The final assert fails the test when
     * the condition is never met.
     */
    private static void pump(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
