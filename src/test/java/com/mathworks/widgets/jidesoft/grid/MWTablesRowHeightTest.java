package com.mathworks.widgets.jidesoft.grid;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Font;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

/**
 * The kit's JIDE tables keep their rows as high as their font: from the start and after each new
 * font.
 */
class MWTablesRowHeightTest {

    @Test
    void rowsFollowTheFont() {
        JTable[] tables = {
            new MWSortableTable(new Object[][] { { "b", 2 }, { "a", 1 } }, new Object[] { "Name", "Value" }),
            new MWCellSpanTable(3, 2),
            new MWTreeTable(3, 2),
            new MWPropertyTable(),
        };
        Font big = new Font(Font.SANS_SERIF, Font.PLAIN, 30);
        for (JTable table : tables) {
            assertEquals(table.getFontMetrics(table.getFont()).getHeight() + 2, table.getRowHeight(), table.getClass().getName());
            table.setFont(big);
            assertEquals(table.getFontMetrics(big).getHeight() + 2, table.getRowHeight(), table.getClass().getName());
        }
    }
}
