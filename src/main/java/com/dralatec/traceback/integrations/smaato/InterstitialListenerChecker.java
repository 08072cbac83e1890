/*
 * Accepts a reflected field only when its declared type is assignable to InterstitialAdListener
 * and its current value is also a VASTAdListener; PairTransform.findAdListener uses it to pick the
 * view's listener field.
 */
package com.dralatec.traceback.integrations.smaato;

import com.smaato.soma.interstitial.InterstitialAdListener;
import com.smaato.soma.video.VASTAdListener;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;

final class InterstitialListenerChecker implements ObjectFieldChecker {

    private PairTransform parent;

    InterstitialListenerChecker(PairTransform parent) {
        this.parent = parent;
    }

    @Override
    public final boolean check(ObjectField field) {
        boolean isListener = InterstitialAdListener.class.isAssignableFrom(field.getField().getType());
        return isListener && field.getValue() instanceof VASTAdListener;
    }

}
