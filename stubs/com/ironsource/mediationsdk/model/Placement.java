// Stand-in for the IronSource SDK's placement (outside SDK, not available here): its name.
package com.ironsource.mediationsdk.model;

public class Placement {

	private final String placementName;

	public Placement(String placementName) {
		this.placementName = placementName;
	}

	@Override
	public String toString() {
		return placementName;
	}
}
