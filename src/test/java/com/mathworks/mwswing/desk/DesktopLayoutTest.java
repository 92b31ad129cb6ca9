package com.mathworks.mwswing.desk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.io.File;
import java.nio.file.Files;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The docking desktop under a real window (run under Xvfb): its main frame with menus, tool bar
 * and a docked client, and its layout, saved in the preference folder on exit and restored at
 * the next start.
 */
class DesktopLayoutTest {

    @Test
    void mainFrameDocksClientAndLayoutComesBackAtNextStart() throws Exception {
        File prefDir = Files.createTempDirectory("prefs").toFile();
        System.setProperty("prefdir", prefDir.getPath());

        final Desktop first = new Desktop("LayoutTest", false);
        final JLabel label = new JLabel("docked");
        final Rectangle bounds = new Rectangle(40, 30, 640, 480);
        SwingUtilities.invokeAndWait(() -> {
            first.initMainFrame(false, false);
            first.addClient(label, "Docked");
            first.setClientDocked(label, true);
            first.getMainFrame().setBounds(bounds);
        });
        SwingUtilities.invokeAndWait(() -> {
            DTFrame frame = first.getMainFrame();
            assertTrue(frame.isShowing());
            assertTrue(frame.getJMenuBar().getMenuCount() > 0);
            assertTrue(first.isClientDocked(label));
            assertTrue(SwingUtilities.isDescendingFrom(label, frame));
        });

        SwingUtilities.invokeAndWait(() -> first.close(true));
        assertTrue(new File(prefDir, "LayoutTestDesktop.xml").exists());

        final Desktop second = new Desktop("LayoutTest", false);
        SwingUtilities.invokeAndWait(() -> second.initMainFrame(false, true));
        SwingUtilities.invokeAndWait(() -> {
            assertNotNull(second.getMainFrame());
            assertEquals(bounds, second.getMainFrame().getBounds());
            second.close(false);
        });
    }
}
