/*
 * Paints a bevel of a chosen thickness as four filled trapezoids, one per side, and reports that
 * thickness as equal insets on every side. paintBorder draws on a copy of the caller's Graphics,
 * shifted to the border's origin, so the color changes made in paintBeveling stay local. The bevel
 * type decides which color goes on the top and left sides and which goes on the right and bottom
 * sides.
 */
package com.mathworks.hg.peer.ui.borders;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

public class BevelBorderWithThickness implements Border, BorderWithThickness {

    /**
     * Compared with BevelBorder.LOWERED; any other value paints as raised, with the two colors
     * swapped.
     */
    private final int fBevelType;
    private int fBorderThickness;
    private final Color fShadowColor;
    private final Color fHighlightColor;

    public BevelBorderWithThickness(int bevelType, Color hi, Color lo, int thickness) {
        fBevelType = bevelType;
        fBorderThickness = thickness;
        fShadowColor = lo;
        fHighlightColor = hi;
        fBorderThickness = thickness;
    }

    public Insets getBorderInsets(final Component component)
    {
        return getBorderInsets();
    }

    Insets getBorderInsets() {
        return new Insets(fBorderThickness, fBorderThickness, fBorderThickness, fBorderThickness);
    }

    public void paintBorder(
        final Component component,
        final Graphics graphics,
        final int x,
        final int y,
        final int width,
        final int height)
    {
        final Graphics g = graphics.create();
        if (g != null) {
            try {
                g.translate(x, y);
                paintBeveling(g, width, height, fBevelType);
                g.translate(-x, -y);
            } finally {
                g.dispose();
            }
        }
    }

    /**
     * With thickness 3, width 100 and height 50, the left piece has corners (0,0), (3,0), (3,47),
     * (0,50), and the right piece has (100,0), (97,3), (97,50), (100,50). The slanted ends meet
     * along diagonals at the top-right and bottom-left corners, which is where the two colors
     * switch.
     */
    private void paintBeveling(final Graphics g,
                               final int width,
                               final int height,
                               final int bevelType) {

        // paint the overall bevel shadow border:
        // left side
        g.setColor( (bevelType == BevelBorder.LOWERED   ? fShadowColor : fHighlightColor));
        g.fillPolygon( new int[] {0,               fBorderThickness, fBorderThickness, 0,      0     },    // x
                         new int[] {0,                 0             , height-fBorderThickness, height , 0     }, 5);   // y

        // top side
        g.fillPolygon( new int[] {0,               width , width-fBorderThickness, 0,         0              },    // x
                       new int[] {0,               0     , fBorderThickness,        fBorderThickness, 0       }, 5);   // y

        // paint the overall bevel hilite border:
        // right side
        g.setColor( (bevelType == BevelBorder.LOWERED   ? fHighlightColor : fShadowColor));
        g.fillPolygon( new int[] {width,  width-fBorderThickness, width-fBorderThickness,width,           width },    // x
                         new int[] {0,         fBorderThickness,      height,                    height,          0     }, 5);   // y

        // bottom
        g.fillPolygon( new int[] {0,          width-fBorderThickness, width,          fBorderThickness, 0     },    // x
                         new int[] {height,   height,                 height-fBorderThickness,  height-fBorderThickness, height    }, 5);   // y

    }

    /**
     * Reported as not opaque, so Swing does not count on the border to cover its whole area.
     */
    public boolean isBorderOpaque()
    {
        return false;
    }

    public int getThickness() {
        return fBorderThickness;
    }

}
