package com.ixtenix.vessel;

import static com.ixtenix.vessel.VesselRun.pump;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.Preference;

import com.android.vending.billing.IabHelper;
import com.ixtenix.o7sdk.O7SDK;
import com.ixtenix.talkingfriends.billing.PurchaseStateChangeData;
import com.ixtenix.talkingfriends.event.EventBus;
import com.ixtenix.talkingfriends.event.EventListener;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Billing in the running program: the grid's packs are priced by the store and reach the engine;
 * the engine's performBuy goes through the store's payment screen and comes back through the
 * activity result. The store stand-in answers unpaid; a paying store (set here) still has its
 * purchases stopped by the signature check, as the app has no public key.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseFlowTest {

    private static final String COINS = "com.ixtenix.o7vessel.coins";
    private static final String NOADS = "com.ixtenix.o7vessel.removeads";

    @Rule
    public final VesselRun run = new VesselRun();

    private StartupActivity activity;
    private int sentBefore;

    @Before
    public void startWithGrid() throws Exception {
        IabHelper.sStore = new IabHelper.Store(false);
        sentBefore = UnityPlayer.sentMessages().size();
        activity = run.create().get();
        pump(() -> O7SDK.getIapManager() != null && O7SDK.getIapManager().isBillingAvailable());
    }

    @Test
    public void pricesReachTheEngineAndAnUnpaidBuyFails() throws Exception {
        activity.onGameLoaded();
        pump(() -> sentSince(sentBefore, "_PurchasesReady").size() > 0);
        String ready = sentSince(sentBefore, "_PurchasesReady").get(0);
        assertTrue(ready, ready.contains("\"purchaseId\":\"" + COINS + "\"") && ready.contains("\"purchaseId\":\"" + NOADS + "\""));
        assertEquals(ready, 2, ready.split("\"localisedPrice\":\"\\$0.99\"").length - 1);

        int before = UnityPlayer.sentMessages().size();
        activity.performBuy(COINS);
        pump(() -> sentSince(before, "_HandleFailedPurchase").size() > 0);
        assertTrue(sentSince(before, "_HandleFailedPurchase").get(0).contains(COINS));
        assertFalse(O7Vessel.getIsPayingUserLocal());

        // the debug menu's "consume the non-consumable": the store holds nothing owned
        O7VesselActivity.showAdsDebugMenu();
        Preferences menu = (Preferences) Robolectric.buildActivity(Preferences.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        Preference consume = menu.findPreference("consumeTheNonconsumable");
        consume.getOnPreferenceClickListener().onPreferenceClick(consume);
        pump(() -> "Nothing to remove".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The result rules: cancel, a result without data, the signature check and already owned. */
    @Test
    public void purchaseResultsGiveTheirStates() throws Exception {
        final List<String> states = new ArrayList<String>();
        EventListener listener = new EventListener() {
            @Override
            public void onEvent(int eventId, Object data) {
                PurchaseStateChangeData change = (PurchaseStateChangeData) data;
                states.add(change.getPurchaseState() + " " + change.getItemId());
            }
        };
        EventBus.getInstance().addListener(-202, listener);
        buy(COINS);
        assertEquals("[CANCELED " + COINS + "]", states.toString());

        // a result with no data is an error; the store's own answer after it is not the flow's any more
        O7Vessel.performBuy(COINS);
        shadowOf(activity).callOnActivityResult(10001, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("[CANCELED " + COINS + ", ERROR " + COINS + "]", states.toString());

        // paid, but the store's signature cannot pass the check without the app's key: no state at all
        IabHelper.sStore = new IabHelper.Store(true);
        states.clear();
        int before = UnityPlayer.sentMessages().size();
        buy(COINS);
        buy(NOADS);
        assertEquals("[]", states.toString());
        // the store charged for both: a consumable owned again is an error, a non-consumable is
        // looked up in the inventory, whose unsigned purchases fail the query: no state again
        buy(COINS);
        buy(NOADS);
        assertEquals("[ERROR " + COINS + "]", states.toString());
        assertEquals(0, sentSince(before, "_HandleSuccessfulPurchase").size());
        assertFalse(O7Vessel.getIsPayingUserLocal());
        assertTrue(O7SDK.getIapManager().getBoughtIapIds().isEmpty());
        assertTrue(O7SDK.getIapManager().readAllOrders().isEmpty());
        EventBus.getInstance().removeListener(listener);
    }

    private void buy(String id) {
        O7Vessel.performBuy(id);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static List<String> sentSince(int index, String method) {
        List<String> sent = UnityPlayer.sentMessages();
        List<String> found = new ArrayList<String>();
        for (String message : sent.subList(index, sent.size())) {
            if (message.startsWith("NativeInterface " + method + " ")) {
                found.add(message);
            }
        }
        return found;
    }
}
