/*
 * Launches the program and checks two things: the main banner slot shows an ad view whose test
 * text carries the header-bidding targeting keys, and the bid request the stub server received
 * asked for a banner with the matching floor.
 */
package com.ixtenix.ads;

import static com.ixtenix.vessel.VesselRun.pump;
import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.ixtenix.o7vessel.R;
import com.ixtenix.vessel.StartupActivity;
import com.ixtenix.vessel.VesselRun;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HeaderBiddingBannerTest {

    @Rule
    public final VesselRun run = new VesselRun();

    @Test
    public void theStartShowsTheBannerWithTheTargetingOfTheBidServerTheGridNames() throws Exception {
        StartupActivity activity = run.launch();

        FrameLayout banners = activity.findViewById(R.id.main_banner_view);
        // Waits until the slot's first child is the ad view before reading anything from it.
        pump(() -> banners.getChildAt(0) instanceof PublisherAdView);
        TextView ad = (TextView) ((ViewGroup) banners.getChildAt(0)).getChildAt(0);
        assertEquals("Test ad /6499/vessel/banner\nhb_bidder=local hb_pb=0.50 hb_size=320x50", ad.getText().toString());
        JSONObject imp = new JSONObject(run.server().bidRequests().get(0)).getJSONArray("imp").getJSONObject(0);
        // The floor of 0.5 here and hb_pb=0.50 in the text above describe the same price; instl 0
        // marks the impression as not an interstitial.
        assertEquals(0.5, imp.getDouble("bidfloor"), 0.001);
        assertEquals(0, imp.getInt("instl"));
    }
}
