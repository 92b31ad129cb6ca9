package com.mathworks.mlwidgets.actionbrowser;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The overlay (run under Xvfb) shows over its owner dialog and goes away when the owner is hidden. */
class TransparentDialogTest {

    @Test
    void overlayIsDisposedWhenItsOwnerIsHidden() throws Exception {
        final JDialog[] owner = new JDialog[1];
        final TransparentDialog[] overlay = new TransparentDialog[1];
        SwingUtilities.invokeAndWait(() -> {
            JFrame frame = new JFrame("Owner");
            owner[0] = new JDialog(frame, "Owner dialog");
            owner[0].setBounds(100, 100, 400, 250);
            owner[0].setVisible(true);
            overlay[0] = new TransparentDialog(owner[0]);
            overlay[0].setBounds(150, 150, 200, 80);
            overlay[0].setVisible(true);
        });
        assertTrue(overlay[0].isShowing());

        SwingUtilities.invokeAndWait(() -> owner[0].setVisible(false));
        long end = System.currentTimeMillis() + 5000;
        while (overlay[0].isDisplayable() && System.currentTimeMillis() < end)
            Thread.sleep(50);
        assertFalse(overlay[0].isDisplayable());
    }

    @Test
    void anOverlayCanBeMadeForADialogOwnedByADialog() throws Exception {
        final TransparentDialog[] overlay = new TransparentDialog[1];
        final JFrame[] frame = new JFrame[1];
        SwingUtilities.invokeAndWait(() -> {
            frame[0] = new JFrame("Owner");
            JDialog outer = new JDialog(frame[0], "Outer dialog");
            JDialog inner = new JDialog(outer, "Inner dialog");
            overlay[0] = new TransparentDialog(inner);
        });
        assertTrue(overlay[0].getOwner() == frame[0]);
        SwingUtilities.invokeAndWait(() -> frame[0].dispose());
    }
}
