package welrenex;

import java.util.Map;

/**
 * Base of the ad controllers: keeps the server-supplied config the ad was built from.
 */
public abstract class BaseAdController {

    private final Map<String, String> config;

    protected BaseAdController(Map<String, String> config) {
        this.config = config;
    }

    public Map<String, String> getConfig() {
        return config;
    }

    /** Builds the ad view and hands it to the listener; loading continues in the background. */
    public abstract void show(AdLoadListener listener) throws VastException;

    /** Called by the host once the ad view is on screen. */
    public abstract void adViewShown2();
}
