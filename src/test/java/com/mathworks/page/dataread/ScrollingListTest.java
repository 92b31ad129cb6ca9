package com.mathworks.page.dataread;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumnModel;

import org.junit.jupiter.api.Test;

/**
 * The list of workspace items: columns are sized one after another, and a column hidden first
 * stays hidden when a later one is sized.
 */
class ScrollingListTest {
    @Test
    void hiddenColumnStaysHiddenWhenALaterColumnIsSized() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            ScrollingList list = new ScrollingList();
            list.setColumnWidth(0, 0);
            list.setColumnWidth(1, 80);
            TableColumnModel columns = ((JTable) list.getViewport().getView()).getColumnModel();
            assertEquals(2, columns.getColumnCount());
            assertEquals(0, columns.getColumn(0).getMaxWidth());
            assertEquals(0, columns.getColumn(0).getWidth());
            assertEquals(80, columns.getColumn(1).getPreferredWidth());
        });
    }
}
