package com.mathworks.mde.array;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mathworks.jmi.NativeWorkspace;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlwidgets.array.ArrayTable;
import com.mathworks.mlwidgets.array.MatlabArrayTableModel;
import com.mathworks.mlwidgets.workspace.WorkspaceCommands;
import java.awt.Component;
import java.awt.Container;
import java.nio.file.Path;
import java.util.function.Predicate;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Variable editor (run under Xvfb): opening a variable of the workspace (the browser's Open, the
 * engine's openvar) shows its values in the Array Editor, each in its row and column; a number
 * typed into a cell sets the variable's element in the workspace.
 */
class ArrayEditorJobTest {

    @Test
    void openingAVariableShowsItsValues(@TempDir Path prefs) throws Exception {
        System.setProperty("prefdir", prefs.toString());
        HostLauncher.startEngine();
        NativeWorkspace.assign("m", new double[][] {{8, 1, 6}, {3, 5.5, 7}});
        MLDesktop.getInstance().initMainFrame(false, false, false);

        WorkspaceCommands.openVariable("m");
        String[] cells = new String[3];
        for (int i = 0; i < 150 && cells[2] == null; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> {
                ArrayTable table = find(MLDesktop.getInstance().getMainFrame().getContentPane(), ArrayTable.class, t -> true);
                if (table != null && table.getValueAt(1, 2) != null && !"".equals(table.getValueAt(1, 2))) {
                    cells[0] = String.valueOf(table.getValueAt(2, 0));
                    cells[1] = String.valueOf(table.getValueAt(1, 1));
                    cells[2] = String.valueOf(table.getValueAt(0, 2));
                }
            });
        }
        assertEquals("null", cells[0]);
        assertEquals("5.5", cells[1]);
        assertEquals("6", cells[2]);
    }

    @Test
    void typingIntoACellSetsTheVariable(@TempDir Path prefs) throws Exception {
        System.setProperty("prefdir", prefs.toString());
        HostLauncher.startEngine();
        NativeWorkspace.assign("x", new double[][] {{1, 2}, {3, 4}});
        MLDesktop.getInstance().initMainFrame(false, false, false);

        WorkspaceCommands.openVariable("x");
        Predicate<ArrayTable> ofX = t -> "x".equals(((MatlabArrayTableModel) t.getModel()).getVariableName())
                && "4".equals(t.getValueAt(1, 1));
        ArrayTable[] table = new ArrayTable[1];
        for (int i = 0; i < 150 && table[0] == null; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> table[0] = find(MLDesktop.getInstance().getMainFrame().getContentPane(), ArrayTable.class, ofX));
        }
        // 5 typed into row 2, column 1, and Enter: the engine's x(2,1) = 5
        SwingUtilities.invokeAndWait(() -> {
            table[0].editCellAt(1, 0);
            JTextField field = (JTextField) table[0].getEditorComponent();
            field.setText("5");
            field.postActionEvent();
        });
        String[] cell = new String[1];
        for (int i = 0; i < 150 && !"5".equals(cell[0]); i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> cell[0] = String.valueOf(table[0].getValueAt(1, 0)));
        }
        assertArrayEquals(new double[][] {{1, 2}, {5, 4}}, (double[][]) NativeWorkspace.value("x"));
        assertEquals("5", cell[0]);
    }

    private static <T> T find(Container parent, Class<T> type, Predicate<T> which) {
        for (Component c : parent.getComponents()) {
            if (type.isInstance(c) && c.isShowing() && which.test(type.cast(c))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type, which);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
