/*
 * Checks three rules the engine calls rely on. First, EngineMessageQueue holds messages sent while
 * paused and delivers them in order on resume. Second, committed user state gains common params
 * that are stripped again when read back. Third, RestoreStateDialog shows only certain fields of
 * the backend's answer. The queue test drives the queue only through its static callback. The
 * other two start the activity through the VesselRun rule and read the shared preferences named
 * "prefs".
 */
package com.ixtenix.vessel;

import static com.ixtenix.vessel.VesselRun.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixtenix.o7vessel.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the engine calls rest on: the message queue while the engine is paused, the common
 * params of the user state, and the fields the restore dialog reads from the backend's answer.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineCallRulesTest {

    /**
     * run.start() gives the StartupActivity that the user-state and restore tests work on.
     */
    @Rule
    public final VesselRun run = new VesselRun();

    @Test
    public void queueHoldsMessagesWhilePausedAndDeliversThemOnceInOrder() {
        List<String> delivered = new ArrayList<>();
        // Records each delivery as "method payload", so the final list shows both the order and
        // the content.
        EngineMessageQueue.setEngineMessageCallback((target, method, payload) -> delivered.add(method + " " + payload));
        // Resuming first puts the queue in its delivering state, whatever an earlier test left.
        // Clearing then drops anything that flush delivered.
        EngineMessageQueue.engineResumed();
        delivered.clear();

        EngineMessageQueue.enginePaused();
        EngineMessageQueue.sendMessage("NativeInterface", "_A", "1");
        EngineMessageQueue.sendMessage("NativeInterface", "_B", "2");
        assertTrue(delivered.isEmpty());
        EngineMessageQueue.engineResumed();
        // The second resume finds nothing held, so _A and _B arrive only once. _C, sent while
        // running, goes straight through after them.
        EngineMessageQueue.engineResumed();
        EngineMessageQueue.sendMessage("NativeInterface", "_C", "3");
        assertEquals(Arrays.asList("_A 1", "_B 2", "_C 3"), delivered);
    }

    @Test
    public void userStateGetsCommonParamsOnCommitAndLosesThemOnRead() throws Exception {
        StartupActivity activity = run.start();
        // The shadowed AccountManager needs an account for signIn to find. The idle lets the
        // sign-in finish on the main looper.
        shadowOf(AccountManager.get(activity)).addAccount(new Account("player@example.com", "com.google"));
        GameCenterHelper.signIn();
        idle(10);

        // With false, the state is still stored under "vessel_user_state" beside the game's own
        // "l". It carries pU false, aGP true after the sign-in, and acId set to the player id.
        activity.commitUserState("{\"l\":3,\"coins\":7}", false);
        JSONObject stored = new JSONObject(activity.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("vessel_user_state", null));
        assertEquals(false, stored.get("pU"));
        assertEquals(true, stored.get("aGP"));
        assertEquals(GameCenterHelper.getPlayerId(), stored.get("acId"));
        assertEquals(3, stored.get("l"));

        // readUserState strips pU, aGP, acId and rId, leaving {"l":4}. The paying flag set by pU
        // true still answers after that strip.
        UserState.setUserStateInternal("{\"l\":4,\"pU\":true,\"aGP\":true,\"acId\":\"a\",\"rId\":\"r\"}");
        assertEquals("{\"l\":4}", O7Vessel.readUserState());
        assertTrue(O7Vessel.userIsPayingUser());
    }

    @Test
    public void restoreDialogReadsLevelScoreAndCurrencyPathsUnderU() throws Exception {
        StartupActivity activity = run.start();
        // Currency 1 comes from u.coins and currency 2 from the nested u.wallet.gems. The third
        // currency row stays hidden.
        RestoreStateDialog dialog = showRestore(activity, "{\"u\":{\"l\":7,\"hS\":1200,\"coins\":250,\"wallet\":{\"gems\":12}}}");
        assertEquals("Level: 7\nHigh score: 1200", text(dialog, R.id.dlgRestoreStateLevelHighscore));
        assertEquals("250", text(dialog, R.id.txbRestoreCurrency1));
        assertEquals("12", text(dialog, R.id.txbRestoreCurrency2));
        assertEquals(View.GONE, dialog.findViewById(R.id.masterRestoreCurrency3).getVisibility());
        dialog.dismiss();

        // Without currency fields, both rows still show and read "0".
        dialog = showRestore(activity, "{\"u\":{\"l\":7,\"hS\":1200}}");
        assertEquals("0", text(dialog, R.id.txbRestoreCurrency1));
        assertEquals("0", text(dialog, R.id.txbRestoreCurrency2));
        dialog.dismiss();

        // Level and score outside "u" are ignored, so the dialog falls back to level 1 and score 0
        // and hides the currency rows.
        dialog = showRestore(activity, "{\"hS\":1337,\"l\":1773}");
        assertEquals("Level: 1\nHigh score: 0", text(dialog, R.id.dlgRestoreStateLevelHighscore));
        assertEquals(View.GONE, dialog.findViewById(R.id.masterRestoreCurrency1).getVisibility());
        assertFalse(dialog.findViewById(R.id.masterRestoreCurrency2).isShown());
        dialog.dismiss();
    }

    /**
     * The answer is set before show(), the order every case in this class uses.
     */
    private static RestoreStateDialog showRestore(StartupActivity activity, String response) {
        RestoreStateDialog dialog = new RestoreStateDialog(activity);
        dialog.setRestoreResponse(response);
        dialog.show();
        return dialog;
    }

    private static String text(RestoreStateDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
