package welrenex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Example host of VastAdController, run by
 * mvn -B -q test -Dtest=VastExample -Dsurefire.failIfNoSpecifiedTests=false
 * It builds the controller from a VAST document and a local media file, shows the ad, lets the
 * video play to its end, taps it and dismisses it, printing the listener's calls and the tracker
 * URLs a loopback server on 127.0.0.1 receives. (Not a test: surefire's default run leaves it out.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VastExample {

    @Test
    public void run() throws Exception {
        VastHost host = new VastHost(true);
        try {
            String vast = host.vast(host.mediaFile());
            System.out.println("VAST document: " + vast);
            VastAdController controller = host.controller(host.config(vast));
            controller.show(host);          // onLoaded: the host puts the ad view on screen
            controller.adViewShown2();      // the view is visible: start trackers, impressions, playback
            host.play(4000, 4000);          // the device plays the 4 s video to its end
            host.pump(() -> host.calls.contains("onFinished(false)"));
            host.video().performClick();    // the user taps the video
            host.pump(() -> shadowOf(host.activity).peekNextStartedActivity() != null);
            System.out.println("click-through opened: " + shadowOf(host.activity).getNextStartedActivity().getDataString());
            host.adListener.onDismiss();    // the host closes the ad
            host.pump(() -> host.calls.contains("onFinished(true)") && host.hits.toString().contains("/close"));
            Thread.sleep(200);              // lets the last trackers arrive
        } finally {
            host.close();
        }
    }
}
