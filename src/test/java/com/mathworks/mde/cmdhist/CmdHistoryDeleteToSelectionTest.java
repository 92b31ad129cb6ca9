package com.mathworks.mde.cmdhist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.mde.desk.MLDesktop;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;
import javax.swing.AbstractButton;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Command History (run under Xvfb): Delete to Selection, from the history's right-click menu,
 * removes the commands before the selected one and the earlier sessions; the history saved on exit
 * holds what the window still lists, the selected command's date line included. Profile Code with
 * nothing selected turns profiling on and opens the profile viewer.
 */
class CmdHistoryDeleteToSelectionTest {

    @Test
    void theSavedHistoryLosesWhatTheWindowLoses(@TempDir Path prefs) throws Exception {
        Files.writeString(prefs.resolve("history.m"), "%-- one --%\na=1\n%-- two --%\nb=2\nc=3\nd=4\n");
        System.setProperty("prefdir", prefs.toString());
        HostLauncher.startEngine();
        MLDesktop desktop = MLDesktop.getInstance();
        desktop.initMainFrame(false, false, false);
        SwingUtilities.invokeAndWait(() -> desktop.showClient("Command History"));
        JTree tree = (JTree) waitForTree(CmdHistoryWindow.getInstance());
        waitFor(() -> onEdt(() -> rows(tree)).startsWith("%-- one --%|a=1|%-- two --%|b=2|c=3|d=4"));

        // right-click on c=3, Delete to Selection, Yes
        SwingUtilities.invokeAndWait(() -> {
            tree.setSelectionRow(4);
            Rectangle row = tree.getRowBounds(4);
            tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
                row.x + 2, row.y + 2, 1, true, MouseEvent.BUTTON3));
        });
        AbstractButton[] item = new AbstractButton[1];
        waitFor(() -> (item[0] = onEdt(() -> menuItem("Delete to Selection"))) != null);
        SwingUtilities.invokeLater(item[0]::doClick);
        AbstractButton[] yes = new AbstractButton[1];
        waitFor(() -> (yes[0] = onEdt(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof Dialog && w.isShowing()) {
                    return button(w, "Yes");
                }
            }
            return null;
        })) != null);
        SwingUtilities.invokeAndWait(yes[0]::doClick);
        waitFor(() -> onEdt(() -> rows(tree)).startsWith("%-- two --%|c=3|d=4|%-- "));
        String shown = onEdt(() -> rows(tree));

        desktop.close();
        List<String> saved = Files.readAllLines(prefs.resolve("history.m"));
        assertEquals(shown, String.join("|", saved));
    }

    @Test
    void profileCodeWithNothingSelectedTurnsProfilingOnAndOpensTheViewer(@TempDir Path prefs) throws Exception {
        System.setProperty("prefdir", prefs.toString());
        HostLauncher.startEngine();
        MLDesktop desktop = MLDesktop.getInstance();
        desktop.initMainFrame(false, false, false);
        SwingUtilities.invokeAndWait(() -> desktop.showClient("Command History"));
        JTree tree = (JTree) waitForTree(CmdHistoryWindow.getInstance());
        waitFor(() -> onEdt(() -> tree.getRowCount()) > 0);

        // nothing selected, right-click, Profile Code
        SwingUtilities.invokeAndWait(() -> {
            tree.clearSelection();
            tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
                2, tree.getHeight() - 2, 1, true, MouseEvent.BUTTON3));
        });
        AbstractButton[] item = new AbstractButton[1];
        waitFor(() -> (item[0] = onEdt(() -> menuItem("Profile Code"))) != null);
        SwingUtilities.invokeLater(item[0]::doClick);
        waitFor(() -> onEdt(() -> rows(tree)).endsWith("|profile on|profile viewer"));
        desktop.close();
    }

    private static AbstractButton menuItem(String text) {
        for (MenuElement element : MenuSelectionManager.defaultManager().getSelectedPath()) {
            for (MenuElement child : element.getSubElements()) {
                if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
                    return (AbstractButton) child;
                }
            }
        }
        return null;
    }

    private static AbstractButton button(Container parent, String text) {
        for (Component c : parent.getComponents()) {
            if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
                return (AbstractButton) c;
            }
            AbstractButton found = c instanceof Container ? button((Container) c, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The visible rows of the history tree, joined with "|". */
    private static String rows(JTree tree) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < tree.getRowCount(); i++) {
            rows.append(i == 0 ? "" : "|").append(tree.getPathForRow(i).getLastPathComponent());
        }
        return rows.toString();
    }

    private static Component waitForTree(Container window) throws Exception {
        Component[] tree = new Component[1];
        waitFor(() -> (tree[0] = onEdt(() -> find(window))) != null);
        return tree[0];
    }

    private static Component find(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof JTree) {
                return child;
            }
            Component found = child instanceof Container ? find((Container) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private interface EdtCall<T> {
        T call() throws Exception;
    }

    private static <T> T onEdt(EdtCall<T> call) {
        Object[] result = new Object[1];
        try {
            SwingUtilities.invokeAndWait(() -> {
                try {
                    result[0] = call.call();
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            });
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        @SuppressWarnings("unchecked")
        T t = (T) result[0];
        return t;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }
}
