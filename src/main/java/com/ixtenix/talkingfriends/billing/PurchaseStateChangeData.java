/*
 * Holds one purchase state change as final fields set once by the constructors; the
 * four-argument-short constructor only delegates, so both build the same object apart from the
 * token.
 */
package com.ixtenix.talkingfriends.billing;

/**
 * One purchase state change, as fired with event -202.
 */
public class PurchaseStateChangeData {

	private final String orderId;
	/**
	 * When this comes from a stored int, PurchaseState.valueOf maps any index outside the enum's
	 * range, such as -1 or 3, to ERROR.
	 */
	private final PurchaseManager.PurchaseState purchaseState;
	private final String itemId;
	private final int updated;
	private final long purchaseTime;
	private final String developerPayload;
	private final boolean justRestore;
	/**
	 * Null when the seven-argument constructor is used.
	 */
	private final String purchaseToken;

	/**
	 * For callers without a purchase token; it passes null as the token to the full constructor.
	 */
	public PurchaseStateChangeData(String orderId, PurchaseManager.PurchaseState purchaseState, String itemId, int updated,
			long purchaseTime, String developerPayload, boolean justRestore) {
		this(orderId, purchaseState, itemId, updated, purchaseTime, developerPayload, justRestore, null);
	}

	public PurchaseStateChangeData(String orderId, PurchaseManager.PurchaseState purchaseState, String itemId, int updated,
			long purchaseTime, String developerPayload, boolean justRestore, String purchaseToken) {
		this.orderId = orderId;
		this.purchaseState = purchaseState;
		this.itemId = itemId;
		this.updated = updated;
		this.purchaseTime = purchaseTime;
		this.developerPayload = developerPayload;
		this.justRestore = justRestore;
		this.purchaseToken = purchaseToken;
	}

	public String getOrderId() {
		return orderId;
	}

	public PurchaseManager.PurchaseState getPurchaseState() {
		return purchaseState;
	}

	public String getItemId() {
		return itemId;
	}

	public boolean getJustRestore() {
		return justRestore;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}
}
