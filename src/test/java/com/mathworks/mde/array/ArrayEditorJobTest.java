package com.mathworks.mde.array;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mathworks.jmi.NativeWorkspace;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlwidgets.array.ArrayTable;
import com.mathworks.mlwidgets.workspace.WorkspaceCommands;
import java.awt.Component;
import java.awt.Container;
import java.nio.file.Path;
import javax.swing.SwingUtilities;

import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Variable editor (run under Xvfb): opening a variable of the workspace (the browser's Open, the
 * engine's openvar) shows its values in the Array Editor, each in its row and column.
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
                ArrayTable table = find(MLDesktop.getInstance().getMainFrame().getContentPane(), ArrayTable.class);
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

    private static <T> T find(Container parent, Class<T> type) {
        for (Component c : parent.getComponents()) {
            if (type.isInstance(c) && c.isShowing()) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
