package com.ixtenix.o7sdk;

/**
 * The answer to a coupon redeem: the payload is what the coupon gives, when VERIFIED.
 */
public interface O7CouponsCallback {

	enum CouponVerificationStatus {
		VERIFIED,
		/** The coupon service checked the coupon and did not take it. */
		NOT_VERIFIED,
		/** The coupon service could not be reached, so the coupon was not checked. */
		NOT_CHECKED
	}

	void responseReceived(CouponVerificationStatus verificationStatus, String payload);
}
