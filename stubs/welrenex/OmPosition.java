// Stand-in for the Open Measurement SDK's video position type (outside SDK, not rebuilt).
package welrenex;

public enum OmPosition {
    STANDALONE
}
