package com.mathworks.page.utils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays the visible components of a container out top to bottom, each at its preferred height,
 * vgap pixels apart (a negative gap overlaps them) and hgap pixels in from the sides.
 * Alignment: TOP (0), MIDDLE (1) and BOTTOM (2) place the column at its preferred widths;
 * FILL (3) starts at the top and stretches every component to the container's width.
 */
public class VertFlowLayout implements LayoutManager {
    public static final int TOP = 0;
    public static final int MIDDLE = 1;
    public static final int BOTTOM = 2;
    public static final int FILL = 3;

    private final int fAlign;
    private final int fHgap;
    private int fVgap;
    private boolean fMaximizeHorizontally;

    public VertFlowLayout() {
        this(TOP, 5, 5);
    }

    public VertFlowLayout(int align) {
        this(align, 5, 5);
    }

    public VertFlowLayout(int align, int hgap, int vgap) {
        fAlign = align;
        fHgap = hgap;
        fVgap = vgap;
    }

    public void setVgap(int vgap) {
        fVgap = vgap;
    }

    /** Stretches every component to the container's width, whatever the alignment. */
    public void setMaximizeHorizontally(boolean maximize) {
        fMaximizeHorizontally = maximize;
    }

    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    private Dimension size(Container parent, boolean preferred) {
        synchronized (parent.getTreeLock()) {
            int w = 0, h = 0, n = 0;
            for (Component c : parent.getComponents()) {
                if (!c.isVisible())
                    continue;
                Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
                w = Math.max(w, d.width);
                h += d.height;
                n++;
            }
            if (n > 1)
                h += (n - 1) * fVgap;
            Insets in = parent.getInsets();
            return new Dimension(w + 2 * fHgap + in.left + in.right, Math.max(0, h) + in.top + in.bottom);
        }
    }

    public Dimension preferredLayoutSize(Container parent) {
        return size(parent, true);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return size(parent, false);
    }

    public void layoutContainer(Container parent) {
        synchronized (parent.getTreeLock()) {
            Insets in = parent.getInsets();
            int width = parent.getWidth() - in.left - in.right - 2 * fHgap;
            int free = parent.getHeight() - preferredLayoutSize(parent).height;
            int y = in.top;
            if (fAlign == MIDDLE)
                y += Math.max(0, free / 2);
            else if (fAlign == BOTTOM)
                y += Math.max(0, free);
            for (Component c : parent.getComponents()) {
                if (!c.isVisible())
                    continue;
                Dimension d = c.getPreferredSize();
                int w = fAlign == FILL || fMaximizeHorizontally ? width : Math.min(d.width, width);
                c.setBounds(in.left + fHgap, y, w, d.height);
                y += d.height + fVgap;
            }
        }
    }
}
