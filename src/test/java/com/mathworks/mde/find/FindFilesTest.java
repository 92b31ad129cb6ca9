package com.mathworks.mde.find;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Find Files (run under Xvfb): searching a folder for a word lists each matching file with the
 * line number and text of every match; with no text to look for, Find is disabled.
 */
class FindFilesTest {

    @Test
    void searchListsMatchingFilesAndLinesAndEmptyTextIsRefused(@TempDir Path dir) throws Exception {
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Path folder = Files.createDirectories(dir.resolve("code"));
        Files.writeString(folder.resolve("a.m"), "x = 1;\nplot(x)\n");
        Files.writeString(folder.resolve("b.txt"), "nothing here\n");
        Files.writeString(folder.resolve("c.m"), "% plot twice\ny = plot(2);\n");
        HostLauncher.startEngine();

        SwingUtilities.invokeAndWait(() -> FindFiles.invoke("plot"));
        List<String> rows = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            combo(FindFiles.sFindFiles, "LookinCombo").setSelectedItem(folder.toString());
            find(FindFiles.sFindFiles).doClick();
        });
        waitFor(() -> {
            rows.clear();
            try {
                SwingUtilities.invokeAndWait(() -> {
                    JTable table = component(FindFiles.sFindFiles, JTable.class, "ResultsTable");
                    for (int r = 0; table != null && r < table.getRowCount(); r++) {
                        rows.add(table.getValueAt(r, 0) + ":" + table.getValueAt(r, 1) + ":" + table.getValueAt(r, 2));
                    }
                });
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return rows.size() == 3;
        });
        assertEquals(List.of("a.m:2:plot(x)", "c.m:1:% plot twice", "c.m:2:y = plot(2);"), rows);

        SwingUtilities.invokeAndWait(() -> {
            // The user clears the text: select all, then Delete.
            JTextField text = (JTextField) combo(FindFiles.sFindFiles, "FindFilesContainingCombo").getEditor().getEditorComponent();
            text.selectAll();
            text.replaceSelection("");
            text.dispatchEvent(new KeyEvent(text, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_DELETE,
                    KeyEvent.CHAR_UNDEFINED));
            assertFalse(find(FindFiles.sFindFiles).isEnabled());
        });
    }

    @Test
    void textOfOnlyLineBreaksOpensTheWindowWithNoTextToLookFor(@TempDir Path dir) throws Exception {
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        HostLauncher.startEngine();

        SwingUtilities.invokeAndWait(() -> FindFiles.invoke("\r\n"));
        SwingUtilities.invokeAndWait(() -> {
            assertTrue(FindFiles.sFindFiles.isVisible());
            assertEquals("", combo(FindFiles.sFindFiles, "FindFilesContainingCombo").getEditor().getItem().toString());
        });
    }

    @Test
    void aLargeFileIsSearchedAcrossItsReadChunksToItsLastLine(@TempDir Path dir) throws Exception {
        // Files over 1,000,000 bytes are read in chunks of that size; line 83334 spans the first
        // chunk end and the last line has no line end.
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 83333; i++) {
            text.append("filler line\n");
        }
        text.append("plot line\nlast plot");
        Path file = Files.writeString(dir.resolve("big.txt"), text);

        Grep grep = new Grep();
        grep.compile("plot", false);
        List<String> rows = new ArrayList<>();
        for (Object row : grep.grepFile(file.toFile())) {
            rows.add(String.join(":", (String[]) row));
        }
        assertEquals(List.of("83334:plot line", "83335:last plot"), rows);
    }

    private static AbstractButton find(Container window) {
        for (AbstractButton b : all(window, AbstractButton.class, new ArrayList<>())) {
            if (FindFiles.sRes.getString("button.Find").equals(b.getText())) {
                return b;
            }
        }
        throw new AssertionError("no Find button");
    }

    private static JComboBox combo(Container window, String name) {
        return component(window, JComboBox.class, name);
    }

    private static <T extends Component> T component(Container window, Class<T> type, String name) {
        for (T c : all(window, type, new ArrayList<>())) {
            if (name.equals(c.getName())) {
                return c;
            }
        }
        return null;
    }

    private static <T> List<T> all(Container parent, Class<T> type, List<T> out) {
        for (Component c : parent.getComponents()) {
            if (type.isInstance(c)) {
                out.add(type.cast(c));
            }
            if (c instanceof Container) {
                all((Container) c, type, out);
            }
        }
        return out;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }
}
