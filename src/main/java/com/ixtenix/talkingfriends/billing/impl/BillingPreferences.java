package com.ixtenix.talkingfriends.billing.impl;

/**
 * Google Play billing settings, filled by BillingConfigurator from the resources billing_publicKey,
 * billing_autoConsume and billing_mustVerify.
 */
public class BillingPreferences {

	/**
	 * The app's public key (base64 X.509) that checks the store's signature of each purchase; with
	 * none, no purchase passes the check.
	 */
	public String publicKey;

	/**
	 * Consumables are used up at the store as soon as they are bought or found owned.
	 */
	public boolean autoConsume = false;

	/**
	 * A fresh subscription purchase keeps its stored cancellation until the server has verified it.
	 */
	public boolean mustVerify = false;
}
