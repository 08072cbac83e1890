package com.ixtenix.vessel;

/**
 * The application class the manifest names: O7VesselApplication itself is abstract.
 */
public class VesselApplication extends O7VesselApplication {
}
