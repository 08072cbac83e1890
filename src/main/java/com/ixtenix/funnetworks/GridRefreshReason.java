/*
 * Reasons for refreshing the grid, each carrying the parameter string that value() returns; NONE
 * carries null.
 */
package com.ixtenix.funnetworks;

public enum GridRefreshReason {
	NONE(null),
	GENDER_CHANGE("genderGate"),
	COUNTRY_CHANGE("countryChange"),
	IAP_MADE("iapVerify");
	
	private final String gridParameterValue;
	
	GridRefreshReason(String value) {
		this.gridParameterValue = value;
	}

	public String value() {
		return gridParameterValue;
	}
}
