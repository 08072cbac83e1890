/*
 * Static integer helpers: truncating division and remainder, a wrap-around predecessor index, and
 * flattening a grid position into one row-major index.
 */
package com.dralatec.traceback.integrations.chartboost;

public final class ArithmeticUtils {

    public static int divide(int dividend, int divisor) {
        return dividend / divisor;
    }

    public static int remainder(int op1, int op2) {
        return op1 % op2;
    }

    /**
     * Returns the index before the given one, wrapping around within maxIndex.
     */
    public static int previousIndex(int index, int maxIndex) {
        // For example, index 0 with maxIndex 5 gives (0 + 5 - 1) % 5 = 4, and index 3 gives 2.
        return (index + maxIndex - 1) % maxIndex;
    }

    public static int linearIndex(int gridIndex, int column, int column_column) {
        // For example, gridIndex 2, column 3 and column_column 10 give 23.
        return gridIndex * column_column + column;
    }
}
