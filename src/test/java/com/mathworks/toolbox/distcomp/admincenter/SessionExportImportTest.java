package com.mathworks.toolbox.distcomp.admincenter;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.Predicate;
import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Job: under the Motif look that the Admin Center sets, File > Export... opens its file dialog and
 * writes the session (its host) to the .mdcs file typed in; after File > New Session, File > Import...
 * of that file brings the host back.
 */
class SessionExportImportTest {

    @Test
    void exportWritesTheSessionAndImportReadsItBack(@TempDir Path dir) throws Exception {
        System.setProperty("prefdir", dir.resolve("prefs").toString()); // a new session, not the user's
        AdminCenter.main(new String[0]);
        JFrame frame = (JFrame) await(w -> w instanceof JFrame && "Admin Center".equals(((JFrame) w).getTitle()));
        for (Window w : Window.getWindows()) if (w instanceof Dialog && w.isShowing()) SwingUtilities.invokeAndWait(w::dispose);
        click(find(frame, AbstractButton.class, b -> "Add or Find".equals(b.getText())));
        Dialog add = (Dialog) await(w -> w instanceof Dialog && "Add or Find Hosts".equals(((Dialog) w).getTitle()));
        JTextArea hosts = find(add, JTextArea.class, t -> true);
        SwingUtilities.invokeAndWait(() -> hosts.setText("localhost"));
        click(find(add, AbstractButton.class, b -> "OK".equals(b.getText())));
        JTable table = find(frame, JTable.class, t -> true);
        awaitRows(table, 1);
        for (Window w : Window.getWindows()) if (w instanceof Dialog && w.isShowing()) SwingUtilities.invokeAndWait(w::dispose);

        Path session = dir.resolve("cluster.mdcs");
        choose(frame, "Export...", "Export Session", dir.resolve("cluster").toString(), "Export");
        for (int i = 0; i < 100 && !Files.exists(session); i++) Thread.sleep(100);
        assertTrue(Files.size(session) > 0);

        click(menuItem(frame, "New Session"));
        Dialog newSession = (Dialog) await(w -> w instanceof Dialog && "newSessionDialog".equals(w.getName()));
        click(find(newSession, AbstractButton.class, b -> "okayButton".equals(b.getName())));
        awaitRows(table, 0);

        choose(frame, "Import...", "Import Session", session.toString(), "Import");
        awaitRows(table, 1);
        String[] host = new String[1];
        SwingUtilities.invokeAndWait(() -> host[0] = ((JLabel) table.prepareRenderer(table.getCellRenderer(0, 0), 0, 0)).getText());
        assertEquals("localhost", host[0]);
    }

    @Test
    void aPreferenceNotWrittenIsWrittenWhenSavedAgain(@TempDir Path dir) throws Exception {
        System.setProperty("prefdir", dir.toString());
        PersistenceManager manager = new PersistenceManager();
        manager.getPref("UPDATE_FREQ");
        // A folder with a file in it where the prefs file goes: writing the preference fails.
        Path prefs = dir.resolve("admincenter").resolve("prefs");
        Files.createDirectories(prefs.resolve("in"));
        assertThrows(PersistenceManager.PersistenceException.class, () -> manager.savePref("UPDATE_FREQ", 30));
        Files.delete(prefs.resolve("in"));
        Files.delete(prefs);
        manager.savePref("UPDATE_FREQ", 30);
        assertEquals(30, new PersistenceManager().getPref("UPDATE_FREQ"));
    }

    /** Opens the file dialog of the File menu's item, types the file name and presses the approve button. */
    private static void choose(JFrame frame, String item, String title, String file, String approve) throws Exception {
        click(menuItem(frame, item));
        Dialog dialog = (Dialog) await(w -> w instanceof Dialog && title.equals(((Dialog) w).getTitle()));
        List<JTextField> fields = new ArrayList<>();
        find(dialog, JTextField.class, f -> !fields.add(f));
        SwingUtilities.invokeAndWait(() -> fields.get(fields.size() - 1).setText(file));
        click(find(dialog, AbstractButton.class, b -> approve.equals(b.getText())));
    }

    private static void awaitRows(JTable table, int rows) throws Exception {
        int[] n = {-1};
        for (int i = 0; i < 600 && n[0] != rows; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> n[0] = table.getRowCount());
        }
        assertEquals(rows, n[0]);
    }

    private static AbstractButton menuItem(JFrame frame, String item) throws Exception {
        AbstractButton[] found = new AbstractButton[1];
        SwingUtilities.invokeAndWait(() -> {
            JMenu file = frame.getJMenuBar().getMenu(0);
            for (int i = 0; i < file.getItemCount(); i++)
                if (file.getItem(i) != null && item.equals(file.getItem(i).getText())) found[0] = file.getItem(i);
        });
        return found[0];
    }

    private static void click(AbstractButton b) {
        SwingUtilities.invokeLater(b::doClick);
    }

    private static Window await(Predicate<Window> p) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            for (Window w : Window.getWindows()) if (w.isShowing() && p.test(w)) return w;
            Thread.sleep(100);
        }
        throw new AssertionError("no such window");
    }

    private static <T> T find(Component c, Class<T> type, Predicate<T> p) {
        if (!SwingUtilities.isEventDispatchThread()) return onEdt(() -> find(c, type, p));
        if (type.isInstance(c) && p.test(type.cast(c))) return type.cast(c);
        if (c instanceof Container) for (Component child : ((Container) c).getComponents()) {
            T found = find(child, type, p);
            if (found != null) return found;
        }
        return null;
    }

    private static <T> T onEdt(Callable<T> read) {
        FutureTask<T> task = new FutureTask<T>(read);
        try {
            SwingUtilities.invokeAndWait(task);
            return task.get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
