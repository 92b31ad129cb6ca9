package com.mathworks.toolbox.coder.fixedpoint;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

/**
 * Entity able to draw over a specific component using a dedicated Swing
 * {@link java.awt.Graphics2D} and handle mouse clicks.
 */
public interface GlassPaneWidget
{
    /**
     * Paints over the given component using the given graphics.
     */
    void paint(Component component, Graphics2D g);

    /**
     * Handles the given mouse click event.
     */
    void mouseClicked(MouseEvent e);

    /**
     * Whether the glass pane should pass mouse events to this widget.
     *
     * @param x position of mouse in glass pane coordinates
     * @param y position of mouse in glass pane coordinates
     */
    boolean contains(int x, int y);
}
