package com.mathworks.widgets.desk;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JMenuBar;
import javax.swing.JRootPane;
import javax.swing.SwingConstants;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

/**
 * A root pane that can place a neighbor component on the left or right
 * side of the menu bar. It installs a layout manager derived from the
 * standard root layout that positions the neighbor after the normal layout
 * is done.
 */
public class DTRootPane extends JRootPane {

    /**
     * This component is placed next to the menu bar, in space reserved
     * via a border on the menu bar.
     * If this component is null, the rootpane behaves as a normal.
     */
    protected JComponent fMenuBarNeighbor;

    /**
     * The position requested for the above neighbor. SwingConstants.WEST
     * places it on the left; anything else places it on the right.
     */
    protected int fNeighborPosition;

    /**
     * Any earlier neighbor is removed from the layered pane first. Passing null only removes it.
     */
    void setMenuBarNeighbor(JComponent neighbor, int position)
    {
        if (fMenuBarNeighbor != null)
            layeredPane.remove(fMenuBarNeighbor);

        fMenuBarNeighbor = neighbor;
        fNeighborPosition = position;

        if (fMenuBarNeighbor != null) {
            // Become transparent there where we are over the border region
            fMenuBarNeighbor.setOpaque(false);
            // Plug the neighbor in the palette layer, above the menu bar
            layeredPane.add(fMenuBarNeighbor, JLayeredPane.PALETTE_LAYER);
        }
    }

    public JComponent getMenuBarNeighbor()
    {
        return fMenuBarNeighbor;
    }

    public void setMenuBar(JMenuBar bar)
    {
        // Remove the neighbor border from any previous menu bars
        if (getJMenuBar() != null) {
            Border border = getJMenuBar().getBorder();
            if (border instanceof CompoundBorder) {
                // This undoes the wrapping done below. A bar that had its own border gets it back.
                // A bar that had none was given the bare NeighborBorder and returns to null.
                getJMenuBar().setBorder(((CompoundBorder)border).getOutsideBorder());
            }
            else
                getJMenuBar().setBorder(null);
        }

        // Implant the neighbor border as the menu bar's inside border
        if (bar != null) {
            Border border = bar.getBorder();
            AbstractBorder neighbor;
            // The bar's own border stays on the outside so its insets still apply. The reserved
            // neighbor space lies inside it.
            if (border != null)
                neighbor = BorderFactory.createCompoundBorder(border,
                    new NeighborBorder());
            else
                neighbor = new NeighborBorder();

            bar.setBorder(neighbor);
        }

        // The border is installed only through this method.
        super.setJMenuBar(bar);
    }

    protected LayoutManager createRootLayout()
    {
        return new DTRootLayout();
    }

    public void processKeyEvent(KeyEvent e) {
        // Same behavior as the superclass, but public so it can be called from outside the
        // hierarchy.
        super.processKeyEvent(e);
    }

    // ----------------------------------------------------------------------
    // Extends the standard root layout to also position the neighbor
    protected class DTRootLayout extends JRootPane.RootLayout {
    
        protected DTRootLayout() { }
    
        public void layoutContainer(Container parent) {
            // Do the standard layout first
            super.layoutContainer(parent);

            // Then place the neighbor in the space the border reserved
            // alongside the menu bar.
            if (fMenuBarNeighbor != null && getJMenuBar() != null) {
                // Shrink our neighbor's height if it is too big to fit
                // in the menu bar
                Dimension size = fMenuBarNeighbor.getPreferredSize();
                // The menu bar and the neighbor are both children of the layered pane, so these
                // bounds share one coordinate space.
                Rectangle mb = getJMenuBar().getBounds();
                Insets insets = getJMenuBar().getInsets();
                // For example, a bar 24 high with insets 2 and 2 leaves 20. A neighbor preferring
                // 16 gets top = y + 2 + 2. One preferring 30 is clamped to 20 with top = y + 2.
                int availableHeight = mb.height - insets.top - insets.bottom; 
                if (size.height > availableHeight)
                    size.height = availableHeight;

                int top = mb.y + insets.top + (availableHeight - size.height) / 2;

                // The width is not clamped. It matches the inset the NeighborBorder reserves,
                // which is the same preferred width.
                if (fNeighborPosition == SwingConstants.WEST) {
                    // West: place at the left edge of the menu bar
                    fMenuBarNeighbor.setBounds(mb.x, top, size.width, size.height);
                }
                else
                    // East: place at the right edge of the menu bar
                    fMenuBarNeighbor.setBounds
                    (mb.x + mb.width - size.width, top, size.width, size.height);
            }
        }
    }
    // ----------------------------------------------------------------------

    // ----------------------------------------------------------------------
    // Border that reserves room on the menu bar for the neighbor, by
    // insets as wide as the neighbor's preferred width.
    private class NeighborBorder extends AbstractBorder {

        /**
         * Returns insets that make room for the neighbor component.
         */
        public Insets getBorderInsets(Component cmp) {
            return getBorderInsets(cmp, new Insets(0,0,0,0));
        }

        /**
         * Sets the insets on the side required to make room
         * for the neighbor component.
         */
        public Insets getBorderInsets(Component cmp, Insets insets) {
            // The width is re-read on every call, so a change in the neighbor's preferred size is
            // picked up at the next layout. Only the one side is written.
            if (fMenuBarNeighbor != null) {
                if (fNeighborPosition == SwingConstants.WEST)
                    insets.left = fMenuBarNeighbor.getPreferredSize().width;
                else
                    insets.right = fMenuBarNeighbor.getPreferredSize().width;
            }

            return insets;
        }

        /**
         * Paints nothing; the border only reserves space.
         */
        public void paintBorder(Component cmp, Graphics g, int x, int y, int w, int h) {
        }
    }
    // ----------------------------------------------------------------------

} // End of DTRootPane
