package welrenex;

import android.view.View;
import android.view.ViewGroup;

/**
 * Searches view trees.
 */
public final class ViewTreeUtils {

    private ViewTreeUtils() {
    }

    /** Whether a view with id ResourceIds.CLOSE_BUTTON is in the tree. */
    public static boolean hasCloseButton(ViewGroup root) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child.getId() == ResourceIds.CLOSE_BUTTON
                    || (child instanceof ViewGroup && hasCloseButton((ViewGroup) child))) {
                return true;
            }
        }
        return false;
    }
}
