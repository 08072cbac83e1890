// Stand-in for the Open Measurement SDK's ad session (outside SDK, not rebuilt): keeps the session
// state; events are allowed only between start() and finish().
package welrenex;

import android.view.View;

public class OmSession {

    private boolean started;
    private boolean finished;

    public static OmSession create(OmPartner configuration, OmSdkContext context) {
        if (configuration == null || context == null) {
            throw new IllegalArgumentException("configuration and context are required");
        }
        return new OmSession();
    }

    public void registerAdView(View adView) {
        checkNotFinished();
    }

    public void addObstruction(View view) {
        checkNotFinished();
    }

    public void start() {
        checkNotFinished();
        started = true;
    }

    public void finish() {
        finished = true;
    }

    void checkActive() {
        if (!started) {
            throw new IllegalStateException("session not started");
        }
        checkNotFinished();
    }

    private void checkNotFinished() {
        if (finished) {
            throw new IllegalStateException("session finished");
        }
    }
}
