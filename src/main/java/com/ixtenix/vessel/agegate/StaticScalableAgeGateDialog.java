package com.ixtenix.vessel.agegate;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * Scalable age gate whose velocity scale and friction setters are no-ops, so callers cannot change
 * its scrolling.
 */
@SuppressWarnings("unused")
public class StaticScalableAgeGateDialog extends ScalableAgeGateDialog
{
    public StaticScalableAgeGateDialog(@NonNull Context context)
    {
        super(context);
    }

    @Override
    public void setVelocityScale(float velocityScale)
    {
        // Static so nothing to do here.
    }

    @Override
    public void setFriction(float friction)
    {
        // Static so nothing to do here.
    }
}
