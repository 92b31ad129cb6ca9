/*
 * Shows a frozen picture of a wrapped component: on each new positive size, the component is
 * resized to match and painted into an ARGB image, which paintComponent draws over a background
 * fill.
 */
package com.mathworks.toolbox.coder.wfa.core;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.coder.nwfa.util.Tweens;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.UIManager;

/**
 * Panel that paints a snapshot image of another component, rendered at this
 * panel's size, so it may be leveraged for smooth animations.
 *
 */
public final class CardboardCutout extends MJPanel {
    private final Component fComponent;
    private BufferedImage fImage;

    public CardboardCutout(Component component) {
        fComponent = component;
    }

    @Override
    public Dimension getPreferredSize() {
        return fComponent.getPreferredSize();
    }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        // Rebuilds the snapshot only when both sides are positive and the size changed; a 200x100
        // to 200x100 call keeps the old image.
        if (width > 0 && height > 0 && (fImage == null || width != fImage.getWidth() || height != fImage.getHeight())) {
            fComponent.setBounds(0, 0, width, height);
            fImage = Tweens.createARGBImage(width, height);
            final Graphics2D bufferGraphics = fImage.createGraphics();
            fComponent.paint(bufferGraphics);
            bufferGraphics.dispose();
        }
    }

    @Override
    public void paintComponent(Graphics g) {
        // Fills with the look-and-feel "control" color first, so transparent parts of the image
        // show the usual background.
        g.setColor(UIManager.getColor("control"));
        g.fillRect(0, 0, getWidth(), getHeight());
        g.drawImage(fImage, 0, 0, this);
    }
}
