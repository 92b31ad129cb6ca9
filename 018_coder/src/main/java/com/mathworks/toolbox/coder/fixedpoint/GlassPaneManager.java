/*
 * Replaces the root pane's glass pane with a component that paints every registered widget and
 * claims only the points some widget contains, so mouse events elsewhere can reach the components
 * underneath. Clicks inside a widget are forwarded to it. The pane is shown only while at least
 * one widget is registered and no blocker is outstanding; blockers hide it until each one is
 * disposed.
 */
package com.mathworks.toolbox.coder.fixedpoint;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JRootPane;

/**
 * Manages the painting and mouse event handling of widgets drawn above specific
 * components using an existing {@link javax.swing.JRootPane}'s glass pane.
 */
public final class GlassPaneManager
{
    private final JRootPane fRootPane;
    /**
     * A set, so adding the same widget twice registers it once.
     */
    private final Set<GlassPaneWidget> fWidgets;
    /**
     * Outstanding blocker handles. While this is non-empty, adding widgets does not make the pane
     * visible.
     */
    private final List<Blocker> fBlockers;

    public GlassPaneManager(JRootPane rootPane)
    {
        fRootPane = rootPane;

        fWidgets = new HashSet<GlassPaneWidget>();
        fBlockers = new LinkedList<Blocker>();

        fRootPane.setGlassPane(new JComponent()
        {
            @Override
            public void paintComponent(Graphics grphcs)
            {
                // Iterates over a copy, so a widget that adds or removes widgets while painting
                // does not break the loop.
                final java.util.List<GlassPaneWidget> widgets = new ArrayList<GlassPaneWidget>(fWidgets);
                for (GlassPaneWidget widget : widgets)
                {
                    widget.paint(this, (Graphics2D) grphcs);
                }
            }

            @Override
            public boolean contains(int x, int y)
            {
                final java.util.List<GlassPaneWidget> widgets = new ArrayList<GlassPaneWidget>(fWidgets);
                for (GlassPaneWidget widget : widgets)
                {
                    if (widget.contains(x, y))
                    {
                        return true;
                    }
                }

                return false;
            }
        });

        fRootPane.getGlassPane().addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                // Every widget containing the point gets the click, not just the first, and the
                // event is consumed once any widget takes it.
                for (GlassPaneWidget widget : new ArrayList<GlassPaneWidget>(fWidgets))
                {
                    if (widget.contains(e.getX(), e.getY()))
                    {
                        widget.mouseClicked(e);
                        e.consume();
                    }
                }
            }
        });
    }

    public void repaint()
    {
        getPane().repaint();
    }

    public Component getPane()
    {
        return fRootPane.getGlassPane();
    }

    /**
     * Opaque handle representing a request to block the glass pane from being
     * displayed.
     */
    public class Blocker
    {
        private Blocker()
        {
            fBlockers.add(this);
            // Hides the pane at once, whether or not any widgets are registered.
            fRootPane.getGlassPane().setVisible(false);
        }

        public void dispose()
        {
            fBlockers.remove(this);
            // With two blockers, disposing one keeps the pane hidden. Disposing the second shows
            // it again, but only if a widget remains.
            if (fBlockers.isEmpty() && !fWidgets.isEmpty())
            {
                fRootPane.getGlassPane().setVisible(true);
            }
        }
    }

    public Blocker createBlocker()
    {
        return new Blocker();
    }

    public void add(GlassPaneWidget widget)
    {
        fWidgets.add(widget);
        // Adding while blocked leaves the pane hidden until the last blocker is disposed.
        if (fBlockers.isEmpty())
        {
            fRootPane.getGlassPane().setVisible(true);
        }
    }

    public void remove(GlassPaneWidget widget)
    {
        fWidgets.remove(widget);
        if (fWidgets.isEmpty())
        {
            fRootPane.getGlassPane().setVisible(false);
        }
    }
}
