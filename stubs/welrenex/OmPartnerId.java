// Stand-in for the Open Measurement SDK's partner identity (outside SDK, not rebuilt): the name and
// version of the integrating SDK, both required.
package welrenex;

public final class OmPartnerId {

    private OmPartnerId() {
    }

    public static OmPartnerId create(String name, String version) {
        if (name == null || name.isEmpty() || version == null || version.isEmpty()) {
            throw new IllegalArgumentException("partner name and version are required");
        }
        return new OmPartnerId();
    }
}
