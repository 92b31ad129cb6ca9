/*
 * Draws a placeholder for an axis: a white box crossed by both diagonals, with a one-pixel frame
 * and the tag string centered horizontally a third of the way down. paint and update both go
 * straight to drawAxis. The font metrics are cached on first draw, and setFont clears them so the
 * next draw measures with the new font.
 */
package com.mathworks.toolbox.matlab.guide.palette;

import com.mathworks.mwswing.MJComponent;
import com.mathworks.util.ResolutionUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

public class AxisProxy extends MJComponent {
    private static final int MIN_WIDTH = ResolutionUtils.scaleSize(50);
    private static final int MIN_HEIGHT = ResolutionUtils.scaleSize(50);
    private String fTag = "";
    private FontMetrics fFontMet = null;

    public AxisProxy() {
        this.setBackground(Color.white);
        this.setForeground(Color.black);
    }

    public Dimension getMinimumSize() {
        return new Dimension(MIN_WIDTH, MIN_HEIGHT);
    }

    public void paint(Graphics g) {
        drawAxis(g);
    }

    public void update(Graphics g) {
        drawAxis(g);
    }

    public void setFont(Font f) {
        super.setFont(f);
        // Dropping the cached metrics makes checkFontInfo re-measure on the next draw, so
        // centering matches the new font.
        fFontMet = null;
    }

    public void setTag(String tag) {
        // A null tag is stored as empty, so drawAxis never passes null to stringWidth or
        // drawString.
        if (tag == null)
            fTag = "";
        else
            fTag = tag;
    }

    private void checkFontInfo() {
        if (fFontMet == null) {
            fFontMet = this.getFontMetrics(this.getFont());
        }
    }

    private void drawAxis(Graphics g) {
        Dimension d = this.getSize();
        g.setColor(this.getBackground());
        g.fillRect(0, 0, d.width, d.height);

        g.setColor(Color.black);
        g.drawLine(0, 0, d.width, d.height);
        g.drawLine(0, d.height, d.width, 0);
        // Using width-1 and height-1 keeps the right and bottom edges inside the component.
        g.drawRect(0, 0, d.width - 1, d.height - 1);

        checkFontInfo();
        // For example, a width of 100 and a 40-pixel text gives x = 50 - 20 = 30, with the
        // baseline at height / 3.
        g.drawString(fTag, d.width / 2 - fFontMet.stringWidth(fTag) / 2, d.height / 3);
    }
}
