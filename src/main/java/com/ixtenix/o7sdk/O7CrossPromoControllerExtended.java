package com.ixtenix.o7sdk;

/**
 * The app's side of the cross-promotion news: told when news is ready and when it closes.
 */
public interface O7CrossPromoControllerExtended {

	/**
	 * Whether auto news may show again on every session start.
	 */
	boolean onAutoNewsResetOnStart();

	void onAutoNewsReady(boolean isNewsReady);

	void onManualNewsReady(boolean isNewsReady);

	void onAutoNewsClosed();

	void onManualNewsClosed();
}
