package com.mathworks.mde.editor;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlservices.MLEditorServices;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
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
 * Debugger in the editor (run under Xvfb): a click in the breakpoint column of an M file on the
 * path sends dbstop for that line to the engine, a second click dbclear; when the engine reports a
 * stop at the breakpoint, the execution arrow is drawn at that line.
 */
class EditorBreakpointTest {

    @Test
    void clickSetsAndClearsBreakpointAndTheStopShowsTheArrow(@TempDir Path dir) throws Exception {
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Path file = Files.writeString(dir.resolve("foo.m"), "x = 1;\ny = 2;\nz = x + y;\n");
        HostLauncher.startEngine();
        MLDesktop.getInstance().initMainFrame(false, false, false);
        new Matlab().evalConsoleOutput("addpath('" + dir + "')");

        MLEditorServices.openDocument(file.toString());
        Component[] pane = new Component[1];
        Component[] bp = new Component[1];
        Component[] arrows = new Component[1];
        waitFor(() -> (pane[0] = onEdt(() -> find(EditorSyntaxTextPane.class.getName()))) != null && pane[0].isShowing()
                && (bp[0] = onEdt(() -> find("BreakpointDisplay$BreakpointPanel"))) != null
                && (arrows[0] = onEdt(() -> find("ExecutionArrowDisplay$ExecutionPanel"))) != null);
        String dbstop = "dbstop ('" + file + "', '2')";
        String dbclear = "dbclear ('" + file + "', '2')";

        click(bp[0], (EditorSyntaxTextPane) pane[0]);
        waitFor(() -> NativeMatlab.evaluated().contains(dbstop));
        click(bp[0], (EditorSyntaxTextPane) pane[0]);
        waitFor(() -> NativeMatlab.evaluated().contains(dbclear));
        click(bp[0], (EditorSyntaxTextPane) pane[0]);
        waitFor(() -> NativeMatlab.evaluated().lastIndexOf(dbstop) > NativeMatlab.evaluated().indexOf(dbclear));

        assertTrue(!arrowAtLine2(arrows[0], (EditorSyntaxTextPane) pane[0]));
        new Matlab().evalConsoleOutput("foo");
        waitFor(() -> arrowAtLine2(arrows[0], (EditorSyntaxTextPane) pane[0]));
    }

    /** A press and release in the breakpoint column beside the second line. */
    private static void click(Component column, EditorSyntaxTextPane pane) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            int y = lineMiddle(pane, column);
            long when = System.currentTimeMillis();
            column.dispatchEvent(new MouseEvent(column, MouseEvent.MOUSE_PRESSED, when,
                    InputEvent.BUTTON1_DOWN_MASK, 5, y, 1, false, MouseEvent.BUTTON1));
            column.dispatchEvent(new MouseEvent(column, MouseEvent.MOUSE_RELEASED, when, 0, 5, y, 1, false,
                    MouseEvent.BUTTON1));
        });
    }

    private static int lineMiddle(EditorSyntaxTextPane pane, Component column) {
        Rectangle r = lineBounds(pane, column);
        return r.y + r.height / 2;
    }

    /** The second line's bounds, in the column's coordinates. */
    private static Rectangle lineBounds(EditorSyntaxTextPane pane, Component column) {
        try {
            Rectangle r = pane.modelToView(8);
            return SwingUtilities.convertRectangle(pane, r, column);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Whether the arrow column shows green (the arrow) beside the second line. */
    private static boolean arrowAtLine2(Component arrows, EditorSyntaxTextPane pane) {
        boolean[] green = new boolean[1];
        try {
            SwingUtilities.invokeAndWait(() -> {
                BufferedImage image = new BufferedImage(arrows.getWidth(), arrows.getHeight(), BufferedImage.TYPE_INT_RGB);
                arrows.paint(image.getGraphics());
                Rectangle line = lineBounds(pane, arrows);
                for (int y = line.y; y < line.y + line.height; y++) {
                    for (int x = 0; x < image.getWidth(); x++) {
                        Color c = new Color(image.getRGB(x, y));
                        green[0] |= c.getGreen() > c.getRed() + 60 && c.getGreen() > c.getBlue() + 60;
                    }
                }
            });
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return green[0];
    }

    private static Component find(String className) {
        for (Window w : Window.getWindows()) {
            Component c = find(w, className);
            if (c != null) {
                return c;
            }
        }
        return null;
    }

    private static Component find(Container parent, String className) {
        for (Component c : parent.getComponents()) {
            if (c.getClass().getName().endsWith(className)) {
                return c;
            }
            if (c instanceof Container) {
                Component found = find((Container) c, className);
                if (found != null) {
                    return found;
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
