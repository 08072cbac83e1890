// Stand-in for the Vungle SDK's start-up callback (outside SDK, not available here).
package com.vungle.warren;

public interface InitCallback {

	void onSuccess();

	void onError(Throwable throwable);

	void onAutoCacheAdAvailable(String placementId);
}
