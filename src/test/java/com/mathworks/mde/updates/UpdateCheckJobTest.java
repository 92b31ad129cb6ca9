package com.mathworks.mde.updates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mde.desk.MLDesktop;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.stream.Stream;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Help > Check for Updates (run under Xvfb): the dialog asks the engine for the installed
 * products (ver) and lists them (the sample product of an installation that holds it); Check for Updates calls the vendor's product list, which this
 * machine cannot reach, and the dialog says so.
 */
class UpdateCheckJobTest {

    @Test
    void checkForUpdatesRunsToTheVendorCallAndReportsItsFailure(@TempDir Path prefs) throws Exception {
        // an installation with the sample product
        Path root = prefs.resolve("root");
        for (Path from : new Path[] {Paths.get("target/classes/host-root"), Paths.get("examples/helpdoc")}) {
            try (Stream<Path> paths = Files.walk(from)) {
                for (Path p : (Iterable<Path>) paths::iterator) {
                    Path target = root.resolve(from.relativize(p).toString());
                    if (!Files.isDirectory(target)) {
                        Files.copy(p, target);
                    }
                }
            }
        }
        System.setProperty("host.root", root.toString());
        System.setProperty("prefdir", prefs.resolve("prefs").toString());
        HostLauncher.startEngine();
        MLDesktop.getInstance().initMainFrame(false, false, false);

        AbstractButton[] menuItem = new AbstractButton[1];
        SwingUtilities.invokeAndWait(() -> {
            JMenuBar bar = ((JFrame) MLDesktop.getInstance().getMainFrame()).getJMenuBar();
            for (int i = 0; i < bar.getMenuCount(); i++) {
                JMenu menu = bar.getMenu(i);
                for (int j = 0; menu != null && j < menu.getItemCount(); j++) {
                    if (menu.getItem(j) != null && "CheckForUpdatesMenuItem".equals(menu.getItem(j).getName())) {
                        menuItem[0] = menu.getItem(j);
                    }
                }
            }
        });
        assertNotNull(menuItem[0], "no Check for Updates in the menus");
        SwingUtilities.invokeLater(menuItem[0]::doClick);

        AbstractButton check = null;
        for (int i = 0; i < 100 && check == null; i++) {
            Thread.sleep(100);
            Window dialog = showing("check_for_updates_dialog");
            check = dialog == null ? null : onEdt(() -> button(dialog, "Check for Updates"));
        }
        assertNotNull(check, "the Check for Updates dialog did not open");
        assertTrue(NativeMatlab.evaluated().contains("ver"), "the installed products were not asked for");
        JTable[] products = new JTable[1];
        SwingUtilities.invokeAndWait(() -> products[0] = find(showing("check_for_updates_dialog"), JTable.class));
        assertEquals(1, products[0].getRowCount());
        assertEquals("Demo Toolbox", products[0].getValueAt(0, 0));
        SwingUtilities.invokeLater(check::doClick);

        JOptionPane message = null;
        for (int i = 0; i < 300 && message == null; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && onEdt(() -> find(w, JOptionPane.class)) != null) {
                    message = onEdt(() -> find(w, JOptionPane.class));
                }
            }
        }
        assertNotNull(message, "no message after the check");
        assertTrue(String.valueOf(message.getMessage()).contains("could not be read"), String.valueOf(message.getMessage()));
    }

    private static Window showing(String name) {
        for (Window w : Window.getWindows()) {
            if (w.isShowing() && name.equals(w.getName())) {
                return w;
            }
        }
        return null;
    }

    private static AbstractButton button(Container parent, String name) {
        for (Component c : parent.getComponents()) {
            if (c instanceof AbstractButton && name.equals(c.getName())) {
                return (AbstractButton) c;
            }
            if (c instanceof Container) {
                AbstractButton found = button((Container) c, name);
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

    private static <T> T onEdt(Callable<T> read) throws Exception {
        FutureTask<T> task = new FutureTask<T>(read);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }
}
