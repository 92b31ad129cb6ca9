package com.mathworks.hg.peer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.mde.desk.MLDesktop;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import host.Graphics;
import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Figure window (under Xvfb): a figure the host makes with no WindowStyle of its own is a normal
 * figure, shown in a window of its own at the figure's default size (560 by 420 pixels). A render
 * that would block the event thread, asked for by an interrupted thread, blocks nothing and keeps
 * the interrupt.
 */
class FigureNormalWindowTest {

    @Test
    void newFigureShowsInItsOwnWindow(@TempDir Path prefs) throws Exception {
        System.setProperty("prefdir", prefs.toString());
        HostLauncher.startEngine();
        MLDesktop desktop = MLDesktop.getInstance();
        desktop.initMainFrame(false, false, false);

        Graphics.Handle fig = Graphics.figure("Name", "Plain");
        FigurePeer peer = (FigurePeer) fig.peer;
        SwingUtilities.invokeAndWait(() -> {
            assertFalse(peer.isWindowDocked());
            Component container = peer.getFigurePanelContainer();
            assertTrue(container.isShowing());
            assertEquals(560, container.getWidth());
            assertEquals(420, container.getHeight());
            Window window = SwingUtilities.getWindowAncestor(container);
            assertTrue(window != desktop.getMainFrame() && window.isVisible());
            assertEquals("Plain", ((Frame) window).getTitle());
        });
    }

    @Test
    void anInterruptedRenderBlockLeavesTheEventThreadFree() throws Exception {
        // the locker and its log are loaded before the interrupt, and the event thread is up
        FigureRenderLocker.unblockAwtThread();
        SwingUtilities.invokeAndWait(() -> { });
        Thread.currentThread().interrupt();
        boolean blocked = FigureRenderLocker.blockAwtThread();
        boolean interrupted = Thread.interrupted();
        try {
            assertFalse(blocked);
            assertFalse(FigureRenderLocker.isBlocked());
            assertTrue(interrupted);
            SwingUtilities.invokeAndWait(() -> { });
        } finally {
            FigureRenderLocker.unblockAwtThread();
        }
    }
}
