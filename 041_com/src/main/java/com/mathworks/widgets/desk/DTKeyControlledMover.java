/*
 * Moves a desktop occupant's internal frame from the keyboard, on top of the generic
 * key-controlled dragger. While a move is active the drag utilities are flagged as being in a
 * keyboard drag. The simulated drag starts in the frame's title bar, and the drop outline window
 * is hidden when a move begins on X Windows and again when the move ends.
 */
package com.mathworks.widgets.desk;

import com.mathworks.mwswing.KeyControlledDragger;
import com.mathworks.util.PlatformInfo;

import java.awt.Point;

import javax.swing.SwingUtilities;

class DTKeyControlledMover extends KeyControlledDragger {
    public void activate(DTOccupant occupant) {
        super.activate(occupant.getInternalFrame());
        
        // The flag is set only if the superclass actually became active.
        if (isActive()) {
            DTDragUtilities.setIsDraggingWithKeys(true);
        }
    }

    public void deactivate(boolean committed) {
        DTDropOutlinePainter outliner = DTDragUtilities.getDropOutlinePainter();
        
        // The outline is hidden before the superclass finishes, and the keyboard flag is cleared
        // last.
        if (DTDragUtilities.usesWindow(outliner)) {
            outliner.hide(true);
        }
        
        super.deactivate(committed);
        
        DTDragUtilities.setIsDraggingWithKeys(false);
    }

    /*
     * The start point is in the title bar of the target frame, in screen coordinates.
     */
    protected Point getDragStartPoint() {
        // fInvoker is the internal frame passed to super.activate, so the cast holds for drags
        // started through activate.
        DTTitleBar titleBar = ((DTInternalFrame)fInvoker).getTitleBar();

        Point startPoint = DTDragUtilities.getDragStartPoint(titleBar);
        
        SwingUtilities.convertPointToScreen(startPoint, titleBar);
        
        return startPoint;
    }

    protected void prepareForMove() {
        // On X Windows a transparent outline window is hidden before the move starts.
        if (PlatformInfo.isXWindows()) {
            DTDropOutlinePainter painter = DTDragUtilities.getDropOutlinePainter();

            if (DTDragUtilities.usesTransparentWindow(painter)) {
                painter.hide(false);
            }
        }
        super.prepareForMove();
    }

}
