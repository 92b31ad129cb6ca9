package com.mathworks.toolbox.stats;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mathworks.mwswing.MJTable;

import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;

import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

/** Excel-style copy and paste on a table of the fitting tool: a block goes out tab-separated and comes back in at the selection. */
class ExcelAdapterTest {

    @Test
    void copiesABlockAndPastesItAtTheSelection() throws Exception {
        EventQueue.invokeAndWait(() -> {
            try {
                MJTable table = new MJTable(new DefaultTableModel(new Object[][] {
                        {"1", "2", "3"}, {"4", "5", "6"}, {"", "", ""}}, new Object[] {"a", "b", "c"}));
                ExcelAdapter adapter = new ExcelAdapter(table);
                table.setRowSelectionInterval(0, 1);
                table.setColumnSelectionInterval(1, 2);
                adapter.actionPerformed(new ActionEvent(table, ActionEvent.ACTION_PERFORMED, "Copy"));
                assertEquals("2\t3\n5\t6\n", Toolkit.getDefaultToolkit().getSystemClipboard()
                        .getData(DataFlavor.stringFlavor));

                table.setRowSelectionInterval(2, 2);
                table.setColumnSelectionInterval(0, 0);
                adapter.actionPerformed(new ActionEvent(table, ActionEvent.ACTION_PERFORMED, "Paste"));
                assertEquals("2", table.getValueAt(2, 0));
                assertEquals("3", table.getValueAt(2, 1));
                assertEquals("", table.getValueAt(2, 2));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    void pasteWithNoCellSelectedLeavesTheTable() throws Exception {
        EventQueue.invokeAndWait(() -> {
            MJTable table = new MJTable(new DefaultTableModel(new Object[][] {{"1", "2"}}, new Object[] {"a", "b"}));
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("9"), null);
            new ExcelAdapter(table).actionPerformed(new ActionEvent(table, ActionEvent.ACTION_PERFORMED, "Paste"));
            assertEquals("1", table.getValueAt(0, 0));
        });
    }
}
