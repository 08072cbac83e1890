/*
 * Forces the rewarded provider through the debug-menu preference, shows a rewarded video, and
 * backs out of its activity right after it opens. The engine must then receive the closed message
 * with shouldGiveReward:false.
 */
package com.ixtenix.ads;

import static com.ixtenix.vessel.VesselRun.pump;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.ixtenix.funnetworks.AppConfig;
import com.ixtenix.vessel.StartupActivity;
import com.ixtenix.vessel.VesselRun;
import com.my.target.common.MyTargetActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** myTarget's rewarded videos, which a test build's debug menu chose. */
@RunWith(RobolectricTestRunner.class)
public class MytargetRewardedTest {

    @Rule
    public final VesselRun run = new VesselRun();

    @Test
    public void aVideoClosedBeforeItsEndClosesWithoutTheReward() {
        AppConfig.RC = false;
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("forceProvider_REWARDED_INTERSTITIALS", "mytargetclips").commit();
        StartupActivity activity = run.create().get();
        // The video can be shown only once the provider reports it loaded.
        pump(activity::isRewardedVideoLoaded);

        activity.showRewardedVideo("shop");
        // Drains the main looper, so the show has sent its activity intent before the intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Pressing back straight after setup ends the video before it has played, which is the
        // case that should withhold the reward.
        Robolectric.buildActivity(MyTargetActivity.class, started).setup().get().onBackPressed();

        pump(() -> UnityPlayer.sentMessages().contains("NativeInterface _OnRewardedVideoClosed shouldGiveReward:false"));
    }
}
