package com.ixtenix.o7sdk;

/**
 * Access to the last grid (the remote configuration) as downloaded.
 */
public class GridHelper {

	private static final GridHelper sInstance = new GridHelper();

	public static GridHelper getInstance() {
		return sInstance;
	}

	/**
	 * The grid JSON as downloaded, or null while there is none. No grid is downloaded in this
	 * build yet (the grid manager is not in it), so there is none.
	 */
	public String getGridFileContents() {
		return null;
	}
}
