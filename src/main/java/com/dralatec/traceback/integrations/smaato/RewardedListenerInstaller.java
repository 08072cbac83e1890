/*
 * Runs on the main thread after a rewarded display. It reads the view's current listener through
 * the SDK getter, or by reflective search when that method is missing at runtime. Unless the
 * listener is already a forwarder, it installs a RewardedVideoCallbackWrapper that forwards to it.
 */
package com.dralatec.traceback.integrations.smaato;

import com.smaato.soma.video.RewardedVideoListener;
import com.smaato.soma.video.VASTView;
import com.dralatec.traceback.SafeRunnable;

import org.json.JSONObject;

final class RewardedListenerInstaller extends SafeRunnable {

    private VASTView view;
    private JSONObject params;
    /**
     * The wrapper and its runnables reach PairTransform through this field.
     */
    final PairTransform owner;

    RewardedListenerInstaller(PairTransform owner, VASTView view, JSONObject params) {
        this.owner = owner;
        this.view = view;
        this.params = params;
    }

    @Override
    public final void safeRun() {
        RewardedVideoListener listener;
        try {
            listener = view.getRewardedVideoListener();
        } catch (NoSuchMethodError ex) {
            // Fallback when the SDK has no getter; a null result casts fine and becomes a null
            // delegate, while a non-rewarded listener would throw ClassCastException.
            listener = (RewardedVideoListener) owner.findAdListener(view);
        }

        // Skips views already wrapped, so repeated displays of one view do not stack wrappers; a
        // null listener is not a forwarder and still gets wrapped.
        if (!(listener instanceof PairTransform.RewardedVideoForwarder)) {
            RewardedVideoCallbackWrapper wrapper = new RewardedVideoCallbackWrapper(this, listener, params, view);

            try {
                view.setRewardedVideoListener(wrapper);
            } catch (NoSuchMethodError e) {
                // Fallback when the rewarded setter is missing; the wrapper is accepted because
                // RewardedVideoListener is a VASTAdListener subtype.
                view.setVastAdListener(wrapper);
            }
        }
    }

}
