/*
 * Checks the grid's promo banners on the started game screen. The first test waits for a banner to
 * slide to the top of the screen, counts its impression in "prefs" under "vessel_ic_" plus its id,
 * and follows its link on a tap. The second test gives a banner a stored count beyond its
 * impression limit. That banner is then skipped, so the next banner shows, and the skipped
 * banner's count is left as it was.
 */
package com.ixtenix.vessel;

import static com.ixtenix.vessel.VesselRun.openedLink;
import static com.ixtenix.vessel.VesselRun.pump;
import static com.ixtenix.vessel.VesselRun.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixtenix.stubserver.GameServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The grid's promo banner (ad.updateBanner): it slides in over the game, and a tap follows it. */
@RunWith(RobolectricTestRunner.class)
public class PromoBannerTest {

    @Rule
    public final VesselRun run = new VesselRun();

    @Test
    public void bannerFromTheGridSlidesInAndATapOpensItsLink() {
        StartupActivity activity = run.start();
        ViewGroup screen = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Waits until the top view is the banner layout and it has slid to y 0.
        pump(() -> top(screen) instanceof RelativeLayout && top(screen).getY() == 0);
        ViewGroup banner = (ViewGroup) top(screen);
        ImageView picture = (ImageView) banner.getChildAt(0);
        assertNotNull(((BitmapDrawable) picture.getDrawable()).getBitmap());
        assertEquals(2, banner.getChildCount()); // the picture and its close button
        // Showing the banner once counts one impression for promo-1.
        assertEquals(1, activity.getSharedPreferences("prefs", Context.MODE_PRIVATE).getInt("vessel_ic_promo-1", 0));

        tap(picture);
        assertEquals("https://company.example/promo", openedLink());
        // After the tap, the banner moves back off to y -990.
        pump(() -> banner.getY() == -990);
    }

    @Test
    public void aBannerPastItsImpressionsGivesWayToTheNext() throws Throwable {
        // promo-0 was shown twice before the server lowered its impressions to one
        RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
                .putInt("vessel_ic_promo-0", 2).commit();
        // The field rule runs with the default grid, while this second run needs its own grid. It
        // is started and ended by hand, with after() in finally so it also ends when an assertion
        // fails.
        VesselRun twoBanners = new VesselRun(gridWithUsedBannerFirst());
        twoBanners.before();
        try {
            StartupActivity activity = twoBanners.start();
            ViewGroup screen = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            // promo-1 gets its first impression because promo-0 was skipped: its stored count of 2
            // is past its limit of 1. That count stays at 2.
            pump(() -> activity.getSharedPreferences("prefs", Context.MODE_PRIVATE).getInt("vessel_ic_promo-1", 0) == 1);
            pump(() -> top(screen) instanceof RelativeLayout && top(screen).getY() == 0);
            assertEquals(2, activity.getSharedPreferences("prefs", Context.MODE_PRIVATE).getInt("vessel_ic_promo-0", 0));
        } finally {
            twoBanners.after();
        }
    }

    /** The stand-in's grid with the banner "promo-0" (one impression) before its own banner. */
    private static File gridWithUsedBannerFirst() throws Exception {
        JSONObject grid = new JSONObject(new String(Files.readAllBytes(new File(GameServer.DIR, "grid.json").toPath()), StandardCharsets.UTF_8));
        // Copies the first banner through its text, so renaming the copy leaves the original
        // untouched for the second slot.
        JSONObject used = new JSONObject(grid.getJSONObject("ad").getJSONArray("updateBanner").getJSONObject(0).toString())
                .put("adId", "promo-0").put("impCount", 1);
        grid.getJSONObject("ad").put("updateBanner", new JSONArray().put(used)
                .put(grid.getJSONObject("ad").getJSONArray("updateBanner").get(0)));
        File file = new File("target/grid-used-banner.json");
        Files.write(file.toPath(), grid.toString().getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** The view drawn last over the game screen. */
    private static View top(ViewGroup screen) {
        // The last child is the one drawn over the others.
        return screen.getChildAt(screen.getChildCount() - 1);
    }
}
