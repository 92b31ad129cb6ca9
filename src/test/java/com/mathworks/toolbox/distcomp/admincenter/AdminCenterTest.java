package com.mathworks.toolbox.distcomp.admincenter;

import org.junit.jupiter.api.Test;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Job: the Admin Center opens with its hosts, job managers and workers panes and their tables; Add or
 * Find with localhost adds its host row (no cluster service runs here, so its status is unknown), and
 * its connectivity tests run and show their results.
 */
class AdminCenterTest {

    @Test
    void adminCenterOpensAndAddsAHost() throws Exception {
        AdminCenter.main(new String[0]);
        Frame frame = null;
        for (int i = 0; i < 150 && frame == null; i++) {
            Thread.sleep(100);
            for (Frame f : Frame.getFrames()) if (f.isShowing() && "Admin Center".equals(f.getTitle())) frame = f;
        }
        assertNotNull(frame);
        StringBuilder texts = new StringBuilder();
        Frame shown = frame;
        SwingUtilities.invokeAndWait(() -> collect(shown, texts));
        for (String expected : new String[] {"|Hosts|", "|Job Managers|", "|Workers|", "|Add or Find|", "|Hostname|"}) {
            assertTrue(texts.toString().contains(expected), texts.toString());
        }

        // The welcome dialog names the menu item as the menu shows it.
        Window intro = null;
        for (int i = 0; i < 100 && intro == null; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) if (w.isShowing() && "introDialog".equals(w.getName())) intro = w;
        }
        assertNotNull(intro);
        StringBuilder welcome = new StringBuilder();
        Window introShown = intro;
        SwingUtilities.invokeAndWait(() -> collect(introShown, welcome));
        assertTrue(welcome.toString().contains("use File > Import...</html>"), welcome.toString());
        for (Window w : Window.getWindows()) if (w instanceof Dialog && w.isShowing()) SwingUtilities.invokeAndWait(w::dispose);
        AbstractButton add = find(frame, AbstractButton.class, "Add or Find");
        SwingUtilities.invokeLater(add::doClick);
        Dialog dialog = null;
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) if (w instanceof Dialog && w.isShowing() && "Add or Find Hosts".equals(((Dialog) w).getTitle())) dialog = (Dialog) w;
        }
        assertNotNull(dialog);
        JTextArea hosts = find(dialog, JTextArea.class, null);
        SwingUtilities.invokeAndWait(() -> hosts.setText("localhost"));
        AbstractButton ok = find(dialog, AbstractButton.class, "OK");
        SwingUtilities.invokeLater(ok::doClick);
        JTable hostTable = find(frame, JTable.class, null);
        String row = "";
        for (int i = 0; i < 600 && row.isEmpty(); i++) {
            Thread.sleep(100);
            StringBuilder cells = new StringBuilder();
            SwingUtilities.invokeAndWait(() -> {
                if (hostTable.getRowCount() == 1) for (int c = 0; c < hostTable.getColumnCount(); c++) {
                    Component cell = hostTable.prepareRenderer(hostTable.getCellRenderer(0, c), 0, c);
                    cells.append(cell instanceof JLabel ? ((JLabel) cell).getText() : hostTable.getValueAt(0, c)).append('|');
                }
            });
            row = cells.toString();
        }
        assertTrue(row.contains("localhost") && row.contains("Unknown"), row);

        // Test Connectivity on the host, then Run: the results table has the host's row.
        SwingUtilities.invokeAndWait(() -> hostTable.setRowSelectionInterval(0, 0));
        AbstractButton test = find(frame, AbstractButton.class, "Test Connectivity");
        SwingUtilities.invokeLater(test::doClick);
        Dialog results = null;
        for (int i = 0; i < 300 && results == null; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) if (w instanceof Dialog && w.isShowing() && "Connectivity Test Results".equals(((Dialog) w).getTitle())) results = (Dialog) w;
        }
        assertNotNull(results);
        AbstractButton run = find(results, AbstractButton.class, "Run");
        SwingUtilities.invokeLater(run::doClick);
        JTable resultsTable = null;
        for (int i = 0; i < 600 && (resultsTable == null || resultsTable.getRowCount() != 1); i++) {
            Thread.sleep(100);
            resultsTable = find(results, JTable.class, null);
        }
        assertNotNull(resultsTable);
        assertEquals("localhost", String.valueOf(resultsTable.getValueAt(0, 0)));
    }

    private static <T> T find(Component c, Class<T> type, String text) {
        if (!SwingUtilities.isEventDispatchThread()) return onEdt(() -> find(c, type, text));
        if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText()))) return type.cast(c);
        if (c instanceof Container) for (Component child : ((Container) c).getComponents()) {
            T found = find(child, type, text);
            if (found != null) return found;
        }
        return null;
    }

    private static void collect(Component c, StringBuilder texts) {
        if (c instanceof JLabel) texts.append('|').append(((JLabel) c).getText()).append('|');
        if (c instanceof AbstractButton) texts.append('|').append(((AbstractButton) c).getText()).append('|');
        if (c instanceof JTable) {
            JTable table = (JTable) c;
            for (int i = 0; i < table.getColumnCount(); i++) texts.append('|').append(table.getModel().getColumnName(i)).append('|');
        }
        if (c instanceof Container) for (Component child : ((Container) c).getComponents()) collect(child, texts);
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
