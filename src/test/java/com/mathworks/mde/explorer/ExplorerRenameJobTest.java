package com.mathworks.mde.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.explorer.DesktopExplorerAdapter;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.mlwidgets.explorer.widgets.table.FileTable;
import com.mathworks.widgets.desk.Desktop;
import com.mathworks.widgets.grouptable.PairingEditorWrapper;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Renaming in the newer Current Folder browser (run under Xvfb): Rename (F2) opens the name's
 * field with the keyboard focus, and what is typed there, then Enter, renames the file; an edit
 * started on the name cell itself holds the name, not the size beside it.
 */
class ExplorerRenameJobTest {

    @Test
    void renameTypesTheNewNameIntoTheNameCell(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("lemon11.txt"), "a".repeat(5000));
        Files.writeString(dir.resolve("apple.m"), "a = 1;");
        Explorer[] explorer = new Explorer[1];
        SwingUtilities.invokeAndWait(() -> {
            Desktop desktop = new Desktop("ExplorerRenameJobTest", false);
            DesktopExplorerAdapter adapter = new DesktopExplorerAdapter(desktop);
            Explorer.setDesktopExplorerAdapter(adapter);
            desktop.initMainFrame(true);
            explorer[0] = Explorer.createInstance(adapter);
            Explorer.invoke();
        });
        FileTable table = explorer[0].getTable();
        SwingUtilities.invokeAndWait(() -> {
            try {
                explorer[0].getContext().setLocation(new FileLocation(dir.toFile()));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        awaitNames(table, Arrays.asList("apple.m", "lemon11.txt"));

        // Rename, as F2 runs it, then the keys typed go to the focused field
        SwingUtilities.invokeAndWait(() -> {
            table.getSelectionModel().setSelectionInterval(1, 1);
            table.getActionManager().getAction(CoreActionID.RENAME).actionPerformed(null);
        });
        Component[] focus = new Component[1];
        for (int i = 0; i < 100 && !(focus[0] instanceof JTextField); i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> focus[0] = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner());
        }
        SwingUtilities.invokeAndWait(() -> {
            for (char c : "lime".toCharArray()) {
                focus[0].dispatchEvent(new KeyEvent(focus[0], KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
            }
            focus[0].dispatchEvent(new KeyEvent(focus[0], KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
        });
        awaitNames(table, Arrays.asList("apple.m", "lime.txt"));
        assertTrue(Files.exists(dir.resolve("lime.txt")));

        // an edit started on the name cell (JTable's own F2 there) holds the name
        String[] field = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            table.getSelectionModel().setSelectionInterval(1, 1);
            table.getColumnModel().getSelectionModel().setSelectionInterval(1, 1);
            table.getActionMap().get("startEditing").actionPerformed(new ActionEvent(table, 0, "startEditing"));
            field[0] = ((PairingEditorWrapper) table.getCellEditor()).getTextField().getText();
            table.getCellEditor().stopCellEditing();
        });
        assertEquals("lime.txt", field[0]);
        assertTrue(Files.exists(dir.resolve("lime.txt")));
    }

    private static void awaitNames(FileTable table, List<String> expected) throws Exception {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 100 && !names.equals(expected); i++) {
            Thread.sleep(100);
            try {
                names = names(table);
            } catch (java.lang.reflect.InvocationTargetException e) {
                // a row of the listing being filled is not there yet
            }
        }
        assertEquals(expected, names);
    }

    private static List<String> names(FileTable table) throws Exception {
        List<String> names = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < table.getRowCount(); i++) {
                names.add(table.get(i).getName());
            }
        });
        return names;
    }
}
