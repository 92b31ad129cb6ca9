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
 * Variable editor (run under Xvfb): opening a char variable of the workspace shows its text in the
 * Array Editor's cell.
 */
class ArrayEditorCharTest {

    @Test
    void openingACharVariableShowsItsText(@TempDir Path prefs) throws Exception {
        System.setProperty("prefdir", prefs.toString());
        HostLauncher.startEngine();
        NativeWorkspace.assign("place", "Marsh Point");
        MLDesktop.getInstance().initMainFrame(false, false, false);

        WorkspaceCommands.openVariable("place");
        Object[] cell = new Object[1];
        for (int i = 0; i < 150 && cell[0] == null; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> {
                ArrayTable table = find(MLDesktop.getInstance().getMainFrame().getContentPane(), ArrayTable.class);
                if (table != null && table.getRowCount() > 0) {
                    cell[0] = table.getValueAt(0, 0);
                }
            });
        }
        assertEquals("Marsh Point", cell[0]);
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
