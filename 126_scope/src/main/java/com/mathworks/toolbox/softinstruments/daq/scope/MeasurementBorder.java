/*
 * Draws a two-pixel rule along a component's bottom edge: a dark gray line with a white line one
 * pixel below it, inside a 5-pixel bottom inset.
 */
package com.mathworks.toolbox.softinstruments.daq.scope;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

public class MeasurementBorder extends AbstractBorder {

    private static final Color darkGray=new Color(0.53f,0.53f,0.53f);

    public void paintBorder(Component c, Graphics g, int x,int y,int width, int height) {

        Insets insets = getBorderInsets(c);
        int endX = width - insets.right;
        int startX = insets.left;
        // For a height of 30 the lines fall at y 25 and 26, within the inset.
        int bottomY = height-insets.bottom;

        g.setColor(darkGray);
        g.drawLine(startX, bottomY, endX, bottomY);
        g.setColor(Color.white);
        g.drawLine(startX, bottomY + 1, endX, bottomY + 1);
    }

    /**
     * Fills the caller's Insets with the same values that the one-argument form returns.
     */
    public Insets getBorderInsets(Component c, Insets insets) {
        insets.left = 0;
        insets.right = 0;
        insets.top = 0;
        insets.bottom = 5;

        return insets;
    }

    public Insets getBorderInsets(Component c) {
        return new Insets(0,0,5,0);

    }
}
