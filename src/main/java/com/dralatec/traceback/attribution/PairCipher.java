package com.dralatec.traceback.attribution;

import com.dralatec.traceback.integrations.chartboost.ArithmeticUtils;

/**
 * Grid positions for EventTracker's pair decoder: row and column of a cell, the cell before
 * (wrapping) and the cell at a row and column. The Chartboost integration has these as
 * ArithmeticUtils.
 */
final class PairCipher {
    private PairCipher() {
    }

    static int rowOf(int cell, int size) {
        return ArithmeticUtils.divide(cell, size);
    }

    static int columnOf(int cell, int size) {
        return ArithmeticUtils.remainder(cell, size);
    }

    static int shift(int index, int size) {
        return ArithmeticUtils.previousIndex(index, size);
    }

    static int cellIndex(int column, int row, int size) {
        return ArithmeticUtils.linearIndex(row, column, size);
    }
}
