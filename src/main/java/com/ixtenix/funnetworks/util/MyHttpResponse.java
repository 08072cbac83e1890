package com.ixtenix.funnetworks.util;

import java.io.InputStream;

/**
 * The body of an HTTP response and how it is encoded.
 */
public interface MyHttpResponse {

	InputStream getResponse();

	/**
	 * The Content-Encoding header, for example "gzip", or null when there is none.
	 */
	String getHeaderContentEncoding();
}
