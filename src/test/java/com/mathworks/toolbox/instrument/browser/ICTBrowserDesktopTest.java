package com.mathworks.toolbox.instrument.browser;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The instrument control browser's desktop (under Xvfb), opened as the host's tool command opens
 * it: its frame shows the tree view docked, the detail view hidden until a node has a panel;
 * closing it lets the next open build a new desktop.
 */
class ICTBrowserDesktopTest {

    private static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
            Thread.sleep(100);
        return condition.getAsBoolean();
    }

    @Test
    void opensWithTheTreeViewAndClosesForANewOne(@TempDir Path prefs) throws Exception {
        System.setProperty("prefdir", prefs.toString());
        SwingUtilities.invokeAndWait(ICTBrowserDesktop::openDesktop);
        ICTBrowserDesktop desktop = ICTBrowserDesktop.getInstance();
        assertTrue(waitFor(() -> desktop.getMainFrame() != null && desktop.getMainFrame().isShowing()));
        assertTrue(waitFor(() -> desktop.isClientsReady));
        assertTrue(desktop.isClientShowing(ICTTreeviewPanel.getInstance()));
        assertTrue(desktop.isClientDocked(ICTTreeviewPanel.getInstance()));
        assertFalse(desktop.isClientShowing(ICTDetailviewPanel.getInstance()));

        SwingUtilities.invokeAndWait(() -> desktop.close(true));
        assertFalse(ICTBrowserDesktop.hasInstance());
        SwingUtilities.invokeAndWait(ICTBrowserDesktop::openDesktop);
        assertNotSame(desktop, ICTBrowserDesktop.getInstance());
        SwingUtilities.invokeAndWait(() -> ICTBrowserDesktop.getInstance().close(true));
    }
}
