/*
 * Wraps the documents container in an internal frame: the constructor places the container from
 * the DTDocuments in the center of the content pane and listens to its item events, so selecting
 * or deselecting the container switches the title bar's active state. Child operations such as
 * add, remove, navigation, replacement and bringing to front are forwarded to that container. The
 * minimum visible size adds the selected document's minimum height and the tab strip's extent to
 * the superclass minimum.
 */
package com.mathworks.widgets.desk;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;

import javax.swing.SwingConstants;

class DTDocumentsFrame extends DTInternalFrame implements ItemListener {

    private DTDocuments fDocuments;

    public DTDocumentsFrame(final DTDocuments docs) {
        setName("DocumentsFrame");
        fDocuments = docs;
        final DTDocumentContainer c;
        c = fDocuments.getDocumentContainer();
        // Without this listener, itemStateChanged never fires and the title bar would not follow
        // the container's selection.
        c.addItemListener(this);
        fContentPane.add(c, BorderLayout.CENTER);
    }

    public DTOccupant getOccupant() { return fDocuments; }
    DTClient getTopClient() { return getDocumentContainer().getTopDocument(); }
    DTDocuments getDocuments() { return fDocuments; }
    /**
     * Each call asks fDocuments again rather than caching, so the forwarding methods always use
     * whatever container it currently returns.
     */
    DTDocumentContainer getDocumentContainer() { return fDocuments.getDocumentContainer(); }

    public void add(DTOccupant child, DTLocation where) {
        getDocumentContainer().add(child, where);
    }

    public void remove(DTOccupant child) {
        getDocumentContainer().remove(child);
    }

    public DTSelectable getNext(DTSelectable child, boolean circle) {
        return getDocumentContainer().getNext(child, circle);
    }

    public DTSelectable getPrevious(DTSelectable child, boolean circle) {
        return getDocumentContainer().getPrevious(child, circle);
    }

    public void replaceChild(Component oldChild, Component newChild) {
        getDocumentContainer().replaceChild(oldChild, newChild);
    }

    public void toFront(DTOccupant child, DTContainer.Scope scope) {
        getDocumentContainer().toFront(child, scope);
    }

    public void itemStateChanged(ItemEvent evt) {
        // The Documents frame is active when the container is selected.
        boolean isActive = (evt.getStateChange() == ItemEvent.SELECTED);
        fTitleBar.setActive(isActive);
    }

    public void propertyChange(PropertyChangeEvent evt) {
        // One of the client child frames was changed.
        // We do not keep track of them.
    }

    /**
     * Delegates to getMinimiumVisibleSize, which does the actual computation.
     */
    Dimension getMinimumVisibleSize() {
        return getMinimiumVisibleSize();
    }

    Dimension getMinimiumVisibleSize() {
        // The minimum size of the documents frame depends upon the type
        // and orientation of the tabs, as well as the minimum of the currently
        // active document.
        Dimension minSize = super.getMinimumVisibleSize();
        DTDocumentContainer container = getDocumentContainer();
        DTClient client = container.getMostRecentlySelected();
        // Used only when no document has been selected yet, so the frame still reserves some
        // document height.
        double height = 24; // "reasonable" guess of a very minimal document
        if (client != null) {
            Dimension docSize = client.getInternalFrame().getMinimumVisibleSize();
            height = docSize.getHeight();
        }
        minSize.height += (int) height;
        Rectangle tabBounds = container.getTabsBounds();
        // Example: a superclass minimum of 100x50, a document minimum height of 30 and NORTH tabs
        // 20 high give 100x100. Any other edge value adds nothing for the tabs.
        switch (container.getTabsEdge()) {
            case SwingConstants.NORTH:
            case SwingConstants.SOUTH:
                minSize.height += tabBounds.height;
                break;
            case SwingConstants.WEST:
            case SwingConstants.EAST:
                minSize.width += tabBounds.width;
                break;
        }
        return minSize;
    }

    protected void configureTitleBar(DTTitleBar titleBar) {
        super.configureTitleBar(titleBar);
        // Both titles come from the desktop's string resources, reached through the occupant.
        titleBar.setTitle(getOccupant().getDesktop().getString("title.Documents"));
        titleBar.setShortTitle(getOccupant().getDesktop().getString("title.AllDocuments"));
        titleBar.setCloseListener(fDocuments.getCloseAction());
        titleBar.setDockListener(fDocuments.getUndockAction(), true);
    }


}
