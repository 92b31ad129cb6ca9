package com.mathworks.widgets.desk;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJLayeredPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJRadioButtonMenuItem;
import com.mathworks.mwswing.MJWindow;
import com.mathworks.mwswing.MouseInputLatch;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.SimpleNodeList;
import com.mathworks.util.PlatformInfo;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.zip.DataFormatException;

import javax.swing.Icon;
import javax.swing.JLayeredPane;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JWindow;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Panel where edge occupants may be docked. It contains a container that fills the rectangle left
 * over on its edges, and then places an optional DTComponentBar in each of four edges. For heavyweight clients, 
 * the bars are wrapped in heavyweight Panels. 
 * The bars contain buttons which when clicked briefly unfurl their occupant within the box the buttons occupy, 
 * then furl it when they are unchecked or when the mouse leaves the region of the container.
 * 
 */
class DTBorderContainer extends MJPanel implements DTContainer, PropertyChangeListener, DTDropTarget, DTComponentBar.DragOffListener {
    private final Desktop fDesktop;

    /** Frame this panel belongs to. */
    private DTMultipleClientFrame fFrame;

    /** If this container has been moved into a group's frame, the group it belongs to. */
    private DTGroup fGroup;

    /**
     * For heavyweight clients, this container is at a separate level from the container
     * that they are placed in, so they need to be supported a little differently.
     */
    private boolean fAccommodateHeavyweights;

    /**
     * Container covering the area not taken by edge containers; this does not include the drag
     * indication areas occupied by the edge components, as they cover only empty space. Heavyweight implementation is a Panel, 
     * and holds both the container for maximized components and the heavyweight unfurled panel. 
     * Otherwise, it is an MJLayeredPane which contains the unfurled panel in the palette layer.
     */
    private Container fCenterContainer;

    /**
     * Component bar, if any, in each of the four edge positions. The index is the "edge" constant
     * that identifies the edge.
     */
    private DTComponentBar[] fEdgeBars = new DTComponentBar[MAX_EDGE_VALUE + 1];

    /**
     * Container that holds occupants that are unfurled. May be a MJWindow, an MJPanel or a heavyweight Panel depending on 
     * the desktop's fAccommodateHeavyweights value.
     */
    private Container fUnfurledPanel;

    /** Component shown in the center when no occupant is maximized. */
    private Component fCenterComponent;

    /** Maps Occupants to the components that hold them on the edges. */
    private HashMap<DTOccupant, EdgeOccupant> fEdgeOccupantMap = new HashMap<DTOccupant, EdgeOccupant>();

    /** Occupant currently maximized, if any. */
    private DTOccupant fMaximizedOccupant;

    /** Timer used for animation of the currently furled or unfurled occupant. */
    private Timer fFurlUnfurlTimer;

    /** 
     * Time when current continuous movement (either unfurl or furl) is started.
     * Valid only when fFurlUnfurlTimer is running.
     */
    private long fUnfurlStartTime;

    /** Time when a current furl was started. */
    private long fFurlStartTime;

    /**
     * Occupant waiting for the current one to furl before it can be unfurled. non-null only when the current unfurled occupant
     * is furling and another one is waiting to unfurl.
     */
    private DTOccupant fOccupantWaitingToUnfurl;

    /** Occupant that is currently unfurled, unfurling or furling, if any. */
    private DTOccupant fUnfurledOccupant;

    /** Set to true when a new occupant is sliding out. */
    private boolean fIsUnfurling;

    /** Set to true when the current occupant is furling. */
    private boolean fIsFurling; 

    /** 
     * Set to true when the furling of an occupant should be initiated when the mouse leaves the
     * confines of the container. This is set to true when hovering over a button unfurls its occupant.
     */
    private boolean fFurlUponMouseExit;

    /** Listener that enables resizing the unfurled internal frame by dragging its edge. */
    private MouseInputListener fEdgeListener = new MouseInputLatch(new EdgeResizer());

    /** Listener used by each of the edge buttons. */
    private MouseListener fButtonListener = new ButtonListener();

    /** Watches mouse motion. This is non-null only when the set of EdgeOccupants is non-empty. */
    private AWTEventListener fMouseExitListener;

    /**
     * Key-controlled resizing is handled as a surrogate unfurled operation. The unfurled processing
     * leads to unnecessary layout operations, so we block them when that resizer is active.
     */
    private boolean fBlockUnfurledLayout;

    /** Listens to the frame to see when we need to furl the unfurled occupant. */
    private WindowListener fFrameListener;

    /** Companion listener for when the frame is moved. */
    private ComponentListener fFrameMoveListener;

    /** Space of the container that is always left uncovered by the unfurled content. */
    private static final int UNFURLED_MARGIN = 50;

    /** Interval at which updates are done on the unfurled occupant. */
    private static final int UNFURL_UPDATE_INTERVAL = 50;

    /** Duration to fully unfurl an occupant. */
    private static final int UNFURL_DURATION = 400;

    /** Duration to fully furl an occupant. */
    private static final int FURL_DURATION = 250;

    /** Hover delay before an unfurl happens. */
    private static final int HOVER_UNFURL_DELAY = 750;

    /** 
     * Default space to leave for the unfurled occupant when the frame size is not
     * known, as a fraction of the container size in the direction of expansion.
     */
    private static final float DEFAULT_UNFURLED_WIDTH_FRACTION = 0.333f;

    /** Default fractional size for an unfurled occupant that is taller than wide. */
    private static final float DEFAULT_UNFURLED_HEIGHT_FRACTION = 0.5f;

    /** Dimension used when showing an outline for a drop. */
    private static final Dimension DROP_OUTLINE_SIZE = new Dimension(75, 20);

    /** Edges, in the order that they should be represented in XML. */
    private static final int[] EDGES = new int[]{DTBorderLocation.NORTH, DTBorderLocation.SOUTH, DTBorderLocation.EAST, DTBorderLocation.WEST};

    /** Maximum value of all the edges. */
    private static final int MAX_EDGE_VALUE = Math.max(DTBorderLocation.NORTH, Math.max(DTBorderLocation.SOUTH, Math.max(DTBorderLocation.EAST, DTBorderLocation.WEST)));

    /** Top level tag in XML. */
    static final String BORDERS_TAG = "Borders";

    /** Tag used inside XML for groups. */
    private static final String GROUP_TAG = "Group";

    /** Tag used inside XML for Documents. */
    private static final String DOCUMENTS_TAG = "Documents";

    /** Tag used inside XML for Views. */
    private static final String VIEW_TAG = "View";

    /** Attribute holding the name of the occupant in XML. */
    private static final String NAME_ATTRIBUTE = "Name";

    /** Attribute holding the short title of the occupant in XML. */
    private static final String TITLE_ATTRIBUTE = "Title";

    /** Object that holds the context that an EdgeOccupant needs to deal with an occupant. */
    private class EdgeOccupant {

        /**
         * Each edge occupant has its own action and button.
         */
        EdgeOccupant(DTOccupant occupant, int edge) {
            iOccupant = occupant;
            iEdge = edge;
            iAction = new UnfurlFurlAction(occupant);
            iButton = new DTEdgeButton(edge, iAction);
        }

        DTOccupant iOccupant;
        int iEdge;
        UnfurlFurlAction iAction;
        DTEdgeButton iButton;
    }

    DTBorderContainer(Desktop desktop, DTMultipleClientFrame frame) {
        this(desktop, frame, null);
    }

    DTBorderContainer(Desktop desktop, DTMultipleClientFrame frame, DTGroup containingGroup) {
        fDesktop = desktop;
        fGroup = containingGroup;
        setName("DesktopBorderContainer"); // NON-NLS
        setLayout(new BorderLayout());
        // A container inside a group never accommodates heavyweights; only a top-level one asks
        // the desktop.
        if (fGroup == null) {
            fAccommodateHeavyweights = fDesktop.accommodateHeavyweightClients();
        }
        else {
            fAccommodateHeavyweights = false;
        }
        setFrame(frame);
        addComponents();

        // One timer drives both directions. fIsUnfurling picks which step runs on each tick, and a
        // tick with no unfurled occupant does nothing.
        fFurlUnfurlTimer = new Timer(UNFURL_UPDATE_INTERVAL, new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                if (fUnfurledOccupant != null) {
                    if (fIsUnfurling) {
                        continueUnfurl();
                    }
                    else {
                        continueFurl();
                    }
                }
            }
        });
        // With no initial delay, the first animation step runs as soon as the timer starts.
        fFurlUnfurlTimer.setInitialDelay(0);
    }

    private void addComponents() {
        // For heavyweight clients off Macintosh, each edge bar sits inside a hidden HeavyPanel at
        // its BorderLayout position. Bars that already exist are moved into those panels.
        if (fAccommodateHeavyweights && !isMacintosh()) {
            if (fGroup == null) {
                for (int i = 0; i < EDGES.length; ++i) {
                    int edge = EDGES[i];
                    Panel panel = new HeavyPanel();
                    panel.setVisible(false);
                    panel.setLayout(new BorderLayout());
                    add(panel, getConstraintsForEdge(edge));
                    if (fEdgeBars[edge] != null) {
                        panel.add(fEdgeBars[edge], BorderLayout.CENTER);
                    }
                }
                // The instanceof checks keep an existing container of the right kind instead of
                // replacing it.
                if (!(fCenterContainer instanceof LightCenterContainer)) {
                    fCenterContainer = new LightCenterContainer();
                }
            }
            else {
                if (!(fCenterContainer instanceof HeavyCenterContainer)) {
                    fCenterContainer = new HeavyCenterContainer();
                }
            }
            if (!(fUnfurledPanel instanceof HeavyPanel)) {
                fUnfurledPanel = new HeavyPanel();
            }
        }
        else {
            if (!(fCenterContainer instanceof LightCenterContainer)) {
                fCenterContainer = new LightCenterContainer();
            }
            // For heavyweight clients on Macintosh no panel is made here; configureUnfurl creates
            // a window on the first unfurl.
            if (!(fUnfurledPanel instanceof MJPanel) && !(fAccommodateHeavyweights && isMacintosh())) {
                fUnfurledPanel = new MJPanel();
            }
        }

        // Bars that have no parent yet, that is, ones not wrapped in a HeavyPanel, go straight
        // into this panel's BorderLayout.
        for (int i = 0; i < EDGES.length; ++i) {
            int edge = EDGES[i];
            if (fEdgeBars[edge] != null && fEdgeBars[edge].getParent() == null) {
                add(fEdgeBars[edge], getConstraintsForEdge(edge));
            }
        }

        if (fUnfurledPanel != null) {
            fUnfurledPanel.setLayout(new BorderLayout());
            fUnfurledPanel.addComponentListener(new UnfurledComponentListener());
            fUnfurledPanel.setVisible(false);
            // On the layered pane this puts the panel above the default layer, so it covers the
            // center component.
            fCenterContainer.add(fUnfurledPanel, JLayeredPane.PALETTE_LAYER);
        }
        if (fCenterComponent != null) {
            fCenterContainer.add(fCenterComponent);
        }
        add(fCenterContainer, BorderLayout.CENTER);
    }

    DTFrame getFrame() {
        return fFrame;
    }

    void setFrame(DTFrame frame) {
        assert (frame == null) || (frame instanceof DTMultipleClientFrame);
        // Listeners are taken off the old frame first, so that frame no longer furls this
        // container's occupant.
        if (fFrame != null) {
            fFrame.removeWindowListener(fFrameListener);
            if (fFrameMoveListener != null) {
                fFrame.removeComponentListener(fFrameMoveListener);
            }
        }
        fFrame = (DTMultipleClientFrame) frame;
        if (fFrame != null) {
            if (fFrameListener == null) {
                fFrameListener = new WindowAdapter() {
                    public void windowDeactivated(WindowEvent event) {
                        // Losing window focus furls the unfurled occupant unless it holds the
                        // selection.
                        if (fUnfurledOccupant != null && !fUnfurledOccupant.isSelected()) {
                            furlUnfurledOccupant();
                        }
                    }
                };
            }
            fFrame.addWindowListener(fFrameListener);
            // For heavyweight clients on Macintosh the unfurled panel is a separate window at
            // fixed screen coordinates. Any move of the frame furls it, so the window never stays
            // behind.
            if (isMacintosh() && fAccommodateHeavyweights) {
                if (fFrameMoveListener == null) {
                    fFrameMoveListener = new ComponentAdapter() {
                        public void componentMoved(ComponentEvent event) {
                            furlUnfurledOccupant();
                        }
                    };
                }
                fFrame.addComponentListener(fFrameMoveListener);
            }
        }
    }

    /**
     * Establishes a component that should be shown when none of the occupants are shown in the center.
     * 
     * @param component component to put in center
     */
    void setCenterComponent(Component component) {
        if (component == fCenterComponent) {
            return;
        }
        if (fCenterComponent != null) {
            fCenterContainer.remove(fCenterComponent);
        }
        if (component != null) {
            fCenterContainer.add(component);
        }
        fCenterComponent = component;
    }

    /**
     * Provides the component occupying the center of the frame.
     * 
     * @return component in center
     */
    Component getCenterComponent() {
        return fCenterComponent;
    }

    /**
     * Adds an occupant in the location that's specified. If the location isn't
     * BorderLocation, we put it on the west.
     * 
     * @param occupant occupant
     * @param location location
     */
    public void add(DTOccupant occupant, DTLocation location) {
        // Any location that is not a border location is treated as the west edge.
        if (!(location instanceof DTBorderLocation)) {
            location = new DTBorderLocation(DTBorderLocation.WEST);
        }
        addOccupant(occupant, location);
        // An occupant arriving while it is being minimized gets a brief open-then-close animation
        // into its button.
        if (occupant.isMinimizing()) {
            beginMinimize(occupant);
        }
    }

    /**
     * Initiates a minimize if possible.
     * 
     * @param occupant occupant
     */
    private void beginMinimize(DTOccupant occupant) {
        // The animation runs only when nothing is unfurled or animating, and never for a client
        // shown through a surrogate component.
        if (fUnfurledOccupant == null && !fIsFurling && !fIsUnfurling && !fFurlUnfurlTimer.isRunning() 
            && (!(occupant instanceof DTClient) || !((DTClient) occupant).hasSurrogateComponent())) {
            // The start time is set back by a full UNFURL_DURATION, so the first fraction is
            // (400/400)^0.333 = 1. The occupant therefore appears fully open at once, and the call
            // to beginFurl then animates it back into its button.
            configureUnfurl(occupant, System.currentTimeMillis() - UNFURL_DURATION);
            continueUnfurl();
            beginFurl();
        }
    }

    /**
     * Adds the occupant in the prescribed location. It is assumed that location
     * is compatible.
     * 
     * @param occupant occupant
     * @param location location
     */
    private void addOccupant(DTOccupant occupant, DTLocation location) {
        DTInternalFrame frame = occupant.getInternalFrame();
        configureInternalFrame(frame, location.getEdge());

        // The center edge means maximized. Only one occupant may be maximized, and the center
        // component is hidden while it is.
        if (location.getEdge() == DTBorderLocation.CENTER) {
            assert (fMaximizedOccupant == null);
            if (fCenterComponent != null) {
                fCenterComponent.setVisible(false);
            }
            fMaximizedOccupant = occupant;
            fCenterContainer.add(frame);
        }
        else {
            int edge = location.getEdge();
            EdgeOccupant eo = new EdgeOccupant(occupant, edge);
            fEdgeOccupantMap.put(occupant, eo);
            addToEdge(eo);
            // A single global mouse-motion listener is registered when the first edge occupant
            // arrives. remove() unregisters it when the last one leaves.
            if (fMouseExitListener == null) {
                fMouseExitListener = new MouseExitListener();
                Toolkit.getDefaultToolkit().addAWTEventListener(fMouseExitListener, AWTEvent.MOUSE_MOTION_EVENT_MASK);
            }
        }
        occupant.addPropertyListener(this);

        revalidate();
        repaint();

        location.setFrame(fFrame);
        location.setContainer(this);
        occupant.setLocation(location);

        // An occupant that is already selected when docked on an edge is unfurled at once, with
        // its button checked.
        if (occupant.isSelected() && location.getEdge() != DTBorderLocation.CENTER) {
            EdgeOccupant eo = fEdgeOccupantMap.get(occupant);
            if (eo != null) {
                eo.iAction.setSelected(true);
            }
            initiateUnfurl(occupant);
        }
    }

    /**
     * Removes occupant from its container.
     * 
     * @param occupant occupant
     */
    public void remove(DTOccupant occupant) {
        // Occupants not placed by this container are ignored.
        if (!(occupant.getLocation() instanceof DTBorderLocation)) {
            return;
        }

        DTInternalFrame frame = occupant.getInternalFrame();
        restoreInternalFrame(frame);

        if (occupant.getLocation().getEdge() == DTBorderLocation.CENTER) {
            if (occupant == fMaximizedOccupant) {
                fCenterContainer.remove(frame);
                if (fCenterComponent != null) {
                    fCenterComponent.setVisible(true);
                }
                fMaximizedOccupant = null;
            }
        }
        else {
            EdgeOccupant eo = fEdgeOccupantMap.remove(occupant);
            if (eo == null) {
                return;
            }
            removeFromEdge(eo);

            if (occupant == fUnfurledOccupant) {
                // If we remove the current unfurled occupant, instantly furl it:
                fFurlUnfurlTimer.stop();
                completeFurl();
                setWaitingToUnfurl(null);
            }
            else {
                if (occupant == fOccupantWaitingToUnfurl) {
                    // Don't allow unfurling of one removed:
                    setWaitingToUnfurl(null);
                }
            }

            // No edge occupants remain, so the global listener is no longer needed.
            if (fEdgeOccupantMap.size() == 0) {
                Toolkit.getDefaultToolkit().removeAWTEventListener(fMouseExitListener);
                fMouseExitListener = null;
            }
        }
        occupant.removePropertyListener(this);

        revalidate();
        repaint();

        // The location is detached only after the layout update.
        occupant.getLocation().setContainer(null);
        occupant.setLocation(null);
    }

    /**
     * Does nothing.
     * 
     * @param oldChild the current child being swapped out
     * @param newChild the new child
     */
    public void replaceChild(Component oldChild, Component newChild) {
        // nothing to do
    }

    /**
     * @return null
     */
    public DTSelectable getNext(DTSelectable selectable, boolean accross) {
        return null;
    }

    public DTSelectable getPrevious(DTSelectable selectable, boolean accross) {
        return null;
    }

    public void toFront(DTOccupant occupant, DTContainer.Scope scope) {
        // An occupant that is already maximized or unfurled is already in front.
        if (occupant == fMaximizedOccupant || occupant == fUnfurledOccupant) {
            return;
        }
        initiateUnfurl(occupant);
    }

    /**
     * @return false
     */
    public boolean canMoveWithKeys(DTOccupant occupant) {
        return false;
    }

    /**
     * Does nothing.
     */
    public void startKeyMove(DTOccupant occupant) {
    }

    /**
     * @return true if an occupant can be resized with keys.
     */
    public boolean canResizeWithKeys(DTOccupant occupant) {
        // Only edge occupants can be resized with keys.
        return occupant.getLocation().getEdge() != DTBorderLocation.CENTER;
    }

    /**
     * Initiates a resize via keys.
     */
    public void startKeyResize(DTOccupant occupant) {
        (new KeyControlledResizer()).activate(occupant, this);
    }

    /**
     * Furls any unfurled occupant, then restores a maximized one, so the center component becomes
     * visible.
     */
    public void revealCenterComponent() {
        furlUnfurledOccupant();
        if (fMaximizedOccupant != null) {
            fDesktop.setOccupantMaximized(fMaximizedOccupant, false);
        }
    }

    /**
     * If an edge occupant is unfurled, return it.
     * 
     * @return occupant or null if none is unfurled
     */
    DTOccupant getUnfurledOccupant() {
        return fUnfurledOccupant;
    }

    /**
     * Furls an unfurled view if one is unfurled.
     */
    void furlUnfurledOccupant() {
        if (fUnfurledOccupant != null) {
            // Furls when the panel is idle or still unfurling; a furl that is already running is
            // left to finish.
            if (!fFurlUnfurlTimer.isRunning() || fIsUnfurling) {
                beginFurl();
            }
        }
    }

    /** 
     * Used to see whether we should unfurl or furl instantly or with an animation.
     * @return true if we must do the unfurl/furl instantly
     */
    private boolean unfurlFurlInstantly() {
        // The animation is skipped when the desktop asks for it, for heavyweight clients on
        // Macintosh, and for heavyweight clients when the occupant unfurls from the north edge.
        return fDesktop.unfurlFurlInstantly() || (fAccommodateHeavyweights && (isMacintosh() ||
            (fUnfurledOccupant != null && fUnfurledOccupant.getLocation().getEdge() == DTBorderLocation.NORTH)));
    }

    /**
     * Chooses either to unfurl immediately or to furl the current occupant and
     * wait.
     * 
     * @param occupant occupant
     */
    private void initiateUnfurl(DTOccupant occupant) {
        if (isMacintosh() && occupant instanceof DTGroup) {
            // Groups are not unfurled on Macintosh.
            return;
        }
        if (occupant == fUnfurledOccupant) {
            // Already unfurled: nothing to do.
            return;
        }
        if (occupant == fOccupantWaitingToUnfurl) {
            // Message not yet conveyed: nothing to do.
            return;
        }

        // A furl or unfurl is animating. The new occupant is queued, and clearing fIsUnfurling
        // makes the next timer tick call continueFurl instead of continueUnfurl. The queued
        // occupant unfurls when that furl completes.
        if (fFurlUnfurlTimer.isRunning()) {
            setWaitingToUnfurl(occupant);
            if (fIsUnfurling) {
                fFurlStartTime = System.currentTimeMillis();
            }
            fIsUnfurling = false;
            EdgeOccupant eo = fEdgeOccupantMap.get(fUnfurledOccupant);
            if (eo != null) {
                eo.iAction.setSelected(false);
            }
        }
        else if (fUnfurledOccupant != null) {
            setWaitingToUnfurl(occupant);
            beginFurl();
        }
        else {
            beginUnfurl(occupant);
        }
    }

    /**
     * Causes this occupant to be unfurled. Nothing must already be furling or unfurling, and the occupant must not already be unfurled.
     * @param occupant occupant to unfurl
     */
    private void beginUnfurl(DTOccupant occupant) {
        assert fUnfurledOccupant == null;
        assert !fFurlUnfurlTimer.isRunning();
        fUnfurledOccupant = occupant;

        occupant.prepareToShow();
        // The start time is set back by one update interval, so the first tick already shows part
        // of the panel. With 50 ms of a 400 ms unfurl, (50/400)^0.333 is about 0.50, so the panel
        // opens half way at once.
        configureUnfurl(occupant, System.currentTimeMillis() - UNFURL_UPDATE_INTERVAL);
        if (unfurlFurlInstantly()) {
            continueUnfurl();
        }
        else {
            fFurlUnfurlTimer.start();
        }
        
    }

    /**
     * Switches the components for the unfurled panel. Sets the state to fIsUnfurling.
     * @param occupant occupant that is becoming unfurled
     * @param startTime start time as a long
     */
    private void configureUnfurl(DTOccupant occupant, long startTime) {
        fUnfurledOccupant = occupant;
        DTInternalFrame iframe = occupant.getInternalFrame();
        iframe.addMouseListener(fEdgeListener);
        iframe.addMouseMotionListener(fEdgeListener);

        // Sizes are measured against the center component when there is one, otherwise against
        // this whole panel.
        Dimension containerSize = (fCenterComponent != null ? fCenterComponent.getSize() : getSize());
        DTLocation location = occupant.getLocation();
        Dimension frameSize = location.getFrameSize();
        int edge = location.getEdge();
        if (edge == DTBorderLocation.NORTH || edge == DTBorderLocation.SOUTH) {
            // Integer.MIN_VALUE marks a height that is not set. It is taken from the last nested
            // location first, then from the default fraction. For a 600 px container the default
            // is 300. A stored height of 700 is capped at 550, so UNFURLED_MARGIN stays uncovered.
            if (frameSize.height == Integer.MIN_VALUE && occupant.getLastNestedLocation() != null) {
                frameSize.height = occupant.getLastNestedLocation().getFrameHeight();
            }

            // If no value was provided by the client, or the last nested location had none, use default fraction.
            if (frameSize.height == Integer.MIN_VALUE) {
                frameSize.height = (int) (DEFAULT_UNFURLED_HEIGHT_FRACTION * containerSize.height);
            }
            else if (frameSize.height > containerSize.height - UNFURLED_MARGIN) {
                frameSize.height = containerSize.height - UNFURLED_MARGIN;
            }
        }
        else if (edge == DTBorderLocation.EAST || edge == DTBorderLocation.WEST) {
            // Same rule for width. For a 900 px container the default is (int)(0.333 * 900) = 299.
            // A stored width of 1000 is capped at 850.
            if (frameSize.width == Integer.MIN_VALUE && occupant.getLastNestedLocation() != null) {
                frameSize.width = occupant.getLastNestedLocation().getFrameWidth();
            }

            // If no value was provided by the client, or the last nested location had none, use default fraction.
            if (frameSize.width == Integer.MIN_VALUE) {
                frameSize.width = (int) (DEFAULT_UNFURLED_WIDTH_FRACTION * containerSize.width);
            }
            else if (frameSize.width > containerSize.width - UNFURLED_MARGIN) {
                frameSize.width = containerSize.width - UNFURLED_MARGIN;
            }
        }
        // Save these values in the docked location for re-use next time this occupant is unfurled:
        location.setFrameSize(frameSize);
        occupant.locationChanged();

        // The panel is created here only when addComponents left it null, which happens for
        // heavyweight clients on Macintosh. It is then a separate window owned by this panel's
        // window, so setUnfurledBounds places it in screen coordinates.
        if (fUnfurledPanel == null) {
            fUnfurledPanel = new MJWindow(SwingUtilities.windowForComponent(this));
            fUnfurledPanel.addComponentListener(new UnfurledComponentListener());
        }

        fUnfurledPanel.setSize(frameSize);
        fUnfurledPanel.add(iframe, BorderLayout.CENTER);
        fUnfurlStartTime = startTime;
        fIsUnfurling = true;
    }

    private void continueUnfurl() {
        assert (fUnfurledOccupant != null);

        float amount = computeUnfurlFraction(System.currentTimeMillis() - fUnfurlStartTime);
        if (amount > 1) {
            amount = 1;
        }

        DTLocation location = fUnfurledOccupant.getLocation();
        setUnfurledBounds(getUnfurledBounds(fCenterContainer.getSize(), location.getFrameSize(), location.getEdge(), amount));

        // The internal frame is revalidated and repainted before the panel first becomes visible,
        // so its first shown frame already has its contents laid out.
        if (!fUnfurledPanel.isVisible()) {
            fUnfurledOccupant.getInternalFrame().revalidate();
            fUnfurledOccupant.getInternalFrame().repaint();
            fUnfurledPanel.setVisible(true);
        }

        // Exact comparison is valid because the fraction was clamped to exactly 1 above, or is
        // exactly 1 in instant mode.
        if (amount == 1) {
            completeUnfurl();
        }
    }

    /**
     * Calculates the fraction shown during an unfurl.
     * 
     * @param timePassed is the time that's passed since the unfurl was triggered
     * @return a float as a percentage of unfurliness
     */
    private float computeUnfurlFraction(long timePassed) {
        if (unfurlFurlInstantly()) {
            return 1;
        }
        // Cube-root easing: the panel moves fast at first and slows near the end. At 200 ms the
        // fraction is about 0.79 and at 400 ms it is 1. Values past 400 ms exceed 1, and callers
        // clamp them.
        float amount = (float) (Math.pow(timePassed / (double) UNFURL_DURATION,
                                        0.333));
        return amount;
    }

    /**
     * Calculates the fraction still shown during a furl.
     * 
     * @param timePassed is the time that's passed since the furl was triggered
     * @return a float as a percentage of furliness
     */
    private float computeFurlFraction(long timePassed) {
        if (unfurlFurlInstantly()) {
            return 0;
        }
        // Linear furl: at 125 ms the fraction is 0.5, and from 250 ms on it is clamped to exactly
        // 0. That exact 0 is what continueFurl compares against to finish.
        float amount = 1 - (timePassed / (float) FURL_DURATION);
        if (amount < 0) {
            amount = 0;
        }
        return amount;
    }

    private void completeUnfurl() {
        fFurlUnfurlTimer.stop();
        if (fUnfurledOccupant instanceof DTGroup) {
            ((DTGroup) fUnfurledOccupant).setOnTopSingletonsVisible(true);
        }
        fIsUnfurling = false;
    }

    private void beginFurl() {
        assert fUnfurledOccupant != null;
        // Does nothing while a furl is already under way, whether that is flagged by fIsFurling or
        // shown by the timer running while not unfurling. A furl can start from an idle panel or
        // interrupt an unfurl.
        if (fIsFurling || (fFurlUnfurlTimer.isRunning() && !fIsUnfurling)) {
            return;
        }
        
        fFurlStartTime = System.currentTimeMillis();
        fIsFurling = true;
        fIsUnfurling = false;

        if (fUnfurledOccupant instanceof DTGroup) {
            ((DTGroup) fUnfurledOccupant).setOnTopSingletonsVisible(false);
        }

        // Selection is handed back only when no other occupant is waiting, or when the unfurl came
        // from hovering. In that case the previously selected client in this frame gets it back,
        // provided neither it nor its group sits on a border.
        if (fUnfurledOccupant.isSelected()) {
            if (fOccupantWaitingToUnfurl == null || fFurlUponMouseExit) {
                DTClient last = fDesktop.getSelectionManager().getPreviousSelectedInFrame(fFrame);
                fUnfurledOccupant.setSelected(false);
                // If the previously selected client is not on a border, and neither is its group, select it:
                if (last != null && !(last.getLocation() instanceof DTBorderLocation)
                    && (last.getGroup() == null || !(last.getGroup().getLocation() instanceof DTBorderLocation))) {
                    last.setSelected(true);
                }
            }
            // In every case the furling occupant ends up unselected; when another occupant is
            // waiting, selection is left to it.
            fUnfurledOccupant.setSelected(false);
        }

        EdgeOccupant eo = fEdgeOccupantMap.get(fUnfurledOccupant);
        if (eo != null) {
            eo.iAction.setSelected(false);
        }
        // In instant mode computeFurlFraction returns 0, so this single continueFurl call finishes
        // the furl and starts any waiting unfurl.
        if (unfurlFurlInstantly()) {
            fUnfurledPanel.setVisible(false);
            continueFurl();
        }
        else {
            if (!fFurlUnfurlTimer.isRunning()) {
                fFurlUnfurlTimer.start();
            }
        }
    }

    /**
     * Continues a furl. The unfurl may not be finished if it was interrupted.
     */
    private void continueFurl() {
        assert (fUnfurledOccupant != null);

        // The furl fraction is scaled by the unfurl fraction, so a furl that cuts into an
        // unfinished unfurl starts from a smaller panel and does not jump to full size. The
        // product reaches exactly 0 when the furl fraction does. In instant mode it is 0 on the
        // first call.
        long timePassed = System.currentTimeMillis() - fUnfurlStartTime;
        float unfurlAmount = (timePassed < UNFURL_DURATION ? computeUnfurlFraction(timePassed) : 1);
        float furlAmount = computeFurlFraction(System.currentTimeMillis() - fFurlStartTime);
        float amount = furlAmount * unfurlAmount;
        DTLocation location = fUnfurledOccupant.getLocation();
        setUnfurledBounds(getUnfurledBounds(fCenterContainer.getSize(), location.getFrameSize(), location.getEdge(), amount));
        if (amount == 0) {
            fFurlUnfurlTimer.stop();
            completeFurl();
            // beginUnfurl's asserts hold here because completeFurl cleared fUnfurledOccupant and
            // the timer was stopped just above. The waiting field is cleared directly rather than
            // through setWaitingToUnfurl, so the new occupant's button stays checked.
            if (fOccupantWaitingToUnfurl != null) {
                beginUnfurl(fOccupantWaitingToUnfurl);
                fOccupantWaitingToUnfurl = null;
            }
        }
    }

    private void completeFurl() {
        assert fUnfurledOccupant != null;

        // The field is cleared before the panel is hidden and emptied. layoutCenterContainer and
        // UnfurledComponentListener both check it, so they ignore the panel during teardown and do
        // not overwrite the saved frame size.
        DTOccupant occupant = fUnfurledOccupant;
        fUnfurledOccupant = null;
        fIsFurling = false;
        fUnfurledPanel.setVisible(false);
        DTInternalFrame iframe = occupant.getInternalFrame();
        fUnfurledPanel.remove(iframe);
        iframe.removeMouseListener(fEdgeListener);
        iframe.removeMouseMotionListener(fEdgeListener);
        // Tells listeners of the occupant that it is no longer in front.
        occupant.forwardPropertyChange(new PropertyChangeEvent(occupant, "Occupant In Front", Boolean.TRUE, Boolean.FALSE));
        revalidate();
        repaint();
    }

    /**
     * Unchecks the button of any occupant already queued, so only the most recently queued one
     * shows as checked.
     */
    private void setWaitingToUnfurl(DTOccupant occupant) {
        if (fOccupantWaitingToUnfurl != null) {
            EdgeOccupant eo = fEdgeOccupantMap.get(fOccupantWaitingToUnfurl);
            if (eo != null) {
                eo.iAction.setSelected(false);
            }
        }
        fOccupantWaitingToUnfurl = occupant;
    }

    /**
     * Calculates bounds of the unfurled panel depending on the direction it's
     * coming from, and the fraction to show. Container is the container's size.
     * 
     * @param containerSize size of container
     * @param frameSize size of frame
     * @param edge edge to unfurl from
     * @param fraction fraction shown
     * @return bounds
     */
    private Rectangle getUnfurledBounds(Dimension containerSize, Dimension frameSize, int edge, float fraction) {
        // Worked example for north with a 300 px frame: at fraction 0.5, y is -150, so the lower
        // half shows as it slides down. For south in a 600 px container, y is 600 - 0.5 * 300 =
        // 450. The panel always spans the full length of its edge. Any other edge value, including
        // the center, throws.
        Rectangle bounds = new Rectangle(0, 0, frameSize.width, frameSize.height);
        switch (edge) {
        case DTBorderLocation.NORTH:
            bounds.width = containerSize.width;
            bounds.y = (int) (bounds.height * (fraction - 1));
            break;
        case DTBorderLocation.SOUTH:
            bounds.width = containerSize.width;
            bounds.y = (int) (containerSize.height - fraction * bounds.height);
            break;
        case DTBorderLocation.EAST:
            bounds.height = containerSize.height;
            bounds.x = (int) (containerSize.width - fraction * bounds.width);
            break;
        case DTBorderLocation.WEST:
            bounds.height = containerSize.height;
            bounds.x = (int) (bounds.width * (fraction - 1));
            break;
        default:
            throw new IllegalArgumentException("Invalid edge = " + edge); // NON-NLS
        }
        return bounds;
    }

    public void propertyChange(PropertyChangeEvent evt) {
        // Assumes events come only from occupants, since addOccupant registers this listener only
        // on them.
        DTOccupant occupant = (DTOccupant) evt.getSource();
        // Selecting the maximized occupant furls whatever is unfurled over it.
        if (occupant == fMaximizedOccupant) {
            if ("Occupant Selected".equals(evt.getPropertyName())) {
                furlUnfurledOccupant();
            }
        }
        else {
            if ("Occupant Selected".equals(evt.getPropertyName())) {
                if (((Boolean) evt.getNewValue()).booleanValue()) {
                    // Once the unfurled occupant is selected it stays open until it is furled
                    // explicitly; leaving with the mouse no longer furls it.
                    if (occupant == fUnfurledOccupant) {
                        fFurlUponMouseExit = false;
                    }
                    else {
                        EdgeOccupant eo = fEdgeOccupantMap.get(occupant);
                        if (eo != null) {
                            eo.iAction.setSelected(true);
                        }
                        initiateUnfurl(occupant);
                    }
                }
                else {
                    // Occupant was unselected. If its group has the selection in the active frame, furl it.
                    if (occupant == fUnfurledOccupant && occupant instanceof DTClient) {
                        DTGroup group = ((DTClient) occupant).getGroup();
                        DTClient selectedClient = fDesktop.getSelectionManager().getSelectedClient();
                        if (occupant == fUnfurledOccupant && group != null && group.isSelected() && fFrame != null && fFrame.isActive()) {
                            if (selectedClient == null || selectedClient.getGroup() == group) {
                                furlUnfurledOccupant();
                            }
                        }
                    }
                }
            }
            else if (DTClientProperty.TITLE.toString().equals(evt.getPropertyName()) 
                || DTClientProperty.SHORT_TITLE.toString().equals(evt.getPropertyName())) {
                // Keeps the button label in step with title changes.
                EdgeOccupant eo = fEdgeOccupantMap.get(occupant);
                if (eo != null) {
                    eo.iAction.setName(occupant.getConstrainedTitle());
                }
            }
        }
    }

    /**
     * Configures an internal frame to live in this container.
     * 
     * @param frame internal frame
     * @param edge location's edge
     */
    private void configureInternalFrame(DTInternalFrame frame, int edge) {
        // Edge occupants lose maximize and gain a furl action in their title bar. Close is turned
        // off only when the desktop does not condense title actions.
        frame.setTitleBarVisible(true);
        frame.setBorderVisible(true);
        frame.setTitleBarDragAllowed(false);
        if (edge != DTBorderLocation.CENTER) {
            if (!fDesktop.condenseTitleActions()) {
                frame.setTitleBarCloseAllowed(false);
            }
            frame.setTitleBarMaximizeAllowed(false);
            frame.getTitleBar().setFurlAction(new FurlAction(frame.getOccupant(), edge));
        }
    }

    /**
     * Undoes the configuration done by configureInternalFrame.
     * 
     * @param frame internal frame
     */
    private static void restoreInternalFrame(DTInternalFrame frame) {
        frame.setTitleBarDragAllowed(true);
        frame.setTitleBarCloseAllowed(true);
        frame.setTitleBarMaximizeAllowed(true);
        frame.getTitleBar().setFurlAction(null);
    }

    private DTOccupant[] getEdgeOccupants(int edge) {
        DTOccupant[] occupants;
        DTComponentBar bar = fEdgeBars[edge];
        if (bar == null) {
            occupants = new DTOccupant[0];
        }
        else {
            // Every component of a bar is taken to be a DTEdgeButton with an UnfurlFurlAction. The
            // result keeps the bar's order, and State saves occupants in that order.
            occupants = new DTOccupant[bar.getComponentCount()];
            int i = 0;
            for (Component component : bar) {
                UnfurlFurlAction action = (UnfurlFurlAction) ((DTEdgeButton) component).getAction();
                occupants[i++] = action.iOccupant;
            }
        }
        return occupants;
    }

    private boolean isEdgeBarVisible(int edge) {
        DTComponentBar bar = fEdgeBars[edge];
        return bar != null && bar.isVisible();
    }

    private DTComponentBar getEdgeBar(int edge) {
        DTComponentBar bar = fEdgeBars[edge];
        if (bar == null) {
            bar = new DTComponentBar((edge == DTBorderLocation.NORTH || edge == DTBorderLocation.SOUTH)
                                        ? SwingConstants.HORIZONTAL : SwingConstants.VERTICAL);
            fEdgeBars[edge] = bar;
            bar.setDragOffListener(this);
            // An empty motion listener enables motion events on the bar itself. Motion over its
            // empty space then comes from the bar, and MouseExitListener treats that as still
            // inside.
            bar.addMouseMotionListener(new MouseInputAdapter() {});

            if (edge == DTBorderLocation.NORTH) {
                bar.setBorder(DTBorderFactory.createTopSeparatorBorder());
            }
            else if (edge == DTBorderLocation.SOUTH) {
                bar.setBorder(DTBorderFactory.createBottomSeparatorBorder());
            }

            // If a HeavyPanel already holds this edge position, the bar goes inside it; otherwise
            // the bar takes the position itself.
            Object constraints = getConstraintsForEdge(edge);
            Container compToAddTo = (Container) getComponentFromConstraints(constraints);
            if (compToAddTo != null) {
                compToAddTo.add(bar, BorderLayout.CENTER);
            }
            else {
                add(bar, constraints);
            }
        }
        return bar;
    }

    private Component getComponentFromConstraints(Object constraints) {
        // Returns whatever component this panel's BorderLayout holds at that position.
        return ((BorderLayout) getLayout()).getLayoutComponent(constraints);
    }

    private void addToEdge(EdgeOccupant eo) {
        DTComponentBar bar = getEdgeBar(eo.iEdge);
        bar.add(eo.iButton);
        eo.iButton.addMouseListener(fButtonListener);
        // A bar wrapped in a HeavyPanel needs its wrapper shown as well.
        if (bar.getParent() instanceof HeavyPanel) {
            bar.getParent().setVisible(true);
        }
        bar.setVisible(true);
    }

    private void removeFromEdge(EdgeOccupant eo) {
        DTComponentBar bar = getEdgeBar(eo.iEdge);
        bar.remove(eo.iButton);
        eo.iButton.removeMouseListener(fButtonListener);
        // An empty bar is hidden together with any wrapper. A non-empty bar inside a HeavyPanel is
        // validated and repainted directly.
        if (bar.getComponentCount() == 0) {
            bar.setVisible(false);
            if (bar.getParent() instanceof HeavyPanel) {
                bar.getParent().setVisible(false);
            }
        }
        else {
            if (bar.getParent() instanceof HeavyPanel) {
                bar.invalidate();
                bar.validate();
                bar.repaint();
            }
        }
    }

    /**
     * Moves an occupant to a different edge.
     * 
     * @param occupant occupant
     * @param edge edge
     */
    private void move(DTOccupant occupant, int edge) {
        int oldEdge = occupant.getLocation().getEdge();
        if (edge != oldEdge) {
            EdgeOccupant eo = fEdgeOccupantMap.get(occupant);
            if (eo == null) {
                return;
            }
            // The button is taken out and re-added so it lands in the new edge's bar. Its edge is
            // updated on both the button and the EdgeOccupant.
            removeFromEdge(eo);
            eo.iButton.setEdge(edge);
            eo.iEdge = edge;
            addToEdge(eo);
            ((DTBorderLocation) occupant.getLocation()).setEdge(edge);

            // Also need to reset one of the size values:
            if (oldEdge == DTBorderLocation.NORTH || oldEdge == DTBorderLocation.SOUTH) {
                if (edge == DTBorderLocation.EAST || edge == DTBorderLocation.WEST) {
                    int width = (occupant == fUnfurledOccupant ? (int) (fCenterComponent.getWidth() * DEFAULT_UNFURLED_WIDTH_FRACTION)
                                                               : Integer.MIN_VALUE);
                    occupant.getLocation().setFrameSize(width, Integer.MIN_VALUE);
                }
            }
            else if (edge == DTBorderLocation.NORTH || edge == DTBorderLocation.SOUTH) {
                int height = (occupant == fUnfurledOccupant ? (int) (fCenterComponent.getHeight() * DEFAULT_UNFURLED_HEIGHT_FRACTION)
                                                             : Integer.MIN_VALUE);
                occupant.getLocation().setFrameSize(Integer.MIN_VALUE, height);
            }
            occupant.locationChanged();

            revalidate();
            repaint();
            // The center container is laid out at once, so layoutCenterContainer moves an open
            // panel to its new edge.
            fCenterContainer.invalidate();
            fCenterContainer.validate();
            fCenterContainer.repaint();
        }
    }

    /**
     * Returns the BorderConstraints associated with the specified edge.
     * 
     * @param edge edge (one of DTLocation.BorderLocation NORTH, SOUTH, EAST, WEST, or CENTER)
     * @return the constrains associated with the specified edge
     */
    private static Object getConstraintsForEdge(int edge) {
        // Any value other than the four edges maps to the center.
        switch (edge) {
        case DTBorderLocation.NORTH :
            return BorderLayout.NORTH;
        case DTBorderLocation.SOUTH :
            return BorderLayout.SOUTH;
        case DTBorderLocation.EAST :
            return BorderLayout.EAST;
        case DTBorderLocation.WEST :
            return BorderLayout.WEST;
        default:
            return BorderLayout.CENTER;
        }
    }

    /**
     * Heavyweight panel that does not let its background be repainted, and is not focusable.
     */
    private static class HeavyPanel extends Panel {
        HeavyPanel() {
            setFocusable(false);
        }

        @Override
        public void update(Graphics g) {
            paint(g);
        }
    }

    /**
     * Heavyweight container in which both occupants and background are shown. 
     * It is used only when heavyweights are used inside a group.
     */
    private class HeavyCenterContainer extends Panel {
        HeavyCenterContainer() {
            setFocusable(false);
            // No layout manager; doLayout places the children through layoutCenterContainer.
            setLayout(null);
        }

        public void doLayout() {
            layoutCenterContainer();
        }

        @Override
        public void update(Graphics g) {
            paint(g);
        }
    }

    /** 
     * Lightweight version of the center panel. It holds the unfurled panel in its palette layer.
     */
    private class LightCenterContainer extends MJLayeredPane {
        LightCenterContainer() {
            setLayout(null);
        }

        public void doLayout() {
            layoutCenterContainer();
        }
    }

    /**
     * The center component and any maximized frame fill the container. The unfurled panel is
     * placed fully open only when no animation is running and no key resize is active, because
     * those set its bounds themselves.
     */
    private void layoutCenterContainer() {
        Dimension containerSize = fCenterContainer.getSize();
        if (fCenterComponent != null) {
            fCenterComponent.setBounds(0, 0, containerSize.width, containerSize.height);
        }
        if (fMaximizedOccupant != null) {
            fMaximizedOccupant.getInternalFrame().setBounds(0, 0, containerSize.width, containerSize.height);
        }
        if (fUnfurledOccupant != null && !fFurlUnfurlTimer.isRunning() && !fBlockUnfurledLayout) {
            DTLocation location = fUnfurledOccupant.getLocation();
            setUnfurledBounds(getUnfurledBounds(containerSize, location.getFrameSize(), location.getEdge(), 1));
        }
    }

    /**
     * Action that controls toggling the buttons on and off.
     */
    private class UnfurlFurlAction extends MJAbstractAction {
        public UnfurlFurlAction(DTOccupant occupant) {
            // The button text is the constrained title, and the component name is "UnfurlFurl"
            // plus the occupant name.
            super(occupant.getConstrainedTitle());
            setComponentName("UnfurlFurl" + occupant.getName());
            setTip(null);
            iOccupant = occupant;
        }

        // Action taken when button is clicked.
        public void actionPerformed(ActionEvent evt) {
            // Decide from the button state what the click should do.
            if (isSelected()) {
                fFurlUponMouseExit = false;
                if (fUnfurledOccupant != iOccupant) {
                    iOccupant.setSelected(true);
                }
            }
            else {
                // Unchecked on the open occupant: a hover-opened one, which is not selected, is
                // pinned and its button re-checked; a selected one is furled.
                if (iOccupant == fUnfurledOccupant) {
                    // Change state back to selected.
                    if (!iOccupant.isSelected()) {
                        fFurlUponMouseExit = false;
                        iOccupant.setSelected(true);
                        setSelected(true);
                    }
                    else {
                        furlUnfurledOccupant();
                    }
                }
            }
        }

        private DTOccupant iOccupant;
    }

    private class FurlAction extends MJAbstractAction {
        FurlAction(DTOccupant occupant, int edge) {
            Object[] arguments = new Object[] {occupant.getConstrainedTitle()};
            // The menu text is formatted with the occupant's constrained title.
            setName(MessageFormat.format(fDesktop.getString("menuitem.MinimizeThis"), arguments)); // NON-NLS
            setComponentName("Furl" + occupant.getName()); // NON-NLS
            Icon icon = null;
            switch (edge) {
            case DTBorderLocation.NORTH:
                icon = DTIcon.MINIMIZE_TO_NORTH.getIcon();
                break;
            case DTBorderLocation.SOUTH:
                icon = DTIcon.MINIMIZE_TO_SOUTH.getIcon();
                break;
            case DTBorderLocation.EAST:
                icon = DTIcon.MINIMIZE_TO_EAST.getIcon();
                break;
            case DTBorderLocation.WEST:
                icon = DTIcon.MINIMIZE_TO_WEST.getIcon();
                break;
            }
            putValue(SMALL_ICON, icon);
        }

        // Action taken when button is clicked.
        public void actionPerformed(ActionEvent evt) {
            furlUnfurledOccupant();
        }
    }

    private class MoveButtonAction extends MJAbstractAction {
        MoveButtonAction(DTOccupant occupant, int edge) {
            iOccupant = occupant;
            iToEdge = edge;
            String key = null;
            switch (iToEdge) {
            case DTBorderLocation.NORTH:
                key = "action.MoveToTopEdge"; // NON-NLS
                break;
            case DTBorderLocation.SOUTH:
                key = "action.MoveToBottomEdge"; // NON-NLS
                break;
            case DTBorderLocation.EAST:
                key = "action.MoveToRightEdge"; // NON-NLS
                break;
            case DTBorderLocation.WEST:
                key = "action.MoveToLeftEdge"; // NON-NLS
                break;
            }
            setName(fDesktop.getString(key));
            // The radio item for the occupant's current edge starts checked.
            setSelected(edge == occupant.getLocation().getEdge());
        }

        public void actionPerformed(ActionEvent evt) {
            move(iOccupant, iToEdge);
        }

        DTOccupant iOccupant;
        int iToEdge;
    }

    /**
     * Listens for clicks on the buttons.
     */
    private class ButtonListener extends MouseAdapter implements ActionListener, PopupMenuListener {
        ButtonListener() {
            // One-shot timer: hovering for HOVER_UNFURL_DELAY ms over a button unfurls it.
            iTimer = new Timer(HOVER_UNFURL_DELAY, this);
            iTimer.setRepeats(false);
        }

        public void mouseEntered(MouseEvent evt) {
            // Hover unfurl is off on Macintosh, while a context menu is open, when the frame is
            // inactive, and while the first or second mouse button is held.
            if (isMacintosh()) {
                return;
            }
            if (iIsPopupShowing) {
                return;
            }
            if (!fFrame.isActive()) {
                return;
            }
            int modifiers = evt.getModifiersEx();
            if ((modifiers & InputEvent.BUTTON1_DOWN_MASK) != 0 || (modifiers & InputEvent.BUTTON2_DOWN_MASK) != 0) {
                // If a mouse button is held down, ignore the
                // approach.
                return;
            }

            DTOccupant occupant = getOccupantFromEvent(evt);

            // Only one candidate is tracked, and the timer is started for it.
            if (iCandidate == null && occupant != null) {
                iCandidate = occupant;
                iTimer.start();
            }
        }

        /**
         * Leaving the button or pressing on it cancels a pending hover unfurl.
         */
        public void mouseExited(MouseEvent evt) {
            if (iTimer.isRunning()) {
                iTimer.stop();
            }
            iCandidate = null;
        }

        public void mousePressed(MouseEvent evt) {
            if (iTimer.isRunning()) {
                iTimer.stop();
            }
            iCandidate = null;
            // The popup trigger is checked on both press and release because platforms differ on
            // which event carries it.
            if (evt.isPopupTrigger()) {
                showContextMenu(evt);
            }
        }

        public void mouseReleased(MouseEvent evt) {
            if (evt.isPopupTrigger()) {
                showContextMenu(evt);
            }
        }

        public void mouseClicked(MouseEvent evt) {
            DTOccupant occupant = getOccupantFromEvent(evt);

            // A double click restores the occupant. So does a single click on a group on
            // Macintosh, where groups do not unfurl.
            if (evt.getClickCount() > 1 || (isMacintosh() && (occupant instanceof DTGroup))) {
                if (iTimer.isRunning()) {
                    iTimer.stop();
                }
                iCandidate = null;

                if (occupant != null) {
                    // Restores the occupant from its edge, then selects it.
                    fDesktop.setOccupantMinimized(occupant, false, 0);
                    if (occupant instanceof DTClient) {
                        fDesktop.setClientSelected((DTClient) occupant, true);
                    }
                    else {
                        if (occupant instanceof DTGroup) {
                            ((DTGroup) occupant).select();
                        }
                    }
                }

            }
        }

        /**
         * Returns the occupant associated with the event, if any. This works only if the event is
         * on an edge component.
         * 
         * @param evt an event that may be on an edge component
         * @return the occupant, or null if none
         */
        private DTOccupant getOccupantFromEvent(MouseEvent evt) {
            DTOccupant occupant = null;
            if (evt.getComponent() instanceof DTEdgeButton) {
                DTEdgeButton button = (DTEdgeButton) evt.getComponent();
                occupant = ((UnfurlFurlAction) button.getAction()).iOccupant;
            }
            return occupant;
        }

        /**
         * Callback to cause unfurling after hover time is exceeded.
         */
        public void actionPerformed(ActionEvent event) {
            // When the hover timer fires, nothing happens if the candidate is already open or has
            // left the border.
            if (iCandidate == null || iCandidate == fUnfurledOccupant) {
                return;
            }

            if (!(iCandidate.getLocation() instanceof DTBorderLocation)) {
                return;
            }

            // Marks hover mode, so moving the mouse away furls the occupant again.
            fFurlUponMouseExit = true;
            EdgeOccupant eo = fEdgeOccupantMap.get(iCandidate);
            if (eo != null) {
                eo.iAction.setSelected(true);
            }
            initiateUnfurl(iCandidate);
            iCandidate = null;
        }

        private void showContextMenu(MouseEvent evt) {
            // The occupant under the event is used for every item in the menu.
            iMenuOccupant = getOccupantFromEvent(evt);
            MJPopupMenu menu = new MJPopupMenu();
            menu.addPopupMenuListener(this);
            // Set so that mouseEntered ignores hovering while the menu is shown.
            iIsPopupShowing = true;
            menu.setCleanupUponClose(true);
            menu.add(iMenuOccupant.getMinimizeAction());
            if (iMenuOccupant.permitUserUndock()) {
                menu.add(iMenuOccupant.getUndockAction());
            }
            if (iMenuOccupant.permitUserClose()) {
                menu.add(iMenuOccupant.getCloseAction());
            }

            menu.addSeparator();
            menu.add(new MJRadioButtonMenuItem(
                    new MoveButtonAction(iMenuOccupant, DTBorderLocation.NORTH)));
            menu.add(new MJRadioButtonMenuItem(
                    new MoveButtonAction(iMenuOccupant, DTBorderLocation.SOUTH)));
            menu.add(new MJRadioButtonMenuItem(
                    new MoveButtonAction(iMenuOccupant, DTBorderLocation.WEST)));
            menu.add(new MJRadioButtonMenuItem(
                    new MoveButtonAction(iMenuOccupant, DTBorderLocation.EAST)));
            menu.show(evt.getComponent(), evt.getX(), evt.getY());
        }

        public void popupMenuCanceled(PopupMenuEvent e) {
        }

        public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        }

        /**
         * When popup menu disappears, repaint the button we popped up from.
         */
        public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            // A new menu and listener are made for each popup, so this one is detached when it
            // closes.
            iIsPopupShowing = false;
            fEdgeOccupantMap.get(iMenuOccupant).iButton.repaint();
            iMenuOccupant = null;
            ((JPopupMenu) e.getSource()).removePopupMenuListener(this);
        }

        Timer iTimer;
        DTOccupant iCandidate;
        boolean iIsPopupShowing;
        DTOccupant iMenuOccupant;
    }

    /**
     * Used to determine when the mouse has moved out of the container while the
     * unfurled occupant is unpinned.
     */
    private class MouseExitListener implements AWTEventListener {
        public void eventDispatched(AWTEvent e) {
            // Acts only on a hover-opened occupant that is not selected, and only on plain moves;
            // drags are ignored.
            if (fUnfurledOccupant == null || !fFurlUponMouseExit || fUnfurledOccupant.isSelected()) {
                return;
            }
            if (e.getID() != MouseEvent.MOUSE_MOVED) {
                return;
            }

            Component source = (Component) e.getSource();

            int edge = fUnfurledOccupant.getLocation().getEdge();
            DTComponentBar expected = fEdgeBars[edge];
            // Motion over the occupant's own edge bar keeps it open.
            if (source == expected || SwingUtilities.isDescendingFrom(source, expected)) {
                return;
            }

            // Motion over the unfurled panel, over popup menus, or within the bounds of a
            // non-window unfurled panel does not furl the occupant.
            if (source == fUnfurledPanel || SwingUtilities.isDescendingFrom(source, fUnfurledPanel)) {
                return;
            }
            // A window panel furls on any motion outside it. A panel inside the container furls
            // only when the pointer leaves its bounds in center-container coordinates. Motion over
            // popup menus and menu items never furls, and open menus are closed before furling.
            if (!(source instanceof JPopupMenu || source instanceof JMenuItem) 
                    && (fUnfurledPanel instanceof JWindow 
                            || !fUnfurledPanel.getBounds().contains(SwingUtilities.convertPoint(source, ((MouseEvent) e).getPoint(), fCenterContainer)))) {
                MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
                if (path != null && path.length > 0) {
                    MenuSelectionManager.defaultManager().clearSelectedPath();
                }
                furlUnfurledOccupant();
            }
        }

    }

    private class UnfurledComponentListener extends ComponentAdapter {

        /**
         * A user resize is stored in the location so the next unfurl reuses it. Zero sizes and the
         * time when nothing is unfurled are skipped.
         */
        public void componentResized(ComponentEvent event) {
            if (fUnfurledOccupant == null || fUnfurledOccupant.getLocation() == null || fUnfurledPanel.getWidth() <= 0
                || fUnfurledPanel.getHeight() <= 0) {
                return;
            }
            fUnfurledOccupant.getLocation().setFrameSize(fUnfurledPanel.getWidth(), fUnfurledPanel.getHeight());
            fUnfurledOccupant.locationChanged();
        }
    }
    
    /**
     * Makes the unfurled component resizable.
     */
    private class EdgeResizer extends DTComponentResizer {

        protected Component getComponentToResize() {
            return fUnfurledPanel;
        }

        /**
         * Only the inset on the side facing the container interior is kept, so only that edge
         * responds to resizing; the north edge, for example, keeps only the bottom inset.
         */
        protected Insets getResizeInsets() {
            if (fUnfurledOccupant == null) {
                return new Insets(0, 0, 0, 0);
            }
            DTInternalFrame frame = fUnfurledOccupant.getInternalFrame();
            Insets insets = frame.getInsets();
            int edge = fUnfurledOccupant.getLocation().getEdge();
            switch (edge) {
            case DTBorderLocation.NORTH:
                insets.top = 0;
                insets.right = 0;
                insets.left = 0;
                break;
            case DTBorderLocation.SOUTH:
                insets.bottom = 0;
                insets.right = 0;
                insets.left = 0;
                break;
            case DTBorderLocation.EAST:
                insets.top = 0;
                insets.right = 0;
                insets.bottom = 0;
                break;
            case DTBorderLocation.WEST:
                insets.top = 0;
                insets.bottom = 0;
                insets.left = 0;
                break;
            }
            return insets;
        }

        /**
         * Any resize cursor is narrowed to the one direction the free edge can move.
         */
        int getCursorType(Point p) {
            int ret = super.getCursorType(p);
            if (fUnfurledOccupant == null || ret == Cursor.DEFAULT_CURSOR) {
                return ret;
            }
            int edge = fUnfurledOccupant.getLocation().getEdge();
            switch (edge) {
            case DTBorderLocation.NORTH:
                ret = Cursor.S_RESIZE_CURSOR;
                break;
            case DTBorderLocation.SOUTH:
                ret = Cursor.N_RESIZE_CURSOR;
                break;
            case DTBorderLocation.EAST:
                ret = Cursor.W_RESIZE_CURSOR;
                break;
            case DTBorderLocation.WEST:
                ret = Cursor.E_RESIZE_CURSOR;
                break;
            }
            return ret;
        }

        protected Dimension getMinimumSize() {
            Dimension size = (fUnfurledOccupant == null ? 
                                new Dimension(0, 0) : fUnfurledOccupant.getInternalFrame().getMinimumSize());
            return size;
        }

        /**
         * The panel cannot grow past the center container.
         */
        protected Dimension getMaximumSize() {
            return fCenterContainer.getSize();
        }

    }

    private class KeyControlledResizer extends DTKeyControlledResizer {

        @Override
        protected Point getDragStartPoint() {
            // The drag starts at the middle of the free edge, halfway into its inset, in screen
            // coordinates. For north with a frame 300 px high and a 6 px bottom inset, y is 297.
            assert fInvoker == fUnfurledOccupant.getInternalFrame();
            Insets insets = fUnfurledOccupant.getInternalFrame().getInsets();
            Point pt = new Point(DTBorderContainer.this.getWidth() / 2, DTBorderContainer.this.getHeight() / 2);
            int edge = fUnfurledOccupant.getLocation().getEdge();
            switch (edge) {
            case DTBorderLocation.NORTH:
                pt.y = fInvoker.getHeight() - insets.bottom / 2;
                break;
            case DTBorderLocation.SOUTH:
                pt.y = insets.top / 2;
                break;
            case DTBorderLocation.EAST:
                pt.x = insets.left / 2;
                break;
            case DTBorderLocation.WEST:
                pt.x = fInvoker.getWidth() - insets.right / 2;
                break;
            default:
                throw new IllegalArgumentException("Invalid edge = " + edge); // NON-NLS
            }
            SwingUtilities.convertPointToScreen(pt, fInvoker);
            return pt;
        }

        public void activate(DTOccupant client, Container container) {
            // Layout of the unfurled panel is blocked while keys drive the resize.
            fBlockUnfurledLayout = true;
            super.activate(client, container);
        }

        public void deactivate(boolean cancel) {
            super.deactivate(cancel);
            // Unblocked later, so layout work queued by deactivate still runs with the block on.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    fBlockUnfurledLayout = false;
                }
            });
        }

    }

    // DragOffListener methods:

    /**
     * Asks the listener for the prompting text to display when asking the user
     * whether to drag this component.
     * 
     * @param component component coming up for approval to drag off
     * @return the string
     */
    public String getDragHint(DTComponentBar bar, Component component) {
        DTEdgeButton button = (DTEdgeButton) component;
        UnfurlFurlAction action = (UnfurlFurlAction) button.getAction();
        DTOccupant occupant = action.iOccupant;
        Object[] arguments = new Object[] {
            occupant.getShortTitle()
        };
        return MessageFormat.format(fDesktop.getString("status.ToMoveThisOrButton"), arguments); // NON-NLS
    }

    /**
     * Tells the listener that a mouse drag has started on the bar, and provides the component
     * getting the drag.
     * 
     * @param component component coming up for approval to drag off
     */
    public void startDragOff(DTComponentBar bar, Component component) {
        // Dragging off a button works only when the center is a nesting container.
        if (fCenterComponent instanceof DTNestingContainer) {
            DTEdgeButton button = (DTEdgeButton) component;
            UnfurlFurlAction action = (UnfurlFurlAction) button.getAction();
            DTOccupant occupant = action.iOccupant;
            ((DTNestingContainer) fCenterComponent).startDrag(occupant, button);
        }
    }

    // DTDropTarget implementations:

    public DTLocation getDropLocation(Object dropped, int x, int y, DTLocation lastLocation) {
        // Drop zones are the visible bars or, when a bar is hidden, a strip 10 px wide (6 px at
        // the north). They are checked west, east, north, south, so corners go west or east. For
        // an 800 px wide panel with both side bars hidden, x at or above 780 is east. A point in
        // no zone gives null.
        int edge;
        int westWidth = (isEdgeBarVisible(DTBorderLocation.WEST) ? getEdgeBar(DTBorderLocation.WEST).getWidth() : 10);
        // If it's in the rectangle of the west bar, assume they want
        // a drop there.
        if (x <= westWidth) {
            edge = DTBorderLocation.WEST;
        }
        else {
            int eastWidth = (isEdgeBarVisible(DTBorderLocation.EAST) ? getEdgeBar(DTBorderLocation.EAST).getWidth() : 10);
            if (x >= this.getWidth() - (westWidth + eastWidth)) {
                edge = DTBorderLocation.EAST;
            }
            else {
                int northHeight = (isEdgeBarVisible(DTBorderLocation.NORTH) ? getEdgeBar(DTBorderLocation.NORTH).getHeight() : 6);
                if (y <= northHeight) {
                    edge = DTBorderLocation.NORTH;
                }
                else {
                    int southHeight = (isEdgeBarVisible(DTBorderLocation.SOUTH) ? getEdgeBar(DTBorderLocation.SOUTH).getHeight() : 10);
                    if (y >= this.getHeight() - (northHeight + southHeight)) {
                        edge = DTBorderLocation.SOUTH;
                    }
                    else {
                        // Not in a rectangle: no drop target.
                        return null;
                    }
                }
            }
        }
        return DTLocation.createAtEdge(edge);
    }

    public String getDropHint(Object dropped, DTLocation location) {
        String text = null;
        // An edge of Integer.MIN_VALUE means no edge.
        if (location != null && location.getEdge() != Integer.MIN_VALUE) {
            switch (location.getEdge()) {
            case DTBorderLocation.NORTH: {
                text = DTDragUtilities.getMinimizeToNorth(dropped);
                break;
            }
            case DTBorderLocation.SOUTH: {
                text = DTDragUtilities.getMinimizeToSouth(dropped);
                break;
            }
            case DTBorderLocation.EAST: {
                text = DTDragUtilities.getMinimizeToEast(dropped);
                break;
            }
            case DTBorderLocation.WEST: {
                text = DTDragUtilities.getMinimizeToWest(dropped);
                break;
            }
            }
        }
        return text;
    }

    public void drawDropOutline(DTLocation location) {
        if (location == null || location.getEdge() == Integer.MIN_VALUE) {
            return;
        }

        int edge = location.getEdge();
        Rectangle bounds = null;
        DTDropOutlinePainter painter = DTDragUtilities.getDropOutlinePainter();
        // When the target bar is visible, the outline shows at its next free slot. Vertical bars
        // swap the width and height of the outline.
        if (isEdgeBarVisible(edge)) {
            // Show outline in the provided edge bar.
            DTComponentBar bar = getEdgeBar(edge);
            if (edge == DTBorderLocation.NORTH || edge == DTBorderLocation.SOUTH) {
                int nextLoc = bar.getNextComponentLocation(DROP_OUTLINE_SIZE.width);
                painter.show(bar, nextLoc, 1, DROP_OUTLINE_SIZE.width, bar.getHeight() - 2,
                             DTDropOutlinePainter.OutlineType.RECTANGLE);
            }
            else {
                int nextLoc = bar.getNextComponentLocation(DROP_OUTLINE_SIZE.width);
                painter.show(bar, 1, nextLoc, bar.getWidth() - 2, DROP_OUTLINE_SIZE.width,
                             DTDropOutlinePainter.OutlineType.RECTANGLE);
            }
        }
        else {
            // Make outline inside the center component.
            int offset = (isEdgeBarVisible(DTBorderLocation.NORTH) ? getEdgeBar(DTBorderLocation.NORTH).getHeight() + 3 : 1);
            switch (edge) {
            case DTBorderLocation.NORTH:
                bounds = new Rectangle(1, 1, DROP_OUTLINE_SIZE.width, DROP_OUTLINE_SIZE.height);
                break;
            case DTBorderLocation.SOUTH:
                bounds = new Rectangle(1, getHeight() - DROP_OUTLINE_SIZE.height - 1,
                                       DROP_OUTLINE_SIZE.width, DROP_OUTLINE_SIZE.height);
                break;
            case DTBorderLocation.WEST:
                bounds = new Rectangle(1, offset, DROP_OUTLINE_SIZE.height, DROP_OUTLINE_SIZE.width);
                break;
            case DTBorderLocation.EAST:
                bounds = new Rectangle(getWidth() - DROP_OUTLINE_SIZE.height - 1, offset,
                                       DROP_OUTLINE_SIZE.height, DROP_OUTLINE_SIZE.width);
                break;
            }
            // Convert bounds to the coordinate system of the center component:
            if (bounds != null && fCenterComponent != null) {
                Rectangle shownBounds = SwingUtilities.convertRectangle(this, bounds, fCenterComponent);
                painter.show(fCenterComponent, shownBounds.x, shownBounds.y, shownBounds.width, shownBounds.height,
                             DTDropOutlinePainter.OutlineType.RECTANGLE);
            }
        }
    }

    public void drop(Object dropped, DTLocation location) {
        if (location == null || location.getEdge() == Integer.MIN_VALUE) {
            return;
        }

        if (!(dropped instanceof DTOccupant)) {
            return;
        }

        DTOccupant element = (DTOccupant) dropped;
        // The old location is copied before it changes so the drop can be logged.
        DTLocation oldLocation = DTLocation.clone(element.getLocation());
        int edge = location.getEdge();
        // An occupant that is already minimized just changes edge; anything else is minimized to
        // the target edge.
        if (element.getLocation() != null && element.getLocation().isMinimized()) {
            move(element, edge);
        }
        else {
            fDesktop.setOccupantMinimized(element, true, edge);
        }
        DTDragUtilities.logDrop(this, dropped, oldLocation, element.getLocation());
    }

    Object getState() {
        return new State(this);
    }

    void restoreState(Object state) {
        ((State) state).restore(this);
    }

    static Element stateToXML(Object state, Document doc) {
        return ((State) state).toXML(doc);
    }

    static Object stateFromXML(SimpleElement elem) throws DataFormatException {
        return new State(elem);
    }

    /**
     * Indexed in parallel with EDGES: Top pairs with NORTH, Bottom with SOUTH, Right with EAST and
     * Left with WEST. Both arrays must keep the same order.
     */
    private static final String[] EDGE_TAG = new String[] {
        "Top",
        "Bottom",
        "Right",
        "Left"
    };

    /** Tag used inside XML for the Center component. */
    private static final String CENTER_TAG = "Center";

    private static class State {

        State(DTBorderContainer container) {
            for (int i = 0; i < EDGES.length; i++) {
                int edge = EDGES[i];
                DTOccupant[] occupants = container.getEdgeOccupants(edge);
                iEdgeOccupants[edge] = new OccupantState[occupants.length];
                for (int j = 0; j < occupants.length; j++) {
                    iEdgeOccupants[edge][j] = OccupantState.create(occupants[j]);
                }
            }
            if (container.fMaximizedOccupant != null) {
                iCenterOccupant = OccupantState.create(container.fMaximizedOccupant);
            }
        }

        State(SimpleElement elem) throws DataFormatException {
            assert BORDERS_TAG.equals(elem.getTagName());
            SimpleNodeList list = elem.getChildElements();
            for (int i = 0; i < list.getLength(); i++) {
                SimpleElement childElem = (SimpleElement) list.item(i);
                String childName = childElem.getNodeName();
                // Each child tag maps to its edge through the EDGE_TAG index; unknown child tags
                // are ignored.
                for (int e = 0; e < EDGE_TAG.length; e++) {
                    if (EDGE_TAG[e].equals(childName)) {
                        int edge = EDGES[e];
                        SimpleNodeList grandChildren = childElem.getChildElements();
                        iEdgeOccupants[edge] = new OccupantState[grandChildren.getLength()];
                        for (int j = 0; j < grandChildren.getLength(); ++j) {
                            SimpleElement occupant = (SimpleElement) grandChildren.item(j);
                            iEdgeOccupants[edge][j] = OccupantState.create(occupant);
                        }
                        break;
                    }
                }
                if (CENTER_TAG.equals(childName)) {
                    // Only the first child of the center element is read; a missing child gives no
                    // center occupant.
                    iCenterOccupant = OccupantState.create((SimpleElement) childElem.getFirstChild());
                }
            }
        }

        public Element toXML(Document doc) {
            boolean isEmpty = true;
            Element elem = doc.createElement(BORDERS_TAG);
            for (int i = 0; i < EDGES.length; i++) {
                int edge = EDGES[i];
                if (iEdgeOccupants[edge] == null || iEdgeOccupants[edge].length <= 0) {
                    continue;
                }
                Element childElem = doc.createElement(EDGE_TAG[i]);
                for (int j = 0; j < iEdgeOccupants[edge].length; j++) {
                    childElem.appendChild(iEdgeOccupants[edge][j].toXML(doc));
                }
                elem.appendChild(childElem);
                isEmpty = false;
            }
            if (iCenterOccupant != null) {
                Element childElem = doc.createElement(CENTER_TAG);
                childElem.appendChild(iCenterOccupant.toXML(doc));
                elem.appendChild(childElem);
                isEmpty = false;
            }
            // Returns null when there is nothing to save.
            return (isEmpty ? null : elem);
        }

        void restore(DTBorderContainer container) {
            for (int i = 0; i < EDGES.length; i++) {
                int edge = EDGES[i];
                if (iEdgeOccupants[edge] == null) {
                    continue;
                }
                for (int j = 0; j < iEdgeOccupants[edge].length; ++j) {
                    // Edge occupants are restored without being shown; a view gets a surrogate
                    // component. An existing border location is kept; otherwise the saved edge is
                    // used.
                    DTOccupant occupant = iEdgeOccupants[edge][j].getOccupant(container, false);
                    if (occupant != null) {
                        DTLocation location = occupant.getLastDockedLocation();
                        if (!(location instanceof DTBorderLocation)) {
                            location = new DTBorderLocation(edge);
                        }
                        if (occupant instanceof DTClient) {
                            container.fFrame.addClient((DTClient) occupant, location);
                        } else if (occupant instanceof DTGroup) {
                            container.fFrame.addGroup((DTGroup) occupant, location);
                        } else if (occupant instanceof DTDocuments) {
                            container.fFrame.addDocuments((DTDocuments) occupant, location);
                        }
                    }
                }
            }
            // The center occupant is restored for showing, at the center location.
            if (iCenterOccupant != null) {
                DTOccupant occupant = iCenterOccupant.getOccupant(container, true);
                if (occupant instanceof DTClient) {
                    container.fDesktop.setClientShowing((DTClient) occupant, true, new DTBorderLocation(DTBorderLocation.CENTER), false);
                } else if (occupant instanceof DTGroup) {
                    container.fFrame.addGroup((DTGroup) occupant, new DTBorderLocation(DTBorderLocation.CENTER));
                }
                else if (occupant instanceof DTDocuments) {
                    container.fFrame.addDocuments((DTDocuments) occupant, new DTBorderLocation(DTBorderLocation.CENTER));
                }
            }
        }

        OccupantState[][] iEdgeOccupants = new OccupantState[MAX_EDGE_VALUE + 1][];
        OccupantState iCenterOccupant;
    }

    private static abstract class OccupantState {
        OccupantState() {
        }

        OccupantState(DTOccupant occupant, String tag) {
            fTag = tag;
            fName = occupant.getName();
            fTitle = occupant.getShortTitle();
        }

        /**
         * A missing Name falls back to the Title.
         */
        OccupantState(SimpleElement elem) {
            fTag = elem.getTagName();
            if (elem.hasAttribute(TITLE_ATTRIBUTE)) {
                fTitle = elem.getAttribute(TITLE_ATTRIBUTE);
            }
            if (elem.hasAttribute(NAME_ATTRIBUTE)) {
                fName = elem.getAttribute(NAME_ATTRIBUTE);
            }
            else {
                fName = fTitle;
            }
        }

        Element toXML(Document doc) {
            Element elem = doc.createElement(fTag);
            elem.setAttribute(NAME_ATTRIBUTE, fName);
            elem.setAttribute(TITLE_ATTRIBUTE, fTitle);
            return elem;
        }

        abstract DTOccupant getOccupant(DTBorderContainer container, boolean forShowing);

        static OccupantState create(DTOccupant occupant) {
            if (occupant instanceof DTGroup) {
                return new GroupState((DTGroup) occupant);
            }
            else if (occupant instanceof DTDocuments) {
                return new DocumentsState((DTDocuments) occupant);
            }
            else if (occupant instanceof DTClient) {
                return new ViewState((DTClient) occupant);
            }
            return null;
        }

        private static OccupantState create(SimpleElement elem) throws DataFormatException {
            if (elem == null) {
                return null;
            }
            String tag = elem.getTagName();
            if (tag.equals(GROUP_TAG)) {
                return new GroupState(elem);
            }
            else if (tag.equals(DOCUMENTS_TAG)) {
                return new DocumentsState(elem);
            }
            else if (tag.equals(VIEW_TAG)) {
                return new ViewState(elem);
            }
            return null;
        }

        String fTag;
        String fName;
        String fTitle;
    }

    private static class GroupState extends OccupantState {
        GroupState(DTGroup group) {
            super(group, GROUP_TAG);
        }

        GroupState(SimpleElement elem) {
            super(elem);
        }

        DTOccupant getOccupant(DTBorderContainer container, boolean forShowing) {
            return container.fDesktop.getGroup(fName);
        }
    }

    private static class DocumentsState extends OccupantState {
        DocumentsState(DTDocuments documents) {
            super(documents, DOCUMENTS_TAG);
        }

        DocumentsState(SimpleElement elem) {
            super(elem);
        }

        /**
         * The documents element carries no attributes; restore always uses the frame's shared
         * documents.
         */
        Element toXML(Document doc) {
            return doc.createElement(DOCUMENTS_TAG);
        }

        DTOccupant getOccupant(DTBorderContainer container, boolean forShowing) {
            return container.fFrame.getSharedDocuments();
        }
    }

    private static class ViewState extends OccupantState {
        ViewState(DTClient client) {
            super(client, VIEW_TAG);
        }

        ViewState(SimpleElement elem) {
            super(elem);
        }

        DTOccupant getOccupant(DTBorderContainer container, boolean forShowing) {
            Desktop desktop = container.fDesktop;
            // Singletons are looked up within this container's group, if any. An error is printed
            // only when no such client ever existed.
            String groupName = (container.fGroup == null ? null : container.fGroup.getName());
            DTClient client = desktop.getSingleton(fName, groupName);
            if (client == null) {
                if (!desktop.hadClient(fName, groupName)) {
                    Object[] args = new Object[] {fName};
                    String msg = MessageFormat.format(container.fDesktop.getString("error.ClassNotSpecified"), args); // NON-NLS
                    desktop.getErrorReportingStream().println(msg);
                }
                return null;
            }
            // A restored edge view gets a surrogate component; a view being shown is prepared to
            // show.
            if (!forShowing) {
                client.createSurrogateComponent();
            }
            else {
                client.prepareToShow();
            }
            return client;
        }
    }

    private static boolean isMacintosh() {
        return PlatformInfo.isMacintosh();
    }
    
    /**
     * A window panel needs screen coordinates, so the corner is converted from the center
     * container; any other panel takes the bounds directly.
     */
    private void setUnfurledBounds(Rectangle bounds) {
        if (fUnfurledPanel instanceof JWindow) {
            Point corner = bounds.getLocation();
            SwingUtilities.convertPointToScreen(corner, fCenterContainer);
            fUnfurledPanel.setBounds(corner.x, corner.y, bounds.width, bounds.height);
        }
        else {
            fUnfurledPanel.setBounds(bounds);
        }
    }
}
