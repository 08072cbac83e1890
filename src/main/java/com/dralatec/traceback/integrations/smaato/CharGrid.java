package com.dralatec.traceback.integrations.smaato;

/**
 * Grid positions for VideoCompletedRunnable's pair decoder; the same helpers as IntMath.
 */
final class CharGrid {
    private CharGrid() {
    }

    static int row(int cell, int size) {
        return IntMath.divide(cell, size);
    }

    static int column(int cell, int size) {
        return IntMath.remainder(cell, size);
    }

    static int previous(int index, int size) {
        return IntMath.previousIndex(index, size);
    }

    static int index(int row, int column, int size) {
        return IntMath.multiplyAdd(row, column, size);
    }
}
