package com.ixtenix.funnetworks.signature;

/**
 * The kinds of server request the app signs, each with the string resource that holds its
 * signature magic.
 */
public enum SignatureType {
	IAP("signature_magic_iap");

	final String resourceName;

	SignatureType(String resourceName) {
		this.resourceName = resourceName;
	}
}
