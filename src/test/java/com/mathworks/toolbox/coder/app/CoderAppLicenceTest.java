package com.mathworks.toolbox.coder.app;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The app starts as the host starts it; the licence check of its code generation target refuses (the
 * stand-in always does), so the app shows why and opens no workflow window.
 */
class CoderAppLicenceTest {

    @Test
    void refusedLicenceShowsWhyAndOpensNoWindow() throws Exception {
        CoderApp.run(GenericArtifact.C, null);
        assertRefused();
    }

    /** The HDL start opens the legacy project GUI (its unified UI is off by default), which offers licensed targets. */
    @Test
    void legacyHdlStartShowsTheRefusal() throws Exception {
        CoderApp.runHdlCoder();
        assertRefused();
    }

    private static void assertRefused() throws Exception {
        JDialog dialog = null;
        for (int i = 0; i < 200 && dialog == null; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    dialog = (JDialog) w;
                }
            }
        }
        assertNotNull(dialog, "no dialog");
        JDialog shown = dialog;
        String text = onEdt(() -> texts(shown));
        SwingUtilities.invokeAndWait(shown::dispose);
        assertTrue(text.contains("No licensed code generation target is available."), text);
        for (Window w : Window.getWindows()) {
            assertFalse(w instanceof Frame && w.isShowing(), "a workflow window opened");
        }
    }

    private static String texts(Component c) {
        StringBuilder sb = new StringBuilder();
        if (c instanceof JLabel && ((JLabel) c).getText() != null) {
            sb.append(((JLabel) c).getText()).append('\n');
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                sb.append(texts(child));
            }
        }
        return sb.toString();
    }

    private static <T> T onEdt(Callable<T> read) throws Exception {
        FutureTask<T> task = new FutureTask<T>(read);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }
}
