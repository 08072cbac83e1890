/*
 * Chooses the server-to-server provider for banners, launches the program and plays the template
 * script's part for the banner slot. It then checks the markup the banner's WebView shows, and
 * that tapping its link makes the stub server receive the click-tracker request.
 */
package com.ixtenix.ads;

import static com.ixtenix.ads.S2SPage.markup;
import static com.ixtenix.ads.S2SPage.tapLink;
import static com.ixtenix.vessel.VesselRun.pump;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;
import android.widget.FrameLayout;

import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.o7vessel.R;
import com.ixtenix.vessel.StartupActivity;
import com.ixtenix.vessel.VesselRun;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class S2SBannerTest {

    @Rule
    public final VesselRun run = new VesselRun();

    @Test
    public void theBannerShowsTheAdItsTemplateGotAndTracksItsClick() throws Exception {
        // Set before launch, so the program reads the forced provider at start-up.
        S2SPage.chooseInDebugMenu("BANNERS");
        StartupActivity activity = run.launch();
        S2SPage.playTemplateScript(run.server(), O7AdType.BANNER, "banner");

        FrameLayout banners = activity.findViewById(R.id.main_banner_view);
        pump(() -> banners.getChildAt(0) instanceof WebView);
        WebView ad = (WebView) banners.getChildAt(0);
        assertTrue(markup(ad).contains(">banner ad 320x50</a>"));
        tapLink(ad, "https://company.example/s2s/banner");
        // The click-tracker URL came from the ad answer that playTemplateScript handed to the
        // bridge.
        pump(() -> run.server().requests().contains("GET /s2s/banner/click"));
    }
}
