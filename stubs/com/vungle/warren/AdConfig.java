// Stand-in for the Vungle SDK's play settings (outside SDK, not available here): none are used.
package com.vungle.warren;

public class AdConfig {
}
