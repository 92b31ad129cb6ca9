package com.mathworks.mde.profiler;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mde.desk.MLDesktop;
import java.awt.Component;
import java.awt.Container;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;
import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Profiler (run under Xvfb): the desktop opens the Profiler client; its Start Profiling button
 * turns the engine's profiler on, and once the engine reports it running, Stop Profiling stops it
 * (the engine's profile viewer) and the button offers Start again.
 */
class ProfilerStartTest {

    @Test
    void profilerOpensFromTheDesktopAndStartsTheEnginesProfiler(@TempDir Path prefs) throws Exception {
        System.setProperty("prefdir", prefs.toString());
        HostLauncher.startEngine();
        MLDesktop.getInstance().initMainFrame(false, false, false);

        SwingUtilities.invokeAndWait(() -> MLDesktop.getInstance().showProfiler());
        waitFor(() -> Profiler.getInstance().isShowing());
        AbstractButton[] start = new AbstractButton[1];
        // The client's tool bar sits in the desktop frame, beside the client.
        waitFor(() -> (start[0] = onEdt(() -> button(SwingUtilities.getWindowAncestor(Profiler.getInstance()), "Start Profiling"))) != null
                && start[0].isEnabled());
        SwingUtilities.invokeAndWait(() -> start[0].doClick());
        waitFor(() -> NativeMatlab.evaluated().contains("profile on"));

        // The engine's profiler reports that it runs: the button now stops it.
        waitFor(() -> (start[0] = onEdt(() -> button(SwingUtilities.getWindowAncestor(Profiler.getInstance()), "Stop Profiling"))) != null
                && start[0].isEnabled());
        SwingUtilities.invokeAndWait(() -> start[0].doClick());
        waitFor(() -> NativeMatlab.evaluated().contains("profile viewer"));
        waitFor(() -> onEdt(() -> button(SwingUtilities.getWindowAncestor(Profiler.getInstance()), "Start Profiling")) != null);
    }

    private static AbstractButton button(Container parent, String text) {
        for (Component c : parent.getComponents()) {
            if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
                return (AbstractButton) c;
            }
            if (c instanceof Container) {
                AbstractButton b = button((Container) c, text);
                if (b != null) {
                    return b;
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
