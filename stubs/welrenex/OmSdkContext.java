// Stand-in for the Open Measurement SDK's native ad session context (outside SDK, not rebuilt):
// checks its inputs as the SDK does (partner, non-empty script, vendor for parameters, reference
// data up to 256 characters).
package welrenex;

import java.util.List;

public final class OmSdkContext {

    private OmSdkContext() {
    }

    public static OmSdkContext create(OmPartnerId partner, String script, List<Verification> verifications, String customReferenceData) {
        if (partner == null || script == null || script.trim().isEmpty()) {
            throw new IllegalArgumentException("partner and OM SDK script are required");
        }
        for (Verification v : verifications) {
            if (!v.getParams().isEmpty() && v.getVendor().isEmpty()) {
                throw new IllegalArgumentException("verification parameters need a vendor: " + v.getResourceUrl());
            }
        }
        if (customReferenceData != null && customReferenceData.length() > 256) {
            throw new IllegalArgumentException("custom reference data over 256 characters");
        }
        return new OmSdkContext();
    }
}
