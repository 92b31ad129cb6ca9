package com.mathworks.toolbox.matlab.guide.utils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays the components out one under the other, each at its preferred size and set in from the
 * left by the horizontal gap, so that their right edges are ragged.
 */
public class RaggedLayout implements LayoutManager
{
    private final int fHgap;

    public RaggedLayout(int hgap)
    {
        fHgap = hgap;
    }

    public void addLayoutComponent(String name, Component comp)
    {
    }

    public void removeLayoutComponent(Component comp)
    {
    }

    public Dimension preferredLayoutSize(Container parent)
    {
        Insets in = parent.getInsets();
        int width = 0;
        int height = 0;
        for (Component c : parent.getComponents())
        {
            if (!c.isVisible())
                continue;
            Dimension d = c.getPreferredSize();
            width = Math.max(width, d.width);
            height += d.height;
        }
        return new Dimension(in.left + fHgap + width + in.right, in.top + height + in.bottom);
    }

    public Dimension minimumLayoutSize(Container parent)
    {
        return preferredLayoutSize(parent);
    }

    public void layoutContainer(Container parent)
    {
        Insets in = parent.getInsets();
        int y = in.top;
        for (Component c : parent.getComponents())
        {
            if (!c.isVisible())
                continue;
            Dimension d = c.getPreferredSize();
            c.setBounds(in.left + fHgap, y, d.width, d.height);
            y += d.height;
        }
    }
}
