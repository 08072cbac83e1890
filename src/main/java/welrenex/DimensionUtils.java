/*
 * Converts density-independent pixels to physical pixels using the display's density.
 */
package welrenex;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Unit conversions.
 */
public final class DimensionUtils {

    private DimensionUtils() {
    }

    public static int dpToPx(Resources resources, int dp) {
        // At density 1.5, 3 dp is 4.5 px, which rounds to 5.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics()));
    }
}
