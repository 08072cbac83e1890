package welrenex;

import android.view.ViewGroup;

/**
 * Carries the ad's view to the host, which puts it on screen.
 */
public class AdViewHolder {

    private final ViewGroup view;

    public AdViewHolder(AdEnvironment adEnvironment, ViewGroup view) {
        this.view = view;
    }

    public ViewGroup getView() {
        return view;
    }
}
