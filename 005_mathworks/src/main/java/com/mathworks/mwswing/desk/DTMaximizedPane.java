/*
 * Holds documents' internal frames in a maximized layout where only the current maximized document
 * is visible and stretched to fill the pane, while the others stay added but hidden. show and hide
 * toggle a frame, the heavyweight canvas branch inside it, and the maximized flag of its location.
 * add, remove and toFront go through show and hide, so fMaximizedDocument tracks the shown frame.
 * Between beginRestore and endRestore, newly added frames stay hidden. The pane is also a drop
 * target that turns any drop inside it into a maximized floating location.
 */
package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.util.Assert;

import java.awt.Canvas;
import java.awt.Component;
import java.awt.Container;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.util.TooManyListenersException;

import javax.swing.UIManager;

/////////////////////////////////////////////////////////////////////////////////////////////////////
class DTMaximizedPane extends MJPanel 
implements DTContainer, DTDropTarget 
{
    private DTDocumentContainer fDocumentContainer;
    /**
     * The one visible frame, or null when none is shown; changed by show, hide, remove and
     * removeAll.
     */
    private DTClient fMaximizedDocument;
    /**
     * True between beginRestore and endRestore; makes add leave new frames hidden.
     */
    private boolean fRestoringDocuments;
    private DropTarget fDropTarget;



    /**********************************************************************************************/
    DTMaximizedPane (DTDocumentContainer documentContainer) 
    {
        // No layout manager: doLayout sizes the single visible frame itself.
        setLayout(null);

        fDocumentContainer = documentContainer;
        setBackground(UIManager.getColor("control").darker());
    }

    /**********************************************************************************************/
    public void add (DTOccupant doc, DTLocation location) 
    {
        // Only DTClient occupants are accepted here.
        Assert._assert(doc instanceof DTClient);
        DTClient docFrame = (DTClient)doc;

        // The earlier maximized frame is hidden first, so at most one frame stays visible.
        if (fMaximizedDocument != null) {
            hide(fMaximizedDocument);
        }

        // The title bar follows the container's setting while maximized; remove and removeAll turn
        // it back on.
        docFrame.getInternalFrame().setTitleBarVisible(fDocumentContainer.showTitleWhenMaximized());
        add(docFrame.getInternalFrame());

        // While restoring, the frame is added hidden, and since the previous one was hidden above,
        // fMaximizedDocument stays null until something is shown.
        if (fRestoringDocuments) {
            hide(docFrame);
        }
        else {
            show(docFrame);
        }
    }

    /**********************************************************************************************/
    public void remove (DTOccupant doc) 
    {
        Assert._assert(doc instanceof DTClient);
        DTClient docFrame = (DTClient)doc;

        // Read before removal because the selection state decides below whether selection or focus
        // moves on.
        boolean wasSelected = docFrame.isSelected();
        
        remove(docFrame.getInternalFrame());
        
        docFrame.getInternalFrame().setTitleBarVisible(true);

        if (docFrame == fMaximizedDocument) {
            // The container's most recently selected document takes over and is shown in place of
            // the removed one.
            fMaximizedDocument = fDocumentContainer.getMostRecentlySelected();
            if (fMaximizedDocument != null) {
                show(fMaximizedDocument);
                // Selection is passed on only when the removed document was selected and is
                // closing.
                if (wasSelected && docFrame.isClosing()) {
                    fMaximizedDocument.setSelected(true);
                }
            }
            else {
                // With no document left, the pane itself takes focus in the same case.
                if (wasSelected && docFrame.isClosing()) {
                    requestFocus();
                }
            }
        }
        else {
            // A non-maximized frame was hidden by hide, so it and its canvas branch are made
            // visible again as it leaves this pane.
            docFrame.getInternalFrame().setVisible(true);
            if (docFrame.mayHaveHeavyContent()) {
                setCanvasVisible(docFrame.getInternalFrame(), true);
            }
        }
    }

    /**********************************************************************************************/
    public DTSelectable getNext (DTSelectable from, boolean circular) 
    {
        // The pane offers one navigable document: moving on from anything else, and only when
        // wrapping around, lands on the maximized document; otherwise there is no next or
        // previous.
        return circular && from != fMaximizedDocument ?  fMaximizedDocument : null;
    }

    /**********************************************************************************************/
    public DTSelectable getPrevious (DTSelectable current, boolean circular) 
    {
        return circular && current != fMaximizedDocument ?  fMaximizedDocument : null;
    }

    /**********************************************************************************************/
    public void replaceChild(Component oldChild, Component newChild) 
    {
        // Nothing to do here.
    }

    /**********************************************************************************************/
    public void toFront (DTOccupant doc, boolean toFrontInGroup) 
    {
        Assert._assert(doc instanceof DTClient);
        DTClient docFrame = (DTClient)doc;
        
        // Already maximized: nothing changes.
        if (docFrame == fMaximizedDocument) {
            return;
        }

        if (fMaximizedDocument != null) {
            // Within a group, do nothing if the maximized document belongs to another group.
            if (toFrontInGroup && fMaximizedDocument.getGroup() != docFrame.getGroup()) {
                return;
            }
            
            // Deselect current maximized document.
            fMaximizedDocument.setSelected(false);

            // Hide current maximized document.
            hide(fMaximizedDocument);
        }

        // Show new maximized document.
        show(docFrame);
    }

    /**********************************************************************************************/
    public boolean canMoveWithKeys (DTOccupant movedDoc) 
    {
        return false;
    }

    /**********************************************************************************************/
    public void startKeyMove (DTOccupant movedDoc) 
    {
    }

    /**********************************************************************************************/
    public boolean canResizeWithKeys (DTOccupant resizedDoc) 
    {
        return false;
    }

    /**********************************************************************************************/
    public void startKeyResize (DTOccupant resizedDoc) 
    {
    }

    /**********************************************************************************************/
    DTClient getMaximizedDocument () 
    {
        return fMaximizedDocument;
    }

    /**********************************************************************************************/
    public void removeAll () 
    {
        // Each child must be a DTClientFrame; every frame is made visible with its canvas branch
        // and title bar restored before Swing removes them, so they leave in their normal shown
        // state.
        int numChildren = getComponentCount();
        for (int i = 0; i < numChildren; i++) {
            Component child = getComponent(i);
            child.setVisible(true);
            DTClient docFrame = ((DTClientFrame)child).getClient();
            if (docFrame.mayHaveHeavyContent()) {
                setCanvasVisible(docFrame.getInternalFrame(), true);
            }
            ((DTClientFrame)child).setTitleBarVisible(true);    // Restore the title bar
        }
        // Cleared because no frame remains in the pane.
        fMaximizedDocument = null;
        super.removeAll();
    }

    /**********************************************************************************************/
    void beginRestore () 
    {
        fRestoringDocuments = true;
    }

    /**********************************************************************************************/
    void endRestore () 
    {
        fRestoringDocuments = false;
    }

    /**********************************************************************************************/
    private void show (DTClient docFrame) 
    {
        // Show the frame and any heavyweight canvas it contains.
        docFrame.getInternalFrame().setVisible(true);               
        if (docFrame.mayHaveHeavyContent()) {                   
            setCanvasVisible(docFrame.getInternalFrame(), true);
        }

        // Mark the document's location as maximized.
        setMaximizedLocation(docFrame, true);

        // Now set new document as current maximized document.
        fMaximizedDocument = docFrame;
    }

    /**********************************************************************************************/
    private void hide (DTClient doc) 
    {
        // Hide the frame and any heavyweight canvas it contains.
        doc.getInternalFrame().setVisible(false);       
        if (doc.mayHaveHeavyContent()) {
            setCanvasVisible(doc.getInternalFrame(), false);
        }

        // Mark the document's location as no longer maximized.
        setMaximizedLocation(doc, false);

        // Clears the pointer only when this was the maximized frame; hiding another frame leaves
        // it alone.
        if (doc == fMaximizedDocument) {
            fMaximizedDocument = null;
        }
    }

    /**********************************************************************************************/
    private boolean setCanvasVisible (Component component, boolean visible) 
    {
        // Walks depth-first and stops at the first Canvas found; the canvas itself is not toggled,
        // but every container on the path down to it is, each validated before being shown.
        // Example: frame > panel > canvas sets panel then frame visible and returns true; a tree
        // with no canvas changes nothing and returns false.
        if (component instanceof Canvas) {
            return true;
        }
        else if (component instanceof Container) {
            int numComponents = ((Container)component).getComponentCount();
            for (int i = 0; i < numComponents; i++) {
                if (setCanvasVisible(((Container)component).getComponent(i), visible)) {
                    if (visible) {
                        component.validate();
                    }
                    component.setVisible(visible);
                    return true;
                }
            }
        }

        return false;
    }

    /**********************************************************************************************/
    private void setMaximizedLocation (DTClient docFrame, boolean maximized) 
    {
        // When un-maximizing, the stored last floating location itself gets the flag set false;
        // only when maximizing is a copy made.
        DTLocation location = docFrame.getLastFloatingInLocation();
        if (maximized && location != null) {
            // Clone location so the stored last floating location is left unchanged.
            location = DTLocation.clone(location);
        }
        // Whichever location results is cast to DTFloatingLocation below, so it must be one.
        if (location == null) {
            location = DTLocation.createMaximized(false);
        }
        ((DTFloatingLocation)location).setMaximized(maximized);
        // A maximized location spans the whole pane from the origin; for example an 800 by 600
        // pane gives bounds 0, 0, 800, 600.
        if (maximized) {
            ((DTFloatingLocation)location).setFrameBounds(0, 0, getWidth(), getHeight());
        }
        // Frame and container are rewritten to this pane's document container before the location
        // is handed to the document.
        location.setFrame(fDocumentContainer.getFrame());
        location.setContainer(fDocumentContainer);
        docFrame.setLocation(location);
    }

    /**********************************************************************************************/
    public void doLayout () 
    {
        // Only the maximized frame is sized; hidden frames keep their bounds. Its stored location
        // bounds are updated too, so they match the pane after each resize.
        if (fMaximizedDocument != null) {
            fMaximizedDocument.getInternalFrame().setBounds(0, 0, getWidth(), getHeight());
            ((DTFloatingLocation)fMaximizedDocument.getLocation()).setFrameBounds(0, 0, getWidth(), getHeight());
        }
    }


    // DTDropTarget methods /////////////////////////////////////////////////////////////////////////

    /**********************************************************************************************/
    public DTLocation getDropLocation (Object dropNode, int x, int y, DTLocation dropLoc) 
    {
        // Only generate a drop location if x,y is within the bounds of this pane.
        DTFloatingLocation floatingLoc = null;
        // Points outside this pane yield null, which getDropHint and drawDropOutline treat as no
        // drop here.
        if (contains(x, y)) {
            // An internal floating location is reused and changed in place; an external location
            // or one of another kind is replaced by a new floating one.
            floatingLoc = dropLoc instanceof DTFloatingLocation && !dropLoc.isExternal() ? (DTFloatingLocation)dropLoc : new DTFloatingLocation(false);
            floatingLoc.setMaximized(true);
        }
        return floatingLoc;
    }

    /**********************************************************************************************/
    public String getDropHint (Object dragNode, DTLocation location) 
    {
        // A null location means the point is outside, so the hint is about leaving; otherwise it
        // is about the outline.
        return location == null ? DTDragUtilities.getToLeaveHint(dragNode)
                                : DTDragUtilities.getToOutlineHint(dragNode);
    }

    /**********************************************************************************************/
    public void drawDropOutline (DTLocation loc) 
    {
        if (loc == null) {
            return;
        }

        // The outline covers this whole pane, drawn on the parent because getBounds is in the
        // parent's coordinates.
        DTDragUtilities.drawOutline(getParent(), getBounds());
    }

    /**********************************************************************************************/
    public void drop (Object dragNode, DTLocation location) 
    {
        // Dropping only selects the dragged node, which must be a DTClient; a null location means
        // nothing happens.
        if (location != null) {
            ((DTClient)dragNode).setSelected(true);
        }
    }

    /**********************************************************************************************/
    void addDropTargetListener (DropTargetListener listener)
    throws TooManyListenersException 
    {
        // The DropTarget is made on first use and bound to this pane; an AWT DropTarget holds one
        // listener, so a second add throws TooManyListenersException.
        if (fDropTarget == null) {
            fDropTarget = new DropTarget();
            fDropTarget.setComponent(this);
        }
        fDropTarget.addDropTargetListener(listener);
    }

    /**********************************************************************************************/
    void removeDropTargetListener (DropTargetListener listener) 
    {
        // Removing before any add is ignored.
        if (fDropTarget != null) {
            fDropTarget.removeDropTargetListener(listener);
        }
    }
}
