package com.mathworks.mwt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays out each component at its preferred size, centred in the container; the preferred size is
 * the largest child's with the gap on every side.
 */
public class MWCenterLayout implements LayoutManager {

    private final int fGap;

    public MWCenterLayout(int gap) {
        fGap = gap;
    }

    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    public Dimension preferredLayoutSize(Container parent) {
        Insets in = parent.getInsets();
        int w = 0;
        int h = 0;
        for (Component c : parent.getComponents()) {
            Dimension d = c.getPreferredSize();
            w = Math.max(w, d.width);
            h = Math.max(h, d.height);
        }
        return new Dimension(w + 2 * fGap + in.left + in.right, h + 2 * fGap + in.top + in.bottom);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return preferredLayoutSize(parent);
    }

    public void layoutContainer(Container parent) {
        Dimension size = parent.getSize();
        Insets in = parent.getInsets();
        for (Component c : parent.getComponents()) {
            Dimension d = c.getPreferredSize();
            int x = in.left + (size.width - in.left - in.right - d.width) / 2;
            int y = in.top + (size.height - in.top - in.bottom - d.height) / 2;
            c.setBounds(x, y, d.width, d.height);
        }
    }
}
