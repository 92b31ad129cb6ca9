package com.mathworks.mde.filebrowser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.mde.desk.MLDesktop;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Current Directory (run under Xvfb): the file browser lists the working folder; a rename to a
 * name that exists is refused with a message that names it and changes nothing, another name
 * renames the file, and in a sorted view the renamed row shows the file (no row of a missing file).
 */
class CurrentDirectoryJobTest {

    @Test
    void listsTheFolderRefusesAnExistingNameAndRenames(@TempDir Path dir, @TempDir Path prefs) throws Exception {
        Files.writeString(dir.resolve("alpha.m"), "x = 1;\n");
        Files.writeString(dir.resolve("beta.m"), "y = 2;\n");
        System.setProperty("user.dir", dir.toString());
        System.setProperty("prefdir", prefs.toString());
        HostLauncher.startEngine();
        MLDesktop.getInstance().initMainFrame(false, false, false);

        FileBrowser.invoke();
        JTable[] table = new JTable[1];
        for (int i = 0; i < 100 && (table[0] == null || table[0].getRowCount() != 2); i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> table[0] = find(FileView.getFileView(), JTable.class));
        }
        assertEquals("alpha.m", String.valueOf(table[0].getValueAt(0, 0)));
        assertEquals("beta.m", String.valueOf(table[0].getValueAt(1, 0)));
        // A click on the name header sorts the rows descending: beta.m above alpha.m.
        SwingUtilities.invokeAndWait(() -> table[0].getTableHeader().dispatchEvent(new MouseEvent(
            table[0].getTableHeader(), MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1)));
        assertEquals("beta.m", String.valueOf(table[0].getValueAt(0, 0)));

        rename(table[0], "alpha.m");
        JDialog message = null;
        for (int i = 0; i < 100 && message == null; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    message = (JDialog) w;
                }
            }
        }
        JDialog shown = message;
        assertEquals("A file named alpha.m already exists.", onEdt(() -> find(shown, JOptionPane.class)).getMessage());
        SwingUtilities.invokeAndWait(() -> find(shown, AbstractButton.class).doClick());
        // The old name comes back in the editor; the user leaves it (Escape).
        for (int i = 0; i < 50 && !table[0].isEditing(); i++) {
            Thread.sleep(100);
        }
        SwingUtilities.invokeAndWait(() -> table[0].getCellEditor().cancelCellEditing());
        assertTrue(Files.exists(dir.resolve("beta.m")));
        assertEquals("x = 1;\n", Files.readString(dir.resolve("alpha.m")));

        rename(table[0], "gamma.m");
        for (int i = 0; i < 50 && !Files.exists(dir.resolve("gamma.m")); i++) {
            Thread.sleep(100);
        }
        assertEquals("y = 2;\n", Files.readString(dir.resolve("gamma.m")));
        assertFalse(Files.exists(dir.resolve("beta.m")));
        List<String> rows = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            for (int r = 0; r < table[0].getRowCount(); r++) {
                rows.add(table[0].getValueAt(r, 0) + " " + table[0].getValueAt(r, 2));
            }
        });
        Collections.sort(rows);
        assertEquals(List.of("alpha.m 1 KB", "gamma.m 1 KB"), rows);
    }

    @Test
    void preferencesWithAnEmptyHistoryCountSaveTheOtherSettings(@TempDir Path prefs) throws Exception {
        System.setProperty("prefdir", prefs.toString());
        CurrentDirectoryPrefs.setAutofresh(false);
        boolean comments = CurrentDirectoryPrefs.getShowCommentBlock();
        Container panel = onEdt(() -> CurrentDirectoryPrefsPanel.createPrefsPanel());
        assertFalse(onEdt(() -> named(panel, "TimerSizeSpinner").isEnabled()));
        SwingUtilities.invokeAndWait(() -> {
            ((JTextComponent) named(panel, "CwdHistoryNumField")).setText("");
            ((AbstractButton) named(panel, "ShowCommentCheckbox")).doClick();
            CurrentDirectoryPrefsPanel.commitPrefsChanges(true);
        });
        assertEquals(!comments, CurrentDirectoryPrefs.getShowCommentBlock());
    }

    private static Component named(Container parent, String name) {
        for (Component c : parent.getComponents()) {
            Component found = name.equals(c.getName()) ? c
                : c instanceof Container ? named((Container) c, name) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Rename (the context menu's action) on beta.m's row, the new name typed, Enter. */
    private static void rename(JTable table, String name) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (int r = 0; r < table.getRowCount(); r++) {
                if ("beta.m".equals(String.valueOf(table.getValueAt(r, 0)))) {
                    table.setRowSelectionInterval(r, r);
                }
            }
            FileView.getFileView().new RenameAction().actionPerformed(null);
        });
        for (int i = 0; i < 50 && !table.isEditing(); i++) {
            Thread.sleep(100);
        }
        SwingUtilities.invokeLater(() -> {
            Component editor = table.getEditorComponent();
            JTextComponent text = editor instanceof JTextComponent ? (JTextComponent) editor
                : find((Container) editor, JTextComponent.class);
            text.setText(name);
            table.getCellEditor().stopCellEditing();
        });
    }

    private static <T> T find(Container parent, Class<T> type) {
        for (Component c : parent.getComponents()) {
            if (type.isInstance(c)) {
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

    private static <T> T onEdt(Callable<T> read) throws Exception {
        FutureTask<T> task = new FutureTask<T>(read);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }
}
