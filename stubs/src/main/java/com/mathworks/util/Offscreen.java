package com.mathworks.util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

/** Stand-in for the host library class com.mathworks.util.Offscreen (not in any part): double
 *  buffering for an AWT component. startRender gives a graphics on an image the size of the
 *  component (null when the component has no size); finishRender copies the image to the screen
 *  graphics. Called members only. */
public class Offscreen {
    private final Component fComponent;
    private Image fImage;
    private Graphics fOffGraphics;

    public Offscreen(Component component) {
        fComponent = component;
    }

    public Graphics startRender(Graphics g) {
        Dimension d = fComponent.getSize();
        if (d.width <= 0 || d.height <= 0) return null;
        if (fImage == null || fImage.getWidth(null) != d.width || fImage.getHeight(null) != d.height) {
            fImage = fComponent.createImage(d.width, d.height);
            if (fImage == null) return null;
        }
        fOffGraphics = fImage.getGraphics();
        fOffGraphics.setClip(g.getClip());
        fOffGraphics.setFont(g.getFont());
        fOffGraphics.setColor(g.getColor());
        return fOffGraphics;
    }

    public void finishRender(Graphics g) {
        if (fOffGraphics != null) {
            fOffGraphics.dispose();
            fOffGraphics = null;
            g.drawImage(fImage, 0, 0, null);
        }
    }
}
