/*
 * Paints one colour as a filled rectangle with a black border and a three-pixel strip along the
 * right and bottom edges. setColor scales the components from 0..maxValue to 0..255 and stores the
 * result for paint to use.
 */
package com.mathworks.beans.editors;

import com.mathworks.mwt.MWCanvas;
import com.mathworks.mwt.decorations.Decorations;

import java.awt.Color;
import java.awt.Graphics;

/**
 * A swatch that shows a colour.
 *
 */
class ColorSwatch extends MWCanvas {

    private final static int PREF_WIDTH = 60;
    private final static int PREF_HEIGHT = 40;

    private String fLabel;
    private Color fColor;

    ColorSwatch(int r, int g, int b, int maxVal) {
        super(PREF_WIDTH, PREF_HEIGHT);
        setColor(r, g, b, maxVal);
    }

    /**
     * Each component is scaled by 255/maxValue with integer division, so r=50 with maxValue=100
     * gives 127. maxValue must be non-zero. A component above maxValue makes the Color constructor
     * throw. Callers repaint afterwards.
     */
    void setColor(int r, int g, int b, int maxValue) {
        int rr = 255 * r / maxValue;
        int rg = 255 * g / maxValue;
        int rb = 255 * b / maxValue;

        fColor = new Color(rr, rg, rb);
    }

    public void paint(Graphics g) {
        int w = getSize().width;
        int h = getSize().height;

        g.setColor(fColor);
        // The fill is inset one pixel inside the black outline. The outline stops four pixels
        // short of the edge so the shading strips fit beside it.
        g.fillRect(1, 1, w-5, h-5);

        g.setColor(Color.black);
        g.drawRect(0, 0, w-4, h-4);

        g.setColor(Decorations.getColor(6));
        g.fillRect(w-3, 0, 3, 3);
        g.fillRect(0, h-3, 3, 3);

        g.setColor(Decorations.getColor(9));
        g.fillRect(w-3, 3, 3, h-3);
        g.fillRect(3, h-3, w-6, 3);
    }
}
