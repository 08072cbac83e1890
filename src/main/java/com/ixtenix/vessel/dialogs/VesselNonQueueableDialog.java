/*
 * Dialog that uses the queueable window setup but marks itself to skip queuing in each
 * constructor. As a result, addToQueueOrShow shows it at once and removeFromQueue ignores it,
 * while show and dismiss still update the showing-dialog names.
 */
package com.ixtenix.vessel.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class VesselNonQueueableDialog extends VesselQueueableDialog {

    public VesselNonQueueableDialog(@NonNull Context context) {
        super(context);
        skipQueuing();
    }

    public VesselNonQueueableDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        skipQueuing();
    }

    protected VesselNonQueueableDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        skipQueuing();
    }
}
