/*
 * Drives keyboard resizing of an occupant's internal frame. activate stores an optional container,
 * starts the base dragger on the frame and, once active, raises the keyboard-dragging flag and
 * shows a resize hint in the last location's frame. deactivate clears the flag and the hint before
 * finishing the base deactivation. getDragStartPoint picks a point just inside a visible corner or
 * edge of the frame and returns it in screen coordinates, or null.
 */
package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.KeyControlledDragger;
import com.mathworks.mwswing.MJUtilities;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.SwingUtilities;

class DTKeyControlledResizer extends KeyControlledDragger {
    
    /**
     * Null means the resize is bounded by the virtual screen rather than a container; cleared
     * again at the end of deactivate.
     */
    protected Container fContainer;
    
    public void activate(DTOccupant owner, Container container) {
        fContainer = container;
        super.activate(owner.getInternalFrame());
        if (isActive()) {
            DTDragUtilities.setIsDraggingWithKeys(true);
            DTLocation loc = owner.getLastLocation();
            if (loc != null) {
                // The hint is shown only when the occupant has a last location to hold it.
                DTDragUtilities.showHint(loc.getFrame(), DTDragUtilities.getToResizeThis(owner));
            }
        }
    }
    
    public void deactivate(boolean cancelled) {
        
        DTDragUtilities.setIsDraggingWithKeys(false);
        DTLocation loc = ((DTInternalFrame) fInvoker).getOccupant().getLastLocation();
        if (loc != null) {
            DTDragUtilities.showHint(loc.getFrame(), null);
        }
        super.deactivate(cancelled);
        fContainer = null;
    }
    
    protected Cursor getDragCursor() {
        return null;
    }
    
    /**
     * A quick and dirty implementation to get the start point
     * of our invoker. 
     */
    protected Point getDragStartPoint() {
        // Frame bounds start in its own coordinates and are moved into the same space as cC,
        // either screen or container, so the two can be compared.
        Rectangle bounds = new Rectangle(0, 0, fInvoker.getWidth(), fInvoker.getHeight());
        Rectangle cC;
        if (fContainer == null) {
            cC = MJUtilities.getVirtualScreenBounds();
            Point location = bounds.getLocation();
            SwingUtilities.convertPointToScreen(location, fInvoker);
            bounds.setLocation(location);
        } else {
            cC = new Rectangle(0, 0, fContainer.getWidth(), fContainer.getHeight());
            bounds = SwingUtilities.convertRectangle(fInvoker, bounds, fContainer);
        }
        
        int westX = bounds.x;
        int eastX = bounds.x + bounds.width;
        int northY = bounds.y;
        int southY = bounds.y + bounds.height;
        
        Point point = null;
        
        // Corners are tried SE, NW, NE, SW, each inset 2 pixels; e.g. cC 400x300 and frame x
        // 350..450, y 50..150: SE (450,150) lies outside, NW (350,50) is inside, giving (352,52).
        if (cC.contains(eastX, southY)) {
            point = new Point(eastX - 2, southY - 2);
        } else if (cC.contains(westX, northY)) {
            point = new Point(westX + 2, northY + 2);
        } else if (cC.contains(eastX, northY)) {
            point = new Point(eastX - 2, northY + 2);
        } else if (cC.contains(westX, southY)) {
            point = new Point(westX + 2, southY - 2);
        } else if (eastX >= cC.x + 2 &&  eastX <= cC.x + cC.width) {
            point = new Point(eastX - 2, cC.y + cC.height/2);
        } else if (westX >= cC.x && westX <= cC.x + cC.width - 2) {
            point = new Point(westX + 2, cC.y + cC.height/2);
        } else if (southY >= cC.y + 2 && southY <= cC.y + cC.height) {
            point = new Point(cC.x + cC.width/2, southY - 2);
        } else if (northY >= cC.y && northY <= cC.y + cC.height - 2) {
            point = new Point(cC.x + cC.width/2, northY + 2);
        }
        
        // Only container coordinates need converting; the screen case is already in screen
        // coordinates.
        if (point != null && fContainer != null) {
            SwingUtilities.convertPointToScreen(point, fContainer);
        }

        return point;
    }
    
    
}
