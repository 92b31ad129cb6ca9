/*
 * Docks document clients and shows them in one of three arrangements (maximized, tiled or
 * floating). Each arrangement has its own pane, which is swapped in and out of the center of a
 * BorderLayout, and a document bar sits on one edge or is hidden. add and remove keep several
 * things in step: the document list, each group's docked list, the bar, the count of heavy
 * documents and the active pane. Selection arrives as "Client Selected" property changes from
 * clients. It is recorded in fLastSelectedDocument and forwarded to item listeners, and
 * next/previous navigation follows the bar's order. The arrangement and bar position are captured
 * in a State that reads and writes a DocumentArea XML element, and beginRestore and endRestore
 * must bracket the docking of saved documents.
 */
package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.ControlKeyOverride;
import com.mathworks.mwswing.MInputMap;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJDimensionPicker;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTiledPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.SimpleNodeList;
import com.mathworks.util.Assert;

import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.ItemSelectable;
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
import java.awt.event.KeyEvent;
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
import java.util.zip.DataFormatException;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.MouseInputAdapter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A Swing panel that docks document clients and also receives their events. It listens to property
 * changes of its group and clients, to client pre-selection through actionPerformed, and to
 * tiled-grid changes, and it reports itself as the only selected object to item listeners.
 */
class DTDocumentContainer extends MJPanel implements DTContainer, ItemSelectable, PropertyChangeListener, ActionListener, MJTiledPane.GridListener, ControlKeyOverride {
    private Desktop fDesktop; 
    private DTFrame fFrame;
    /**
     * A non-null group also turns off titles when maximized, hides the bar while only one document
     * is docked, and lets its title name the close, cascade and minimize actions.
     */
    private DTGroup fGroup;           // only for contained documents
    /**
     * Fixed in the constructor: true only when there is no group.
     */
    private boolean fShowTitleWhenMaximized;

    /**
     * Every DTClient currently docked here, in the order it was added; maximized re-adding, tiled
     * relocation and selection-order scans iterate this list, while bar-driven operations use the
     * document bar's order instead.
     */
    private List fDocuments = new ArrayList();
    /**
     * Created when the heavy-document count goes from 0 to 1 and dropped when it returns to 0;
     * while it exists, setArrangement adds and removes panes inside it instead of this panel.
     */
    private java.awt.Panel fHeavyPanel;	  // panel to contain any heavy components, present only while heavy.
    /**
     * One pane per arrangement, each created the first time that arrangement is chosen (the tiled
     * one possibly from saved state in the constructor) and kept afterwards, so listeners attached
     * once stay on it.
     */
    private DTFloatingPane fFloatingPane;
    private DTTiledPane fTiledPane;
    private DTMaximizedPane fMaximizedPane;
    /**
     * One of MAXIMIZED, TILED or FLOATING once constructed; the initial -1 makes the constructor's
     * setArrangement call always take the change path and build its pane.
     */
    private int fArrangement = -1;
    private ItemListener fSelectionListener;
    private List fArrangementListeners;
    private MouseListener fBackgroundListener;
    private DTDocumentBar fDocumentBar;
    /**
     * Starts at -1, the HIDE_DOCUMENT_BAR value, so the bar is out of the layout until
     * setBarPosition picks an edge; the MoveBarAction objects built in the constructor compare
     * against this value, so the hide action starts out selected.
     */
    private int fDocumentBarPosition = -1;
    /**
     * The client that last reported selection, or was fronted while maximized; cleared when that
     * client is removed, and preferred by getMostRecentlySelected over the selection-order scan.
     */
    private DTClient fLastSelectedDocument;
    /**
     * True between beginRestore and endRestore; while set, a tiled add only records the client's
     * location and endRestore fronts the tile occupants later.
     */
    private boolean fRestoringDocuments;
    /**
     * Snapshots from saveShowingAndEmpty or from the restored State; this class only stores them
     * and writes them back through getState.
     */
    private boolean fWasEmpty;
    private boolean fWasShowing;
    /**
     * Focus owner of the window when the tile picker opened; given focus back and cleared once a
     * grid size is picked or the picker's hierarchy changes.
     */
    private Component fFocusOwnerBeforePicker;
    /**
     * Number of docked clients whose mayHaveHeavyContent returned true when added; going from 0 to
     * 1 wraps the pane in fHeavyPanel and going back to 0 unwraps it.
     */
    private int fHeavyDocumentCount;

    private TileAction fTileAction;
    private MJAbstractAction fSplitEastWestAction;
    private MJAbstractAction fSplitNorthSouthAction;
    private MJAbstractAction fFloatAction;
    private MJAbstractAction fMaximizeAction;
    /**
     * Holds the five arrangement actions so updateArrangementActions can mark exactly one of them
     * selected, by identity.
     */
    private MJAbstractAction fArrangementActions[] = new MJAbstractAction[5];

    private MJAbstractAction fCloseAllAction;
    private MJAbstractAction fCloseSelectAction;
    private MJAbstractAction fCascadeAction;
    private MJAbstractAction fMinimizeAllAction;
    private MJAbstractAction fSelectAction;

    private MJAbstractAction fBarToNorthAction;
    private MJAbstractAction fBarToSouthAction;
    private MJAbstractAction fBarToEastAction;
    private MJAbstractAction fBarToWestAction;
    private MJAbstractAction fBarHideAction;
    /**
     * The four edge actions plus hide, used by setBarPosition to select the chosen one and clear
     * the rest.
     */
    private MJAbstractAction fBarActions[] = new MJAbstractAction[5];

    /**
     * Shared by all instances; it works out the container from each event's source.
     */
    private static DTDragDetector sTitleDragDetector = new TitleDragDetector();
    /**
     * Built by the first instance and then shared: later instances reuse the same
     * keystroke-to-name entries and bind their own actions under those names in their own action
     * maps.
     */
    private static MInputMap sInputMap;
    /**
     * Only one listener is stored; panes created later in setArrangement receive it as they are
     * built.
     */
    private DropTargetListener fDropTargetListener;
    /**
     * Stored so that panes created later also get it.
     */
    private KeyListener fEmptyKeyListener;

    public static final int DEFAULT_DOCUMENT_BAR_POSITION = SwingConstants.SOUTH;
    /**
     * Bar position meaning the bar is left out of the layout; saved as the "hide" value.
     */
    public static final int HIDE_DOCUMENT_BAR = -1;
    /**
     * Arrangement codes held in fArrangement and State and written to XML as maximized, tiled and
     * floating.
     */
    public static final int MAXIMIZED = 1;
    public static final int TILED = 2;
    public static final int FLOATING = 3;

    private static final String SELECT_NEXT_ACTION = "select-next-document";
    private static final String SELECT_PREVIOUS_ACTION = "select-previous-document";

    private static final Insets sMinimalInsets = new Insets(1, 1, 1, 1);

    /**
     * Tag name of the XML element read and written by State; the attribute values below are
     * compared ignoring case when read.
     */
    static final String DOCUMENT_AREA_TAG = "DocumentArea";
    private static final String SHOWING_ATTRIBUTE = "Showing";
    private static final String YES_VALUE = "yes";
    private static final String NO_VALUE = "no";
    private static final String EMPTY_ATTRIBUTE = "Empty";
    private static final String ARRANGEMENT_ATTRIBUTE = "Arrangement";
    private static final String MAXIMIZED_VALUE = "maximized";
    private static final String TILED_VALUE = "tiled";
    private static final String FLOATING_VALUE = "floating";
    private static final String BAR_ATTRIBUTE = "Bar";
    private static final String LEFT_VALUE = "left";
    private static final String RIGHT_VALUE = "right";
    private static final String TOP_VALUE = "top";
    private static final String BOTTOM_VALUE = "bottom";
    private static final String HIDE_VALUE = "hide";
    private static final String MAX_BAR_WIDTH_ATTRIBUTE = "MaxBarWidth";

    /**
     * Builds a container with default settings: maximized arrangement, bar at the south edge and a
     * bar width limit of one eighth of the screen width.
     */
    DTDocumentContainer(Desktop desktop, DTFrame frame, DTGroup group){
        this(desktop, frame, group, null);
    }

    /**
     * stateObject must be null or an object returned by getState or stateFromXML, since it is cast
     * to State; its values replace the defaults.
     */
    DTDocumentContainer(Desktop desktop, DTFrame frame, DTGroup group, Object stateObject) {

        super();
    
        setName("DesktopDocumentContainer");

        fDesktop = desktop;
        fFrame = frame;
        fGroup = group;

        if (fGroup != null) {
            // Group property events reach propertyChange, which only acts on "Client Selected".
            fGroup.addPropertyListener(this);
        }

        fShowTitleWhenMaximized = (fGroup == null);

        State state = (State)stateObject;
        if (state != null) {
            fWasEmpty = state.fWasEmpty;
            fWasShowing = state.fWasShowing;
        }

        setLayout(new BorderLayout());

        fBackgroundListener = new BackgroundMouseListener();

        // Each arrangement action is stored both in its own field and in the array that
        // updateArrangementActions walks.
        fArrangementActions[0] = fTileAction = new TileAction();
        fArrangementActions[1] = fSplitEastWestAction = new SplitEastWestAction();
        fArrangementActions[2] = fSplitNorthSouthAction = new SplitNorthSouthAction();
        fArrangementActions[3] = fFloatAction = new FloatAction();
        fArrangementActions[4] = fMaximizeAction = new MaximizeAction();

        int barPosition = DEFAULT_DOCUMENT_BAR_POSITION;
        if (state != null) {
            barPosition = state.fDocumentBarPosition;
        }
        int maxDocumentBarWidth;
        // A saved width of zero or less, as a State read from XML without MaxBarWidth has, falls
        // back to the screen-based limit.
        if (state != null && state.fMaxDocumentBarWidth > 0) {
            maxDocumentBarWidth = state.fMaxDocumentBarWidth;
        } else {
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            // Shifting by three divides by eight: a 1920-pixel-wide screen gives a limit of 240.
            maxDocumentBarWidth = screenSize.width >> 3; // 1/8th of the screen
        }
        // The orientation comes from the requested position, so a west or east bar starts
        // vertical; the last argument is true only for a container without a group.
        fDocumentBar = new DTDocumentBar(this, orientationForPosition(barPosition), maxDocumentBarWidth, (fGroup == null));
        // These actions read getBarPosition while fDocumentBarPosition is still -1, so only the
        // hide action starts selected until setBarPosition below updates them.
        fBarActions[0] = fBarToNorthAction = new MoveBarAction(SwingConstants.NORTH);
        fBarActions[1] = fBarToSouthAction = new MoveBarAction(SwingConstants.SOUTH);
        fBarActions[2] = fBarToEastAction = new MoveBarAction(SwingConstants.EAST);
        fBarActions[3] = fBarToWestAction = new MoveBarAction(SwingConstants.WEST);
        fBarActions[4] = fBarHideAction = new MoveBarAction(HIDE_DOCUMENT_BAR);

        int arrangement = MAXIMIZED;
        if (state != null) {
            arrangement = state.fArrangement;
            // A restored tiled layout builds the tiled pane from saved state before setArrangement
            // runs, so setArrangement's tiled branch finds the pane present and reuses it instead
            // of creating a default one.
            if (arrangement == TILED) {
                try {
                    fTiledPane = new DTTiledPane(this, state.fTiledState);
                    fTiledPane.addGridListener(this);
                    fTiledPane.addMouseListener(fBackgroundListener);
                } catch (Exception dfe) {
                    fTiledPane = null;
                    arrangement = MAXIMIZED;
                }
            }
        }

        // No documents are present yet, so this only creates and installs the pane for the chosen
        // arrangement.
        setArrangement(arrangement, null);
        // Must follow creation of the bar and its move actions, because setBarPosition selects one
        // of those actions and adds the bar to the layout.
        this.setBarPosition(barPosition);

        setKeyBindings();
    }

    /**
     * Binds Ctrl+PageDown and Ctrl+PageUp to next and previous document, plus the document bar's
     * move keystrokes, to actions on this container.
     */
    protected void setKeyBindings() {

        // Each action's ACCELERATOR_KEY supplies the keystroke and its NAME supplies the binding
        // key.
        Action barActions[] = fDocumentBar.getHypotheticalDocumentMoveActions();

        if (sInputMap == null) {
            sInputMap = new MInputMap();
            sInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, KeyEvent.CTRL_MASK), SELECT_NEXT_ACTION);
            sInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, KeyEvent.CTRL_MASK), SELECT_PREVIOUS_ACTION);
            for (int i=0; i<barActions.length; i++) {
                sInputMap.put((KeyStroke)barActions[i].getValue(Action.ACCELERATOR_KEY),
                              barActions[i].getValue(Action.NAME));
            }
        }
        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes the bindings fire whenever focus is anywhere
        // inside this container, such as in a document.
        setInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, sInputMap);

        ActionMap actionMap = getActionMap();
        // The action map is per instance because these actions act on this container's bar and
        // documents.
        actionMap.put(SELECT_NEXT_ACTION, new NextDocumentAction());
        actionMap.put(SELECT_PREVIOUS_ACTION, new PreviousDocumentAction());
        for (int i=0; i<barActions.length; i++) {
            actionMap.put(barActions[i].getValue(Action.NAME), barActions[i]);
        }
    }

    // The heavy flag causes the doc container to put the arrangement pane into a heavyweight panel rather than
    // directly into the doc container:
    private void setHeavy(boolean heavy) {
        // Does nothing if the container is already in the requested state; otherwise moves the
        // current arrangement pane between this panel and a heavyweight AWT panel, keeping it in
        // the center position either way.
        if (heavy != isHeavy()) {
            JComponent pane = null;
            switch (fArrangement) {
            case MAXIMIZED:
                pane = fMaximizedPane;
                break;
            case TILED:
                pane = fTiledPane;
                break;
            case FLOATING:
                pane = fFloatingPane;
                break;
            };
            if (heavy) {
                // A new panel is made each time and dropped again when turning light, so isHeavy
                // can test it for null.
                fHeavyPanel = new java.awt.Panel();
                fHeavyPanel.setLayout(new BorderLayout());
                remove(pane);
                fHeavyPanel.add(pane, BorderLayout.CENTER);
                add(fHeavyPanel, BorderLayout.CENTER);
            } else {
                // Removing the heavy panel takes its child pane out of this panel with it; the
                // pane is then re-added here directly.
                remove(fHeavyPanel);
                add(pane, BorderLayout.CENTER);
                fHeavyPanel = null;
            }
        }
    }

    boolean isHeavy() {
        return (fHeavyPanel != null);
    }

    DTFrame getFrame() {
        return fFrame;
    }

    void setFrame(DTFrame frame) {
        fFrame = frame;
    }
    
    DTGroup getGroup() {
    	return fGroup;
    }

    Desktop getDesktop() {
        return fDesktop;
    }

    DTDocumentBar getDocumentBar() {
        return fDocumentBar;
    }

    /**
     * Only acts when visibility changes: showing adds a 2-pixel empty border, wrapped in the split
     * pane's bottom-right border when DTSplitPane says one is needed; hiding removes whatever
     * border is set.
     */
    void setBorderVisible(boolean visible) {
        if (visible && getBorder() == null) {
            Border border = BorderFactory.createEmptyBorder(2, 2, 2, 2);
            if (DTSplitPane.needBottomRightBorder()) {
                border = BorderFactory.createCompoundBorder(DTSplitPane.getBottomRightBorder(), border);
            }
            setBorder(border);
        } else if (!visible && getBorder() != null) {
            setBorder(null);
        }
    }

    /**
     * Any border counts, so a border set by other code also reads as visible.
     */
    boolean isBorderVisible() {
        return getBorder() != null;
    }

    /**
     * Reporting zero lets enclosing layouts shrink the document area completely.
     */
    public Dimension getMinimumSize() {
        return new Dimension(0, 0);
    }

    /**
     * Docks a client, which must be a DTClient: it is registered in this container, in its group's
     * docked list and on the bar before being placed in the active pane.
     */
    public void add(DTOccupant occupant, DTLocation location) {
        Assert._assert(occupant instanceof DTClient);
        DTClient client = (DTClient)occupant;
        fDocuments.add(client);
        // Property events deliver "Client Selected" to propertyChange; pre-selection events arrive
        // at actionPerformed, which fronts the client's tile when tiled.
        client.addPropertyListener(this);
        client.addPreSelectionListener(this);
        // Ensure that previously floating clients of other arrangements do not keep a titled border:
        client.getInternalFrame().setBorderVisible(false);

        DTGroup group = client.getGroup();
        List groupDocuments = group.getDockedDocuments();
        // The bar gets a group entry only when the group's first docked document arrives; remove
        // drops it when the last one leaves.
        if (groupDocuments.isEmpty()) {
            fDocumentBar.addGroup(group);
        }
        groupDocuments.add(client);

        // Only the step from 0 to 1 heavy clients wraps the pane; further heavy clients just raise
        // the count.
        if (client.mayHaveHeavyContent()) {
            ++fHeavyDocumentCount;
            if (fHeavyDocumentCount == 1) {
                setHeavy(true);
            }
        }

        switch (fArrangement) {
        case MAXIMIZED:
            fMaximizedPane.add(client, location);
            break;
        case TILED:
            // Tiled and floating documents show their own title bar; maximized documents are left
            // as they are.
            client.getInternalFrame().setTitleBarVisible(true);
            // During restore the client is not put into a tile yet: a non-tiled location is
            // replaced by one created from -1, bound to this frame and container, and endRestore
            // fronts the tile occupants later.
            if (fRestoringDocuments) {
                if (!(location instanceof DTTiledLocation)) {
                    location = DTLocation.create(-1);
                }
                location.setFrame(fFrame);
                location.setContainer(this);
                client.setLocation(location);
            } else {
                fTiledPane.add(client, location);
            }
            break;
        case FLOATING:
            client.getInternalFrame().setTitleBarVisible(true);
            fFloatingPane.add(client, location);
            break;
        }

        // A client that is already selected when docked becomes the last selected document and
        // selects the container, with false so no focus request is made here.
        if (client.isSelected()) {
            fLastSelectedDocument = client;
            setSelected(true, false);
        }

        fDocumentBar.setVisible(documentBarShouldBeVisible());

        // Close-all, cascade and minimize-all are created lazily, so only those already created
        // are enabled when the first client arrives.
        if (fDocuments.size() == 1) {  // first client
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
        
        revalidate();
        repaint();
    }

    /**
     * Undocks a client; its selected flag is read first because the focus handling further down
     * depends on whether the removed client had it.
     */
    public void remove(DTOccupant occupant) {

        Assert._assert(occupant instanceof DTClient);
        DTClient client = (DTClient)occupant;

        boolean selected = client.isSelected();
        fDocuments.remove(client);
        // Clearing this makes getMostRecentlySelected fall back to scanning selection order among
        // the remaining documents.
        if (fLastSelectedDocument == client) {
            fLastSelectedDocument = null;
        }
        switch (fArrangement) {
        case MAXIMIZED:
            fMaximizedPane.remove(client);
            break;
        case TILED:
            fTiledPane.remove(client);
            // If the removal left the selected tile empty, another document is selected unless the
            // group has toolbars, in which case the tiled pane takes focus.
            int selectedTile = fTiledPane.getSelectedTile();
            if (selectedTile != -1) {
                if (fTiledPane.getComponentInTile(selectedTile) == null) {
                    DTClient mostRecent = getMostRecentlySelected();
                    if (mostRecent != null && (fGroup == null || fGroup.getToolBars().length <= 0)) {
                        mostRecent.setSelected(true);
                    } else {
                        fTiledPane.requestFocus();
                    }
                }
            }
            break;
        case FLOATING:
            fFloatingPane.remove(client);
            break;
        }

        DTGroup group = client.getGroup();
        List groupDocuments = group.getDockedDocuments();
        groupDocuments.remove(client);
        if (groupDocuments.isEmpty()) {
            fDocumentBar.removeGroup(group);
        }

        fDocumentBar.setVisible(documentBarShouldBeVisible());

        // When the selected client was the last one in this container, take the focus here.
        if (selected && isEmpty() && fHeavyDocumentCount == 0) {
            requestFocus();
        } else if (client.mayHaveHeavyContent()) {
            --fHeavyDocumentCount;
            if (fHeavyDocumentCount == 0) {
                // Lock the selection manager while the heavy panel is removed; refocus and unlock later on the
                // Swing event thread:
                getDesktop().getSelectionManager().lock();
                setHeavy(false);
                if (selected && isEmpty()) {
                    // Focus is requested on a later event-thread turn, after the heavy panel is
                    // gone, and the lock is released only then; otherwise the lock is released at
                    // once.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            if (fFrame != null) {       // Not for parentless.
                                requestFocusInWindow(); 
                            }
                            getDesktop().getSelectionManager().unlock();
                        }
                    });
                } else {
                    getDesktop().getSelectionManager().unlock();
                }
            }
        }
        
        client.removePropertyListener(this);
        client.removePreSelectionListener(this);
        // The location's container is cleared before the client's location is set to null, since
        // getLocation would return null afterwards.
        client.getLocation().setContainer(null);
        client.setLocation(null);	

        // Mirror of the first-client case in add: the actions already created are disabled when
        // the last document leaves.
        if (fDocuments.isEmpty()) {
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
    }

    /**
     * Returns the document after reference, or null when the container is empty or reference is
     * not a DTClient. Normally this follows the bar's order; with ignoreDocumentBar only a null
     * reference is answered, by the active pane.
     */
    public DTSelectable getNext(DTSelectable reference, boolean ignoreDocumentBar) {

        if (isEmpty()) {
            return null;
        }

        if (reference != null && !(reference instanceof DTClient)) {
            return null;		// we own only clients
        }
        DTClient client = (DTClient)reference;

        if (!ignoreDocumentBar) {
            return getNextOnBar(client);
        }

        if (client == null) {
            switch (fArrangement) {
            case MAXIMIZED:
                return fMaximizedPane.getNext(null, ignoreDocumentBar);
            case TILED:
                return fTiledPane.getNext(null, ignoreDocumentBar);
            case FLOATING:
                return fFloatingPane.getNext(null, ignoreDocumentBar);
            }
        }

        return null;	// for ignoreDocumentBar, we can only return next for null client.
    }

    /**
     * Mirror of getNext, walking bar order backwards, with the same null rules.
     */
    public DTSelectable getPrevious(DTSelectable reference, boolean ignoreDocumentBar) {

        if (isEmpty()) {
            return null;
        }

        if (reference != null && !(reference instanceof DTClient)) {
            return null;		// we own only clients
        }
        DTClient client = (DTClient)reference;

        if (!ignoreDocumentBar) {
            return getPreviousOnBar(client);
        }

        if (client == null) {
            switch (fArrangement) {
            case MAXIMIZED:
                return fMaximizedPane.getPrevious(null, ignoreDocumentBar);
            case TILED:
                return fTiledPane.getPrevious(null, ignoreDocumentBar);
            case FLOATING:
                return fFloatingPane.getPrevious(null, ignoreDocumentBar);
            }
        }

        return null;	// for ignoreDocumentBar, we can only return previous for null client.
    }

    public void replaceChild(Component original, Component replacement) {
    }

    /**
     * Brings a client forward in the active pane; null is ignored and anything else must be a
     * DTClient.
     */
    public void toFront(DTOccupant occupant, boolean genuine) {

        if (occupant == null) {
            return;
        }
            
        Assert._assert(occupant instanceof DTClient);  
        DTClient client = (DTClient)occupant;

        // Selection follows the fronted client only for a genuine request while another document
        // of the same group is still selected here; otherwise selection is left unchanged.
        boolean preserveContainerSelection = genuine &&
                                             fLastSelectedDocument != null &&
                                             fLastSelectedDocument.isSelected() &&
                                             fLastSelectedDocument.getGroup() == client.getGroup();
                                             
        switch (fArrangement) {
        case MAXIMIZED:
            // Only the maximized case records the client as last selected and stamps it with a
            // fresh selection order from the selection manager.
            fMaximizedPane.toFront(client, genuine);
            fLastSelectedDocument = client;
            client.setSelectionOrder(getDesktop().getSelectionManager().getNextSelectionOrder());
            break;
        case TILED:
            fTiledPane.toFront(client, genuine);
            break;
        case FLOATING:
            fFloatingPane.toFront(client, genuine);
            break;
        }
        
        if (preserveContainerSelection) {
            client.setSelected(true);
        }
    }
    
    /**
     * The key move and resize methods forward to the active pane; with no arrangement set, the
     * queries return false and the start calls do nothing.
     */
    public boolean canMoveWithKeys(DTOccupant occupant) {        
        switch (fArrangement) {
            case MAXIMIZED:
                return fMaximizedPane.canMoveWithKeys(occupant);
            case TILED:
                return fTiledPane.canMoveWithKeys(occupant);
            case FLOATING:
                return fFloatingPane.canMoveWithKeys(occupant);
            default:
                return false;
        }
    }
    
    public void startKeyMove(DTOccupant occupant) {        
        switch (fArrangement) {
            case MAXIMIZED:
                fMaximizedPane.startKeyMove(occupant);
                break;
            case TILED:
                fTiledPane.startKeyMove(occupant);
                break;
            case FLOATING:
                fFloatingPane.startKeyMove(occupant);
                break;
        }       
    }
    
    public boolean canResizeWithKeys(DTOccupant occupant) {        
        switch (fArrangement) {
            case MAXIMIZED:
                return fMaximizedPane.canResizeWithKeys(occupant);
            case TILED:
                return fTiledPane.canResizeWithKeys(occupant);
            case FLOATING:
                return fFloatingPane.canResizeWithKeys(occupant);
            default:
                return false;
        }
    }
    
    public void startKeyResize(DTOccupant occupant) {        
        switch (fArrangement) {
            case MAXIMIZED:
                fMaximizedPane.startKeyResize(occupant);
                break;
            case TILED:
                fTiledPane.startKeyResize(occupant);
                break;
            case FLOATING:
                fFloatingPane.startKeyResize(occupant);
                break;
        }       
    }

    /**
     * With no reference, or one not docked here, returns the first client on the bar. Otherwise
     * returns the client after reference, or null if it is last or not on the bar.
     */
    private DTClient getNextOnBar(DTClient reference) {

        Iterator i = fDocumentBar.getClientIterator();
        if (reference == null || !reference.getLocation().isIn(this)) {
            return (DTClient)i.next(); // the bar is non-empty while documents are present
        }

        while (i.hasNext()) {
            if (reference == i.next()) {
                return i.hasNext() ? (DTClient)i.next() : null;
            }
        }
        return null;
    }

    /**
     * Returns the client just before reference in bar order. For a bar A, B, C: B gives A, A gives
     * null, and null or a client not on the bar runs the loop to the end and gives C.
     */
    private DTClient getPreviousOnBar(DTClient reference) {

        DTClient previous = null;
        for (Iterator i = fDocumentBar.getClientIterator(); i.hasNext(); ) {
            DTClient client = (DTClient)i.next();
            if (reference == client) {
                break;
            }
            previous = client;
        }

        return previous;
    }

    boolean isEmpty() {
        return fDocuments.isEmpty();
    }
    
    /**
     * Unlike isShowing, this checks only the visible flag and that some window contains the
     * container.
     */
    boolean isShowingInDesktop() {
        return isVisible() && SwingUtilities.windowForComponent(this) != null;
    }

    boolean wasEmpty() {
        return fWasEmpty;
    }

    boolean wasShowing() {
        return fWasShowing;
    }

    /**
     * Records the two flags that getState saves; callers choose when to take the snapshot.
     */
    void saveShowingAndEmpty() {
        fWasShowing = isShowingInDesktop();
        fWasEmpty = isEmpty();
    }

    int getDocumentCount() {
        return fDocuments.size();
    }
    
    int getGroupCount() {
    	return fDocumentBar.getGroupCount();
    }

    /**
     * A read-only view: it follows later adds and removes, and modifying it throws.
     */
    List getDocuments() {
        return Collections.unmodifiableList(fDocuments);
    }

    /**
     * Null until the maximized pane has been created once.
     */
    DTClient getMaximizedDocument() {
        return fMaximizedPane == null ? null : fMaximizedPane.getMaximizedDocument();
    }

    boolean showTitleWhenMaximized() {
        return fShowTitleWhenMaximized;
    }

    /**
     * AWTEventMulticaster chains listeners into one, so fSelectionListener is null when none are
     * registered.
     */
    public synchronized void addItemListener(ItemListener listener) {
        fSelectionListener = AWTEventMulticaster.add(fSelectionListener, listener);
    }

    public synchronized void removeItemListener(ItemListener listener) {
        fSelectionListener = AWTEventMulticaster.remove(fSelectionListener, listener);
    }

    /**
     * The container always reports itself as its single selected object.
     */
    public Object[] getSelectedObjects() {
        Object results[] = new Object[1];
        results[0] = this;
        return results;
    }

    final int getArrangement() {
        return fArrangement;
    }

    /**
     * Null unless tiled.
     */
    final Dimension getTiledDimension() {
        return fArrangement == TILED ? fTiledPane.getGridSize() : null;
    }

    /**
     * Public callers count as a user change and have documents re-placed in the new pane.
     */
    public void setArrangement(int newArrangement, Dimension tileDimension) {
        setArrangement(newArrangement, tileDimension, true);
    }
    
    private void setArrangement(int newArrangement, Dimension tileDimension, boolean addDocuments) {
        setArrangement(newArrangement, tileDimension, addDocuments, true);
    }
    
    /**
     * Switches panes or resizes the tiled grid. On a change of arrangement the old pane is emptied
     * and detached, the new one is created if needed, filled and attached, listeners are told, and
     * the selected document regains focus. Staying tiled with a new size re-tiles; any other call
     * changes nothing, but the arrangement actions are always refreshed.
     */
    private void setArrangement(
        int newArrangement, Dimension tileDimension, boolean addDocuments, boolean changedByUser) {

        if (newArrangement != fArrangement) {
            
            // When heavy, panes live inside the heavy panel, so they are removed from and added to
            // it instead.
            java.awt.Container parent = isHeavy() ? fHeavyPanel : this;

            switch (fArrangement) {
            case MAXIMIZED:
                fMaximizedPane.removeAll();
                parent.remove(fMaximizedPane);
                break;
            case TILED:
                fTiledPane.removeAll();
                parent.remove(fTiledPane);
                break;
            case FLOATING:
                fFloatingPane.removeAll();
                parent.remove(fFloatingPane);
                break;
            }

            int oldArrangement = fArrangement;
            // Set before the new pane is built, so code reached from the pane setup already sees
            // the new arrangement.
            fArrangement = newArrangement;

            switch (fArrangement) {
            case MAXIMIZED:
                // A pane is built only the first time; it then gets the background mouse listener
                // and any stored drop-target and key listeners, which the add methods only
                // attached to panes that existed at that time.
                if (fMaximizedPane == null) {
                    fMaximizedPane = new DTMaximizedPane(this);
                    fMaximizedPane.addMouseListener(fBackgroundListener);
                    if (fDropTargetListener != null) {
                        try {
                            fMaximizedPane.addDropTargetListener(fDropTargetListener);
                        } catch (java.util.TooManyListenersException toolate) {
			    toolate.printStackTrace();
                        }

                    }
                    if (fEmptyKeyListener != null) {
                        fMaximizedPane.addKeyListener(fEmptyKeyListener);
                    }
                }
                // Every document is re-added between the pane's beginRestore and endRestore, then
                // the most recently selected one is brought to the front without counting as a
                // genuine request.
                fMaximizedPane.beginRestore();
                for (int i = 0, n = fDocuments.size(); i < n; i++) {
                    fMaximizedPane.add((DTClient)fDocuments.get(i), null);
                }
                fMaximizedPane.endRestore();
                parent.add(fMaximizedPane, BorderLayout.CENTER);
                DTClient lastSelected = getMostRecentlySelected();
                if (lastSelected != null) {
                    fMaximizedPane.toFront(lastSelected, false);
                }
                break;
            case TILED:
                if (fTiledPane == null) {
                    fTiledPane = new DTTiledPane(this, tileDimension);
                    fTiledPane.addGridListener(this);
                    fTiledPane.addMouseListener(fBackgroundListener);
                    if (fDropTargetListener != null) {
                        try {
                            fTiledPane.addDropTargetListener(fDropTargetListener);
                        } catch (java.util.TooManyListenersException toolate) {
                            toolate.printStackTrace();
                        }
                    }
                    if (fEmptyKeyListener != null) {
                        fTiledPane.addKeyListener(fEmptyKeyListener);
                    }
                } else if (tileDimension != null) {
                    fTiledPane.setSelectedTile(-1);
                    fTiledPane.setGridSize(tileDimension);
                }
                // Each document gets a fresh location created from -1 and bound to this frame and
                // container, before fillTiles assigns real tiles.
                for (int i = 0, n = fDocuments.size(); i < n; i++) {
                    DTClient client = (DTClient)fDocuments.get(i);
                    DTLocation location = DTLocation.create(-1);
                    location.setFrame(fFrame);
                    location.setContainer(this);
                    client.setLocation(location);
                }
                fillTiles();
                parent.add(fTiledPane, BorderLayout.CENTER);
                break;
            case FLOATING:
                if (fFloatingPane == null) {
                    fFloatingPane = new DTFloatingPane(this);
                    if (fDropTargetListener != null) {
                        try {
                            fFloatingPane.addDropTargetListener(fDropTargetListener);
                        } catch (java.util.TooManyListenersException toolate) {
                            toolate.printStackTrace();
                        }
                    }
                    if (fEmptyKeyListener != null) {
                        fFloatingPane.addKeyListener(fEmptyKeyListener);
                    }
                }
                parent.add(fFloatingPane, BorderLayout.CENTER);
                // Ensure that the desktop is properly laid out before any docs are added:
                if (isShowing()) {
                    parent.doLayout();
                }
                // Callers that place documents themselves (cascade and minimize) pass addDocuments
                // false and get an empty floating pane. Otherwise documents are sorted with the
                // selection manager's comparator and added from the end of that order back to the
                // start, each at its last floating location.
                if (addDocuments && fDocuments.size() > 0) {
                    List sortedDocuments = new ArrayList(fDocuments);
                    Collections.sort(sortedDocuments, new DTSelectionManager.OrderComparator());
                    for (int i = sortedDocuments.size() - 1; i >= 0; i--) {
                        DTClient doc = (DTClient)sortedDocuments.get(i);
                        fFloatingPane.add(doc, doc.getLastFloatingInLocation());
                    }
                }
                break;
            }

            // The bar's visibility depends on the arrangement, so it is recomputed after each
            // switch.
            fDocumentBar.setVisible(documentBarShouldBeVisible());

            fireArrangementChange(oldArrangement, fArrangement);

            revalidate();
            repaint();
            if (fLastSelectedDocument != null && fLastSelectedDocument.isSelected()) {
                fLastSelectedDocument.requestFocus();
            }
        } else if (fArrangement == TILED && tileDimension != null) {
            // Re-tiles when the tile count changes or the call counts as a user change. A 2 by 2
            // grid asked to become 3 by 1 has 4 tiles against 3 and is rebuilt; the split actions
            // pass changedByUser false, so choosing left/right again on a 2 by 1 grid only
            // re-applies the size.
            if (fTiledPane.getTileCount() != tileDimension.width * tileDimension.height || changedByUser) {
                fTiledPane.removeAll();
                fTiledPane.setGridSize(tileDimension);
                // Each location is cast to DTTiledLocation and set to tile -1 before fillTiles
                // places it again, which relies on every document having a tiled location while
                // the arrangement is tiled.
                for (int i = 0, n = fDocuments.size(); i < n; i++) {
                    DTClient client = (DTClient)fDocuments.get(i);
                    ((DTTiledLocation)client.getLocation()).setTile(-1);
                }
                fillTiles();
                if (fLastSelectedDocument != null && fLastSelectedDocument.isSelected()) {
                    fLastSelectedDocument.requestFocus();
                }
                if (isShowing() && isHeavy()) {
                    fTiledPane.doLayout();  // redo heavy layout, we have no listener for the resize.
                }
            } else {
                fTiledPane.setGridSize(tileDimension);
            }
        }
        // else: no change
        
        updateArrangementActions();
    }

    /**
     * The four grid setters need a tiled pane; the check is whether one has ever been created, not
     * whether the arrangement is currently tiled.
     */
    public void setColumnWidths(float columnWidths[]) {
        if (fTiledPane == null) {
            throw new IllegalStateException("Attempt to specify column widths when not TILED");
        }
        fTiledPane.setColumnWidths(columnWidths);
    }
    
    public void setRowHeights(float rowHeights[]) {
        if (fTiledPane == null) {
            throw new IllegalStateException("Attempt to specify row heights when not TILED");
        }
        fTiledPane.setRowHeights(rowHeights);
    }
    
    public void setColumnSpan(int column, int row, int span) {
        if (fTiledPane == null) {
            throw new IllegalStateException("Attempt to specify column span when not TILED");
        }
        fTiledPane.setColumnSpan(column, row, span);
    }
    
    public void setRowSpan(int row, int column, int span) {
        if (fTiledPane == null) {
            throw new IllegalStateException("Attempt to specify column span when not TILED");
        }
        fTiledPane.setRowSpan(row, column, span);
    }
    
    /**
     * Disabling floating while floating switches to maximized first; the float action is then
     * enabled or disabled to match.
     */
    void setFloatingEnabled(boolean floatingEnabled) {
        if (!floatingEnabled && fArrangement == FLOATING) {
            setArrangement(MAXIMIZED, null);
        }
        if (fFloatAction != null) {
            fFloatAction.setEnabled(floatingEnabled);
        }
    }

    /**
     * Places documents into tiles in one of three ways. With no more documents than tiles, or no
     * last selected document, bar order fills tiles from 0 until tiles or documents run out. With
     * more documents than tiles and two tiles, the last selected document goes in tile 0 and the
     * other document with the highest selection order in tile 1. Otherwise placement starts at the
     * last selected document on the bar and wraps around.
     */
    private void fillTiles() {
        if (fDocuments.size() > fTiledPane.getTileCount() && fLastSelectedDocument != null) {
            if (fTiledPane.getTileCount() == 2 && fLastSelectedDocument != null) {
                fTiledPane.add(fLastSelectedDocument, DTLocation.create(0));
                int selectionOrder = -1;
                DTClient mostRecentClient = null;
                for (int i = 0, n = fDocuments.size(); i < n; i++) {
                    DTClient client = (DTClient)fDocuments.get(i);
                    if (client != fLastSelectedDocument && client.getSelectionOrder() > selectionOrder) {
                        mostRecentClient = client;
                        selectionOrder = client.getSelectionOrder();
                    }
                }
                if (mostRecentClient != null) {
                    fTiledPane.add(mostRecentClient, DTLocation.create(1));
                }
            } else {
                int i = 0;
                // Clients before the last selected one are skipped while i is 0. For a bar A, B,
                // C, D, E with D last selected and 3 tiles: D goes to tile 0, E to tile 1, then
                // the wrap loop below puts A in tile 2.
                for (Iterator j = fDocumentBar.getClientIterator(); j.hasNext() && i < fTiledPane.getTileCount(); ) {
                    DTClient client = (DTClient)j.next();
                    if (i > 0 || client == fLastSelectedDocument) {	// start with the last selected, then the ones after it on the bar
                        fTiledPane.add(client, DTLocation.create(i++)); 
                    }
                }
                // Because there are more documents than tiles here, the wrap fills the remaining
                // tiles before it reaches the clients already placed.
                if (i < fTiledPane.getTileCount()) {	// fill the remaining tiles from the start of the bar
                    for (Iterator j = fDocumentBar.getClientIterator(); j.hasNext() && i < fTiledPane.getTileCount(); ) {
                        DTClient client = (DTClient)j.next();
                        fTiledPane.add(client, DTLocation.create(i++)); 
                    }
                }
            }
        } else {
            int i = 0;
            for (Iterator j = fDocumentBar.getClientIterator(); j.hasNext() && i < fTiledPane.getTileCount(); i++) {
                DTClient client = (DTClient)j.next();
                fTiledPane.add(client, DTLocation.create(i)); 
            }
        }
    }

    /**
     * The shorter forms default the remaining flags to true.
     */
    public void setSelected(boolean selected) {
        setSelected(selected, true);
    }

    void setSelected(boolean selected, boolean startTimer) {
        setSelected(selected, startTimer, true);
    }
    
    /**
     * Selecting makes sure some document here is selected, or else clears the desktop selection
     * and takes focus; startTimer gates the focus requests made here and is passed on to the
     * client. Deselecting deselects the last document only when ensureExtantSelectee is true. Item
     * listeners are told in every case.
     */
    void setSelected(boolean selected, boolean startTimer, boolean ensureExtantSelectee) {

        if (selected) {
            if (fArrangement == TILED) {
                // An empty selected tile takes priority over any document: the tiled pane may take
                // focus and no document is picked.
                int tile = fTiledPane.getSelectedTile();
                if (tile != -1) {
                    if (fTiledPane.getComponentInTile(tile) == null) {
                        if (startTimer) {
                            fTiledPane.requestFocus();
                        }
                        ensureExtantSelectee = false;
                    }
                }
            }
            // Nothing is changed while the last selected document is still selected. A most recent
            // document that is minimized is not chosen, so the selection is cleared instead.
            if (fLastSelectedDocument == null || !fLastSelectedDocument.isSelected()) {
                DTClient recentClient = ensureExtantSelectee ? getMostRecentlySelected() : null;
                if (recentClient != null && !recentClient.getLocation().isMinimized()) {
                    recentClient.setSelected(true, startTimer);
                } else {
                    getDesktop().getSelectionManager().clearSelection();
                    if (startTimer) {
                        requestFocus();
                    }
                }
            }
        } else if (ensureExtantSelectee && fLastSelectedDocument != null) {
            fLastSelectedDocument.setSelected(false);
        }
        
        // The event carries the container itself as the item, with SELECTED or DESELECTED from the
        // requested state, whether or not anything changed.
        if (fSelectionListener != null) {
            ItemEvent event = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, this, selected ? ItemEvent.SELECTED : ItemEvent.DESELECTED);
            fSelectionListener.itemStateChanged(event);
        }
    }

    /**
     * Focus goes to the last selected document while it is still selected, otherwise to the active
     * pane.
     */
    public void requestFocus() {
        if (fLastSelectedDocument != null && fLastSelectedDocument.isSelected()) {
            fLastSelectedDocument.requestFocus();
        } else {
            switch (fArrangement) {
            case MAXIMIZED:
                fMaximizedPane.requestFocus();
                break;
            case TILED:
                fTiledPane.requestFocus();
                break;
            case FLOATING:
                fFloatingPane.requestFocus();
                break;
            }
        }
    }

    /**
     * Same choice as requestFocus, returning the target's result, or false when no arrangement is
     * set.
     */
    public boolean requestFocusInWindow() {
        boolean result = false;
    
        if (fLastSelectedDocument != null && fLastSelectedDocument.isSelected()) {
            result = fLastSelectedDocument.requestFocusInWindow();
        } else {
            switch (fArrangement) {
            case MAXIMIZED:
                result = fMaximizedPane.requestFocusInWindow();
                break;
            case TILED:
                result = fTiledPane.requestFocusInWindow();
                break;
            case FLOATING:
                result = fFloatingPane.requestFocusInWindow();
                break;
            }
        }
    
        return result;
    }

    /**
     * Call this before docking saved documents and endRestore after; endRestore does nothing
     * unless beginRestore was called.
     */
    void beginRestore() {
        fRestoringDocuments = true;
    }

    boolean isRestoringDocuments() {
        return fRestoringDocuments;
    }

    void endRestore() {
        if (!fRestoringDocuments) {
            return;
        }
        fRestoringDocuments = false;

        DTClient client = getMostRecentlySelected();
        // Maximized: the most recent document is fronted. Tiled: each tile's most recent occupant
        // is fronted, completing the placement that add skipped while restoring.
        if (fArrangement == MAXIMIZED) {
            if (client != null) {
                toFront(client, false);
            }
        } else if (fArrangement == TILED) {
            for (int i = 0, n = fTiledPane.getTileCount(); i < n; i++) {
                client = fTiledPane.getMostRecentOccupant(i, null);
                if (client != null) {
                    fTiledPane.toFront(client, false);
                }
            }
        }
    }

    /**
     * The listener list is created on first registration; these methods synchronize on the
     * container.
     */
    synchronized void addArrangementListener(ArrangementListener listener) {
        if (fArrangementListeners == null) {
            fArrangementListeners = new ArrayList();
        }
        fArrangementListeners.add(listener);
    }

    synchronized void removeArrangementListener(ArrangementListener listener) {
        if (fArrangementListeners != null) {
            fArrangementListeners.remove(listener);
        }
    }

    /**
     * Listeners are called in registration order with the old and new codes; the old code is -1 on
     * the constructor's first call.
     */
    private synchronized void fireArrangementChange(int from, int to) {
        if (fArrangementListeners == null) {
            return;
        }
        for (int i = 0, n = fArrangementListeners.size(); i < n; i++) {
            ArrangementListener listener = (ArrangementListener)fArrangementListeners.get(i);
            listener.arrangementChanged(this, from, to);
        }
    }

    public void gridSizeChanged(MJTiledPane pane, Dimension oldSize, Dimension newSize) {
        // Shrinking the grid to a single tile turns the layout into maximized; other sizes only
        // refresh the arrangement actions.
        if (newSize.width == 1 && newSize.height == 1) {
            setArrangement(MAXIMIZED, null);
        } else {
            updateArrangementActions();
        }
    }

    public void tilesMerged(MJTiledPane pane, int tile1, int tile2) {
        // nothing to do
    }
    
    public void tileSplit(MJTiledPane pane, int tile1, int tile2) {
        // nothing to do
    }
    
    /**
     * Marks the action for the current arrangement as selected and clears the other four; before
     * any arrangement is set, none is selected.
     */
    public void updateArrangementActions() {
        
        // Find the action that matches the current arrangement:
        MJAbstractAction activeAction = null;
        switch (fArrangement) {
        case MAXIMIZED:
            activeAction = fMaximizeAction;
            break;
        case TILED:
            Dimension tileDimension = fTiledPane.getGridSize();
            // Within TILED, a 2 by 1 grid maps to the left/right split, 1 by 2 to the top/bottom
            // split, and any other size, such as 2 by 2, to the tile action.
            if (tileDimension.width == 2 && tileDimension.height == 1) {
                activeAction = fSplitEastWestAction;
            } else if (tileDimension.width == 1 && tileDimension.height == 2) {
                activeAction = fSplitNorthSouthAction;
            } else {
                activeAction = fTileAction;
            }
            break;
        case FLOATING:
            activeAction = fFloatAction;
            break;
        }
        
        // Use it to activate the correct action and unselect all other arrangement actions:
        for (int i = 0; i < fArrangementActions.length; i++) {
            fArrangementActions[i].setSelected(activeAction == fArrangementActions[i]);
        }
    }

    /**
     * The dimension picker is put into the menu each time it opens and taken out when it closes,
     * by TileMenuListener.
     */
    JMenu createTileMenu() {
        MJMenu menu = new MJMenu(fTileAction);
        menu.addMenuListener(new TileMenuListener());
        menu.setName("TileDocuments");
        return menu;
    }

    final TileAction getTileAction() {
        return fTileAction;
    }

    final Action getSplitEastWestAction() {
        return fSplitEastWestAction;
    }

    final Action getSplitNorthSouthAction() {
        return fSplitNorthSouthAction;
    }

    final Action getFloatAction() {
        return fFloatAction;
    }

    final Action getMaximizeAction() {
        return fMaximizeAction;
    }

    /**
     * Close-all, cascade, minimize-all, select and close-select actions are created on first
     * request; add and remove toggle only the first three, and only after they exist.
     */
    final Action getCloseAllAction() {
        if (fCloseAllAction == null) {
            fCloseAllAction = new CloseAllAction();
        }
        return fCloseAllAction;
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

    final Action getSelectAction() {
        if (fSelectAction == null) {
            fSelectAction = new SelectAction();
        }
        return fSelectAction;
    }

    /** Closes the selected document (the one selected last). */
    final Action getCloseSelectAction() {
        if (fCloseSelectAction == null) {
            fCloseSelectAction = new CloseSelectAction();
        }
        return fCloseSelectAction;
    }

    /**
     * The transaction covers all documents in bar order, not in the order they were added.
     */
    DTCloseTransaction getCloseAllTransaction() {
        List all = new ArrayList(fDocuments.size());
        for (Iterator i = fDocumentBar.getClientIterator(); i.hasNext(); ) {
            all.add(i.next());
        }
        return new DTCloseTransaction(all);
    }
    
    /**
     * A grouped container delegates to its group's undock action. Otherwise the groups on the bar
     * are copied to an array first, so the loop does not depend on the bar's iterator while the
     * undock actions run.
     */
    void undockAll() {
        if (fGroup != null) {
            Action action = fGroup.getUndockAction();
            action.actionPerformed(null);
            return;
        }
        if (isEmpty()) {
            return;
        }
        DTGroup groups[] = new DTGroup[fDocumentBar.getGroupCount()];
        Iterator i = fDocumentBar.getGroupIterator();
        for (int j = 0; j < groups.length && i.hasNext(); j++) {
            groups[j] = (DTGroup)i.next();
        }
        // The desktop is told it is undocking groups only when there are two or more; the flag is
        // cleared after the loop.
        if (groups.length > 1) {
            getDesktop().setUndockingGroups(true);
        }
        for (int j = 0; j < groups.length; j++) {
            Action action = groups[j].getUndockAction();
            action.actionPerformed(null);
        }
        getDesktop().setUndockingGroups(false);
    }

    /**
     * Switches to floating without re-adding documents when needed, resets the cascade, then
     * places every document in bar order with a null location, either adding it to the new pane or
     * moving it within the existing one.
     */
    void cascadeDocuments() { 
        boolean floated = false;
        if (fArrangement != FLOATING) {
            setArrangement(FLOATING, null, false);
            floated = true;
        }
        fFloatingPane.resetCascade();
        for (Iterator i = fDocumentBar.getClientIterator(); i.hasNext(); ) {
            DTClient client = (DTClient)i.next();
            if (floated) {
                fFloatingPane.add(client, null);
            } else {
                fFloatingPane.setLocation(client, null);
            }
        }
        fFloatingPane.revalidate();
        fFloatingPane.repaint();
    }

    /**
     * Each document's last floating location is reused and marked minimized, which changes that
     * same location object; documents without one get a new minimized location. Documents are
     * added if the pane was just switched to, or relocated otherwise.
     */
    void minimizeDocuments() {
        boolean floated = false;
        if (fArrangement != FLOATING) {
            setArrangement(FLOATING, null, false);
            floated = true;
        }
        for (int i = 0, n = fDocuments.size(); i < n; i++) {
            DTClient client = (DTClient)fDocuments.get(i);
            DTFloatingLocation location = client.getLastFloatingInLocation();
            if (location == null) {
                location = (DTFloatingLocation)DTLocation.createMinimized(false);
            } else { 			// reuse the last floating location, minimized
                location.setMinimized(true);
            }
            if (floated) {
                fFloatingPane.add(client, location);
            } else {
                fFloatingPane.setLocation(client, location);
            }
        }
    }

    /**
     * Does nothing when the position is unchanged. Otherwise the bar is taken out of the layout
     * and, unless hiding, re-added at the new edge with a matching orientation and border; the
     * matching bar action becomes the only selected one.
     */
    void setBarPosition(int barPosition) {
        if (barPosition != fDocumentBarPosition) {
            fDocumentBarPosition = barPosition;

            if (fDocumentBar.getParent() != null) {
                remove(fDocumentBar);
            }

            MJAbstractAction action = null;
            if (barPosition == HIDE_DOCUMENT_BAR) {
                action = fBarHideAction;
            } else {
                int orientation = orientationForPosition(barPosition);
                fDocumentBar.setOrientation(orientation);

                Border outerBorder = null;
                Border innerBorder = null;

                // Each edge gets a 1-pixel gap on the side facing the documents and a raised
                // bevel; west and east also get 4 pixels of inner padding on that side.
                switch (barPosition) {
                case SwingConstants.NORTH:
                    outerBorder = BorderFactory.createEmptyBorder(0, 0, 1, 0);
                    add(fDocumentBar, BorderLayout.NORTH);
                    action = fBarToNorthAction;
                    break;
                case SwingConstants.SOUTH:
                    outerBorder = BorderFactory.createEmptyBorder(1, 0, 0, 0);
                    add(fDocumentBar, BorderLayout.SOUTH);
                    action = fBarToSouthAction;
                    break;
                case SwingConstants.WEST:
                    outerBorder = BorderFactory.createEmptyBorder(0, 0, 0, 1);
                    innerBorder = BorderFactory.createEmptyBorder(0, 0, 0, 4);
                    add(fDocumentBar, BorderLayout.WEST);
                    action = fBarToWestAction;
                    break;
                case SwingConstants.EAST:
                    outerBorder = BorderFactory.createEmptyBorder(0, 1, 0, 0);
                    innerBorder = BorderFactory.createEmptyBorder(0, 4, 0, 0);
                    add(fDocumentBar, BorderLayout.EAST);
                    action = fBarToEastAction;
                    break;
                }
                Border border = BorderFactory.createCompoundBorder(outerBorder, DTDocumentBar.NARROW_RAISED_BEVEL);
                if (innerBorder != null) {
                    border = BorderFactory.createCompoundBorder(border, innerBorder);
                }
                fDocumentBar.setBorder(border);

                fDocumentBar.setVisible(documentBarShouldBeVisible());
            }

            action.setSelected(true);
            for (int i = 0; i < fBarActions.length; i++) {
                if (fBarActions[i] != action) {
                    fBarActions[i].setSelected(false);
                }
            }

            revalidate();
            repaint();
        }
    }

    int getBarPosition() {
        return fDocumentBarPosition;	// may be HIDE_DOCUMENT_BAR
    }

    /**
     * True when the bar has entries and either there is no group, the layout is floating, or more
     * than one document is docked. A grouped container with one maximized document therefore hides
     * its bar.
     */
    boolean documentBarShouldBeVisible() {
        return !fDocumentBar.isEmpty() && (fGroup == null || fArrangement == FLOATING || fDocuments.size() > 1);
    }

    /**
     * An empty rectangle when hidden; otherwise the bar's bounds within this container.
     */
    Rectangle getBarBounds() {
        if (fDocumentBarPosition == HIDE_DOCUMENT_BAR) {
	    return new Rectangle();
        }
        return fDocumentBar.getBounds();
    }

    /**
     * Adds the visible bar's thickness to the container's insets on the bar's side: with insets of
     * 2 and a 22-pixel-high south bar, bottom becomes 24.
     */
    Insets getBarInsets() {
        Insets barInsets = getInsets();
        if (fDocumentBar.isVisible()) {
            switch (fDocumentBarPosition) {
            case SwingConstants.NORTH:
                barInsets.top += fDocumentBar.getHeight();
                break;
            case SwingConstants.SOUTH:
                barInsets.bottom += fDocumentBar.getHeight();
                break;
            case SwingConstants.WEST:
                barInsets.left += fDocumentBar.getWidth();
                break;
            case SwingConstants.EAST:
                barInsets.right += fDocumentBar.getWidth();
                break;
            }
        }
        return barInsets;
    }

    /**
     * North and south give HORIZONTAL; every other value, including HIDE_DOCUMENT_BAR, gives
     * VERTICAL.
     */
    int orientationForPosition(int position) {
        int orientation = SwingConstants.VERTICAL;
        switch (position) {
        case SwingConstants.SOUTH:
        case SwingConstants.NORTH:
            orientation = SwingConstants.HORIZONTAL;
            break;
        }
        return orientation;
    }

    final Action getBarToNorthAction() {
        return fBarToNorthAction;
    }

    final Action getBarToSouthAction() {
        return fBarToSouthAction;
    }

    final Action getBarToEastAction() {
        return fBarToEastAction;
    }

    final Action getBarToWestAction() {
        return fBarToWestAction;
    }

    final Action getBarHideAction() {
        return fBarHideAction;
    }

    /**
     * Returns the localized menu label for a bar position, or null for any other value.
     */
    static String labelForPosition(int position) {
        String result = null;
        switch (position) {
        case SwingConstants.NORTH:
            result = Desktop.sRes.getString("menuitem.North");
            break;
        case SwingConstants.SOUTH:
            result = Desktop.sRes.getString("menuitem.South");
            break;
        case SwingConstants.EAST:
            result = Desktop.sRes.getString("menuitem.East");
            break;
        case SwingConstants.WEST:
            result = Desktop.sRes.getString("menuitem.West");
            break;
        case HIDE_DOCUMENT_BAR:
            result = Desktop.sRes.getString("menuitem.Hide");
            break;
        }
        return result;
    }

    /**
     * The dragger installs itself on source and stays there until the mouse is released.
     */
    void startBarDrag(Component source) {
        new BarDragger(source);
    }

    /**
     * Keeps only the first listener; while one is stored, later calls are ignored. The listener is
     * added to each existing pane and to the bar, and a TooManyListenersException only prints a
     * stack trace.
     */
    void addDropTargetListener(DropTargetListener listener) {
        if (fDropTargetListener == null) {	// only a single listener is kept
            fDropTargetListener = listener;
            if (fMaximizedPane != null) {
                try {
                    fMaximizedPane.addDropTargetListener(listener);
                } catch (java.util.TooManyListenersException toolate) {
		    toolate.printStackTrace();
                }
            }
            if (fTiledPane != null) {
                try {
                    fTiledPane.addDropTargetListener(listener);
                } catch (java.util.TooManyListenersException toolate) {
		    toolate.printStackTrace();
                }
            }
            if (fFloatingPane != null) {
                try {
                    fFloatingPane.addDropTargetListener(listener);
                } catch (java.util.TooManyListenersException toolate) {
		    toolate.printStackTrace();
                }
            }
            if (fDocumentBar != null) {
                try {
                    fDocumentBar.addDropTargetListener(listener);
                } catch (java.util.TooManyListenersException toolate) {
		    toolate.printStackTrace();
                }
            }
        }
    }

    /**
     * Removes the given listener from every existing pane and the bar, and forgets the stored one
     * whichever listener is passed.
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
            if (fDocumentBar != null) {
                fDocumentBar.removeDropTargetListener(listener);
            }
            fDropTargetListener = null;
        }
    }

    /**
     * Stores the listener and adds it to each existing pane; panes created later get it in
     * setArrangement.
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
     * The stored listener is cleared only when it is the one being removed.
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
     * Drops are taken by the active pane, so its drop target is reported as this container's.
     */
    public DropTarget getDropTarget() {
        switch (fArrangement) {
        case MAXIMIZED:
            return fMaximizedPane.getDropTarget();
        case TILED:
            return fTiledPane.getDropTarget();
        case FLOATING:
            return fFloatingPane.getDropTarget();
        default:
            return null;
        }
    }

    /**
     * The dragger stays installed on source until release, moving the document to wherever it is
     * dropped.
     */
    void startClientDrag(DTClient client, Component source) {
        new DocumentDragger(client, source);
    }

    /**
     * Only a "Client Selected" event with a true value acts: a maximized container fronts the
     * client if it is not already shown, then records it as last selected, selects the container
     * without a focus request, and updates the bar.
     */
    public void propertyChange(PropertyChangeEvent event) {

        if (event.getPropertyName() == "Client Selected") { 
            DTClient client = (DTClient)event.getSource();
            if (((Boolean)event.getNewValue()).booleanValue()) {
                if (fArrangement == MAXIMIZED) {
                    if (fMaximizedPane.getMaximizedDocument() != client) {
                        toFront(client, false);
                    }
                }
                fLastSelectedDocument = client;
                setSelected(true, false);
                fDocumentBar.clientSelected(client);
            }
        }
    }

    /**
     * The document on top in the active pane, or null with no arrangement.
     */
    DTClient getTopDocument() {
        switch (fArrangement) {
        case MAXIMIZED:
            return fMaximizedPane.getMaximizedDocument();
        case TILED:
            return fTiledPane.getClientInSelectedTile();
        case FLOATING:
            return fFloatingPane.getTopMost();
        }
        return null;
    }

    /**
     * Returns fLastSelectedDocument when set, even if it is no longer selected; otherwise the
     * document with the highest selection order (the first one on ties), or null when empty.
     */
    DTClient getMostRecentlySelected() {

        if (fLastSelectedDocument != null) {
            return fLastSelectedDocument;
        }

        DTClient result = null;
        int selectionOrder = -1;

        for (int i = 0, n = fDocuments.size(); i < n; i++) {
            DTClient client = (DTClient)fDocuments.get(i);
            if (client.getSelectionOrder() > selectionOrder) {
                result = client;
                selectionOrder = client.getSelectionOrder();
            }
        }

        return result;
    }
    Iterator getGroupIterator() {
	return fDocumentBar.getGroupIterator();
    }

    /**
     * The picker is told how many documents there are. A 1 by 1 pick switches to maximized and any
     * other size to tiled with that grid, after which the focus owner saved by showPicker gets
     * focus back.
     */
    private MJDimensionPicker createDimensionPicker() {
        MJDimensionPicker picker = new MJDimensionPicker();
        picker.setOccupancy(fDocuments.size());
        picker.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                MJDimensionPicker picker = (MJDimensionPicker)event.getSource();
                Dimension gridSize = picker.getSelectedSize();
                if (gridSize.width == 1 && gridSize.height == 1) {
                    setArrangement(MAXIMIZED, null);
                } else {
                    setArrangement(TILED, gridSize);
                }
                if (fFocusOwnerBeforePicker != null) {
                    fFocusOwnerBeforePicker.requestFocus();
                    fFocusOwnerBeforePicker = null;
                }
            }
        });
        return picker;
    }

    /**
     * Pre-selection notice from a client, which must be the event source; when tiled, that
     * client's tile is brought forward without counting as a genuine request.
     */
    public void actionPerformed(ActionEvent event) {
        if (fArrangement == TILED) {
            DTClient client = (DTClient)event.getSource();
            fTiledPane.toFront(client, false);
        }
    }

    /**
     * A snapshot of the current settings, to pass back to the constructor or to stateToXML.
     */
    Object getState() {
        return new State(this);
    }

    static Element stateToXML(Object state, Document document) {
        return ((State)state).toXML(document);
    }

    /**
     * Throws DataFormatException for unrecognized attribute values or a tiled layout without a
     * Tiles child.
     */
    static Object stateFromXML(SimpleElement element) throws DataFormatException {
        return new State(element);
    }

    /**
     * Plain holder of saved settings, built from a live container or from a DocumentArea XML
     * element and written back by toXML.
     */
    private static class State {

        boolean fWasShowing;
        boolean fWasEmpty;
        int fArrangement;
        int fDocumentBarPosition;
        int fMaxDocumentBarWidth;
        /**
         * Set only for a tiled arrangement; opaque here and handled by DTTiledPane.
         */
        Object fTiledState;

        State(DTDocumentContainer source) {
            // The showing and empty flags come from the last saveShowingAndEmpty or from restored
            // values, not from the current display.
            fArrangement = source.fArrangement;
            fWasEmpty = source.fWasEmpty;
            fWasShowing = source.fWasShowing;
            fDocumentBarPosition = source.fDocumentBarPosition;
            fMaxDocumentBarWidth = source.fDocumentBar.getMaxWidth();
            if (fArrangement == TILED) {
                fTiledState = source.fTiledPane.getState();
            }
        }

        /**
         * The element must be a DocumentArea element. Missing or empty Arrangement and Bar
         * attributes give maximized and the default south bar; an unknown value throws
         * DataFormatException.
         */
        State(SimpleElement element) throws DataFormatException {

            Assert._assert(DOCUMENT_AREA_TAG.equals(element.getTagName()));

            // Only "yes", in any case, counts as true; anything else, including a missing
            // attribute, is false.
            fWasShowing = YES_VALUE.equalsIgnoreCase(element.getAttribute(SHOWING_ATTRIBUTE));
            fWasEmpty = YES_VALUE.equalsIgnoreCase(element.getAttribute(EMPTY_ATTRIBUTE));

            String attribute = element.getAttribute(ARRANGEMENT_ATTRIBUTE);
            if (MAXIMIZED_VALUE.equalsIgnoreCase(attribute)) {
                fArrangement = MAXIMIZED;
            } else if (TILED_VALUE.equalsIgnoreCase(attribute)) {
                fArrangement = TILED;
            } else if (FLOATING_VALUE.equalsIgnoreCase(attribute)) {
                fArrangement = FLOATING;
            } else if (attribute == null || attribute.length() == 0){
                fArrangement = MAXIMIZED;
            } else {
                throw new DataFormatException("Unrecognized Arrangement: " + attribute);
            }

            attribute = element.getAttribute(BAR_ATTRIBUTE);
            if (TOP_VALUE.equalsIgnoreCase(attribute)) {
                fDocumentBarPosition = SwingConstants.NORTH;
            } else if (BOTTOM_VALUE.equalsIgnoreCase(attribute)) {
                fDocumentBarPosition = SwingConstants.SOUTH;
            } else if (LEFT_VALUE.equalsIgnoreCase(attribute)) {
                fDocumentBarPosition = SwingConstants.WEST;
            } else if (RIGHT_VALUE.equalsIgnoreCase(attribute)) {
                fDocumentBarPosition = SwingConstants.EAST;
            } else if (HIDE_VALUE.equalsIgnoreCase(attribute)) {
                fDocumentBarPosition = HIDE_DOCUMENT_BAR;
            } else if (attribute == null || attribute.length() == 0) {
                fDocumentBarPosition = DEFAULT_DOCUMENT_BAR_POSITION;
            } else {
                throw new DataFormatException("Unrecognized Bar: " + attribute);
            }

            // A missing MaxBarWidth leaves the width at 0, which the container constructor
            // replaces with the screen-based limit; a non-integer value throws
            // DataFormatException.
            attribute = element.getAttribute(MAX_BAR_WIDTH_ATTRIBUTE);
            if (attribute != null && attribute.length() > 0) {
                try {
                    fMaxDocumentBarWidth = Integer.parseInt(attribute);
                } catch (NumberFormatException nfe) {
                    throw new DataFormatException("Invalid MaxBarWidth: " + attribute);
                }
            }

            // A tiled layout requires at least one Tiles child element; the first one is parsed by
            // DTTiledPane.
            if (fArrangement == TILED) {
                SimpleNodeList tilesElements = element.getChildrenByTagName("Tiles");
                if (tilesElements.getLength() < 1) {
                    throw new DataFormatException("Missing Tiles");
                }
                SimpleElement tilesElement = (SimpleElement)tilesElements.item(0);
                fTiledState = DTTiledPane.stateFromXML(tilesElement);
            }
        }

        /**
         * Writes every attribute, including MaxBarWidth; the Tiles child is appended only when
         * tiled state was captured.
         */
        public Element toXML(Document document) {

            Element areaElement = document.createElement(DOCUMENT_AREA_TAG);

            areaElement.setAttribute(SHOWING_ATTRIBUTE, fWasShowing ? YES_VALUE : NO_VALUE);
            areaElement.setAttribute(EMPTY_ATTRIBUTE, fWasEmpty ? YES_VALUE : NO_VALUE);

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
            areaElement.setAttribute(ARRANGEMENT_ATTRIBUTE, arrangement);

            String barPosition = null;
            switch (fDocumentBarPosition) {
            case HIDE_DOCUMENT_BAR:
                barPosition = HIDE_VALUE;
                break;
            case SwingConstants.NORTH:
                barPosition = TOP_VALUE;
                break;
            case SwingConstants.SOUTH:
                barPosition = BOTTOM_VALUE;
                break;
            case SwingConstants.WEST:
                barPosition = LEFT_VALUE;
                break;
            case SwingConstants.EAST:
                barPosition = RIGHT_VALUE;
                break;
            }
            areaElement.setAttribute(BAR_ATTRIBUTE, barPosition);

            areaElement.setAttribute(MAX_BAR_WIDTH_ATTRIBUTE, Integer.toString(fMaxDocumentBarWidth));

            if (fTiledState != null) {
                areaElement.appendChild(DTTiledPane.stateToXML(fTiledState, document));
            }

            return areaElement;
        }
    }

    /**
     * Decides what dragging a document title bar carries and hands it to the enclosing nesting
     * container.
     */
    private static class TitleDragDetector extends DTDragDetector {

        /**
         * The event source must be a DTTitleBar. The load is the enclosing container's group when
         * it has one, otherwise the container itself, or null when the bar is not inside a
         * document container.
         */
        protected Object getLoad(MouseEvent event) {

            DTTitleBar bar = (DTTitleBar)event.getSource();
            DTDocumentContainer container = (DTDocumentContainer)SwingUtilities.getAncestorOfClass(DTDocumentContainer.class, bar);

            Object result = container;
            if (container != null && container.getGroup() != null) {
                result = container.getGroup();
            }

            return result;
        }

        protected void startDrag(MouseEvent event) {

            if (fLoad == null) {	// not draggable?
                return;
            }

            super.startDrag(event);

            // After the base drag starts, the nesting container above the source, if any, is told
            // to start dragging the load.
            Component source = (Component)event.getSource();
            DTNestingContainer nester = (DTNestingContainer)SwingUtilities.getAncestorOfClass(DTNestingContainer.class, source);
            if (nester != null) {
                nester.startDrag(fLoad, source);
            }
        }
    }

    /**
     * Installed on the maximized and tiled panes: pressing on one of them directly selects the
     * container, asking for focus except when floating.
     */
    class BackgroundMouseListener extends MouseAdapter {

        public void mousePressed(MouseEvent event) {
            setSelected(true, fArrangement != FLOATING);
        }
    }

    /**
     * Tracks one document drag from construction until mouse release, showing a drop outline and
     * hint for the current target and dropping there on release.
     */
    class DocumentDragger extends MouseInputAdapter {

        DTFrame fFrame;
        DTClient fDocument;
        DTDropTarget fTarget;  // the current target
        DTDropTarget fExternalTarget;
        DTLocation fDropLocation;
        DTLocation fPreviousLocation;
        Cursor fSaveCursor;
        
        DocumentDragger(DTClient document, Component source) {
            fDocument = document;
     	    // Drag hints are shown in the frame found from the source; the source's cursor is
     	    // saved so it can be restored afterwards.
     	    fFrame = (DTFrame)MJFrame.getFrame(source);
            fSaveCursor = source.getCursor();
            source.addMouseListener(this);
            source.addMouseMotionListener(this);
        }

        public void mouseDragged(MouseEvent event) {
            Component source = (Component)event.getSource();
            Point point = event.getPoint();
            Container parent = getParent();	 // points are relative to the parent of this container
            Point converted = SwingUtilities.convertPoint(source, point, parent);

            DTDropTarget previousTarget = fTarget;
            fTarget = null;
            // Inside this container, the active pane is the target. Outside the parent's bounds,
            // an external target is used if the document allows undocking, created once per drag;
            // a point inside the parent but outside this container has no target.
            if (getBounds().contains(converted)) {
                switch (fArrangement) {
                case MAXIMIZED:
                    fTarget = fMaximizedPane;
                    break;
                case TILED:
                    fTarget = fTiledPane;
                    break;
                case FLOATING:
                    fTarget = fFloatingPane;
                    break;
                }
            } else if (fDocument.permitUserUndock() && 
                       (converted.x < 0 || converted.y < 0 || converted.x > parent.getWidth() || converted.y > parent.getHeight())) {
                if (fExternalTarget == null) {
                    fExternalTarget = new DTExternalTarget(getDesktop(), fDocument);
                }
                fTarget = fExternalTarget;
            }

            // With no target, the no-drop cursor is shown and, if an outline was drawn,
            // drawDropOutline is called on that location once more and the hint asks to move
            // elsewhere.
            if (fTarget == null) {
                source.setCursor(DragSource.DefaultMoveNoDrop);
                if (previousTarget != null && fDropLocation != null) {
                    previousTarget.drawDropOutline(fDropLocation);
                    DTDragUtilities.showHint(fFrame, Desktop.sRes.getString("status.MoveDocumentElsewhere"));
                    fDropLocation = null;
                }
            } else {
                source.setCursor(fSaveCursor);
                if (fTarget instanceof Component) {
                    // Component targets get the point in their own coordinates; other targets get
                    // it in screen coordinates.
                    converted = SwingUtilities.convertPoint(parent, converted, (Component)fTarget);
                } else {
                    SwingUtilities.convertPointToScreen(converted, parent);
                }
                // The two location objects are swapped, so the one from two moves ago is passed to
                // getDropLocation as its last argument and the current one becomes the previous
                // one.
                DTLocation saveLocation = fPreviousLocation; 
                fPreviousLocation = fDropLocation;
                fDropLocation = saveLocation;
                fDropLocation = fTarget.getDropLocation(fDocument, converted.x, converted.y, fDropLocation);
                // Outlines and hint are redrawn only when the location changed, checked by
                // identity and then by equals.
                if (fPreviousLocation != fDropLocation && (fDropLocation == null || !fDropLocation.equals(fPreviousLocation))) {
                    if (previousTarget != null) {
                        previousTarget.drawDropOutline(fPreviousLocation);
                    }
                    fTarget.drawDropOutline(fDropLocation);
                    String hint = fTarget.getDropHint(fDocument, fDropLocation);
                    DTDragUtilities.showHint(fFrame, hint);
                }
            }
        }

        /**
         * A popup trigger neither ends the drag nor drops; any other release removes the
         * listeners, drops at the last location if there is a target and location, restores the
         * cursor and clears the hint.
         */
        public void mouseReleased(MouseEvent event) {
            if (event.isPopupTrigger() || MJUtilities.isPopupSuccesor(event)) {
                return;
            }

            Component source = (Component)event.getSource();
            source.removeMouseListener(this);
            source.removeMouseMotionListener(this);

            if (fTarget != null && fDropLocation != null) {
                fTarget.drawDropOutline(fDropLocation);
                fTarget.drop(fDocument, fDropLocation);
            }
            source.setCursor(fSaveCursor);
            DTDragUtilities.showHint(fFrame, null);
        }
    }

    /**
     * Moves the bar live while dragging, to whichever edge region holds the pointer, until the
     * mouse is released.
     */
    class BarDragger extends MouseInputAdapter {

        BarDragger(Component source) {
            source.addMouseListener(this);
            source.addMouseMotionListener(this);
        }

        public void mouseDragged(MouseEvent event) {

            Component source = (Component)event.getSource();
            Point point = event.getPoint();
            point = SwingUtilities.convertPoint(source, point, DTDocumentContainer.this);
            int position = getBarPosition(point);
            if (position != fDocumentBarPosition) {
                setBarPosition(position);
            }
        }

        public void mouseReleased(MouseEvent event) {
            if (event.isPopupTrigger() || MJUtilities.isPopupSuccesor(event)) {
                return;
            }

            Component source = (Component)event.getSource();
            source.removeMouseListener(this);
            source.removeMouseMotionListener(this);
        }

        int getBarPosition(Point point) {

            int thisHeight = getHeight();
            int thisWidth = getWidth();

            // Comparing x*H with y*W compares x/W with y/H without dividing. north is true
            // above-right of the top-left to bottom-right diagonal, and south is true above-left
            // of the other diagonal, so the four triangles give the four edges.
            int eastComponent = point.x * thisHeight;
            int southComponent = point.y * thisWidth;

            // Split the container along both diagonals:
            boolean north = eastComponent > southComponent;
            boolean south = eastComponent < (thisHeight * thisWidth - southComponent);
            // For a 400 by 200 container, point (200, 20) gives 40000 against 8000 and 40000 <
            // 72000, so NORTH; point (380, 100) gives 76000 against 40000 and 76000 is not below
            // 40000, so EAST.
            return north ? (south ? SwingConstants.NORTH : SwingConstants.EAST) :
		           (south ? SwingConstants.WEST : SwingConstants.SOUTH);
        }
    }

    /**
     * Puts a fresh dimension picker into the tile menu each time it opens and takes it out when
     * the menu closes or is canceled.
     */
    class TileMenuListener implements MenuListener {

        MJDimensionPicker fPicker;
        Dimension fSize;

        public void menuSelected(MenuEvent event) {
            JMenu menu = (JMenu)event.getSource();
            if (fPicker == null) {
                fPicker = createDimensionPicker();
                fPicker.setAutoGrowEnabled(true);
                // The popup size is recorded as the picker's preferred size plus the popup insets;
                // on close the popup is set back to that size.
                fSize = fPicker.getPreferredSize();
                Insets menuInsets = menu.getPopupMenu().getInsets();
                fSize.width += menuInsets.left + menuInsets.right;
                fSize.height += menuInsets.top + menuInsets.bottom;
                menu.add(fPicker);
                fPicker.setInvokingMenu(menu);
            }
        }

        public void menuDeselected(MenuEvent event) {
            JMenu menu = (JMenu)event.getSource();
            if (fPicker != null) {
                fPicker.setInvokingMenu(null);
                menu.remove(fPicker);
                menu.getPopupMenu().setSize(fSize);
                fPicker = null;
            }
        }

        public void menuCanceled(MenuEvent event) {
            menuDeselected(event);
        }
    }
    
    /**
     * The tile action opens a grid-size picker rather than choosing a layout directly.
     */
    class TileAction extends MJAbstractAction {

        public TileAction() {
            super(Desktop.sRes.getString("action.Tile"), new ImageIcon(DTDocumentContainer.class.getResource("resources/tile.gif")));
            setComponentName("TileDocuments");
            DTMenuMergeTag.TILE.setTag(this);
        }

        public void actionPerformed(ActionEvent event) {
            // The picker opens only for a combo-box source or through buttonPressed; other sources
            // do nothing here.
            if (event.getSource() instanceof javax.swing.JComboBox ) {
                showPicker((Component)event.getSource());
            }
        }

        void buttonPressed(Component source) {
            showPicker(source);
        }

        /**
         * The window's focus owner is saved before the picker opens below the source; source must
         * be inside a window.
         */
        void showPicker(Component source) {

            Window window = SwingUtilities.windowForComponent(source);
            fFocusOwnerBeforePicker = window.getFocusOwner();

            MJDimensionPicker picker = createDimensionPicker();
            picker.setAutoGrowEnabled(true);
            picker.show(source, 0, source.getHeight());
            // On any hierarchy change of the picker, the arrangement actions are refreshed and the
            // saved focus owner, if still set, gets focus back.
            picker.addHierarchyListener(new HierarchyListener() {
                public void hierarchyChanged(HierarchyEvent event) {
                    updateArrangementActions();
                    if (fFocusOwnerBeforePicker != null) {
                        fFocusOwnerBeforePicker.requestFocus();
                        fFocusOwnerBeforePicker = null;
                    }
                }
            });
        }
    }

    class SplitEastWestAction extends MJAbstractAction {

        public SplitEastWestAction() {
            super(Desktop.sRes.getString("action.SplitEastWest"), new ImageIcon(DTDocumentContainer.class.getResource("resources/spliteastwest.gif")));
            setComponentName("SplitLeftRight");
            DTMenuMergeTag.LEFT_RIGHT_SPLIT.setTag(this);
        }

        public void actionPerformed(ActionEvent event) {
            // changedByUser false means choosing this split when the grid already has two tiles
            // leaves documents where they are.
            setArrangement(TILED, new Dimension(2, 1), true, false);
        }
    }

    class SplitNorthSouthAction extends MJAbstractAction {

        public SplitNorthSouthAction() {
            super(Desktop.sRes.getString("action.SplitNorthSouth"), new ImageIcon(DTDocumentContainer.class.getResource("resources/splitnorthsouth.gif")));
            setComponentName("SplitTopBottom");
            DTMenuMergeTag.TOP_BOTTOM_SPLIT.setTag(this);
        }

        public void actionPerformed(ActionEvent event) {
            setArrangement(TILED, new Dimension(1, 2), true, false);
        }
    }

    class FloatAction extends MJAbstractAction {

        public FloatAction() {
            super(Desktop.sRes.getString("action.Float"), new ImageIcon(DTDocumentContainer.class.getResource("resources/float.gif")));
            setComponentName("Float");
            DTMenuMergeTag.FLOAT.setTag(this);
            // A grouped container starts the float action enabled only if the group allows
            // floating; setFloatingEnabled updates it later.
            if (fGroup != null) {
                setEnabled(fGroup.isFloatingEnabled());
            }
        }

        public void actionPerformed(ActionEvent event) {
            setArrangement(FLOATING, null);
        }
    }

    class MaximizeAction extends MJAbstractAction {

        public MaximizeAction() {
            super(Desktop.sRes.getString("action.Maximize"), new ImageIcon(DTDocumentContainer.class.getResource("resources/mdimax.gif")));
            setComponentName("Maximize");
            DTMenuMergeTag.MAXIMIZE.setTag(this);
        }

        public void actionPerformed(ActionEvent event) {
            setArrangement(MAXIMIZED, null);
        }
    }

    class CloseSelectAction extends MJAbstractAction {

        public CloseSelectAction() {
            super(Desktop.sRes.getString("action.CloseDocument"));
            setComponentName("CloseDocument");
        }

        /**
         * Closes only the most recent document, as a one-document close transaction; nothing
         * happens when the container is empty.
         */
        public void actionPerformed(ActionEvent event) {
            DTClient selected = getMostRecentlySelected();
            if (selected != null) {
                List one = new ArrayList(1);
                one.add(selected);
                new DTCloseTransaction(one).start();
            }
        }
    }

    class CloseAllAction extends MJAbstractAction {

        public CloseAllAction() {
            super(Desktop.sRes.getString("action.CloseDocuments"));
            // A group title picks the label template by its last letter: a title ending in "s"
            // uses "CloseThese", others use "CloseTheseDocuments", and MessageFormat inserts the
            // title. The action is enabled only while documents are docked.
            if (fGroup != null && fGroup.getTitle() != null) {
            	String groupTitle = fGroup.getTitle();
            	Object[] messageArgs = {groupTitle};
            	String template;
            	int lastCharPos = groupTitle.length() - 1;
            	if (groupTitle.charAt(lastCharPos) == 's') {
            		template = Desktop.sRes.getString("action.CloseThese");
            	} else {
            		template = Desktop.sRes.getString("action.CloseTheseDocuments");
            	}
            	setName(MessageFormat.format(template, messageArgs));
            }
            setComponentName("CloseDocuments");
            DTMenuMergeTag.CLOSE.setTag(this);
            setEnabled(!isEmpty());
        }

        public void actionPerformed(ActionEvent event) {
            getCloseAllTransaction().start();
        }
    }

    class CascadeAction extends MJAbstractAction {

        public CascadeAction() {
            super(Desktop.sRes.getString("action.Cascade"));
            // Same naming rule as the close-all action, using the cascade templates.
            if (fGroup != null && fGroup.getTitle() != null) {
                String groupTitle = fGroup.getTitle();
                Object[] messageArgs = {groupTitle};
                String template;
                int lastCharPos = groupTitle.length() - 1;
                if (groupTitle.charAt(lastCharPos) == 's') {
                    template = Desktop.sRes.getString("action.CascadeThese");
                } else {
                    template = Desktop.sRes.getString("action.CascadeTheseDocuments");
                }
                setName(MessageFormat.format(template, messageArgs));
            }
            setComponentName("Cascade");
            DTMenuMergeTag.CASCADE.setTag(this);
            setEnabled(!isEmpty());
        }

        public void actionPerformed(ActionEvent event) {
            cascadeDocuments();
        }
    }

    class MinimizeAllAction extends MJAbstractAction {

        public MinimizeAllAction() {
            super(Desktop.sRes.getString("action.MinimizeAll"));
            // Same naming rule as the close-all action, using the minimize templates.
            if (fGroup != null && fGroup.getTitle() != null) {
                String groupTitle = fGroup.getTitle();
                Object[] messageArgs = {groupTitle};
                String template;
                int lastCharPos = groupTitle.length() - 1;
                if (groupTitle.charAt(lastCharPos) == 's') {
                    template = Desktop.sRes.getString("action.MinimizeThese");
                } else {
                    template = Desktop.sRes.getString("action.MinimizeTheseDocuments");
                }
                setName(MessageFormat.format(template, messageArgs));
            }
            setComponentName("MinimizeAll");
            DTMenuMergeTag.MINIMIZE.setTag(this);
            setEnabled(!isEmpty());
        }

        public void actionPerformed(ActionEvent event) {
            minimizeDocuments();
        }
    }

    private class MoveBarAction extends MJAbstractAction {

        int fPosition;

        /**
         * Selected at creation only if it matches the current bar position; its component name is
         * "Bar" followed by its label.
         */
        public MoveBarAction(int position) {
            super(labelForPosition(position));
            fPosition = position;
            setSelected(position == getBarPosition());
            setComponentName("Bar" + getName());
        }

        public void actionPerformed(ActionEvent event) {
            setBarPosition(fPosition);
        }
    }

    class SelectAction extends MJAbstractAction {

        public SelectAction() {
            // The "&9" label prefix goes with the menu-shortcut+9 accelerator, both for selecting
            // the whole document area.
            super("&9 " + Desktop.sRes.getString("title.Documents"));
            setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_9, MJAbstractAction.MENU_SHORTCUT_KEY_MASK));
            setComponentName("SelectDocuments");
        }

        public void actionPerformed(ActionEvent event) {
            DTDocumentContainer.this.setSelected(true);
        }
    }
    
    class NextDocumentAction extends MJAbstractAction {

        /**
         * Walks the bar to the selected client, remembering the first. The client after it is
         * selected; if the selected one was last, or none was selected, an enclosing tabbed pane
         * moves to its next tab and fronts the first client here, and otherwise the first client
         * is selected.
         */
        public void actionPerformed(ActionEvent event) {
        
            DTClient first = null;
            Iterator i = fDocumentBar.getClientIterator();
            while (i.hasNext()) {
                DTClient client = (DTClient)i.next();
                if (first == null) {
                    first = client;
                }
                if (client.isSelected()) {
                    break;
                }
            }
            
            DTSelectable selectable = null;
            if (i.hasNext()) {
                selectable = (DTSelectable)i.next();
            } else {
                DTTabbedPane tabbedPane = (DTTabbedPane)SwingUtilities.getAncestorOfClass(DTTabbedPane.class, DTDocumentContainer.this);
                if (tabbedPane != null) {   // Handle cross-tab selection.
                    tabbedPane.selectNextTab();
                    toFront(first, false);
                } else {
                    selectable = first;
                }
            }
            
            if (selectable != null) {
                selectable.setSelected(true);
            }
        }
    }
    
    class PreviousDocumentAction extends MJAbstractAction {
    	
    	/**
    	 * Finds the client before the selected one in bar order; if nothing is selected, the loop
    	 * ends with the last client as the choice. If the selected one is first, the rest of the
    	 * bar is read to find the last client, which an enclosing tabbed pane fronts after moving
    	 * to its previous tab, or which is selected otherwise.
    	 */
    	public void actionPerformed(ActionEvent event) {
    		        
            DTClient last = null;
            DTSelectable selectable = null;
            Iterator i = fDocumentBar.getClientIterator();
            while (i.hasNext()) {
                DTClient client = (DTClient)i.next();
                last = client;
                if (client.isSelected()) {
                    break;
                }
                selectable = client;
            }
            
            if (selectable == null) {
                while (i.hasNext()) {
                    last = (DTClient)i.next();
                }
                DTTabbedPane tabbedPane = (DTTabbedPane)SwingUtilities.getAncestorOfClass(DTTabbedPane.class, DTDocumentContainer.this);
                if (tabbedPane != null) {   // Handle cross-tab selection.
                    tabbedPane.selectPreviousTab();
                    toFront(last, false);
                } else {
                    selectable = last;
                }
            }
            
            if (selectable != null) {
                selectable.setSelected(true);
            }
        }
    }

    /**
     * Told by fireArrangementChange each time the arrangement switches, with the previous and new
     * codes.
     */
    interface ArrangementListener {

        abstract void arrangementChanged(DTDocumentContainer source, int oldArrangement, int newArrangement);
    }

    /**
     * ControlKeyOverride: this container takes control keys meant for it.
     */
    public boolean wantKey(javax.swing.KeyStroke keyStroke, java.awt.Component component) {
        return true;
    }
}
