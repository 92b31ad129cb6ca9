package com.mathworks.toolbox.curvefit;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mathworks.mwswing.MJTable;

import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;

import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

/** Pasting into the analysis table: each tab-separated value lands in its own column. */
class ExcelAdapterTest {

    @Test
    void pastedRowWithAnEmptyCellKeepsLaterValuesInTheirColumns() throws Exception {
        EventQueue.invokeAndWait(() -> {
            MJTable table = new MJTable(new DefaultTableModel(new Object[][] {{"a", "b", "c"}},
                    new Object[] {"x", "f(x)", "df/dx"}));
            ExcelAdapter adapter = new ExcelAdapter(table);
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("1\t\t3\n"), null);
            table.setRowSelectionInterval(0, 0);
            table.setColumnSelectionInterval(0, 0);
            adapter.actionPerformed(new ActionEvent(table, ActionEvent.ACTION_PERFORMED, "Paste"));
            assertEquals("1", table.getValueAt(0, 0));
            assertEquals("", table.getValueAt(0, 1));
            assertEquals("3", table.getValueAt(0, 2));
        });
    }
}
