package com.mathworks.mwswing.table;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.util.concurrent.atomic.AtomicReference;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

/** A table drawn like a list (run under Xvfb): a cell that holds a number shows the number. */
class ListColorUtilsTest {

    @Test
    void aNumberCellShowsItsNumber() throws Exception {
        AtomicReference<String> text = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            JTable table = new JTable(new DefaultTableModel(new Object[][] {{42}}, new Object[] {"Count"}));
            ListColorUtils.installListRenderer(table);
            Component cell = table.prepareRenderer(table.getCellRenderer(0, 0), 0, 0);
            text.set(((JLabel) cell).getText());
        });
        assertEquals("42", text.get());
    }
}
