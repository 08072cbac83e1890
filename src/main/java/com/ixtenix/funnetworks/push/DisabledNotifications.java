package com.ixtenix.funnetworks.push;

/**
 * Which push notifications the grid turns off (grid dI.dNs, by name): NONE keeps them all.
 */
public enum DisabledNotifications {
	NONE
}
