/*
 * An immutable value holding one verification script's vendor, script URL and parameters.
 * VerificationParser builds it from a JSON verification list, and callers read it through the
 * getters.
 */
package welrenex;

/**
 * One Open Measurement verification script: its vendor, script URL and parameters.
 */
public class Verification {

    private final String vendor;
    private final String resourceUrl;
    private final String params;

    public Verification(String vendor, String resourceUrl, String params) {
        this.vendor = vendor;
        this.resourceUrl = resourceUrl;
        this.params = params;
    }

    public String getVendor() {
        return vendor;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    public String getParams() {
        return params;
    }
}
