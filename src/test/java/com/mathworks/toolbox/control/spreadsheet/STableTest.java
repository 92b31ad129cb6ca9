package com.mathworks.toolbox.control.spreadsheet;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.mathworks.jmi.bean.UDDObject;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import org.junit.jupiter.api.Test;

/** A sheet that has columns but no rows yet: a click on a column header selects that column. */
class STableTest {
    /** The engine-side sheet, as the host hands it in: two columns, no rows. */
    public static class EmptySheet extends UDDObject implements SheetObject {
        public String[] getColNames() { return new String[] {"Name", "Value"}; }
        public Double[] sizeof() { return new Double[] {0.0, 2.0}; }
        public String[] getmenus() { return new String[] {""}; }
        public void javasend(String command, String arg) { }
        public double resetCells(String[][] cellData) { return 0; }
        public String[][] getCells() { return new String[0][2]; }
        public boolean getleadingcolumn() { return false; }
        public boolean getreadonly() { return true; }
        public Boolean[] geteditcols() { return new Boolean[] {true, true}; }
        public Boolean[] geteditrows() { return new Boolean[0]; }
    }

    @Test
    void headerClickOnASheetWithoutRowsSelectsTheColumn() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            STable table = new STable(new STableModel(new EmptySheet()));
            JTableHeader header = table.getTableHeader();
            int x = header.getHeaderRect(1).x + 5;
            header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
                    x, 5, 1, false, MouseEvent.BUTTON1));
            assertArrayEquals(new int[] {1}, table.getSelectedColumns());
        });
    }
}
