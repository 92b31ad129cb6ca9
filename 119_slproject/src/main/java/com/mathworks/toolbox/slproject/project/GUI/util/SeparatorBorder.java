/*
 * Draws a one-pixel line along a component's bottom edge in the split-pane header's border colour,
 * passing every Border call through to a matte border built once at construction.
 */
package com.mathworks.toolbox.slproject.project.GUI.util;

import com.mathworks.toolbox.slproject.project.GUI.widgets.enclosure.CFTSplitPaneHeader;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

// A one-pixel bottom separator in the split pane border colour
public class SeparatorBorder implements Border {

    private final Border fDelegate;

    public SeparatorBorder() {
        super();

        // The insets are top 0, left 0, bottom 1 and right 0, so the component gets one pixel of
        // space at its bottom edge.
        fDelegate = BorderFactory.createMatteBorder(0, 0, 1, 0,
                CFTSplitPaneHeader.getSplitPaneBorderColor());
    }

    public Insets getBorderInsets(final Component c) {
        return fDelegate.getBorderInsets(c);
    }

    public boolean isBorderOpaque() {
        return fDelegate.isBorderOpaque();
    }

    public void paintBorder(final Component c, final Graphics g, final int x, final int y,
            final int width, final int height) {
        fDelegate.paintBorder(c, g, x, y, width, height);
    }
}
