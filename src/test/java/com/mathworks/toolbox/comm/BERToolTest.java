package com.mathworks.toolbox.comm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.NativeMatlab;

import java.awt.Frame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The BER tool as the host's bertool command opens it: Plot hands the theoretical curve to the engine,
 * whose curve the data viewer lists, and Plot can be pressed again.
 */
class BERToolTest {

    @Test
    void plotAsksTheEngineForTheTheoreticalCurve() throws Exception {
        NativeMatlab.startEngine(false);
        BERTool.setDefaultParams(false);
        BERTool.show();
        SwingUtilities.invokeAndWait(() -> { });
        BERFrame frame = null;
        for (Frame f : Frame.getFrames()) {
            if (f instanceof BERFrame && f.isVisible()) {
                frame = (BERFrame) f;
            }
        }
        assertNotNull(frame, "the BER tool window is shown");
        int before = NativeMatlab.evaluated().size();
        BERFrame shown = frame;
        SwingUtilities.invokeAndWait(
            () -> shown.getEditorPanel().getTheoreticalEditor().getPlotButton().doClick());
        long end = System.currentTimeMillis() + 10000;
        while (!evaluatedSince(before, "bertool") && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(evaluatedSince(before, "bertool"));
        int[] rows = new int[1];
        for (int i = 0; i < 100 && rows[0] == 0; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> rows[0] = shown.getDataViewer().getTable().getRowCount());
        }
        assertEquals(1, rows[0]);
        // The data table's viewport shows the row (the split pane keeps its preferred sizes).
        SwingUtilities.invokeAndWait(() -> rows[0] = shown.getDataViewer().getViewport().getHeight());
        assertTrue(rows[0] >= shown.getDataViewer().getTable().getRowHeight(), "viewport " + rows[0] + " px");
        assertTrue(shown.getEditorPanel().getTheoreticalEditor().getPlotButton().isEnabled());
        SwingUtilities.invokeAndWait(() -> shown.setVisible(false));
    }

    /** The engine's list grows on its own thread: read it under its lock. */
    private static boolean evaluatedSince(int before, String line) {
        java.util.List<String> evaluated = NativeMatlab.evaluated();
        synchronized (evaluated) {
            return evaluated.subList(before, evaluated.size()).contains(line);
        }
    }
}
