package com.mathworks.toolbox.simulink.selectiondialog;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

/** The selection dialog's row sort: a table held by columns, sorted on one key and then another. */
class SortRowsTest {

    @Test
    void sortsByTypeThenNameKeepingRowsTogether() {
        String[][] columns = {
            {"gain", "Scope", "add", "Mux"},
            {"Gain", "Sink", "Sum", "Sink"},
        };
        Object[] result = SortRows.sortrows(columns, new int[] {1, 0});
        String[][] sorted = (String[][]) result[0];
        assertArrayEquals(new String[] {"gain", "Mux", "Scope", "add"}, sorted[0]);
        assertArrayEquals(new String[] {"Gain", "Sink", "Sink", "Sum"}, sorted[1]);
        assertArrayEquals(new int[] {0, 3, 1, 2}, (int[]) result[1]);

        String[][] reversed = (String[][]) SortRows.reversesortrows(columns, new int[] {0})[0];
        assertArrayEquals(new String[] {"Scope", "Mux", "gain", "add"}, reversed[0]);
    }
}
