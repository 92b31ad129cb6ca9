package com.mathworks.hg.peer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Rectangle;

/**
 * The layout of a figure's component container: the figure's drawing surface (its axis
 * component) fills the container; every other component (uicontrols, panels of Java components)
 * keeps the bounds its position gave it.
 */
public class FigureLayout implements LayoutManager {
    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    public Dimension preferredLayoutSize(Container parent) {
        Rectangle all = new Rectangle();
        for (Component c : parent.getComponents())
            if (!(c instanceof AxisComponent))
                all = all.union(c.getBounds());
        return new Dimension(all.x + all.width, all.y + all.height);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return new Dimension(0, 0);
    }

    public void layoutContainer(Container parent) {
        for (Component c : parent.getComponents())
            if (c instanceof AxisComponent)
                c.setBounds(0, 0, parent.getWidth(), parent.getHeight());
    }
}
