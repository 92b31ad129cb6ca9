package com.mathworks.toolbox.distcomp.configui.properties;

import com.mathworks.jmi.NativeParallelConfigurations;
import com.mathworks.toolbox.distcomp.configui.ConfigurationManagerUI;
import org.junit.jupiter.api.Test;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Job: File > New > jobmanager in the configurations manager opens the new configuration's
 * property dialog, laid out with its name field and its property tabs; a name another configuration
 * holds is refused with an error message, and a new name, confirmed with OK, renames the
 * configuration in the engine; File > Properties... reopens the dialog with the saved values.
 */
class PropertyDialogTest {

    @Test
    void newConfigurationOpensItsPropertyDialog() throws Exception {
        NativeParallelConfigurations.reset();
        ConfigurationManagerUI.main(new String[0]);
        JMenuBar bar = waitFor(JMenuBar.class, null);
        assertNotNull(bar);
        SwingUtilities.invokeAndWait(() -> {
            JMenu newMenu = (JMenu) bar.getMenu(0).getMenuComponent(0);
            for (MenuListener l : newMenu.getMenuListeners()) {
                l.menuSelected(new MenuEvent(newMenu));
            }
            for (Component item : newMenu.getMenuComponents()) {
                if ("Job manager".equals(((JMenuItem) item).getText())) {
                    ((JMenuItem) item).doClick();
                }
            }
        });
        PropertyDialog dialog = waitFor(PropertyDialog.class, null);
        assertNotNull(dialog, "the property dialog shows");
        JTabbedPane tabs = waitFor(JTabbedPane.class, dialog);
        assertNotNull(tabs);
        assertTrue(tabs.getTabCount() >= 3, "scheduler, job and task tabs");
        assertTrue(dialog.getTitle().endsWith("Job Manager"), dialog.getTitle());

        JTextField name = waitFor(JTextField.class, dialog);
        JButton ok = onEdt(() -> button(dialog, Res.sRes.getString("button.ok")));
        SwingUtilities.invokeAndWait(() -> name.setText("local"));
        SwingUtilities.invokeLater(ok::doClick);
        JOptionPane refused = waitFor(JOptionPane.class, dialog);
        assertNotNull(refused, "a taken name is refused");
        assertTrue(String.valueOf(refused.getMessage()).contains("already in use"), String.valueOf(refused.getMessage()));
        SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(refused).dispose());
        assertEquals(Arrays.asList("local", "jobmanagerconfig1"), Arrays.asList(NativeParallelConfigurations.names()));
        SwingUtilities.invokeAndWait(() -> {
            assertEquals("Name", name.getName());
            name.setText("mycluster");
            ok.doClick();
        });
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end
                && !Arrays.asList(NativeParallelConfigurations.names()).contains("mycluster")) {
            Thread.sleep(200);
        }
        assertEquals(Arrays.asList("local", "mycluster"), Arrays.asList(NativeParallelConfigurations.names()));

        // File > Properties... on the selected configuration reopens the dialog with the saved values.
        for (int i = 0; i < 100 && dialog.isShowing(); i++) {
            Thread.sleep(100);
        }
        SwingUtilities.invokeAndWait(() -> {
            JMenu file = bar.getMenu(0);
            for (int i = 0; i < file.getItemCount(); i++) {
                if (file.getItem(i) != null && "Properties...".equals(file.getItem(i).getText())) {
                    SwingUtilities.invokeLater(file.getItem(i)::doClick);
                }
            }
        });
        PropertyDialog reopened = waitFor(PropertyDialog.class, null);
        assertNotNull(reopened, "the property dialog reopens");
        JTextField reopenedName = waitFor(JTextField.class, reopened);
        SwingUtilities.invokeAndWait(() -> assertEquals("mycluster", reopenedName.getText()));
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    private static JButton button(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof JButton && text.equals(((JButton) child).getText())) {
                return (JButton) child;
            }
            JButton found = child instanceof Container ? button((Container) child, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static <T> T waitFor(Class<T> type, Window in) throws Exception {
        for (int i = 0; i < 100; i++) {
            Object[] found = new Object[1];
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : in == null ? Window.getWindows() : new Window[] {in}) {
                    if (found[0] == null && w.isShowing()) {
                        found[0] = firstOf(type, w);
                    }
                }
            });
            if (found[0] != null) {
                return type.cast(found[0]);
            }
            Thread.sleep(100);
        }
        return null;
    }

    private static Object firstOf(Class<?> type, Component c) {
        if (type.isInstance(c)) {
            return c;
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                Object found = firstOf(type, child);
                if (found != null) {
                    return found;
                }
            }
        }
        if (c instanceof Window) {
            for (Window owned : ((Window) c).getOwnedWindows()) {
                Object found = owned.isShowing() ? firstOf(type, owned) : null;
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
