package com.ixtenix.ads;

import static com.ixtenix.ads.S2SPage.markup;
import static com.ixtenix.ads.S2SPage.tapLink;
import static com.ixtenix.vessel.VesselRun.pump;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.s2s.S2SFullpageActivity;
import com.ixtenix.o7sdk.O7SDK;
import com.ixtenix.vessel.StartupActivity;
import com.ixtenix.vessel.VesselRun;
import com.unity3d.player.UnityPlayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class S2SFullpageTest {

    @Rule
    public final VesselRun run = new VesselRun();

    /**
     * The ad's WebView is the first child of the fullpage activity's content view.
     */
    private static WebView adOf(ActivityController<S2SFullpageActivity> screen) {
        return (WebView) ((ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void fullPageAdsShowOnTheirOwnScreenAndTheRewardedOneClosesWithItsReward() throws Exception {
        S2SPage.chooseInDebugMenu("INTERSTITIALS");
        S2SPage.chooseInDebugMenu("REWARDED_INTERSTITIALS");
        StartupActivity activity = run.launch();
        S2SPage.playTemplateScript(run.server(), O7AdType.INTERSTITIAL, "interstitial");
        S2SPage.playTemplateScript(run.server(), O7AdType.REWARDED, "rewarded");
        pump(() -> O7SDK.getInterstitials().isLoaded() && activity.isRewardedVideoLoaded());

        // the initial views done, the program shows the interstitial
        VesselRun.answerInitialViews();
        // open returns a controller for the fullpage activity that was started, so its view can be
        // read.
        ActivityController<S2SFullpageActivity> interstitial = run.open(S2SFullpageActivity.class);
        WebView ad = adOf(interstitial);
        // The markup is the failure message, so a mismatch shows what the page actually received.
        assertTrue(markup(ad), markup(ad).contains(">interstitial ad ") && markup(ad).contains("mraid://close"));
        tapLink(ad, "https://company.example/s2s/interstitial");
        pump(() -> run.server().requests().contains("GET /s2s/interstitial/click"));
        tapLink(ad, "mraid://close");
        // The close finishes the activity; backToGame then brings the game to the front before the
        // rewarded show.
        assertTrue(interstitial.get().isFinishing());
        run.backToGame(interstitial);

        activity.showRewardedVideo("shop");
        ActivityController<S2SFullpageActivity> video = run.open(S2SFullpageActivity.class);
        tapLink(adOf(video), "mraid://close");
        run.backToGame(video);
        pump(() -> UnityPlayer.sentMessages().contains("NativeInterface _OnRewardedVideoClosed shouldGiveReward:true"));
    }
}
