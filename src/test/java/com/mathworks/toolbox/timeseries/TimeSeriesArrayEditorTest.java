package com.mathworks.toolbox.timeseries;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.widgets.spreadsheet.data.ComplexArrayDouble;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The time-series variable editor, as the host opens it for a variable: its table shows the
 * samples, and a copy of selected cells puts the index expression of the selection on the
 * clipboard.
 */
class TimeSeriesArrayEditorTest {

    @Test
    void copyOfSelectedSamplesPutsTheirExpressionOnTheClipboard() throws Exception {
        NativeMatlab.startEngine(false);
        Object[] copied = new Object[1];
        SwingUtilities.invokeAndWait(() -> {
            TimeSeriesArrayEditorProvider provider = new TimeSeriesArrayEditorProvider("ts");
            TimeSeriesArrayEditorTablePanel panel = find(provider.getComponent());
            TimeSeriesArrayEditorTableCache cache = new TimeSeriesArrayEditorTableCache(0, 3, 0, 2);
            cache.addTimedData(1, 0.0, ComplexArrayDouble.valueOf(new double[][] {{1, 2}}), null);
            cache.addTimedData(1, 1.0, ComplexArrayDouble.valueOf(new double[][] {{3, 4}}), null);
            cache.addTimedData(1, 2.0, ComplexArrayDouble.valueOf(new double[][] {{5, 6}}), null);
            cache.numTableRows = 3;
            cache.numTableColumns = 3;
            panel.fDataTableModel.setCache(cache);
            TimeSeriesTable table = panel.fDataTable;
            assertEquals(3, table.getRowCount());
            table.setRowSelectionInterval(1, 2);
            table.setColumnSelectionInterval(2, 2);
            table.populateClipboardFromIdentifier(table.getVariableIdentifier());
            try {
                copied[0] = Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        assertEquals("tsguis.getSelectedDataFromVariableEditor(ts,2:3,3)", copied[0]);
    }

    private static TimeSeriesArrayEditorTablePanel find(Component c) {
        if (c instanceof TimeSeriesArrayEditorTablePanel) {
            return (TimeSeriesArrayEditorTablePanel) c;
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                TimeSeriesArrayEditorTablePanel found = find(child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
