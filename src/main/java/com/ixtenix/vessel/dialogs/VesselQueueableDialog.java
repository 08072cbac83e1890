/*
 * Base dialog that applies a shared window setup and ties its lifecycle to VesselDialogQueue.
 * show() records its class name as showing. cancel or dismiss first runs a routine that drops it
 * from the queue and the name list and then shows the next queued dialog. The skip flag, set by
 * subclasses through skipQueuing, decides whether the queue handles it at all.
 */
package com.ixtenix.vessel.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ixtenix.funnetworks.util.Logger;

/**
 * All alert dialogs that need to appear only once at a time must be of this type.
 * Currently, when the dialog is dismissed the next dialog will be triggered automatically.
 */
public abstract class VesselQueueableDialog extends Dialog {

    private boolean mShouldSkipQueuing;

    public VesselQueueableDialog(@NonNull Context context) {
        super(context);
        setupDialog();
    }

    public VesselQueueableDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        setupDialog();
    }

    protected VesselQueueableDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        setupDialog();
    }

    /**
     * Called from every constructor. Touches outside do not close it, the window takes no focus
     * and keeps the screen on, the background is dimmed to 0.6, and navigation is hidden in sticky
     * immersive mode.
     */
    private void setupDialog() {
        setCanceledOnTouchOutside(false);

        if (getWindow() == null) {
            return;
        }

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setDimAmount(0.6f);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Override
    public void show() {
        super.show();
        Logger.debug("O7Vessel", "Showing dialog: " + getClass().getSimpleName());
        VesselDialogQueue.addShowingDialog(getClass().getSimpleName());
    }

    @Override
    public void cancel() {
        performCancelRoutine();
        super.cancel();
    }

    @Override
    public void dismiss() {
        // The queue routine runs before the window checks, so the queue advances even when there
        // is no window or nothing is showing.
        performCancelRoutine();

        Window dialogWindow = getWindow();
        if (dialogWindow == null) {
            return;
        }

        // super.dismiss() runs only with a showing dialog and an attached decor view.
        if (isShowing()) {
            View v = dialogWindow.getDecorView();
            if (v != null) {
                if (v.getParent() != null) {
                    super.dismiss();
                }
            }
        }
    }

    private void performCancelRoutine() {
        // Removal comes before fireNextDialog, so the head that gets shown is the next dialog and
        // not this one again.
        VesselDialogQueue.getInstance().removeFromQueue(this);
        VesselDialogQueue.removeShowingDialog(getClass().getSimpleName());
        VesselDialogQueue.getInstance().fireNextDialog();
    }

    void skipQueuing() {
        mShouldSkipQueuing = true;
    }

    boolean shouldSkipQueuing() {
        return mShouldSkipQueuing;
    }
}
