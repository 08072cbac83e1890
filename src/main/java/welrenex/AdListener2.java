package welrenex;

/**
 * Events the host sends to a shown ad.
 */
public interface AdListener2 {
    /** Just before the host puts the ad view on screen. */
    void onPrepare();

    /** The host closed the ad. */
    void onDismiss();
}
