/*
 * Lets the program load a rewarded video from the provider list, shows it, lets it play for its
 * full length and closes it. The test then checks that the engine heard of a rewarded close, and
 * that pausing stored the ad summary with that video's counts. read turns file errors into
 * assertion failures so it can be used inside the polling lambda.
 */
package com.ixtenix.ads;

import static com.ixtenix.vessel.VesselRun.pump;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.ixtenix.funnetworks.util.Util;
import com.ixtenix.o7sdk.O7SDK;
import com.ixtenix.vessel.StartupActivity;
import com.ixtenix.vessel.VesselRun;
import com.unity3d.player.UnityPlayer;
import com.vungle.warren.ui.VungleActivity;

import java.io.IOException;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RewardedVideoTest {

    @Rule
    public final VesselRun run = new VesselRun();

    /**
     * Wraps the checked IOException in an AssertionError, so a failed read fails the test and
     * callers need no throws clause.
     */
    private static String read(String name) {
        try {
            return Util.retrieveData(RuntimeEnvironment.getApplication(), name);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aVideoWatchedToTheEndClosesWithTheRewardInTheEngine() throws Exception {
        ActivityController<StartupActivity> program = run.create();
        StartupActivity activity = program.get();
        // the grid's rewarded list: "NoClips" never fills, "VungleClips" loads
        pump(activity::isRewardedVideoLoaded);
        assertEquals("VungleClips", O7SDK.getRewardedVideos().getProviderBEIdentifier());

        activity.showRewardedVideo("shop");
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The started intent must target the provider's own activity, which confirms that the
        // loaded provider is the one showing.
        assertEquals(VungleActivity.class.getName(), started.getComponent().getClassName());
        VungleActivity video = Robolectric.buildActivity(VungleActivity.class, started).setup().get();
        // Advances the main looper's clock by the video's play time, so the video has reached its
        // end before the close click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(VungleActivity.PLAY_MILLIS));
        ((ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0).performClick();

        pump(() -> UnityPlayer.sentMessages().contains("NativeInterface _OnRewardedVideoClosed shouldGiveReward:true"));

        // the ad summary counted the video's request, load, impression and reward; a pause keeps it
        program.pause();
        // String.valueOf turns a null read into the text "null", so the poll keeps waiting instead
        // of throwing. The array reads request, load, impression, no click, reward.
        pump(() -> String.valueOf(read("adSummary.json")).contains("\"VungleClips\":[1,1,1,0,1]"));
    }
}
