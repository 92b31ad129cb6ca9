/*
 * Shows an undecorated, unfocusable dialog that paints a given image at its top-left corner and is
 * sized exactly to that image. The image is drawn both by the dialog's own paint and by its inner
 * content panel.
 */
package com.mathworks.mlwidgets.importtool;

import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

class DragWindow extends MJDialog {
    private BufferedImage fContentImage;
    
    DragWindow(Component comp, BufferedImage contentImage) {
        // The component's window ancestor must be an MJFrame, or this cast throws.
        super((MJFrame) SwingUtilities.getWindowAncestor(comp));
        getContentPane().add(new ImagePanel());
        fContentImage = contentImage;
        
        setUndecorated(true);
        // These two calls keep the dialog from taking keyboard focus when it is shown.
        setFocusableWindowState(false);
        setFocusable(false);

        // The size comes from the image, so a null image throws here.
        setSize(new Dimension(fContentImage.getWidth(), fContentImage.getHeight()));
    }

    @Override
    public void paint(Graphics g) {
        if (fContentImage != null) {
            g.drawImage(fContentImage, 0, 0, null);
        }
        super.paint(g);
    }

    private class ImagePanel extends MJPanel {
        ImagePanel() {
            super(new BorderLayout());
        }

        @Override
        public void paintComponent(Graphics g) {
            super.paintComponent(g);
            if (fContentImage != null) {
                g.drawImage(fContentImage, 0, 0, null);
            }
        }
    }
}
