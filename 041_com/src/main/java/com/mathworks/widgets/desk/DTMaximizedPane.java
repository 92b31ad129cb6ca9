/*
 * Shows documents maximized inside a document container. Adding a document marks its floating
 * location maximized and ties it to the container's frame. Removing a document clears that flag
 * and applies the saved restore bounds. Layout stretches every document's location to the visible
 * document's frame size. Dropping a document on an edge region splits the container into two
 * tiles.
 */
package com.mathworks.widgets.desk;

import java.awt.Dimension;
import java.util.List;

class DTMaximizedPane extends DTTabbedDocumentPane {
    
    DTMaximizedPane(DTDocumentContainer documentContainer) {
        super(documentContainer, documentContainer.getTabProperties());
        setNewAction(fDocumentContainer.getGroup().getNewAction());
    }

    public void add(DTOccupant occupant, DTLocation location) {
        assert occupant instanceof DTClient;
        DTClient docViewer = (DTClient) occupant;
        // A document with no earlier floating location gets a new internal location instead;
        // either way the cast below expects a floating location.
        DTLocation newLocation = docViewer.getLastFloatingInLocation();
        if (newLocation == null) {
            newLocation = DTLocation.createInternal(Integer.MIN_VALUE, Integer.MIN_VALUE);
        }
        newLocation.setFrame(fDocumentContainer.getFrame());
        newLocation.setContainer(fDocumentContainer);
        ((DTFloatingLocation) newLocation).setMaximized(true);
        // The superclass receives the caller's location, while the client is given the prepared
        // maximized location afterwards and told of the change.
        super.add(occupant, location);
        docViewer.setLocation(newLocation);
        docViewer.locationChanged();
    }

    public void remove(DTOccupant occupant) {
        // Restore bounds are applied only while the location is still flagged maximized, so a
        // location already un-maximized keeps its current bounds.
        super.remove(occupant);
        assert occupant instanceof DTClient;
        DTClient docViewer = (DTClient) occupant;
        DTFloatingLocation floatingLocation = (DTFloatingLocation) docViewer.getLocation();
        if (floatingLocation.isMaximized()) {
            floatingLocation.setMaximized(false);
            floatingLocation.setFrameBounds(floatingLocation.getRestoreBounds());
        }
    }

    public List<DTClient> removeAllDocuments() {
        List<DTClient> removedDocs = super.removeAllDocuments();
        for (DTClient removedDoc : removedDocs) {
            DTFloatingLocation floatingLocation = (DTFloatingLocation) removedDoc.getLocation();
            if (floatingLocation.isMaximized()) {
                floatingLocation.setMaximized(false);
                floatingLocation.setFrameBounds(floatingLocation.getRestoreBounds());
            }
        }
        return removedDocs;
    }

    public void doLayout() {
        super.doLayout();
        if (fVisibleDocument != null) {
            // Every document gets bounds at origin 0,0 with the visible document's frame size, not
            // just the visible one.
            Dimension size = fVisibleDocument.getInternalFrame().getSize();
            for (DTClient docViewer : getOrderedDocuments()) {
                if (docViewer.getLocation() != null) {
                    docViewer.getLocation().setFrameBounds(0, 0, size.width, size.height);
                }
            }
        }
    }

    public void drop(Object object, DTLocation location) {
        if (location instanceof DTRelativeLocation) {
            DTClient docViewer = (DTClient) object;
            DTLocation originalLocation = docViewer.getLocation();
            DTRelativeLocation relativeLocation = (DTRelativeLocation) location;
            int dropRegion = relativeLocation.getDirection();
            // Region 0 is the center; other regions split the pane into two tiles
            if (dropRegion == 0) {
                docViewer.setSelected(true);
            } else {
                // Taken before the arrangement changes so focus can be returned to that document
                // once tiling is done.
                DTClient mostRecentDocument = fDocumentContainer.getMostRecentlySelected();
                List<DTClient> originalDocuments = getOrderedDocuments();
                // Regions 1 and 5 give a 1 by 2 arrangement, and any other edge region gives 2 by
                // 1.
                Dimension arrangement = 
                    (dropRegion == 1 || dropRegion == 5)
                          ? new Dimension(1, 2) : new Dimension(2, 1);
                fDocumentContainer.setArrangement(2, arrangement, false);
                fDocumentContainer.continueArrangementChange();
                // Regions 1 and 7 put the dropped document in tile 0 and the rest in tile 1. For
                // example, region 5 gives a 1 by 2 arrangement, the dropped document in tile 1 and
                // the others in tile 0.
                int dropIndex = (dropRegion == 1 || 
                                 dropRegion == 7) ? 0 : 1;
                DTDocumentArranger arranger = fDocumentContainer.getArranger();
                for (DTClient originalDocument : originalDocuments) {
                    if (originalDocument != docViewer) {
                        arranger.add(originalDocument,
                                new DTTiledLocation(1 - dropIndex));
                    }
                }
                arranger.add(docViewer, new DTTiledLocation(dropIndex));
                if (mostRecentDocument != null) {
                    mostRecentDocument.requestFocusInWindow();
                }
                fDocumentContainer.endArrangementChange();
            }
            // Logs the drop with the client's location from before and after the move.
            DTDragUtilities.logDrop(fDocumentContainer, object, originalLocation, docViewer.getLocation());
        }
    }

}
