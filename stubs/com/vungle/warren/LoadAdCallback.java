// Stand-in for the Vungle SDK's load callback (outside SDK, not available here).
package com.vungle.warren;

public interface LoadAdCallback {

	void onAdLoad(String placementId);

	void onError(String placementId, Throwable throwable);
}
