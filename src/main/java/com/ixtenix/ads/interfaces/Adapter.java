package com.ixtenix.ads.interfaces;

/**
 * One ad network adapter, as seen from outside the ads package.
 */
public interface Adapter {

	/**
	 * The adapter's provider name as the config names it, for example "o7offline".
	 */
	String getName();
}
