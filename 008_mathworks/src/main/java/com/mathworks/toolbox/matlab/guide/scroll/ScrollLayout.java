package com.mathworks.toolbox.matlab.guide.scroll;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;

/**
 * The layout of a {@link ScrollPanel}: the viewport ("Center") fills the panel, less the
 * horizontal scrollbar ("Horizontal") along the bottom, the vertical one ("Vertical") along the
 * right and the corner ("Southeast") between them.
 */
class ScrollLayout implements LayoutManager2
{
    private Component fCenter;

    private Component fHorizontal;

    private Component fVertical;

    private Component fCorner;

    public void addLayoutComponent(Component comp, Object constraints)
    {
        if ("Horizontal".equals(constraints))
            fHorizontal = comp;
        else if ("Vertical".equals(constraints))
            fVertical = comp;
        else if ("Southeast".equals(constraints))
            fCorner = comp;
        else
            fCenter = comp;
    }

    public void addLayoutComponent(String name, Component comp)
    {
        addLayoutComponent(comp, name);
    }

    public void removeLayoutComponent(Component comp)
    {
        if (comp == fCenter)
            fCenter = null;
        else if (comp == fHorizontal)
            fHorizontal = null;
        else if (comp == fVertical)
            fVertical = null;
        else if (comp == fCorner)
            fCorner = null;
    }

    private static int barHeight(Component bar)
    {
        return bar == null ? 0 : bar.getPreferredSize().height;
    }

    private static int barWidth(Component bar)
    {
        return bar == null ? 0 : bar.getPreferredSize().width;
    }

    public void layoutContainer(Container parent)
    {
        Insets in = parent.getInsets();
        int width = parent.getWidth() - in.left - in.right;
        int height = parent.getHeight() - in.top - in.bottom;
        int hBar = barHeight(fHorizontal);
        int vBar = barWidth(fVertical);
        int innerWidth = Math.max(0, width - vBar);
        int innerHeight = Math.max(0, height - hBar);
        if (fCenter != null)
            fCenter.setBounds(in.left, in.top, innerWidth, innerHeight);
        if (fHorizontal != null)
            fHorizontal.setBounds(in.left, in.top + innerHeight, innerWidth, hBar);
        if (fVertical != null)
            fVertical.setBounds(in.left + innerWidth, in.top, vBar, innerHeight);
        if (fCorner != null)
            fCorner.setBounds(in.left + innerWidth, in.top + innerHeight, vBar, hBar);
    }

    public Dimension preferredLayoutSize(Container parent)
    {
        Dimension center = fCenter == null ? new Dimension() : fCenter.getPreferredSize();
        Insets in = parent.getInsets();
        return new Dimension(center.width + barWidth(fVertical) + in.left + in.right,
                             center.height + barHeight(fHorizontal) + in.top + in.bottom);
    }

    public Dimension minimumLayoutSize(Container parent)
    {
        Insets in = parent.getInsets();
        return new Dimension(barWidth(fVertical) + in.left + in.right,
                             barHeight(fHorizontal) + in.top + in.bottom);
    }

    public Dimension maximumLayoutSize(Container target)
    {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public float getLayoutAlignmentX(Container target)
    {
        return 0.5f;
    }

    public float getLayoutAlignmentY(Container target)
    {
        return 0.5f;
    }

    public void invalidateLayout(Container target)
    {
    }
}
