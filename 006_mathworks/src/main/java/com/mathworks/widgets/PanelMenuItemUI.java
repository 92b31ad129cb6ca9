/*
 * Paints and sizes a menu item from its own icon, text and insets alone. Painting hands the basic
 * painter no check or arrow icon and a zero gap. The preferred size is the union of the laid-out
 * icon and text rectangles plus the insets. That computation uses static scratch rectangles shared
 * by every instance, reset at the start of each call.
 */
package com.mathworks.widgets;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicMenuItemUI;

/**
 * Menu item UI that paints without the check and arrow icons and sizes the
 * item from its own icon, text and insets.
 */
public class PanelMenuItemUI extends BasicMenuItemUI
{
    protected void paintMenuItem(Graphics g, JComponent cp, Icon checkIcon, Icon arrowIcon, 
                                 Color background, Color foreground, int defaultTextIconGap)
    {	// Do not paint the check and arrow icons
        super.paintMenuItem(g, cp,  null, null, 
                            background, foreground, 0);
    }

    static Rectangle fZeroRect = new Rectangle(0,0,0,0);
    /**
     * A view this large keeps layoutCompoundLabel from clipping the text, so the text is measured
     * at full width.
     */
    static Rectangle fBigRect = new Rectangle(0,0,32767, 32767);
    static Rectangle fIconRect = new Rectangle();
    static Rectangle fTextRect = new Rectangle();
    static Rectangle fViewRect = new Rectangle();
    static Rectangle fActualRect = new Rectangle();


    /**
     * Computes the preferred size from the union of the icon and text
     * bounds plus the item's insets.
     */
    protected Dimension getPreferredMenuItemSize(JComponent cp, 
                                                 Icon checkIcon, 
                                                 Icon arrowIcon, 
                                                 int defaultTextIconGap)
    {
        JMenuItem ji = (JMenuItem) cp;

        Icon icon = ji.getIcon();


        String text = ji.getText();

        Font font = ji.getFont();
        FontMetrics fm = ji.getToolkit().getFontMetrics(font);

        // Resetting the shared rectangles keeps bounds from an earlier item out of this one.
        fViewRect.setBounds(fBigRect);
        fIconRect.setBounds(fZeroRect);
        fTextRect.setBounds(fZeroRect);
        fActualRect.setBounds(fZeroRect);

        // With null text the gap is zero, so an icon-only item gets no trailing space.
        SwingUtilities.layoutCompoundLabel(menuItem, fm, text,  icon,
                                           ji.getVerticalAlignment(), 
                                           ji.getHorizontalAlignment(),
                                           ji.getVerticalTextPosition(), 
                                           ji.getHorizontalTextPosition(),
                                           fViewRect, fIconRect,
                                           fTextRect,
                                           (text == null ? 0 : defaultTextIconGap)
                                           );

        fActualRect.setBounds(fIconRect);
        // For example, a 16x16 icon at x 0 and 40x12 text after a 4 pixel gap give a union 60 wide
        // and 16 high. Insets of 3 left and right and 2 top and bottom then make 66x20.
        fActualRect = SwingUtilities.computeUnion( fTextRect.x, fTextRect.y,
                                                   fTextRect.width,fTextRect.height,
                                                   fActualRect);
        Insets insets = ji.getInsets();
        if (insets != null)
        {
            fActualRect.width += insets.left + insets.right;
            fActualRect.height += insets.top + insets.bottom;
        }

        // getSize returns a new Dimension, so callers never hold the shared rectangle.
        return fActualRect.getSize();
    }

}
