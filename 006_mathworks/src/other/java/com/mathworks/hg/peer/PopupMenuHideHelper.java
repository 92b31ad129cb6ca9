/*
 * Repaints a component as a popup menu disappears. preVisibleChange stores the new visibility and,
 * for a hide, takes the component's Graphics clipped to the part lying within the content pane.
 * postVisibleChange then paints the component through that Graphics and disposes it. The two calls
 * are meant to be paired around the visibility change, and they share state through the three
 * fields.
 */
package com.mathworks.hg.peer;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.IllegalComponentStateException;
import java.awt.Rectangle;

import javax.swing.SwingUtilities;

/**
 * a helper class to repaint a component when a popupmenu disappears
 */
public class PopupMenuHideHelper {
    private Graphics fGraphics = null;
    private Component fComponent = null;
    private boolean fVisible = false;

    public PopupMenuHideHelper() {
    }

    public void preVisibleChange(Component componentPassed, Component contentPane, boolean visible) {
        fVisible = visible;
        if (!visible) {
            fComponent = componentPassed;

            // try to clip the component to the content pane bounds
            Rectangle componentBounds = new Rectangle(0, 0, fComponent.getWidth(), fComponent.getHeight());
            // Falls back to the whole component when the content pane area cannot be used.
            Rectangle clipRect = componentBounds;
            Rectangle contentPaneBounds = new Rectangle(0, 0, contentPane.getWidth(), contentPane.getHeight());
            try {
                Rectangle componentMaxBounds = SwingUtilities.convertRectangle(contentPane, contentPaneBounds, fComponent);
                if (componentMaxBounds.width > 0 && componentMaxBounds.height > 0) {
                    clipRect = componentBounds.intersection(componentMaxBounds);
                    // With no overlap the intersection has a negative size, so the full bounds are
                    // kept. Example: a 100x50 component with the pane at (-20,10,80,200) gives the
                    // clip (0,10,60,40).
                    if (clipRect.width < 0 || clipRect.height < 0) {
                        clipRect = componentBounds;
                    }
                }
            }
            catch (IllegalComponentStateException cse) {
                //ignore
            }

            fGraphics = fComponent.getGraphics();
            if (fGraphics != null) {
                // Set the clip rect used when the component is repainted.
                fGraphics.setClip(clipRect);
            }
        }
    }

    public void postVisibleChange() {
        if (!fVisible) {
            if (fComponent != null && fGraphics != null) {
                fComponent.paint(fGraphics);
                // The Graphics came from getGraphics, so it is released here and cleared to
                // prevent reuse.
                fGraphics.dispose();
                fGraphics = null;
            }
        }
    }
}
