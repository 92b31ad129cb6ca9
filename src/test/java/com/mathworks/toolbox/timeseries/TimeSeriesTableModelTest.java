package com.mathworks.toolbox.timeseries;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jidesoft.grid.CellSpan;
import com.jidesoft.grid.CellSpanTable;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.widgets.spreadsheet.data.ComplexArrayDouble;
import com.mathworks.widgets.spreadsheet.data.ComplexScalarDouble;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The table view of a time series' samples: data rows show time and values, an event row spans
 * the value columns with its name, and an edited value shows at once while it goes to the engine.
 */
class TimeSeriesTableModelTest {
    @Test
    void samplesShowAndAnEditGoesToTheEngine() throws Exception {
        NativeMatlab.startEngine(false);
        int before = NativeMatlab.evaluated().size();
        SwingUtilities.invokeAndWait(() -> {
            TimeSeriesObjectTableModel model = new TimeSeriesObjectTableModel(null);
            model.fVar = "ts";
            TimeSeriesArrayEditorTableCache cache = new TimeSeriesArrayEditorTableCache(0, 3, 0, 2);
            cache.addTimedData(1, 0.0, ComplexArrayDouble.valueOf(new double[][] {{1, 2}}), null);
            cache.addEvent("start", 0.5);
            cache.addTimedData(1, 1.0, ComplexArrayDouble.valueOf(new double[][] {{3, 4}}), null);
            cache.numTableRows = 3;
            cache.numTableColumns = 3;
            CellSpanTable table = new CellSpanTable(model);
            model.setTableParent(table);
            model.setCache(cache);

            assertEquals(3, table.getRowCount());
            assertEquals(1.0, model.getValueAt(2, 0));
            assertEquals(4.0, ((ComplexScalarDouble) model.getValueAt(2, 2)).doubleValueReal());
            assertEquals("start", model.getValueAt(1, 1));
            CellSpan span = model.getCellSpanAt(1, 1);
            assertEquals(2, span.getColumnSpan());
            assertFalse(model.isCellEditable(1, 1));
            assertTrue(model.isCellEditable(0, 1));

            model.setValueAt("7", 0, 1);
            assertEquals("7", model.getValueAt(0, 1));
        });
        for (int i = 0; i < 50 && NativeMatlab.evaluated().size() == before; i++)
            Thread.sleep(100);
        assertTrue(NativeMatlab.evaluated().subList(before, NativeMatlab.evaluated().size()).contains("setdata"));
    }

    @Test
    void aSampleWithoutValuesShowsEmptyCells() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            TimeSeriesObjectTableModel model = new TimeSeriesObjectTableModel(null);
            TimeSeriesArrayEditorTableCache cache = new TimeSeriesArrayEditorTableCache(0, 1, 0, 2);
            cache.addTimedData(1, 0.0, null, null);
            cache.numTableRows = 1;
            cache.numTableColumns = 3;
            model.setTableParent(new CellSpanTable(model));
            model.setCache(cache);
            assertEquals(0.0, model.getValueAt(0, 0));
            assertNull(model.getValueAt(0, 1));
        });
    }

    @Test
    void callbackTableTakesDataWithMoreColumns() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            tsMatlabCallbackTableModel model = new tsMatlabCallbackTableModel();
            JTable table = new JTable(model);
            model.setDataVector(new Object[][] {{"ts1", "0.0"}}, new Object[] {"Name", "Time"}, table);
            assertEquals(2, table.getColumnCount());
            assertEquals("0.0", table.getValueAt(0, 1));
        });
    }

    @Test
    void syncEventEditKeepsTheRowsCurrentEvent() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            eventTable table = new eventTable(new String[] {"ts1"});
            table.addEventArray(0, new String[] {"start", "stop"}, new String[] {"1.0", "2.0"});
            table.setValueAt("stop", 0, 3);
            table.editCellAt(0, 3);
            table.getCellEditor().stopCellEditing();
            assertEquals("stop", table.getValueAt(0, 3));
            assertEquals("2.0", table.getValueAt(0, 4));
        });
    }
}
