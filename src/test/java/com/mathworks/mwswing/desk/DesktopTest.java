package com.mathworks.mwswing.desk;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A desktop whose get methods answer other threads (under Xvfb): a thread that asks whether a tool
 * is hidden while the tool's removal is still queued is told that it is not.
 */
class DesktopTest {

    @Test
    void askingWhetherAToolBeingRemovedIsHiddenAnswersNo(@TempDir Path prefs) throws Exception {
        System.setProperty("prefdir", prefs.toString());
        Desktop[] desktop = new Desktop[1];
        JLabel tool = new JLabel("tool");
        SwingUtilities.invokeAndWait(() -> {
            desktop[0] = new Desktop("HiddenTest", true);
            desktop[0].enableThreadSafeGetMethods();
            desktop[0].addClient(tool, "Tool");
        });
        try {
            // The event thread goes on once this thread waits for the answer, which is queued
            // after the removal.
            Thread asker = Thread.currentThread();
            SwingUtilities.invokeLater(() -> {
                while (asker.getState() != Thread.State.TIMED_WAITING) {
                    Thread.onSpinWait();
                }
            });
            desktop[0].removeClient(tool);
            assertFalse(desktop[0].isClientHidden(tool));
        } finally {
            SwingUtilities.invokeAndWait(() -> desktop[0].getMainFrame().dispose());
        }
    }
}
