package com.mathworks.mwswing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

/** A sortable table (run under Xvfb): a column added to its model sorts with its own comparator. */
class DefaultSortableTableTest {

    @Test
    void aColumnAddedToTheModelSortsWithItsComparator() throws Exception {
        List<Object> names = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            DefaultTableModel model = new DefaultTableModel(new Object[][] {{"a"}, {"b"}, {"c"}}, new Object[] {"Name"});
            DefaultSortableTable table = new DefaultSortableTable(model);
            model.addColumn("Size", new Object[] {"10", "9", "100"});
            Comparator<Object> bySize = (x, y) -> Integer.compare(Integer.parseInt((String) x), Integer.parseInt((String) y));
            table.setColumnComparator(1, bySize);
            table.sortByColumn(1, 0);
            for (int row = 0; row < table.getRowCount(); row++) {
                names.add(table.getValueAt(row, 0));
            }
        });
        assertEquals(Arrays.asList("b", "a", "c"), names);
    }
}
