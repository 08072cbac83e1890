package com.ixtenix.o7sdk;

import com.ixtenix.funnetworks.grid.GridManager;
import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.funnetworks.util.Util;

import java.io.IOException;

/**
 * Access to the last grid (the remote configuration) as downloaded.
 */
public class GridHelper {

	private static final GridHelper sInstance = new GridHelper();

	public static GridHelper getInstance() {
		return sInstance;
	}

	/**
	 * The grid JSON as GridManager stored it, or null while there is none.
	 */
	public String getGridFileContents() {
		try {
			return O7SDK.sAppContext == null ? null : Util.retrieveData(O7SDK.sAppContext, GridManager.FILE_JSON_RESPONSE);
		} catch (IOException e) {
			Logger.error("GridHelper", "grid file not read", e);
			return null;
		}
	}
}
