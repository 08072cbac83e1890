package com.ixtenix.vessel;

/**
 * One row of the country picker: the country code, its display name and whether it is the row
 * in the middle of the list.
 */
public class CountryItemModel {

	private String countryId;
	private String countryName;
	private boolean selected;

	public String getCountryId() {
		return countryId;
	}

	public void setCountryId(String countryId) {
		this.countryId = countryId;
	}

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
