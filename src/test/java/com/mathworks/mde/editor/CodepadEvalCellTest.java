package com.mathworks.mde.editor;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlservices.MLEditorServices;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;
import javax.swing.SwingUtilities;

import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Cell mode (run under Xvfb): in an M file with two cells, Ctrl+Enter with the caret in the first
 * cell sends that cell's text, and only it, to the engine; the cell mode bar's demo link plays its
 * demo through the engine.
 */
class CodepadEvalCellTest {

    @Test
    void ctrlEnterEvaluatesTheCellOfTheCaret(@TempDir Path dir) throws Exception {
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Path file = Files.writeString(dir.resolve("cells.m"), "%% first\nx = 1;\n%% second\ny = 2;\n");
        HostLauncher.startEngine();
        MLDesktop.getInstance().initMainFrame(false, false, false);
        new Matlab().evalConsoleOutput("addpath('" + dir + "')");

        MLEditorServices.openDocument(file.toString());
        EditorSyntaxTextPane[] pane = new EditorSyntaxTextPane[1];
        waitFor(() -> (pane[0] = onEdt(() -> find())) != null && pane[0].isShowing());

        SwingUtilities.invokeAndWait(() -> {
            pane[0].requestFocusInWindow();
            pane[0].setCaretPosition(12);
            key(pane[0], KeyEvent.KEY_PRESSED, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_ENTER, '\n');
        });
        waitFor(() -> NativeMatlab.evaluated().contains("%% first\nx = 1;"));
        assertFalse(NativeMatlab.evaluated().stream().anyMatch(e -> e.contains("y = 2;")));

        // The cell mode bar above the file links its demos: a click plays one through the engine.
        Component[] link = new Component[1];
        waitFor(() -> (link[0] = onEdt(() -> named("RapidIterationLink"))) != null && link[0].isShowing());
        SwingUtilities.invokeAndWait(() -> link[0].dispatchEvent(new MouseEvent(link[0], MouseEvent.MOUSE_CLICKED,
                System.currentTimeMillis(), 0, 2, 2, 1, false, MouseEvent.BUTTON1)));
        waitFor(() -> NativeMatlab.evaluated().contains("playbackdemo('RapidCodeIterationUsingCells_viewlet_swf')"));
    }

    private static Component named(String name) {
        for (Window w : Window.getWindows()) {
            Component c = named(w, name);
            if (c != null) {
                return c;
            }
        }
        return null;
    }

    private static Component named(Container parent, String name) {
        for (Component c : parent.getComponents()) {
            if (name.equals(c.getName())) {
                return c;
            }
            if (c instanceof Container && (c = named((Container) c, name)) != null) {
                return c;
            }
        }
        return null;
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
