package com.ixtenix.vessel;

/**
 * This is just a marker annotation.
 */
public @interface EngineCallback {

}
