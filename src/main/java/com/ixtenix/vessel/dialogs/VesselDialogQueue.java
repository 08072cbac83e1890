/*
 * Keeps one app-wide queue of queueable dialogs, shown one at a time from the head, and a static
 * list of the simple class names of dialogs that are showing. A queued dialog's show() adds its
 * name. Its cancel or dismiss removes it from the queue and from the name list, then calls
 * fireNextDialog, which shows the new head. Dialogs marked to skip queuing bypass the queue and
 * show at once.
 */
package com.ixtenix.vessel.dialogs;

import android.app.Dialog;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to manage display of queueable dialogs. It makes sure
 * only one queueable dialog is being shown at any given time.
 */
public class VesselDialogQueue {

    private static VesselDialogQueue mVesselDialogQueue;

    /**
     * Each name is held once, so two showing dialogs of the same class count as one entry, and
     * dismissing either removes it.
     */
    static List<String> openDialogTracker = new ArrayList<String>();

    private List<VesselQueueableDialog> dialogQueue = new ArrayList<VesselQueueableDialog>();

    private VesselDialogQueue() {
        mVesselDialogQueue = this;
    }

    public static VesselDialogQueue getInstance() {
        if (mVesselDialogQueue == null) {
            mVesselDialogQueue = new VesselDialogQueue();
        }

        return mVesselDialogQueue;
    }

    public void addToQueueOrShow(VesselQueueableDialog o7vesselQueueableDialog) {
        if (o7vesselQueueableDialog.shouldSkipQueuing()) {
            o7vesselQueueableDialog.show();

            return;
        }

        dialogQueue.add(o7vesselQueueableDialog);
        // A size of 1 means nothing was ahead of it, so it shows now; otherwise it waits until the
        // dialogs ahead of it are dismissed.
        if (dialogQueue.size() == 1) {
            fireNextDialog();
        }
    }

    void removeFromQueue(VesselQueueableDialog o7vesselQueueableDialog) {
        if (o7vesselQueueableDialog.shouldSkipQueuing()) {
            return;
        }

        dialogQueue.remove(o7vesselQueueableDialog);
    }

    void fireNextDialog() {
        Dialog vesselQueueableDialog = null;

        // With an empty queue nothing is shown.
        if (dialogQueue.size() != 0) {
            vesselQueueableDialog = dialogQueue.get(0);
        }

        if (vesselQueueableDialog != null) {
            vesselQueueableDialog.show();
        }
    }

    public void onResume() {

    }

    public void onPause() {
        if (openDialogTracker.size() > 0 && dialogQueue.size() > 0
                && openDialogTracker.get(0).equals("NoInternetConnectionDialog")) {
            // Dismissing the head also runs its cancel routine, which advances the queue.
            dialogQueue.get(0).dismiss();
        }
    }

    static void addShowingDialog(String dialogName) {
        if (!openDialogTracker.contains(dialogName)) {
            openDialogTracker.add(dialogName);
        }
    }

    static void removeShowingDialog(String dialogName) {
        openDialogTracker.remove(dialogName);
    }

    public static boolean hasOpenDialogs() {
        return openDialogTracker.size() > 0;
    }
}
