// Stand-in for the Open Measurement SDK's ad session configuration (outside SDK, not rebuilt): who
// owns the impression and media events.
package welrenex;

public final class OmPartner {

    private OmPartner() {
    }

    public static OmPartner create(AdType impressionOwner, AdType mediaEventsOwner, boolean isolateVerificationScripts) {
        if (impressionOwner == null) {
            throw new IllegalArgumentException("impression owner is required");
        }
        return new OmPartner();
    }
}
