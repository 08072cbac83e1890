package com.ixtenix.vessel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ixtenix.o7vessel.R;
import com.unity3d.player.UnityPlayer;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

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
 * the engine's onGameLoaded() once the game has loaded, then the initial views. Also the README's
 * start command: it saves target/start.png and the engine stand-in prints what it was sent.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartupActivityTest {

    @Test
    public void startShowsSplashThenCompletesInitialTasks() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        assertEquals(StartupActivity.class.getName(), found.get(0).activityInfo.name);

        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));

        ViewGroup engineArea = activity.findViewById(R.id.unityPlaceholder);
        assertTrue(engineArea.getChildAt(0) == activity.mUnityPlayer.getView());
        assertTrue(ShadowDialog.getLatestDialog() instanceof SplashViewDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        activity.onGameLoaded();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertTrue(UnityPlayer.sentMessages().contains("NativeInterface _VesselCompletedInitialTasks "));
        saveScreen(activity.getWindow().getDecorView(), "target/start.png");
    }

    /** Draws the activity and every dialog still showing over it into one PNG. */
    private static void saveScreen(View root, String path) throws Exception {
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
