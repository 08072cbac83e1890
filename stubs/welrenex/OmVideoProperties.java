// Stand-in for the Open Measurement SDK's video properties (outside SDK, not rebuilt).
package welrenex;

public final class OmVideoProperties {

    private OmVideoProperties() {
    }

    public static OmVideoProperties create(float skipOffset, boolean autoPlay, OmPosition position) {
        return new OmVideoProperties();
    }
}
