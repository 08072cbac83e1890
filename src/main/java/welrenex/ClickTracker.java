package welrenex;

/**
 * Told by the controller each time the user clicks the ad (the host counts or reports it).
 */
public interface ClickTracker {
    void trackClick();
}
