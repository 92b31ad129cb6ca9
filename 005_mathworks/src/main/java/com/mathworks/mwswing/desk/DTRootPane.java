/*
 * A JRootPane that stacks an optional title bar, the menu bar with an optional neighbor component
 * on the same row, and the content pane, using its own DTRootLayout. The title bar, the neighbor
 * and a backing panel all live in the layered pane. When a neighbor is set, the menu bar's border
 * and opaque background move to that panel, which spans the whole row so the menu bar and neighbor
 * look like one bar. setMenuBarNeighbor and setJMenuBar keep that handover consistent whichever of
 * the two changes, and the layout reads fTitleBar, fMenuBarNeighbor, fNeighborPosition and
 * fMenuBarBorderPanel on every pass.
 */
package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.MJPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JMenuBar;
import javax.swing.JRootPane;

//--------------------------------------------------------------------------
//--------------------------------------------------------------------------
public class DTRootPane extends JRootPane
{
    /**
     * Placed above the menu bar across the full width by DTRootLayout; null means no title bar.
     */
    protected Component     fTitleBar;

    /**
     * Laid out on the same row as the menu bar, taking its preferred width out of that row.
     */
    protected JComponent    fMenuBarNeighbor;

    /**
     * Compared only against 7, which puts the neighbor at the left edge; any other value puts it
     * at the right.
     */
    protected int           fNeighborPosition;

    //
    // Fill area behind menu bar
    //

    protected JComponent    fMenuBarBorderPanel;

    //----------------------------------------------------------------------
    void setTitleBar(
        Component titleBar)
    {
        // Remove the old title bar only if it is still a child of the layered pane, so one moved
        // elsewhere is left alone.
        if (fTitleBar != null && fTitleBar.getParent() == layeredPane) {
            layeredPane.remove(fTitleBar);
        }
        fTitleBar = titleBar;
        // Passing null just removes the current title bar.
        if (fTitleBar != null) {
            layeredPane.add(fTitleBar, JLayeredPane.DEFAULT_LAYER);
        }
    }

    //----------------------------------------------------------------------
    Component getTitleBar()
    {
        return fTitleBar;
    }

    //----------------------------------------------------------------------
    void setMenuBarNeighbor(
        JComponent  neighbor,
        int         position)
    {
        if (fMenuBarNeighbor != null && fMenuBarNeighbor.getParent() == layeredPane) {
            layeredPane.remove(fMenuBarNeighbor);
        }
        fMenuBarNeighbor = neighbor;
        fNeighborPosition = position;

        if (neighbor != null) {
            // The panel is created once, on the first non-null neighbor; later neighbors reuse it
            // and keep the border it copied then.
            if (fMenuBarBorderPanel == null) {
                fMenuBarBorderPanel = new MJPanel();

                //
                // Move the menu bar's border and background to the panel
                // behind it, so the neighbor shares them.
                //
                JMenuBar menuBar = getJMenuBar();
                if (menuBar != null) {
                    fMenuBarBorderPanel.setBorder(menuBar.getBorder());

                    menuBar.setBorderPainted(false);

                    menuBar.setOpaque(false);
                }
                // Within a layer, position -1 is the bottom-most slot, so the panel sits behind
                // other DEFAULT_LAYER components; the menu bar and the neighbor both go to
                // PALETTE_LAYER, above it.
                layeredPane.add(fMenuBarBorderPanel,
                                JLayeredPane.DEFAULT_LAYER,
                                -1);
            }
            layeredPane.add(fMenuBarNeighbor, JLayeredPane.PALETTE_LAYER);
        } else {
            // Clearing the neighbor gives the border and opaque background back to the menu bar
            // and drops the panel, so a later neighbor builds a new one from the current menu bar.
            if (fMenuBarBorderPanel != null) {
                layeredPane.remove(fMenuBarBorderPanel);

                JMenuBar menuBar = getJMenuBar();
                if (menuBar != null) {
                    menuBar.setBorderPainted(true);
                    menuBar.setOpaque(true);
                }
                fMenuBarBorderPanel = null;
            }
        }
    }

    //----------------------------------------------------------------------
    public JComponent getMenuBarNeighbor()
    {
        return fMenuBarNeighbor;
    }

    //----------------------------------------------------------------------
    public void setMenuBar(
        JMenuBar menuBar)
    {
        // Same as setJMenuBar, including the border handover.
        setJMenuBar(menuBar);
    }

    //----------------------------------------------------------------------
    public void setJMenuBar(
        JMenuBar menuBar)
    {
        // Adjust menu bar border panel before menu bar is added
        if (fMenuBarBorderPanel != null) {
            // The outgoing menu bar gets its own border and background back, and the incoming one
            // hands its border to the panel, before super installs the new bar.
            JMenuBar oldMenuBar = getJMenuBar();
            if (oldMenuBar != null) {
                oldMenuBar.setBorderPainted(true);
                oldMenuBar.setOpaque(true);
            }

            if (menuBar != null) {
                fMenuBarBorderPanel.setBorder(menuBar.getBorder());

                menuBar.setBorderPainted(false);
                menuBar.setOpaque(false);
            }
        }
        
        super.setJMenuBar(menuBar);

        //
        // Make sure menu bar is above the menu bar border panel
        //
        if (menuBar != null) {
            // JRootPane puts the menu bar in FRAME_CONTENT_LAYER, which lies below DEFAULT_LAYER
            // where the border panel sits; moving it to PALETTE_LAYER keeps it visible over the
            // panel.
            layeredPane.setLayer(menuBar, JLayeredPane.PALETTE_LAYER.intValue());
        }
    }

    //----------------------------------------------------------------------
    protected LayoutManager createRootLayout()
    {
        return new DTRootLayout();
    }

    //----------------------------------------------------------------------
    public void processKeyEvent(
        KeyEvent ev)
    {
        // Overriding with public access lets other classes deliver key events straight to the root
        // pane; it adds no handling of its own.
        super.processKeyEvent(ev);
    }

    //----------------------------------------------------------------------
    //----------------------------------------------------------------------
    protected class DTRootLayout
        implements LayoutManager2
    {
        //------------------------------------------------------------------
        public Dimension preferredLayoutSize(
            Container parent)
        {
            // Insets of the root pane itself, added around the stacked children.
            Insets insets = getInsets();
            Dimension cpd;
            Dimension mbd;
            Dimension tbd;

            if (getContentPane() != null) {
                cpd = getContentPane().getPreferredSize();
            } else {
                // Without a content pane, the parent's current size is used for that part.
                cpd = parent.getSize();
            }
            if (getJMenuBar() != null) {
                mbd = getJMenuBar().getPreferredSize();
                if (fMenuBarNeighbor != null) {
                    // With a neighbor, the menu row is the menu bar's width plus the neighbor's,
                    // and at least as tall as the neighbor plus the border panel's insets.
                    adjustMenuBarSize(mbd, fMenuBarNeighbor.getPreferredSize());
                }
            } else {
                mbd = new Dimension(0, 0);
            }
            if (fTitleBar != null) {
                tbd = fTitleBar.getPreferredSize();
            } else {
                tbd = new Dimension(0, 0);
            }
            // Width is the wider of content and menu row, and the title bar's width does not
            // count; height stacks all three, so content 400x300, a 350x22 menu row, a 20-pixel
            // title bar and zero insets give 400x342.
            return new Dimension(Math.max(cpd.width, mbd.width)
                                 + insets.left + insets.right,
                                 cpd.height + mbd.height + tbd.height
                                 + insets.top + insets.bottom);
        }

        //------------------------------------------------------------------
        public Dimension minimumLayoutSize(
            Container parent)
        {
            Insets insets = getInsets();
            Dimension cpd;
            Dimension mbd;
            Dimension tbd;

            if (getContentPane() != null) {
                cpd = getContentPane().getMinimumSize();
            } else {
                cpd = parent.getSize();
            }
            if (getJMenuBar() != null) {
                mbd = getJMenuBar().getMinimumSize();
                if (fMenuBarNeighbor != null) {
                    adjustMenuBarSize(mbd, fMenuBarNeighbor.getMinimumSize());
                }
            } else {
                mbd = new Dimension(0, 0);
            }
            if (fTitleBar != null) {
                tbd = fTitleBar.getMinimumSize();
            } else {
                tbd = new Dimension(0, 0);
            }

            return new Dimension(Math.max(cpd.width, mbd.width)
                                 + insets.left + insets.right,
                                 cpd.height + mbd.height + tbd.height
                                 + insets.top + insets.bottom);
        }

        //------------------------------------------------------------------
        public Dimension maximumLayoutSize(
            Container target)
        {
            Insets insets = getInsets();
            Dimension cpd;
            Dimension mbd;
            Dimension tbd;

            // The menu bar is measured before the content pane here because the fallback below
            // subtracts its height.
            if (getJMenuBar() != null) {
                mbd = getJMenuBar().getMaximumSize();
                if (fMenuBarNeighbor != null) {
                    adjustMenuBarSize(mbd, fMenuBarNeighbor.getMaximumSize());
                }
            } else {
                mbd = new Dimension(0, 0);
            }
            if (fTitleBar != null) {
                tbd = fTitleBar.getMaximumSize();
            } else {
                tbd = new Dimension(0, 0);
            }

            if (getContentPane() != null) {
                cpd = getContentPane().getMaximumSize();
            } else {
                // Subtracting the insets and menu bar height means adding them back in the return
                // gives Integer.MAX_VALUE - 1 when there is no title bar.
                cpd = new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE
                                    - insets.top - insets.bottom
                                    - mbd.height - 1);
            }

            // Unlike the preferred and minimum sizes, width here takes the smaller of content and
            // menu row.
            return new Dimension(Math.min(cpd.width, mbd.width)
                                 + insets.left + insets.right,
                                 cpd.height + mbd.height + tbd.height
                                 + insets.top + insets.bottom);
        }

        //------------------------------------------------------------------
        private void adjustMenuBarSize(
            Dimension mbd,
            Dimension nd)
        {
            // Modifies mbd in place; for a 22-pixel menu bar, an 18-pixel neighbor and 2-pixel top
            // and bottom insets, height stays max(22, 22) = 22 and width grows by the neighbor's
            // width.
            Insets insets = fMenuBarBorderPanel.getInsets();
            mbd.height = Math.max(mbd.height, nd.height
                                  + insets.top + insets.bottom);
            mbd.width += nd.width;
        }

        //------------------------------------------------------------------
        public void layoutContainer(
            Container target)
        {
            // Only the width and height of the bounds are used; child positions are relative to
            // the target.
            Rectangle bounds = target.getBounds();
            Insets insets = getInsets();

            int y = 0;
            int w = bounds.width - insets.right - insets.left;
            int h = bounds.height - insets.top - insets.bottom;

            // Layered and glass panes both cover the area inside the insets; the other children
            // are placed in layered-pane coordinates starting from 0.
            if (getLayeredPane() != null) {
                getLayeredPane().setBounds(insets.left, insets.top, w, h);
            }
            if (getGlassPane() != null) {
                getGlassPane().setBounds(insets.left, insets.top, w, h);
            }
            if (fTitleBar != null) {
                Dimension tbd = fTitleBar.getPreferredSize();
                // The title bar always gets its preferred height and the full inner width, at the
                // top.
                fTitleBar.setBounds(0, 0, w, tbd.height);
                y += tbd.height;
            }
            if (getJMenuBar() != null) {
                Dimension mbd = getJMenuBar().getPreferredSize();
                if (fMenuBarNeighbor != null) {
                    Dimension nd = fMenuBarNeighbor.getPreferredSize();
                    Insets nInsets = fMenuBarBorderPanel.getInsets();
                    // Same row height as adjustMenuBarSize; the border panel fills the whole row
                    // behind the menu bar and neighbor.
                    mbd.height = Math.max(mbd.height, nd.height
                                          + nInsets.top + nInsets.bottom);

                    fMenuBarBorderPanel.setBounds(0, y, w, mbd.height);

                    // Position 7 puts the neighbor at the left inset and shifts the menu bar right
                    // by the neighbor's width; otherwise the menu bar starts at 0 and the neighbor
                    // sits against the right inset, inset vertically by the panel's top and bottom
                    // insets in both cases.
                    if (fNeighborPosition == 7) {
                        getJMenuBar().setBounds(nd.width,
                                            y, w - nd.width, mbd.height);
                        fMenuBarNeighbor.setBounds(nInsets.left,
                                                   y + nInsets.top,
                                                   nd.width,
                                                   mbd.height - nInsets.top - nInsets.bottom);
                    } else {
                        getJMenuBar().setBounds(0, y, w - nd.width, mbd.height);
                        fMenuBarNeighbor.setBounds(w - nd.width - nInsets.right,
                                                   y + nInsets.top,
                                                   nd.width,
                                                   mbd.height - nInsets.top - nInsets.bottom);
                    }
                    y += mbd.height;
                } else {
                    getJMenuBar().setBounds(0, y, w, mbd.height);
                    y += mbd.height;
                }
            }
            if (getContentPane() != null) {
                // The content pane gets whatever height is left; for a 400-pixel inner height, a
                // 20-pixel title bar and a 22-pixel menu row it starts at y = 42 and is 358 high.
                getContentPane().setBounds(0, y, w, h - y);
            }
        }

        //------------------------------------------------------------------
        public void addLayoutComponent(
            String s,
            Component c)
        {
        }

        //------------------------------------------------------------------
        public void removeLayoutComponent(
            Component c)
        {
        }

        //------------------------------------------------------------------
        public void addLayoutComponent(
            Component comp,
            Object constraints)
        {
        }

        //------------------------------------------------------------------
        public float getLayoutAlignmentX(
            Container target)
        {
            // The layout keeps no state and finds its children through the root pane's fields, so
            // the add, remove and invalidate callbacks do nothing.
            return 0.0f;
        }

        //------------------------------------------------------------------
        public float getLayoutAlignmentY(
            Container target)
        {
            return 0.0f;
        }

        //------------------------------------------------------------------
        public void invalidateLayout(
            Container target)
        {
        }
    }
}
