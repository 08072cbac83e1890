package welrenex;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * Builds the view laid over a clicked ad while the click-through opens: dimmed, with a spinner,
 * and taking every tap so the ad cannot be clicked again.
 */
public class ClickOverlayFactory {

    private final Context context;

    public ClickOverlayFactory(Context context) {
        this.context = context;
    }

    /** A RelativeLayout filling its parent. */
    public View createView() {
        RelativeLayout overlay = new RelativeLayout(context);
        overlay.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        overlay.setBackgroundColor(0x99000000);
        overlay.setClickable(true);
        RelativeLayout.LayoutParams spinner = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        spinner.addRule(RelativeLayout.CENTER_IN_PARENT);
        overlay.addView(new ProgressBar(context), spinner);
        return overlay;
    }
}
