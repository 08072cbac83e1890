/*
 * Checks the waterfall rules of DefaultWaterfallAdSelector.selectAd using in-test adapters
 * (Answering). Each adapter answers fill, no fill, nothing, or fill after 1.5 s, and records its
 * name in the shared fetched list when its fetch runs. The select helper runs the selection on a
 * worker thread with a 1 s adapter timeout. Meanwhile the test thread idles the main looper, so
 * work handed to the selector's main-looper handler can run. Each test then checks which adapter
 * came back and which fetches ran, in order.
 */
package com.ixtenix.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ixtenix.ads.adapters.AdNetworkName;
import com.ixtenix.ads.adapters.BaseAdapter;
import com.ixtenix.ads.adapters.FullpageAdapter;
import com.ixtenix.ads.configuration.BaseConfig;
import com.ixtenix.ads.events.BaseEventHandler;
import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.interfaces.O7LoadStatus;
import com.ixtenix.ads.models.AdProviderGridPayload;
import com.ixtenix.ads.selectors.DefaultWaterfallAdSelector;
import com.ixtenix.ads.utils.AgeGateInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The waterfall's rules, on the selector the ad managers use, with adapters that answer as told.
 */
@RunWith(RobolectricTestRunner.class)
public class WaterfallRulesTest {

    /**
     * Adapter names in the order their fetch was called; the timeout test clears it between its
     * two waterfalls so the second assertion sees only the second run.
     */
    private final List<String> fetched = new ArrayList<>();
    private Activity activity;
    private DefaultWaterfallAdSelector selector;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The selector gets a handler on the main looper, which is why select keeps idling that
        // looper while the worker thread waits on the result.
        selector = new DefaultWaterfallAdSelector(O7AdType.REWARDED, new Handler(Looper.getMainLooper()), activity,
                new AgeGateInfo(activity), new BaseEventHandler(O7AdType.REWARDED, null));
    }

    @Test
    public void adaptersAreTriedInOrderAndTheFirstFillWins() throws Exception {
        Answering noFill = new Answering("none", Answer.NO_FILL);
        Answering fill = new Answering("first", Answer.FILL);
        Answering later = new Answering("second", Answer.FILL);

        // "none" fails at once and "first" succeeds, so "second" is never fetched and the list
        // stops at two names.
        assertSame(fill, select(noFill, fill, later));
        assertEquals(Arrays.asList("none", "first"), fetched);
    }

    @Test
    public void providerAgeLimitAndTrackingSkipAdaptersBeforeTheirFetch() throws Exception {
        // no birth year yet: an age limit is not passed, and tracking is not allowed
        Answering adultsOnly = new Answering("adults", Answer.FILL);
        // A grid entry with ageLimit 16; with no birth year stored the age limit is not passed,
        // and the fetched list shows the adapter's fetch is never called.
        adultsOnly.setGridPayload(AdProviderGridPayload.fromGridEntry(new JSONArray("[{\"name\":\"adults\",\"ageLimit\":16}]").get(0)));
        Answering interestBased = new Answering("iba", Answer.FILL);
        // as AdapterList registers "-13plus" entries: no network name of their own
        interestBased.enableIBAMode(AdNetworkName.ADMOB);
        Answering plain = new Answering("plain", Answer.FILL);

        // Both earlier adapters are skipped without a fetch, so "plain" is the only name recorded
        // and is the one returned.
        assertSame(plain, select(adultsOnly, interestBased, plain));
        assertEquals(Arrays.asList("plain"), fetched);
    }

    @Test
    public void aSilentAdapterTimesOutAndItsLateAnswerCountsForNoOther() throws Exception {
        Answering silent = new Answering("silent", Answer.NONE);
        Answering fill = new Answering("fill", Answer.FILL);
        // "silent" never calls back, so the selector waits out the 1 s timeout from the config and
        // then moves on to "fill".
        assertSame(fill, select(silent, fill));

        fetched.clear();
        // answers success 1.5 s after its fetch, while the waterfall waits on the next adapter
        Answering late = new Answering("late", Answer.LATE_FILL);
        Answering alsoSilent = new Answering("alsoSilent", Answer.NONE);
        // "late" times out at 1 s, then answers at 1.5 s while "alsoSilent" is being waited on;
        // the result is null, so that late success neither selects "late" nor counts for
        // "alsoSilent".
        assertNull(select(late, alsoSilent));
        assertEquals(Arrays.asList("late", "alsoSilent"), fetched);
    }

    /** Runs the waterfall off the main thread, as the managers do, while the main looper runs. */
    private BaseAdapter select(BaseAdapter... adapters) throws Exception {
        final List<BaseAdapter> list = Arrays.asList(adapters);
        // A one-second adapter timeout keeps the silent cases short: the second run waits about 2
        // s, 1 s per adapter.
        final BaseConfig config = new BaseConfig("{\"adapterTimeoutSec\":1}");
        // FutureTask carries selectAd's result, or its exception, back to the test thread through
        // get.
        FutureTask<BaseAdapter> waterfall = new FutureTask<>(() -> selector.selectAd(activity, config, list));
        new Thread(waterfall).start();
        // Each round runs whatever is queued on the main looper and then sleeps 5 ms to give the
        // worker thread time; the loop ends only when selectAd returns.
        while (!waterfall.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return waterfall.get();
    }

    /**
     * FILL and NO_FILL answer inside fetch, NONE never answers, and LATE_FILL answers success from
     * another thread 1500 ms after fetch.
     */
    private enum Answer { FILL, NO_FILL, NONE, LATE_FILL }

    /**
     * An inner class, so that fetch can append to the test's fetched list and the constructor can
     * pass the test's activity.
     */
    private class Answering extends FullpageAdapter<BaseAdapter.GridParams> {
        private final Answer answer;

        Answering(String name, Answer answer) {
            super(activity, name, O7AdType.REWARDED);
            this.answer = answer;
        }

        @Override
        public void fetch(Activity activity) {
            fetched.add(getName());
            if (answer == Answer.FILL) {
                onAdLoadSuccess();
            } else if (answer == Answer.NO_FILL) {
                onAdLoadFailed(O7LoadStatus.NO_FILL);
            } else if (answer == Answer.LATE_FILL) {
                new Thread(() -> {
                    try {
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                        // An interrupted sleep returns without reporting success.
                        return;
                    }
                    onAdLoadSuccess();
                }).start();
            }
        }

        @Override
        public void show(Activity activity) {
        }

        @Override
        public String getPlacementId() {
            return "";
        }

        @Override
        protected BaseAdapter.GridParams newGridParams() {
            return new BaseAdapter.GridParams();
        }
    }
}
