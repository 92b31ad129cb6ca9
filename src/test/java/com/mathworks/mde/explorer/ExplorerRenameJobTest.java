package com.mathworks.mde.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.explorer.DesktopExplorerAdapter;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.mlwidgets.explorer.widgets.table.FileTable;
import com.mathworks.widgets.desk.Desktop;
import com.mathworks.widgets.grouptable.PairingEditorWrapper;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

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

        // Rename, as F2 runs it, on the row that shows lemon11.txt: its name's field opens
        String[] edited = new String[1];
        JTextField[] field = new JTextField[1];
        SwingUtilities.invokeAndWait(() -> {
            int row = rowOf(table, "lemon11.txt");
            table.getSelectionModel().setSelectionInterval(row, row);
            table.getActionManager().getAction(CoreActionID.RENAME).actionPerformed(null);
            if (table.isEditing()) {
                edited[0] = table.get(table.getEditingRow()).getName();
                field[0] = ((PairingEditorWrapper) table.getCellEditor()).getTextField();
            }
        });
        assertEquals("lemon11.txt", edited[0]);
        // the keys are typed once that field holds the keyboard focus
        await(() -> field[0].isFocusOwner(), "the name's field has the keyboard focus");
        SwingUtilities.invokeAndWait(() -> {
            for (char c : "lime".toCharArray()) {
                field[0].dispatchEvent(new KeyEvent(field[0], KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
            }
            field[0].dispatchEvent(new KeyEvent(field[0], KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
        });
        awaitNames(table, Arrays.asList("apple.m", "lime.txt"));
        assertTrue(Files.exists(dir.resolve("lime.txt")));

        // an edit started on the name cell (JTable's own F2 there, which edits only in the focused
        // table) holds the name
        await(table::isFocusOwner, "the table has the keyboard focus again");
        String[] text = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            int row = rowOf(table, "lime.txt");
            table.getSelectionModel().setSelectionInterval(row, row);
            table.getColumnModel().getSelectionModel().setSelectionInterval(1, 1);
            table.getActionMap().get("startEditing").actionPerformed(new ActionEvent(table, 0, "startEditing"));
            text[0] = ((PairingEditorWrapper) table.getCellEditor()).getTextField().getText();
            table.getCellEditor().stopCellEditing();
        });
        assertEquals("lime.txt", text[0]);
        assertTrue(Files.exists(dir.resolve("lime.txt")));
    }

    /** The row that shows the name (read on the event thread). */
    private static int rowOf(FileTable table, String name) {
        for (int i = 0; i < table.getRowCount(); i++) {
            if (table.get(i) != null && name.equals(table.get(i).getName())) {
                return i;
            }
        }
        throw new IllegalStateException(name + " is not listed");
    }

    /** Waits until the condition, read on the event thread, holds. */
    private static void await(BooleanSupplier condition, String what) throws Exception {
        boolean[] holds = new boolean[1];
        for (int i = 0; i < 100 && !holds[0]; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> holds[0] = condition.getAsBoolean());
        }
        assertTrue(holds[0], what);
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
