/*
 * Holds several icons sorted tallest first and paints whichever one suits the dimensions last set;
 * until a dimension is set, the first paint or size query falls back to the tallest icon. With
 * scaling on, setDimension reuses an icon of exactly the requested height or builds a scaled copy
 * from a neighbour and inserts it into the sorted list, so later requests for that height find it
 * directly. With scaling off it picks the first icon, tallest first, that fits both bounds.
 * paintIcon centres the chosen icon within the set dimensions.
 */
package com.mathworks.mwswing;

import com.google.common.base.Preconditions;

import java.awt.Component;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.Icon;

/**
 * An icon which is able to select the best representation of itself for a
 * particular size.
 */
public class IconSet implements ResizableIcon {

    /**
     * Kept in descending height order, so index 0 is the largest icon and the last index the
     * smallest; scaled icons are inserted at positions that keep this order.
     */
    private final List<Icon> fIcons;
    private int fWidth;
    private int fHeight;
    private Icon fIcon;
    private boolean fScalingEnabled = true;

    public IconSet(final Collection<Icon> icons) {
        fIcons = new ArrayList<Icon>(icons);
        Collections.sort(fIcons, new IconSizeComparator());
        Preconditions.checkArgument(!fIcons.isEmpty(),
                                    "No icons were specified");
    }

    public IconSet(final Icon... icons) {
        fIcons = new ArrayList<Icon>(Arrays.asList(icons));
        Collections.sort(fIcons, new IconSizeComparator());
        Preconditions.checkArgument(!fIcons.isEmpty(),
                                    "No icons were specified");
    }

    private static class IconSizeComparator implements Comparator<Icon> {

        @Override
        public int compare(final Icon o1, final Icon o2) {
            // Sorts tallest first: for heights 32 and 16 this returns 16 - 32 = -16, so the
            // 32-pixel icon comes first.
            return o2.getIconHeight() - o1.getIconHeight();
        }
    }

    /**
     * Chooses the tallest icon lazily when no dimension has been set, so size queries and painting
     * never see a null fIcon.
     */
    private void init() {
        if (fIcon == null) {
            setToPreferredSize();
        }
    }

    /**
     * Specifies the actual dimensions that this icon should paint itself into.
     * If scaling is enabled and no provided icon has the requested height, a scaled
     * icon is created and kept in the set.
     *
     * @param width  the width in pixels
     * @param height the height in pixels
     */
    @Override
    public void setDimension(int width, int height) {
        fWidth = width;
        fHeight = height;

        if (fScalingEnabled) {
            int index = 0;
            // Returns early on an exact height match; otherwise stops at the first icon shorter
            // than the request, or runs past the end.
            for (; index < fIcons.size(); index++) {
                Icon icon = fIcons.get(index);
                if (icon.getIconHeight() == height) {
                    fIcon = icon;
                    return;
                }
                if (icon.getIconHeight() < height) {
                    break;
                }
            }

            // The scale source is the icon just taller than the request, or the shortest icon when
            // none is taller. With heights 32, 24 and 16, a request of 20 stops at 16, steps back
            // to 24, and the scaled copy is inserted at index 2; a request of 40 stops at index 0,
            // scales 32 up, and inserts at 0.
            if (index > 0) {
                index -= 1;
            }
            Icon icon = fIcons.get(index);
            // Keeps the aspect ratio with integer division: a 32x24 icon scaled to height 20 gets
            // width 32*20/24 = 26.
            fIcon = com.mathworks.util.IconUtils.createScaledIcon(icon, icon.getIconWidth() * height / icon.getIconHeight(), height);
            fIcons.add(icon.getIconHeight() > height ? index + 1 : index, fIcon);
        } else {
            // If no icon fits within both bounds, the loop ends on the last, smallest icon.
            for (Icon icon : fIcons) {
                fIcon = icon;
                if (icon.getIconWidth() <= width && icon.getIconHeight() <= height) {
                    break;
                }
            }
        }
    }

    /**
     * Sets the dimensions of the icon to the preferred size, the largest icon.
     */
    @Override
    public void setToPreferredSize() {
        fIcon = fIcons.get(0);
        fWidth = fIcon.getIconWidth();
        fHeight = fIcon.getIconHeight();
    }

    @Override
    public void paintIcon(final Component c,
                          final Graphics g,
                          final int x,
                          final int y) {
        init();
        // Offsets centre the icon: a 32-pixel icon in a 40-pixel width is drawn 4 pixels in.
        fIcon.paintIcon(c,
                        g,
                        x + (fWidth - fIcon.getIconWidth()) / 2,
                        y + (fHeight - fIcon.getIconHeight()) / 2);
    }

    @Override
    public int getIconWidth() {
        init();
        return fWidth;
    }

    @Override
    public int getIconHeight() {
        init();
        return fHeight;
    }

    public Icon getSmallestIcon() {
        return fIcons.isEmpty() ? null : fIcons.get(fIcons.size() - 1);
    }

    @Override
    public int getSmallestIconWidth() {
        int width = Integer.MAX_VALUE;
        for (Icon icon : fIcons) {
            if (icon.getIconWidth() < width) {
                width = icon.getIconWidth();
            }
        }
        return width;
    }

    @Override
    public int getSmallestIconHeight() {
        int height = Integer.MAX_VALUE;
        for (Icon icon : fIcons) {
            if (icon.getIconHeight() < height) {
                height = icon.getIconHeight();
            }
        }
        return height;
    }

    public Icon getLargestIcon() {
        return fIcons.isEmpty() ? null : fIcons.get(0);
    }

    @Override
    public int getLargestIconWidth() {
        int width = Integer.MIN_VALUE;
        for (Icon icon : fIcons) {
            if (icon.getIconWidth() > width) {
                width = icon.getIconWidth();
            }
        }
        return width;
    }

    @Override
    public int getLargestIconHeight() {
        int height = Integer.MIN_VALUE;
        for (Icon icon : fIcons) {
            if (icon.getIconHeight() > height) {
                height = icon.getIconHeight();
            }
        }
        return height;
    }
}
