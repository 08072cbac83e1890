package com.ixtenix.vessel;

import static com.ixtenix.vessel.VesselRun.idle;
import static com.ixtenix.vessel.VesselRun.pump;
import static com.ixtenix.vessel.VesselRun.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.ixtenix.o7vessel.R;
import com.ixtenix.vessel.agegate.ManualInputAgeGateDialog;
import com.unity3d.player.UnityPlayer;

import java.io.FileOutputStream;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The program's start, as Android and the engine do it: the launcher activity from the manifest,
 * the grid from the game server's stand-in, the engine's onGameLoaded() once the game has loaded,
 * then the initial views the grid asks for, answered as a player would. Also the README's start
 * command: it saves target/start.png (the age gate) and the engine stand-in prints what it was sent.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartupActivityTest {

    // the setting: the game server's stand-in runs and the grid host list FunNetworks keeps names it (VesselRun.before)
    @Rule
    public final VesselRun run = new VesselRun();

    @Test
    public void startShowsTheGridsAgeGateThenCompletesInitialTasks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        assertEquals(StartupActivity.class.getName(), found.get(0).activityInfo.name);

        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class, launcher).setup().get();
        idle(50);
        ViewGroup engineArea = activity.findViewById(R.id.unityPlaceholder);
        assertTrue(engineArea.getChildAt(0) == activity.mUnityPlayer.getView());
        assertTrue(ShadowDialog.getLatestDialog() instanceof SplashViewDialog);

        pump(() -> UnityPlayer.sentMessages().contains("NativeInterface _OnConfigurationStateChanged true"));
        activity.onGameLoaded();
        pump(() -> ShadowDialog.getLatestDialog() instanceof ManualInputAgeGateDialog);
        Dialog gate = ShadowDialog.getLatestDialog();
        idle(100); // the splash hides
        saveScreen(activity.getWindow().getDecorView(), "target/start.png");

        // aged 30: the gender gate follows, then the consent question the grid's country needs
        tap(gate, R.id.btnNumber3);
        tap(gate, R.id.btnNumber0);
        tap(gate, R.id.btnOk);
        pump(() -> ShadowDialog.getLatestDialog() instanceof GenderGateDialog);
        tap(ShadowDialog.getLatestDialog(), R.id.btnFemale);
        pump(() -> ShadowDialog.getLatestDialog() instanceof GdprConsentInitialDialog);
        tap(ShadowDialog.getLatestDialog(), R.id.btnGdprAccept);
        pump(() -> UnityPlayer.sentMessages().contains("NativeInterface _VesselCompletedInitialTasks "));
        // then the grid's promo banner plays
        pump(() -> run.server().requests().contains("GET /promo/banner.png"));
    }

    /** Draws the activity and every dialog still showing over it into one PNG. */
    static void saveScreen(View root, String path) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                dialog.getWindow().getDecorView().draw(canvas);
            }
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
