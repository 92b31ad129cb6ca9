package com.mathworks.mlwidgets.mlservices.scc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mde.filebrowser.FileBrowser;
import com.mathworks.mde.filebrowser.FileView;
import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Source control in the Current Directory (run under Xvfb): with a system chosen in the
 * preferences panel, the file's context menu Source Control > Check In runs checkin on the file;
 * with None chosen again (stored as "none" on Unix) its items are disabled.
 */
class SourceControlMenuJobTest {

    @Test
    void checkInRunsOnTheSelectedFileOnlyWhileASystemIsChosen(@TempDir Path dir, @TempDir Path prefs) throws Exception {
        Files.writeString(dir.resolve("alpha.m"), "x = 1;\n");
        System.setProperty("user.dir", dir.toString());
        System.setProperty("prefdir", prefs.toString());
        HostLauncher.startEngine();
        MLDesktop.getInstance().initMainFrame(false, false, false);
        choose("RCS");

        FileBrowser.invoke();
        JTable[] table = new JTable[1];
        for (int i = 0; i < 100 && (table[0] == null || table[0].getRowCount() != 1); i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> table[0] = find(FileView.getFileView(), JTable.class));
        }
        SwingUtilities.invokeAndWait(() -> {
            table[0].setRowSelectionInterval(0, 0);
            Rectangle cell = table[0].getCellRect(0, 0, true);
            table[0].dispatchEvent(new MouseEvent(table[0], MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                InputEvent.BUTTON3_DOWN_MASK, cell.x + 5, cell.y + 5, 1, true, MouseEvent.BUTTON3));
        });
        JMenu[] menu = new JMenu[1];
        for (int i = 0; i < 50 && menu[0] == null; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    JMenu m = named(w, "SourceControlMenu");
                    if (m != null && m.isShowing()) {
                        menu[0] = m;
                    }
                }
            });
        }
        assertNotNull(menu[0], "the context menu has no Source Control menu");
        JMenuItem checkIn = item(menu[0], "checkin");
        SwingUtilities.invokeAndWait(() -> menu[0].setSelected(true));
        assertTrue(checkIn.isEnabled());
        SwingUtilities.invokeAndWait(checkIn::doClick);
        String expected = "checkin({'" + dir.toRealPath() + "/alpha.m'})";
        String plain = "checkin({'" + dir + "/alpha.m'})";
        boolean ran = false;
        for (int i = 0; i < 100 && !ran; i++) {
            Thread.sleep(100);
            synchronized (NativeMatlab.evaluated()) {
                ran = NativeMatlab.evaluated().stream().anyMatch(s -> s.contains(expected) || s.contains(plain));
            }
        }
        assertTrue(ran, "checkin did not reach the engine: " + NativeMatlab.evaluated());

        choose("None");
        for (int i = 0; i < 50 && checkIn.isEnabled(); i++) {
            Thread.sleep(100);
        }
        assertFalse(checkIn.isEnabled());
    }

    @Test
    void closingTheDialogAfterAnOkOnTheSameBuilderCancels() throws Exception {
        SccDialogBuilder builder = new SccDialogBuilder();
        assertEquals(SccDialogBuilder.OK, show(builder, dialog -> dialog.getRootPane().getDefaultButton().doClick()));
        assertEquals(SccDialogBuilder.CANCEL,
            show(builder, dialog -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING))));
    }

    /** Shows the builder's Get dialog, acts on it once it has opened, and returns showDialog's result. */
    private static int show(SccDialogBuilder builder, Consumer<JDialog> act) throws Exception {
        BlockingQueue<JDialog> opened = new LinkedBlockingQueue<>();
        AWTEventListener listener = e -> {
            if (e.getID() == WindowEvent.WINDOW_OPENED && e.getSource() instanceof JDialog) {
                opened.add((JDialog) e.getSource());
            }
        };
        Toolkit.getDefaultToolkit().addAWTEventListener(listener, AWTEvent.WINDOW_EVENT_MASK);
        try {
            CompletableFuture<Integer> result = new CompletableFuture<>();
            SwingUtilities.invokeLater(() -> result.complete(builder.showDialog("GET", new String[] {"alpha.m"}, 0)));
            JDialog dialog = opened.poll(20, TimeUnit.SECONDS);
            assertNotNull(dialog, "the dialog did not open");
            SwingUtilities.invokeAndWait(() -> act.accept(dialog));
            return result.get(20, TimeUnit.SECONDS);
        } finally {
            Toolkit.getDefaultToolkit().removeAWTEventListener(listener);
        }
    }

    /** File > Preferences > Source Control: pick the system, OK. */
    private static void choose(String system) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            Container panel = SccPrefsPanel.createPrefsPanel();
            JComboBox<?> combo = find(panel, JComboBox.class);
            combo.setSelectedItem(system);
            SccPrefsPanel.commitPrefsChanges(true);
        });
    }

    private static JMenuItem item(JMenu menu, String name) {
        for (int i = 0; i < menu.getItemCount(); i++) {
            if (menu.getItem(i) != null && name.equals(menu.getItem(i).getName())) {
                return menu.getItem(i);
            }
        }
        return null;
    }

    private static JMenu named(Container parent, String name) {
        for (Component c : parent.getComponents()) {
            if (c instanceof JMenu && name.equals(c.getName())) {
                return (JMenu) c;
            }
            if (c instanceof Container) {
                JMenu found = named((Container) c, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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
}
