/*
 * Keeps a fixed-width gap between toolbar tools, preferring its given width and a height of 20,
 * though MWToolbar's layout stretches that height to nearly the full toolbar. When the platform
 * appearance code is 1 it draws a two-line vertical divider; otherwise it paints as a plain
 * canvas.
 */
package com.mathworks.mwt;

import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.util.PlatformInfo;

import java.awt.Dimension;
import java.awt.Graphics;

public class MWToolbarSpacer extends MWCanvas {
    public static final int DEFAULT_WIDTH = 10;
    public static final int BAND_WIDTH = 16;
    
    private int fWidth;
    private boolean fIsBandMarker;

    public MWToolbarSpacer(int width) {
        this(width, false);
    }

    public MWToolbarSpacer() {
        this(DEFAULT_WIDTH, false);
    }

    public MWToolbarSpacer(int width, boolean isBandMarker) {
        fWidth = width;
        fIsBandMarker = isBandMarker;
    }
    
    public Dimension getPreferredSize() {
        return new Dimension(fWidth, 20);
    }

    /**
     * The divider sits at the middle column; for width 10, halfWidth is 4, columns 0-3 and 6-9 are
     * filled, the two-pixel strips at the top and bottom of columns 4-5 are filled, and the two
     * lines run down columns 4 and 5 from y = 2 to height - 3, so every pixel is covered.
     */
    public void paint(Graphics g) {
        if (PlatformInfo.getAppearance() == 1) {
            int width = getSize().width;
            int height = getSize().height;
            int halfWidth = width / 2 - 1;
            // Fill the background around the lines
            g.setColor(Decorations.getColor(6));
            g.fillRect(0, 0, halfWidth, height);
            g.fillRect(halfWidth, 0, 2, 2);
            g.fillRect(halfWidth, height - 2, 2, 2);
            g.fillRect(halfWidth + 2, 0, width - halfWidth - 2, height);
            // Draw the first line
            g.setColor(Decorations.getColor(9));
            g.drawLine(halfWidth, 2, halfWidth, height - 3);
            // Draw the second line
            g.setColor(Decorations.getColor(7));
            g.drawLine(halfWidth + 1, 2, halfWidth + 1, height - 3);
        } else {
            super.paint(g);
        }
    }
}
