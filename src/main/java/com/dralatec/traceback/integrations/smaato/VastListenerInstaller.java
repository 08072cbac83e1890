/*
 * Runs on the main thread after a non-rewarded display. It reads the view's VAST listener through
 * the getter, or through findAdListener when that method is missing. Unless the listener is
 * already a forwarder, it sets a VastAdCallbackWrapper around it.
 */
package com.dralatec.traceback.integrations.smaato;

import com.smaato.soma.video.VASTAdListener;
import com.smaato.soma.video.VASTView;
import com.dralatec.traceback.SafeRunnable;

import org.json.JSONObject;

final class VastListenerInstaller extends SafeRunnable {

    private VASTView view;
    private JSONObject params;
    final PairTransform owner;

    VastListenerInstaller(PairTransform owner, VASTView view, JSONObject params) {
        this.owner = owner;
        this.view = view;
        this.params = params;
    }

    @Override
    public final void safeRun() {
        VASTAdListener listener;
        try {
            listener = view.getVastAdListener();
        } catch (NoSuchMethodError ex) {
            // Reflective fallback for SDK builds without the getter; null when no field matches.
            listener = owner.findAdListener(view);
        }

        // Prevents double wrapping of one view; a null listener still gets a wrapper, whose
        // delegate is then null.
        if (!(listener instanceof PairTransform.VastAdForwarder)) {
            view.setVastAdListener(new VastAdCallbackWrapper(this, listener, params, view));
        }
    }

}
