package com.mathworks.toolbox.mpc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.mathworks.jmi.bean.UDDObject;

/** The MPC design tool's table: an edit reaches the engine's table object, one-based. */
class MPCTableEditTest {
    /** The engine's table object, as the tool's engine side implements it. */
    public static class EngineTable extends UDDObject implements MPCTableObject {
        final BlockingQueue<Object[]> edits = new ArrayBlockingQueue<>(4);

        public void setCellDataAt(Object data, Object row, Object column) {
            edits.add(new Object[] {data, row, column});
        }

        public void setSelectedRow(Object row) {
        }
    }

    @Test
    void editReachesEngineAndOnlyEditableCellsOpen() throws Exception {
        EngineTable engine = new EngineTable();
        // data is [column][row]: names, then a numeric weight column; only the weights may be edited
        Object[][] data = {{"u1", "u2"}, {"1.0", "2.0"}};
        boolean[][] editable = {{false, false}, {true, true}};
        MPCTable table = new MPCTable(engine, new String[] {"Name", "Weight"}, editable, data,
                new boolean[] {true, false});
        assertEquals(2, table.getRowCount());
        assertFalse(table.getModel().isCellEditable(0, 0));
        assertTrue(table.getModel().isCellEditable(1, 1));

        table.getModel().setValueAt("0.5", 1, 1);
        assertEquals("0.5", table.getModel().getValueAt(1, 1));
        Object[] edit = engine.edits.poll(5, TimeUnit.SECONDS);
        assertArrayEquals(new Object[] {"0.5", 2, 2}, edit);
    }

    /** The engine's table object that records the rows it is told were selected. */
    public static class SelectionEngineTable extends EngineTable {
        final BlockingQueue<Object> rows = new ArrayBlockingQueue<>(4);

        @Override
        public void setSelectedRow(Object row) {
            rows.add(row);
        }
    }

    @Test
    void rowSelectedByTheEngineIsNotSentBack() throws Exception {
        SelectionEngineTable engine = new SelectionEngineTable();
        Object[][] data = {{"u1", "u2", "u3"}, {"1.0", "2.0", "3.0"}};
        boolean[][] editable = {{false, false, false}, {true, true, true}};
        MPCTable table = new MPCTable(engine, new String[] {"Name", "Weight"}, editable, data,
                new boolean[] {true, false});

        table.updateSelectedRow(1);
        int[] selected = {-1};
        for (int i = 0; i < 50 && selected[0] != 1; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> selected[0] = table.getSelectedRow());
        }
        assertEquals(1, selected[0]);
        assertNull(engine.rows.poll(1, TimeUnit.SECONDS));
    }
}
