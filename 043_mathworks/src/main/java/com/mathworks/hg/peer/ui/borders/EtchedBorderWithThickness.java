/*
 * Paints an etched groove of a chosen thickness as two nested bands of filled trapezoids, and
 * reports the thickness as equal insets on every side. The outer band takes half the thickness,
 * rounded down, and the inner band takes the rest. The two bands put the shadow and highlight
 * colors on opposite corners. paintBorder draws on a translated copy of the caller's Graphics, so
 * color changes stay local.
 */
package com.mathworks.hg.peer.ui.borders;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

/**
 * Etched border with a configurable thickness.
 */
public class EtchedBorderWithThickness implements Border, BorderWithThickness {

    private final int fBorderThickness;
    /**
     * Compared with EtchedBorder.LOWERED; any other value paints as raised, with the two colors
     * swapped.
     */
    private final int fEtchType;
    private final Color fShadowColor;
    private final Color fHighlightColor;

    public EtchedBorderWithThickness(int etchType, Color hi, Color lo, int thickness) {
        fEtchType = etchType;
        fShadowColor = lo;
        fHighlightColor = hi;
        fBorderThickness = thickness;
    }

    /**
     * Renders the border for this object.
     */
    public void paintBorder(final Component c, final Graphics g, final int x, final int y, final int width, final int height) {
        final Graphics g2 = g.create();
        if (g2 != null) {
            try {
                g2.translate(x, y);
                paintEtching(g2 ,width, height, fEtchType);
                g2.translate(-x, -y);
            } finally {
                g2.dispose();
            }
        }
    }

    public Insets getBorderInsets(final Component component)
    {
        return getBorderInsets();
    }

    Insets getBorderInsets() {
        return new Insets(fBorderThickness, fBorderThickness, fBorderThickness, fBorderThickness);
    }

    /**
     * Takes the etch type as a parameter instead of reading fEtchType; paintBorder passes in the
     * field.
     */
    void paintEtching(final Graphics g,
                               final int width,
                               final int height,
                               final int etchType) {

        // Width of the outer band. Integer division gives 2 for a thickness of 4 or 5, so an odd
        // thickness makes the inner band one pixel wider, and a thickness of 1 leaves the outer
        // band empty.
        final int lowHilite = (fBorderThickness / 2);
        final Color drawColor = ( etchType == EtchedBorder.LOWERED ? fShadowColor : fHighlightColor);

        // paint the overall etching shadow border:
        // left side
        g.setColor(drawColor);
        // With thickness 4, width 80 and height 40, lowHilite is 2, and the outer left piece has
        // corners (0,0), (2,0), (2,38), (0,40).
        g.fillPolygon(new int[] {0,               lowHilite,    lowHilite,        0,      0     },    // x
              new int[]{0,                 0,            height-lowHilite, height, 0     }, 5);   // y

        // top side
        g.fillPolygon(new int[] {0,               width,       width-lowHilite, 0,         0              },    // x
                new int[]{0,               0,           lowHilite,       lowHilite, 0       }, 5);   // y

        // paint the overall etching hilite border:
        // right side
        g.setColor((etchType == EtchedBorder.LOWERED ? fHighlightColor : fShadowColor));
        g.fillPolygon( new int[]{width,      width-lowHilite, width-lowHilite, width,       width },    // x
                new int[]{0,         lowHilite,       height,           height,      0    }, 5);   // y

        // bottom
        g.fillPolygon( new int[]{lowHilite,  width,           width,            0,           lowHilite },    // x
                new int[]{height-lowHilite,   height-lowHilite,    height,           height,      height-lowHilite }, 5);   // y

        // Fill the hole left in the middle
        g.fillPolygon(new int[] {lowHilite,     fBorderThickness,      fBorderThickness,       lowHilite,     lowHilite},    // x
              new int[] {lowHilite,     lowHilite,             height-fBorderThickness, height-lowHilite, lowHilite}, 5);
        // Like the inner left strip above, the inner top strip keeps the color set for the right
        // and bottom sides, so with LOWERED the inner top-left is highlight inside a shadow outer
        // edge. In the example its corners are (2,2), (78,2), (76,4), (2,4).
        g.fillPolygon(new int[] {lowHilite,          width-lowHilite,              width-fBorderThickness,       lowHilite,          lowHilite},    // x
              new int[]{lowHilite,          lowHilite,                    fBorderThickness,             fBorderThickness,  lowHilite}, 5);

        // Now a second stroke, flipping colors on this inner border.
        g.setColor(drawColor);
        // The inner right strip, with example corners (76,4), (78,2), (78,38), (76,38), goes back
        // to the first color, so the inner bottom-right has the opposite color from the outer
        // bottom-right.
        g.fillPolygon(new int[] {width - fBorderThickness,         width - lowHilite,            width - lowHilite,          width - fBorderThickness,   width - fBorderThickness     },    // x
              new int[] {fBorderThickness, lowHilite,          height - lowHilite,   height - lowHilite,      fBorderThickness     }, 5);   // y


        g.fillPolygon(new int[] {width - lowHilite, width - lowHilite, lowHilite, fBorderThickness, width - lowHilite     },    // x
              new int[] {height - fBorderThickness,   height - lowHilite, height - lowHilite, height - fBorderThickness, height - fBorderThickness}, 5); 

    }

    /**
     * Reported as not opaque, so Swing does not rely on the border to fill its area.
     */
    public boolean isBorderOpaque()
    {
        return false;
    }

    public int getThickness() {
        return fBorderThickness;
    }

}
