/*
 * Checks that offline news and the engine's own request each bring a no-internet notice, shown one
 * at a time. Dismissing the first with OK reveals a second, different dialog, and closing that
 * leaves none.
 */
package com.ixtenix.vessel;

import static com.ixtenix.vessel.VesselRun.showing;
import static com.ixtenix.vessel.VesselRun.tap;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import com.ixtenix.o7vessel.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The no-internet notice: offline news and the engine's own request queue one after the other. */
@RunWith(RobolectricTestRunner.class)
public class NoInternetTest {

    @Rule
    public final VesselRun run = new VesselRun();

    @Test
    public void offlineNewsAndEngineRequestShowOneNoticeAtATime() {
        StartupActivity activity = run.start();
        // Both calls are made offline before any idle, so the second notice waits for the first
        // instead of showing over it.
        VesselRun.setOnline(false);
        activity.showManualNews();
        activity.showNoInternetConnectionDialog();
        VesselRun.idle(100);

        NoInternetConnectionDialog first = showing(NoInternetConnectionDialog.class);
        tap(first, R.id.btnOk);
        NoInternetConnectionDialog second = showing(NoInternetConnectionDialog.class);
        assertNotSame(first, second);
        tap(second, R.id.btnCloseDialog);
        assertNull(showing(NoInternetConnectionDialog.class));
    }
}
