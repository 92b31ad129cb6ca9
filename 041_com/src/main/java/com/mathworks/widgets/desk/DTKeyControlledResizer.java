/*
 * Resizes an occupant's internal frame from the keyboard by extending the generic key-controlled
 * dragger. Activation stores an optional container that bounds the resize, sets the keyboard-drag
 * flag and shows a resize hint in the occupant's frame. Deactivation clears the flag and the hint
 * and then drops the container. The drag starts just inside the frame, at a corner or else an edge
 * that lies within the container (or, without one, within the virtual screen), and that point is
 * returned in screen coordinates.
 */
package com.mathworks.widgets.desk;

import com.mathworks.mwswing.KeyControlledDragger;
import com.mathworks.mwswing.WindowUtils;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.SwingUtilities;

class DTKeyControlledResizer extends KeyControlledDragger {
    /**
     * Null means the resize is bounded by the whole virtual screen. It is set only between
     * activate and deactivate.
     */
    protected Container fContainer;

    public void activate(DTOccupant occupant, Container container) {
        // Stored first, so it is in place whenever the superclass asks getDragStartPoint for a
        // point.
        fContainer = container;

        super.activate(occupant.getInternalFrame());

        if (isActive()) {
            DTDragUtilities.setIsDraggingWithKeys(true);
            
            DTLocation location = occupant.getLastLocation();
            
            // With no last location there is no frame to hold the hint, so none is shown.
            if (location != null) {
                DTFrame frame = location.getFrame();
                
                DTDragUtilities.showHint(frame, DTDragUtilities.getToResizeThis(occupant));
            }
        }
    }

    public void deactivate(boolean committed) {
        DTDragUtilities.setIsDraggingWithKeys(false);            

        DTLocation location = ((DTInternalFrame)fInvoker).getOccupant().getLastLocation();
        
        if (location != null) {
            // Passing null clears the hint shown by activate.
            DTDragUtilities.showHint(location.getFrame(), null);
        }
        
        super.deactivate(committed);
        
        /*
         * Release the container reference.
         */
        fContainer = null;
    }

    protected Cursor getDragCursor() {
        return null;
    }

    protected Point getDragStartPoint() {
        // The frame bounds start out in the frame's own coordinates.
        Rectangle frameBounds = new Rectangle(0, 0, fInvoker.getWidth(), fInvoker.getHeight());
        Rectangle desktopBounds; 
        
        // Without a container, both rectangles are put in screen coordinates. With one, both are
        // in the container's coordinates, and the chosen point is converted to screen coordinates
        // at the end.
        if (fContainer == null) {
            desktopBounds = WindowUtils.getVirtualScreenBounds();
            
            Point frameOrigin = frameBounds.getLocation();
            SwingUtilities.convertPointToScreen(frameOrigin, fInvoker);

            frameBounds.setLocation(frameOrigin);
        } else {
            desktopBounds = new Rectangle(0, 0, fContainer.getWidth(), fContainer.getHeight());
            frameBounds = SwingUtilities.convertRectangle(fInvoker, frameBounds, fContainer);
        }
            
        int frameRight = frameBounds.x + frameBounds.width;
        int frameBottom = frameBounds.y + frameBounds.height;
        Point point = null;
        
        /* If any corner is on the desktop, use it as the cursor hotspot.
         */
        if (desktopBounds.contains(frameRight, frameBottom)) {   //  Lower-right corner is on the desktop.
            // Corners are tried in this order, lower-right first, and each point is moved 2 pixels
            // inward. A frame at 100,100 of size 300 by 200 has its lower-right corner at 400,300,
            // which gives 398,298.
            point = new Point(frameRight - 2, frameBottom - 2);
        }
        else if (desktopBounds.contains(frameBounds.x, frameBounds.y)) {  //  Upper-left corner.
            point = new Point(frameBounds.x + 2, frameBounds.y + 2); 
        }
        else if (desktopBounds.contains(frameRight, frameBounds.y)) {   //  Upper-right corner.
            point = new Point(frameRight - 2, frameBounds.y + 2);
        }
        else if (desktopBounds.contains(frameBounds.x, frameBottom)) {   //  Lower-left corner.
            point = new Point(frameBounds.x + 2, frameBottom - 2);
        }
        /* Could not find any corner in the desktop, so try to find an edge
         * within the desktop and put the cursor on it, halfway across the desktop:
         */
        else if (frameRight >= desktopBounds.x + 2 && frameRight <= desktopBounds.x + desktopBounds.width) { //  Right edge.
            // The other coordinate is the desktop's middle, y + height / 2. For bounds 0,0,800,600
            // that is 300.
            point = new Point(frameRight - 2, desktopBounds.y + desktopBounds.height / 2);
        }
        else if (frameBounds.x >= desktopBounds.x && frameBounds.x <= desktopBounds.x + desktopBounds.width - 2) { //  Left edge.
            // The width - 2 bound in the test keeps the point, which is moved 2 pixels right, from
            // passing the desktop's right side.
            point = new Point(frameBounds.x + 2, desktopBounds.y + desktopBounds.height / 2);
        }
        else if (frameBottom >= desktopBounds.y + 2 && frameBottom <= desktopBounds.y + desktopBounds.height) { //  Bottom edge.
            point = new Point(desktopBounds.x + desktopBounds.width / 2, frameBottom - 2);
        }
        else if (frameBounds.y >= desktopBounds.y && frameBounds.y <= desktopBounds.y + desktopBounds.height - 2) { //  Top edge.
            point = new Point(desktopBounds.x + desktopBounds.width / 2, frameBounds.y + 2);
        }        
        
        if (point != null && fContainer != null) {
           SwingUtilities.convertPointToScreen(point, fContainer);           
        }
      
        // Null when no corner or edge test matches, for example when the frame lies wholly outside
        // the bounds or covers them entirely.
        return point;
    }


}
