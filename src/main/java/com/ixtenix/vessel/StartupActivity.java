/*
 * Links O7VesselActivity's engine hooks to a UnityPlayer. initEngine creates the player and may
 * make the window full-screen. Every other hook passes its call straight to the matching player
 * method, so initEngine must run before any of them.
 */
package com.ixtenix.vessel;

import android.content.res.Configuration;
import android.util.Log;
import android.view.InputEvent;
import android.view.View;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

public class StartupActivity
        extends O7VesselActivity

{
    protected UnityPlayer mUnityPlayer;

    @Override
    void initEngine() {
        try {
            mUnityPlayer = new UnityPlayer(this);
        } catch (Throwable e){
            // Any throwable during creation is logged and rethrown as a RuntimeException, so
            // startup stops instead of going on with a null player.
            Log.e(StartupActivity.class.getSimpleName(), String.valueOf(e.getMessage()), e);
            throw new RuntimeException(e);
        }
        // The full-screen flag is set unless the player settings store false for
        // "hide_status_bar"; a missing key counts as true.
        if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true)) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
            );
        }
    }

    @Override
    void alertEngine(String go, String func, String msg) {
        // A static call that sends msg to the method func on the object go, and does not use
        // mUnityPlayer.
        UnityPlayer.UnitySendMessage(go, func, msg);
    }

    @Override
    void pauseEngine() {
        mUnityPlayer.pause();
    }

    @Override
    void resumeEngine() {
        mUnityPlayer.resume();
    }

    @Override
    void quitEngine() {
        mUnityPlayer.quit();
    }

    @Override
    void engineRequestFocus() {
        mUnityPlayer.requestFocus();
    }

    @Override
    View engineGetView() {
        return mUnityPlayer.getView();
    }

    @Override
    boolean engineInjectEvent(InputEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    void engineConfigurationChanged(Configuration newConfig) {
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override
    void engineWindowFocusChanged(boolean hasFocus) {
        mUnityPlayer.windowFocusChanged(hasFocus);
    }
}
