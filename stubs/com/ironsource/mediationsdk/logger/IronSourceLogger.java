// Stand-in for the IronSource SDK's logger (outside SDK, not available here): only the tag of a log line.
package com.ironsource.mediationsdk.logger;

public class IronSourceLogger {

	public enum IronSourceTag {
		API, CALLBACK
	}
}
