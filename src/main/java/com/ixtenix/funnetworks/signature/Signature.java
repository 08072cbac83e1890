package com.ixtenix.funnetworks.signature;

import android.content.Context;

/**
 * The app's signature magic for a kind of server request, from the app's resources.
 */
public class Signature {

	/**
	 * null when the app has none for this type (resource absent or empty).
	 */
	public static String getSignatureMagic(SignatureType type, Context context) {
		int id = context.getResources().getIdentifier(type.resourceName, "string", context.getPackageName());
		if (id == 0) {
			return null;
		}
		String magic = context.getString(id);
		return magic.isEmpty() ? null : magic;
	}
}
