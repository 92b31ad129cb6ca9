/*
 * Represents one icon drawn on a block, and works out how much room a Block needs for its
 * indicators. getIndicatorSize walks the Block's indicator collection and counts only the visible
 * ones. It lays them side by side with INDICATOR_PAD between neighbours and adds the same pad to
 * the tallest height.
 */
package com.mathworks.bde.elements.blocks.indicator;

import com.mathworks.bde.elements.blocks.Block;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.util.Collection;
import java.util.Iterator;

public class Indicator {

    public static final int INDICATOR_PAD = 2;

    private Image icon;
    private String description = "";
    private boolean visible = true;

    public Indicator(Image icon) {
        this.icon = icon;
    }

    public Indicator(Image icon, String description) {
        this.icon = icon;
        this.description = description;
    }

    public void paint(Graphics2D g2, int xpos, int ypos) {
        g2.drawImage(icon, xpos, ypos, null);
    }

    /**
     * Image.getWidth with no observer returns -1 while the width is not yet known, which would
     * lower the summed width in getIndicatorSize.
     */
    public int getWidth() {
        return icon.getWidth(null);
    }

    public int getHeight() {
        return icon.getHeight(null);
    }

    /**
     * Example: visible icons of 16x16 and 10x12 plus one hidden icon give width 16+10+2=28 and
     * height 16+2=18. A null or empty collection gives (0, 2).
     */
    public static Dimension getIndicatorSize(Block parent) {
        int width = 0;
        int height = 0;
        int paddingWidth = 0;
        int visibleCount = 0;
        Collection indicators = parent.getIndicators();
        if (indicators != null) {
            for (Iterator iterator = indicators.iterator(); iterator.hasNext();) {
                Indicator indicator = (Indicator) iterator.next();
                if(indicator.isVisible()) {
                    visibleCount++;
                    width += indicator.getWidth();
                    height = Math.max(height, indicator.getHeight());
                }          
            }
        }
        // The gap count uses only the visible indicators.
        paddingWidth = INDICATOR_PAD * Math.max(visibleCount - 1, 0);
        return new Dimension(width+paddingWidth, height+INDICATOR_PAD);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
