/*
 * Panel that wraps one component in a translucent white backdrop. The backdrop's left or right
 * end, chosen by emptyEnd, is cut to a point, with an 8-pixel inset on that side.
 */
package com.mathworks.toolstrip.accessories;

import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JComponent;

public class QuickAccessWrapper extends MJPanel {
    private final int fTaperedEdge;

    public QuickAccessWrapper(JComponent component) {
        this(component, AbstractButton.LEFT);
        // Only the one-argument constructor names the panel.
        setName("toolstrip.quickAccessWrapper");
    }

    public QuickAccessWrapper(JComponent component, int emptyEnd) {
        super(new BorderLayout());
        fTaperedEdge = emptyEnd;

        setOpaque(false);
        // The 8-pixel inset goes on the tapered side only; any other emptyEnd value gives no inset
        // and a plain rectangle.
        setBorder(BorderFactory.createEmptyBorder(0, emptyEnd == AbstractButton.LEFT ? 8 : 0, 0, emptyEnd == AbstractButton.RIGHT ? 8 : 0));
        add(component, BorderLayout.CENTER);
    }

    @Override
    public void paintComponent(Graphics graphics) {
        int width = getWidth();
        int height = getHeight();
        int h2 = height / 2;
        int h4 = height / 4;

        int[] xPoints, yPoints;
        // For a left taper on a 40-pixel-high panel, h2 is 20 and h4 is 10. The outline runs from
        // (0,20) up to (10,0), across the top and down, then back to (10,40), giving a point 10
        // pixels deep.
        if (fTaperedEdge == AbstractButton.LEFT) {
            xPoints = new int[] {0,h4,width,width,h4};
            yPoints = new int[] {h2,0,0,height,height};
        } else if (fTaperedEdge == AbstractButton.RIGHT) {
            xPoints = new int[] {0,width-h4,width,width-h4,0};
            yPoints = new int[] {0,0,h2,height,height};
        } else {
            xPoints = new int[] {0,width,width,0};
            yPoints = new int[] {0,0,height,height};
        }

        Graphics2D g2 = (Graphics2D) graphics;

        graphics.setColor(new Color(255, 255, 255, 140));

        // The previous antialiasing hint is saved and restored after the fill, so it does not
        // carry over to later painting with the same Graphics.
        Object hintOld = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.fillPolygon(xPoints, yPoints, xPoints.length);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hintOld);
    }
}
