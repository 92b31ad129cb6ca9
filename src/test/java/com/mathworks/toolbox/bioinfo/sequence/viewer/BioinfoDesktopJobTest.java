package com.mathworks.toolbox.bioinfo.sequence.viewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import com.mathworks.widgets.desk.DTClientProperty;
import com.mathworks.widgets.desk.DTFrame;
import java.awt.Rectangle;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import javax.swing.JMenuBar;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;

/**
 * The sequence viewer's desktop (run under Xvfb), opened as the engine opens it with a sequence
 * of our own: its frame has the viewer's menus at the stored layout, and the bounds the user
 * left it at come back when the viewer is opened again after closing.
 */
class BioinfoDesktopJobTest {

    private BioinfoDesktop desktop;
    private DTFrame frame;

    @Test
    void viewerFrameKeepsItsLayoutAcrossClosing() throws Exception {
        open();
        // The window system's own activation of the new frame (and the bounds it reports) comes first.
        long end = System.currentTimeMillis() + 10000;
        boolean[] active = {false};
        while (!active[0] && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            SwingUtilities.invokeAndWait(() -> active[0] = frame.isActive());
        }
        SwingUtilities.invokeAndWait(() -> {
            JMenuBar bar = frame.getJMenuBar();
            assertEquals("File", bar.getMenu(0).getText());
            assertEquals("Edit", bar.getMenu(1).getText());
            assertEquals("Help", bar.getMenu(3).getText());
            frame.setBounds(50, 60, 700, 500);
            // The window system's activation of the frame, as its listeners receive it.
            for (WindowListener l : frame.getWindowListeners()) {
                l.windowActivated(new WindowEvent(frame, WindowEvent.WINDOW_ACTIVATED));
            }
        });
        BioinfoDesktop first = desktop;
        SwingUtilities.invokeAndWait(() -> desktop.doClose());
        SwingUtilities.invokeAndWait(() -> { });
        open();
        assertNotSame(first, desktop);
        assertEquals(new Rectangle(50, 60, 700, 500), frame.getBounds());
        SwingUtilities.invokeAndWait(() -> desktop.doClose());
    }

    private void open() throws Exception {
        JTextArea seq = new JTextArea(">s1\nATGGCGTACGTTAGC\n");
        seq.setName("s1");
        seq.putClientProperty(DTClientProperty.GROUP, "Sequence Viewer");
        SwingUtilities.invokeAndWait(() -> {
            desktop = BioinfoDesktop.getInstance();
            desktop.addClient(seq, "s1");
        });
        SwingUtilities.invokeAndWait(() -> frame = desktop.getBioinfoFrame());
    }
}
