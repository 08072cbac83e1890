package com.ixtenix.vessel;

import static com.ixtenix.vessel.VesselRun.openedLink;
import static com.ixtenix.vessel.VesselRun.pump;
import static com.ixtenix.vessel.VesselRun.showing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.ixtenix.o7sdk.NewsScreen;
import com.ixtenix.stubserver.GameServer;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The grid's news item: shown by itself once the initial views are done (the promo banners wait
 * for it), its picture given to the game for its news button, and shown again when the player
 * taps that button.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    @Rule
    public final VesselRun run = new VesselRun(gridWithNews());

    @Test
    public void autoNewsFirstThenManualNewsOnRequest() {
        StartupActivity activity = run.launch();
        VesselRun.answerInitialViews();
        NewsScreen news = showing(NewsScreen.class);
        assertEquals(run.server().url() + "/news/news.html", shadowOf(page(news)).getLastLoadedUrl());
        pump(() -> UnityPlayer.sentMessages().stream().anyMatch(m -> m.startsWith("NativeInterface _OnManualNewsReady ")
                && new File(m.substring("NativeInterface _OnManualNewsReady ".length())).isFile()));
        assertTrue(run.server().requests().contains("GET /news/button.png"));
        assertFalse(run.server().requests().contains("GET /promo/banner.png"));

        // the game stays paused under the news: it hears its initial views are done once they close
        assertFalse(UnityPlayer.sentMessages().contains("NativeInterface _VesselCompletedInitialTasks "));
        news.onBackPressed();
        assertNull(showing(NewsScreen.class));
        pump(() -> UnityPlayer.sentMessages().contains("NativeInterface _VesselCompletedInitialTasks "));
        pump(() -> run.server().requests().contains("GET /promo/banner.png"));

        activity.showManualNews();
        VesselRun.idle(100);
        news = showing(NewsScreen.class);
        WebView page = page(news);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://company.example/news/new-levels");
        assertEquals("https://company.example/news/new-levels", openedLink());
        assertNull(showing(NewsScreen.class));
    }

    private static WebView page(NewsScreen news) {
        return (WebView) ((ViewGroup) ((ViewGroup) news.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }

    /** The stand-in's grid with a news item whose page and picture the stand-in serves. */
    private static File gridWithNews() {
        try {
            JSONObject grid = new JSONObject(new String(Files.readAllBytes(new File(GameServer.DIR, "grid.json").toPath()), StandardCharsets.UTF_8));
            grid.put("news", new JSONObject().put("newsId", "new-levels").put("timestamp", 1700000000000L)
                    .put("fullScreenNewsHtmlUrl", "{server}/news/news.html").put("url", "{server}/news/button.png"));
            File file = new File("target/grid-news.json");
            Files.write(file.toPath(), grid.toString().getBytes(StandardCharsets.UTF_8));
            return file;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
