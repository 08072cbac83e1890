package com.ixtenix.funnetworks;

/**
 * Static build settings. BUILD_TYPE, GAME_EXPORT_TYPE and BUILD_VENDOR start as "unknown" until
 * they are assigned.
 */
public class AppConfig {
	/*
	 * This parameter identifies the current game (build) type.
	 */
	public static String BUILD_TYPE = "unknown";

	/**
	 * Starts as the Google Play group. The constant is declared below, but as a compile-time
	 * constant its value is already in place here.
	 */
	public static String STORE_GROUP = AppConfig.GOOGLE_PLAY_STORE_GROUP;
	
	/**
	 * Parameter which identifies the current game export type.
	 */
	public static String GAME_EXPORT_TYPE = "unknown";

	public static final String AMAZON_STORE_GROUP = "amazon";
	public static final String GOOGLE_PLAY_STORE_GROUP = "googleplay";

	/**
	 * This parameter identifies which vendor build the game belongs to.
	 */
	public static String BUILD_VENDOR = "unknown";

	/*
	 * This parameter identifies the current build environment type - DEVEL or RELEASE.
	 */ 
	public static boolean DEVEL;

	public static boolean RC = true;

	/**
	 * Whether this is the free version of the app.
	 * Default:	 true;
	 */
	public static boolean isFreeVersion = true;

	/**
	 * Returns the given export type with "build" removed.
	 */
	public static String getGameExportType(String export) {
		// Removes every "build" substring, not only a prefix: "buildfoobuild" gives "foo". A null
		// export throws.
		return export.replace("build", "");
	}

	public static String getStoreGroup() {
		return STORE_GROUP;
	}
}
