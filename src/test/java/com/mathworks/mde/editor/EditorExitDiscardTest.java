package com.mathworks.mde.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.mde.cmdwin.XCmdWndView;
import com.mathworks.mde.desk.MLDesktop;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Exit (run under Xvfb, in a JVM of its own, as exit ends the process): with a typed line unsaved in
 * Untitled, exit typed at the prompt asks whether to save; "No" discards the line and the program ends.
 */
class EditorExitDiscardTest {

    /** The user's run: edit, a line into Untitled, exit, "No". */
    public static void main(String[] args) throws Exception {
        HostLauncher.startEngine();
        MLDesktop.getInstance().initMainFrame(false, false, false);
        XCmdWndView cmd = waitFor(() -> find(XCmdWndView.class, null));
        waitFor(() -> cmd.getText().equals(">> ") ? cmd : null);
        type(cmd, "edit\n");
        EditorSyntaxTextPane pane = waitFor(() -> find(EditorSyntaxTextPane.class, null));
        type(pane, "x = 1;");
        waitFor(() -> pane.isDirty() ? pane : null);
        waitFor(() -> cmd.getText().equals(">> edit\n>> ") ? cmd : null);
        type(cmd, "exit\n");
        AbstractButton no = waitFor(() -> find(JButton.class, "No"));
        SwingUtilities.invokeLater(no::doClick);
    }

    @Test
    void noAtTheSavePromptEndsTheProgram(@TempDir Path dir) throws Exception {
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-Dprefdir=" + dir, "-Djava.library.path=" + System.getProperty("java.library.path"),
            "-cp", System.getProperty("java.class.path"), EditorExitDiscardTest.class.getName())
            .redirectErrorStream(true).redirectOutput(dir.resolve("out.txt").toFile()).start();
        try {
            assertTrue(p.waitFor(60, TimeUnit.SECONDS), Files.readString(dir.resolve("out.txt")));
            assertEquals(0, p.exitValue(), Files.readString(dir.resolve("out.txt")));
        } finally {
            p.destroyForcibly();
        }
    }

    /** Key events as the keyboard gives them, into the component. */
    private static void type(Component c, String keys) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            c.requestFocusInWindow();
            for (char ch : keys.toCharArray()) {
                int code = ch == '\n' ? KeyEvent.VK_ENTER : KeyEvent.getExtendedKeyCodeForChar(ch);
                long when = System.currentTimeMillis();
                c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, when, 0, code, ch));
                c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_TYPED, when, 0, KeyEvent.VK_UNDEFINED, ch));
                c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_RELEASED, when, 0, code, ch));
            }
        });
    }

    /** The showing component of the type (a button: in a dialog, with the text) in any window. */
    private static <T> T find(Class<T> type, String text) {
        for (Window w : Window.getWindows()) {
            T c = w.isShowing() && (text == null || w instanceof Dialog) ? find(w, type, text) : null;
            if (c != null) {
                return c;
            }
        }
        return null;
    }

    private static <T> T find(Container parent, Class<T> type, String text) {
        for (Component c : parent.getComponents()) {
            if (type.isInstance(c) && c.isShowing()
                    && (text == null || text.equals(((AbstractButton) c).getText()))) {
                return type.cast(c);
            }
            T p = c instanceof Container ? find((Container) c, type, text) : null;
            if (p != null) {
                return p;
            }
        }
        return null;
    }

    private static <T> T waitFor(Supplier<T> found) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            T t = found.get();
            if (t != null) {
                return t;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("not shown");
    }
}
