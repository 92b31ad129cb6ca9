package com.mathworks.toolbox.control.tableclasses;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Point;
import java.awt.Rectangle;

import org.junit.jupiter.api.Test;

/**
 * The merged cells of the SISO tool's requirement and parameter tables: a merged block is one cell
 * for painting and for the mouse, and a block that overlaps another is refused.
 */
class MergedCellsTest {
    @Test
    void mergedBlockActsAsItsTopLeftCell() {
        AttributiveCellTableModel model = new AttributiveCellTableModel(new Object[3][4],
                new String[] {"Tuned", "Name", "Value", "Unit"});
        DefaultCellAttribute att = model.getCellAttribute();
        att.combine(new int[] {0}, new int[] {1, 2, 3});
        // an overlapping merge is refused: the cells keep their first block
        att.combine(new int[] {0, 1}, new int[] {2, 3});
        assertArrayEquals(new int[] {0, 1}, att.getAnchor(0, 3));
        assertArrayEquals(new int[] {1, 1}, att.getSpan(1, 2));
        assertFalse(att.isVisible(0, 2));

        MultiSpanCellTable table = new MultiSpanCellTable(model);
        table.setSize(400, 200);
        Rectangle one = table.getCellRect(0, 1, false);
        Rectangle merged = table.getCellRect(0, 3, false);
        assertEquals(one.x, merged.x);
        int widths = 0;
        for (int c = 1; c < 4; c++)
            widths += table.getColumnModel().getColumn(c).getWidth();
        assertEquals(widths - table.getIntercellSpacing().width, merged.width);
        Point inLastColumn = new Point(merged.x + merged.width - 2, merged.y + 2);
        assertEquals(1, table.columnAtPoint(inLastColumn));
        assertEquals(0, table.rowAtPoint(inLastColumn));
    }
}
