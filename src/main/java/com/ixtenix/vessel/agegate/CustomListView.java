/*
 * ListView that turns off over-scroll in every constructor, so it never shows over-scroll effects
 * at its ends.
 */
package com.ixtenix.vessel.agegate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class CustomListView extends ListView {
    public CustomListView(Context context) {
        super(context);
        initInternal();
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInternal();
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initInternal();
    }

    /**
     * Shared by all three constructors, so lists inflated from XML and lists built in code behave
     * the same.
     */
    private void initInternal() {
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }
}
