package com.mathworks.widgets.spreadsheet;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mathworks.widgets.spreadsheet.data.ComplexScalarFactory;
import com.mathworks.widgets.spreadsheet.data.ExponentialFormat;
import com.mathworks.widgets.spreadsheet.data.PolymorphicNumberFormat;
import com.mathworks.widgets.spreadsheet.data.RationalFormat;
import com.mathworks.widgets.spreadsheet.format.FormatIdentifier;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import org.junit.jupiter.api.Test;

/**
 * Spreadsheet (run under Xvfb): a table of numbers and a complex value copies a selection to the
 * clipboard as tab-separated text, pastes it elsewhere, inserts and deletes whole rows and columns
 * through its model's controllers, and its cells and the number formats show values as the format
 * classes compute them.
 */
class SpreadsheetTableTest {

    /** A model of my own that can insert and delete rows and columns. */
    static class Model extends DefaultTableModel implements IRowController, IColumnController {
        Model(Object[][] data) {
            super(data, new Object[data[0].length]);
        }

        public boolean areRowsDeletable(int[] rows) { return true; }
        public boolean areRowsInsertable(int[] rows) { return true; }
        public boolean areColumnsDeletable(int[] cols) { return true; }
        public boolean areColumnsInsertable(int[] cols) { return true; }

        public void deleteRows(int[] rows) {
            for (int i = rows.length - 1; i >= 0; i--) removeRow(rows[i]);
        }

        public void insertRows(int[] rows) {
            for (int i = 0; i < rows.length; i++) insertRow(rows[0], new Object[getColumnCount()]);
        }

        public void deleteColumns(int[] cols) {
            for (int i = cols.length - 1; i >= 0; i--) {
                for (Object row : dataVector) ((Vector<?>) row).remove(cols[i]);
                columnIdentifiers.remove(cols[i]);
            }
            fireTableStructureChanged();
        }

        public void insertColumns(int[] cols) {
            for (Object row : dataVector) ((Vector<Object>) row).add(cols[0], null);
            columnIdentifiers.add(cols[0], null);
            fireTableStructureChanged();
        }
    }

    @Test
    void copyPasteInsertDeleteAndFormats() throws Exception {
        Model model = new Model(new Object[][] {
            { 1.5, ComplexScalarFactory.valueOf(1.0, 2.0) }, { 3.0, 4.0 }, { null, null } });
        SpreadsheetTable[] table = new SpreadsheetTable[1];
        SwingUtilities.invokeAndWait(() -> {
            table[0] = new SpreadsheetTable(model);
            table[0].changeSelection(0, 0, false, false);
            table[0].changeSelection(0, 1, false, true);
            table[0].getCopyAction().actionPerformed(null);
        });
        assertEquals("1.5\t1 + 2i\n",
            Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));

        SwingUtilities.invokeAndWait(() -> {
            table[0].changeSelection(2, 0, false, false);
            table[0].getPasteAction().actionPerformed(null);
        });
        assertEquals("1.5", String.valueOf(model.getValueAt(2, 0)));
        assertEquals("1 + 2i", String.valueOf(model.getValueAt(2, 1)));

        SwingUtilities.invokeAndWait(() -> {
            table[0].setRowSelectionInterval(1, 1);
            table[0].setColumnSelectionInterval(0, 1);
            table[0].getInsertAction().actionPerformed(null);
        });
        assertEquals(4, model.getRowCount());
        assertEquals(null, model.getValueAt(1, 0));
        assertEquals(3.0, model.getValueAt(2, 0));

        SwingUtilities.invokeAndWait(() -> {
            table[0].setRowSelectionInterval(1, 1);
            table[0].setColumnSelectionInterval(0, 1);
            table[0].getDeleteAction().actionPerformed(null);
        });
        assertEquals(3, model.getRowCount());
        assertEquals(3.0, model.getValueAt(1, 0));

        SwingUtilities.invokeAndWait(() -> {
            table[0].setColumnSelectionInterval(0, 0);
            table[0].setRowSelectionInterval(0, table[0].getRowCount() - 1);
            table[0].getDeleteAction().actionPerformed(null);
        });
        assertEquals(1, model.getColumnCount());
        assertEquals(4.0, model.getValueAt(1, 0));

        JLabel cell = (JLabel) table[0].prepareRenderer(table[0].getCellRenderer(0, 0), 0, 0);
        assertEquals("1 + 2i", cell.getText());

        assertEquals("3.1416", PolymorphicNumberFormat.getNumberFormatWithParams(4).format(Math.PI));
        assertEquals("3.141592653589793", PolymorphicNumberFormat.getNumberFormatWithParams(15).format(Math.PI));
        assertEquals("1.2346e+004", ExponentialFormat.getInstanceAlwaysExponentiate(
            PolymorphicNumberFormat.getNumberFormatWithParams(4, 4), 1).format(12345.678));
        assertEquals("1/3", RationalFormat.getInstance(PolymorphicNumberFormat.getNumberFormatWithParams(0)).format(1.0 / 3));
    }

    @Test
    void selectionAndColumnModelsFollowInsertedAndRemovedIndexes() {
        IntervalSelectionModel selection = new IntervalSelectionModel();
        selection.addSelectionInterval(2, 4);
        selection.insertIndexInterval(0, 2, true);
        assertEquals("[4, 6]", blocks(selection));
        selection.removeIndexInterval(0, 0);
        assertEquals("[3, 5]", blocks(selection));

        SpreadsheetColumnModel columns = new SpreadsheetColumnModel(4) {
            protected void updateColumnProperties(TableColumn column) { }
        };
        int count = 0;
        for (Enumeration<TableColumn> e = columns.getColumns(); e.hasMoreElements(); e.nextElement()) count++;
        assertEquals(4, count);
        columns.getColumn(2).setWidth(100);
        columns.removeColumn(columns.getColumn(0));
        assertEquals(100, columns.getColumn(1).getWidth());
        assertEquals(75, columns.getColumn(2).getWidth());
    }

    private static String blocks(IntervalSelectionModel selection) {
        StringBuilder text = new StringBuilder();
        for (int[] block : selection.getSelectedIntervals()) text.append(Arrays.toString(block));
        return text.toString();
    }

    @Test
    void rowHeaderAndGrowingModelReportTheirNewRows() throws Exception {
        List<TableModelEvent> events = new ArrayList<>();
        int[] rows = new int[2];
        Model model = new Model(new Object[][] { { 1.0 }, { 2.0 }, { 3.0 } });
        SwingUtilities.invokeAndWait(() -> {
            ResizingTableModelWrapper wrapper = new ResizingTableModelWrapper(new DefaultTableModel(2, 2)) {
                public String getColumnName(int column) { return ""; }
            };
            wrapper.addTableModelListener(events::add);
            wrapper.getValueAt(46, 0);

            SpreadsheetScrollPane pane = new SpreadsheetScrollPane(new SpreadsheetTable(model));
            model.getDataVector().removeElementAt(2);
            model.fireTableDataChanged();
            rows[0] = ((JTable) pane.getRowHeader().getView()).getRowCount();
            model.getDataVector().add(new Vector<Object>(Arrays.asList(4.0)));
            model.getDataVector().add(new Vector<Object>(Arrays.asList(5.0)));
            model.fireTableDataChanged();
            rows[1] = ((JTable) pane.getRowHeader().getView()).getRowCount();
        });
        assertEquals(1, events.size());
        assertEquals(48, events.get(0).getFirstRow());
        assertEquals(55, events.get(0).getLastRow());
        assertEquals(2, rows[0]);
        assertEquals(4, rows[1]);
    }

    @Test
    void pastedRowsEndingInCarriageReturnLineFeedFillTheCells() throws Exception {
        Model model = new Model(new Object[][] { { null, null }, { null, null } });
        Toolkit.getDefaultToolkit().getSystemSelection().setContents(new StringSelection("5\t6\r\n7\t8\r\n"), null);
        SwingUtilities.invokeAndWait(() -> {
            SpreadsheetTable table = new SpreadsheetTable(model);
            table.changeSelection(0, 0, false, false);
            table.getPasteAction().actionPerformed(null);
        });
        assertEquals("6", String.valueOf(model.getValueAt(0, 1)));
        assertEquals("7", String.valueOf(model.getValueAt(1, 0)));
    }

    @Test
    void formatNamesShownByToStringAreReadBack() {
        for (FormatIdentifier id : FormatIdentifier.values()) {
            assertEquals(id, FormatIdentifier.fromString(id.toString()));
        }
    }
}
