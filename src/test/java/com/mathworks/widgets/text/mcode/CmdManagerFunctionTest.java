package com.mathworks.widgets.text.mcode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.mde.editor.EditorStandalone;
import com.mathworks.mde.editor.EditorView;
import com.mathworks.widgets.SyntaxTextPane;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The first function of an M file, found as the editor finds it (under Xvfb): the editor view of a
 * function file (EditorView.getFirstFunctionName, which reads the lines through CmdManager) names
 * the function of its first function line, and that of a script, whose first line is code, none.
 */
class CmdManagerFunctionTest {

    @Test
    void aFunctionFilesFirstFunctionIsFound(@TempDir Path dir) throws Exception {
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Path function = Files.writeString(dir.resolve("jetty87.m"),
            "% Jetty loads.\n\nfunction total = jetty87(loads)\ntotal = 0;\nfor k = 1:numel(loads)\n"
            + "    total = total + loads(k);\nend\ndisp(total);\nend\n");
        Path script = Files.writeString(dir.resolve("script87.m"), "% A script.\nx = 1;\nfunction y = f(x)\ny = x;\nend\n");

        EditorStandalone.main(new String[] {function.toString()});
        EditorView first = shownView(null);
        assertEquals("jetty87", firstFunctionName(first));
        EditorStandalone.openNextDoc(script.toString());
        assertEquals(null, firstFunctionName(shownView(first)));
    }

    @Test
    void aListenerAddedWhilePausedHearsEditsAfterRestart(@TempDir Path dir) throws Exception {
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Path file = Files.writeString(dir.resolve("paused87.m"), "x = 1;\n");
        int[] heard = new int[2];
        SwingUtilities.invokeAndWait(() -> {
            try {
                SyntaxTextPane pane = new SyntaxTextPane();
                pane.read(file.toFile());
                CmdManager manager = new CmdManager(pane);
                manager.addListener((startLine, endLine, edit, insert) -> heard[0]++);
                manager.pause();
                manager.addListener((startLine, endLine, edit, insert) -> heard[1]++);
                manager.restart();
                pane.getDocument().insertString(0, "y = 2;\n", null);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertTrue(heard[0] > 0, "the listener added before the pause heard the inserted line");
        assertTrue(heard[1] > 0, "the listener added during the pause heard the inserted line");
    }

    /** The editor's code: EditorView.getFirstFunctionName, on the event thread. */
    private static String firstFunctionName(EditorView view) throws Exception {
        Method method = EditorView.class.getDeclaredMethod("getFirstFunctionName");
        method.setAccessible(true);
        return onEdt(() -> (String) method.invoke(view));
    }

    /** Waits for a shown editor view other than the given one. */
    private static EditorView shownView(EditorView other) throws Exception {
        for (int i = 0; i < 100; i++) {
            EditorView view = onEdt(() -> {
                for (Window w : Window.getWindows()) {
                    EditorView v = find(w, other);
                    if (v != null) {
                        return v;
                    }
                }
                return null;
            });
            if (view != null) {
                return view;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no editor view shown");
    }

    private static EditorView find(Container parent, EditorView other) {
        for (Component c : parent.getComponents()) {
            if (c instanceof EditorView && c != other && c.isShowing()) {
                return (EditorView) c;
            }
            if (c instanceof Container) {
                EditorView v = find((Container) c, other);
                if (v != null) {
                    return v;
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
