/*
 * Holds a set of document clients and lays them out as maximized, tiled or floating, each layout
 * handled by its own arranger pane that is created on first use and swapped in and out of the
 * container's children. Documents enter through add and leave through remove. setArrangement
 * drains every document from the current arranger, installs the new one, moves the toolbars across
 * and refills it, then repairs selection and the checked arrangement action. Shared state includes
 * the last selected document, a count of heavyweight documents that decides whether the arranger
 * sits inside an AWT Panel, and a remembered tab edge used to hide or show the tabs. Nested
 * actions drive tiling, cascading, minimizing, closing and next/previous cycling, and the State,
 * Tiling, Occupancy and Occupant classes read and write the layout as XML.
 */
package com.mathworks.widgets.desk;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.mathworks.desktop.overlay.OverlayManagers;
import com.mathworks.mwswing.ControlKeyOverride;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJDimensionPicker;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTiledPane;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.SimpleNodeList;
import com.mathworks.toolstrip.components.PopupListener;

import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Insets;
import java.awt.ItemSelectable;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.TooManyListenersException;
import java.util.zip.DataFormatException;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Container for multiple documents, arranged maximized, tiled or floating.
 * As a {@link DTContainer}, its occupants are the individual documents.
 **/
class DTDocumentContainer
    extends MJPanel
    implements DTContainer, ItemSelectable,
               PropertyChangeListener, ActionListener,
               MJTiledPane.GridListener, ControlKeyOverride {

    private Desktop fDesktop;
    private DTFrame fFrame;
    /**
     * May be null. A null group makes titles show when maximized, keeps tabs always visible, and
     * leaves the cascade, minimize and close actions with their plain labels.
     */
    private DTGroup fGroup;
    private boolean fShowTitleWhenMaximized;
    /**
     * Kept in the order of add calls. Tab order comes from the arranger instead
     * (getDocumentsInTabOrder), so this list serves counts, membership tests and the most-recent
     * scan.
     */
    private List<DTClient> fDocuments = new ArrayList<DTClient>();
    /**
     * Non-null exactly when the container is heavyweight; then the arranger component lives inside
     * this AWT Panel, and doLayout sizes the panel rather than the arranger.
     */
    private Panel fHeavyPanel;
    private DTFloatingPane fFloatingPane;
    private DTTiledPane fTiledPane;
    private DTMaximizedPane fMaximizedPane;
    /**
     * getArranger and getArrangerComponent return the maximized pane for this unset value, and
     * that pane is null until the first setArrangement.
     */
    private int fArrangement = -1; // -1 means no arrangement has been set yet
    private ItemListener fSelectionListener;
    private List<ArrangementListener> fArrangementListeners;
    private MouseListener fBackgroundListener;
    private JToolBar fTopRightToolBar;
    private JToolBar fTopLeftToolBar;
    private JComponent fBlankPanel;
    private DTDocumentTabsProperties fTabProperties;
    /**
     * Cleared when that document is removed, or when a tiling restore does not bring it to front;
     * getMostRecentlySelected prefers it over a scan of fDocuments.
     */
    private DTClient fLastSelectedDocument;
    /**
     * Container-level selection flag; setSelected acts, and fires an ItemEvent, only when the
     * requested value differs from it.
     */
    private boolean fIsSelected;
    /**
     * True between beginRestore and endRestore; while true, add does not record the visible
     * maximized or topmost floating document as the last selection.
     */
    private boolean fRestoringDocuments;
    /**
     * True while setArrangement moves documents, and also between continueArrangementChange and
     * endArrangementChange.
     */
    private boolean fIsChangingArrangement;
    /**
     * Snapshot from saveShowingAndEmpty or from a saved State, written back out by State; it does
     * not follow later changes on its own.
     */
    private boolean fWasEmpty;
    private boolean fWasShowing;
    /**
     * Focus owner of the window when the tile picker opened; the picker's action and hierarchy
     * listeners give focus back to it and clear it.
     */
    private Component fFocusOwnerBeforePicker;
    /**
     * Counts held documents whose treatAsHeavyweight was true when added; the first one switches
     * the container to heavyweight, and reaching zero in remove switches it back.
     */
    private int fHeavyDocumentCount;
    /**
     * Edge to return to when tabs are shown again; updateTabVisibility switches the live edge
     * between this value and HIDE_TABS without losing it.
     */
    private int fLastTabsEdge;

    private TileAction fTileAction;
    private MJAbstractAction fTileSelectAction;
    private MJAbstractAction fSplitEastWestAction;
    private MJAbstractAction fSplitNorthSouthAction;
    private MJAbstractAction fFloatAction;
    private MJAbstractAction fMaximizeAction;
    private ActionListener fMaximizeListener;
    /**
     * Filled in the constructor in the order tile, split east-west, split north-south, float,
     * maximize; updateArrangementActions marks the one that matches the current layout as selected
     * and the others as unselected.
     */
    private MJAbstractAction[] fArrangementActions = new MJAbstractAction[5];

    /**
     * Created lazily by their getters, so add and remove check them for null before enabling or
     * disabling them as the document list becomes non-empty or empty.
     */
    private MJAbstractAction fCloseAllAction;
    private MJAbstractAction fCascadeAction;
    private MJAbstractAction fMinimizeAllAction;

    /**
     * At most one drop-target listener is stored; addArrangerListeners attaches it to arranger
     * panes created after it was set.
     */
    private DropTargetListener fDropTargetListener;
    /**
     * Attached to every existing arranger pane, and through addArrangerListeners to panes created
     * afterwards.
     */
    private KeyListener fEmptyKeyListener;

    // TabsPosition configuration constants
    /**
     * Constant indicating that the document bar should be hidden.
     * @see #setTabsEdge
     */
    public static final int HIDE_TABS = -1;

    /**
     * Value for creating a {@code DTDocumentContainer} with the top
     * tabs.
     */
    public static final int DEFAULT_TABS_EDGE = SwingConstants.TOP;

    // HeavyweightMode configuration constants
    public static final int NEVER_HEAVY = 0;
    public static final int ALWAYS_HEAVY = 1;
    public static final int CONDITIONALLY_HEAVY = 2;
    public static final int WHEN_HEAVY = 2;

    // Arrangement configuration constants
    /** Value to specify document container arranges docs in maximized mode. */
    public static final int MAXIMIZED = 1;
    /** Value to specify document container arranges docs in tiled mode. */
    public static final int TILED = 2;
    /** Value to specify document container arranges docs in floating mode. */
    public static final int FLOATING = 3;

    /**
     * Used for both width and height by getMinimumSize, so the container never reports a minimum
     * below 100 by 100 pixels.
     */
    private static final int MINIMUM_CONTAINER_SIZE = 100;

    // Constants for persistence
    static final String DOCUMENT_AREA_TAG = "DocumentArea"; //NOI18N

    /**
     * Attribute names and values of the State XML; values are compared with equalsIgnoreCase on
     * read, so case does not matter.
     */
    private static final String SHOWING_ATTRIBUTE = "Showing"; //NOI18N
    private static final String YES_VALUE = "yes"; //NOI18N
    private static final String NO_VALUE = "no";    //NOI18N
    private static final String EMPTY_ATTRIBUTE = "Empty"; //NOI18N
    private static final String ARRANGEMENT_ATTRIBUTE = "Arrangement"; //NOI18N
    private static final String MAXIMIZED_VALUE = "maximized"; //NOI18N
    private static final String TILED_VALUE = "tiled"; //NOI18N
    private static final String FLOATING_VALUE = "floating"; //NOI18N
    private static final String BAR_ATTRIBUTE = "Bar"; //NOI18N
    private static final String SHRINK_TABS_ATTRIBUTE = "ShrinkTabs"; //NOI18N

    /**
     * Bar attribute values: top maps to SwingConstants.TOP, bottom to SOUTH, left to WEST, right
     * to EAST and hide to HIDE_TABS.
     */
    private static final String LEFT_VALUE = "left"; //NOI18N
    private static final String RIGHT_VALUE = "right"; //NOI18N
    private static final String TOP_VALUE = "top"; //NOI18N
    private static final String BOTTOM_VALUE = "bottom"; //NOI18N
    private static final String HIDE_VALUE = "hide"; //NOI18N
    private static final String MAX_BAR_WIDTH_ATTRIBUTE =
            "MaxBarWidth"; //NOI18N

    /**
     * Tags and attributes of the Tiling XML, which records each document's name, its tile index
     * and whether it was in front.
     */
    private static final String TILING_TAG = "Tiling"; //NOI18N
    private static final String OCCUPANCY_TAG = "Occupancy"; //NOI18N
    private static final String OCCUPANT_TAG = "Occupant"; //NOI18N
    private static final String NAME_ATTRIBUTE = "Name"; //NOI18N
    private static final String TILE_ATTRIBUTE = "Tile"; //NOI18N
    private static final String FRONT_ATTRIBUTE = "InFront"; //NOI18N

    /**
     * Creates a container in maximized mode.
     */
    DTDocumentContainer(Desktop desktop, DTFrame frame, DTGroup group) {
        // Delegates with a null state, so the container starts maximized, with the default tab
        // edge and a tab width of one eighth of the screen width.
        this(desktop, frame, group, null);
    }

    /**
     * Builds the container from an optional State object; anything else fails the cast. Order
     * matters here: the tab properties exist before setTabsEdge, and the arrangement actions exist
     * before setArrangement marks one of them. A tiled pane rebuilt from state is created before
     * setArrangement, so that call reuses it instead of building one from a size, and any failure
     * while rebuilding it falls back to maximized.
     */
    DTDocumentContainer(Desktop desktop, DTFrame frame, DTGroup group,
                        Object state) {
        setName("DesktopDocumentContainer"); //NOI18N

        fDesktop = desktop;
        fFrame = frame;
        fGroup = group;

        if (fGroup != null) {
            // Registered so that changes to SHOW_SINGLE_ENTRY_DOCUMENT_BAR reach propertyChange;
            // cleanup removes the registration.
            fGroup.addPropertyListener(this);
        }

        // Tab properties shared by this container
        fTabProperties = new DTDocumentTabsProperties(fDesktop);
        // Any later edge change made through the shared tab properties also becomes the remembered
        // edge.
        fTabProperties.addListener(new DTDocumentTabsProperties.Listener() {
            public void tabPropertyChanged(DTDocumentTabsProperties source,
                                           DTDocumentTabsProperties.Type type) {
                if (type == DTDocumentTabsProperties.Type.EDGE) {
                    // Cache so we can hide/show under single-document rules
                    fLastTabsEdge = fTabProperties.getEdge();
                }
            }
        });

        // A container without a group shows document titles in maximized mode.
        fShowTitleWhenMaximized = (group == null);

        // Only fields of the state are read; a null state leaves every restore-specific value at
        // its default.
        State st = (State) state;
        if (st != null) {
            fWasEmpty = st.fWasEmpty;
            fWasShowing = st.fWasShowing;
        }

        // With a null layout, doLayout positions the toolbars, the blank panel and the arranger
        // (or the heavyweight panel) by hand.
        setLayout(null);
        fBackgroundListener = new BackgroundMouseListener();
        fArrangementActions[0] =
            fTileAction = new TileAction();
        fArrangementActions[1] =
            fSplitEastWestAction = new SplitEastWestAction();
        fArrangementActions[2] =
            fSplitNorthSouthAction = new SplitNorthSouthAction();
        fArrangementActions[3] =
            fFloatAction = new FloatAction();
        fArrangementActions[4] =
            fMaximizeAction = new MaximizeAction();

        // A saved edge wins when present; a saved HIDE_TABS is taken over too, since it differs
        // from the default.
        int lastTabEdge = DEFAULT_TABS_EDGE;
        if (st != null && st.fTabsEdge != DEFAULT_TABS_EDGE) {
            lastTabEdge = st.fTabsEdge;
        }

        // Set before setTabsEdge, so updateTabVisibility already has an edge to fall back on.
        fLastTabsEdge = lastTabEdge;
        setTabsEdge(lastTabEdge);

        int maxTabWidth;
        if (st != null && st.fMaxTabsWidth > 0) {
            maxTabWidth = st.fMaxTabsWidth;
        }
        else {
            // Default to an eighth of the screen width
            maxTabWidth = Toolkit.getDefaultToolkit().getScreenSize().width >> 3;
        }

        fTabProperties.setMaxWidth(maxTabWidth);
        if (st != null) {
            // Shrink-to-fit is only changed when a state is given; otherwise the tab properties
            // keep their own default.
            fTabProperties.setShrinkToFit(st.fShrinkTabsToFit);
        }

        int arrangement = MAXIMIZED;
        Dimension tiledSize = null;
        if (st != null) {
            arrangement = st.fArrangement;
            if (arrangement == TILED) {
                try {
                    // Building the pane from saved state may throw; any exception drops the
                    // partial pane and falls back to maximized.
                    fTiledPane = new DTTiledPane(this, st.fTiledState);
                    fTiledPane.addGridListener(this);
                    fTiledPane.addMouseListener(fBackgroundListener);
                    addArrangerListeners(fTiledPane);

                    // Only the grid size is taken over here; the full
                    // state is not restored.
                    tiledSize = fTiledPane.getGridSize();
                }
                catch (Exception e) {
                    fTiledPane = null;
                    arrangement = MAXIMIZED;
                }
            }
        }

        // With fArrangement still -1, this call always takes the full switch path. A restored
        // tiled pane is reused there and given tiledSize, and a 1x1 size turns the arrangement
        // into maximized.
        setArrangement(arrangement, tiledSize);

        // Installs the next/previous document bindings once the arranger exists.
        setKeyBindings();
    }

    void cleanup() {
        // Undoes the property listener added to the group in the constructor.
        if (fGroup != null) {
            fGroup.removePropertyListener(this);
        }
    }

    //------------------------------------------------------------
    // ControlKeyOverride implementation
    //------------------------------------------------------------

    /**
     * Binds the next/previous document actions using the desktop key
     * bindings as a WHEN_ANCESTOR_OF_FOCUSED_COMPONENT input map.
     */
    protected void setKeyBindings() {
        // The shared input map applies under WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so its keys work
        // from any focused descendant; the action map entries answer the select-next-tab and
        // select-previous-tab names.
        setInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT,
                    DTKeyBindings.getInstance().getInputMap());

        ActionMap actionMap = getActionMap();
        actionMap.put("select-next-tab", new NextDocumentAction());
        actionMap.put("select-previous-tab", new PreviousDocumentAction());
    }

    /**
     * Reads back from the action map, so replacing a map entry changes what these getters return.
     */
    Action getNextDocumentAction() {
        return getActionByName("select-next-tab");
    }

    Action getPrevDocumentAction() {
        return getActionByName("select-previous-tab");
    }

    private Action getActionByName(String theName) {
        return getActionMap().get(theName);
    }

    /**
     * Claims the key unless focus sits inside a client frame whose client wants control keys; with
     * focus outside any client frame the result is true.
     */
    public boolean wantKey(KeyStroke key, Component focus) {
        // Get the Client that has the focus (if any)
        boolean wantKey = true;
        DTClientFrame clientFrame = (DTClientFrame)
            SwingUtilities.getAncestorOfClass(DTClientFrame.class, focus);
        if (clientFrame != null) {
            wantKey = !clientFrame.getClient().wantsControlKeys();
        }
        return wantKey;
    }

    /**
     * Reparents the child at index 0 between this container and a focus-disabled AWT Panel with
     * BorderLayout, which then takes that child's place. Asking for the current mode does nothing.
     * Switching back takes the panel's single child and adds it to this container directly again.
     */
    private void setHeavy(boolean isHeavy) {
        if (isHeavy != isHeavy()) {
            if (isHeavy) {
                // Move the frame into a Panel
                Component frame = getComponent(0);
                fHeavyPanel = new Panel();
                fHeavyPanel.setFocusable(false);
                fHeavyPanel.setLayout(new BorderLayout());
                remove(frame);
                fHeavyPanel.add(frame, BorderLayout.CENTER);
                add(fHeavyPanel);
            }
            else {
                Component frame = fHeavyPanel.getComponent(0);
                remove(fHeavyPanel);
                add(frame);
                fHeavyPanel = null;
            }
        }
    }

    boolean isHeavy() {
        return (fHeavyPanel != null);
    }

    /**
     * Same switch as getArranger but typed as JComponent; both return the maximized pane for an
     * unset arrangement.
     */
    private JComponent getArrangerComponent() {
        switch (fArrangement) {
        case MAXIMIZED:
            return fMaximizedPane;
        case TILED:
            return fTiledPane;
        case FLOATING:
            return fFloatingPane;
        default:
            // fall-through
        }
        return fMaximizedPane;
    }

    DTDocumentArranger getArranger() {
        switch (fArrangement) {
        case MAXIMIZED:
            return fMaximizedPane;
        case TILED:
            return fTiledPane;
        case FLOATING:
            return fFloatingPane;
        default:
            // fall-through
        }
        return fMaximizedPane;
    }

    DTFrame getFrame() {
        return fFrame;
    }

    /**
     * The deferred focus request in remove checks this field for null before acting.
     */
    void setFrame(DTFrame frame) {
        fFrame = frame;
    }

    DTGroup getGroup() {
        return fGroup;
    }

    Desktop getDesktop() {
        return fDesktop;
    }

    /* (non-Javadoc)
     * Ensure we can't be shrunk too small by clients.
     */
    public Dimension getMinimumSize() {
        return new Dimension(MINIMUM_CONTAINER_SIZE,
                             MINIMUM_CONTAINER_SIZE);
    }

    // DTContainer implementation

    /* (non-Javadoc)
     * @see com.mathworks.widgets.desk.DTContainer#add(com.mathworks.widgets.desk.DTOccupant, com.mathworks.widgets.desk.DTLocation)
     */
    public void add(DTOccupant doc, DTLocation location) {
        // Takes over the document: it listens to its properties and pre-selection, hides its frame
        // border, detaches the frame from any old parent, counts it toward heavyweight mode and
        // passes it to the current arranger. The assert only guards when assertions are enabled; a
        // non-client occupant otherwise fails the cast.
        assert(doc instanceof DTClient);
        DTClient client = (DTClient) doc;
        fDocuments.add(client);
        // Property changes feed propertyChange, which reacts to Occupant Selected; remove detaches
        // both listeners.
        client.addPropertyListener(this);
        client.addPreSelectionListener(this);
        client.getInternalFrame().setBorderVisible(false);
        
        // Detach the internal frame from any previous parent
        Container tempContainer = client.getInternalFrame().getParent();
        if (tempContainer != null) {
            tempContainer.remove(client.getInternalFrame()); 
        }

        // Only the first heavyweight document triggers the switch; later ones find the container
        // already heavy.
        if (client.treatAsHeavyweight()) {
            fHeavyDocumentCount++;

            // Move the document group to a heavyweight
            if (fHeavyDocumentCount == 1) {
                setHeavy(true);
            }
        }

        // Tiled and floating documents get a visible title bar; in maximized mode the pane handles
        // the frame as it is.
        switch (fArrangement) {
        case MAXIMIZED:
            fMaximizedPane.add(client, location);
            // During a restore, the document shown on top is not recorded as the last selection.
            if (!isRestoringDocuments() &&
                (fMaximizedPane.getVisibleDocument()) == client) {
                fLastSelectedDocument = client;
            }
            break;
        case TILED:
            client.getInternalFrame().setTitleBarVisible(true);
            fTiledPane.add(client, location);
            break;
        case FLOATING:
            client.getInternalFrame().setTitleBarVisible(true);
            fFloatingPane.add(client, location);
            if (!isRestoringDocuments() &&
                (fFloatingPane.getTopMost() == client)) {
                fLastSelectedDocument = client;
            }
            break;
        }
        
        // A document that arrives already selected wins over the arranger's choice, and selects
        // the container without requesting focus.
        if (client.isSelected()) {
            fLastSelectedDocument = client;
            setSelected(true, false);
        }

        // A size of 1 means the list just went from empty to non-empty, the only time these
        // actions need enabling.
        if (fDocuments.size() == 1) {
            // Enable close all, cascade, etc.
            if (fCloseAllAction != null) {
                fCloseAllAction.setEnabled(true);
            }
            if (fCascadeAction != null) {
                fCascadeAction.setEnabled(true);
            }
            if (fMinimizeAllAction != null) {
                fMinimizeAllAction.setEnabled(true);
            }
        }

        // Adding a second document to a maximized group can bring hidden tabs back.
        updateTabVisibility();
        revalidate();
        repaint();
    }

    /* (non-Javadoc)
     * @see com.mathworks.widgets.desk.DTContainer#remove(com.mathworks.widgets.desk.DTOccupant)
     */
    public void remove(DTOccupant occupant) {
        // Releases a document: it drops it from the list and from the arranger, fixes the last
        // selection and the heavyweight count, hands focus on, detaches the listeners, and clears
        // its location so that it no longer points to this container.
        assert(occupant instanceof DTClient);
        DTClient client = (DTClient) occupant;
        // Read before removal, because the focus steps below depend on whether the leaving
        // document held the selection.
        boolean wasSelected = client.isSelected();
        fDocuments.remove(client);

        // Clearing the field first makes getMostRecentlySelected scan the remaining documents
        // instead of returning the one being removed.
        if (fLastSelectedDocument == client) {
            fLastSelectedDocument = null;
            fLastSelectedDocument = getMostRecentlySelected();
        }

        getArranger().remove(client);

        if (client.treatAsHeavyweight()) {
            fHeavyDocumentCount--;
        }

        DTGroup group = client.getGroup();
        // Three outcomes. If the selected last document leaves a lightweight container, the
        // container takes focus at once. Otherwise, once no heavyweight documents remain, the
        // container returns to lightweight between lock and unlock of the desktop selection
        // manager. If it became empty with the selection, focus is requested later on the event
        // queue. A closing group suppresses both focus requests.
        if (wasSelected && isEmpty() && !isHeavy()) {
            // Surrender focus unless the group is closing
            if (group == null ||
                !group.isClosing()) {
                requestFocus();
            }
        }
        else if (fHeavyDocumentCount == 0) {
            // Switch back to lightweight after the last heavyweight document
            getDesktop().getSelectionManager().lock();
            setHeavy(false);
            getDesktop().getSelectionManager().unlock();

            // Deferred until the reparenting has settled; since the container is empty,
            // requestFocusInWindow falls back to the arranger component.
            if (wasSelected && isEmpty() &&
                (group == null ||
                 !group.isClosing())) {
                // Schedule focus to be requested once things are updated
                SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            // Frame may have been deleted (for last group)
                            if (fFrame != null) {
                                requestFocusInWindow();
                            }
                        }
                    });
            }
        }
        client.removePropertyListener(this);
        client.removePreSelectionListener(this);
        // The location is cleared on both sides, first its container link and then the client's
        // reference to it; the location must still be non-null at this point.
        client.getLocation().setContainer(null);

        client.setLocation(null);

        // Mirror of add: the actions are disabled only when the last document leaves.
        if (fDocuments.isEmpty()) {
            // Disable close all, cascade, etc
            if (fCloseAllAction != null) {
                fCloseAllAction.setEnabled(false);
            }
            if (fCascadeAction != null) {
                fCascadeAction.setEnabled(false);
            }
            if (fMinimizeAllAction != null) {
                fMinimizeAllAction.setEnabled(false);
            }
        }

        // Dropping to one document in a maximized group may hide the tabs again.
        updateTabVisibility();
    }

    /* (non-Javadoc)
     * @see com.mathworks.widgets.desk.DTContainer#getNext(com.mathworks.widgets.desk.DTSelectable, boolean)
     */
    public DTSelectable getNext(DTSelectable selectable, boolean forward) {
        // MDI containers cycle only between MDI documents
        if (isEmpty() || selectable != null &&
            !(selectable instanceof DTClient)) {
            // Null for an empty container or for a selectable that is not a document; a null
            // selectable is still passed on to the arranger.
            return null;
        }

        return getArranger().getNext(selectable, forward);
    }

    /* (non-Javadoc)
     * @see com.mathworks.widgets.desk.DTContainer#getPrevious(com.mathworks.widgets.desk.DTSelectable, boolean)
     */
    public DTSelectable getPrevious(DTSelectable selectable, boolean forward) {
        // MDI containers cycle only between MDI documents
        if (isEmpty() || selectable != null &&
            !(selectable instanceof DTClient)) {
            return null;
        }

        return getArranger().getPrevious(selectable, forward);
    }

    /* (non-Javadoc)
     * @see com.mathworks.widgets.desk.DTContainer#replaceChild(java.awt.Component, java.awt.Component)
     */
    public void replaceChild(Component oldC, Component newC) {
    }

    /* (non-Javadoc)
     * @see com.mathworks.widgets.desk.DTContainer#toFront(com.mathworks.widgets.desk.DTOccupant, com.mathworks.widgets.desk.DTContainer.Scope)
     */
    public void toFront(DTOccupant occupant, DTContainer.Scope scope) {
        if (occupant == null) {
            return;
        }

        assert(occupant instanceof DTClient);

        DTClient grp = (DTClient) occupant;
        // Computed before the arranger call. With GROUP scope, if the selected last document
        // shares grp's group, grp is selected afterwards, so the selection follows the document
        // brought forward.
        boolean relevantSelection = false;

        if (scope ==
            DTContainer.Scope.GROUP &&
            fLastSelectedDocument != null &&
            fLastSelectedDocument.isSelected() &&
            fLastSelectedDocument.getGroup() == grp.getGroup()) {
            // The selected document is in the same group, so keep the
            // selection on the document brought to front.
            relevantSelection = true;
        }

        getArranger().toFront(grp, scope);

        // Only maximized mode records the front document as the last selection and stamps it with
        // the selection manager's next selection order.
        if (fArrangement == MAXIMIZED) {
            fLastSelectedDocument = grp;
            fLastSelectedDocument.setSelectionOrder(
                getDesktop().getSelectionManager().getNextSelectionOrder());
        }

        if (relevantSelection) {
            grp.setSelected(true);
        }
    }

    /* (non-Javadoc)
     * @see com.mathworks.widgets.desk.DTContainer#canMoveWithKeys(com.mathworks.widgets.desk.DTOccupant)
     */
    public boolean canMoveWithKeys(DTOccupant occupant) {
        // Keyboard move and resize go to whichever arranger is current.
        return getArranger().canMoveWithKeys(occupant);
    }

    /* (non-Javadoc)
     * @see com.mathworks.widgets.desk.DTContainer#startKeyMove(com.mathworks.widgets.desk.DTOccupant)
     */
    public void startKeyMove(DTOccupant occupant) {
        getArranger().startKeyMove(occupant);
    }

    /* (non-Javadoc)
     * @see com.mathworks.widgets.desk.DTContainer#canResizeWithKeys(com.mathworks.widgets.desk.DTOccupant)
     */
    public boolean canResizeWithKeys(DTOccupant occupant) {
        return getArranger().canResizeWithKeys(occupant);
    }

    /* (non-Javadoc)
     * @see com.mathworks.widgets.desk.DTContainer#startKeyResize(com.mathworks.widgets.desk.DTOccupant)
     */
    public void startKeyResize(DTOccupant occupant) {
        getArranger().startKeyResize(occupant);
    }

    boolean isEmpty() {
        return fDocuments.isEmpty();
    }

    boolean isShowingInDesktop() {
        // Visible and placed inside a window; the frame is not checked.
        return (isVisible() && SwingUtilities.windowForComponent(this) != null);
    }

    boolean wasEmpty() {
        return fWasEmpty;
    }

    boolean wasShowing() {
        return fWasShowing;
    }

    /**
     * Captures the values that State writes out; call it before getState for the saved Showing and
     * Empty flags to be current.
     */
    void saveShowingAndEmpty() {
        fWasShowing = isShowingInDesktop();
        fWasEmpty = isEmpty();
    }
    
    int getDocumentCount() {
        return fDocuments.size();
    }

    /**
     * One container serves one group, possibly null, matching getGroupIterator.
     */
    int getGroupCount() {
        return 1;
    }

    List<DTClient> getDocuments() {
        // Read-only view in add order; later adds and removes show through it.
        return Collections.unmodifiableList(fDocuments);
    }

    List<DTClient> getDocumentsInTabOrder() {
        // Tab order comes from the arranger, so it depends on the arrangement and may differ from
        // getDocuments.
        return getArranger().getOrderedDocuments();
    }

    DTClient getMaximizedDocument() {
        // Null until the maximized pane exists; after that it is the pane's visible document, even
        // while another arrangement is current.
        return (fMaximizedPane == null) ? null: fMaximizedPane.getVisibleDocument();
    }

    boolean showTitleWhenMaximized() {
        return fShowTitleWhenMaximized;
    }

    public synchronized void addItemListener(ItemListener l) {
        // AWTEventMulticaster chains the listeners; setSelected fires one ItemEvent through the
        // chain per change.
        fSelectionListener = AWTEventMulticaster.add(fSelectionListener, l);
    }

    public synchronized void removeItemListener(ItemListener l) {
        fSelectionListener = AWTEventMulticaster.remove(fSelectionListener, l);
    }

    /**
     * The container itself is the only selected object, whatever its selection state.
     */
    public Object[] getSelectedObjects() {
        Object[] selected = new Object[1];
        selected[0] = this;
        return selected;
    }

    final int getArrangement() {
        return fArrangement;
    }

    /**
     * Returns dimension of tiled documents if arranged in tiled mode.
     */
    final Dimension getTiledDimension() {
        // Floating yields null. Example: a tiled grid of 2 columns and 1 row returns width 2 and
        // height 1, and maximized returns 1x1.
        return (fArrangement == TILED) ?
            fTiledPane.getGridSize() :
            (fArrangement == MAXIMIZED) ?
            new Dimension(1, 1) : null;
    }

    /**
     * Returns number of tiles if arranged to tiled mode.
     */
    final int getTileCount() {
        // Maximized counts as one tile and floating as none.
        return (fArrangement == TILED) ?
            fTiledPane.getTileCount() :
            (fArrangement == MAXIMIZED) ?
            1 : 0;
    }

    boolean isChangingArrangement() {
        return fIsChangingArrangement;
    }

    /**
     * Set the arrangement mode and dimension (if arrangement is TILED) for
     * this document container.
     *
     * @param arrangement maximized, tiled, or floating.
     * @param dim the dimension (number of columns and rows)
     */
    public void setArrangement(int arrangement, Dimension dim) {
        // The public entry always moves the documents into the new arranger.
        setArrangement(arrangement, dim, true);
    }

    void setArrangement(int arrangement,
                        Dimension dim,
                        boolean moveClients) {
        setArrangement(arrangement, dim, moveClients, null);
    }

    private void setArrangement(Tiling tiling) {
        // Passes the tiling's arrangement, which is TILED only when it carries a tiled state.
        setArrangement(tiling.getArrangement(), null, true, null, tiling);
    }

    /* package */ void setArrangement(int arrangement,
                                      Dimension dim,
                                      boolean moveClients,
                                      List<DTClient> newDocs) {
        setArrangement(arrangement, dim, moveClients, newDocs, null);
    }

    /* package */ void setArrangement(int arrangement,
                                      Dimension dim,
                                      boolean moveClients,
                                      List<DTClient> newDocs,
                                      Tiling tiling) {
        // Central layout switch with three cases. A 1x1 tile request becomes maximized. The same
        // arrangement without a tiling only resizes a tiled grid. Anything else removes every
        // document from the current arranger, swaps the arranger component, creates the target
        // pane on first use, moves the toolbars, and refills the pane either in the old order or
        // by the tiling's saved occupancy. With moveClients false the documents are removed but
        // not added back, so the caller must place them.
        DTClient frontDoc = null;

        // Stays empty when there was no previous arrangement, so the refill adds nothing from it.
        List<DTClient> currentDocs = Collections.emptyList();

        if (arrangement == TILED && tiling == null &&
            (dim == null ||
             (dim.width == 1 && dim.height == 1))) {
            // If we are told to tile with one row and column,
            // it's really a maximized arrangement.
            arrangement = MAXIMIZED;
        }

        // A tiling forces the full path even for the same arrangement, so the saved tile state and
        // occupancy get applied.
        if (arrangement == fArrangement && tiling == null) {
            if (fArrangement == TILED && dim != null) {
                // Example: a 3x1 request while tiled at 2x2 only regrids the existing pane; no
                // documents are taken out.
                fTiledPane.setGridSize(dim);

                // Lay out the tiled pane directly when showing heavyweight.
                if (isShowing() && isHeavy()) {
                    fTiledPane.doLayout();
                }
            }
        }
        else {
            // Marks the switch so that code called back during it can see it through
            // isChangingArrangement.
            fIsChangingArrangement = true;
            // In heavyweight mode the arranger lives in the AWT panel, so it is removed from and
            // added to that panel.
            Container mainContainer = isHeavy() ? fHeavyPanel : this;

            if (fArrangement != -1) {
                // Remember the front document and take all documents
                // out of the current arranger.
                frontDoc = getArranger().getFrontDocument();
                currentDocs = getArranger().removeAllDocuments();

                // The arranger component stays when only a tiling is applied to the same
                // arrangement.
                if (arrangement != fArrangement) {
                    // remove the arranger component itself now
                    mainContainer.remove(getArrangerComponent());
                }
            }

            // Toolbars are held in locals, detached with null and reattached after the switch,
            // because maximized mode hosts them in its pane while the other modes add them to this
            // container.
            JToolBar topLeftToolBar = fTopLeftToolBar;
            JToolBar topRightToolBar = fTopRightToolBar;

            if (fTopLeftToolBar != null) {
                // Detach the toolbars from the old arrangement; they are
                // reattached below.
                setTopLeftToolBar(null);
            }

            if (fTopRightToolBar != null) {
                setTopRightToolBar(null);
            }

            // Each case reuses an existing pane or creates it and registers its listeners once;
            // the component is added only when the arrangement really changes.
            int oldArrangement = fArrangement;
            switch (arrangement) {
            case MAXIMIZED:
                if (fMaximizedPane == null) {
                    fMaximizedPane = new DTMaximizedPane(this);
                    fMaximizedPane.addMouseListener(fBackgroundListener);
                    addArrangerListeners(fMaximizedPane);
                }
                fArrangement = arrangement;
                if (arrangement != oldArrangement) {
                    // BorderLayout.CENTER matters only for the heavyweight panel; this container's
                    // null layout ignores the constraint.
                    mainContainer.add(fMaximizedPane, BorderLayout.CENTER);
                }
                break;
            case TILED:
                if (fTiledPane == null) {
                    if (tiling != null) {
                        fTiledPane = new DTTiledPane(this, tiling.fTiledState);
                    }
                    else {
                        fTiledPane = new DTTiledPane(this, dim);
                    }
                    fTiledPane.addGridListener(this);
                    fTiledPane.addMouseListener(fBackgroundListener);
                    addArrangerListeners(fTiledPane);
                }
                else if (tiling != null) {
                    // An existing tiled pane takes either a tiling's saved state or a new size; a
                    // size equal to the current grid is not reapplied.
                    fTiledPane.restoreState(tiling.fTiledState);
                }
                else if (dim != null) {
                    // Clear the tile selection and resize only if the
                    // grid size actually changes.
                    fTiledPane.setSelectedTile(-1);
                    if (!dim.equals(fTiledPane.getGridSize())) {
                        fTiledPane.setGridSize(dim);
                    }

                    fTiledPane.syncTabProperties();
                }
                fArrangement = arrangement;
                if (arrangement != oldArrangement) {
                    mainContainer.add(fTiledPane, BorderLayout.CENTER);
                }
                break;
            case FLOATING:
                if (fFloatingPane == null) {
                    fFloatingPane = new DTFloatingPane(this);
                    addArrangerListeners(fFloatingPane);
                }
                fArrangement = arrangement;
                if (arrangement != oldArrangement) {
                    mainContainer.add(fFloatingPane, BorderLayout.CENTER);
                }
                // The floating pane is laid out at once when the container is on screen.
                if (isShowing()) {
                    mainContainer.doLayout();
                }
                break;
            }

            // Refreshes the tab move actions now that the arrangement has changed.
            fTabProperties.updateMoveActions();

            if (topLeftToolBar != null) {
                setTopLeftToolBar(topLeftToolBar);
            }
            if (topRightToolBar != null) {
                setTopRightToolBar(topRightToolBar);
            }
            // The blank panel fills the strip between the toolbars only outside maximized mode.
            if (fBlankPanel != null) {
                fBlankPanel.setVisible(fArrangement != MAXIMIZED);
            }

            if (moveClients) {
                if (tiling == null || tiling.fOccupancy == null) {
                    // Removing the new documents first keeps them from being added twice.
                    if (newDocs != null && !newDocs.isEmpty()) {
                        // New documents are added after the existing ones
                        currentDocs.removeAll(newDocs);
                    }
                    // Without a front document from the old arranger, the most recently selected
                    // one is used as front.
                    if (frontDoc == null) {
                        frontDoc = getMostRecentlySelected();
                    }
                    getArranger().addAllDocuments(currentDocs, frontDoc);
                    if (newDocs != null && !newDocs.isEmpty()) {
                        getArranger().addAllDocuments(newDocs, frontDoc);
                    }
                }
                else {
                    // Restore the docs in the right tile order from persisted state.
                    List<DTClient> inFronts = new ArrayList<DTClient>();
                    // Each saved occupant claims the first remaining document with the same name
                    // and places it in its saved tile; because matches are removed, duplicate
                    // names pair up in order. Documents that no saved entry names are added
                    // afterwards with no front document, and saved in-front documents are then
                    // brought forward per group.
                    for (Occupant occ : tiling.fOccupancy.fOccupants) {
                        for (Iterator<DTClient> iter = currentDocs.iterator();
                             iter.hasNext(); ) {
                            DTClient doc = iter.next();
                            if (doc.getName().equals(occ.fName)) {
                                getArranger().add(doc, DTLocation.create(occ.fTile));
                                iter.remove();
                                if (occ.fIsInFront) {
                                    inFronts.add(doc);
                                }
                                break;
                            }
                        }
                    }
                    getArranger().addAllDocuments(currentDocs, null);

                    boolean foundLastSelected = false;
                    for (Iterator<DTClient> iter = inFronts.iterator(); iter.hasNext(); ) {
                        DTClient doc = iter.next();
                        getArranger().toFront(doc, DTContainer.Scope.GROUP);
                        if (doc == fLastSelectedDocument) {
                            foundLastSelected = true;
                        }
                    }

                    // Drop the last selection if it was not brought to front.
                    if (!foundLastSelected) {
                        fLastSelectedDocument = null;
                    }
                }
            }

            // Cleared before listeners hear of the change, so they see the new arrangement as
            // settled.
            fIsChangingArrangement = false;
            // Fired even when old and new are equal, as happens when only a tiling was applied.
            fireArrangementChange(oldArrangement, fArrangement);
            revalidate();
            repaint();

            if (isHeavy()) {
                // Make sure the contents of the panel do not hang
                // over the edges of the heavyweight panel.
                fHeavyPanel.invalidate();
                fHeavyPanel.validate();
                fHeavyPanel.repaint();
            }
        }

        // Selection repair runs after any path through this method, including a plain regrid, but
        // only when documents were moved.
        if (moveClients) {
            updateSelectionFollowingArrangement();
        }

        // Always re-marks the arrangement actions, so menu checks follow every call.
        updateArrangementActions();
    }

    /**
     * Repairs selection after documents moved. If the last selected document is now hidden (not
     * the visible maximized one, or tiled without a tile index), its select action is cleared
     * without firing and the new front document is selected; with none left, the container takes
     * focus. A document that is still selected gets focus, and otherwise a selected container
     * reselects it. Floating mode never counts a document as hidden.
     */
    private void updateSelectionFollowingArrangement() {
        if (fLastSelectedDocument != null) {
            if ((fArrangement == MAXIMIZED &&
                 fLastSelectedDocument != fMaximizedPane.getVisibleDocument())
                ||
                (fArrangement == TILED &&
                 (fLastSelectedDocument.getLocation() == null ||
                  fLastSelectedDocument.getLocation().getTile() == -1))) {
                // Although a document was previously selected, it is no longer visible
                // (does not force selection event to fire).
                fLastSelectedDocument.getSelectAction().setSelected(false);
                DTClient newClient = (fArrangement == MAXIMIZED) ?
                    fMaximizedPane.getVisibleDocument() : fTiledPane.getFrontDocument();
                if (newClient != null) {
                    newClient.setSelected(true);
                }
                else {
                    // No other document to select.
                    fLastSelectedDocument.setSelected(false);
                    fLastSelectedDocument = null;
                    requestFocusInWindow();
                }
            }
            else if (fLastSelectedDocument.isSelected()) {
                // If the previously-selected document is still selected,
                // it may be selected but may not have focus, so we should
                // give it focus now.
                fLastSelectedDocument.requestFocus();
            }
            else if (fIsSelected) {
                // If we previously selected, keep us selected
                fLastSelectedDocument.setSelected(true);
            }
        }
        else if (fIsSelected) {
            requestFocusInWindow();
        }
    }

    /**
     * Together with endArrangementChange, lets a caller bracket a change made in several steps;
     * the end call also runs the selection repair.
     */
    void continueArrangementChange() {
        fIsChangingArrangement = true;
    }

    void endArrangementChange() {
        fIsChangingArrangement = false;

        updateSelectionFollowingArrangement();
    }

    /**
     * Gives a newly created arranger the drop-target and key listeners registered before it
     * existed; a TooManyListenersException is printed and the pane is left without the drop
     * listener.
     */
    private void addArrangerListeners(DTDocumentArranger arranger) {
        if (fDropTargetListener != null) {
            try {
                arranger.addDropTargetListener(fDropTargetListener);
            }
            catch (TooManyListenersException e) {
                e.printStackTrace();
            }
        }

        if (fEmptyKeyListener != null) {
            ((Component) arranger).addKeyListener(fEmptyKeyListener);
        }
    }

    /**
     * Column and row sizes and spans need a tiled pane. The check is on the pane's existence, not
     * on the arrangement, so after leaving tiled mode the kept pane still answers.
     */
    public float[] getColumnWidths() {
        if (fTiledPane == null) {
            throw new IllegalStateException("Attempt to obtain column widths " + //$NON-NLS-1$
                                            "when not TILED"); //$NON-NLS-1$
        }

        return fTiledPane.getColumnWidths();
    }

    public void setColumnWidths(float[] widths) {
        if (fTiledPane == null) {
            throw new IllegalStateException("Attempt to specify column widths " + //$NON-NLS-1$
                                            "when not TILED"); //$NON-NLS-1$
        }

        fTiledPane.setColumnWidths(widths);
    }

    public float[] getRowHeights() {
        if (fTiledPane == null) {
            throw new IllegalStateException("Attempt to obtain row heights " + //$NON-NLS-1$
                                            "when not TILED"); //$NON-NLS-1$
        }

        return fTiledPane.getRowHeights();
    }

    public void setRowHeights(float[] heights) {
        if (fTiledPane == null) {
            throw new IllegalStateException("Attempt to specify row heights " +  //$NON-NLS-1$
                                            "when not TILED"); //$NON-NLS-1$
        }

        fTiledPane.setRowHeights(heights);
    }

    /**
     * Spans pass straight to the tiled pane; tile, row and column indices are not checked here.
     */
    public void setColumnSpan(int tile, int col, int span) {
        if (fTiledPane == null) {
            throw new IllegalStateException("Attempt to specify column span " +  //$NON-NLS-1$
                                            "when not TILED"); //$NON-NLS-1$
        }
        
        fTiledPane.setColumnSpan(tile, col, span);
    }

    public void setRowSpan(int tile, int row, int span) {
        if (fTiledPane == null) {
            throw new IllegalStateException("Attempt to specify row span " +  //$NON-NLS-1$
                                            "when not TILED"); //$NON-NLS-1$
        }
        
        fTiledPane.setRowSpan(tile, row, span);
    }

    /**
     * The public form requests focus and may change which document is selected.
     */
    public void setSelected(boolean selected) {
        setSelected(selected, true);
    }

    void setSelected(boolean selected, boolean requestFocus) {
        setSelected(selected, requestFocus, true);
    }

    void setSelected(boolean selected,
                     boolean requestFocus,
                     boolean updateDocLastSelected) {
        // Acts only on a real change. When selecting in tiled mode with an empty selected tile,
        // the tiled pane may take focus and no document is picked. Otherwise, if no last document
        // is still selected, the most recent non-minimized document is selected. When no document
        // is picked, a selection held by another group is cleared and the container retries focus.
        // Deselecting deselects the last document when updateDocLastSelected is true. Listeners
        // hear every change.
        if (selected != fIsSelected) {
            fIsSelected = selected;

            if (selected) {
                if (fArrangement ==
                    DTDocumentContainer.TILED) {
                    int selectedTile = fTiledPane.getSelectedTile();
                    if (selectedTile != -1 &&
                        fTiledPane.getComponentInTile(selectedTile) == null) {
                        if (requestFocus) {
                            fTiledPane.requestFocus();
                        }
                        
                        // Tile is empty, but try not to change
                        // selected document.
                        updateDocLastSelected = false;
                    }
                }

                if (fLastSelectedDocument == null ||
                    !fLastSelectedDocument.isSelected()) {
                    // A document with no location, or a minimized one, is passed over in favour of
                    // the fallback below.
                    DTClient doc = (updateDocLastSelected) ? getMostRecentlySelected() : null;
                    if (doc != null && doc.getLocation() != null &&
                        !doc.getLocation().isMinimized()) {
                        doc.setSelected(true, requestFocus);
                    }
                    else {
                        DTClient currentSelectedClient =
                            getDesktop().getSelectionManager().getSelectedClient();
                        // Clear existing selection if it is not from our document group.
                        if (currentSelectedClient != null &&
                            currentSelectedClient.getGroup() != fGroup) {
                            getDesktop().getSelectionManager().clearSelection();

                            if (requestFocus) {
                                // Have this container request focus, retrying
                                // a few times if needed.
                                new FocusRequestor().run();
                            }
                        }
                    }
                }
            }
            else if (updateDocLastSelected) {
                if (fLastSelectedDocument != null) {
                    // Deselect any previously selected child (occupant)
                    fLastSelectedDocument.setSelected(false);
                }
            }

            if (fSelectionListener != null) {
                ItemEvent event =
                    new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, this,
                                  (fIsSelected) ? ItemEvent.SELECTED : ItemEvent.DESELECTED);
                fSelectionListener.itemStateChanged(event);
            }
        }
    }

    /**
     * Example: starting at three, a first failure leaves two and requeues, a second leaves one and
     * requeues, and a third reaches zero and stops, so focus is tried at most three times.
     */
    private class FocusRequestor implements Runnable {
        private int iAttemptsRemaining = 3;
        public void run() {
            // Retry later on the event queue if focus could not be obtained
            if (!requestFocusInWindow()) {
                if (--iAttemptsRemaining > 0) {
                    EventQueue.invokeLater(this);
                }
            }
        }
    }

    /**
     * An MDI client always requests focus for its last selected document.
     */
    public void requestFocus() {
        // Focus goes to the last document only while it is still selected, otherwise to the
        // current arranger component.
        if (fLastSelectedDocument != null &&
            fLastSelectedDocument.isSelected()) {
            fLastSelectedDocument.requestFocus();
        }
        else {
            // Fall back on default if we can't locate a selected document.
            getArrangerComponent().requestFocus();
        }
    }

    /**
     * An MDI client always requests focus for its last selected document.
     */
    public boolean requestFocusInWindow() {
        if (fLastSelectedDocument != null &&
            fLastSelectedDocument.isSelected()) {
            return fLastSelectedDocument.requestFocusInWindow();
        }
        else {
            // Fall back on default if we can't locate a selected document.
            return getArrangerComponent().requestFocusInWindow();
        }
    }

    //
    // Reconfiguration
    //

    void beginRestore() {
        // Marks a batch of adds as a restore; endRestore must follow.
        fRestoringDocuments = true;
    }

    boolean isRestoringDocuments() {
        return fRestoringDocuments;
    }

    void endRestore() {
        // Calls without a matching beginRestore do nothing.
        if (!fRestoringDocuments) {
            return;
        }

        fRestoringDocuments = false;

        // Only the maximized and tiled panes receive the end-of-restore call; the floating pane
        // gets none.
        if (fArrangement == MAXIMIZED) {
            fMaximizedPane.endRestore();
        }
        else if (fArrangement == TILED) {
            fTiledPane.endRestore();
        }
    }

    /**
     * Notified after an arrangement switch, and also with equal from and to modes when a tiled
     * grid resizes or splits.
     */
    interface ArrangementListener {
        /**
         * Invoked whenever the arrangement for a document container changes.
         */
        public void arrangementChanged(DTDocumentContainer container,
                                       int fromMode, int toMode);
    }

    /**
     * Creates the list on first use and ignores a listener that is already present.
     */
    synchronized void addArrangementListener(ArrangementListener l) {
        if (fArrangementListeners == null) {
            fArrangementListeners = new ArrayList<ArrangementListener>();
        }
        if (!fArrangementListeners.contains(l)) {
            fArrangementListeners.add(l);
        }
    }

    synchronized void removeArrangementListener(ArrangementListener l) {
        if (fArrangementListeners != null) {
            fArrangementListeners.remove(l);
        }
    }

    /**
     * Runs under the container's lock, which also guards adding and removing; listeners are called
     * in registration order.
     */
    private synchronized void fireArrangementChange(int oldArrangement,
                                                    int newArrangement) {
        if (fArrangementListeners == null) {
            return;
        }

        int listenerCount = fArrangementListeners.size();
        for (int l = 0; l < listenerCount; l++) {
            fArrangementListeners.get(l).arrangementChanged(this, oldArrangement,
                                                            newArrangement);
        }
    }

    /**
     * Callback from the tiled pane: shrinking to 1x1 switches to maximized, and any other size
     * only updates the action checks and notifies listeners.
     */
    public void gridSizeChanged(MJTiledPane source, Dimension prevSize,
                                Dimension newSize) {
        if (newSize.width == 1 && newSize.height == 1) {
            setArrangement(MAXIMIZED, null);
        }
        else {
            updateArrangementActions();
            fireArrangementChange(fArrangement, fArrangement);
        }
    }

    public void tilesMerged(MJTiledPane source, int oldTile, int newTile) {
        // Nothing to do
    }

    /**
     * A split changes the grid, so the same refresh as a resize follows.
     */
    public void tileSplit(MJTiledPane source, int oldTile, int newTile) {
        updateArrangementActions();
        fireArrangementChange(fArrangement, fArrangement);
    }

    /**
     * Example: a tiled grid of 2 columns and 1 row checks the east-west split action, 1 column and
     * 2 rows the north-south one, and any other size, such as 2x2, the general tile action.
     */
    public void updateArrangementActions() {
        MJAbstractAction action = null;
        switch (fArrangement) {
        case MAXIMIZED:
            action = fMaximizeAction;
            break;
        case TILED:
            Dimension dim = fTiledPane.getGridSize();
            if (dim.width == 2 && dim.height == 1) {
                action = fSplitEastWestAction;
            }
            else if (dim.width == 1 && dim.height == 2) {
                action = fSplitNorthSouthAction;
            }
            else {
                action = fTileAction;
            }
            break;
        case FLOATING:
            action = fFloatAction;
            break;
        }

        for (MJAbstractAction act : fArrangementActions) {
            if (act != null) {
                act.setSelected(action == act);
            }
        }
    }

    /**
     * Create a new menu item for arrangement of documents.
     * @return a new menu item
     */
    JMenu createTileMenu() {
        // The menu is built on the tile action; its listener adds a fresh dimension picker each
        // time the menu opens and removes it when it closes.
        MJMenu menu = new MJMenu(fTileAction);
        menu.addMenuListener(new TileMenuListener());
        menu.setName("TileDocuments"); //NOI18N
        return menu;
    }

    final TileAction getTileAction() {
        return fTileAction;
    }

    final MJAbstractAction getSplitEastWestAction() {
        return fSplitEastWestAction;
    }

    final MJAbstractAction getSplitNorthSouthAction() {
        return fSplitNorthSouthAction;
    }

    final MJAbstractAction getFloatAction() {
        return fFloatAction;
    }

    final MJAbstractAction getMaximizeAction() {
        return fMaximizeAction;
    }

    /**
     * Created once and reused; it forwards every event to the maximize action.
     */
    final ActionListener getMaximizeListener() {
        if (fMaximizeListener == null) {
            fMaximizeListener = new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        getMaximizeAction().actionPerformed(e);
                    }
                };
        }
        return fMaximizeListener;
    }

    /**
     * Created on first use and cached, like the close-all, cascade and minimize actions; the
     * close-except and close-select actions are built new on each call because they carry a
     * document.
     */
    final Action getTileSelectAction() {
        if (fTileSelectAction == null) {
            fTileSelectAction = new TileSelectAction();
        }
        return fTileSelectAction;
    }

    final Action getCloseAllAction() {
        if (fCloseAllAction == null) {
            fCloseAllAction = new CloseAllAction();
        }
        return fCloseAllAction;
    }

    final Action getCloseAllExceptAction(DTClient doc) {
        return new CloseAllExceptAction(doc);
    }

    // Opens the close-select dialog with the given document preselected
    final Action getCloseSelectAction(DTClient doc) {
        return new CloseSelectAction(doc);
    }
    
    final Action getCloseSelectAction() {
        return new CloseSelectAction(null);
    }

    final Action getCascadeAction() {
        if (fCascadeAction == null) {
            fCascadeAction = new CascadeAction();
        }
        return fCascadeAction;
    }

    final Action getMinimizeAllAction() {
        if (fMinimizeAllAction == null) {
            fMinimizeAllAction = new MinimizeAllAction();
        }
        return fMinimizeAllAction;
    }

    /**
     * Snapshot of the closeable documents at call time; its done listener repaints only when every
     * one of them closed.
     */
    DTCloseTransaction getCloseAllTransaction() {
        ArrayList<DTClient> closeables =
            new ArrayList<DTClient>(getCloseableDocuments());
        DTCloseTransaction transaction = new DTCloseTransaction(closeables);
        transaction.setDoneListener(new RepaintWhenDoneListener());
        return transaction;
    }

    /**
     * Keeps the current arranger's tab order, filtered to documents that permit user close.
     */
    private List<DTClient> getCloseableDocuments() {
        List<DTClient> closeables =
            new ArrayList<DTClient>(fDocuments.size());
        List<DTClient> docs = getArranger().getOrderedDocuments();
        Iterator iter = docs.iterator();
        while (iter.hasNext()) {
            DTClient client = (DTClient) iter.next();
            if (client.permitUserClose()) {
                closeables.add(client);
            }
        }
        return closeables;
    }

    /* package */ DTCloseTransaction getCloseAllExceptTransaction(DTClient doc) {
        // Same as the close-all list but leaving out the document to keep; the comparison is by
        // identity, so a null doc leaves nothing out.
        List<DTClient> closeables = new ArrayList<DTClient>(fDocuments.size());
        List<DTClient> docs = getArranger().getOrderedDocuments();
        for (DTClient client : docs) {
            if (client != doc && client.permitUserClose()) {
                closeables.add(client);
            }
        }
        DTCloseTransaction transaction = new DTCloseTransaction(closeables);
        transaction.setDoneListener(new RepaintWhenDoneListener());
        return transaction;
    }

    /**
     * Listener for a close transaction that repaints the document container
     * when all documents were closed.
     */
    private class RepaintWhenDoneListener
        implements DTCloseTransaction.DoneListener {

        public void closeTransactionDone(boolean allClosed) {
            if (allClosed) {
                DTDocumentContainer.this.repaint();
            }
        }

    }

    /**
     * Delegates to the group's undock action with a null event; without a group nothing happens.
     */
    void undockAll() {
        if (fGroup != null) {
            fGroup.getUndockAction().actionPerformed(null);
        }
    }

    /**
     * Forces floating, resets the floating pane's cascade, then hands each document in tab order
     * to the pane with a null location. The last selected document met in that order is brought to
     * the front.
     */
    void cascadeDocuments() {
        if (fArrangement != FLOATING) {
            setArrangement(FLOATING, null);
        }

        // Set up the floating layout cascade pattern
        fFloatingPane.resetCascade();

        // And reset our entire layout to cascaded locations
        DTClient frontClient = null;
        List<DTClient> docs = getArranger().getOrderedDocuments();
        for (DTClient client : docs) {
            fFloatingPane.setLocation(client, null);
            if (client.isSelected()) {
                frontClient = client;
            }
        }

        if (frontClient != null) {
            // Bring selected to the front
            fFloatingPane.toFront(frontClient, DTContainer.Scope.GROUP);
        }

        fFloatingPane.revalidate();
        fFloatingPane.repaint();
    }

    /**
     * When already floating, the pane minimizes everything. Otherwise the switch runs without
     * moving documents, and each one is added back minimized, at its last floating location if it
     * had one or at a new minimized location.
     */
    void minimizeDocuments() {
        if (fArrangement == FLOATING) {
            fFloatingPane.minimizeAll();
        }
        else {
            // Move to floating withOUT moving documents over (move them over
            // after we've set the minimized location).
            setArrangement(FLOATING, null, false);
            // Iterates fDocuments, so the documents come back in add order, not tab order.
            for (int i = 0, n = fDocuments.size(); i < n; i++) {
                DTClient client = fDocuments.get(i);
                DTFloatingLocation floater = client.getLastFloatingInLocation();
                if (floater == null) {
                    // Never floated before: use a new minimized location.
                    floater = (DTFloatingLocation)
                        DTLocation.createMinimized(false);
                }
                else {
                    // Set in the minimized state and add to arranger.
                    floater.setMinimized(true);
                }
                fFloatingPane.add(client, floater);
            }
        }
    }

    // DTDocumentTabsProperties accessors

    DTDocumentTabsProperties getTabProperties() {
        return fTabProperties;
    }

    /**
     * Set the position at which tabs are displayed.
     *
     * @param edge the edge at which document tabs should appear.
     * @see #getTabsEdge
     */
    void setTabsEdge(int edge) {
        // The visibility rule runs right after setting the edge, so a requested edge can be
        // replaced by HIDE_TABS when tabs should be hidden.
        fTabProperties.setEdge(edge);
        updateTabVisibility();
    }

    /**
     * Get the position at which tabs are displayed.
     *
     * @see #setTabsEdge
     */
    int getTabsEdge() {
        return fTabProperties.getEdge();
    }

    /**
     * Set the position at which <EM>individual</EM> tabs for the tile
     * specified are displayed, if the docking arrangement is {@link
     * #TILED}.
     *
     * @param tileIndex the index of the tile in a tiled arrangement
     * @param edge the side of the document where the tile's document bar should appear
     * @see #getTabsEdge
     * @see #setTabsEdge
     * @see #getTabsEdge(int)
     */
    void setTabsEdge(int tileIndex, int edge) {
        // Per-tile edges exist only in tiled mode; other modes, or a tile without a tabbed pane,
        // ignore the call.
        if (fArrangement == TILED) {
            DTTabbedDocumentPane tabbedPane =
                fTiledPane.getTabbedPaneInTile(tileIndex);
            if (tabbedPane != null) {
                tabbedPane.getTabs().setEdge(edge);
            }
        }
    }

    /**
     * Get the position at which <EM>individual</EM> tabs for the tile
     * specified are displayed, if the docking arrangement is {@link
     * #TILED}.
     *
     * @param tileIndex the index of the tile in a tiled arrangement
     * @return the side of the document where the tile's document bar appears
     * @see #getTabsEdge
     * @see #setTabsEdge
     * @see #setTabsEdge(int, int)
     */
    int getTabsEdge(int tileIndex) {
        if (fArrangement == TILED) {
            DTTabbedDocumentPane tabbedPane =
                fTiledPane.getTabbedPaneInTile(tileIndex);
            if (tabbedPane != null) {
                return tabbedPane.getTabs().getEdge();
            }
        }
        return getTabsEdge();
    }

    /**
     * Sets "shrink to fit" on or off
     * @param fit true if tabs should shrink to fit
     */
    void setShrinkTabsToFit(boolean fit) {
        fTabProperties.setShrinkToFit(fit);
    }

    /**
     * Get the shrink to fit value
     * @return true if tabs should shrink to fit
     */
    boolean getShrinkTabsToFit() {
        return fTabProperties.getShrinkToFit();
    }

    /**
     * Compares whether tabs are on now with whether they should be, and only on a mismatch flips
     * the edge between the remembered one and HIDE_TABS. Example: a maximized group with one
     * document, no single-entry bar and no New action goes to HIDE_TABS, and adding a second
     * document restores the remembered edge. Saving and restoring fLastTabsEdge around setEdge
     * keeps it from becoming HIDE_TABS should the edge listener fire.
     */
    private void updateTabVisibility() {
        boolean showing = (getTabsEdge() != HIDE_TABS);
        boolean shouldShow = shouldTabsBeVisible();
        if (showing != shouldShow) {
            // Show or hide the tab bar, keeping the remembered edge
            int tabsEdge = fLastTabsEdge;
            fTabProperties.setEdge(shouldShow ?
                                   fLastTabsEdge : HIDE_TABS);
            fLastTabsEdge = tabsEdge;
        }
    }

    /**
     * True in every case except a grouped, maximized container holding at most one document whose
     * group neither shows a single-entry bar nor has a New action.
     */
    private boolean shouldTabsBeVisible() {
        // Maximized document area with only one document can have tabs hidden
        // unless the group has a single document tab bar and/or New button.
        return (fGroup == null ||
                fGroup.showSingleEntryDocumentBar() ||
                fArrangement != MAXIMIZED ||
                fDocuments.size() > 1 ||
                fGroup.getNewAction() != null);
    }

    //
    // Toolbar support
    //

    void setTopLeftToolBar(JToolBar toolBar) {
        // Maximized mode hands the toolbar to its pane; other modes add it to this container,
        // where doLayout places it at the top left and the blank panel fills the rest of the
        // strip.
        if (fArrangement == MAXIMIZED) {
            fMaximizedPane.setTopLeftToolBar(toolBar);
            fTopLeftToolBar = toolBar;
        }
        else {
            if (this.fTopLeftToolBar != null) {
                remove(fTopLeftToolBar);
            }

            if (toolBar != null) {
                addToolBar(toolBar);
            }

            this.fTopLeftToolBar = toolBar;
            updateBlankPanel();
            revalidate();
            repaint();
        }
    }

    /**
     * Mirror of setTopLeftToolBar for the right end of the strip.
     */
    void setTopRightToolBar(JToolBar toolBar) {
        if (fArrangement == MAXIMIZED) {
            fMaximizedPane.setTopRightToolBar(toolBar);
            fTopRightToolBar = toolBar;
        }
        else {
            if (this.fTopRightToolBar != null) {
                remove(this.fTopRightToolBar);
            }

            if (toolBar != null) {
                addToolBar(toolBar);
            }

            this.fTopRightToolBar = toolBar;
            updateBlankPanel();
            revalidate();
            repaint();
        }
    }

    /**
     * Toolbars get the top border and are made non-floatable, so they cannot be dragged out of the
     * strip.
     */
    private void addToolBar(JToolBar toolBar) {
        toolBar.setBorder(new TopToolBarBorder());
        toolBar.setFloatable(false);
        add(toolBar);
    }

    /**
     * Creates the blank panel when the first toolbar arrives and drops it with the last, as
     * tracked by the two toolbar fields.
     */
    private void updateBlankPanel() {
        if (fTopLeftToolBar == null && fTopRightToolBar == null) {
            if (fBlankPanel != null) {
                remove(fBlankPanel);
                fBlankPanel = null;
            }
        }
        else if (fBlankPanel == null) {
            fBlankPanel = new MJPanel();
            fBlankPanel.setBorder(new TopToolBarBorder());
            add(fBlankPanel);
        }
    }

    /**
     * Lays out by hand. Outside maximized mode the toolbars take their preferred widths at the two
     * top corners and share the taller height, and the blank panel spans the gap; the arranger (or
     * heavyweight panel) gets what remains below. Example with zero insets in a container 800
     * wide: a 200x24 left and a 150x30 right toolbar give height 30, the right one at x 650, the
     * blank panel from 200 to 650, and the arranger starting at y 30.
     */
    public void doLayout() {
        Insets insets = getInsets();
        int w = getWidth();
        int h = getHeight();

        int topLeftToolBarWidth = 0;
        int topRightToolBarWidth = 0;
        int toolbarHeight = 0;

        Rectangle bounds = new Rectangle(insets.left,
                                         insets.top,
                                         w - insets.left - insets.right,
                                         h - insets.top - insets.bottom);

        // set toolbar bounds 
        if (fArrangement != MAXIMIZED) {
            if (fTopLeftToolBar != null) {
                Dimension toolBarSize = fTopLeftToolBar.getPreferredSize();

                fTopLeftToolBar.setBounds(insets.left, insets.top,
                                          toolBarSize.width,
                                          toolBarSize.height);

                topLeftToolBarWidth = toolBarSize.width;
                toolbarHeight = toolBarSize.height;
            }

            if (fTopRightToolBar != null) {
                Dimension toolBarSize = fTopRightToolBar.getPreferredSize();

                // The left toolbar is stretched to the right one's taller height so the strip has
                // one height.
                if (toolBarSize.height > toolbarHeight) {
                    toolbarHeight = toolBarSize.height;
                    if (fTopLeftToolBar != null) {
                        Dimension d = new Dimension(fTopLeftToolBar.getWidth(), toolbarHeight);
                        fTopLeftToolBar.setSize(d);
                    }
                }
                fTopRightToolBar.setBounds(w - insets.right - toolBarSize.width,
                                           insets.top,
                                           toolBarSize.width,
                                           toolbarHeight);

                topRightToolBarWidth = toolBarSize.width;
            }

            if (fBlankPanel != null) {
                fBlankPanel.setBounds(insets.left + topLeftToolBarWidth,
                                      insets.top,
                                      bounds.width -
                                      topLeftToolBarWidth - topRightToolBarWidth,
                                      toolbarHeight);
                // Space for the strip is reserved only when the blank panel is present.
                bounds.y += toolbarHeight;
                bounds.height -= toolbarHeight;
            }
        }

        // In heavyweight mode the panel is sized, and its BorderLayout fills it with the arranger.
        Container container = isHeavy() ? fHeavyPanel : getArrangerComponent();
        container.setBounds(bounds);
    }

    /**
     * Tab bar bounds and insets come from the current arranger.
     */
    Rectangle getTabsBounds() {
        return getArranger().getTabsBounds();
    }

    Insets getTabsInsets() {
        return getArranger().getTabsInsets();
    }

    // Actions to attach to document window menu
    Action getTabsToNorthAction() {
        // Move actions come from the shared tab properties; HIDE_TABS serves as the edge of the
        // hide action.
        return fTabProperties.getMoveAction(SwingConstants.NORTH);
    }

    Action getTabsToSouthAction() {
        return fTabProperties.getMoveAction(SwingConstants.SOUTH);
    }

    Action getTabsToEastAction() {
        return fTabProperties.getMoveAction(SwingConstants.EAST);
    }

    Action getTabsToWestAction() {
        return fTabProperties.getMoveAction(SwingConstants.WEST);
    }

    Action getHideTabsAction() {
        return fTabProperties.getMoveAction(HIDE_TABS);
    }

    Action getToggleShrinkTabsToFitAction() {
        return fTabProperties.getToggleShrinkToFitAction();
    }

    //-------------------------------------------------------------------

    class TopToolBarBorder extends DTBorderFactory.TopSeparatorBorder {
        /**
         * Defers to the container, so every top toolbar border follows the same rule.
         */
        protected boolean needSeparator(Component c) {
            return needTopSeparator();
        }
    }

    // The top separator is never drawn.
    private boolean needTopSeparator() {
        return false;
    }

    /**
     * Only the first listener is taken; later calls are ignored until removeDropTargetListener
     * clears it. It is attached to each pane already created, and addArrangerListeners attaches it
     * to later ones.
     */
    void addDropTargetListener(DropTargetListener listener) {
        if (fDropTargetListener == null) {
            fDropTargetListener = listener;
            if (fMaximizedPane != null) {
                try {
                    fMaximizedPane.addDropTargetListener(listener);
                }
                catch (TooManyListenersException e) {
                    e.printStackTrace();
                }
            }
            if (fTiledPane != null) {
                try {
                    fTiledPane.addDropTargetListener(listener);
                }
                catch (TooManyListenersException e) {
                    e.printStackTrace();
                }
            }
            if (fFloatingPane != null) {
                try {
                    fFloatingPane.addDropTargetListener(listener);
                }
                catch (TooManyListenersException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Detaches the given listener from all existing panes and forgets the stored one.
     */
    void removeDropTargetListener(DropTargetListener listener) {
        if (fDropTargetListener != null) {
            if (fMaximizedPane != null) {
                fMaximizedPane.removeDropTargetListener(listener);
            }
            if (fTiledPane != null) {
                fTiledPane.removeDropTargetListener(listener);
            }
            if (fFloatingPane != null) {
                fFloatingPane.removeDropTargetListener(listener);
            }
            fDropTargetListener = null;
        }
    }

    /**
     * Stores the listener and attaches it to each existing pane; panes created later receive it
     * through addArrangerListeners.
     */
    void addEmptyKeyListener(KeyListener listener) {
        fEmptyKeyListener = listener;
        if (fMaximizedPane != null) {
            fMaximizedPane.addKeyListener(fEmptyKeyListener);
        }
        if (fTiledPane != null) {
            fTiledPane.addKeyListener(fEmptyKeyListener);
        }
        if (fFloatingPane != null) {
            fFloatingPane.addKeyListener(fEmptyKeyListener);
        }
    }

    /**
     * Removed from all existing panes; the stored reference is cleared only if it is the same
     * listener.
     */
    void removeEmptyKeyListener(KeyListener listener) {
        if (fMaximizedPane != null) {
            fMaximizedPane.removeKeyListener(listener);
        }
        if (fTiledPane != null) {
            fTiledPane.removeKeyListener(listener);
        }
        if (fFloatingPane != null) {
            fFloatingPane.removeKeyListener(listener);
        }
        if (listener == fEmptyKeyListener) {
            fEmptyKeyListener = null;
        }
    }

    /**
     * Reports the current arranger component's drop target as the container's own.
     */
    public DropTarget getDropTarget() {
        return getArrangerComponent().getDropTarget();
    }

    /**
     * Drag handler for one document. Each drag step places the pointer, in the parent's
     * coordinates, inside this container (drop into the arranger), outside the parent (undock to
     * an external target), or neither (no-drop cursor and a hint), and redraws the drop outline
     * only when the computed location changes.
     */
    class DocumentDragger extends DTDragger {

        DTClient fDocument;

        DocumentDragger(DTClient document, Component source) {
            super(document, source);
            fDocument = document;
        }

        public void mouseDragged(MouseEvent e) {
            Component source = (Component) e.getSource();
            Point dropPoint = e.getPoint();
            Container frame = DTDocumentContainer.this.getParent();
            // Converted to the parent's space so that the container's bounds and the parent's size
            // can be tested directly.
            dropPoint = SwingUtilities.convertPoint(source, dropPoint, frame);
            DTDropTarget oldTarget = fTarget;
            fTarget = null;

            // Moves inside the container need a non-maximized layout or a group that permits
            // tiling, and a document that permits moving.
            if (DTDocumentContainer.this.getBounds().contains(dropPoint)) {
                // Interior drag (methods on DTDocumentArranger)
                if ((DTDocumentContainer.this.fArrangement != MAXIMIZED ||
                     (DTDocumentContainer.this.fGroup != null &&
                      DTDocumentContainer.this.fGroup.permitUserTile())) &&
                    fDocument.permitUserMoveClient()) {
                    fTarget = (DTDropTarget) DTDocumentContainer.this.getArrangerComponent();
                }
            }
            else if (fDocument.permitUserUndock() &&
                     fDocument.permitUserMoveClient() &&
                     (dropPoint.x < 0 ||              // west
                      dropPoint.y < 0 ||              // north
                      dropPoint.x > frame.getWidth() || // east
                      dropPoint.y > frame.getHeight())) { // south
                // Exterior drag (outside the parent)
                if (fExternalTarget == null) {
                    // Created on the first exterior step and reused for the rest of the drag.
                    fExternalTarget = new DTExternalTarget(DTDocumentContainer.this.getDesktop(), fDocument);
                }
                fTarget = fExternalTarget;
            }

            if (fTarget == null) {
                source.setCursor(DragSource.DefaultMoveNoDrop);
                // Leaving a target hides the outline once and shows the move-elsewhere hint; later
                // steps without a target add nothing, because the drop location is then null.
                if (oldTarget != null && fDropLocation != null) {
                    DTDragUtilities.getDropOutlinePainter().
                        hide(false);
                    
                    DTDragUtilities.showHint(fFrame,
                                             DTDocumentContainer.this.getDesktop().
                                             getString("status.MoveDocumentElsewhere")); //NOI18N
                    fDropLocation = null;
                }
            }
            else {
                source.setCursor(fSaveCursor);

                if (fTarget instanceof Component) {
                    // Component targets get component coordinates; other targets get screen
                    // coordinates.
                    dropPoint = SwingUtilities.convertPoint(frame, dropPoint, (Component) fTarget);
                }
                else {
                    // Assume external drop
                    SwingUtilities.convertPointToScreen(dropPoint, frame);
                }

                // The two location objects swap roles: the older one is handed to getDropLocation
                // to be refilled or replaced, and the previous step's result stays for comparison.
                DTLocation tempLocation = fPreviousLocation;
                fPreviousLocation = fDropLocation;
                fDropLocation = tempLocation;
                fDropLocation = fTarget.getDropLocation(fDocument, dropPoint.x,
                                                        dropPoint.y, fDropLocation);
                // The outline and hint are updated only when the location differs both by identity
                // and by equals.
                if (fPreviousLocation != fDropLocation &&
                    (fDropLocation == null || !fDropLocation.equals(fPreviousLocation))) {
                    fTarget.drawDropOutline(fDropLocation);
                    String hint = fTarget.getDropHint(fDocument, fDropLocation);
                    DTDragUtilities.showHint(fFrame, hint);
                }
            }
        }
    }

    //
    // Drag support
    //

    void startClientDrag(DTClient client, java.awt.Component eventSource) {
        // Only the construction is needed; the reference is not kept.
        new DocumentDragger(client, eventSource);
    }

    // PropertyChangeListener implementation
    public void propertyChange(PropertyChangeEvent e) {
        // Two events matter: a held document becoming selected, and a change to the group's
        // single-entry bar setting.
        if ("Occupant Selected".
            equals(e.getPropertyName()) &&
            e.getSource() instanceof DTClient) {

            // DTClient selection has changed
            DTClient client = (DTClient) e.getSource();
            boolean selected = ((Boolean) e.getNewValue()).booleanValue();

            // Deselection events, and events from documents not held here, are ignored.
            if (fDocuments.contains(client) && selected) {
                // One of our documents has become selected: bring it to
                // front and mark this container selected.
                toFront(client, DTContainer.Scope.FRAME);
                fLastSelectedDocument = client;
                setSelected(true, false);
            }
        }
        else if (DTGroupProperty.SHOW_SINGLE_ENTRY_DOCUMENT_BAR.toString().
                 equals(e.getPropertyName()) &&
                 e.getSource() == fGroup) {
            updateTabVisibility();
        }
    }

    DTClient getTopDocument() {
        return getArranger().getFrontDocument();
    }

    /**
     * Prefers the tracked last selection; otherwise DTUtilities scans fDocuments.
     */
    DTClient getMostRecentlySelected() {
        if (fLastSelectedDocument != null) {
            return fLastSelectedDocument;
        }
        else {
            return DTUtilities.getMostRecentlySelected(fDocuments);
        }
    }

    Iterator<DTGroup> getGroupIterator() {
        // A singleton list, so a null group yields one null element.
        return Collections.singletonList(fGroup).iterator();
    }

    /**
     * The picker opens with the document count as occupancy; choosing 1x1 maximizes, any other
     * size tiles with that size, and focus then goes back to its earlier owner.
     */
    private MJDimensionPicker createDimensionPicker() {
        MJDimensionPicker picker = new MJDimensionPicker();
        picker.setOccupancy(fDocuments.size());
        picker.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    MJDimensionPicker p = (MJDimensionPicker) e.getSource();
                    Dimension d = p.getSelectedSize();
                    if (d.width == 1 && d.height == 1) {
                        setArrangement(MAXIMIZED, null);
                    }
                    else {
                        setArrangement(TILED, d);
                    }
                    // Put the focus back where it was before the picker
                    // was shown.
                    if (fFocusOwnerBeforePicker != null) {
                        fFocusOwnerBeforePicker.requestFocus();
                        fFocusOwnerBeforePicker = null;
                    }
                }
            });
        return picker;
    }

    // ActionListener implementation: bring the source document to front when tiled
    public void actionPerformed(ActionEvent e) {
        // In tiled mode the event source, which must be a document, is brought to the front with
        // frame scope; other modes ignore the event.
        if (fArrangement == TILED) {
            DTClient client = (DTClient) e.getSource();
            fTiledPane.toFront(client, DTContainer.Scope.FRAME);
        }
    }

    /**
     * Attached to the maximized and tiled panes when they are created.
     */
    class BackgroundMouseListener extends MouseAdapter {

        public void mousePressed(MouseEvent e) {
            // A press on the background selects this container; focus is
            // requested unless documents are floating.
            setSelected(true, fArrangement != FLOATING);
        }
    }

    /**
     * Overall MDI controller <b>Tile</b> button. Shows a dimension picker
     * for choosing between {@link #MAXIMIZED} and {@link #TILED}
     * arrangements.
     */
    class TileAction extends MJAbstractAction {
        /**
         * Keeps a combo box from opening a second picker while one is showing; cleared on the
         * picker's hierarchy change.
         */
        boolean iIsPickerShowing;

        public TileAction() {
            super(getDesktop().getString("action.Tile"),
                  DTIcon.TILE.getIcon());
            setComponentName("TileDocuments"); //NOI18N
            DTMenuMergeTag.TILE.setTag(this);

            // Popup route: the supplied callback shows a picker without auto grow, and either a
            // choice or a cancel removes the popups of the originator's overlay manager.
            putValue("PopupListener", new PopupListener() {
                    public void onPopupEvent(final JComponent originator,
                                             final PopupCallback callback) {
                        MJDimensionPicker pick = createDimensionPicker();
                        pick.setAutoGrowEnabled(false);
                        ActionListener next = new ActionListener() {
                                public void actionPerformed(ActionEvent e) {
                                    OverlayManagers.get(originator).removePopups();
                                }
                            };
                        pick.addActionListener(next);
                        pick.addCancelationListener(next);
                        callback.show(pick);
                    }
                });
        }

        /**
         * Only combo-box sources open the picker here; buttons go through buttonPressed.
         */
        public void actionPerformed(ActionEvent e) {
            // Show the picker when invoked from a combo box and no picker
            // is already showing.
            if (!iIsPickerShowing) {
                if (e.getSource() instanceof JComboBox) {
                    showPicker((Component) e.getSource());
                }
            }
        }

        void buttonPressed(Component source) {
            showPicker(source);
        }

        /**
         * Records the window's focus owner and shows the picker; on the picker's next hierarchy
         * change the action checks are refreshed and focus returns. The picker's own action
         * listener also restores focus, and whichever runs first clears the stored owner.
         */
        void showPicker(Component source) {
            iIsPickerShowing = true;
            Window w = SwingUtilities.windowForComponent(source);
            fFocusOwnerBeforePicker = w.getFocusOwner();
            MJDimensionPicker pick = createDimensionPicker();
            pick.setAutoGrowEnabled(true);
            // A y offset equal to the source height places the picker directly under the source.
            pick.show(source, 0, source.getHeight());
            pick.addHierarchyListener(new HierarchyListener() {
                    public void hierarchyChanged(HierarchyEvent e) {
                        updateArrangementActions();
                        iIsPickerShowing = false;

                        // Put the focus back where it was before the
                        // picker was shown.
                        if (fFocusOwnerBeforePicker != null) {
                            fFocusOwnerBeforePicker.requestFocus();
                            fFocusOwnerBeforePicker = null;
                        }
                    }
                });
        }
    }

    /**
     * Overall MDI controller <b>Select New Tiled Layout</b> action.
     * Shows the tile dialog with all documents and the currently visible ones.
     */
    class TileSelectAction extends MJAbstractAction {

        public TileSelectAction() {
            super(getDesktop().getString("action.TileSelect"),
                  DTIcon.TILE.getIcon());
            setComponentName("TileSelect"); //NOI18N
            DTMenuMergeTag.TILE_SELECT.setTag(this);
        }

        /**
         * The visible documents are the maximized one, the front document of each tile, or the
         * topmost floating one; the dialog gets those together with all documents in tab order.
         */
        public void actionPerformed(ActionEvent e) {
            List<DTClient> all = getArranger().getOrderedDocuments();
            List<DTClient> visible = new ArrayList<DTClient>();
            switch (fArrangement) {
            case MAXIMIZED:
                if (fMaximizedPane.getVisibleDocument() != null) {
                    visible.add(fMaximizedPane.getVisibleDocument());
                }
                break;
            case TILED:
                DTClient client;
                int numTiles = fTiledPane.getTileCount();
                for (int t = 0; t < numTiles; t++) {
                    client = fTiledPane.getFrontDocumentInTile(t);
                    if (client != null) {
                        visible.add(client);
                    }
                }
                break;
            case FLOATING:
                if (fFloatingPane.getTopMost() != null) {
                    visible.add(fFloatingPane.getTopMost());
                }
                break;
            }

            DTTileDialog.show(DTDocumentContainer.this, all, visible);
        }
    }

    /**
     * MDI controller tile menu action item - tiles the set of open MDI tiles into
     * exactly two columns and one row.
     */
    class SplitEastWestAction extends MJAbstractAction {

        public SplitEastWestAction() {
            super(getDesktop().getString("action.SplitEastWest"),
                  DTIcon.SPLIT_EAST_WEST.getIcon());
            setComponentName("SplitLeftRight"); //NOI18N
            DTMenuMergeTag.LEFT_RIGHT_SPLIT.setTag(this);
        }

        public void actionPerformed(ActionEvent e) {
            // Fixed at 2 columns by 1 row, always moving the documents.
            setArrangement(TILED, new Dimension(2, 1), true);
        }
    }

    /**
     * MDI controller tile menu action item - tiles the set of open MDI tiles into
     * exactly two rows and one column.
     */
    class SplitNorthSouthAction extends MJAbstractAction {

        public SplitNorthSouthAction() {
            super(getDesktop().getString("action.SplitNorthSouth"),
                  DTIcon.SPLIT_NORTH_SOUTN.getIcon());
            setComponentName("SplitTopBottom"); //NOI18N
            DTMenuMergeTag.TOP_BOTTOM_SPLIT.setTag(this);
        }

        public void actionPerformed(ActionEvent e) {
            // Fixed at 1 column by 2 rows, always moving the documents.
            setArrangement(TILED, new Dimension(1, 2), true);
        }
    }

    class FloatAction extends MJAbstractAction {

        public FloatAction() {
            super(getDesktop().getString("action.Float"), DTIcon.FLOAT.getIcon());
            setComponentName("Float"); //NOI18N
            DTMenuMergeTag.FLOAT.setTag(this);
        }

        public void actionPerformed(ActionEvent e) {
            setArrangement(FLOATING, null);
        }
    }

    /**
     * MDI controller tile menu action item - tiles the set of open MDI tiles into
     * exactly one row and one column, or in other words, does not tile them
     * at all.
     */
    class MaximizeAction extends MJAbstractAction {

        public MaximizeAction() {
            super(getDesktop().getString("action.Maximize"),
                  DTIcon.MDI_MAXIMIZE.getIcon());
            setComponentName("Maximize"); //NOI18N
            DTMenuMergeTag.MAXIMIZE.setTag(this);
        }

        public void actionPerformed(ActionEvent e) {
            setArrangement(MAXIMIZED, null);
        }
    }

    class TileMenuListener implements MenuListener {

        MJDimensionPicker fPicker;
        Dimension fSize;

        /**
         * Adds the picker only when none is present. Its preferred size plus the popup's insets is
         * kept, so menuDeselected can reset the popup to that size after removing the picker.
         */
        public void menuSelected(MenuEvent e) {
            JMenu menu = (JMenu) e.getSource();
            if (fPicker == null) {
                fPicker = createDimensionPicker();
                fPicker.setAutoGrowEnabled(true);
                fSize = fPicker.getPreferredSize();
                Insets popInsets =
                    menu.getPopupMenu().getInsets();
                fSize.width += popInsets.left + popInsets.right;
                fSize.height += popInsets.top + popInsets.bottom;
                menu.add(fPicker);
                fPicker.setInvokingMenu(menu);
            }
        }

        /**
         * Cancel is handled like deselect.
         */
        public void menuCanceled(MenuEvent e) {
            menuDeselected(e);
        }

        public void menuDeselected(MenuEvent e) {
            JMenu menu = (JMenu) e.getSource();
            if (fPicker != null) {
                fPicker.setInvokingMenu(null);
                menu.remove(fPicker);
                menu.getPopupMenu().setSize(fSize);
                fPicker = null;
            }
        }
    }

    class CascadeAction extends MJAbstractAction {

        /**
         * With a titled group, the label uses a group-title format: a title ending in lowercase s
         * uses the These format and any other title the TheseDocuments format, both with the title
         * as argument. The enabled state starts from whether documents exist, and add and remove
         * keep it current.
         */
        public CascadeAction() {
            super(getDesktop().getString("action.Cascade"));
            if (fGroup != null &&
                fGroup.getTitle() != null) {
                String title = fGroup.getTitle();
                Object[] formatParams = { title };
                String format = (title.charAt(title.length() - 1) == 's') ?
                    "action.CascadeThese" : "action.CascadeTheseDocuments"; //NOI18N
                setName(MessageFormat.format(getDesktop().getString(format), formatParams));
            }
            setComponentName("Cascade"); //NOI18N
            DTMenuMergeTag.CASCADE.setTag(this);
            setEnabled(!isEmpty());
        }

        public void actionPerformed(ActionEvent e) {
            cascadeDocuments();
        }
    }

    class MinimizeAllAction extends MJAbstractAction {

        /**
         * Same label rule as the cascade action, using the Minimize formats.
         */
        public MinimizeAllAction() {
            super(getDesktop().getString("action.MinimizeAll"));
            if (fGroup != null &&
                fGroup.getTitle() != null) {
                String title = fGroup.getTitle();
                Object[] formatParams = { title };
                String format = (title.charAt(title.length() - 1) == 's') ?
                    "action.MinimizeThese" : "action.MinimizeTheseDocuments"; //NOI18N
                setName(MessageFormat.format(getDesktop().getString(format), formatParams));
            }
            setComponentName("MinimizeAll"); //NOI18N
            DTMenuMergeTag.MINIMIZE.setTag(this);
            setEnabled(!isEmpty());
        }

        public void actionPerformed(ActionEvent e) {
            minimizeDocuments();
        }
    }

    /**
     * Action to close all (in this group) except the specified entry.
     */
    class CloseAllExceptAction extends MJAbstractAction
        implements TargetedAction {

        private DTClient iDocumentToKeep;

        /**
         * The label is formatted with the kept document's short title; getCloseAllExceptAction
         * builds a new instance per request.
         */
        public CloseAllExceptAction(DTClient docToKeep) {
            iDocumentToKeep = docToKeep;
            Object[] formatParams = { iDocumentToKeep.getShortTitle() };
            String format = "action.CloseAllExcept"; //NOI18N
            setName(MessageFormat.format(getDesktop().getString(format), formatParams));
            setComponentName("CloseAllExcept"); //NOI18N
            DTMenuMergeTag.CLOSE_ALL_EXCEPT.setTag(this);
            setEnabled(!isEmpty());
        }

        public void actionPerformed(ActionEvent e) {
            getCloseAllExceptTransaction(iDocumentToKeep).start();
        }

        /**
         * Builds a transaction only to count its closers.
         */
        public boolean hasAnyTargets() {
            return getCloseAllExceptTransaction(iDocumentToKeep).fClosers.size() > 0;
        }
    }

    class CloseAllAction extends MJAbstractAction
        implements TargetedAction {

        /**
         * Same label rule as the cascade action, using the Close formats.
         */
        public CloseAllAction() {
            super(getDesktop().getString("action.CloseDocuments"));
            if (fGroup != null &&
                fGroup.getTitle() != null) {
                String title = fGroup.getTitle();
                Object[] formatParams = { title };
                String format = (title.charAt(title.length() - 1) == 's') ?
                    "action.CloseThese" : "action.CloseTheseDocuments"; //NOI18N
                setName(MessageFormat.format(getDesktop().getString(format), formatParams));
            }
            setComponentName("CloseDocuments"); //NOI18N
            DTMenuMergeTag.CLOSE_ALL.setTag(this);
            setEnabled(!isEmpty());
        }

        public void actionPerformed(ActionEvent e) {
            getCloseAllTransaction().start();
        }

        public boolean hasAnyTargets() {
            return getCloseAllTransaction().fClosers.size() > 0;
        }
    }

    /**
     * Action to choose documents to close in a dialog.
     */
    class CloseSelectAction extends MJAbstractAction
        implements TargetedAction {

        /**
         * Document preselected in the dialog; when null, the first selected closeable document is
         * used instead.
         */
        final DTClient iDefaultDocument;

        public CloseSelectAction(DTClient defaultDoc) {
            super(getDesktop().getString("action.CloseSelect"));
            setComponentName("CloseSelect"); //NOI18N
            DTMenuMergeTag.CLOSE_SELECT.setTag(this);
            setEnabled(!isEmpty());
            iDefaultDocument = defaultDoc;
        }

        public void actionPerformed(ActionEvent e) {
            List<DTClient> docs = getCloseableDocuments();

            // Preselection priority order:
            // 1. Doc passed to constructor
            // 2. First selected closeable document
            DTClient defaultDoc = null;
            if (iDefaultDocument != null) {
                defaultDoc = iDefaultDocument;
            }
            else {
                // Keeps the first selected closeable document in tab order; later selected ones do
                // not replace it.
                for (DTClient thisDoc : docs) {
                    if (defaultDoc == null &&
                        thisDoc.isSelected()) {
                        defaultDoc = thisDoc;
                    }
                }
            }
            // The preselection is empty when nothing qualifies.
            List<DTClient> selection =
                (defaultDoc == null) ? Collections.EMPTY_LIST :
                Collections.singletonList(defaultDoc);
            DTCloseDialog.show(getDesktop(), DTDocumentContainer.this, docs, selection);
        }

        public boolean hasAnyTargets() {
            return getCloseableDocuments().size() > 0;
        }
    }

    /**
     * Action for going to next document in MDI area.
     */
    class NextDocumentAction extends MJAbstractAction {
        /**
         * Walks tab order to the first selected document and selects the one after it. At the end
         * of the list, or with no selected document, an enclosing tabbed pane moves to its next
         * tab and selects the first document of that group frame; without such a pane the walk
         * wraps to the first document. Example: documents A, B, C with B selected selects C; with
         * C selected and no tabbed pane, A.
         */
        public void actionPerformed(ActionEvent e) {
            // Cycle forward through the documents in tab order
            DTClient first = null;
            DTSelectable highlight = null;
            Iterator iter = getArranger().getOrderedDocuments().iterator();
            // Find the first selected client
            while (iter.hasNext()) {
                DTClient next = (DTClient) iter.next();
                if (first == null) {
                    first = next;
                }

                if (next.isSelected()) {
                    break;
                }
            }
            if (iter.hasNext()) {
                highlight = (DTSelectable) iter.next();
            }
            else {
                // At the end, go to the next tab of an enclosing tabbed pane
                DTTabbedPane tabbedPane = (DTTabbedPane)
                    SwingUtilities.getAncestorOfClass(DTTabbedPane.class, DTDocumentContainer.this);
                if (tabbedPane != null) {
                    tabbedPane.selectNextTab();

                    // Also select the first document in the newly selected group.
                    Component selected = tabbedPane.getSelectedComponent();
                    if (selected instanceof DTGroupFrame) {
                        DTGroupFrame frame = (DTGroupFrame) selected;
                        DTDocumentContainer container = frame.getDocumentContainer();
                        if (!container.isEmpty()) {
                            int i = 0;
                            List<DTClient> docs = container.getArranger().getOrderedDocuments();
                            DTClient doc = docs.get(i);
                            doc.setSelected(true);
                        }
                    }
                }
                else {
                    // Wrap around to the first document
                    highlight = first;
                }
            }
            if (highlight != null) {
                highlight.setSelected(true);
            }
        }
    }

    /**
     * Action for going to previous document in MDI area.
     */
    class PreviousDocumentAction extends MJAbstractAction {
        /**
         * Mirror of the next action: highlight trails one step behind the walk, so it ends as the
         * document before the selected one. When the first document is selected, the rest of the
         * list is drained to find the last; then an enclosing tabbed pane moves back and selects
         * its last document, or the walk wraps to the last. Example: A, B, C with B selected
         * selects A; with A selected and no tabbed pane, C; with none selected, C.
         */
        public void actionPerformed(ActionEvent e) {
            // Cycle backward through the documents in tab order
            DTClient last = null;
            DTSelectable highlight = null;
            Iterator iter = getArranger().getOrderedDocuments().iterator();
            // Find the first selected client
            while (iter.hasNext()) {
                DTClient next = (DTClient) iter.next();
                last = next;
                if (next.isSelected()) {
                    break;
                }
                else {
                    highlight = next;
                }
            }
            if (highlight == null) {
                // No previous document - go to the previous tab of an
                // enclosing tabbed pane, or wrap around to the last one.
                while (iter.hasNext()) {
                    last = (DTClient) iter.next();
                }

                DTTabbedPane tabbedPane = (DTTabbedPane)
                    SwingUtilities.getAncestorOfClass(DTTabbedPane.class, DTDocumentContainer.this);
                if (tabbedPane != null) {
                    tabbedPane.selectPreviousTab();

                    // Also select the last document in the newly selected group.
                    Component selected = tabbedPane.getSelectedComponent();
                    if (selected instanceof DTGroupFrame) {
                        DTGroupFrame frame = (DTGroupFrame) selected;
                        DTDocumentContainer container = frame.getDocumentContainer();
                        if (!container.isEmpty()) {
                            List<DTClient> docs = container.getArranger().getOrderedDocuments();
                            DTClient doc = docs.get(docs.size() - 1);
                            doc.setSelected(true);
                        }
                    }
                }
                else {
                    // Wrap around to the last document
                    highlight = last;
                }
            }
            if (highlight != null) {
                highlight.setSelected(true);
            }
        }
    }

    ////////////////////////////////////////
    // Methods to facilitate persistence
    ////////////////////////////////////////

    /**
     * Returns an object holding this container's persistent state.
     */
    Object getState() {
        // Snapshot of the arrangement, the tab settings and, when tiled, the tiled pane's state;
        // Showing and Empty come from the last saveShowingAndEmpty.
        return new State(this);
    }

    static Element stateToXML(Object state, Document doc) {
        return ((State) state).toXML(doc);
    }

    /**
     * Throws DataFormatException for an unknown arrangement or bar value, a bad width, or a tiled
     * area without Tiles.
     */
    static Object stateFromXML(SimpleElement element) throws DataFormatException {
        return new State(element);
    }

    /**
     * Gives the documents this container holds the arrangement of a saved state (as a restored
     * layout has it): maximized, floating, or tiled in the saved tiles.
     */
    void restoreState(Object state) {
        // Tiled states are applied through a tiling with no occupancy, so the saved grid is
        // restored and the documents are refilled by addAllDocuments in their current order; other
        // arrangements switch without a tiling.
        State st = (State) state;
        setArrangement(st.fArrangement, null, true, null,
                       st.fArrangement == TILED ? new Tiling(st.fTiledState) : null);
    }


    /**
     * Object to hold this container's state.
     */
    static class State {

        boolean fWasShowing;

        boolean fWasEmpty;

        int fArrangement;

        int fTabsEdge;
        int fMaxTabsWidth;
        boolean fShrinkTabsToFit;

        // Null unless tiled
        Object fTiledState;

        /**
         * Saves the remembered tab edge rather than the live one, so a temporarily hidden bar is
         * written as the edge to restore.
         */
        State(DTDocumentContainer container) {
            fArrangement = container.fArrangement;
            fWasEmpty = container.fWasEmpty;
            fWasShowing = container.fWasShowing;
            fTabsEdge = container.fLastTabsEdge;
            fMaxTabsWidth = container.getTabProperties().getMaxWidth();
            fShrinkTabsToFit = container.getTabProperties().getShrinkToFit();

            // Current grid size and state
            if (fArrangement == TILED) {
                fTiledState = container.fTiledPane.getState();
            }
        }

        /**
         * Reads the XML that toXML writes. Missing Showing or Empty read as no, a missing or empty
         * Arrangement as maximized, and a missing Bar as the default top edge; a missing
         * MaxBarWidth leaves 0, which the container constructor replaces with the screen-based
         * default.
         */
        State(SimpleElement element) throws DataFormatException {
            assert(DOCUMENT_AREA_TAG.equals(element.getTagName()));

            fWasShowing = YES_VALUE.equalsIgnoreCase(element.getAttribute(SHOWING_ATTRIBUTE));
            fWasEmpty = YES_VALUE.equalsIgnoreCase(element.getAttribute(EMPTY_ATTRIBUTE));

            String arrangement = element.getAttribute(ARRANGEMENT_ATTRIBUTE);
            if (MAXIMIZED_VALUE.equalsIgnoreCase(arrangement)) {
                fArrangement = MAXIMIZED;
            }
            else if (TILED_VALUE.equalsIgnoreCase(arrangement)) {
                fArrangement = TILED;
            }
            else if (FLOATING_VALUE.equalsIgnoreCase(arrangement)) {
                fArrangement = FLOATING;
            }
            else if (arrangement == null || arrangement.length() == 0) {
                fArrangement = MAXIMIZED;
            }
            else {
                // Unknown values fail the whole read instead of falling back.
                throw new DataFormatException("Unrecognized Arrangement: " + arrangement);
            }

            String bar = element.getAttribute(BAR_ATTRIBUTE);
            if (TOP_VALUE.equalsIgnoreCase(bar)) {
                fTabsEdge = SwingConstants.TOP;
            }
            else if (BOTTOM_VALUE.equalsIgnoreCase(bar)) {
                fTabsEdge = SwingConstants.SOUTH;
            }
            else if (LEFT_VALUE.equalsIgnoreCase(bar)) {
                fTabsEdge = SwingConstants.WEST;
            }
            else if (RIGHT_VALUE.equalsIgnoreCase(bar)) {
                fTabsEdge = SwingConstants.EAST;
            }
            else if (HIDE_VALUE.equalsIgnoreCase(bar)) {
                fTabsEdge = HIDE_TABS;
            }
            else if (bar == null || bar.length() == 0) {
                fTabsEdge = DEFAULT_TABS_EDGE;
            }
            else {
                throw new DataFormatException("Unrecognized Bar: " + bar);
            }

            String maxWidth = element.getAttribute(MAX_BAR_WIDTH_ATTRIBUTE);
            if (maxWidth != null && maxWidth.length() > 0) {
                try {
                    fMaxTabsWidth = Integer.parseInt(maxWidth);
                }
                catch (NumberFormatException e) {
                    // A non-integer width is rethrown as DataFormatException, the one exception
                    // type this reader declares.
                    throw new DataFormatException("Invalid MaxBarWidth: " + maxWidth);
                }
            }

            // Default if not specified is false
            String shrink = element.getAttribute(SHRINK_TABS_ATTRIBUTE);
            // Any value other than yes, in any case, also reads as false.
            fShrinkTabsToFit = (shrink == null) ?
                false : YES_VALUE.equalsIgnoreCase(shrink);

            if (fArrangement == TILED) {
                // Only the first Tiles child is read; any further ones are ignored.
                SimpleNodeList tiles = element.getChildrenByTagName("Tiles");
                if (tiles.getLength() < 1) {
                    throw new DataFormatException("Missing Tiles");
                }

                fTiledState = DTTiledPane.stateFromXML((SimpleElement) tiles.item(0));
            }
        }

        /**
         * Writes every attribute except Bar unconditionally; an edge outside hide, top, east,
         * south and west leaves Bar out, which reads back as the default top edge. The tiled state
         * becomes a child element when present.
         */
        public Element toXML(Document doc) {
            Element element = doc.createElement(DOCUMENT_AREA_TAG);

            element.setAttribute(SHOWING_ATTRIBUTE, fWasShowing ? YES_VALUE : NO_VALUE);
            element.setAttribute(EMPTY_ATTRIBUTE, fWasEmpty ? YES_VALUE : NO_VALUE);

            String arrangement = null;
            switch (fArrangement) {
            case MAXIMIZED:
                arrangement = MAXIMIZED_VALUE;
                break;
            case TILED:
                arrangement = TILED_VALUE;
                break;
            case FLOATING:
                arrangement = FLOATING_VALUE;
                break;
            }
            element.setAttribute(ARRANGEMENT_ATTRIBUTE, arrangement);

            String bar = null;
            switch (fTabsEdge) {
            case HIDE_TABS:
                bar = HIDE_VALUE;
                break;
            case SwingConstants.TOP:
                bar = TOP_VALUE;
                break;
            case SwingConstants.EAST:
                bar = RIGHT_VALUE;
                break;
            case SwingConstants.SOUTH:
                bar = BOTTOM_VALUE;
                break;
            case SwingConstants.WEST:
                bar = LEFT_VALUE;
                break;
            }

            if (bar != null) {
                element.setAttribute(BAR_ATTRIBUTE, bar);
            }

            // The width is written even when it is 0.
            element.setAttribute(MAX_BAR_WIDTH_ATTRIBUTE, Integer.toString(fMaxTabsWidth));
            element.setAttribute(SHRINK_TABS_ATTRIBUTE, (fShrinkTabsToFit)? YES_VALUE : NO_VALUE);

            if (fTiledState != null) {
                element.appendChild(DTTiledPane.stateToXML(fTiledState, doc));
            }

            return element;
        }
    }

    /////////////////////////////////////////////
    // End of persistence methods
    /////////////////////////////////////////////

    //
    // Tiling persistence
    //

    Object getTiling() {
        // A Tiling records the tiled state only when tiled, plus every document's name, tile and
        // front flag in tab order.
        return new Tiling(this);
    }

    void setTiling(Object tiling) {
        // Applying a tiling always takes the full switch path, even within the same arrangement.
        setArrangement((Tiling) tiling);
    }

    static Element tilingToXML(Object tiling, Document doc) {
        return ((Tiling) tiling).toXML(doc);
    }

    static Object tilingFromXML(SimpleElement e) throws DataFormatException {
        return new Tiling(e);
    }

    /**
     * Groups document names by tile, in occupancy order. Example: occupants a in tile -1, b in
     * tile 0 and c in tile 1 over a two-tile state give [[a, b], [c]]. With no tiled state there
     * is one tile, and names saved for higher tiles are not included.
     */
    static String[][] getOccupancyFromTiling(Object tiling) {
        assert(tiling instanceof Tiling);
        Tiling t = (Tiling) tiling;

        ListMultimap<Integer, String> tileMap = ArrayListMultimap.create();
        for (Occupant occupant : t.fOccupancy.fOccupants) {
            // Documents outside any tile (-1) are counted in tile 0
            tileMap.put(Math.max(0, occupant.fTile), occupant.fName);
        }

        // For non-tiled, there is one tile
        int tiles = (t.fTiledState == null) ? 1 : 
            MJTiledPane.getTileCountFromState(t.fTiledState);
        String[][] occupants = new String[tiles][];
        for (int i = 0; i < tiles; i++) {
            List<String> occupantList = tileMap.get(i);
            occupants[i] = new String[occupantList.size()];
            for (int j = 0; j < occupants[i].length; j++) {
                occupants[i][j] = occupantList.get(j);
            }
        }

        return occupants;
    }

    /**
     * Similar means the tiled states are the same object, or the tiled pane judges them similar,
     * and the occupants match in count, order, tile and name; the front flags are not compared.
     */
    static boolean areTilingsSimilar(Object first, Object second) {
        Tiling t1 = (Tiling) first;
        Tiling t2 = (Tiling) second;

        if (t1.fTiledState != t2.fTiledState &&
            (t1.fTiledState == null ||
             t2.fTiledState == null ||
             ! MJTiledPane.areStatesSimilar(t1.fTiledState, t2.fTiledState))) {
            return false;
        }

        Occupant[] o1 = t1.fOccupancy.fOccupants;
        Occupant[] o2 = t2.fOccupancy.fOccupants;

        if (o1.length != o2.length) {
            return false;
        }

        for (int i = 0; i < o1.length; i++) {
            Occupant occ1 = o1[i];
            Occupant occ2 = o2[i];
            if (occ1.fTile != occ2.fTile ||
                ! occ1.fName.equals(occ2.fName)) {
                return false;
            }
        }
        
        return true;
    }

    /**
     * Ordered list of occupants; on restore, saved documents are matched and placed in this order.
     */
    static private class Occupancy {

        Occupant[] fOccupants;

        Occupancy(DTDocumentContainer container) {
            // The order of the client list is the tab order
            List<DTClient> clients = container.getDocumentsInTabOrder(); 
            fOccupants = new Occupant[clients.size()];
            for (int i = 0; i < fOccupants.length; i++) {
                fOccupants[i] = new Occupant(clients.get(i));
            }
        }

        /**
         * Reads the Occupant children in order; a malformed Tile in any of them fails the whole
         * read.
         */
        Occupancy(SimpleElement element) throws DataFormatException {
            SimpleNodeList children = element.getChildrenByTagName(OCCUPANT_TAG);
            List<Occupant> occupants = new ArrayList<Occupant>();
            int n = children.getLength();
            for (int i = 0; i < n; i++) {
                Occupant occ = new Occupant((SimpleElement) children.item(i));
                occupants.add(occ);
            }
            fOccupants = occupants.toArray(new Occupant[occupants.size()]);
        }

        Element toXML(Document doc) {
            Element element = doc.createElement(OCCUPANCY_TAG);

            for (Occupant occ : fOccupants) {
                element.appendChild(occ.toXML(doc));
            }

            return element;
        }
    }

    static private class Occupant {

        String fName;
        int fTile;
        boolean fIsInFront;

        // Constructor to get a persistence reference for a DTClient
        Occupant(DTClient client) {
            // A document without a location keeps tile 0.
            fName = client.getName();
            DTLocation location = client.getLocation();
            if (location != null) {
                fTile = location.getTile();
            }
            fIsInFront = client.isInFront();
        }

        // Constructor to load from persistence format
        Occupant(SimpleElement element) throws DataFormatException {
            // A missing Tile attribute leaves tile 0; a value that is not a number raises
            // DataFormatException.
            fName = element.getAttribute(NAME_ATTRIBUTE);
            String tile = element.getAttribute(TILE_ATTRIBUTE);
            if (tile != null && tile.length() > 0) {
                try {
                    fTile = Integer.parseInt(tile);
                }
                catch (NumberFormatException e) {
                    throw new DataFormatException("Invalid Tile: " + tile);
                }
            }
            String inFront = element.getAttribute(FRONT_ATTRIBUTE);
            // The front flag is true only for yes, in any case.
            fIsInFront = YES_VALUE.equalsIgnoreCase(inFront);
        }

        Element toXML(Document doc) {
            Element element = doc.createElement(OCCUPANT_TAG);
            element.setAttribute(NAME_ATTRIBUTE, fName);
            element.setAttribute(TILE_ATTRIBUTE, Integer.toString(fTile));

            element.setAttribute(FRONT_ATTRIBUTE, (fIsInFront) ? YES_VALUE : NO_VALUE);
            return element;
        }
    }

    /**
     * Pairs an optional tiled state with an optional occupancy; a null tiled state means
     * maximized.
     */
    static private class Tiling {
        Object fTiledState;
        Occupancy fOccupancy;

        Tiling(DTDocumentContainer container) {
            if (container.fArrangement == DTDocumentContainer.TILED) {
                fTiledState = container.fTiledPane.getState();
            }

            // Always store which documents occupy which tiles
            fOccupancy = new Occupancy(container);
        }

        /** A tiling of the saved tiles, with no occupancy: the documents fill them in order. */
        Tiling(Object tiledState) {
            // The occupancy stays null, which setArrangement treats as a refill in the current
            // order.
            fTiledState = tiledState;
        }

        int getArrangement() {
            return fTiledState == null ? DTDocumentContainer.MAXIMIZED : DTDocumentContainer.TILED;
        }

        Tiling(SimpleElement element) throws DataFormatException {
            // Each part is optional: without Tiles the tiling means maximized, and without
            // Occupancy no saved placement is applied.
            SimpleNodeList children = element.getChildrenByTagName("Tiles");
            if (children.getLength() > 0) {
                fTiledState = DTTiledPane.stateFromXML((SimpleElement) children.item(0));
            }

            children = element.getChildrenByTagName(OCCUPANCY_TAG);
            if (children.getLength() > 0) {
                fOccupancy = new Occupancy((SimpleElement) children.item(0));
            }
        }

        Element toXML(Document doc) {
            Element element = doc.createElement(TILING_TAG);
            // Tiled state is only present when the container was tiled
            if (fTiledState != null) {
                element.appendChild(DTTiledPane.stateToXML(fTiledState, doc));
            }
            if (fOccupancy != null) {
                element.appendChild(fOccupancy.toXML(doc));
            }
            return element;
        }
    }
}
