package com.mathworks.mde.workspace;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mathworks.jmi.NativeWorkspace;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlwidgets.array.ArrayTable;
import com.mathworks.mlwidgets.workspace.WorkspaceCommands;
import com.mathworks.widgets.recordlist.RecordlistTable;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.nio.file.Path;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Workspace (run under Xvfb): the variables that the engine reports are listed in the workspace
 * browser with their name, value, size and class; Delete, once confirmed, removes the selected
 * variable from the engine's workspace and its row from the browser, also while the Array Editor
 * shows another variable.
 */
class WorkspaceBrowserJobTest {

    @Test
    void listsTheEnginesVariablesWithNameValueSizeAndClass(@TempDir Path prefs) throws Exception {
        System.setProperty("prefdir", prefs.toString());
        HostLauncher.startEngine();
        NativeWorkspace.assign("x", new double[][] {{8, 1, 6}, {3, 5, 7}, {4, 9, 2}});
        NativeWorkspace.assign("t", new double[] {1, 2, 3});
        NativeWorkspace.assign("s", "hello");
        MLDesktop.getInstance().initMainFrame(false, false, false);

        WorkspaceBrowser.invoke();
        JTable[] table = new JTable[1];
        String[][] rows = new String[3][];
        for (int i = 0; i < 100 && (rows[2] == null || rows[2][1].isEmpty()); i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> {
                table[0] = find(MLDesktop.getInstance().getMainFrame().getContentPane(), JTable.class);
                if (table[0] != null && table[0].getRowCount() == 3) {
                    for (int r = 0; r < 3; r++) {
                        rows[r] = new String[4];
                        for (int c = 0; c < 4; c++) {
                            rows[r][c] = String.valueOf(table[0].getValueAt(r, c));
                        }
                    }
                }
            });
        }
        assertEquals("[x, <3x3 double>, 3x3, double]", java.util.Arrays.toString(rows[0]));
        assertEquals("[t, [1 2 3], 1x3, double]", java.util.Arrays.toString(rows[1]));
        assertEquals("[s, 'hello', 1x5, char]", java.util.Arrays.toString(rows[2]));

        // with x open in the Array Editor, select t, Delete (the table's deletion action, as the
        // Delete key and the menu item), Yes
        WorkspaceCommands.openVariable("x");
        for (int i = 0; i < 150 && onEdt(() -> find(MLDesktop.getInstance().getMainFrame().getContentPane(), ArrayTable.class)) == null; i++) {
            Thread.sleep(100);
        }
        SwingUtilities.invokeLater(() -> {
            table[0].setRowSelectionInterval(1, 1);
            ((RecordlistTable) table[0]).getAction(20).actionPerformed(null);
        });
        JButton[] yes = new JButton[1];
        for (int i = 0; i < 100 && yes[0] == null; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof Dialog && w.isShowing() && "Delete Variables".equals(((Dialog) w).getTitle())) {
                        yes[0] = buttonYes((Dialog) w);
                    }
                }
            });
        }
        SwingUtilities.invokeAndWait(yes[0]::doClick);
        String[] names = new String[1];
        for (int i = 0; i < 100 && !"[x, s]".equals(names[0]); i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> {
                java.util.List<Object> shown = new java.util.ArrayList<>();
                for (int r = 0; r < table[0].getRowCount(); r++) {
                    shown.add(table[0].getValueAt(r, 0));
                }
                names[0] = shown.toString();
            });
        }
        assertEquals("[x, s]", names[0]);
        assertEquals(null, NativeWorkspace.value("t"));
    }

    private static <T> T onEdt(java.util.concurrent.Callable<T> read) throws Exception {
        java.util.concurrent.FutureTask<T> task = new java.util.concurrent.FutureTask<T>(read);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }

    private static JButton buttonYes(Container parent) {
        for (Component c : parent.getComponents()) {
            if (c instanceof JButton && "Yes".equals(((JButton) c).getText())) {
                return (JButton) c;
            }
            if (c instanceof Container && buttonYes((Container) c) != null) {
                return buttonYes((Container) c);
            }
        }
        return null;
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
