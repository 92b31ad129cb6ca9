package com.mathworks.toolbox.timeseries;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.jmi.NativeWorkspace;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.widgets.spreadsheet.data.ComplexScalarDouble;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.util.Map;
import javax.swing.JFrame;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The time-series variable editor, as the host opens it for a variable: its table shows the
 * samples that the engine holds, and a copy of selected cells puts the index expression of the selection on the
 * clipboard.
 */
class TimeSeriesArrayEditorTest {

    @Test
    void copyOfSelectedSamplesPutsTheirExpressionOnTheClipboard() throws Exception {
        NativeMatlab.startEngine(false);
        NativeWorkspace.assign("ts", new UDDObject(Map.of("Name", "speed", "Time", new double[] {0, 1, 2},
                "Data", new double[][] {{1, 2}, {3, 4}, {5, 6}}, "TimeUnits", "seconds")));
        TimeSeriesArrayEditorProvider provider = new TimeSeriesArrayEditorProvider("ts");
        TimeSeriesArrayEditorTablePanel panel = find(provider.getComponent());
        JFrame frame = new JFrame();
        SwingUtilities.invokeAndWait(() -> {
            frame.add(provider.getComponent());
            frame.pack();
            frame.setVisible(true);
            provider.updateData();
        });
        int[] rows = new int[1];
        for (int i = 0; i < 50 && rows[0] != 3; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> rows[0] = panel.fDataTable.getRowCount());
        }
        Object[] copied = new Object[1];
        SwingUtilities.invokeAndWait(() -> {
            TimeSeriesTable table = panel.fDataTable;
            assertEquals(3, table.getRowCount());
            assertEquals(5.0, ((ComplexScalarDouble) table.getValueAt(2, 1)).doubleValueReal());
            table.setRowSelectionInterval(1, 2);
            table.setColumnSelectionInterval(2, 2);
            table.populateClipboardFromIdentifier(table.getVariableIdentifier());
            try {
                copied[0] = Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            frame.dispose();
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
