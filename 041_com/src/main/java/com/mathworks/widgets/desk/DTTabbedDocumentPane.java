/*
 * Shows one client document at a time inside a pane that also holds a DTDocumentTabs strip on one
 * edge and optional toolbars at the top left and top right. Adding, removing and bringing
 * documents to front all go through show and hide, which switch a client's internal frame
 * visibility and select action and keep fVisibleDocument pointing at the shown client.
 * beginRestore and endRestore bracket bulk adds so that new documents stay hidden until the most
 * recently selected one is brought to front. doLayout places the toolbars, placeholder panel and
 * tabs, gives each document frame the same view rectangle, and computes the focus outline that
 * paintComponent draws. The pane listens to each added client's property changes to mirror its
 * selection in that outline, and answers drag-and-drop queries with locations relative to the
 * visible document.
 */
package com.mathworks.widgets.desk;

import com.mathworks.mwswing.MJPanel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.List;
import java.util.TooManyListenersException;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;

//
// Pane that shows one document at a time together with a set of document
// tabs on one of its edges, plus optional toolbars to the left and right
// of the tabs along the top.
//
class DTTabbedDocumentPane extends MJPanel implements DTContainer, DTDocumentArranger,
                                                      DTDropTarget, PropertyChangeListener {
    protected DTDocumentContainer fDocumentContainer;
    private DTDocumentTabs fTabs;
    /**
     * Client whose frame is currently shown, or null; set by show, cleared by hide when it hides
     * this client, recomputed in remove and cleared in removeAllDocuments.
     */
    protected DTClient fVisibleDocument;
    /**
     * True only between beginRestore and endRestore; while set, add keeps each new client hidden.
     */
    private boolean fRestoringDocuments;
    /**
     * When true, doLayout computes fFocusRect, paintComponent draws it, and show and
     * propertyChange update the tabs' focused look.
     */
    private boolean fShowFocus;
    private Rectangle fFocusRect;            // where the focus outline should be painted
    /**
     * Created on the first addDropTargetListener call and then reused.
     */
    private DropTarget fDropTarget;
    private JToolBar fTopRightToolBar;
    private JToolBar fTopLeftToolBar;
    /**
     * Exists only while at least one toolbar is set; it fills the top strip between the toolbars
     * when the tabs are not on the NORTH edge.
     */
    private JComponent fBlankPanel;

    //
    // Creates the tabs for the given container and keeps the toolbar borders
    // and placeholder panel in sync with the edge the tabs are on.
    //
    DTTabbedDocumentPane(DTDocumentContainer container, DTDocumentTabsProperties properties) {
        // No layout manager: doLayout sets the bounds of every child itself.
        setLayout(null);
        fDocumentContainer = container;
        fTabs = new DTDocumentTabs(fDocumentContainer);
        fTabs.setProperties(properties);
        properties.register(fTabs);
        // When the tabs change edge, the toolbar borders must change with them, and the
        // placeholder is hidden on NORTH because the tabs themselves then sit between the
        // toolbars.
        fTabs.addEdgeListener(new DTDocumentTabs.EdgeListener() {
            public void tabsMoved(DTDocumentTabs tabs, int edge) {
                updateToolBarBorders();
                if (fBlankPanel != null) {
                    fBlankPanel.setVisible(edge != SwingConstants.NORTH);
                }
                revalidate();
                repaint();
            }
        });
        add(fTabs);
    }

    //
    // Returns the tabs used by this group
    //
    DTDocumentTabs getTabs() {
        return fTabs;
    }

    //
    // Sets the visibility of the grip on the end of the tabs to the given
    // value.
    //
    void setGripVisible(boolean visible) {
        fTabs.setGripVisible(visible);
    }

    //
    // Sets whether this group should show a different color outline around
    // the contents indicating that this group is in current focus.
    //
    void setShowFocus(boolean showFocus) {
        // Only a real change triggers work; revalidate is needed because fFocusRect is computed in
        // doLayout, and only while fShowFocus is set.
        if (fShowFocus != showFocus) {
            fShowFocus = showFocus;
            revalidate();
            repaint();
            // The tabs look focused only when focus is shown and there is a visible document that
            // is itself selected.
            fTabs.setAppearFocused(fShowFocus && fVisibleDocument != null &&
                    fVisibleDocument.isSelected());
        }
    }

    //
    // Sets the action used when the new button is pressed.
    //
    void setNewAction(Action newAction) {
        fTabs.setNewAction(newAction);
    }

    /**
     * Replaces the top-left toolbar, or removes it when given null; the placeholder and the
     * borders are updated afterwards so they match the new set of toolbars.
     */
    void setTopLeftToolBar(JToolBar toolBar) {
        if (fTopLeftToolBar != null) {
            remove(fTopLeftToolBar);
        }
        fTopLeftToolBar = toolBar;
        if (fTopLeftToolBar != null) {
            addToolBar(fTopLeftToolBar);
        }
        updateBlankPanel();
        updateToolBarBorders();
        revalidate();
        repaint();
    }

    /**
     * Same as setTopLeftToolBar for the toolbar placed against the right edge.
     */
    void setTopRightToolBar(JToolBar toolBar) {
        if (fTopRightToolBar != null) {
            remove(fTopRightToolBar);
        }
        fTopRightToolBar = toolBar;
        if (fTopRightToolBar != null) {
            addToolBar(fTopRightToolBar);
        }
        updateBlankPanel();
        updateToolBarBorders();
        revalidate();
        repaint();
    }

    private void addToolBar(JToolBar toolBar) {
        // Toolbar positions come from doLayout, so the toolbar is not allowed to float.
        toolBar.setFloatable(false);
        add(toolBar);
    }

    /**
     * Creates the placeholder when the first toolbar appears and removes it once both toolbars are
     * gone; a new placeholder starts hidden if the tabs are on NORTH.
     */
    private void updateBlankPanel() {
        if (fTopLeftToolBar == null && fTopRightToolBar == null) {
            if (fBlankPanel != null) {
                remove(fBlankPanel);
                fBlankPanel = null;
            }
        } else if (fBlankPanel == null) {
            fBlankPanel = new MJPanel();
            fBlankPanel.setName("TabsPlaceHolder");
            fBlankPanel.setBorder(DTBorderFactory.createBottomSeparatorBorder());
            fBlankPanel.setVisible(fTabs.getEdge() != SwingConstants.NORTH);
            add(fBlankPanel);
        }
    }

    private void updateToolBarBorders() {
        // With tabs on NORTH the toolbars sit beside the tabs and get the tabs' neighbor border;
        // on any other edge they sit beside the placeholder and get the same bottom separator it
        // uses.
        Border border = fTabs.getEdge() == SwingConstants.NORTH ?
           new DTDocumentTabs.NeighborBorder() : DTBorderFactory.createBottomSeparatorBorder();
        if (fTopLeftToolBar != null) {
            fTopLeftToolBar.setBorder(border);
        }
        if (fTopRightToolBar != null) {
            fTopRightToolBar.setBorder(border);
        }
    }

    //
    // Adds a tab and internal frame for the client.  The new document stays in
    // the background if it is not selected and the visible document is selected
    // or belongs to the editor group.
    //
    public void add(DTOccupant occupant, DTLocation location) {
        assert(occupant instanceof DTClient);
        DTClient client = (DTClient)occupant;
        // Example: if the visible document belongs to the "Editor" group and the new client is not
        // selected, preview is true, so the new client is added hidden and the current one stays
        // in front; if the visible document is neither selected nor in that group, the new client
        // is shown.
        boolean preview = fVisibleDocument != null && !client.isSelected() && (fVisibleDocument.isSelected() ||
                            fVisibleDocument.getGroupName().equals("Editor"));
        // The old document is hidden first so that only one frame is ever left visible by add.
        if (fVisibleDocument != null && !preview) {
            hide(fVisibleDocument);
        }
        // The frame's title bar is off while it lives in this pane; remove and removeAllDocuments
        // turn it back on.
        client.getInternalFrame().setTitleBarVisible(false);
        add(client.getInternalFrame());
        fTabs.addTabForDocument(client);
        // The listener is only needed to mirror selection in the focus outline. It is added
        // whatever the focus setting, since focus may be shown later.
        client.addPropertyListener(this);
        // While restoring, every client stays hidden and endRestore decides which one to show.
        if (fRestoringDocuments || preview) {
            hide(client);
        } else {
            show(client);
        }
    }

    public void remove(DTOccupant occupant) {
        assert(occupant instanceof DTClient);
        DTClient client = (DTClient)occupant;
        // Read before the frame is removed; together with isClosing it decides below whether
        // selection or focus passes on.
        boolean visibleSelected = client.isSelected();
        this.remove(client.getInternalFrame());
        // The tab is removed before the replacement is chosen, so getMostRecentlySelected cannot
        // pick the client being removed.
        fTabs.removeTabForDocument(client);
        client.getInternalFrame().setTitleBarVisible(true);
        client.removePropertyListener(this);
        if (client == fVisibleDocument) {
            fVisibleDocument = getMostRecentlySelected();
            if (fVisibleDocument != null) {
                show(fVisibleDocument);
                // Selection moves to the new front document only when the removed one was selected
                // and is being closed, not merely moved.
                if (visibleSelected && client.isClosing()) {
                    fVisibleDocument.setSelected(true);
                }
            } else {
                // only if visible doc was selected, focus should be in doc
                if (visibleSelected && client.isClosing()) {
                    requestFocus();
                }
                revalidate();
                repaint();
            }
        } else {
            // A background client's frame was made invisible by hide; it is made visible again so
            // it does not leave this pane hidden.
            client.getInternalFrame().setVisible(true);   // just in case was hidden
        }
    }

    //
    // Retrieve the document in the given page direction.
    //
    public DTSelectable getNext(DTSelectable selectable, boolean visible) {
        List docs = fTabs.getDocuments();
        // With visible set or fewer than two documents, the only candidate is the visible
        // document: it is returned unless it is the one passed in, in which case null ends the
        // walk.
        if (visible || docs.size() < 2) {
            return selectable == fVisibleDocument ? null : fVisibleDocument;
        }
        if (selectable == null) {
            // A null start begins at the first tab.
            return (DTSelectable)docs.get(0);
        }
        int index = docs.indexOf(selectable);
        // Steps in tab order; for tabs [A, B, C], B gives C and C gives null; a document not in
        // the list has index -1 and so gives the first tab.
        return index < docs.size() - 1 ? (DTSelectable)docs.get(index + 1) : null;
    }

    /**
     * Mirror of getNext: null starts at the last tab, the first tab gives null, and a document not
     * in the list also gives null.
     */
    public DTSelectable getPrevious(DTSelectable selectable, boolean visible) {
        List docs = fTabs.getDocuments();
        if (visible || docs.size() < 2) {
            return selectable == fVisibleDocument ? null : fVisibleDocument;
        }
        if (selectable == null) {
            return (DTSelectable)docs.get(docs.size() - 1);
        }
        int index = docs.indexOf(selectable);
        return index > 0 ? (DTSelectable)docs.get(index - 1) : null;
    }

    //
    // The DTDocumentTabs are maintained directly with DTDocumentArranger API's,
    // ensuring that the tabs are always in sync.  No need to do anything here.
    //
    public void replaceChild(Component defaultChild, Component newChild) {
    }

    public void toFront(DTOccupant occupant, DTContainer.Scope scope) {
        assert(occupant instanceof DTClient);
        DTClient client = (DTClient)occupant;
        // Nothing to do when the client is already in front.
        if (client == fVisibleDocument) {
            return;
        }
        if (fVisibleDocument != null) {
            // With GROUP scope the switch only happens between documents of the same DTGroup;
            // otherwise the visible document stays and nothing is shown. A null scope, as passed
            // by addAllDocuments, skips this check.
            if (scope == DTContainer.Scope.GROUP) {
                DTGroup fromGroup = fVisibleDocument.getGroup(), targetGroup = client.getGroup();
                if (fromGroup != targetGroup) {
                    return;
                }
            }
            // The old document is deselected before it is hidden so only the new front document
            // can stay selected.
            fVisibleDocument.setSelected(false);
            hide(fVisibleDocument);
        }
        show(client);
    }

    //
    // These don't move/resize with the arrow keys
    //
    public boolean canMoveWithKeys(DTOccupant occupant) {
        return false;
    }

    public void startKeyMove(DTOccupant occupant) {
    }

    public boolean canResizeWithKeys(DTOccupant occupant) {
        return false;
    }

    public void startKeyResize(DTOccupant occupant) {
    }

    public boolean isEmpty() {
        return fTabs.getDocuments().isEmpty();
    }

    public List<DTClient> getOrderedDocuments() {
        return fTabs.getDocuments();
    }

    public DTClient getFrontDocument() {
        return getVisibleDocument();
    }

    /**
     * Adds every document hidden, shows front, and then endRestore brings the most recently
     * selected document to front; if that differs from front, it replaces front.
     */
    public void addAllDocuments(List<DTClient> docs, DTClient front) {
        beginRestore();
        for (DTClient doc : docs) {
            add(doc, null);
        }
        if (front != null) {
            toFront(front, null);
        }
        endRestore();
    }

    public List<DTClient> removeAllDocuments() {
        // Each frame is made visible and regains its title bar so it leaves this pane in the state
        // it had before add.
        Component[] children = getComponents();
        for (Component child : children) {
            if (child instanceof DTClientFrame) {
                DTClientFrame internalFrame = ((DTClientFrame)child);
                ((Component)internalFrame).setVisible(true);
                internalFrame.setTitleBarVisible(true);
                remove(child);
            }
        }
        List docs = fTabs.getDocuments();
        // Detaches this pane from every client so selection changes no longer reach
        // propertyChange.
        for (Iterator iterator = docs.iterator(); iterator.hasNext();) {
            ((DTClient)iterator.next()).removePropertyListener(this);
        }
        fTabs.removeAllTabs();
        fVisibleDocument = null;
        return docs;
    }

    public Rectangle getTabsBounds() {
        return fTabs.getBounds();
    }

    public Insets getTabsInsets() {
        // Pane insets grown by the tab strip's thickness on its edge; for example top inset 2 with
        // tabs on NORTH 24 pixels high gives a top of 26. Any other edge value adds nothing.
        Insets insets = getInsets();
        switch (fTabs.getEdge()) {
            case SwingConstants.NORTH:
                insets.top += fTabs.getHeight();
                break;
            case SwingConstants.EAST:
                insets.right += fTabs.getWidth();
                break;
            case SwingConstants.SOUTH:
                insets.bottom += fTabs.getHeight();
                break;
            case SwingConstants.WEST:
                insets.left += fTabs.getWidth();
                break;
        }
        return insets;
    }

    public void addDropTargetListener(DropTargetListener listener) throws TooManyListenersException {
        // The drop target is bound to this pane on first use; a java.awt.dnd.DropTarget holds a
        // single listener, so a second add throws TooManyListenersException.
        if (fDropTarget == null) {
            fDropTarget = new DropTarget();
            fDropTarget.setComponent(this);
        }
        fDropTarget.addDropTargetListener(listener);
        // The listener is also registered with the tabs so drops over the tab strip reach it too.
        fTabs.addDropTargetListener(listener);
    }

    public void removeDropTargetListener(DropTargetListener listener) {
        // Does nothing if no listener was ever added, since the drop target does not exist yet.
        if (fDropTarget != null) {
            fDropTarget.removeDropTargetListener(listener);
            fTabs.removeDropTargetListener(listener);
        }
    }

    //
    // Retrieves the currently visible document
    //
    DTClient getVisibleDocument() {
        return fVisibleDocument;
    }

    //
    // Returns the document that was most recently selected
    //
    private DTClient getMostRecentlySelected() {
        return DTUtilities.getMostRecentlySelected(fTabs.getDocuments());
    }

    //
    // The start of restoring documents.  While restoring, added documents
    // are kept hidden.
    //
    void beginRestore() {
        fRestoringDocuments = true;
    }

    //
    // The end of restoring documents.  Restore the most recently selected document.
    //
    void endRestore() {
        fRestoringDocuments = false;
        DTClient recent = getMostRecentlySelected();
        if (recent != null) {
            // FRAME scope is used so the group check in toFront cannot block the switch.
            toFront(recent, Scope.FRAME);
        }
    }

    //
    // Shows the given document
    //
    protected void show(DTClient document) {
        document.getInternalFrame().setVisible(true);
        // Marks the document as the shown one in its select action; the tabs' focused look is only
        // updated when focus is shown.
        document.getSelectAction().setSelected(true);
        fVisibleDocument = document;
        if (fShowFocus) {
            fTabs.setAppearFocused(fVisibleDocument.isSelected());
        }
        repaint();
    }

    //
    // Hides the given document's internal frame and deselects its select action.
    //
    protected void hide(DTClient document) {
        // if focus is on or in the document being hidden, move it to this pane
        // before changing the visibility
        Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        // Checks both the document component itself and anything inside it.
        if (focusOwner != null && (focusOwner == document.getComponent() ||
                SwingUtilities.isDescendingFrom(focusOwner, document.getComponent()))) {
            requestFocusInWindow();
        }
        document.getInternalFrame().setVisible(false);
        document.getSelectAction().setSelected(false);
        // Only clears fVisibleDocument when the hidden document is the one in front, so hiding a
        // background client leaves it unchanged.
        if (document == fVisibleDocument) {
            fVisibleDocument = null;
        }
        repaint();
    }

    public void doLayout() {
        int width = getWidth(), height = getHeight();
        Insets insets = getInsets();
        // An edge of -1 means the tabs take no space.
        Dimension tabsSize = fTabs.getEdge() == -1 ?
                new Dimension(0, 0) : fTabs.getPreferredSize();
        Rectangle viewBounds = new Rectangle(insets.left, insets.top, width - insets.left -
                insets.right, height - insets.top - insets.bottom);
        // before left and right toolbars can be added, the tabs and blank panel need to
        // be taken into account
        int topLeftWidth = 0;
        int topRightWidth = 0;
        // The top strip starts as the tab height when tabs are on NORTH and grows to the tallest
        // toolbar; for example tabs 24 high and a left toolbar wanting 28 give a strip 28 high.
        int tabsHeight = fTabs.getEdge() == SwingConstants.NORTH ? tabsSize.height : 0;
        if (fTopLeftToolBar != null) {
            Dimension toolDim = fTopLeftToolBar.getPreferredSize();
            toolDim.height = Math.max(tabsHeight, toolDim.height);
            fTopLeftToolBar.setBounds(insets.left, insets.top, toolDim.width, toolDim.height);
            topLeftWidth = toolDim.width;
            tabsHeight = toolDim.height;
        }
        if (fTopRightToolBar != null) {
            Dimension toolDim = fTopRightToolBar.getPreferredSize();
            toolDim.height = Math.max(tabsHeight, toolDim.height);
            fTopRightToolBar.setBounds(width - insets.right - toolDim.width, insets.top, toolDim.width, toolDim.height);
            topRightWidth = toolDim.width;
            tabsHeight = toolDim.height;
            // leftTools may need adjusting because rightTools got taller
            if (fTopLeftToolBar != null && toolDim.height > fTopLeftToolBar.getHeight()) {
                fTopLeftToolBar.setSize(fTopLeftToolBar.getWidth(), toolDim.height);
            }
        }
        if (fBlankPanel != null) {
            // Off NORTH, the placeholder fills the strip between the toolbars and the documents
            // start below it; on NORTH the tabs fill that strip, so the placeholder gets zero
            // size.
            if (fTabs.getEdge() != SwingConstants.NORTH) {
                fBlankPanel.setBounds(insets.left + topLeftWidth, insets.top,
                    viewBounds.width - topLeftWidth - topRightWidth, tabsHeight);
                viewBounds.y += tabsHeight;
                viewBounds.height -= tabsHeight;
            } else {
                fBlankPanel.setBounds(0, 0, 0, 0);
            }
        }
        Rectangle tabsBounds = new Rectangle(viewBounds.x, viewBounds.y, tabsSize.width, tabsHeight);
        switch (fTabs.getEdge()) {
            case SwingConstants.NORTH:
                // Tabs fill the gap between the toolbars; for example width 800 with toolbars 100
                // and 60 wide gives tabs at x 100 and 640 wide.
                tabsBounds.width = viewBounds.width - topLeftWidth - topRightWidth;
                viewBounds.y += tabsHeight;
                viewBounds.height -= tabsHeight;
                tabsBounds.x += topLeftWidth;
                break;
            case SwingConstants.SOUTH:
                tabsBounds.height = tabsSize.height;
                tabsBounds.width = viewBounds.width;
                // Tabs are pinned to the bottom inside the insets, and the document area loses
                // their height.
                tabsBounds.y = height - insets.bottom - tabsSize.height;
                viewBounds.height -= tabsSize.height;
                break;
            case SwingConstants.EAST:
                tabsBounds.height = viewBounds.height;
                // Tabs are pinned to the right inside the insets, and the document area loses
                // their width.
                tabsBounds.x = width - insets.right - tabsSize.width;
                viewBounds.width -= tabsSize.width;
                break;
            case SwingConstants.WEST:
                tabsBounds.height = viewBounds.height;
                viewBounds.x += tabsSize.width;
                viewBounds.width -= tabsSize.width;
                break;
        }
        if (fShowFocus) {
            // fFocusRect is the same object as viewBounds, so these adjustments also set the frame
            // bounds used below; the outline built afterwards lies one pixel outside the frames.
            fFocusRect = viewBounds;
            // remove one on each side, and add one below/right
            fFocusRect.x++;
            fFocusRect.y++;
            fFocusRect.width -= 2;
            fFocusRect.height -= 2;
            switch (fTabs.getEdge()) {
                case SwingConstants.NORTH:
                    // NORTH falls through into SOUTH. Example with view (0,30,400,300) on NORTH:
                    // frames get (1,30,398,299) and the outline is (0,29,399,300).
                    fFocusRect.y--;
                case SwingConstants.SOUTH:
                    fFocusRect.height++;
                    break;
                case SwingConstants.EAST:
                    fFocusRect.width++;
                    break;
                case SwingConstants.WEST:
                    fFocusRect.x--;
                    fFocusRect.width++;
                    break;
            }
            fFocusRect = new Rectangle(fFocusRect.x - 1,
                                       fFocusRect.y - 1,
                                       fFocusRect.width + 1,
                                       fFocusRect.height + 1);
        }
        // Hidden tabs keep their old bounds.
        if (fTabs.isVisible()) {
            fTabs.setBounds(tabsBounds);
        }

        // Set frame bounds
        List orderedDocuments = getOrderedDocuments();
        for (Iterator eachClient = orderedDocuments.iterator(); eachClient.hasNext();) {
            DTClient client = (DTClient)eachClient.next();
            // Every document frame gets the same bounds, and show and hide decide which one is
            // seen.
            client.getInternalFrame().setBounds(viewBounds);
        }
    }

    public void paintComponent(Graphics g) {
        // With no visible document the whole pane is filled with the control color so no stale
        // frame content shows through.
        if (fVisibleDocument == null) {
            g.setColor(UIManager.getColor("control"));
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        if (fShowFocus && fFocusRect != null) {
            // When the visible document is not selected, the outline is drawn in the control
            // color, which hides it.
            g.setColor(fVisibleDocument != null && fVisibleDocument.isSelected() ? DTDocumentTabs.FOCUSED_OUTLINE_COLOR : UIManager.getColor("control"));
            g.drawRect(fFocusRect.x,
                       fFocusRect.y,
                       fFocusRect.width,
                       fFocusRect.height);
        }
    }

    public void propertyChange(PropertyChangeEvent ev) {
        // Only selection changes of the visible document matter; events from background clients
        // and other properties are ignored.
        if (fShowFocus && ev.getSource() == fVisibleDocument && "Occupant Selected".equals(ev.getPropertyName())) {
            fTabs.setAppearFocused(fVisibleDocument.isSelected());
            repaint();
        }
    }

    //
    // Only clients dropped within the bounds of this pane are accepted.
    //
    // If the drop location contains only the currently visible document,
    // then return the whole group area for the drop outline.  Otherwise,
    // find the nearest edge which will either be a dock or nest.
    //
    public DTLocation getDropLocation(Object droppedObject, int x, int y, DTLocation location) {
        if (droppedObject instanceof DTClient && contains(x, y)) {
            // Dropping the only document back onto itself yields direction 0, the whole pane;
            // otherwise the nearest edge of the pane is chosen by DTDragUtilities.
            return new DTRelativeLocation(getReferenceLocation(), droppedObject == fVisibleDocument && fTabs.getDocuments().size() == 1 ? 0 :
                    DTDragUtilities.getNearestEdge(new Point(x, y), getSize(), 0.25F));
        }
        return null;
    }

    public String getDropHint(Object droppedObject, DTLocation location) {
        // A null location means the drop is outside this pane, so the hint tells the user to
        // leave; otherwise it refers to the drawn outline.
        return location == null ? DTDragUtilities.getToLeaveHint(droppedObject) : DTDragUtilities.getToOutlineHint(droppedObject);
    }

    public void drawDropOutline(DTLocation location) {
        if (location == null) {
            return;
        }
        // Bounds are in the parent's coordinates, which matches painting the outline on the
        // parent.
        Rectangle bounds = getBounds();
        if (location instanceof DTRelativeLocation) {
            int halfHeight = bounds.height / 2;
            int halfWidth = bounds.width / 2;
            // Direction 0 keeps the full bounds. EAST falls through to WEST: with width 300, EAST
            // moves x by 150 and both give width 150.
            switch (((DTRelativeLocation)location).getDirection()) {
            case SwingConstants.NORTH:
                bounds.height -= halfHeight;
                break;
            case SwingConstants.SOUTH:
                bounds.y += halfHeight;
                bounds.height -= halfHeight;
                break;
            case SwingConstants.EAST:
                bounds.x += halfWidth;
            case SwingConstants.WEST:
                bounds.width -= halfWidth;
                break;
            }
        }
        DTDragUtilities.getDropOutlinePainter().show(getParent(), bounds.x, bounds.y, bounds.width,
                    bounds.height, DTDropOutlinePainter.OutlineType.RECTANGLE);
    }

    public void drop(Object droppedObject, DTLocation location) {
    }

    // Used to compute drop locations
    protected DTLocation getReferenceLocation() {
        // Null when no document is visible, so drop locations then have no reference.
        return fVisibleDocument == null ? null : fVisibleDocument.getLocation();
    }

}
