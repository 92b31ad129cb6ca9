package com.mathworks.toolbox.distcomp.admincenter;

import com.mathworks.toolbox.distcomp.control.RunCommandListener;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.Predicate;
import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Job: with the cluster service's command listener running on this machine at the session's base port,
 * the host row of localhost shows the status the listener answers: unknown, with its error (no activation
 * system runs at base port + 3) as the status's tool tip; the host's Properties show its details.
 */
class HostServiceStatusTest {

    @Test
    void hostRowShowsTheListenersAnswer(@TempDir Path dir) throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        int base = port - 2;
        Process listener = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "--add-opens", "java.base/java.text=ALL-UNNAMED", "-Djava.library.path=" + System.getProperty("java.library.path"),
                "--patch-module", "java.rmi=" + new File("target/patch/java.rmi").getAbsolutePath(),
                "--add-exports", "java.rmi/java.rmi.activation=ALL-UNNAMED", "-cp", System.getProperty("java.class.path"),
                "-Dcom.mathworks.toolbox.distcomp.hostname=localhost", "-Dcom.mathworks.toolbox.distcomp.base_port=" + base,
                RunCommandListener.class.getName(), Integer.toString(port))
                .redirectErrorStream(true).redirectOutput(dir.resolve("listener.out").toFile()).start();
        try {
            for (int i = 0; i < 100 && !Files.readString(dir.resolve("listener.out")).contains("Listening"); i++) Thread.sleep(100);
            System.setProperty("prefdir", dir.resolve("prefs").toString()); // a new session, not the user's
            AdminCenter.main(new String[0]);
            JFrame frame = (JFrame) await(w -> w instanceof JFrame && "Admin Center".equals(((JFrame) w).getTitle()));
            for (Window w : Window.getWindows()) if (w instanceof Dialog && w.isShowing()) SwingUtilities.invokeAndWait(w::dispose);

            click(menuItem(frame, "File", "Change Base Port..."));
            Dialog baseport = (Dialog) await(w -> w instanceof Dialog && "Change Base Port".equals(((Dialog) w).getTitle()));
            AbstractButton useDefault = find(baseport, AbstractButton.class, b -> "defaultCheckbox".equals(b.getName()));
            SwingUtilities.invokeAndWait(useDefault::doClick);
            JTextField value = find(baseport, JTextField.class, f -> "valueField".equals(f.getName()));
            SwingUtilities.invokeAndWait(() -> value.setText(Integer.toString(base)));
            click(find(baseport, AbstractButton.class, b -> "okayButton".equals(b.getName())));
            for (int i = 0; i < 100 && baseport.isShowing(); i++) Thread.sleep(100);

            click(find(frame, AbstractButton.class, b -> "Add or Find".equals(b.getText())));
            Dialog add = (Dialog) await(w -> w instanceof Dialog && "Add or Find Hosts".equals(((Dialog) w).getTitle()));
            JTextArea hosts = find(add, JTextArea.class, t -> true);
            SwingUtilities.invokeAndWait(() -> hosts.setText("localhost"));
            click(find(add, AbstractButton.class, b -> "OK".equals(b.getText())));
            JTable table = find(frame, JTable.class, t -> true);
            String tip = "";
            for (int i = 0; i < 1500 && !tip.contains("reported the following error"); i++) {
                Thread.sleep(100);
                StringBuilder cells = new StringBuilder();
                SwingUtilities.invokeAndWait(() -> {
                    if (table.getRowCount() == 1) for (int c = 0; c < table.getColumnCount(); c++) {
                        Component cell = table.prepareRenderer(table.getCellRenderer(0, c), 0, c);
                        if (cell instanceof JLabel) cells.append(((JLabel) cell).getText()).append('|').append(((JLabel) cell).getToolTipText()).append('|');
                    }
                });
                tip = cells.toString();
            }
            assertTrue(tip.contains("|Unknown|The cluster service on the host localhost reported the following error:"), tip);
            assertTrue(tip.contains("The cluster service is not running on the host localhost (activation system port " + (base + 3) + ")."), tip);
            assertTrue(Files.readString(dir.resolve("listener.out")).contains("Retrieving the node status."));

            SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(0, 0));
            click(menuItem(frame, "Hosts", "Properties"));
            Dialog details = (Dialog) await(w -> w instanceof Dialog && ((Dialog) w).getTitle().startsWith("Details of Host "));
            String shown = find(details, JTextComponent.class, t -> true).getText();
            assertTrue(shown.contains("Cluster service hostname") && shown.contains("localhost"), shown);
        } finally {
            listener.destroy();
        }
    }

    private static AbstractButton menuItem(JFrame frame, String menu, String item) throws Exception {
        AbstractButton[] found = new AbstractButton[1];
        SwingUtilities.invokeAndWait(() -> {
            for (int m = 0; m < frame.getJMenuBar().getMenuCount(); m++) {
                JMenu each = frame.getJMenuBar().getMenu(m);
                if (menu.equals(each.getText())) for (int i = 0; i < each.getItemCount(); i++)
                    if (each.getItem(i) != null && item.equals(each.getItem(i).getText())) found[0] = each.getItem(i);
            }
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
