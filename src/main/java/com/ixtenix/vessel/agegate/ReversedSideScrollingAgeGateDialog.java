/*
 * Side-scrolling age gate with the year order reversed.
 */
package com.ixtenix.vessel.agegate;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

public class ReversedSideScrollingAgeGateDialog extends SideScrollingAgeGateDialog {

    public ReversedSideScrollingAgeGateDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the option is in place when the parent's onCreate runs.
        enableReversedYearOrder();

        super.onCreate(savedInstanceState);
    }
}
