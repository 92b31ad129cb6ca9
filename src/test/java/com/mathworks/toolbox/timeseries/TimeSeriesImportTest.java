package com.mathworks.toolbox.timeseries;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.jmi.NativeWorkspace;
import com.mathworks.jmi.bean.UDDObject;

import java.awt.Cursor;
import java.util.List;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Importing a time series: the workspace list shows the variables under its bundle's headings
 * (a file's items, with no classes, with the plain array icon),
 * the data table shows the cells of the engine's variable, and a block selected in it goes to the engine.
 */
class TimeSeriesImportTest {
    @Test
    void workspaceListAndSelectedBlockReachTheEngine() throws Exception {
        NativeMatlab.startEngine(false);
        List<String> evaluated = NativeMatlab.evaluated();
        int before = evaluated.size();
        JFrame[] frame = new JFrame[1];
        ImportTable[] imported = new ImportTable[1];
        NativeWorkspace.assign("importedArray", new double[][] {{0, 1.5}, {1, 2.5}, {2, 3.5}, {3, 4.5}});
        SwingUtilities.invokeAndWait(() -> {
            Vector<String[]> rows = new Vector<String[]>();
            rows.add(new String[] {"x", "double", "", "100x2"});
            ImportModel model = new ImportModel(rows, new String[] {"double"});
            ImportView view = new ImportView(model);
            assertEquals("Workspace Variable", view.getColumnName(0));
            assertEquals("Size", model.getFieldName(3));
            assertEquals(1, view.getRowCount());
            assertEquals("100x2", model.getValueAt(0, 3));
            assertEquals("", model.getValueAt(1, 0));
            assertNotNull(new ImportModel(rows, null, false).getRecordIcon(0));

            ImportTable table = imported[0] = new ImportTable(new UDDObject(java.util.Map.of("Variable", "importedArray")), new String[] {"Time", "Data"}, 4, 2);
            assertEquals("Data", table.getColumnName(1));
            frame[0] = new JFrame();
            frame[0].add(table);
            table.changeSelection(3, 1, false, false);
        });
        for (int i = 0; i < 50 && !evaluated.subList(before, evaluated.size()).contains("selectionChanged"); i++)
            Thread.sleep(100);
        Object[] cell = new Object[1];
        for (int i = 0; i < 50 && cell[0] == null; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> cell[0] = imported[0].getModel().getValueAt(3, 1));
        }
        assertEquals(4.5, cell[0]);
        List<String> sent = evaluated.subList(before, evaluated.size());
        assertTrue(sent.contains("getImportCellArrayCache"), sent.toString());
        assertTrue(sent.contains("selectionChanged"), sent.toString());
        SwingUtilities.invokeAndWait(frame[0]::dispose);
    }

    @Test
    void aCellJustBelowTheFirstBlockIsFetched() throws Exception {
        NativeMatlab.startEngine(false);
        double[][] values = new double[150][1];
        for (int i = 0; i < values.length; i++)
            values[i][0] = i;
        NativeWorkspace.assign("longArray", values);
        ImportTable[] table = new ImportTable[1];
        SwingUtilities.invokeAndWait(() -> table[0] = new ImportTable(new UDDObject(java.util.Map.of("Variable", "longArray")), new String[] {"Data"}, 150, 1));
        Object[] cell = new Object[1];
        for (int i = 0; i < 50 && cell[0] == null; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> cell[0] = table[0].getModel().getValueAt(100, 0));
        }
        assertEquals(100.0, cell[0]);
    }

    @Test
    void anotherCellInTheSameRowReachesTheEngine() throws Exception {
        NativeMatlab.startEngine(false);
        List<String> evaluated = NativeMatlab.evaluated();
        int start = evaluated.size();
        NativeWorkspace.assign("wideArray", new double[][] {{0, 1.5}, {1, 2.5}});
        JFrame[] frame = new JFrame[1];
        ImportTable[] table = new ImportTable[1];
        SwingUtilities.invokeAndWait(() -> {
            table[0] = new ImportTable(new UDDObject(java.util.Map.of("Variable", "wideArray")), new String[] {"Time", "Data"}, 2, 2);
            frame[0] = new JFrame();
            frame[0].add(table[0]);
            table[0].changeSelection(1, 0, false, false);
        });
        for (int i = 0; i < 50 && (!evaluated.subList(start, evaluated.size()).contains("selectionChanged") || table[0].getCursor().getType() != Cursor.DEFAULT_CURSOR); i++)
            Thread.sleep(100);
        int before = evaluated.size();
        SwingUtilities.invokeAndWait(() -> table[0].changeSelection(1, 1, false, false));
        for (int i = 0; i < 50 && !evaluated.subList(before, evaluated.size()).contains("selectionChanged"); i++)
            Thread.sleep(100);
        assertTrue(evaluated.subList(before, evaluated.size()).contains("selectionChanged"));
        SwingUtilities.invokeAndWait(frame[0]::dispose);
    }
}
