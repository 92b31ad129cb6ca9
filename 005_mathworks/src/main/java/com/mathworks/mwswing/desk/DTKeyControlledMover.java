package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.KeyControlledDragger;

import java.awt.Insets;
import java.awt.Point;

import javax.swing.SwingUtilities;

/**
 * Keyboard mover that drags the occupant's internal frame. It keeps the global keyboard-drag flag
 * set while it is active.
 */
class DTKeyControlledMover extends KeyControlledDragger {
    
    /**
     * Activate a key controlled mover for an <code>Occupant</code>.
     * @param owner The <code>Occupant</code> which we're asked to move.
     */
    public void activate(DTOccupant owner) {
        super.activate(owner.getInternalFrame());
        // The flag is set only if super actually activated.
        if (isActive()) {
            DTDragUtilities.setIsDraggingWithKeys(true);
        }

    }
    
    /**
     * Deactivate the mover and clear the keyboard dragging flag.
     */
    public void deactivate(boolean cancelled) {
        
        super.deactivate(cancelled);
        // The flag is cleared on every deactivation, including cancelled ones.
        DTDragUtilities.setIsDraggingWithKeys(false);
    }
    
    /**
     * A quick and dirty implementation to get the start point from the title bar
     * and convert it to screen coordinates, taking into account the insets
     * of the DTInternalFrame.
     */
    protected Point getDragStartPoint() {
        // The start point comes from the title bar, which sits inside the frame's border. Adding
        // the insets accounts for that before converting to screen coordinates.
        DTInternalFrame ii = (DTInternalFrame) fInvoker;
        Point point = DTDragUtilities.getDragStartPoint(ii.getTitleBar());
        Insets insets = ii.getInsets();
        point.x += insets.left;
        point.y += insets.top;
        SwingUtilities.convertPointToScreen(point, fInvoker);
        
        return point;
    }
}
