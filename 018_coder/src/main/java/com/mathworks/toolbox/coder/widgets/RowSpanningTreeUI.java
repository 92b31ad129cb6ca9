/*
 * Tree UI that paints every row out to the right edge of the tree, whatever width was asked for,
 * and draws its connecting lines as plain solid lines; createUI is the static factory that Swing's
 * UI lookup calls.
 */
package com.mathworks.toolbox.coder.widgets;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTreeUI;

/**
 * Enhanced row-spanning tree UI based on {@link BasicTreeUI}.
 */
public class RowSpanningTreeUI extends BasicTreeUI {
    @Override
    protected CellRendererPane createCellRendererPane() {
        return new CellRendererPane() {
            @Override
            public void paintComponent( Graphics g,
                                        Component c,
                                        Container p, 
                                        int x, 
                                        int y,
                                        int w, 
                                        int h, 
                                        boolean shouldValidate ) {
                // The requested width w is ignored: with a tree 400 wide and a row at x = 60, the
                // renderer gets width 340.
                super.paintComponent( g, c, p, x, y, p.getWidth() - x, h, shouldValidate );
            }
        };
    }

    @Override
    protected void paintHorizontalLine( Graphics g,
                                        JComponent c, 
                                        int y,
                                        int left, 
                                        int right ) {
        // A single solid drawLine between left and right at height y.
        g.drawLine( left, y, right, y );
    }

    @Override
    protected void paintVerticalLine( Graphics g,
                                      JComponent c,
                                      int x,
                                      int top, 
                                      int bottom ) {
        // A single solid drawLine from top to bottom at x.
        g.drawLine( x, top, x, bottom );
    }

    public static ComponentUI createUI( JComponent c ) {
        // A new instance for each component, so no UI state is shared between trees.
        return new RowSpanningTreeUI();
    }
}
