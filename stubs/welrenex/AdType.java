// Stand-in for the Open Measurement SDK's event owner type (outside SDK, not rebuilt).
package welrenex;

public enum AdType {
    NATIVE
}
