package com.mathworks.mde.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Standalone editor (run under Xvfb): its main opens the file named on the command line in an
 * editor window of its own, without the engine; typed text is saved with Ctrl+S.
 */
class EditorStandaloneTest {

    @Test
    void mainOpensTheFileAndCtrlSSavesTheTypedText(@TempDir Path dir) throws Exception {
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Path file = Files.writeString(dir.resolve("Hello.java"), "class Hello {\n}\n");

        EditorStandalone.main(new String[] {file.toString()});
        EditorSyntaxTextPane[] pane = new EditorSyntaxTextPane[1];
        waitFor(() -> (pane[0] = onEdt(() -> find())) != null && pane[0].isShowing());
        Frame frame = (Frame) SwingUtilities.getWindowAncestor(pane[0]);
        assertTrue(frame.getTitle().endsWith(file.toString()), frame.getTitle());

        SwingUtilities.invokeAndWait(() -> {
            pane[0].requestFocusInWindow();
            pane[0].setCaretPosition(pane[0].getDocument().getLength());
            for (char c : "// hi".toCharArray()) {
                key(pane[0], KeyEvent.KEY_PRESSED, 0, KeyEvent.getExtendedKeyCodeForChar(c), c);
                key(pane[0], KeyEvent.KEY_TYPED, 0, KeyEvent.VK_UNDEFINED, c);
            }
            key(pane[0], KeyEvent.KEY_PRESSED, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_S, 's');
        });
        waitFor(() -> {
            try {
                return Files.readString(file).contains("// hi");
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        });
        assertEquals("class Hello {\n}\n// hi", Files.readString(file).trim().replace("\r", ""));
    }

    private static void key(Component c, int id, int modifiers, int code, char ch) {
        c.dispatchEvent(new KeyEvent(c, id, System.currentTimeMillis(), modifiers, code, ch));
    }

    private static EditorSyntaxTextPane find() {
        for (Window w : Window.getWindows()) {
            EditorSyntaxTextPane p = find(w);
            if (p != null) {
                return p;
            }
        }
        return null;
    }

    private static EditorSyntaxTextPane find(Container parent) {
        for (Component c : parent.getComponents()) {
            if (c instanceof EditorSyntaxTextPane) {
                return (EditorSyntaxTextPane) c;
            }
            if (c instanceof Container) {
                EditorSyntaxTextPane p = find((Container) c);
                if (p != null) {
                    return p;
                }
            }
        }
        return null;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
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
