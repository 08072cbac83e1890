// Stand-in for Google Play in-app billing (billing service, not rebuilt): a product's store listing, its price as shown and as an amount in micros with the currency.
package com.android.vending.billing;

public class SkuDetails {

	private final String price;
	private final long priceAmountMicros;
	private final String priceCurrency;

	SkuDetails(String price, long priceAmountMicros, String priceCurrency) {
		this.price = price;
		this.priceAmountMicros = priceAmountMicros;
		this.priceCurrency = priceCurrency;
	}

	/**
	 * The price formatted for the user, for example "$0.99".
	 */
	public String getPrice() {
		return price;
	}

	/**
	 * The price in millionths of the currency unit: 990000 is 0.99.
	 */
	public long getPriceAmount() {
		return priceAmountMicros;
	}

	/**
	 * The ISO 4217 code, for example "USD".
	 */
	public String getPriceCurrency() {
		return priceCurrency;
	}
}
