package com.ixtenix.ads;

import static com.ixtenix.vessel.VesselRun.pump;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.ixtenix.ads.adapters.BaseAdapter;
import com.ixtenix.o7vessel.R;
import com.ixtenix.stubserver.BidServer;
import com.ixtenix.vessel.StartupActivity;
import com.ixtenix.vessel.VesselRun;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HeaderBiddingBannerTest {

    @Rule
    public final VesselRun run = new VesselRun();

    @Test
    public void theBidsTargetingGoesWithTheAdManagerRequestOfTheShownBanner() throws Exception {
        BidServer bids = new BidServer();
        try {
            // the setting: the grid's "o7hb" banner asks the bid server's stand-in
            RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
                    .putString(BaseAdapter.HB_SERVER_URL_OVERRIDE_PREF, bids.url()).commit();
            StartupActivity activity = run.launch();

            FrameLayout banners = activity.findViewById(R.id.main_banner_view);
            pump(() -> banners.getChildAt(0) instanceof PublisherAdView);
            TextView ad = (TextView) ((ViewGroup) banners.getChildAt(0)).getChildAt(0);
            assertEquals("Test ad /6499/vessel/banner\nhb_bidder=local hb_pb=0.50 hb_size=320x50", ad.getText().toString());
            JSONObject imp = new JSONObject(bids.requests().get(0)).getJSONArray("imp").getJSONObject(0);
            assertEquals(0.5, imp.getDouble("bidfloor"), 0.001);
            assertEquals(0, imp.getInt("instl"));
        } finally {
            bids.stop();
        }
    }
}
