/*
 * Borderless, non-focusable child window that shows one fixed image and is sized to that image,
 * owned by the dialog that contains a given component.
 */
package com.mathworks.mlwidgets.graphics;

import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

class DragWindow extends MJDialog {

    private class ImagePanel extends MJPanel{
        ImagePanel() {
            super(new BorderLayout());
        }

        public void paintComponent(Graphics g) {
            super.paintComponent(g);
            if (fContentImage != null) {
                g.drawImage(fContentImage, 0, 0, null);
            }
        }
    }

    private BufferedImage fContentImage = null;

    DragWindow(final Component aProvider, final BufferedImage aContent) {
        // The provider's window ancestor must be an MJDialog, or the cast throws
        // ClassCastException.
        super((MJDialog) SwingUtilities.getWindowAncestor(aProvider));
        getContentPane().add(new ImagePanel());
        fContentImage = aContent;
        setUndecorated(true);
        setFocusableWindowState(false);
        setFocusable(false);
        // The image must be non-null here, since its width and height set the window size.
        setSize(new Dimension(fContentImage.getWidth(), fContentImage.getHeight()));
    }

    /**
     * Draws the image before super.paint, so children paint over it; the inner panel draws the
     * same image as well.
     */
    public void paint(Graphics g) {
        if (fContentImage != null) {
            g.drawImage(fContentImage, 0, 0, null);
        }
        super.paint(g);
    }
}
