package com.mathworks.hg.peer;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.IllegalComponentStateException;
import java.awt.Rectangle;

import javax.swing.SwingUtilities;

/**
 * This class helps smooth out the disappearance of a popup menu by repainting
 * the affected area of the target component.
 */

public class PopupMenuHideHelper {
    
    private Graphics fGraphics = null;
    private Component fComponent = null;
    private boolean fVisible = false;
   
    /**
     * Stores vis for postVisibleChange. Only a hide records the target and takes its graphics,
     * clipped to where the invoker overlaps the target.
     */
    public void preVisibleChange(Component target, Component invoker, boolean vis) {
        
        // bail early if the visibility is true
        fVisible = vis;
        if(vis) {
            return;
        }

        fComponent = target;

        // get the intersection bounds of the given component with the bounds of the interesting 
        // heirarchical component and use that to set the clipping before processing the
        // visibility change
        Rectangle bounds = new Rectangle(0, 0, fComponent.getWidth(), fComponent.getHeight());
        Rectangle interesting = bounds;
        try {
            Rectangle iBounds = new Rectangle(0, 0, invoker.getWidth(), invoker.getHeight());
            Rectangle converted = SwingUtilities.convertRectangle(invoker, iBounds, fComponent);
            // If the converted invoker rectangle is empty, the clip stays at the full target
            // bounds.
            if(converted.width > 0 && converted.height > 0) {
                interesting = bounds.intersection(converted);
                // Rectangles that do not overlap can give a negative width or height. In that case
                // the full bounds are used as the clip.
                if(interesting.width < 0 || interesting.height < 0) {
                    interesting = bounds;
                }
            }
        } catch(IllegalComponentStateException e) {
            // keep the full bounds of the target component
        }
        fGraphics = fComponent.getGraphics();
        fGraphics.setClip(interesting);
    }
    
    /**
     * Repaints only after a hide, using the graphics and clip set by preVisibleChange. A hide must
     * therefore be preceded by preVisibleChange.
     */
    public void postVisibleChange() {
        if(!fVisible) {
            fComponent.paint(fGraphics);
            fGraphics.dispose();
            fGraphics = null;
        }
    }
}
