/*
 * Provides a component that paints only by filling its bounds with the background colour when
 * opaque. Its preferred size is the one it was given, falling back to MWComponent's own when none
 * was set.
 */
package com.mathworks.mwt;

import java.awt.Dimension;
import java.awt.Graphics;

public class MWCanvas extends MWComponent {
    private Dimension fPreferredSize;
    
    
    public MWCanvas(Dimension size) {
        fPreferredSize = size;
    }
    
    public MWCanvas(int width, int height) {
        this(new Dimension(width, height));
    }
    
    public MWCanvas() {
        // A null size makes getPreferredSize defer to the superclass.
        this(null);
    }
    
    public void setPreferredSize(Dimension size) {
        fPreferredSize = size;
    }
    
    public Dimension getPreferredSize() {
        Dimension size;
        
        if (fPreferredSize != null) {
            size = fPreferredSize;
        } else {
            size = super.getPreferredSize();
        }
        
        return size;
    }
    
    public void update(Graphics g) {
        // Calls paint directly instead of AWT's default update, which clears the area first, so
        // the background is drawn once.
        paint(g);
    }
    
    public void paint(Graphics g) {
        if (isOpaque()) {
            g.setColor(getBackground());
            g.fillRect(0, 0, getSize().width, getSize().height);
        }
    }
}
