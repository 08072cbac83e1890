package com.ixtenix.funnetworks.agegate;

/**
 * Why an ad provider may not track the user or show interest-based ads: PASSED when it may.
 */
public enum AdapterSkipReason {
	PASSED,
	AGE_GATE_FAILED,
	IBA_OPT_OUT_PHONE,
	CONSENT_FAILED,
	IBA_OPT_OUT_SETTINGS
}
