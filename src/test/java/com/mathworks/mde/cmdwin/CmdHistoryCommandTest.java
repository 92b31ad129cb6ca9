package com.mathworks.mde.cmdwin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mde.cmdhist.CmdHistoryWindow;
import com.mathworks.mde.desk.MLDesktop;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Command History (run under Xvfb): the history pane of the started desktop lists an earlier
 * session's history.m and each command typed into the Command Window, which still gives a new
 * prompt; a double-click runs an entry again; closing the desktop (as the engine's exit does)
 * writes history.m with the last command.
 */
class CmdHistoryCommandTest {

    @Test
    void typedCommandsAreListedRunAgainAndSavedOnExit(@TempDir Path prefs) throws Exception {
        Files.writeString(prefs.resolve("history.m"), "%-- earlier --%\nx=1\n");
        System.setProperty("prefdir", prefs.toString());
        HostLauncher.startEngine();
        MLDesktop desktop = MLDesktop.getInstance();
        desktop.initMainFrame(false, false, false);
        CmdWinDocument doc = CmdWinDocument.getInstance();
        waitFor(() -> onEdt(() -> text(doc)).equals(">> ") && !CmdWinMLIF.isInitializing());
        SwingUtilities.invokeAndWait(() -> desktop.showClient("Command History"));
        JTree tree = (JTree) waitForTree(CmdHistoryWindow.getInstance());
        waitFor(() -> onEdt(() -> rows(tree)).startsWith("%-- earlier --%|x=1|%-- "));

        SwingUtilities.invokeAndWait(() -> desktop.showClient("Command Window"));
        type(XCmdWndView.getInstance(), "y=2\n");
        waitFor(() -> NativeMatlab.evaluated().contains("y=2\n"));
        waitFor(() -> onEdt(() -> text(doc)).equals(">> y=2\n>> "));
        waitFor(() -> onEdt(() -> rows(tree)).endsWith("|y=2"));

        SwingUtilities.invokeAndWait(() -> {
            Rectangle row = tree.getRowBounds(1);
            int x = row.x + 2;
            int y = row.y + row.height / 2;
            for (int click = 1; click <= 2; click++) {
                long when = System.currentTimeMillis();
                tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, when, InputEvent.BUTTON1_DOWN_MASK, x, y, click, false, MouseEvent.BUTTON1));
                tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_RELEASED, when, 0, x, y, click, false, MouseEvent.BUTTON1));
            }
        });
        waitFor(() -> onEdt(() -> text(doc)).equals(">> y=2\n>> x=1\n>> "));
        waitFor(() -> onEdt(() -> rows(tree)).endsWith("|y=2|x=1"));

        desktop.close();
        List<String> saved = Files.readAllLines(prefs.resolve("history.m"));
        assertEquals("x=1", saved.get(saved.size() - 1));
        assertEquals("y=2", saved.get(saved.size() - 2));
        assertEquals("%-- earlier --%", saved.get(0));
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

    /** Key events as the keyboard gives them, into the focused Command Window. */
    private static void type(XCmdWndView view, String keys) throws Exception {
        SwingUtilities.invokeAndWait(() -> view.requestFocusInWindow());
        waitFor(() -> onEdt(() -> view.isFocusOwner()));
        SwingUtilities.invokeAndWait(() -> {
            for (char c : keys.toCharArray()) {
                int code = c == '\n' ? KeyEvent.VK_ENTER : KeyEvent.getExtendedKeyCodeForChar(c);
                long when = System.currentTimeMillis();
                view.dispatchEvent(new KeyEvent(view, KeyEvent.KEY_PRESSED, when, 0, code, c));
                view.dispatchEvent(new KeyEvent(view, KeyEvent.KEY_TYPED, when, 0, KeyEvent.VK_UNDEFINED, c));
                view.dispatchEvent(new KeyEvent(view, KeyEvent.KEY_RELEASED, when, 0, code, c));
            }
        });
    }

    private static String text(CmdWinDocument doc) {
        try {
            return doc.getText(0, doc.getLength());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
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
