/*
 * RecyclerView whose fling velocities are scaled by a settable factor before the normal fling
 * handling runs.
 */
package com.ixtenix.vessel.agegate;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class CustomRecyclerView extends RecyclerView {

    private float FLING_SPEED_FACTOR = 1.0f;

    public CustomRecyclerView(Context context) {
        super(context);
    }

    public CustomRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setFlingSpeedFactor(float flingSpeedFactor) {
        this.FLING_SPEED_FACTOR = flingSpeedFactor;
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Each velocity is multiplied and then truncated toward zero, so a factor of 0.5 turns
        // 3001 into 1500; the default of 1.0 leaves flings unchanged.
        return super.fling((int)(velocityX * FLING_SPEED_FACTOR), (int)(velocityY * FLING_SPEED_FACTOR));
    }
}
