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

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The grid's promo banner (ad.updateBanner): it slides in over the game, and a tap follows it. */
@RunWith(RobolectricTestRunner.class)
public class PromoBannerTest {

    @Rule
    public final VesselRun run = new VesselRun();

    @Test
    public void bannerFromTheGridSlidesInAndATapOpensItsLink() {
        StartupActivity activity = run.start();
        ViewGroup screen = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        pump(() -> top(screen) instanceof RelativeLayout && top(screen).getY() == 0);
        ViewGroup banner = (ViewGroup) top(screen);
        ImageView picture = (ImageView) banner.getChildAt(0);
        assertNotNull(((BitmapDrawable) picture.getDrawable()).getBitmap());
        assertEquals(2, banner.getChildCount()); // the picture and its close button
        assertEquals(1, activity.getSharedPreferences("prefs", Context.MODE_PRIVATE).getInt("vessel_ic_promo-1", 0));

        tap(picture);
        assertEquals("https://company.example/promo", openedLink());
        pump(() -> banner.getY() == -990);
    }

    /** The view drawn last over the game screen. */
    private static View top(ViewGroup screen) {
        return screen.getChildAt(screen.getChildCount() - 1);
    }
}
