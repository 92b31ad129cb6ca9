package com.mathworks.toolbox.distcomp.configui;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeParallelConfigurations;
import com.mathworks.toolbox.distcomp.configurations.ConfigSection;
import com.mathworks.toolbox.distcomp.configurations.Configuration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Job: the configurations manager opens on the engine's configurations (the local one, the
 * default); File > New > jobmanager creates one, which the table lists; Edit > Delete, confirmed,
 * removes it from the engine and the table; File > Export writes a configuration's lists as their items, and
 * File > Import of that file adds it again under a free name.
 */
class ConfigurationManagerTest {

    @Test
    void managerListsCreatesAndDeletesConfigurations(@TempDir Path dir) throws Exception {
        NativeParallelConfigurations.reset();
        ConfigurationManagerUI.main(new String[0]);
        JTable table = waitFor(() -> find(JTable.class, "ConfigTable"));
        waitUntil(table, Arrays.asList("local"));

        SwingUtilities.invokeAndWait(() -> {
            JMenu file = ((JMenuBar) find(JMenuBar.class, null)).getMenu(0);
            JMenu newMenu = (JMenu) file.getMenuComponent(0);
            for (MenuListener l : newMenu.getMenuListeners()) {
                l.menuSelected(new MenuEvent(newMenu));
            }
            for (Component item : newMenu.getMenuComponents()) {
                if ("Job manager".equals(((JMenuItem) item).getText())) {
                    ((JMenuItem) item).doClick();
                }
            }
        });
        waitUntil(table, Arrays.asList("jobmanagerconfig1", "local"));
        assertEquals(Arrays.asList("local", "jobmanagerconfig1"), Arrays.asList(NativeParallelConfigurations.names()));
        closeDialogs();

        SwingUtilities.invokeAndWait(() -> {
            int row = names(table).indexOf("jobmanagerconfig1");
            table.getSelectionModel().setSelectionInterval(row, row);
        });
        answerYesWhenAsked();
        SwingUtilities.invokeLater(() -> {
            JMenu edit = ((JMenuBar) find(JMenuBar.class, null)).getMenu(1);
            edit.getItem(0).doClick();
        });
        waitUntil(table, Arrays.asList("local"));
        assertEquals(Arrays.asList("local"), Arrays.asList(NativeParallelConfigurations.names()));

        // File > Export of local, whose jobs send two files: the exported file lists them.
        Configuration local = (Configuration) Matlab.mtFeval("distcomp.configuration.getJavaReference", new Object[] {"local"}, 1);
        ((ConfigSection) local.getjob()).setJavaValue("FileDependencies", new String[] {"setup.m", "data.mat"});
        SwingUtilities.invokeAndWait(() -> table.getSelectionModel().setSelectionInterval(0, 0));
        SwingUtilities.invokeLater(() -> {
            JMenu file = ((JMenuBar) find(JMenuBar.class, null)).getMenu(0);
            for (int i = 0; i < file.getItemCount(); i++) {
                if (file.getItem(i) != null && "Export...".equals(file.getItem(i).getText())) {
                    file.getItem(i).doClick();
                }
            }
        });
        JFileChooser chooser = waitFor(() -> find(JFileChooser.class, null));
        assertNotNull(chooser);
        File exported = dir.resolve("local.mat").toFile();
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(exported);
            chooser.approveSelection();
        });
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < 100 && !lines.contains("job.FileDependencies = setup.m, data.mat"); i++) {
            Thread.sleep(100);
            if (exported.exists()) {
                lines = Files.readAllLines(exported.toPath());
            }
        }
        assertTrue(lines.contains("job.FileDependencies = setup.m, data.mat"), lines.toString());
        assertTrue(lines.contains("job.PathDependencies = "), lines.toString());

        // File > Import... of that file lists it under a free name, with its values.
        SwingUtilities.invokeLater(() -> {
            JMenu file = ((JMenuBar) find(JMenuBar.class, null)).getMenu(0);
            for (int i = 0; i < file.getItemCount(); i++) {
                if (file.getItem(i) != null && "Import...".equals(file.getItem(i).getText())) {
                    file.getItem(i).doClick();
                }
            }
        });
        JFileChooser opener = waitFor(() -> find(JFileChooser.class, null));
        SwingUtilities.invokeAndWait(() -> {
            opener.setSelectedFile(exported);
            opener.approveSelection();
        });
        waitUntil(table, Arrays.asList("local", "local1"));
        Configuration imported = (Configuration) Matlab.mtFeval("distcomp.configuration.getJavaReference", new Object[] {"local1"}, 1);
        assertEquals(Arrays.asList("setup.m", "data.mat"),
                Arrays.asList((String[]) ((ConfigSection) imported.getjob()).getJavaValue("FileDependencies")));
    }

    private interface Lookup {
        Object get() throws Exception;
    }

    private static <T> T waitFor(Lookup lookup) throws Exception {
        for (int i = 0; i < 100; i++) {
            Object[] found = new Object[1];
            SwingUtilities.invokeAndWait(() -> {
                try {
                    found[0] = lookup.get();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            if (found[0] != null) {
                @SuppressWarnings("unchecked")
                T t = (T) found[0];
                return t;
            }
            Thread.sleep(100);
        }
        return null;
    }

    /** Waits until the table lists the expected names (in name order). */
    private static void waitUntil(JTable table, List<String> expected) throws Exception {
        assertNotNull(table);
        List<String> seen = new ArrayList<>();
        for (int i = 0; i < 100 && !seen.equals(expected); i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> {
                seen.clear();
                seen.addAll(names(table));
                seen.sort(null);
            });
        }
        assertEquals(expected, seen);
    }

    private static List<String> names(JTable table) {
        List<String> names = new ArrayList<>();
        for (int row = 0; row < table.getRowCount(); row++) {
            names.add((String) table.getModel().getValueAt(row, ConfigurationTableModel.ConfigTableCols.CONFIG_NAME_COL.ordinal()));
        }
        return names;
    }

    /** Closes the property dialog that a new configuration opens, if the engine gave one. */
    private static void closeDialogs() throws Exception {
        Thread.sleep(500);
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    w.dispose();
                }
            }
        });
    }

    /** Presses Yes in the confirmation that Delete asks. */
    private static void answerYesWhenAsked() {
        Thread t = new Thread(() -> {
            for (int i = 0; i < 100; i++) {
                try {
                    Thread.sleep(100);
                    boolean[] done = new boolean[1];
                    SwingUtilities.invokeAndWait(() -> {
                        for (Window w : Window.getWindows()) {
                            JOptionPane pane = w.isShowing() ? firstOf(JOptionPane.class, w) : null;
                            AbstractButton yes = pane == null ? null : yesButton(pane);
                            if (yes != null) {
                                yes.doClick();
                                done[0] = true;
                            }
                        }
                    });
                    if (done[0]) {
                        return;
                    }
                } catch (Exception e) {
                    return;
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    private static AbstractButton yesButton(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && UIManagerText.YES.equals(((AbstractButton) child).getText())) {
                return (AbstractButton) child;
            }
            if (child instanceof Container) {
                AbstractButton b = yesButton((Container) child);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    private static final class UIManagerText {
        static final String YES = javax.swing.UIManager.getString("OptionPane.yesButtonText");
    }

    @SuppressWarnings("unchecked")
    private static Object find(Class<? extends Component> type, String name) {
        for (Window w : Window.getWindows()) {
            if (w.isShowing()) {
                Component c = firstOf((Class<Component>) type, w);
                if (c != null && (name == null || name.equals(c.getName()))) {
                    return c;
                }
            }
        }
        return null;
    }

    private static <T> T firstOf(Class<T> type, Component c) {
        if (type.isInstance(c)) {
            return type.cast(c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T found = firstOf(type, child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
