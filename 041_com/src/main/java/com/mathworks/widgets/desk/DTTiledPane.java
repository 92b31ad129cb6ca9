package com.mathworks.widgets.desk;

import com.mathworks.mwswing.ChildAction;
import com.mathworks.mwswing.MJTiledPane;
import com.mathworks.mwswing.SimpleElement;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.TooManyListenersException;
import java.util.zip.DataFormatException;

import javax.swing.Action;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The unit that can hold documents within a container, possibly with each tabbed into a seperate position.
 *
 */

public class DTTiledPane extends MJTiledPane implements DTContainer, DTDocumentArranger, MJTiledPane.GridListener, DTDropTarget, PropertyChangeListener
{
    /**
     * the container that holds this tiled pane
     */
    private DTDocumentContainer fDocumentContainer;

    private DropTarget fDropTarget;

    private int fTargetTile = -1;

    private boolean fHasAddedAny;

    private EmptyTileSweeper fEmptyTileSweeper;

    private boolean fShouldEliminateEmptyTiles;

    private boolean fIsDropInProgress;

    public static boolean sSuppressEmptyTileSweeping = false;

    DTTiledPane(DTDocumentContainer container)
    {
        // This constructor leaves fShouldEliminateEmptyTiles false until the grid size changes.
        init(container);
    }

    DTTiledPane(DTDocumentContainer container, Object state)
    {
        init(container);

        // With a saved state the rule comes from the state; otherwise it is computed from the
        // grid.
        if (state != null) {
            restoreState(state);
        } else {
            updateEmptyEliminationRule();
        }
    }

    DTTiledPane(DTDocumentContainer container, Dimension gridSizeLowerBound)
    {
        super(gridSizeLowerBound);
        init(container);
        updateEmptyEliminationRule();
    }

    private void init(DTDocumentContainer container)
    {
        setName("DesktopTiledPane"); //NON-NLS

        setOpaque(true);
        fFavorSelectedUponMerge = false;
        fDocumentContainer = container;
        addGridListener(this);
    }

    /**
     * Updates the rule for whether the removal of tabbed panes (DTTabbedDocumentPane) from this DTTiledPane
     * should cause their tiles to be eliminated.
     */
    private void updateEmptyEliminationRule()
    {
        // Empty tiles are eliminated when the grid holds at most two tiles, or while a drop is in
        // progress. For example, a 1x2 grid gives 2 and eliminates them, while a 2x2 grid gives 4
        // and keeps them unless a drop is underway.
        fShouldEliminateEmptyTiles = (getGridSize().width * getGridSize().height <= 2 || fIsDropInProgress);
    }

    /**
     * Based on group's setting or a locally-decide rule, determines if a tile should be eliminated when one of
     * its DTTabbedDocumentPane's is removed due to all documents (DTClient) being removed.
     */
    private boolean shouldEliminateEmtpyUponClose()
    {
        Boolean eliminate = fDocumentContainer.getGroup().eliminateEmptyTileUponClose();
        // A null group setting means the group has no opinion, so the locally computed rule
        // applies.
        return eliminate == null ? fShouldEliminateEmptyTiles : eliminate;
    }

    /**
     * Adds a DTOccupant into a DTTabbedDocument that exists in the location specified, or
     * in a newly-created DTTabbedDocumentPane within the location specified.
     *
     * If the provided location is not a DTTiledLocation or the target tile is not a valid tile index,
     * a tile is chosen by {@link #chooseTileForNew}.
     */
    public void add(DTOccupant occupant, DTLocation location)
    {
        assert occupant instanceof DTClient;

        DTClient client = (DTClient) occupant;

        // choose where to put the new client
        int tile = -1;
        if (location instanceof DTTiledLocation) {
            tile = location.getTile();
        }
        // An invalid or missing tile is replaced, and so is the location, so the client records
        // the tile it actually lands in.
        if (tile == -1 || (tile >= getTileCount())) {
            tile = chooseTileForNew(client);
            location = DTLocation.create(tile);
        }

        // put in a new occupant into the tab pane in the tile gleaned by a cumulative set of rules.
        DTTabbedDocumentPane pane = getTabbedPaneInTile(tile);
        if (pane == null) {
            pane = createTabbedPane();
            add(pane, tile);
        }
        pane.add(occupant, location);

        location.setContainer(fDocumentContainer);
        location.setFrame(fDocumentContainer.getFrame());
        client.setLocation(location);

        // A client that arrives selected makes its tile the selected tile.
        if (client.getInternalFrame().isSelected()) {
            setSelectedTile(tile);
        }

        // Listening lets "Occupant Selected" changes move the selected tile; see propertyChange.
        client.addPropertyListener(this);

        // Start, or restart, a delayed sweep that removes empty tiles.
        DTGroup group = fDocumentContainer.getGroup();

        // The sweeper is only created on the very first add, and only if sweeping is not
        // suppressed, the group allows it and no arrangement change is running. Every later add
        // while it is pending restarts the single-shot 250 ms timer. As a result, the sweep runs
        // 250 ms after the last add in a burst, at most once per pane.
        if (fEmptyTileSweeper != null) {
            fEmptyTileSweeper.restart();
        } else if (!sSuppressEmptyTileSweeping &&
                   (group == null || group.sweepEmptyTiles()) &&
                 !fHasAddedAny &&
                 !fDocumentContainer.isChangingArrangement()) {
            fEmptyTileSweeper = new EmptyTileSweeper();
            fEmptyTileSweeper.start();
        }

        fHasAddedAny = true;
    }

    /**
     * Removes the specified DTOccupant from the DTTabbedDocumentPane that hosts it.
     *
     * If the DTTabbedDocumentPane becomes empty and the group is not closing, the pane is removed,
     * and its tile is eliminated as well if the elimination rule says so.
     */
    public void remove(DTOccupant occupant)
    {
        assert occupant instanceof DTClient;

        DTClient client = (DTClient) occupant;

        int tile = getTileContaining(client);
        if (tile == -1) {
            return;
        }

        DTTabbedDocumentPane pane = getTabbedPaneInTile(tile);
        if (pane == null) {
            return;
        }

        pane.remove(client);

        // While the group is closing, the emptied pane is left in its tile.
        if (pane.isEmpty() && !client.getGroup().isClosing()) {
            remove(tile);

            // Remove the tile in which the now-empty tab pane lived if the group's setting
            // or the local rule asks for it.
            if (shouldEliminateEmtpyUponClose()) {
                // The pane has already been taken out of the tile before the tile is eliminated.
                // Locations are refreshed afterwards so the remaining clients carry their current
                // tile numbers.
                eliminateTile(tile, -1);
            }
            disposeTabbedDocumentPane(pane);
            updateLocations();
        }

        // The listener is dropped even when the pane keeps other documents. The early returns
        // above leave it attached.
        client.removePropertyListener(this);
    }

    /**
     * Return the next selectable object contained in this container, wrapping around if necessary and allowed.
     *
     * If it's not a client then consider the 0'th tile.
     */
    public DTSelectable getNext(DTSelectable current, boolean wrapAround)
    {
        // A non-client starting point begins at tile 0. The search moves forward only through
        // tiles after the start, skipping tiles without a pane.
        int startTile = !(current instanceof DTClient) ? 0 : getTileContaining((DTClient)current);

        DTTabbedDocumentPane startPane = getTabbedPaneInTile(startTile);
        DTClient c = startPane == null ? null : (DTClient) startPane.getNext(current, wrapAround);

        if (c != null) {
            return c;
        }

        DTTabbedDocumentPane next = null;
        for (int i = startTile + 1; i < fTileCount && next == null; i++) {
            next = getTabbedPaneInTile(i);
        }

        return next == null ? null : next.getNext(null, wrapAround);
    }

    public DTSelectable getPrevious(DTSelectable current, boolean wrapAround)
    {
        // A non-client starting point begins at the last tile. The search moves backward only
        // through earlier tiles.
        int startTile = !(current instanceof DTClient) ? fTileCount - 1 : getTileContaining((DTClient)current);

        DTTabbedDocumentPane startPane = getTabbedPaneInTile(startTile);
        DTClient c = startPane == null ? null : (DTClient) startPane.getPrevious(current, wrapAround);

        if (c != null) {
            return c;
        }

        DTTabbedDocumentPane prev = null;
        for (int i = startTile - 1; i >= 0 && prev == null; i--) {
            prev = getTabbedPaneInTile(i);
        }

        return prev == null ? null : prev.getPrevious(null, wrapAround);
    }

    public void replaceChild(Component old_, Component new_)
    {
        // Nothing to do since we have no single child.
    }

    public void toFront(DTOccupant occupant, DTContainer.Scope scope)
    {
        assert occupant instanceof DTClient;

        DTClient client = (DTClient) occupant;

        DTTabbedDocumentPane pane = getTabbedPaneInTile(getTileContaining(client));

        if (pane != null) {
            // Defer to the tabbed pane that holds this client.
            pane.toFront(client, scope);
        }
    }

    public boolean canMoveWithKeys(DTOccupant occupant)
    {
        return false;
    }

    public void startKeyMove(DTOccupant occupant)
    {
        // Operation not supported.
    }

    public boolean canResizeWithKeys(DTOccupant occupant)
    {
        return false;
    }

    public void startKeyResize(DTOccupant occupant)
    {
        // Operation not supported.
    }

    /**
     * @return true if there are no documents in this container
     */
    public boolean isEmpty()
    {
        for (DTTabbedDocumentPane pane : getTabbedPanes()) {
            if (pane.isEmpty() == false) {
                return false;
            }
        }

        return true;
    }

    void syncTabProperties()
    {
        for (DTTabbedDocumentPane pane : getTabbedPanes()) {
            pane.getTabs().getProperties().syncFromParent();
        }
    }

    /**
     * @return a list containing all the clients in this tiled pane.
     */
    public List<DTClient> getOrderedDocuments()
    {
        List<DTClient> docs = new ArrayList<DTClient>();

        for (DTTabbedDocumentPane pane : getTabbedPanes()) {
            docs.addAll(pane.getOrderedDocuments());
        }
        return docs;
    }

    /**
     * @return The frontmost document that lives in the currently selected tile.
     */
    public DTClient getFrontDocument()
    {
        int tile = getSelectedTile();

        if (tile != -1) {
            DTTabbedDocumentPane pane = getTabbedPaneInTile(tile);
            if (pane != null) {
                return pane.getFrontDocument();
            }
        }

        return null;
    }

    /**
     * Assigns the documents specified into the various tiles of this container.
     * With more than two documents, two tiles and a preferred document in the list, the
     * list is split at the preferred document between the two tiles.  Otherwise each tile
     * gets one document, the remaining ones go into the last tile, and if there are more
     * documents than tiles one of them is brought to front in the last tile.
     */
    public void addAllDocuments(List<DTClient> list, DTClient preferredToFront)
    {
        int preferredIndex = (preferredToFront == null ? -1 : list.indexOf(preferredToFront));

        if (list.size() > 2 && getTileCount() == 2 && preferredIndex != -1) {
            // If the preferred document is last, the boundary moves back by one so it lands in
            // tile 1. Otherwise it ends tile 0. Example with 4 documents: preferred index 1 puts 0
            // and 1 in tile 0 and 2 and 3 in tile 1, while preferred index 3 puts 0 through 2 in
            // tile 0 and 3 alone in tile 1. Because there are more than two documents, both tiles
            // are always filled.
            int leftRightBoundary = preferredIndex == list.size() - 1 ? preferredIndex - 1 : preferredIndex;
            for (int i = 0; i <= leftRightBoundary; i++) {
                add(list.get(i), DTLocation.create(0));
            }

            for (int i = leftRightBoundary + 1; i < list.size(); i++) {
                add(list.get(i), DTLocation.create(1));
            }
        } else {
            // Example with 3 tiles and 5 documents: documents 0, 1 and 2 go to tiles 0, 1 and 2,
            // and documents 3 and 4 also go to tile 2. An empty list adds nothing.
            int lastTile = Math.min(getTileCount(), list.size());

            for (int i = 0; i < lastTile; i++) {
                add(list.get(i), DTLocation.create(i));
            }

            for (int i = lastTile; i < list.size(); i++) {
                add(list.get(i), DTLocation.create(lastTile - 1));
            }

            if (list.size() > getTileCount()) {
                // A preferred index below the last tile index, including -1 for none, falls back
                // to the first document placed in the last tile. With 3 tiles and 5 documents,
                // preferred 4 brings index 4 to front, while preferred 0 or none brings index 2.
                int currentIndex = preferredIndex < getTileCount() - 1 ? getTileCount() - 1 : preferredIndex;
                DTClient currentClient = list.get(currentIndex);
                getTabbedPaneInTile(getTileCount() - 1).toFront(currentClient, null);
            }
        }
    }

    /**
     * Removes the documents from all DTTabbedDocumentPanes and stops listening to them.
     * @return the documents that were removed
     */
    public List<DTClient> removeAllDocuments()
    {
        List<DTClient> docs = new ArrayList<DTClient>();

        for (DTTabbedDocumentPane pane : getTabbedPanes()) {
            docs.addAll(pane.removeAllDocuments());
        }

        // Clients leave their panes, and this pane stops listening to them, but the panes
        // themselves stay.
        for (DTClient client : docs) {
            client.removePropertyListener(this);
        }

        return docs;
    }

    public Rectangle getTabsBounds()
    {
        return new Rectangle();
    }

    public Insets getTabsInsets()
    {
        return getInsets();
    }

    public void addDropTargetListener(DropTargetListener l) throws TooManyListenersException
    {
        // The drop target is created on the first listener and attached to this pane.
        if (fDropTarget == null) {
            fDropTarget = new LocalDropTarget();
            fDropTarget.setComponent(this);
        }

        fDropTarget.addDropTargetListener(l);
    }

    public void removeDropTargetListener(DropTargetListener l)
    {
        if (fDropTarget != null) {
            fDropTarget.removeDropTargetListener(l);
        }
    }

    /**
     * Overrides the inherited method so that
     * any clients will be moved into the new tiling scheme.
     */
    public void setGridSize(Dimension d)
    {
        List<DTClient> docs = null;

        // Documents are only pulled out and redistributed when the tile count changes. A reshape
        // with the same count, such as 1x4 to 2x2, keeps the panes and only refreshes the tiles
        // stored in locations.
        if (d.width * d.height != getTileCount()) {
            docs = removeAllDocuments();
        }

        super.setGridSize(d);

        if (docs != null && !docs.isEmpty()) {
            addAllDocuments(docs, null);
        } else {
            // Just update the locations of pre-existing documents.
            updateLocations();
        }
    }

    void move(DTClient client, int targetTile)
    {
        move(client, getTileContaining(client), targetTile);
    }

    /**
     * Moves a certain client from a source tile to a target tile.
     */
    void move(DTClient client, int sourceTile, int targetTile)
    {
        // A source of -1 means the client has no location.
        if (sourceTile == -1 || sourceTile == targetTile) {
            return;
        }

        DTTabbedDocumentPane sourcePane = getTabbedPaneInTile(sourceTile);
        sourcePane.remove(client);

        DTTabbedDocumentPane targetPane = getTabbedPaneInTile(targetTile);
        if (targetPane == null) {
            targetPane = createTabbedPane();
            add(targetPane, targetTile);
        }

        ((DTTiledLocation)client.getLocation()).setTile(targetTile);
        
        targetPane.add(client, null);

        if (sourcePane.isEmpty()) {
            remove(sourceTile);

            // Unlike remove(), this uses the local rule directly, without consulting the group
            // setting.
            if (fShouldEliminateEmptyTiles) {
                eliminateTile(sourceTile, targetTile);
            }

            disposeTabbedDocumentPane(sourcePane);
            updateLocations();
        }
    }

    DTClient getFrontDocumentInTile(int tile)
    {
        DTTabbedDocumentPane pane = getTabbedPaneInTile(tile);
        if (pane != null) {
            return pane.getFrontDocument();
        }
        return null;
    }

    /**
     * Called when a restore has taken place; forwards the notification to
     * each DTTabbedDocumentPane.
     */
    void endRestore()
    {
        for (DTTabbedDocumentPane pane : getTabbedPanes()) {
            pane.endRestore();
        }
    }

    /**
     * Creates a new DTTabbedDocumentPane to host DTClient objects in each tile.
     *
     * A new action will be created for each pane, and will be set to add
     * a new document to the pane.
     */
    private DTTabbedDocumentPane createTabbedPane()
    {
        final DTDocumentTabsProperties props = new DTDocumentTabsProperties(fDocumentContainer.getTabProperties());

        final DTTabbedDocumentPane pane = new TabbedPane(fDocumentContainer, props);
        // The grip is shown only when there are at most two tiles.
        pane.setGripVisible(fTileCount <= 2);
        pane.setShowFocus(true);

        setNewAction(pane);

        pane.getTabs().setProperties(props);
        props.register(pane.getTabs());

        // The tabs are registered both with their own properties and with the container's.
        // disposeTabbedDocumentPane only unregisters the container's.
        fDocumentContainer.getTabProperties().register(pane.getTabs());

        return pane;
    }

    /**
     * Sets a new action customized to the parent tabbed pane.
     */
    private void setNewAction(final DTTabbedDocumentPane pane)
    {
        Action a = fDocumentContainer.getGroup().getNewAction();

        if (a != null) {
            a = new ChildAction(a) {
                public void actionPerformed(ActionEvent event) {
                    // Records this pane's tile so that chooseTileForNew places the newly created
                    // document there.
                    fTargetTile = getTileContaining(pane);
                    super.actionPerformed(event);
                }
            };
        }

        pane.setNewAction(a);
    }

    /**
     * Once a tile is removed, its tabspace no longer needs UI property registrations.
     */
    private void disposeTabbedDocumentPane(DTTabbedDocumentPane pane)
    {
        fDocumentContainer.getTabProperties().unregister(pane.getTabs());
    }

    /**
     * @return All the tile panes that exist in this tiled pane.
     */
    private List<DTTabbedDocumentPane> getTabbedPanes()
    {
        int tiles = getTileCount();
        List<DTTabbedDocumentPane> panes = new ArrayList<DTTabbedDocumentPane>(tiles);
        for (int tile = 0; tile < tiles; tile++) {
            DTTabbedDocumentPane pane = (DTTabbedDocumentPane) getComponentInTile(tile);
            if (pane != null) {
                panes.add(pane);
            }
        }
        return panes;
    }

    /**
     * @return The DTTabbedDocumentPane that inhabits the tile specified, if any.
     */
    DTTabbedDocumentPane getTabbedPaneInTile(int tile)
    {
        // -1 yields null instead of being passed to getComponentInTile.
        return tile == -1 ? null : (DTTabbedDocumentPane) getComponentInTile(tile);
    }

    /**
     * Finds the tile location that contains the specified client
     * @return the tile of the client's location, or -1 if it has no location
     */
    private int getTileContaining(DTClient client)
    {
        final DTLocation loc = client.getLocation();
        return loc == null ? -1 : loc.getTile();
    }

    /**
     * Chooses the tile a new client should be added to.
     *
     * @param client the client being added
     * @return The tile the client should appear in.
     */
    int chooseTileForNew(DTClient client)
    {
        // Precedence is: a pending drop or New-action tile, then the selected tile if empty, then
        // the first unoccupied tile, then the selected tile, then tile 0.
        int tile = -1;

        // If the drop target tile was identified, that takes precedence in the assignment of
        // the client to a certain tile.
        if (fTargetTile != -1) {
            tile = fTargetTile;
            // The pending target tile applies to one addition only.
            fTargetTile = -1;
        }

        // If the selected tile is empty, add to it.
        int selected = getSelectedTile();
        if (tile == -1 && selected != -1 && isTileEmpty(selected)) {
            tile = selected;
        }

        // Otherwise try to find an unoccupied tile.
        if (tile == -1) {
            tile = getFirstUnoccupiedTile();
        }

        // Obviously if there is some designation of a most selected tile, use it.
        if (tile == -1) {
            tile = selected;
        }

        if (tile == -1) {
            // All tiles are occupied, put it in the first one.
            tile = 0;
        }

        return tile;
    }

    /**
     * Handles the grid resize event, which involves removing orphaned DTTabbedDocumentPane's
     * if the grid size has been reduced.
     */
    public void gridSizeChanged(MJTiledPane source, Dimension oldSize, Dimension newSize)
    {
        int oldTileCount = oldSize.width * oldSize.height;
        int newTileCount = newSize.width * newSize.height;

        // Example: going from 1x2 (2 tiles) to 2x2 (4 tiles) crosses the threshold.
        if ((oldTileCount <= 2 && newTileCount > 2) || (oldTileCount > 2 && newTileCount <= 2)) {
            // Crossing the two-tile threshold changes the grip visibility, so update it
            // together with the new actions.
            for (DTTabbedDocumentPane pane : getTabbedPanes()) {
                setNewAction(pane);
                pane.setGripVisible(fTileCount <= 2);
            }
        }

        if (newTileCount < oldTileCount) {
            // Remove DTTabbedDocumentPane's that no longer live in any tile.
            for (Component child : getComponents()) {
                // After a shrink, panes that no longer sit in any tile are removed and
                // unregistered.
                int tile = getTileContaining(child);
                if (tile == -1) {
                    TabbedPane zombie = (TabbedPane)child;
                    remove(zombie);
                    disposeTabbedDocumentPane(zombie);
                }
            }
        }

        updateEmptyEliminationRule();
    }

    /**
     * No need for action on this event.
     */
    public void tileSplit(MJTiledPane source, int existing, int added)
    {
        // No action necessary.
    }

    /**
     * Moves all documents from the panes removed by the MJTiledPane during a merge
     * operation into the pane of the target tile.
     */
    public void tilesMerged(MJTiledPane mjTiledPane, int target, int merged)
    {
        DTTabbedDocumentPane targetPane = getTabbedPaneInTile(target);

        for (Component child : (List<Component>) getComponentsRemovedByMerge()) {
            DTTabbedDocumentPane doomed = (DTTabbedDocumentPane) child;
            List<DTClient> docs = doomed.removeAllDocuments();
            for (DTClient client : docs) {
                targetPane.add(client, null);
            }
            disposeTabbedDocumentPane(doomed);
        }

        // Locations are only refreshed while more than one tile remains.
        if (getTileCount() > 1) {
            updateLocations();
        }
    }

    /**
     * Ensures that all documents in this container have the correct tile number set in the underlying location.
     */
    private void updateLocations()
    {
        int tiles = getTileCount();
        for (int tile = 0; tile < tiles; tile++) {
            DTTabbedDocumentPane pane = getTabbedPaneInTile(tile);
            if (pane != null) {
                List<DTClient> clients = pane.getOrderedDocuments();
                for (DTClient client : clients) {
                    DTLocation loc = client.getLocation();
                    if (loc instanceof DTTiledLocation) {
                        // locationChanged is fired only for clients whose tile actually differs.
                        if (loc.getTile() != tile) {
                            ((DTTiledLocation)loc).setTile(tile);
                            client.locationChanged();
                        }
                    }
                }
            }
        }
    }

    /**
     * Elicits a suggestion as to which tile has not been taken.
     *
     * @return the index of an unoccupied tile, -1 if there is none.
     */
    private int getFirstUnoccupiedTile()
    {
        for (int i = 0; i < fTileCount; i++) {
            DTTabbedDocumentPane pane = getTabbedPaneInTile(i);
            // A tile holding an empty pane counts as unoccupied.
            if (pane == null || pane.isEmpty()) {
                return i;
            }
        }
        return -1;
    }

    public void propertyChange(PropertyChangeEvent event)
    {
        Object source = event.getSource();

        if (source instanceof DTClient &&  "Occupant Selected".equals(event.getPropertyName())) { //NON-NLS
            int tile = getTileContaining((DTClient)source);
            // Only a selection, not a deselection, moves the selected tile.
            if (tile != -1 && (Boolean)event.getNewValue()) {
                setSelectedTile(tile);
            }
        }
    }

    /**
     * Provides a drop location by delegating to a tabbedPane in a tile that seems appropriate, via a
     * process that involves selecting a tile based on the coordinates present.
     */
    public DTLocation getDropLocation(Object payload, int x, int y, DTLocation current)
    {
        int tile = getTileAt(x, y);
        if (tile == -1) {
            return null;
        }

        DTTabbedDocumentPane pane = getTabbedPaneInTile(tile);
        // A missing or empty pane yields a location for the whole tile.
        if (pane != null && !pane.isEmpty()) {
            Point p = SwingUtilities.convertPoint(this, x, y, pane);
            return pane.getDropLocation(payload, p.x, p.y, current);
        } else {
            // Empties can be dropped upon, so we must handle that.
            DTLocation emptyLoc = new DTTiledLocation(tile);
            emptyLoc.setFrame(fDocumentContainer.getFrame());
            emptyLoc.setContainer(fDocumentContainer);
            return emptyLoc;
        }
    }

    /**
     * @return a drop hint for the current drop location.
     */
    public String getDropHint(Object payload, DTLocation dropLoc)
    {
        return dropLoc == null ? DTDragUtilities.getToLeaveHint(payload) : DTDragUtilities.getToOutlineHint(payload);
    }

    /**
     * Draws an outline onto the drop target location.
     */
    public void drawDropOutline(DTLocation dropLoc)
    {
        if (dropLoc instanceof DTTiledLocation) {
            Rectangle bounds = getTilePixelRect(dropLoc.getTile());
            DTDragUtilities.getDropOutlinePainter().show(this, bounds.x, bounds.y, bounds.width, bounds.height, DTDropOutlinePainter.OutlineType.RECTANGLE);
        } else if (dropLoc instanceof DTRelativeLocation) {
            DTTabbedDocumentPane pane = getTabbedPaneInTile(((DTRelativeLocation)dropLoc).getReferenceLocation().getTile());
            pane.drawDropOutline(dropLoc);
        }
    }

    /**
     * Inserts a DTClient based on the drop location determined, either by moving it to
     * another tile or by splitting a tile.
     */
    public void drop(Object payload, DTLocation dropLoc)
    {
        // Splitting changes the grid size, and gridSizeChanged recomputes the elimination rule
        // while this flag is set. That makes the moves below eliminate a source tile they leave
        // empty.
        fIsDropInProgress = true;
        DTClient client = (DTClient)payload;
        DTLocation prev = DTLocation.clone(client.getLocation());
        // The origin tile is read before any split or move, because both can change the client's
        // location.
        int origin = client.getLocation().getTile();

        int dest;

        // Direction 0 is the center of the reference tile.
        if (dropLoc instanceof DTTiledLocation || (dropLoc instanceof DTRelativeLocation && ((DTRelativeLocation)dropLoc).getDirection() == 0)) {

            // contemplate a drag from one tile to another rather than a split of a pane housed in a tile.
            move(client, origin, dropLoc.getTile());
            client.setSelected(true);

        } else {  // a split of a tile's base tab pane

            int tile = dropLoc.getTile();
            int pos = ((DTRelativeLocation)dropLoc).getDirection();

            Rectangle bounds = getTileCellRect(tile);
            // Directions 1 and 5 split vertically, all others horizontally.
            if (pos == 1 || pos == 5) {
                splitNorthSouth(bounds.y, bounds.x);
                dest = getOccupyingTile(bounds.y + 1, bounds.x);
            } else {
                splitEastWest(bounds.y, bounds.x);
                dest = getOccupyingTile(bounds.y, bounds.x + 1);
            }

            // For directions 1 and 7 the existing pane moves to the new tile and the client takes the original one.
            if (pos == 1 || pos == 7) {
                DTTabbedDocumentPane pane = getTabbedPaneInTile(tile);
                // The existing pane is lifted out of the reference tile and placed into the new
                // tile, which leaves the reference tile free to receive the client through move().
                remove(tile);
                add(pane, dest);
                updateLocations(); // fixes DTClient location tile property from default of this tile to that of the pane's new tile.
                move(client, tile);
            } else {
                updateLocations(); // won't matter what the client's location tile property is, actually, there is a move coming.
                move(client, dest);
            }

            client.setSelected(true);
        }

        DTDragUtilities.logDrop(client.getInternalFrame(), payload, prev, client.getLocation());
        fIsDropInProgress = false;
    }

    public void paint(Graphics g)
    {
        // The whole area is filled with the control colour first, because the pane is opaque and
        // tiles may leave gaps.
        g.setColor(UIManager.getColor("control"));
        g.fillRect(0, 0, getWidth(), getHeight());
        super.paint(g);
    }

    /**
     * Sets fTargetTile to the tile under the drop point before the drop is handled.
     */
    class LocalDropTarget extends DropTarget
    {
        public void drop(DropTargetDropEvent event)
        {
            if (event == null) {
                return;
            }

            Component origin = event.getDropTargetContext().getComponent();
            Point p = event.getLocation();

            // The point is converted when the drop context belongs to another component.
            if (origin != DTTiledPane.this) {
                p = SwingUtilities.convertPoint(origin, p, DTTiledPane.this);
            }

            if (p != null) {
                // The tile is recorded before super.drop notifies listeners, so an addition they
                // trigger goes to this tile.
                fTargetTile = getTileAt(p);
            }

            super.drop(event);
        }
    }

    private class TabbedPane extends DTTabbedDocumentPane
    {
        TabbedPane(DTDocumentContainer container, DTDocumentTabsProperties tabsDecorator)
        {
            super(container, tabsDecorator);
        }

        public void doLayout()
        {
            // After layout, every client in this pane receives the visible frame's bounds,
            // translated into the tiled pane's coordinates.
            super.doLayout();
            if (fVisibleDocument != null) {
                Rectangle frameBounds = fVisibleDocument.getInternalFrame().getBounds();
                frameBounds.translate(getX(), getY());

                List<DTClient> clients = getOrderedDocuments();

                for (DTClient client : clients) {
                    if (client.getLocation() != null) {
                        client.getLocation().setFrameBounds(frameBounds);
                    }
                }
            }
        }
    }

    private class EmptyTileSweeper implements ActionListener
    {
        /**
         * This is a single-shot timer; see the constructor.
         */
        private Timer iTimer =  new Timer(250, this);

        private EmptyTileSweeper()
        {
            iTimer.setRepeats(false);
        }

        private void start()
        {
            iTimer.start();
        }

        private void restart()
        {
            iTimer.restart();
        }

        public void actionPerformed(ActionEvent event)
        {
            boolean affected = false;

            DTGroup group = fDocumentContainer.getGroup();
            if (group != null && group.isShowing() && !group.isClosing()) {
                // Each pass removes at most one empty tile and then rescans from tile 0, because
                // eliminating a tile can shift the indices of the tiles after it. The loop ends
                // when a full pass leaves the tile count unchanged.
                while (fTileCount > 0) {

                    int initialCount = fTileCount;

                    for (int i = 0; i < fTileCount; i++) {
                        DTTabbedDocumentPane pane = getTabbedPaneInTile(i);

                        if (pane == null || pane.isEmpty()) {

                            if (pane != null) {
                                remove(pane);
                                disposeTabbedDocumentPane(pane);
                            }

                            eliminateTile(i, -1);

                            // Only break out once a tile has really been eliminated; if the count
                            // did not drop, the scan continues with the next index.
                            if (fTileCount < initialCount) {
                                break;
                            }
                        }
                    }

                    if (fTileCount == initialCount) {
                        break;
                    }

                    affected = true;
                }
            }

            // The sweeper is cleared once it fires, but fHasAddedAny is already true by then, so
            // add() never creates another one for this pane.
            fEmptyTileSweeper = null;

            if (affected) {
                updateLocations();
            }
        }
    }

    /**
     * @return the actual state of the tiled pane.
     */
    public Object getState()
    {
        return new DTState(this);
    }

    /**
     * Restores state of the tiled pane using the saved state object as an argument.
     */
    public void restoreState(Object s)
    {
        if (!(s instanceof DTState)) {
            throw new IllegalArgumentException("Argument must be of class DTTiledPane.DTState"); //NON-NLS
        }

        DTState state = (DTState) s;

        // Discard DTTabbedDocumentPane's.
        if (isEmpty()) {
            for (DTTabbedDocumentPane pane : getTabbedPanes()) {
                remove(pane);
                disposeTabbedDocumentPane(pane);
            }
        }

        super.restoreState(s);
        // The flag is assigned after super.restoreState, so the saved value is the one left in
        // place.
        fShouldEliminateEmptyTiles = state.fEliminateEmpties;
    }

    private static final String ELIMINATE_EMPTIES_ATTRIBUTE = "EliminateEmpties"; //NON-NLS
    private static final String YES_VALUE = "yes"; //NON-NLS
    private static final String NO_VALUE = "no"; //NON-NLS

    /**
     * Tries to generate a restore state object from XML.
     */
    public static Object stateFromXML(SimpleElement xml) throws DataFormatException
    {
        return new DTState(xml);
    }

    private static class DTState extends MJTiledPane.State
    {
        private boolean fEliminateEmpties;

        private DTState(DTTiledPane pane)
        {
            super(pane);
            fEliminateEmpties = pane.fShouldEliminateEmptyTiles;
        }

        private DTState(SimpleElement element) throws DataFormatException
        {
            super(element);

            if (element.hasAttribute(ELIMINATE_EMPTIES_ATTRIBUTE)) {
                // Any value other than "yes", compared case-insensitively, reads as false.
                fEliminateEmpties = YES_VALUE.equalsIgnoreCase(element.getAttribute(ELIMINATE_EMPTIES_ATTRIBUTE));
            } else {
                // Without the attribute, the rule is derived from the grid size as in
                // updateEmptyEliminationRule, minus the drop term. For example, 1x2 gives true and
                // 2x2 gives false.
                fEliminateEmpties = (fGridSize.width * fGridSize.height <= 2);
            }
        }

        /**
         * Generates an XML element containing a persistent representation of the
         * tiled pane state.  It is up to the caller to persist the element in the
         * appropriate location in the XML hierarchy.
         */
        public Element toXML(Document doc)
        {
            Element element = super.toXML(doc);
            // The flag is written as "yes" or "no".
            element.setAttribute(ELIMINATE_EMPTIES_ATTRIBUTE, fEliminateEmpties ? YES_VALUE : NO_VALUE);
            return element;
        }
    }
}
