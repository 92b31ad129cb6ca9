package com.mathworks.widgets.text.mcode.cell;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

/**
 * The M editor's cells: the cell titles ("%%") of M text, through the M parse tree (the host's
 * parser stand-in), split the text into cells, with an implicit cell for the code above the first.
 */
class CellUtilsTest {

    @Test
    void cellTitlesSplitTheTextIntoCells() {
        String text = "x = 1;\n\n%% First\ny = x + 1;\n\n%% Second\nz = y * 2;\n";
        assertArrayEquals(new int[] {1, 2, 3, 5, 6, 7}, CellUtils.getCellLocations(text));
    }
}
