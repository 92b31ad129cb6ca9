/*
 * Keeps docked occupants in a tree under one child, where each inner node is a split pane holding
 * two subtrees or a tabbed pane holding internal frames. add and drop reach addContainer, which
 * wraps the target in a new split or tabbed pane through the parent's replaceChild;
 * removeContainer collapses a split onto its surviving sibling and a one-tab pane onto its last
 * tab. After each change updateOccupantLocations rewrites the occupants' direction paths unless
 * fIsRemovingMultiple is set, so beginMultipleRemove and endMultipleRemove, like beginClear and
 * endClear, must be called in pairs. Keyboard moves and mouse drags end in the drop-target
 * methods, and the TreeState classes snapshot the tree, write it to XML and rebuild it.
 */
package com.mathworks.widgets.desk;

import com.mathworks.mwswing.ControlKeyOverride;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.SimpleNodeList;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FocusTraversalPolicy;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DragSource;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.zip.DataFormatException;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicSplitPaneDivider;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * DTNestingContainer is a DTContainer which can accommodate any number of DTOccupants of all
 * kinds, nested within split panes and tabbed panes as required.
 *
 * Directions are encoded as: 0 none or in place, 1 north, 2 tab, 3 east, 5 south, 7 west,
 * 8 document area (no drop), -1 invalid.
 */
@SuppressWarnings("serial")
class DTNestingContainer extends MJPanel implements
    DTContainer,
    DTDropTarget,
    ControlKeyOverride,
    ItemListener {

    /** Owning Desktop instance. */
    private final Desktop fDesktop;

    /** Frame in which this Container is used. */
    private DTMultipleClientFrame fFrame;

    /** Child component (which will be either a DTContainer or a View) */
    private DTContainer fChild;

    /** Group in which this Container is used, or null if not used in a group frame. */
    private DTGroup fGroup;

    /** Toolbar container in which this Container is used, or null. */
    private DTToolBarContainer fParentToolBarContainer;

    /** Used for computing drop location. */
    private Point fScratchPoint = new Point();

    /** Flag set during clear. */
    private boolean fIsClearing;

    /** Flag set during state restoration. */
    private boolean fIsRestoring;

    /** Flag set during removal of multiple occupants. */
    private boolean fIsRemovingMultiple;

    /** Listens for changes in bounds due to user resizing of internal frames. */
    private final BoundsListener fBoundsListener = new BoundsListener();

    /** The proportion of this Container which is normally considered to be east, west,
     *  north, or south. */
    private static final float OUTER_MARGIN_FRACTION = 0.15f;

    /** The maximum size in pixels of the outer edge margin. */
    private static final int MAX_OUTER_MARGIN = 40;

    /** The margin to be kept within a border container. */
    static final int TOP_BORDER_MARGIN = 6;

    /** The margin to be kept within a border container. */
    static final int BORDER_MARGIN = 10;

    /** The proportion of a component which is normally considered to be east, west, north,
     *  or south. */
    private static final float INNER_MARGIN_FRACTION = 0.25f;

    /** The maximum size in pixels of the edge margin within a component. */
    private static final int MAX_INNER_MARGIN = 100;

    /** The smallest height for a viewer component. */
    private static final int MINIMUM_CLIENT_HEIGHT = 24;

    /** The smallest width for a viewer component. */
    private static final int MINIMUM_CLIENT_WIDTH = 24;

    /** XML tag used to identify split pane. */
    static final String SPLIT_TAG = "Split";

    /**
     * On a Split element "topBottom" is read as SwingConstants.HORIZONTAL and "leftRight" as
     * VERTICAL. This matches the class's use of orientation to name the divider line: HORIZONTAL
     * stacks two components top and bottom, VERTICAL places them left and right. Any other value
     * makes the reader throw DataFormatException.
     */
    private static final String ORIENTATION_ATTRIBUTE = "Orientation";

    private static final String TOP_BOTTOM_VALUE = "topBottom";

    private static final String LEFT_RIGHT_VALUE = "leftRight";

    /**
     * Holds either an integer pixel divider location or a fraction between 0 and 1, and SplitState
     * tells them apart only by whether the text contains a '.'. When the attribute is absent
     * neither value is set, and the restored divider keeps its default position.
     */
    private static final String POSITION_ATTRIBUTE = "Position";

    /** XML tag used to identify tabbed pane. */
    static final String TABBED_TAG = "Tabbed";

    /**
     * Tab side of a Tabbed element, one of the four side values below, compared case-insensitively
     * on read and mapped to the matching SwingConstants side.
     */
    private static final String PLACEMENT_ATTRIBUTE = "Placement";

    private static final String LEFT_VALUE = "left";

    private static final String RIGHT_VALUE = "right";

    private static final String TOP_VALUE = "top";

    private static final String BOTTOM_VALUE = "bottom";

    /**
     * Index of the selected tab in saved order; reading rejects a missing, non-numeric or
     * out-of-range value with DataFormatException.
     */
    private static final String SELECTED_ATTRIBUTE = "Selected";

    /** XML tag used to identify group frame. */
    static final String GROUP_TAG = "Group";

    /** XML tag used to identify document container when no group is specified. */
    static final String DOCUMENTS_TAG = "Documents";

    /** XML tag used to identify view. */
    static final String VIEW_TAG = "View";

    /**
     * When a Group, Documents or View element lacks this attribute, its Title is used as the name,
     * so equality and lookup still have a key.
     */
    private static final String NAME_ATTRIBUTE = "Name";

    private static final String TITLE_ATTRIBUTE = "Title";

    /**
     * Name and title written for a group frame or document container that has no group. On restore
     * this name, like a null or empty name, selects the frame's shared documents, and does so only
     * when the desktop's document containment is 1; otherwise the entry is left out.
     */
    private static final String SHARED_DOCUMENTS = "Shared";

    /**
     * Creates a DTNestingContainer owned by the given frame.
     */
    DTNestingContainer(Desktop desktop, DTMultipleClientFrame frame) {
        fDesktop = desktop;
        fFrame = frame;
        // The toolbar container is taken from the frame only when a frame is given; setFrame fills
        // it in later for a container created without one.
        if (fFrame != null) {
            fParentToolBarContainer = fFrame.getToolBarContainer();
        }
        setName("DesktopNestingContainer");
        // BorderLayout lets the single child, placed at CENTER by replaceChild, fill the whole
        // container.
        setLayout(new BorderLayout());
        setKeyBindings();
        // Every query of NoTraversalPolicy returns null, and setFocusCycleRoot makes this
        // container the root of its own cycle, so default focus traversal finds nothing inside it;
        // moving between occupants is done by the key navigation actions bound in setKeyBindings.
        setFocusTraversalPolicy(new NoTraversalPolicy());
        setFocusCycleRoot(true);
    }

    /**
     * Creates a DTNestingContainer owned by the given frame.
     */
    DTNestingContainer(Desktop desktop, DTGroupFrame frame) {
        // The delegated constructor sets frame and toolbar container from the document container's
        // frame, which must be a DTMultipleClientFrame for the cast to succeed. The document
        // container is then installed as the first child with a plain add rather than
        // replaceChild, so none of replaceChild's title-bar or relayout steps run.
        this(desktop, (DTMultipleClientFrame)frame.getDocumentContainer().getFrame());
        fGroup = frame.getGroup();
        DTDocumentContainer docContainer = frame.getDocumentContainer();
        add(docContainer, BorderLayout.CENTER);
        fChild = docContainer;
        // Replaces the toolbar container picked up by the delegated constructor with the group
        // frame's own one.
        fParentToolBarContainer = frame.getToolBarContainer();
    }

    /**
     * Returns the frame in which this container is used.
     */
    DTFrame getFrame() {
        return fFrame;
    }

    /**
     * Sets the frame in which this container is used.
     */
    void setFrame(DTFrame frame) {
        // The assert runs only with assertions enabled; without it, any other DTFrame type fails
        // at the cast with ClassCastException. A null frame is allowed and clears the owner.
        assert frame == null || frame instanceof DTMultipleClientFrame;
        fFrame = (DTMultipleClientFrame)frame;
        // An existing toolbar container is kept; only a missing one is taken from the new frame.
        if (fParentToolBarContainer == null && frame != null) {
            fParentToolBarContainer = frame.getToolBarContainer();
        }
    }

    /**
     * Traversal policy which yields no components.
     */
    private class NoTraversalPolicy extends FocusTraversalPolicy {
        public Component getComponentAfter(Container container, Component component) {
            return null;
        }

        public Component getComponentBefore(Container container, Component component) {
            return null;
        }

        public Component getFirstComponent(Container container) {
            return null;
        }

        public Component getLastComponent(Container container) {
            return null;
        }

        public Component getDefaultComponent(Container container) {
            return null;
        }
    }

    /**
     * Initializes common key bindings.
     */
    protected void setKeyBindings() {
        // The input map comes from the shared DTKeyBindings instance and applies whenever focus is
        // anywhere inside this container, so the four action names put below must match the names
        // that input map uses.
        setInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT,
                    DTKeyBindings.getInstance().getInputMap());
        ActionMap actions = getActionMap();
        // The first flag chooses forward or backward, and the second restricts the search to
        // showing components: the client actions pass false and the tool actions pass true.
        actions.put("select-next-client",
                    new KeyNavigationAction("select-next-client", true, false));
        actions.put("select-previous-client",
                    new KeyNavigationAction("select-previous-client", false, false));
        actions.put("select-next-tool",
                    new KeyNavigationAction("select-next-tool", true, true));
        actions.put("select-previous-tool",
                    new KeyNavigationAction("select-previous-tool", false, true));
    }

    /**
     * Returns an action to give the next showing frame the selection.
     */
    Action getNextShowingAction() {
        // Returns the same action instance the key binding triggers, so calling it has the same
        // effect as the keystroke.
        return getActionMap().get("select-next-tool");
    }

    /**
     * Returns an action to give the previous showing frame the selection.
     */
    Action getPrevShowingAction() {
        return getActionMap().get("select-previous-tool");
    }

    /**
     * Whether this container wants a control-key event, i.e. the enclosing viewer does not.
     */
    public boolean wantKey(KeyStroke keyStroke, Component component) {
        // Looks for the client frame enclosing the focused component. The container takes the key
        // when there is none, or when that frame's client reports that it does not want control
        // keys.
        DTClientFrame enclosingClientFrame = (DTClientFrame)SwingUtilities.getAncestorOfClass(DTClientFrame.class, component);
        return enclosingClientFrame == null ||
            !enclosingClientFrame.getClient().wantsControlKeys();
    }

    /**
     * Adds an occupant at a given location.
     */
    public void add(DTOccupant occupant, DTLocation location) {
        // The title bar is hidden for occupants that ask to hide it while docked, and the border
        // is shown; replaceChild later hides both for a lone frame whose occupant asks to hide its
        // title when solo.
        DTInternalFrame internalFrame = occupant.getInternalFrame();
        internalFrame.setTitleBarVisible(!occupant.hideTitleWhenDocked());
        internalFrame.setBorderVisible(true);
        // While restoring, RootState.restore has already built the hierarchy and restoreState
        // installs it through replaceChild, so only the listeners below are attached.
        if (!fIsRestoring) {
            DTNestedLocation nestedLocation = (location instanceof DTNestedLocation) ?
                (DTNestedLocation)location : new DTNestedLocation();
            // Find a neighbor to use as an anchor.
            RelativeLocation anchor = null;
            // A hierarchy is recorded by remove when the occupant left this container.
            // getPreviousLocation uses it to put the occupant back beside the subtree that was its
            // sibling, if that subtree still exists.
            if (nestedLocation.getHierarchy() != null) {
                anchor = getPreviousLocation(occupant, nestedLocation);
            }
            // Fallback: follow the recorded direction path through the current tree as far as it
            // matches, and take the container reached there.
            if (anchor == null) {
                anchor = getRelativeLocation(nestedLocation);
            }
            addContainer(internalFrame, anchor, nestedLocation);
            // prepareToShow runs only after the frame has been placed in the hierarchy.
            occupant.prepareToShow();
        }
        // The item listener lets itemStateChanged enlarge a frame when it becomes selected, and
        // the bounds listener records the frame's size and position whenever it is resized.
        internalFrame.addItemListener(this);
        internalFrame.addComponentListener(fBoundsListener);
    }

    /**
     * Removes an occupant.
     */
    public void remove(DTOccupant occupant) {
        DTInternalFrame internalFrame = occupant.getInternalFrame();
        DTLocation location = occupant.getLocation();
        // Detached first, so resize events caused by the restructuring below no longer reach
        // updateBounds for this frame.
        internalFrame.removeComponentListener(fBoundsListener);
        // Outside a clear, the tree is restructured and collapsed. During a clear endClear
        // discards the whole tree, so the frame is only detached: directly if it is the child,
        // otherwise by its DTContainer parent.
        if (!fIsClearing) {
            Container parent = internalFrame.getParent();
            if (location instanceof DTNestedLocation) {
                // Record bounds and hierarchy before the frame leaves the hierarchy.
                updateBounds(internalFrame);
                ((DTNestedLocation)location).setHierarchy(
                    new RootState(fChild, false, false));
            }
            // Collapses the split or tabbed pane that held the frame, so no split is left holding
            // a single component.
            removeContainer(internalFrame);
            // The check on the parent's parent skips a tabbed pane that removeContainer has just
            // replaced by its last remaining tab or removed when empty; a pane still attached gets
            // allRestored.
            if (parent instanceof DTTabbedPane && parent.getParent() != null) {
                ((DTTabbedPane)parent).allRestored();
            }
        } else if (internalFrame == fChild) {
            // The frame is the direct child.
            remove(internalFrame);
        } else {
            // Otherwise let the enclosing container remove it.
            DTContainer parent = (DTContainer)internalFrame.getParent();
            parent.remove(occupant);
        }
        internalFrame.removeItemListener(this);
        // The title bar is reset to visible so the frame leaves in its default state.
        internalFrame.setTitleBarVisible(true);
        // The occupant ends with no location, and the old location with no container.
        location.setContainer(null);
        occupant.setLocation(null);
    }

    /**
     * Replaces a child component without any restructuring of the hierarchy.
     */
    public void replaceChild(Component oldComp, Component newComp) {
        // When the new component is already the child nothing is swapped; only the solo rule is
        // reapplied, hiding the title bar and border of a lone internal frame whose occupant asks
        // for that.
        if (fChild == newComp) {
            if (newComp instanceof DTInternalFrame) {
                DTInternalFrame newFrame = (DTInternalFrame)newComp;
                if (newFrame.getOccupant().hideTitleWhenSolo()) {
                    newFrame.setTitleBarVisible(false);
                    newFrame.setBorderVisible(false);
                }
            }
            return;
        }
        // The outgoing component gets its docked decoration back: an internal frame shows its
        // title bar unless its occupant hides it when docked, and shows its border; a tabbed pane
        // shows its borders.
        if (oldComp != null) {
            remove(oldComp);
            if (oldComp instanceof DTInternalFrame) {
                DTInternalFrame oldFrame = (DTInternalFrame)oldComp;
                oldFrame.setTitleBarVisible(!oldFrame.getOccupant().hideTitleWhenDocked());
                oldFrame.setBorderVisible(true);
            } else if (oldComp instanceof DTTabbedPane) {
                ((DTTabbedPane)oldComp).setBordersVisible(true);
            }
        }
        // newComp must be null or a DTContainer, or the cast fails.
        fChild = (DTContainer)newComp;
        if (newComp == null) {
            // With no child left, focus is requested for this container itself.
            requestFocus();
        } else {
            if (newComp instanceof DTInternalFrame) {
                DTInternalFrame newFrame = (DTInternalFrame)newComp;
                if (newFrame.getOccupant().hideTitleWhenSolo()) {
                    newFrame.setTitleBarVisible(false);
                    newFrame.setBorderVisible(false);
                }
            }
            add(newComp, BorderLayout.CENTER);
        }
        // The surrounding toolbar container is revalidated and repainted as well, since the child
        // it encloses has changed.
        if (fParentToolBarContainer != null) {
            fParentToolBarContainer.revalidate();
            fParentToolBarContainer.repaint();
        }
        revalidate();
        repaint();
    }

    /**
     * Gets the next selectable component, relative to a selectable occupant.  If the occupant
     * is null, get the first selectable component.  If no components are found, null is
     * returned.
     */
    public DTSelectable getNext(DTSelectable occupant, boolean showingRelevant) {
        // Maps the occupant to the component that sits in the tree: the internal frame of a client
        // or group, or the occupant itself if it is a component. Otherwise c stays null and only
        // the wrap-around below can give a result.
        Component c = null;
        DTSelectable selectable = null;
        if (occupant instanceof DTClient) {
            c = ((DTClient)occupant).getInternalFrame();
        } else if (occupant instanceof DTGroup) {
            c = ((DTGroup)occupant).getInternalFrame();
        } else if (occupant instanceof Component) {
            c = (Component)occupant;
        }
        // Walks up from that component; each DTContainer ancestor below this one is asked for the
        // item after the occupant among its own children, and the first non-null answer wins, so
        // the nearest ancestor that has a later item decides.
        while (selectable == null && c != null && c != this) {
            c = c.getParent();
            if (c instanceof DTContainer && c != this) {
                selectable = ((DTContainer)c).getNext(occupant, showingRelevant);
            }
        }
        // Nothing later was found, so wrap to the first selectable of the whole tree. In the main
        // frame's group with an empty document container the wrap is skipped for a non-null
        // occupant, and null goes back to KeyNavigationAction, which then passes the key to the
        // enclosing nesting container.
        if (selectable == null && fChild != null) {
            if (fGroup == null || !fFrame.isMainFrame() ||
                !fGroup.getDocumentContainer().isEmpty() || occupant == null) {
                selectable = fChild.getNext(null, showingRelevant);
            }
        }
        return selectable;
    }

    /**
     * Gets the previous selectable component, relative to a selectable occupant.  If the
     * occupant is null, start from the child.  If no components are found, null is
     * returned.
     */
    public DTSelectable getPrevious(DTSelectable occupant, boolean showingRelevant) {
        Component c = null;
        DTSelectable selectable = null;
        if (occupant instanceof DTClient) {
            c = ((DTClient)occupant).getInternalFrame();
        } else if (occupant instanceof DTGroup) {
            c = ((DTGroup)occupant).getInternalFrame();
        } else if (occupant instanceof Component) {
            c = (Component)occupant;
        }
        // Mirrors getNext: the nearest DTContainer ancestor that has an earlier item decides.
        while (selectable == null && c != null && c != this) {
            c = c.getParent();
            if (c instanceof DTContainer && c != this) {
                selectable = ((DTContainer)c).getPrevious(occupant, showingRelevant);
            }
        }
        // Wraps by asking the child for its previous item relative to null, with the same
        // exception for the main frame's group with an empty document container.
        if (selectable == null && fChild != null) {
            if (fGroup == null || !fFrame.isMainFrame() ||
                !fGroup.getDocumentContainer().isEmpty() || occupant == null) {
                selectable = fChild.getPrevious(null, showingRelevant);
            }
        }
        return selectable;
    }

    /**
     * Brings an occupant to frontmost.
     *
     * @param occupant the occupant to be brought to frontmost
     * @param scope the scope within which to bring the occupant to frontmost
     */
    public void toFront(DTOccupant occupant, Scope scope) {
        Container parent = occupant.getInternalFrame().getParent();
        // A tabbed parent selects the occupant's tab first; ensureVisible then moves dividers
        // until the frame reaches its minimum visible size.
        if (parent instanceof DTTabbedPane) {
            ((DTTabbedPane)parent).toFront(occupant, scope);
        }
        ensureVisible(occupant, scope);
    }

    /**
     * Whether the nesting container should permit occupants to be moved with the keyboard.
     */
    public boolean canMoveWithKeys(DTOccupant occupant) {
        // When the only child is an internal frame there is nowhere else to drop it, so keyboard
        // moves are refused; an empty container, or one holding a split, tabbed pane or document
        // container, allows them.
        return !(fChild instanceof DTInternalFrame);
    }

    /**
     * Starts a keyboard move of an occupant.
     */
    public void startKeyMove(DTOccupant occupant) {
        // The mover is local; the deferred task keeps it reachable through the final variable.
        final DTKeyControlledMover mover = new KeyControlledMover();
        mover.activate(occupant);
        // Move past the drag threshold first.
        mover.startDrag(DTDragDetector.DEFAULT_THRESHOLD.width + 1, 0);
        SwingUtilities.invokeLater(new DeferredRunnable(5) {
            public void doTask() {
                mover.startDrag(1, 0);
            }
        });
    }

    /**
     * Whether the nesting container should permit occupants to be resized with the keyboard.
     */
    public boolean canResizeWithKeys(DTOccupant occupant) {
        // Keyboard resizing moves split dividers, so it is allowed only when some DTSplitPane
        // encloses the occupant's frame.
        return SwingUtilities.getAncestorOfClass(DTSplitPane.class,
                                                 occupant.getInternalFrame()) != null;
    }

    /**
     * Starts a keyboard resize of an occupant.
     */
    public void startKeyResize(DTOccupant occupant) {
        new KeyControlledResizer().activate(occupant, this);
    }

    /**
     * A utility class to collect durable information about the borders of the nesting
     * container.
     */
    private class BorderInfo {
        /**
         * iContainer is the enclosing DTBorderContainer or null; the two rectangles are set only
         * when this container is that border container's centre component and stay null otherwise.
         */
        DTBorderContainer iContainer;
        Rectangle iOuterRect;
        Rectangle iInnerRect;

        BorderInfo() {
            // The outer rectangle is the border container's full area in this container's
            // coordinates. The inner one starts as this container's area and loses a margin on
            // each side flush with the border container's edge: 10 pixels left, right and bottom,
            // 6 on top. Example: a 400x300 container flush on all sides gives inner x 10, y 6,
            // width 380, height 284. The band between the two is where a drag or keyboard move
            // targets the border container.
            iContainer = (DTBorderContainer)SwingUtilities.getAncestorOfClass(
                    DTBorderContainer.class, DTNestingContainer.this);
            if (iContainer != null && iContainer.getCenterComponent() == DTNestingContainer.this) {
                iOuterRect = new Rectangle(0, 0, iContainer.getWidth(), iContainer.getHeight());
                iOuterRect = SwingUtilities.convertRectangle(iContainer, iOuterRect, DTNestingContainer.this);
                iInnerRect = new Rectangle(0, 0, getWidth(), getHeight());
                if (iOuterRect.x == 0) {
                    iInnerRect.x = BORDER_MARGIN;
                    iInnerRect.width -= BORDER_MARGIN;
                }
                if (iOuterRect.y == 0) {
                    iInnerRect.y = TOP_BORDER_MARGIN;
                    iInnerRect.height -= TOP_BORDER_MARGIN;
                }
                if (iOuterRect.x + iOuterRect.width == iInnerRect.x + iInnerRect.width) {
                    iInnerRect.width -= BORDER_MARGIN;
                }
                if (iOuterRect.y + iOuterRect.height == iInnerRect.y + iInnerRect.height) {
                    iInnerRect.height -= BORDER_MARGIN;
                }
            }
        }
    }

    /**
     * Responds to a key event during a keyboard move of an occupant.
     */
    private class KeyControlledMover extends DTKeyControlledMover {
        /**
         * iLastLocation is the drop location the keyboard move currently points at, and each arrow
         * key derives the next one from it. activate resets it and deactivate clears it.
         */
        RelativeLocation iLastLocation;
        /**
         * Border geometry is captured once, when the mover is created.
         */
        BorderInfo iBorderInfo = new BorderInfo();

        // Overrides
        public void activate(DTOccupant occ) {
            super.activate(occ);
            if (isActive()) {
                // The move starts on the invoker itself with direction 0, in place; fInvoker comes
                // from DTKeyControlledMover and must be a DTContainer here.
                iLastLocation = new RelativeLocation();
                iLastLocation.fContainer = (DTContainer)fInvoker;
                iLastLocation.fDirection = 0;
            }
        }
        public void deactivate(boolean undo) {
            super.deactivate(undo);
            iLastLocation = null;
        }
        /**
         * Takes an arrow key as a direction code and returns the screen point of the next drop
         * location, or current to stay put. Three cases are handled: the location is on an outer
         * edge of this container, on the border container, or on a component inside the tree.
         */
        protected Point getNextPoint(Point current, int key) {
            RelativeLocation newLocation = new RelativeLocation();
            if (iLastLocation.fContainer == DTNestingContainer.this) {
                // At this container's outer edge. The same key again moves out to the matching
                // side of the border container, which is possible only when this container is its
                // centre; otherwise the point stays.
                if (key == iLastLocation.fDirection) {
                    if (iBorderInfo.iContainer == null ||
                        iBorderInfo.iContainer.getCenterComponent() != DTNestingContainer.this) {
                        return current;
                    }
                    newLocation.fContainer = iBorderInfo.iContainer;
                    newLocation.fDirection = key;
                } else if (isOppositeDirection(iLastLocation.fDirection, key)) {
                    // The opposite key steps inward onto the leaf nearest that edge, keeping the
                    // edge's direction. Example: at the east edge, pressing west descends from the
                    // child through the right side of each left-right split and lands on the east
                    // side of the rightmost leaf.
                    DTContainer container = getNeighboringContainer(
                            (Component)fChild, key);
                    if (container == null) {
                        return current;
                    }
                    newLocation.fContainer = container;
                    newLocation.fDirection = iLastLocation.fDirection;
                } else {
                    // A perpendicular key slides along to another outer edge of this container.
                    newLocation.fContainer = DTNestingContainer.this;
                    newLocation.fDirection = key;
                }
            } else if (iLastLocation.fContainer == iBorderInfo.iContainer) {
                // On the border container the same key has nowhere further out to go. The opposite
                // key comes back to this container's edge on the same side, and a perpendicular
                // key moves to that side of the border container.
                if (key == iLastLocation.fDirection) {
                    return current;
                }
                if (isOppositeDirection(iLastLocation.fDirection, key)) {
                    newLocation.fContainer = DTNestingContainer.this;
                    newLocation.fDirection = iLastLocation.fDirection;
                } else {
                    newLocation.fContainer = iBorderInfo.iContainer;
                    newLocation.fDirection = key;
                }
            } else {
                // innerCheck stays true only while the location is still on the moving frame and
                // no tabbed pane lies between it and the nearest split or nesting container. In
                // that case the key becomes the current direction, so the first press falls
                // through to the last branch and jumps straight to the neighbour beyond the frame
                // rather than to one of the frame's own edges.
                boolean innerCheck = iLastLocation.fContainer == fInvoker;
                Component comp = fInvoker.getParent();
                while (innerCheck && comp != null &&
                       !(comp instanceof DTNestingContainer) &&
                       !(comp instanceof DTSplitPane)) {
                    innerCheck = !(comp instanceof DTTabbedPane);
                    comp = comp.getParent();
                }
                if (innerCheck) {
                    iLastLocation.fDirection = key;
                }
                // Still in place: point at the pressed edge of the current container.
                if (iLastLocation.fDirection == 0) {
                    newLocation.fContainer = iLastLocation.fContainer;
                    newLocation.fDirection = key;
                } else if (isOppositeDirection(iLastLocation.fDirection, key)) {
                    // The opposite key returns to the centre, direction 0. A document container
                    // has no centre drop (getDropLocation turns its centre into 8), so it goes to
                    // the opposite edge instead.
                    newLocation.fContainer = iLastLocation.fContainer;
                    if (iLastLocation.fContainer instanceof DTDocumentContainer) {
                        newLocation.fDirection = key;
                    } else {
                        newLocation.fDirection = 0;
                    }
                } else if (iLastLocation.fDirection != key) {
                    // A perpendicular key moves to that edge of the same container.
                    newLocation.fContainer = iLastLocation.fContainer;
                    newLocation.fDirection = key;
                } else {
                    // The same key again means leaving the container in that direction: climb to
                    // the first split where the current subtree lies on the side opposite the key,
                    // and take the split's other component. Example: with a frame on the left of a
                    // left-right split and the location on its east edge, pressing east finds the
                    // right component, descends into it and lands on its west side, facing the
                    // frame.
                    comp = (Component)iLastLocation.fContainer;
                    Component containerInDirection = null;
                    boolean foundDirection = false;
                    Component parent = comp.getParent();
                    while (!foundDirection && parent != null &&
                           parent != DTNestingContainer.this) {
                        if (parent instanceof DTSplitPane) {
                            DTSplitPane splitPane = (DTSplitPane)parent;
                            switch (key) {
                                case 3: // east
                                    if (splitPane.getOrientation() ==
                                        SwingConstants.VERTICAL &&
                                        splitPane.getLeftComponent() == comp) {
                                        containerInDirection =
                                            splitPane.getRightComponent();
                                        foundDirection = true;
                                    }
                                    break;
                                case 1: // north
                                    if (splitPane.getOrientation() ==
                                        SwingConstants.HORIZONTAL &&
                                        splitPane.getBottomComponent() == comp) {
                                        containerInDirection =
                                            splitPane.getTopComponent();
                                        foundDirection = true;
                                    }
                                    break;
                                case 5: // south
                                    if (splitPane.getOrientation() ==
                                        SwingConstants.HORIZONTAL &&
                                        splitPane.getTopComponent() == comp) {
                                        containerInDirection =
                                            splitPane.getBottomComponent();
                                        foundDirection = true;
                                    }
                                    break;
                                case 7: // west
                                    if (splitPane.getOrientation() ==
                                        SwingConstants.VERTICAL &&
                                        splitPane.getRightComponent() == comp) {
                                        containerInDirection =
                                            splitPane.getLeftComponent();
                                        foundDirection = true;
                                    }
                                    break;
                            }
                        }
                        comp = parent;
                        parent = comp.getParent();
                    }
                    // No such split up to this container, so the move goes to this container's
                    // outer edge in the key's direction.
                    if (!foundDirection) {
                        newLocation.fContainer = DTNestingContainer.this;
                        newLocation.fDirection = key;
                    } else {
                        DTContainer container = getNeighboringContainer(
                            containerInDirection, key);
                        if (container == null) {
                            return current;
                        }
                        newLocation.fContainer = container;
                        newLocation.fDirection = getOppositeDirection(key);
                    }
                }
            }
            // A target with no container leaves the point where it is.
            if (newLocation.fContainer == null) {
                return current;
            }
            // Position the drop location.
            Component comp = (Component)newLocation.getContainer();
            // Starts from the target's centre and then moves along one axis into the band that
            // getDropLocation reads as the wanted direction.
            Point p = new Point(comp.getWidth() / 2, comp.getHeight() / 2);
            // For the border container the point goes halfway across the band on that side,
            // computed in this container's coordinates and then converted. Example: with outer x 0
            // and inner x 10, west gives x 5.
            if (newLocation.fContainer instanceof DTBorderContainer) {
                switch (newLocation.fDirection) {
                    case 3: // east
                        p.x = (iBorderInfo.iInnerRect.x + iBorderInfo.iInnerRect.width +
                               iBorderInfo.iOuterRect.x + iBorderInfo.iOuterRect.width) / 2;
                        break;
                    case 1: // north
                        p.y = (iBorderInfo.iInnerRect.y + iBorderInfo.iOuterRect.y) / 2;
                        break;
                    case 5: // south
                        p.y = (iBorderInfo.iInnerRect.y + iBorderInfo.iInnerRect.height +
                               iBorderInfo.iOuterRect.y + iBorderInfo.iOuterRect.height) / 2;
                        break;
                    case 7: // west
                        p.x = (iBorderInfo.iInnerRect.x + iBorderInfo.iOuterRect.x) / 2;
                        break;
                }
                p = SwingUtilities.convertPoint(DTNestingContainer.this, p, comp);
            } else {
                float fraction = newLocation.fContainer instanceof DTNestingContainer ?
                    OUTER_MARGIN_FRACTION : INNER_MARGIN_FRACTION;
                int max = newLocation.fContainer instanceof DTNestingContainer ?
                    MAX_OUTER_MARGIN : MAX_INNER_MARGIN;
                int horizontalMargin = (int)(fraction * comp.getWidth());
                int verticalMargin = (int)(fraction * comp.getHeight());
                if (horizontalMargin > max) {
                    horizontalMargin = max;
                }
                if (verticalMargin > max) {
                    verticalMargin = max;
                }
                switch (newLocation.fDirection) {
                    case 3: // east
                        p.x = comp.getWidth() - horizontalMargin + 5;
                        break;
                    case 1: // north
                        p.y = 3*verticalMargin/4 - 5;
                        break;
                    case 5: // south
                        p.y = comp.getHeight() - 3*verticalMargin/4 + 2;
                        break;
                    case 7: // west
                        p.x = horizontalMargin - 5;
                        break;
                }
            }
            // The point is returned in screen coordinates, and the new location becomes the base
            // for the next key.
            SwingUtilities.convertPointToScreen(p, comp);
            iLastLocation = newLocation;
            return p;
        }
    }

    /**
     * Gets the container in a particular direction from a given component, descending
     * until an internal frame or document container is reached.
     */
    private DTContainer getNeighboringContainer(Component start, int key) {
        // Descends from start toward the side the move comes from, stopping at an internal frame
        // or document container. A tabbed pane yields its selected tab. A split along the
        // direction of travel yields the component nearest the entry side (left for east, bottom
        // for north, top for south, right for west); a split across it yields its first, top or
        // left, component.
        Component comp = start;
        while (!(comp instanceof DTInternalFrame) &&
               !(comp instanceof DTDocumentContainer) &&
               comp != null) {
            if (comp instanceof DTTabbedPane) {
                comp = ((DTTabbedPane)comp).getSelectedComponent();
            } else if (comp instanceof DTSplitPane) {
                DTSplitPane splitPane = (DTSplitPane)comp;
                switch (key) {
                    case 3: // east
                        comp = splitPane.getLeftComponent();
                        break;
                    case 1: // north
                        if (splitPane.getOrientation() == SwingConstants.HORIZONTAL) {
                            comp = splitPane.getBottomComponent();
                        } else {
                            comp = splitPane.getTopComponent();
                        }
                        break;
                    case 5: // south
                        comp = splitPane.getTopComponent();
                        break;
                    case 7: // west
                        if (splitPane.getOrientation() == SwingConstants.VERTICAL) {
                            comp = splitPane.getRightComponent();
                        } else {
                            comp = splitPane.getLeftComponent();
                        }
                        break;
                }
            }
        }
        // Null when start is null or the descent reaches a null component.
        return (comp != null) ? (DTContainer)comp : null;
    }

    /**
     * Whether two directions are opposite to one another.
     */
    private static boolean isOppositeDirection(int dir1, int dir2) {
        // Only the four edge codes have opposites; 0, 2 and any other code are opposite to
        // nothing.
        return (dir1 == 3 && dir2 == 7) ||
            (dir1 == 7 && dir2 == 3) ||
            (dir1 == 1 && dir2 == 5) ||
            (dir1 == 5 && dir2 == 1);
    }

    /**
     * Gets the opposite direction from a given one.
     */
    private static int getOppositeDirection(int direction) {
        // Any code other than the four edges maps to 0.
        switch (direction) {
            case 1:
                return 5;
            case 3:
                return 7;
            case 5:
                return 1;
            case 7:
                return 3;
            default:
                return 0;
        }
    }

    /**
     * Responds to a key event during a keyboard resize of an occupant.
     */
    private class KeyControlledResizer extends DTKeyControlledResizer {
        /**
         * Finds, for each axis, the nearest enclosing split whose divider borders the invoker's
         * subtree, and returns the screen point on those dividers so the resize starts by grabbing
         * them. On an axis with no such split, the invoker's centre supplies that coordinate.
         */
        protected Point getDragStartPoint() {
            DTSplitPane horizontal = null;
            DTSplitPane horizontalOpposite = null;
            DTSplitPane vertical = null;
            DTSplitPane verticalOpposite = null;
            Component current = fInvoker;
            Container parent = fInvoker.getParent();
            while (parent != null && parent != DTNestingContainer.this) {
                if (parent instanceof DTSplitPane) {
                    DTSplitPane splitPane = (DTSplitPane)parent;
                    // VERTICAL is a left-right split. On each axis a split where the subtree is
                    // the first component is preferred (its divider lies to the right or below);
                    // one where it is the second is used only when no first-component split
                    // exists.
                    if (splitPane.getOrientation() == SwingConstants.VERTICAL) {
                        if (splitPane.getLeftComponent() == current &&
                            horizontalOpposite == null) {
                            horizontalOpposite = splitPane;
                        }
                        if (splitPane.getRightComponent() == current &&
                            horizontal == null) {
                            horizontal = splitPane;
                        }
                    } else {
                        if (splitPane.getTopComponent() == current &&
                            verticalOpposite == null) {
                            verticalOpposite = splitPane;
                        }
                        if (splitPane.getBottomComponent() == current &&
                            vertical == null) {
                            vertical = splitPane;
                        }
                    }
                }
                current = parent;
                parent = current.getParent();
            }
            Point center = new Point(fInvoker.getWidth()/2, fInvoker.getHeight()/2);
            Point centerInContainer = SwingUtilities.convertPoint(
                fInvoker, center, DTNestingContainer.this);
            Point p = new Point(centerInContainer);
            Point dragPoint = new Point();
            DTSplitPane hSplit = (horizontalOpposite != null) ? horizontalOpposite : horizontal;
            if (hSplit != null) {
                // The divider's middle is its location plus half its size in the split's
                // coordinates; after conversion only x is taken here, and only y for the other
                // axis.
                dragPoint.x=hSplit.getDividerLocation()+hSplit.getDividerSize()/2;
                dragPoint = SwingUtilities.convertPoint(hSplit, dragPoint, DTNestingContainer.this);
                p.x = dragPoint.x;
            }
            DTSplitPane vSplit = (verticalOpposite != null) ? verticalOpposite : vertical;
            if (vSplit != null) {
                dragPoint.y=vSplit.getDividerLocation()+vSplit.getDividerSize()/2;
                dragPoint = SwingUtilities.convertPoint(vSplit, dragPoint, DTNestingContainer.this);
                p.y = dragPoint.y;
            }
            SwingUtilities.convertPointToScreen(p, DTNestingContainer.this);
            return p;
        }
    }

    /**
     * Gets child of the nesting container (always topmost in the hierarchy).  May be a
     * DTContainer or a DTClientFrame.
     */
    DTContainer getChild() {
        return fChild;
    }

    /**
     * To be called before clearing occupants, for efficiency and convenience.
     */
    void beginClear() {
        // Records every occupant's bounds while the tree is still intact; remove then only
        // detaches frames until endClear drops the rest.
        fIsClearing = true;
        updateBounds(this);
    }

    /**
     * To be called after clearing occupants, for efficiency and convenience.
     */
    void endClear() {
        // Whatever child remains is detached directly, without replaceChild's focus and relayout
        // steps.
        fIsClearing = false;
        if (fChild != null) {
            remove((Component)fChild);
            fChild = null;
        }
    }

    /**
     * To be called before a multiple remove, to avoid excessive overhead.
     */
    void beginMultipleRemove() {
        // While set, updateOccupantLocations returns at once; endMultipleRemove recomputes all
        // locations in one pass.
        fIsRemovingMultiple = true;
    }

    /**
     * To be called after a multiple remove, to avoid excessive overhead.
     */
    void endMultipleRemove() {
        fIsRemovingMultiple = false;
        updateOccupantLocations(this);
    }

    /**
     * Gets the selectable (DTOccupant or DTContainer) which is nearest to the given relative
     * location.
     */
    DTSelectable getNearestSelectable(DTNestedLocation location) {
        // During a clear the tree is being discarded, so there is nothing to select.
        if (fIsClearing) {
            return null;
        }
        // Maps the saved path onto the current tree and returns the first showing selectable
        // within the container reached; null when the tree is empty.
        DTContainer container = getRelativeLocation(location).fContainer;
        if (container == null) {
            return null;
        }
        return container.getNext(null, true);
    }

    /**
     * Gets the relative location represented by an absolute location.  If a specific location
     * cannot be located, the relative location is to an edge.
     *
     * @param location the absolute location
     * @return a relative location
     */
    private RelativeLocation getRelativeLocation(DTNestedLocation location) {
        // Follows the path's directions through split panes while each matches the split's
        // orientation (west or east for left-right, north or south for top-bottom), stopping at
        // the first mismatch or non-split. lastNSDirection and lastEWDirection keep the last
        // direction used on each axis, starting as north and east.
        Component container = (Component)fChild;
        int pathLen = location.getPathLength();
        int index = 0;
        int lastNSDirection = 1;
        int lastEWDirection = 3;
        for (index = 0; index < pathLen && container instanceof DTSplitPane; index++) {
            int dir = location.getDirection(index);
            DTSplitPane splitPane = (DTSplitPane)container;
            if (splitPane.getOrientation() == SwingConstants.VERTICAL) {
                if (dir == 7) {
                    container = splitPane.getLeftComponent();
                } else if (dir == 3) {
                    container = splitPane.getRightComponent();
                } else {
                    break;
                }
                lastEWDirection = dir;
            } else {
                if (dir == 1) {
                    container = splitPane.getTopComponent();
                } else if (dir == 5) {
                    container = splitPane.getBottomComponent();
                } else {
                    break;
                }
                lastNSDirection = dir;
            }
        }
        // Found the container most closely corresponding to the path.  If it looks like
        // we got to a tab pane and the path ends there, use the first tab.
        if (container instanceof DTTabbedPane && index == pathLen) {
            container = ((DTTabbedPane)container).getComponentAt(0);
        }
        RelativeLocation locationFound = new RelativeLocation();
        // The path was not used up and its next step is not a tab. With no step taken, as when the
        // tree is a single leaf, the path's overall trend decides; otherwise its last edge
        // direction is used, skipping a trailing tab step. Example: path [7, 1] where the left
        // side is now a leaf stops there at index 1 and yields north.
        if (index < pathLen &&
            location.getDirection(index) != 2) {
            if (index == 0) {
                locationFound.fDirection = getDominantDirection(location);
            } else {
                locationFound.fDirection = location.getDirection(pathLen-1);
                if (locationFound.fDirection == 2) {
                    locationFound.fDirection = location.getDirection(pathLen-2);
                }
            }
        } else if (container instanceof DTSplitPane) {
            // The path ended on a split, so the location lies across it: the last north-south
            // direction for a left-right split, the last east-west one for a top-bottom split.
            // Example: path [7] whose left side is now a top-bottom split yields west of that
            // split.
            if (((DTSplitPane)container).getOrientation() == SwingConstants.VERTICAL) {
                locationFound.fDirection = lastNSDirection;
            } else {
                locationFound.fDirection = lastEWDirection;
            }
        } else {
            // The path ended on a leaf or a tabbed pane, so the occupant joins it as a tab.
            locationFound.fDirection = 2;
        }
        // With an empty tree the container is null, which addContainer treats as adding the first
        // child.
        locationFound.setContainer((DTContainer)container);
        return locationFound;
    }

    /**
     * A heuristic method to determine the dominant direction of a path, when all that the
     * location can offer is the original layout.
     */
    private int getDominantDirection(DTNestedLocation location) {
        // sames[d] ends true only if every step is d, and opposites[d] only if no step goes
        // opposite to d. Uniform paths win first, then paths that never go against a direction,
        // each checked west, east, north, south. Example: [7, 1] is not uniform and never goes
        // east, so opposites[7] holds and west is returned. An empty path leaves every sames entry
        // true and returns west.
        boolean[] opposites = new boolean[DTNestedLocation.MAX_DIRECTION_VALUE+1];
        boolean[] sames = new boolean[DTNestedLocation.MAX_DIRECTION_VALUE+1];
        Arrays.fill(opposites, true);
        Arrays.fill(sames, true);
        for (int i = 0; i < location.getPathLength(); i++) {
            int direction = location.getDirection(i);
            opposites[getOppositeDirection(direction)] = false;
            for (int j = 0; j < sames.length; j++) {
                if (j != direction) {
                    sames[j] = false;
                }
            }
        }
        if (sames[7]) {
            return 7;
        }
        if (sames[3]) {
            return 3;
        }
        if (sames[1]) {
            return 1;
        }
        if (sames[5]) {
            return 5;
        }
        if (opposites[7]) {
            return 7;
        }
        if (opposites[3]) {
            return 3;
        }
        if (opposites[1]) {
            return 1;
        }
        if (opposites[5]) {
            return 5;
        }
        // No direction dominates; default to west.
        return 7;
    }

    /**
     * Gets the absolute location for a relative location.
     *
     * @param location the relative location
     * @return an absolute location
     */
    private DTNestedLocation getAbsoluteLocation(RelativeLocation location) {
        // Builds the split path from the root down to the container and appends the relative
        // direction.
        return getAncestry((Component)location.getContainer(),
                new DTNestedLocation()).append(location.fDirection);
    }

    /**
     * Finds a previous spot for an occupant, if possible.
     */
    private RelativeLocation getPreviousLocation(DTOccupant occupant, DTNestedLocation location) {
        // Finds where the occupant's frame sat in the recorded hierarchy by matching its state,
        // which for leaves compares names. If it was one side of a split whose other side was a
        // split or tabbed pane, that subtree is searched for in the current tree, built with live
        // peers; when found, its component becomes the anchor and the last step of the recorded
        // path gives the side. Example: a view that was east of a tabbed pane holding two other
        // views returns east of that pane if it still exists. A leaf sibling is not matched.
        RelativeLocation anchor = null;
        RootState rootState = (RootState)location.getHierarchy();
        TreeState frameStateInParent = rootState.findSubTree(
                createChildState(occupant.getInternalFrame(), false, false));
        if (frameStateInParent != null && frameStateInParent.getParent() instanceof SplitState) {
            SplitState splitState = (SplitState)frameStateInParent.getParent();
            TreeState sibling = splitState.getSibling(frameStateInParent);
            if (sibling.getChildCount() > 0) {
                RootState currentRootState = new RootState(fChild, false, true);
                TreeState siblingInChild = currentRootState.findSubTree(sibling);
                if (siblingInChild != null) {
                    anchor = new RelativeLocation();
                    anchor.setContainer(siblingInChild.fPeer);
                    anchor.fDirection = location.getDirection(location.getPathLength() - 1);
                }
            }
        }
        return anchor;
    }

    /**
     * Adds a container at a location relative to another container.
     *
     * @param c the container to be added
     * @param location the relative location in which the container is to be added (NULL to
     * add outside the hierarchy)
     */
    private void addContainer(DTContainer c, RelativeLocation location, DTNestedLocation newComponentLocation) {
        Component newChild = (Component)c;
        DTContainer targetContainer = location.getContainer();
        // No target: an empty container takes the new component as its child; otherwise the whole
        // tree becomes the target, so the split or tab forms around the root.
        if (targetContainer == null) {
            if (fChild == null) {
                replaceChild(null, newChild);
                updateOccupantLocations(this);
                invalidate();
                validate();
                repaint();
                return;
            }
            targetContainer = fChild;
        }
        java.util.List<Component> affectedComponents = new ArrayList<Component>();
        // Visible non-Swing components inside the new child are hidden, and any canvases among
        // them shrunk to 10x10, while the tree is rebuilt; the same list, extended below with
        // those inside the target, is shown again at the end.
        getHeavyweights(newChild, affectedComponents);
        shrinkHeavyweights(affectedComponents);
        setHeavyweightsVisible(affectedComponents, false);
        Component reference = null;
        // The permanent focus owner is remembered if it lies inside this container, so focus can
        // be requested back after the restructure; this is skipped during restore and clear.
        if (!fIsRestoring && !fIsClearing) {
            KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
            reference = kfm.getPermanentFocusOwner();
            if (reference != null && !SwingUtilities.isDescendingFrom(reference, this)) {
                reference = null;
            }
        }
        // Document containers are kept out of tabbed panes: a document container being added goes
        // east of the target, and anything tabbed onto a document container goes west of it.
        if (location.fDirection == 2) {
            if (c instanceof DTDocumentContainer) {
                location.fDirection = 3;
            } else if (targetContainer instanceof DTDocumentContainer) {
                location.fDirection = 7;
            }
        }
        Container parent = ((Component)targetContainer).getParent();
        assert (parent != null);
        DTInternalFrame movee = null;
        DTTabbedPane tabPane;
        if (location.fDirection == 2) {
            // A tab request reuses a target tabbed pane or the target's tabbed parent. Otherwise a
            // new tabbed pane replaces the target in its parent and takes the target's occupant as
            // its first tab; here the target must be an internal frame.
            if (targetContainer instanceof DTTabbedPane) {
                tabPane = (DTTabbedPane)targetContainer;
            } else if (parent instanceof DTTabbedPane) {
                tabPane = (DTTabbedPane)parent;
            } else {
                java.util.List<Component> tabAffectedComponents = new ArrayList<Component>();
                getHeavyweights((Component)targetContainer, tabAffectedComponents);
                setHeavyweightsVisible(tabAffectedComponents, false);
                affectedComponents.addAll(tabAffectedComponents);
                tabPane = new DTTabbedPane();
                ((DTContainer)parent).replaceChild((Component)targetContainer, tabPane);
                movee = (DTInternalFrame)targetContainer;
                tabPane.add(movee.getOccupant(), null);
            }
            // The new component must be an internal frame; it joins as a tab with its recorded
            // location, which is null for drops.
            tabPane.add(((DTInternalFrame)c).getOccupant(), newComponentLocation);
            // A target frame that was selected before being wrapped asks for focus again later.
            if (movee != null && movee.isSelected()) {
                movee.getOccupant().requestFocusLater();
            }
        } else {
            // lineOrientation names the divider line: north and south stack the two components and
            // use HORIZONTAL, east and west use VERTICAL.
            int lineOrientation = SwingConstants.HORIZONTAL;
            if (location.fDirection != 1 && location.fDirection != 5) {
                lineOrientation = SwingConstants.VERTICAL;
            }
            // The target's size before the split; setDividerLocation gives the split this size so
            // pixel sizes can be applied before layout.
            Dimension prevSize = ((Component)targetContainer).getSize();
            Dimension panePrefSize = null;
            // For a client that keeps its preferred size when docked, the wanted pane size is the
            // component's preferred size plus the frame's decoration insets, and it takes
            // precedence over the proportional share recorded in the location.
            if (c instanceof DTClientFrame) {
                DTClient client = ((DTClientFrame)c).getClient();
                if (client.honorPreferredSizeWhenDocked()) {
                    panePrefSize = client.getComponent().getPreferredSize();
                    Insets insets = ((DTClientFrame)c).getDecorationInsets();
                    panePrefSize.width += insets.left + insets.right;
                    panePrefSize.height += insets.top + insets.bottom;
                }
            }
            DTSplitPane splitPane = new DTSplitPane(lineOrientation);
            // Divider moves reach BoundsListener.propertyChange, which records the new bounds of
            // every frame in the split.
            splitPane.addPropertyChangeListener("dividerLocation", fBoundsListener);
            java.util.List<Component> splitAffectedComponents = new ArrayList<Component>();
            getHeavyweights((Component)targetContainer, splitAffectedComponents);
            setHeavyweightsVisible(splitAffectedComponents, false);
            affectedComponents.addAll(splitAffectedComponents);
            ((DTContainer)parent).replaceChild(
                (Component)targetContainer, splitPane);
            // The new component goes on the side named by the direction, and the target fills the
            // other side.
            splitPane.setComponent(newChild, location.fDirection);
            splitPane.setUnoccupiedComponent((Component)targetContainer);
            boolean isSet = false;
            // Restore the previous size if the location recorded one.
            if (newComponentLocation != null) {
                Dimension paneSize = newComponentLocation.getFrameSize();
                Dimension paneParentSize = newComponentLocation.getParentSize();
                // A recorded frame size is reused only if the deepest split in the recorded path
                // ran the same way as the new split. If the recorded parent size on that axis
                // differs from the target's current size, the recorded share is applied as a
                // fraction, flipped for the second side; otherwise it is applied in pixels.
                // Example: a frame 200 high in a parent 800 high, with the target now 600 high,
                // gives 0.25 when placed north and 0.75 when placed south.
                int deepestSplitDirection = getDeepestSplitOrientation(newComponentLocation);
                if (paneSize != null && paneSize.width > 0 &&
                    paneSize.height > 0 && lineOrientation == deepestSplitDirection) {
                    if (lineOrientation == SwingConstants.HORIZONTAL &&
                        paneParentSize != null && paneParentSize.height > 0 &&
                        paneParentSize.height != prevSize.height) {
                        if (panePrefSize == null) {
                            double position =
                                ((double)paneSize.height / (double)paneParentSize.height);
                            if (location.fDirection != 1) {
                                position = 1 - position;
                            }
                            splitPane.setDividerLocation(position);
                            isSet = true;
                        }
                    } else if (lineOrientation == SwingConstants.VERTICAL &&
                               paneParentSize != null && paneParentSize.width > 0 &&
                        paneParentSize.width != prevSize.width) {
                        if (panePrefSize == null) {
                            double position =
                                ((double)paneSize.width / (double)paneParentSize.width);
                            if (location.fDirection != 7) {
                                position = 1 - position;
                            }
                            splitPane.setDividerLocation(position);
                            isSet = true;
                        }
                    } else {
                        setDividerLocation(splitPane, prevSize, paneSize, location.fDirection);
                        isSet = true;
                    }
                }
            }
            // Without a recorded size, a group frame placed beside a client frame gets two thirds,
            // and a client frame placed beside a group frame or document container gets one third,
            // with the divider at 0.667 or 0.333 depending on which side is first; other pairs
            // split evenly. Example: a client placed east of a document container gives 0.667,
            // leaving the left two thirds to the documents.
            if (!isSet) {
                if (panePrefSize != null) {
                    setDividerLocation(splitPane, prevSize, panePrefSize, location.fDirection);
                } else {
                    // Give groups and document containers the larger share.
                    double position = 0.5;
                    if (c instanceof DTGroupFrame && targetContainer instanceof DTClientFrame) {
                        position =
                            location.fDirection == 1 ||
                            location.fDirection == 7 ?
                            0.667 : 0.333;
                    } else if ((targetContainer instanceof DTGroupFrame ||
                                targetContainer instanceof DTDocumentContainer) &&
                                c instanceof DTClientFrame) {
                        position =
                            location.fDirection == 5 ||
                            location.fDirection == 3 ?
                            0.667 : 0.333;
                    }
                    splitPane.setDividerLocation(position);
                }
            }
            // The target, now inside the split, is refreshed if it is a tabbed pane.
            if (targetContainer instanceof DTTabbedPane) {
                ((DTTabbedPane)targetContainer).refresh();
            }
        }
        // parent is the target's former parent, which now holds the new split or tabbed pane, so
        // its subtree covers every occupant whose path changed.
        updateOccupantLocations(parent);
        if (reference != null && reference.isShowing() &&
            SwingUtilities.isDescendingFrom(reference, this)) {
            reference.requestFocusInWindow();
        }
        parent.invalidate();
        parent.validate();
        parent.repaint();
        // Hidden components are shown only after validation; when there were any, every tabbed
        // pane in the tree is refreshed.
        setHeavyweightsVisible(affectedComponents, true);
        if (affectedComponents.size() > 0) {
            refreshTabPanes(this);
        }
    }

    /**
     * Sets divider location of a new split pane.
     */
    private void setDividerLocation(DTSplitPane splitPane, Dimension prevSize, Dimension panePrefSize,
                                    int direction) {
        // A target never sized (0x0) leaves the split's size alone. North and west put the new
        // component first, so its preferred height or width goes to the first side, and the other
        // directions set the second side; 24 pixels is passed as the minimum.
        if (prevSize.width > 0 || prevSize.height > 0) {
            splitPane.setSize(prevSize);
        }
        if (splitPane.getOrientation() == SwingConstants.HORIZONTAL) {
            if (direction == 1) {
                splitPane.setFirstComponentSize(panePrefSize.height, MINIMUM_CLIENT_HEIGHT);
            } else {
                splitPane.setSecondComponentSize(panePrefSize.height, MINIMUM_CLIENT_HEIGHT);
            }
        } else {
            if (direction == 7) {
                splitPane.setFirstComponentSize(panePrefSize.width, MINIMUM_CLIENT_WIDTH);
            } else {
                splitPane.setSecondComponentSize(panePrefSize.width, MINIMUM_CLIENT_WIDTH);
            }
        }
    }

    /**
     * Scales each divider by the ratio of new to old size along the axis it divides. Example:
     * width going from 800 to 1000 gives 1.25 and moves a left-right divider from 300 to 375,
     * while top-bottom dividers keep their place if the height is unchanged.
     */
    void rescaleDividerLocations(Dimension oldSize, Dimension newSize) {
        float horizontalScaleFactor = 1.0f;
        float verticalScaleFactor = 1.0f;
        if (oldSize.width != newSize.width) {
            horizontalScaleFactor = (float)newSize.width/(float)oldSize.width;
        }
        if (oldSize.height != newSize.height) {
            verticalScaleFactor = (float)newSize.height/(float)oldSize.height;
        }
        rescaleDividerLocations((Component)fChild, horizontalScaleFactor, verticalScaleFactor);
    }

    private void rescaleDividerLocations(Component comp, float horizontalScaleFactor,
                                         float verticalScaleFactor) {
        if (comp instanceof DTSplitPane) {
            DTSplitPane splitPane = (DTSplitPane)comp;
            int dividerLocation = splitPane.getDividerLocation();
            // Dividers at zero or below are left as they are. Recursion goes into both sides but
            // stops at any component that is not a split pane.
            if (dividerLocation > 0) {
                if (horizontalScaleFactor != 1.0f &&
                    splitPane.getOrientation() == SwingConstants.VERTICAL) {
                    splitPane.setDividerLocation((int)(dividerLocation * horizontalScaleFactor));
                }
                if (verticalScaleFactor != 1.0f &&
                    splitPane.getOrientation() == SwingConstants.HORIZONTAL) {
                    splitPane.setDividerLocation((int)(dividerLocation * verticalScaleFactor));
                }
            }
            rescaleDividerLocations(splitPane.getLeftComponent(),
                                    horizontalScaleFactor, verticalScaleFactor);
            rescaleDividerLocations(splitPane.getRightComponent(),
                                    horizontalScaleFactor, verticalScaleFactor);
        }
    }

    /**
     * Removes a container from the hierarchy.
     */
    private void removeContainer(DTContainer c) {
        Component reference = null;
        // As in addContainer, the focus owner inside this container is remembered so it can be
        // requested again afterwards.
        if (!fIsRestoring && !fIsClearing) {
            KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
            reference = kfm.getPermanentFocusOwner();
            if (reference != null && !SwingUtilities.isDescendingFrom(reference, this)) {
                reference = null;
            }
        }
        Component node = (Component)c;
        Container parent = node.getParent();
        assert (parent != null);
        java.util.List<Component> affectedComponents = new ArrayList<Component>();
        getHeavyweights(node, affectedComponents);
        setHeavyweightsVisible(affectedComponents, false);
        // Retrieve the sibling, and remove both from the hierarchy.
        if (parent instanceof DTSplitPane) {
            // A split does not keep one component: both sides are detached, the sibling takes the
            // split's place in the grandparent, and that grandparent becomes the parent whose
            // locations are recomputed.
            DTSplitPane splitPane = (DTSplitPane)parent;
            Container superParent = splitPane.getParent();
            Component left = splitPane.getLeftComponent();
            Component right = splitPane.getRightComponent();
            splitPane.setLeftComponent(null);
            splitPane.setRightComponent(null);
            Component sibling = (node == left) ? right : left;
            java.util.List<Component> siblingAffectedComponents = new ArrayList<Component>();
            getHeavyweights(sibling, siblingAffectedComponents);
            setHeavyweightsVisible(siblingAffectedComponents, false);
            affectedComponents.addAll(siblingAffectedComponents);
            ((DTContainer)superParent).replaceChild(splitPane, sibling);
            if (sibling instanceof DTTabbedPane) {
                ((DTTabbedPane)sibling).refresh();
            }
            parent = superParent;
        } else if (parent instanceof DTTabbedPane) {
            // When a tabbed pane is emptied, replace it as necessary.
            DTTabbedPane tabPane = (DTTabbedPane)parent;
            DTInternalFrame movee = (DTInternalFrame)c;
            // The frame leaves the tabbed pane and gets its docked title bar back. An empty pane
            // is removed by recursion; a pane with one tab left gives up that frame, which then
            // replaces the pane, so no lone frame stays inside a tabbed pane.
            tabPane.remove(movee.getOccupant());
            movee.setTitleBarVisible(!movee.getOccupant().hideTitleWhenDocked());
            if (tabPane.getTabCount() == 0) {
                removeContainer(tabPane);
            } else if (tabPane.getTabCount() == 1) {
                Component lastRemainingComponent = tabPane.getComponentAt(0);
                DTInternalFrame frame = (DTInternalFrame)lastRemainingComponent;
                DTOccupant lastRemainingOccupant = frame.getOccupant();
                tabPane.remove(lastRemainingOccupant);
                frame.setTitleBarVisible(!lastRemainingOccupant.hideTitleWhenDocked());
                // During a clear prepareToShow is skipped, since the tree is about to be
                // discarded.
                if (!fIsClearing && lastRemainingOccupant instanceof DTClient) {
                    ((DTClient)lastRemainingOccupant).prepareToShow();
                }
                lastRemainingComponent.setVisible(true);
                Container superParent = tabPane.getParent();
                java.util.List<Component> remainingAffectedComponents = new ArrayList<Component>();
                getHeavyweights(lastRemainingComponent, remainingAffectedComponents);
                setHeavyweightsVisible(remainingAffectedComponents, false);
                affectedComponents.addAll(remainingAffectedComponents);
                ((DTContainer)superParent).replaceChild(tabPane, lastRemainingComponent);
                parent = superParent;
            }
        } else if (parent instanceof DTNestingContainer) {
            ((DTContainer)parent).replaceChild(node, null);
        }
        // Locations are recomputed under whichever container now holds the collapsed slot.
        updateOccupantLocations(parent);
        if (reference != null && reference.isShowing() &&
            SwingUtilities.isDescendingFrom(reference, this)) {
            reference.requestFocusInWindow();
        }
        parent.invalidate();
        parent.validate();
        parent.repaint();
        // Make sure the removed node is not left hidden.
        ((Component)c).setVisible(true);
        setHeavyweightsVisible(affectedComponents, true);
        if (affectedComponents.size() > 0) {
            refreshTabPanes(this);
        }
    }

    /**
     * Gathers all of the heavyweight components within a (possibly heavyweight) component.
     */
    private static void getHeavyweights(Component comp, java.util.List<Component> list) {
        // Any visible component that is not a JComponent counts as heavyweight, except split
        // dividers from the basic look and feel. Invisible containers are not entered, so the list
        // holds only visible components, which can later be shown again.
        if (!(comp instanceof JComponent) && !(comp instanceof BasicSplitPaneDivider) &&
            comp.isVisible()) {
            list.add(comp);
        }
        if (comp instanceof Container && comp.isVisible()) {
            int childCount = ((Container)comp).getComponentCount();
            for (int i = 0; i < childCount; i++) {
                getHeavyweights(((Container)comp).getComponent(i), list);
            }
        }
    }

    /**
     * Sets the visibility of a list of (possibly heavyweight) components.
     */
    private static void setHeavyweightsVisible(java.util.List<Component> list,
                                               boolean visible) {
        for (Component comp : list) {
            comp.setVisible(visible);
        }
    }

    /**
     * Shrinks a list of (possibly heavyweight) components.
     */
    private static void shrinkHeavyweights(java.util.List<Component> list) {
        // Only Canvas instances are resized, to 10x10; other heavyweights keep their size.
        for (Component comp : list) {
            if (comp instanceof Canvas) {
                comp.setSize(10,10);
            }
        }
    }

    /**
     * Refreshes any tab panes, after a component has moved.
     */
    private static void refreshTabPanes(Component start) {
        // Walks through splits and nesting containers down to each tabbed pane; tabbed panes are
        // refreshed but not descended into.
        if (start instanceof DTTabbedPane) {
            ((DTTabbedPane)start).refresh();
        } else if (start instanceof DTSplitPane) {
            DTSplitPane splitPane = (DTSplitPane)start;
            refreshTabPanes(splitPane.getLeftComponent());
            refreshTabPanes(splitPane.getRightComponent());
        } else if (start instanceof DTNestingContainer) {
            refreshTabPanes((Component)((DTNestingContainer)start).fChild);
        }
    }

    /**
     * Updates the location of occupants contained in a given container.
     */
    private void updateOccupantLocations(Container c) {
        // Suppressed during a multiple remove; endMultipleRemove makes up for it.
        if (fIsRemovingMultiple) {
            return;
        }
        // The root location carries this container and its frame; getAncestry adds the path from
        // the root down to c, and setDescendantLocations extends it below c.
        DTNestedLocation initialAncestry = new DTNestedLocation();
        initialAncestry.setContainer(this);
        initialAncestry.setFrame(fFrame);
        setDescendantLocations(c, getAncestry(c, initialAncestry));
    }

    /**
     * Gets the nesting ancestry of a Component (not including the host container) as a
     * nested location.
     */
    private DTNestedLocation getAncestry(Component comp, DTNestedLocation ancestry) {
        // Recurses upward first, so the path reads from the root down; each split adds 7 or 3 for
        // left or right and 1 or 5 for top or bottom. Example: the bottom of a top-bottom split
        // that is itself the right side of a left-right split gives [3, 5]. Any parent that is not
        // a split adds nothing and ends the climb.
        Container parent = comp.getParent();
        if (parent instanceof DTSplitPane) {
            ancestry = getAncestry(parent, ancestry);
            DTSplitPane splitPane = (DTSplitPane)parent;
            int direction;
            if (splitPane.getOrientation() == SwingConstants.VERTICAL) {
                if (splitPane.getLeftComponent() == comp) {
                    direction = 7;
                } else {
                    direction = 3;
                }
            } else {
                if (splitPane.getTopComponent() == comp) {
                    direction = 1;
                } else {
                    direction = 5;
                }
            }
            ancestry = ancestry.append(direction);
        }
        return ancestry;
    }

    /**
     * Sets descendant locations in a nesting hierarchy.
     */
    private void setDescendantLocations(Component comp, DTNestedLocation ancestry) {
        // Each leaf frame receives a location whose path is the ancestry plus one step per split
        // below, and a tab step (2) with its tab index for frames in a tabbed pane.
        if (comp instanceof DTSplitPane) {
            DTSplitPane splitPane = (DTSplitPane)comp;
            int leftDirection;
            int rightDirection;
            if (splitPane.getOrientation() == SwingConstants.VERTICAL) {
                leftDirection = 7;
                rightDirection = 3;
            } else {
                leftDirection = 1;
                rightDirection = 5;
            }
            setDescendantLocations(splitPane.getLeftComponent(),
                                   ancestry.append(leftDirection));
            setDescendantLocations(splitPane.getRightComponent(),
                                   ancestry.append(rightDirection));
        } else if (comp instanceof DTTabbedPane) {
            DTTabbedPane tabPane = (DTTabbedPane)comp;
            DTNestedLocation ancestryWithTab = ancestry.append(2);
            for (int i = 0; i < tabPane.getTabCount(); i++) {
                DTNestedLocation updatedAncestryWithTab = new DTNestedLocation(ancestryWithTab);
                updatedAncestryWithTab.setTabIndex(i);
                setDescendantLocations(tabPane.getComponentAt(i), updatedAncestryWithTab);
            }
        } else if (comp instanceof DTInternalFrame) {
            DTInternalFrame frame = (DTInternalFrame)comp;
            // Clients always receive the new location; other occupants receive it only in the main
            // frame. The previous frame bounds are copied onto the new location so size restore
            // still has them.
            if (frame.getOccupant() instanceof DTClient || fFrame.isMainFrame()) {
                DTLocation location = frame.getOccupant().getLocation();
                if (location != null) {
                    ancestry.setFrameBounds(location.getFrameBounds());
                }
                frame.getOccupant().setLocation(ancestry);
            }
        } else if (comp instanceof DTNestingContainer) {
            // For the nesting container itself, descent continues with this container's child.
            setDescendantLocations((Component)fChild, ancestry);
        }
    }

    /**
     * Updates cached bounds information for a given container and its descendants.
     */
    private void updateBounds(Component comp) {
        // Records each frame's screen position, size and its parent's size into its nested
        // location; addContainer later compares that parent size with the current one to choose
        // between proportional and pixel restore. Occupants with another kind of location are
        // skipped.
        if (comp instanceof DTSplitPane) {
            DTSplitPane splitPane = (DTSplitPane)comp;
            updateBounds(splitPane.getLeftComponent());
            updateBounds(splitPane.getRightComponent());
        } else if (comp instanceof DTTabbedPane) {
            DTTabbedPane tabPane = (DTTabbedPane)comp;
            for (int i = 0; i < tabPane.getTabCount(); i++) {
                updateBounds(tabPane.getComponentAt(i));
            }
        } else if (comp instanceof DTInternalFrame) {
            DTInternalFrame frame = (DTInternalFrame)comp;
            DTLocation currentLocation = frame.getOccupant().getLocation();
            if (currentLocation instanceof DTNestedLocation) {
                Point p = new Point();
                SwingUtilities.convertPointToScreen(p, frame);
                ((DTNestedLocation)currentLocation).setFrameLocation(p.x, p.y);
                ((DTNestedLocation)currentLocation).setFrameSize(frame.getWidth(),
                                                                 frame.getHeight());
                Container parent = comp.getParent();
                if (parent != null) {
                    ((DTNestedLocation)currentLocation).setParentSize(parent.getWidth(),
                                                                      parent.getHeight());
                }
            }
        } else if (comp instanceof DTNestingContainer) {
            updateBounds((Component)fChild);
        }
    }

    /**
     * Gets the orientation of the deepest split pane in a given path.
     */
    private int getDeepestSplitOrientation(DTNestedLocation location) {
        int length = location.getPathLength();
        // 8 is only the starting value for an empty path and matches no case. Any non-edge last
        // step returns 2, which equals neither HORIZONTAL nor VERTICAL, so addContainer skips the
        // size restore.
        int lastDir = 8;
        if (length > 0) {
            lastDir = location.getDirection(length-1);
        }
        switch (lastDir) {
            case 1:
            case 5:
                return SwingConstants.HORIZONTAL;
            case 3:
            case 7:
                return SwingConstants.VERTICAL;
        }
        return 2;
    }

    // Drop target implementation.

    /**
     * Gets the drop location to use for a dropped object at an (x, y) location.
     *
     * @param load object to be dropped
     * @param x x coordinate relative to container top left
     * @param y y coordinate relative to container top left
     *
     * @return the drop location to display, or null if none
     */
    public DTLocation getDropLocation(Object load, int x, int y, DTLocation previous) {
        // The deepest component under the pointer decides the target; nothing there, or nothing
        // inside any nesting container, means no drop.
        Component comp = SwingUtilities.getDeepestComponentAt(this, x, y);
        if (comp == null) {
            return null;
        }
        Container nester = SwingUtilities.getAncestorOfClass(DTNestingContainer.class, comp);
        if (nester == null) {
            return null;
        }
        // The pointer is inside a different nesting container nested within this one, so the
        // search starts from that container's parent and treats what encloses it as a whole.
        if (nester != this) {
            comp = nester.getParent();
        }
        // The passed location object is reset and reused; Dragger swaps its two location fields
        // before each call, so this does not overwrite the location it compares against.
        RelativeLocation location = (previous instanceof RelativeLocation) ?
            (RelativeLocation)previous : new RelativeLocation();
        location.setContainer(null);
        location.fDirection = -1;
        DTInternalFrame movee = ((DTOccupant)load).getInternalFrame();
        DTTitleBar titleBar = null;
        // A tabbed title bar is hit directly; a frame's embedded title bar is hit through one of
        // its children.
        if (comp instanceof DTTitleBar) {
            // Tabbed title bar.
            titleBar = (DTTitleBar)comp;
        } else if (comp.getParent() instanceof DTTitleBar) {
            // Embedded title bar of internal frame.
            titleBar = (DTTitleBar)comp.getParent();
        }
        if (titleBar != null) {
            // If over a title bar, remain there if it is our own title bar; otherwise
            // drop as a tab onto the title bar's container.
            Container titleBarParent =
                SwingUtilities.getAncestorOfClass(DTContainer.class, titleBar);
            // Over the moving frame's own title bar the drop stays in place (direction 0), which
            // drop ignores.
            if (titleBarParent == movee) {
                location.setContainer(movee);
                location.fDirection = 0;
                return location;
            }
            // Another frame's title bar, where that frame sits in a split, a tabbed pane or
            // directly in this container, takes the drop as a tab. Title bars anywhere else fall
            // through to the edge checks.
            Container titleBarSuperParent = titleBarParent.getParent();
            if (titleBarSuperParent instanceof DTSplitPane ||
                titleBarSuperParent instanceof DTTabbedPane ||
                titleBarSuperParent == this) {
                location.setContainer((DTContainer)titleBarParent);
                location.fDirection = 2;
                return location;
            }
        }
        // The outer band is 15% of each dimension capped at 40 pixels. Example: in a 1000x600
        // container both bands are 40 pixels, so a point within 40 pixels of an edge drops on that
        // edge of the whole tree.
        int direction = getProximity(x, y, getWidth(), getHeight(),
                                     OUTER_MARGIN_FRACTION, MAX_OUTER_MARGIN);
        if (direction != 2) {
            location.setContainer(this);
            location.fDirection = direction;
            return location;
        }
        // Climbs from the hit component until a target is found: a group frame or the tabbed pane
        // holding it, a client frame directly in this container, a tabbed pane, a client frame
        // that is a split's direct child, or, in a group, the document container. The first match
        // ends the climb.
        Component currentComp = null;
        Component targetComp = comp;
        Component parent = comp.getParent();
        while (parent != null && !(parent instanceof DTNestingContainer)) {
            if (parent instanceof DTGroupFrame) {
                if (parent.getParent() instanceof DTTabbedPane) {
                    currentComp = parent.getParent();
                } else {
                    currentComp = parent;
                }
            } else if (parent instanceof DTClientFrame && parent.getParent() instanceof DTNestingContainer) {
                currentComp = parent;
            } else if (parent instanceof DTTabbedPane) {
                currentComp = parent;
            } else if (parent instanceof DTSplitPane && targetComp instanceof DTClientFrame) {
                currentComp = targetComp;
            } else if (fGroup != null && parent instanceof DTDocumentContainer) {
                currentComp = parent;
            }
            if (currentComp != null) {
                location.setContainer((DTContainer)currentComp);
                // The moving frame itself is an in-place drop. Elsewhere the inner band, 25%
                // capped at 100 pixels, picks an edge, and the centre of a document container
                // becomes 8, meaning no drop.
                if (currentComp == movee) {
                    location.fDirection = 0;
                } else {
                    fScratchPoint.x = x;
                    fScratchPoint.y = y;
                    fScratchPoint = SwingUtilities.convertPoint(this, fScratchPoint, currentComp);
                    direction = getProximity(fScratchPoint.x, fScratchPoint.y, currentComp.getWidth(),
                                             currentComp.getHeight(),
                                             INNER_MARGIN_FRACTION, MAX_INNER_MARGIN);
                    if (direction == 2 && currentComp instanceof DTDocumentContainer) {
                        direction = 8;
                    }
                    location.fDirection = direction;
                }
                return location;
            }
            targetComp = parent;
            parent = parent.getParent();
        }
        // No target was found: the container stays null and the direction -1, which the hint and
        // outline code ignore.
        return location;
    }

    /**
     * Gets a direction based on proximity to edges of a rectangle.
     */
    private int getProximity(int x, int y, int width, int height, float fraction, int maxWidth) {
        // Inside the margin-reduced interior the result is 2, a tab drop. Otherwise the two
        // diagonals classify the point: height*x against width*y compares x/width with y/height
        // without division, giving north above both diagonals, south below both, and east or west
        // to the sides. Example: 400x300 with margins 100 and 75, point (200, 51): 60000 > 20400
        // and 60000 < 99600, so north.
        int horizontalMargin = (int)(fraction * width);
        int verticalMargin = (int)(fraction * height);
        if (horizontalMargin > maxWidth) {
            horizontalMargin = maxWidth;
        }
        if (verticalMargin > maxWidth) {
            verticalMargin = maxWidth;
        }
        if (x > horizontalMargin && x < width - horizontalMargin &&
            y > verticalMargin && y < height - verticalMargin) {
            return 2;
        }
        // Compare against the rectangle's two diagonals.
        int scaledX = height * x;
        int scaledY = width * y;
        boolean northCheck = scaledX > scaledY;
        boolean eastCheck = scaledX < height * width - scaledY;
        if (northCheck) {
            return (eastCheck) ? 1 : 3;
        } else {
            return (eastCheck) ? 7 : 5;
        }
    }

    /**
     * Returns a hint indicating the effect of a drop.
     */
    public String getDropHint(Object load, DTLocation initialLocation) {
        // Maps the direction to a hint text; -1, 8 and other codes have none.
        if (initialLocation == null || initialLocation.getContainer() == null) {
            return null;
        }
        RelativeLocation location = (RelativeLocation)initialLocation;
        switch (location.fDirection) {
            case 3:
                return DTDragUtilities.getToEast(load);
            case 1:
                return DTDragUtilities.getToNorth(load);
            case 5:
                return DTDragUtilities.getToSouth(load);
            case 7:
                return DTDragUtilities.getToWest(load);
            case 2:
                return DTDragUtilities.getToTab(load);
            case 0:
                return DTDragUtilities.getToLeaveHint(load);
            default:
                return null;
        }
    }

    /**
     * Draws an outline of where a component being dragged over would be dropped.
     */
    public void drawDropOutline(DTLocation initialLocation) {
        RelativeLocation location =
            (initialLocation == null || initialLocation.getContainer() == null) ? null :
            (RelativeLocation)initialLocation;
        if (location == null) {
            return;
        }
        // A frame inside a tabbed pane is outlined as the whole pane.
        Component c = (Component)location.getContainer();
        if (c.getParent() instanceof DTTabbedPane) {
            c = c.getParent();
        }
        int width = c.getWidth();
        int height = c.getHeight();
        DTDropOutlinePainter painter = DTDragUtilities.getDropOutlinePainter();
        // Edge outlines cover the half of the target on that side; the shift right or down uses
        // width or height >> 1, so for a width of 401 the east outline starts at 200 and is 201
        // wide.
        switch (location.fDirection) {
            case 3: // east
                int adjustment = width >> 1;
                painter.show(c, adjustment, 0, width-adjustment, height,
                             DTDropOutlinePainter.OutlineType.RECTANGLE);
                break;
            case 1: // north
                painter.show(c, 0, 0, width, height >> 1, DTDropOutlinePainter.OutlineType.RECTANGLE);
                break;
            case 5: // south
                adjustment = height >> 1;
                painter.show(c, 0, adjustment, width, height-adjustment, DTDropOutlinePainter.OutlineType.RECTANGLE);
                break;
            case 7: // west
                painter.show(c, 0, 0, width >> 1, height, DTDropOutlinePainter.OutlineType.RECTANGLE);
                break;
            case 2: // tab
                painter.show(c, 0, 0, width, height, DTDropOutlinePainter.OutlineType.TABBED_RECTANGLE);
                break;
            case 0: // in place
                painter.show(c, 0, 0, width, height, DTDropOutlinePainter.OutlineType.RECTANGLE);
                break;
        }
    }

    /**
     * Handles a dropped component.
     *
     * @param load object which was dragged
     * @param initialLocation indication of where to drop the object
     */
    public void drop(Object load, DTLocation initialLocation) {
        RelativeLocation location =
            (initialLocation == null || initialLocation.getContainer() == null) ? null :
            (RelativeLocation)initialLocation;
        // No target, a document-container centre (8) and an in-place drop (0) change nothing.
        if (location == null || location.fDirection == 8) {
            return;
        }
        if (location.fDirection == 0) {
            return;
        }
        DTInternalFrame movee = ((DTOccupant)load).getInternalFrame();
        // A client's focus is saved before its frame is moved.
        if (load instanceof DTClient) {
            ((DTClient)load).saveFocus();
        }
        DTContainer target = location.getContainer();
        // The first DTContainer above the moving frame, taken before the frame moves.
        DTContainer formerParent = getDTContainerAncestor(movee);
        DTLocation priorLocation = null;

        if (load instanceof DTOccupant) {
            DTOccupant occ = (DTOccupant)load;
            // A copy of the current location, kept for the same-place check and for logging after
            // the move.
            priorLocation = DTLocation.clone(occ.getLocation());
            // Ignore a drop back onto the same location.
            if (formerParent instanceof DTSplitPane &&
                priorLocation instanceof DTNestedLocation) {
                // Dropping onto the other half of the frame's own split, on the side the frame
                // already occupies, would rebuild the same layout. Example: a frame on the left,
                // whose path ends in 7, dropped on the west side of its sibling is ignored.
                DTSplitPane formerSplitPane = (DTSplitPane)formerParent;
                Component other = formerSplitPane.getOtherComponent((Component)movee);
                DTNestedLocation previousLocation = (DTNestedLocation)priorLocation;
                if (other == target &&
                    location.fDirection == previousLocation.getDirection(
                        previousLocation.getPathLength() - 1)) {
                    return;
                }
            }
            // A minimized occupant is not inserted directly: its target path is stored as its last
            // nested location, the desktop restores it from there, and the drop is logged.
            if (priorLocation != null && priorLocation.isMinimized()) {
                DTNestedLocation newLocation = getAbsoluteLocation(location);
                occ.setLastNestedLocation(newLocation);
                fDesktop.setOccupantMinimized(occ, false, 0);
                DTDragUtilities.logDrop(this, load, priorLocation,
                                        ((DTOccupant)load).getLocation());
                return;
            }
        }
        // Only a frame already in this container's tree is removed here before being added again.
        boolean movingSameTree = SwingUtilities.isDescendingFrom((Component)formerParent, this);
        // If dragging a tab away from a tabbed pane of two and dropping it back onto
        // that pane, target the remaining tab instead.
        if (target instanceof DTTabbedPane && target == formerParent) {
            DTTabbedPane targetTabPane = (DTTabbedPane)target;
            // Removing the moving frame first collapses a two-tab pane onto its other frame, which
            // is why that frame becomes the target.
            if (targetTabPane.getTabCount() == 2) {
                DTContainer remainingComponent = (DTContainer)targetTabPane.getComponentAt(0);
                if (remainingComponent == movee) {
                    remainingComponent = (DTContainer)targetTabPane.getComponentAt(1);
                }
                location.setContainer(remainingComponent);
            }
        }
        if (movingSameTree) {
            removeContainer(movee);
        }
        // A drop on this container's own edge targets the whole tree through its child.
        if (target == this) {
            location.setContainer(fChild);
        }
        // No recorded location is passed, so the new split uses the client's preferred size or the
        // default shares rather than a saved size.
        addContainer(movee, location, null);
        // A frame that joined a tabbed pane is made its selected tab.
        if (((Component)movee).getParent() instanceof DTTabbedPane) {
            DTTabbedPane tabPane = (DTTabbedPane)((Component)movee).getParent();
            if (tabPane.getSelectedComponent() != movee) {
                tabPane.setSelectedComponent((Component)movee);
            }
        }
        DTDragUtilities.logDrop(this, load, priorLocation, ((DTOccupant)load).getLocation());
        if (load instanceof DTOccupant) {
            ((DTOccupant)load).requestFocusLater();
        }
    }

    /**
     * Gets the DTContainer for the component which is the parent of a given element.
     */
    private static DTContainer getDTContainerAncestor(DTContainer container) {
        // Starts at the container's parent, so the argument itself is never returned; null when no
        // DTContainer lies above it.
        Component component = (Component)container;
        Component parent;
        while (component != null) {
            parent = component.getParent();
            if (parent instanceof DTContainer) {
                return (DTContainer)parent;
            }
            component = parent;
        }
        return null;
    }

    /**
     * Starts a mouse drag.
     */
    void startDrag(Object load, Component invoker) {
        // No reference to the Dragger is kept in this class.
        new Dragger(load, invoker);
    }

    /**
     * Description of a relative location, interpreted in the context of a nesting container.
     */
    private class RelativeLocation extends DTLocation {
        /**
         * Relative direction from the container.
         */
        int fDirection;

        // Overrides
        public boolean equals(Object obj) {
            // Two relative locations are equal when DTLocation equality holds and their directions
            // match; hashCode uses only the direction, which equal objects share.
            return obj instanceof RelativeLocation && super.equals(obj) &&
                fDirection == ((RelativeLocation)obj).fDirection;
        }
        public int hashCode() {
            return fDirection;
        }
    }

    // Inner class
    class Dragger extends DTDragger {

        /**
         * Border geometry is captured when the drag starts and reused for every move.
         */
        BorderInfo fBorderInfo;

        Dragger(Object load, Component invoker) {
            super(load, invoker);
            fBorderInfo = new BorderInfo();
        }

        /**
         * Handle a mouse drag.
         */
        public void mouseDragged(MouseEvent e) {
            Component comp = (Component)e.getSource();
            Point p = e.getPoint();
            p = SwingUtilities.convertPoint(comp, p, DTNestingContainer.this);
            // The two location fields are swapped before the new one is computed, so
            // getDropLocation recycles the older object while the newest result stays in
            // fPreviousLocation for comparison.
            DTDropTarget lastTarget = fTarget;
            fTarget = null;
            DTLocation swap = fPreviousLocation;
            fPreviousLocation = fDropLocation;
            fDropLocation = swap;
            // In the band between the border container's outer and inner rectangles the border
            // container is the target, with the point converted to its coordinates.
            if (fBorderInfo.iContainer != null &&
                fBorderInfo.iOuterRect.contains(p.x, p.y) &&
                !fBorderInfo.iInnerRect.contains(p.x, p.y)) {
                fTarget = fBorderInfo.iContainer;
                p = SwingUtilities.convertPoint(DTNestingContainer.this, p, fBorderInfo.iContainer);
            } else if (p.x >= 0 && p.x <= DTNestingContainer.this.getWidth() && p.y >= 0
                       && p.y <= DTNestingContainer.this.getHeight()) {
                // Anywhere within this container's bounds, edges included, this container is the
                // target.
                fTarget = DTNestingContainer.this;
            } else {
                // User is dragging elsewhere on the desktop.
                if (fLoad instanceof DTClient && ((DTClient)fLoad).permitUserUndock()) {
                    // Outside both, a client or group that permits undocking targets a
                    // DTExternalTarget, created once per drag and given screen coordinates.
                    if (fExternalTarget == null) {
                        fExternalTarget = new DTExternalTarget(DTNestingContainer.this.fDesktop, (DTClient)fLoad);
                    }
                    fTarget = fExternalTarget;
                    SwingUtilities.convertPointToScreen(p, DTNestingContainer.this);
                } else if (fLoad instanceof DTGroup && ((DTGroup)fLoad).permitUserUndock()) {
                    if (fExternalTarget == null) {
                        fExternalTarget = new DTExternalTarget(DTNestingContainer.this.fDesktop, (DTGroup)fLoad);
                    }
                    fTarget = fExternalTarget;
                    SwingUtilities.convertPointToScreen(p, DTNestingContainer.this);
                } else {
                    fTarget = null;
                    fDropLocation = null;
                    comp.setCursor(DragSource.DefaultMoveNoDrop);
                    if (lastTarget != null) {
                        DTDragUtilities.getDropOutlinePainter().hide(false);
                        DTDragUtilities.showHint(fFrame,
                            DTNestingContainer.this.fDesktop.getString("status.MoveDocumentsElsewhere"));
                    }
                    return;
                }
            }
            // Get the drop location, and show the appropriate cursor.
            fDropLocation = fTarget.getDropLocation(fLoad, p.x, p.y, fDropLocation);
            // 8 marks a document-container centre: the no-drop cursor shows, and the outline is
            // hidden when there was a target before.
            if (fDropLocation instanceof RelativeLocation &&
                ((RelativeLocation)fDropLocation).fDirection == 8) {
                comp.setCursor(DragSource.DefaultMoveNoDrop);
                if (lastTarget != null) {
                    DTDragUtilities.getDropOutlinePainter().hide(false);
                    DTDragUtilities.showHint(fFrame,
                        DTNestingContainer.this.fDesktop.getString("status.MoveElsewhere"));
                }
            } else {
                comp.setCursor(null);
                // If a new drop location is specified, repaint the drop outline, along with an
                // indicator of where the drop would occur.
                boolean targetOutlineNeedsDrawing = true;
                // The outline and hint are redrawn only when the location changed, by identity or
                // by equals.
                if (fPreviousLocation == fDropLocation ||
                    fDropLocation != null && fDropLocation.equals(fPreviousLocation)) {
                    targetOutlineNeedsDrawing = false;
                }
                if (targetOutlineNeedsDrawing) {
                    fTarget.drawDropOutline(fDropLocation);
                    String hint = fTarget.getDropHint(fLoad, fDropLocation);
                    DTDragUtilities.showHint(fFrame, hint);
                }
            }
        }
    }

    /**
     * An action for use with keyboard navigation.
     */
    private class KeyNavigationAction extends MJAbstractAction {
        Object fActionKey;
        boolean fForward;
        boolean fShowing;

        /**
         * Creates a new KeyNavigationAction.
         *
         * @param actionKey the key associated with this action
         * @param forward whether to move forward (true) or backward (false)
         * @param showing whether to choose showing components (true) or any (false)
         */
        KeyNavigationAction(Object actionKey, boolean forward, boolean showing) {
            fActionKey = actionKey;
            fForward = forward;
            fShowing = showing;
        }

        public void actionPerformed(ActionEvent event) {
            // In a group the search starts from the group's selected client; elsewhere from the
            // frame's selection.
            Object occupant = (fGroup != null) ?
                (Object)fGroup.getSelectedClient() : (Object)fFrame.getSelection();
            // Outside a group with no selection there is nothing to start from; inside a group a
            // null start asks for the first or last item of the tree.
            if (occupant == null && fGroup == null) {
                return;
            }
            DTSelectable nextOccupant;
            if (fForward) {
                nextOccupant = getNext((DTSelectable)occupant, fShowing);
            } else {
                nextOccupant = getPrevious((DTSelectable)occupant, fShowing);
            }
            // In the main frame's group, when nothing further is found or the move would go from a
            // singleton client to a non-singleton one, the same action runs on the nesting
            // container enclosing the group frame, so navigation continues outside the group.
            if (fFrame.isMainFrame() && fGroup != null &&
                (nextOccupant == null ||
                 nextOccupant instanceof DTClient &&
                 !((DTClient)nextOccupant).isSingleton() &&
                 occupant instanceof DTClient &&
                 ((DTClient)occupant).isSingleton())) {
                DTNestingContainer gParent =
                    (DTNestingContainer)SwingUtilities.getAncestorOfClass(
                            DTNestingContainer.class,
                            fGroup.getGroupFrame());
                if (gParent != null) {
                    Action nextAction = gParent.getActionMap().get(fActionKey);
                    if (nextAction != null) {
                        nextAction.actionPerformed(event);
                    }
                }
            } else if (nextOccupant != null) {
                nextOccupant.setSelected(true);
            }
        }
    }

    /**
     * Handles internal frame selection.
     */
    public void itemStateChanged(ItemEvent e) {
        // Only selection, not deselection, triggers enlargement, and the frame is made visible
        // within the whole frame.
        if (e.getStateChange() == ItemEvent.SELECTED) {
            // Make sure frame is not cropped.
            DTInternalFrame justSelected = (DTInternalFrame)e.getItem();
            if (justSelected != null) {
                ensureVisible(justSelected.getOccupant(), Scope.FRAME);
            }
        }
    }

    /**
     * Makes sure that an occupant is visible to the user.  In many cases this will require
     * repositioning divider locations within the hierarchy, for instance to uncover cropped
     * regions.
     *
     * @param occupant the occupant to ensure visible
     * @param scope whether the occupant must merely be brought to frontmost within the
     * viewer, or within the entire frame
     */
    private void ensureVisible(DTOccupant occupant, Scope scope) {
        // With frame scope the nesting container is revealed first: through the group frame when
        // the group has an internal frame, otherwise through the owning frame.
        if (scope == Scope.FRAME) {
            if (fGroup != null) {
                if (fGroup.hasInternalFrame()) {
                    fGroup.getGroupFrame().revealNestingContainer();
                }
            } else if (fFrame != null) {
                fFrame.revealNestingContainer();
            }
        }
        DTInternalFrame movee = occupant.getInternalFrame();
        Dimension minimumVisibleSize = movee.getMinimumVisibleSize();
        // The target size is the internal frame's minimum visible size.
        ensureVisible(movee, minimumVisibleSize.width, minimumVisibleSize.height);
    }

    /**
     * Helper method for ensureVisible.
     */
    private void ensureVisible(Component comp, int width, int height) {
        // Already large enough: nothing changes. Otherwise the parent is first made large enough
        // to hold the component plus what it cannot give up, which is the divider and the other
        // side's minimum size in a split or the tab strip in a tabbed pane, and then this split's
        // divider is moved.
        if (comp.getWidth() >= width && comp.getHeight() >= height) {
            return;
        }
        Container container = comp.getParent();
        int adjustWidth = 0;
        int adjustHeight = 0;
        // The climb stops at this container or at a detached component.
        if (container == null || container instanceof DTNestingContainer) {
            return;
        } else if (container instanceof DTSplitPane) {
            DTSplitPane pane = (DTSplitPane)container;
            Component otherComp = pane.getOtherComponent(comp);
            if (pane.getOrientation() == SwingConstants.HORIZONTAL) {
                adjustHeight = pane.getDividerSize() + otherComp.getMinimumSize().height;
            } else {
                adjustWidth = pane.getDividerSize() + otherComp.getMinimumSize().width;
            }
        } else if (container instanceof DTTabbedPane) {
            DTTabbedPane tabPane = (DTTabbedPane)container;
            Rectangle tabpaneUnionBounds = null;
            // The tab strip's extent is the union of all tab bounds; its height counts for top or
            // bottom tabs, its width for side tabs.
            int tabCount = tabPane.getTabCount();
            for (int i = 0; i < tabCount; i++) {
                Rectangle bnds = tabPane.getBoundsAt(i);
                if (bnds != null) {
                    tabpaneUnionBounds = tabpaneUnionBounds == null ? bnds : tabpaneUnionBounds.union(bnds);
                }
            }
            if (tabpaneUnionBounds != null) {
                if (tabPane.getTabPlacement() == SwingConstants.TOP || tabPane.getTabPlacement() == SwingConstants.BOTTOM) {
                    adjustHeight = tabpaneUnionBounds.height;
                } else {
                    adjustWidth = tabpaneUnionBounds.width;
                }
            }
        }
        ensureVisible(container, width + adjustWidth, height + adjustHeight);
        // Moves the divider just enough. Example: a top-bottom split 500 high with a 5-pixel
        // divider has 495 to share; a bottom component needing 200 with the divider at 400 gets it
        // moved to 295, and a top component needing 200 with the divider at 100 gets it moved to
        // 200.
        if (container instanceof DTSplitPane) {
            DTSplitPane splitPane = (DTSplitPane)container;
            int newLoc;
            boolean needsLayout = false;
            if (splitPane.getOrientation() == SwingConstants.HORIZONTAL) {
                int maxSize = splitPane.getHeight() - splitPane.getDividerSize();
                if (maxSize > 0) {
                    if (comp == splitPane.getBottomComponent()) {
                        if (maxSize - splitPane.getDividerLocation() < height) {
                            newLoc = maxSize - height;
                            if (newLoc < 0) {
                                newLoc = 0;
                            }
                            splitPane.setDividerLocation(newLoc);
                            needsLayout = true;
                        }
                    } else {
                        if (splitPane.getDividerLocation() < height) {
                            splitPane.setDividerLocation(Math.min(maxSize, height));
                            needsLayout = true;
                        }
                    }
                }
            } else {
                int maxSize = splitPane.getWidth() - splitPane.getDividerSize();
                if (maxSize > 0) {
                    if (comp == splitPane.getRightComponent()) {
                        if (maxSize - splitPane.getDividerLocation() < width) {
                            newLoc = maxSize - width;
                            if (newLoc < 0) {
                                newLoc = 0;
                            }
                            splitPane.setDividerLocation(newLoc);
                            needsLayout = true;
                        }
                    } else {
                        if (splitPane.getDividerLocation() < width) {
                            splitPane.setDividerLocation(Math.min(maxSize, width));
                            needsLayout = true;
                        }
                    }
                }
            }
            // Lays out at once so sizes are current when the caller continues up the tree.
            if (needsLayout) {
                splitPane.doLayout();
            }
        }
    }

    /**
     * Resizes of internal frames and divider changes of split panes both end in updateBounds on
     * the event source, except while clearing or restoring.
     */
    private class BoundsListener extends ComponentAdapter implements PropertyChangeListener {
        public void componentResized(ComponentEvent e) {
            if (shouldUpdateBounds()) {
                updateBounds(e.getComponent());
            }
        }

        public void propertyChange(PropertyChangeEvent e) {
            if (shouldUpdateBounds()) {
                updateBounds((Component)e.getSource());
            }
        }

        private boolean shouldUpdateBounds() {
            return !fIsClearing && !fIsRestoring;
        }
    };

    // State Handling

    /**
     * Gets the state of the nesting container, (no component is retained).
     *
     * @param proportional whether to retain proportional or absolute divider positions
     * @return a state representing the nesting container
     */
    Object getState(boolean proportional) {
        // A snapshot without live components; proportional selects fractions rather than pixels
        // for split dividers.
        return new RootState(fChild, proportional, false);
    }

    /**
     * Restores this nesting container to a prior state.
     */
    void restoreState(Object state) {
        // fIsRestoring makes add attach only listeners and keeps BoundsListener from recording
        // while the tree is rebuilt.
        fIsRestoring = true;
        DTContainer newChild = ((RootState)state).restore(this);
        // When nothing could be restored the current child is kept.
        if (newChild != null) {
            replaceChild((Component)fChild, (Component)newChild);
            updateOccupantLocations(this);
        }
        fIsRestoring = false;
    }

    /**
     * Gets the XML representation for a state.
     */
    static Element stateToXML(Object state, Document doc) {
        // Returns null for a state whose root is empty.
        return ((RootState)state).toXML(doc);
    }

    /**
     * Gets the nesting container state for an XML representation.
     */
    static Object stateFromXML(SimpleElement xmlState) throws DataFormatException {
        // A malformed element anywhere below the root raises DataFormatException.
        return new RootState(xmlState);
    }

    /**
     * Root of a state of a nesting container, with functionality common to all nodes.
     */
    static abstract class TreeState {
        /**
         * fParent links a node to the node holding it; fPeer is the live component only for states
         * built with retainPeer.
         */
        TreeState fParent;
        DTContainer fPeer; // Set only when retaining peers.
        abstract Element toXML(Document doc);
        abstract DTContainer restore(DTNestingContainer container, boolean inactiveTabFlag);
        void setParent(TreeState parent) {
            fParent = parent;
        }
        TreeState getParent() {
            return fParent;
        }
        abstract int getChildCount();
        abstract TreeState getChild(int i);
        /**
         * Structural equality: the same number of children and pairwise equal children. Leaf
         * states override it to compare names, and split and tab states add a type check.
         */
        public boolean equals(Object obj) {
            if (!(obj instanceof TreeState)) {
                return false;
            }
            TreeState other = (TreeState)obj;
            if (getChildCount() != other.getChildCount()) {
                return false;
            }
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                if (!getChild(i).equals(other.getChild(i))) {
                    return false;
                }
            }
            return true;
        }
        /**
         * Depth-first search over descendants, excluding this node, returning the first one equal
         * to the argument.
         */
        TreeState findSubTree(TreeState tree) {
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                TreeState child = getChild(i);
                if (child.equals(tree)) {
                    return child;
                }
                TreeState subTree = child.findSubTree(tree);
                if (subTree != null) {
                    return subTree;
                }
            }
            return null;
        }
    }

    /**
     * Root of a nesting container state.
     */
    private static class RootState extends TreeState {
        TreeState fChildState;
        /**
         * A null container gives an empty state with no child, for which toXML and restore both
         * return null.
         */
        RootState(DTContainer container, boolean proportionalDividers, boolean retainPeer) {
            if (container == null) {
                return;
            }
            fChildState = createChildState(container, proportionalDividers, retainPeer);
            fChildState.setParent(this);
            if (retainPeer) {
                fPeer = container;
            }
        }
        RootState(SimpleElement xmlState) throws DataFormatException {
            fChildState = createChildState(xmlState);
            fChildState.setParent(this);
        }
        Element toXML(Document doc) {
            if (fChildState == null) {
                return null;
            }
            return fChildState.toXML(doc);
        }
        DTContainer restore(DTNestingContainer container) {
            return restore(container, false);
        }
        DTContainer restore(DTNestingContainer container, boolean inactiveTabFlag) {
            return (fChildState == null) ? null : fChildState.restore(container, inactiveTabFlag);
        }
        int getChildCount() {
            return (fChildState == null) ? 0 : 1;
        }
        /**
         * The index is ignored; the root has at most one child.
         */
        TreeState getChild(int i) {
            return fChildState;
        }
    }

    /**
     * State of a split pane in a nesting container.
     */
    private static class SplitState extends TreeState {
        int fOrientation;
        int fDividerPosition = -1;
        double fDividerFraction = -1;
        TreeState fLeftChild;
        TreeState fRightChild;
        /**
         * Records the orientation and either a fraction of the split's extent along its axis or a
         * pixel location, then both child states.
         */
        SplitState(DTSplitPane pane, boolean proportionalDividers, boolean retainPeer) {
            if (retainPeer) {
                fPeer = pane;
            }
            fOrientation = pane.getOrientation();
            if (proportionalDividers) {
                int paneDimension = (fOrientation == SwingConstants.HORIZONTAL) ?
                    pane.getHeight() : pane.getWidth();
                // A pane not yet laid out has no extent, so the fraction becomes 0. Otherwise, for
                // example, a divider at 299 in a pane 600 wide gives 0.49917, written as 0.4992.
                if (paneDimension == 0) {
                    fDividerFraction = 0.0d;
                } else {
                    fDividerFraction = ((double)pane.getDividerLocation() + 0.5d) /
                        (double)paneDimension; // add .5 to compensate for integer truncation
                }
            } else {
                fDividerPosition = pane.getDividerLocation();
            }

            // Both sides must be DTContainers for these casts.
            fLeftChild = createChildState((DTContainer)pane.getLeftComponent(), proportionalDividers, retainPeer);
            fRightChild = createChildState((DTContainer)pane.getRightComponent(), proportionalDividers, retainPeer);

            fLeftChild.setParent(this);
            fRightChild.setParent(this);
        }
        SplitState(SimpleElement xmlState) throws DataFormatException {
            String orientationStr = xmlState.getAttribute(ORIENTATION_ATTRIBUTE);
            if (TOP_BOTTOM_VALUE.equalsIgnoreCase(orientationStr)) {
                fOrientation = SwingConstants.HORIZONTAL;
            } else if (LEFT_RIGHT_VALUE.equalsIgnoreCase(orientationStr)) {
                fOrientation = SwingConstants.VERTICAL;
            } else {
                throw new DataFormatException("Unrecognized Orientation: " + orientationStr);
            }

            // Example: "250" is read as a pixel location and "0.4" as a fraction; a fraction
            // outside 0 to 1 or text that does not parse is rejected.
            String divPosStr = xmlState.getAttribute(POSITION_ATTRIBUTE);
            if (divPosStr != null ) {
                try {
                    if (divPosStr.indexOf('.') == -1) {
                        fDividerPosition = Integer.parseInt(divPosStr);
                    } else {
                        fDividerFraction = Double.parseDouble(divPosStr);
                        if (fDividerFraction < 0.0d || fDividerFraction > 1.0d) {
                            throw new DataFormatException("Invalid Position: " + divPosStr);
                        }
                    }
                } catch (NumberFormatException e) {
                    throw new DataFormatException("Invalid Position: " + divPosStr);
                }
            }


            SimpleNodeList children = xmlState.getChildNodes();
            int numChildren = children.getLength();
            int kid = 0;
            // Child elements with unrecognised tags give null and are skipped; the first
            // recognised one becomes the left side and the next the right side, and any after
            // those are ignored.
            for (; kid < numChildren && fLeftChild == null ; kid++) {
                fLeftChild = createChildState((SimpleElement)children.item(kid));
                if (fLeftChild != null) {
                    fLeftChild.setParent(this);
                }
            }
            for (; kid < numChildren && fRightChild == null ; kid++) {
                fRightChild = createChildState((SimpleElement)children.item(kid));
                if (fRightChild != null) {
                    fRightChild.setParent(this);
                }
            }

            if (fLeftChild == null || fRightChild == null) {
                throw new DataFormatException("Split must have two children");
            }
        }
        Element toXML(Document doc) {
            Element xmlElement = doc.createElement(DTNestingContainer.SPLIT_TAG);
            xmlElement.setAttribute(ORIENTATION_ATTRIBUTE,
                                    (fOrientation == SwingConstants.HORIZONTAL) ? TOP_BOTTOM_VALUE : LEFT_RIGHT_VALUE);
            // A pixel location is written in preference to a fraction.
            if (fDividerPosition >= 0) {
                xmlElement.setAttribute(POSITION_ATTRIBUTE, Integer.toString(fDividerPosition));
            } else if (fDividerFraction >= 0.0d) {
                // Locale.US gives '.' as the decimal separator, which the reader relies on to tell
                // a fraction from a pixel location.
                NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.US);
                numberFormat.setMaximumFractionDigits(4);  // At most four fractional digits
                xmlElement.setAttribute(POSITION_ATTRIBUTE, numberFormat.format(fDividerFraction));
            }
            xmlElement.appendChild(fLeftChild.toXML(doc));
            xmlElement.appendChild(fRightChild.toXML(doc));
            return xmlElement;
        }

        /**
         * Children are rebuilt first. If either side cannot be restored the other side is returned
         * in its place and the new split is dropped, so a missing view collapses its split; with
         * both sides missing null is returned.
         */
        DTContainer restore(DTNestingContainer container, boolean inactiveTabFlag) {
            DTSplitPane pane = new DTSplitPane(fOrientation);
            pane.addPropertyChangeListener("dividerLocation", container.fBoundsListener);

            DTContainer leftSon = fLeftChild.restore(container, inactiveTabFlag);
            DTContainer rightSon = fRightChild.restore(container, inactiveTabFlag);
            if (leftSon == null) {
                return rightSon;
            }
            if (rightSon == null) {
                return leftSon;
            }
            pane.setLeftComponent((Component)leftSon);
            pane.setRightComponent((Component)rightSon);
            if (fDividerPosition >= 0) {
                pane.setDividerLocation(fDividerPosition);
            } else if (fDividerFraction >= 0.0d) {
                pane.setDividerLocation(fDividerFraction);
            }
            return pane;
        }
        int getChildCount() {
            return 2;
        }
        TreeState getChild(int i) {
            if (i == 0) {
                return fLeftChild;
            }
            if (i == 1) {
                return fRightChild;
            }
            return null;
        }
        public boolean equals(Object obj) {
            return (obj instanceof SplitState) && super.equals(obj);
        }
        /**
         * Matches by identity, not by equals.
         */
        TreeState getSibling(TreeState child) {
            if (child == fLeftChild) {
                return fRightChild;
            }
            if (child == fRightChild) {
                return fLeftChild;
            }
            return null;
        }
    }

    /**
     * State of a tabbed pane in a nesting container.
     */
    private static class TabState extends TreeState {
        int fTabPlacement;
        int fSelectedIndex;
        List<TreeState> fChildren = new ArrayList<TreeState>();

        TabState(DTTabbedPane pane, boolean retainPeer) {
            if (retainPeer) {
                fPeer = pane;
            }
            fTabPlacement = pane.getTabPlacement();
            fSelectedIndex = pane.getSelectedIndex();
            int tabCount = pane.getTabCount();
            for (int i = 0; i < tabCount; i++) {
                // Children are recorded with pixel dividers whatever the caller chose.
                TreeState child = createChildState((DTContainer)pane.getComponentAt(i), false, retainPeer);
                child.setParent(this);
                fChildren.add(child);
            }
        }

        /**
         * Both Placement and Selected are required.
         */
        TabState(SimpleElement xmlState) throws DataFormatException {
            String tabPlacementStr = xmlState.getAttribute(PLACEMENT_ATTRIBUTE);
            if (TOP_VALUE.equalsIgnoreCase(tabPlacementStr)) {
                fTabPlacement = SwingConstants.TOP;
            } else if (BOTTOM_VALUE.equalsIgnoreCase(tabPlacementStr)) {
                fTabPlacement = SwingConstants.BOTTOM;
            } else if (LEFT_VALUE.equalsIgnoreCase(tabPlacementStr)) {
                fTabPlacement = SwingConstants.LEFT;
            } else if (RIGHT_VALUE.equalsIgnoreCase(tabPlacementStr)) {
                fTabPlacement = SwingConstants.RIGHT;
            } else {
                throw new DataFormatException("Unrecognized Placement: " + tabPlacementStr);
            }

            String selectionStr = xmlState.getAttribute(SELECTED_ATTRIBUTE);
            try {
                fSelectedIndex = Integer.parseInt(selectionStr);
            } catch (NumberFormatException e) {
                throw new DataFormatException("Invalid Selected: " + selectionStr);
            }

            // Every child element becomes a tab state.
            SimpleNodeList children = xmlState.getChildNodes();
            int numChildren = children.getLength();
            for (int i = 0; i < numChildren; i++) {
                TreeState child = createChildState((SimpleElement)children.item(i));
                child.setParent(this);
                fChildren.add(child);
            }
            // The selection is checked after the children are read, so it must index one of them.
            if (fSelectedIndex < 0 || fSelectedIndex >= fChildren.size()) {
                throw new DataFormatException("Invalid Selected: " + selectionStr);
            }
        }

        Element toXML(Document doc) {
            Element xmlElement = doc.createElement(DTNestingContainer.TABBED_TAG);
            String placementValue = null;
            switch (fTabPlacement) {
                case SwingConstants.BOTTOM:
                    placementValue = BOTTOM_VALUE;
                    break;
                case SwingConstants.TOP:
                    placementValue = TOP_VALUE;
                    break;
                case SwingConstants.LEFT:
                    placementValue = LEFT_VALUE;
                    break;
                case SwingConstants.RIGHT:
                    placementValue = RIGHT_VALUE;
                    break;
            }
            xmlElement.setAttribute(PLACEMENT_ATTRIBUTE, placementValue);
            xmlElement.setAttribute(SELECTED_ATTRIBUTE, Integer.toString(fSelectedIndex));
            int numChildren = fChildren.size();
            for (int i = 0; i < numChildren; i++) {
                xmlElement.appendChild(fChildren.get(i).toXML(doc));
            }
            return xmlElement;
        }

        DTContainer restore(DTNestingContainer container, boolean inactiveTabFlag) {
            DTTabbedPane tabPane = new DTTabbedPane(fTabPlacement);
            int numChildren = fChildren.size();
            for (int i = 0; i < numChildren; i++) {
                TreeState child = fChildren.get(i);
                // Only the selected tab is fully prepared; the others are restored inactive.
                DTContainer newTab = child.restore(container, i != fSelectedIndex);
                // Tabs that cannot be restored are skipped and later tabs move up; the saved index
                // is applied only when it still fits the restored count, and may then name a later
                // tab. A pane with one tab or none is still returned as a tabbed pane.
                if (newTab != null) {
                    DTInternalFrame frame = (DTInternalFrame)newTab;
                    tabPane.add(frame.getOccupant(), null);
                }
            }
            if (fSelectedIndex < tabPane.getTabCount()) {
                tabPane.ignoreSelection(true);
                tabPane.setSelectedIndex(fSelectedIndex);
                tabPane.ignoreSelection(false);
            }
            // All components have been added.
            tabPane.allRestored();
            return tabPane;
        }
        int getChildCount() {
            return fChildren.size();
        }
        TreeState getChild(int i) {
            return fChildren.get(i);
        }
        public boolean equals(Object obj) {
            return (obj instanceof TabState) && super.equals(obj);
        }
    }

    /**
     * State of a group frame in a nesting container.
     */
    private static class GroupState extends TreeState {
        String fName;
        String fTitle;

        /**
         * Without a group, both name and title take the shared-documents value.
         */
        GroupState(DTGroupFrame frame, boolean retainPeer) {
            if (retainPeer) {
                fPeer = frame;
            }
            DTGroup group = frame.getGroup();
            fName = (group != null) ? group.getName() : SHARED_DOCUMENTS;
            fTitle = (group != null) ? group.getTitle() : SHARED_DOCUMENTS;
        }
        GroupState(SimpleElement xmlState) {
            if (xmlState.hasAttribute(TITLE_ATTRIBUTE)) {
                fTitle = xmlState.getAttribute(TITLE_ATTRIBUTE);
            }
            if (xmlState.hasAttribute(NAME_ATTRIBUTE)) {
                fName = xmlState.getAttribute(NAME_ATTRIBUTE);
            } else {
                fName = fTitle;
            }
        }
        /**
         * Used by DocumentsState to restore a document container entry as a group entry.
         */
        GroupState(String name) {
            fName = name;
            fTitle = name;
        }
        Element toXML(Document doc) {
            Element xmlElement = doc.createElement(DTNestingContainer.GROUP_TAG);
            xmlElement.setAttribute(NAME_ATTRIBUTE, fName);
            xmlElement.setAttribute(TITLE_ATTRIBUTE, fTitle);
            return xmlElement;
        }
        DTContainer restore(DTNestingContainer container, boolean inactiveTabFlag) {
            DTFrame frame = container.fFrame;
            Desktop desktop = container.fDesktop;
            // Shared entries restore the frame's shared documents frame, only when containment is
            // 1. In the main frame named groups are restored only when containment is 2. The group
            // must exist on the desktop and is added to the frame before its internal frame is
            // returned.
            int containment = desktop.getDocumentContainment();
            if (SHARED_DOCUMENTS.equals(fName) ||
                fName == null ||
                fName.length() == 0) {
                if (containment != 1) {
                    return null;
                }
                return container.fFrame.getSharedDocuments().getDocumentsFrame();
            }
            if (frame.isMainFrame() &&
                containment != 2) {
                return null;
            }
            DTGroup group = desktop.getGroup(fName);
            if (group == null) {
                return null;
            }
            DTInternalFrame internalFrame = group.getInternalFrame();
            container.fFrame.addGroup(group, null);
            return internalFrame;
        }
        int getChildCount() {
            return 0;
        }
        TreeState getChild(int i) {
            return null;
        }
        /**
         * Group states are equal when their names are equal.
         */
        public boolean equals(Object obj) {
            return (obj instanceof GroupState) &&
                fName.equals(((GroupState)obj).fName);
        }
    }

    /**
     * State of a document container in a nesting container.
     */
    private static class DocumentsState extends TreeState {
        String fTitle;
        String fName;

        DocumentsState(DTDocumentContainer documents, boolean retainPeer) {
            if (retainPeer) {
                fPeer = documents;
            }
            DTGroup group = documents.getGroup();
            fName = (group != null) ? group.getName() : SHARED_DOCUMENTS;
            fTitle = (group != null) ? group.getTitle() : SHARED_DOCUMENTS;
        }
        DocumentsState(SimpleElement xmlState) {
            if (xmlState.hasAttribute(TITLE_ATTRIBUTE)) {
                fTitle = xmlState.getAttribute(TITLE_ATTRIBUTE);
            }
            if (xmlState.hasAttribute(NAME_ATTRIBUTE)) {
                fName = xmlState.getAttribute(NAME_ATTRIBUTE);
            } else {
                fName = fTitle;
            }
        }
        Element toXML(Document doc) {
            Element xmlElement = doc.createElement(DTNestingContainer.DOCUMENTS_TAG);
            xmlElement.setAttribute(NAME_ATTRIBUTE, fName);
            xmlElement.setAttribute(TITLE_ATTRIBUTE, fTitle);
            return xmlElement;
        }
        DTContainer restore(DTNestingContainer container, boolean ignored) {
            DTFrame frame = container.fFrame;
            Desktop desktop = container.fDesktop;
            // With no group and a desktop restoring major version 2 or lower, a document container
            // entry is restored as a group entry named by its title.
            if (container.fGroup == null &&
                desktop.getMajorVersionBeingRestored() <= 2) {
                return new GroupState(fTitle).restore(container, ignored);
            }
            int containment = desktop.getDocumentContainment();
            // Shared entries use the frame's shared document container, again only when
            // containment is 1. The main frame accepts named groups only with containment 2, and
            // the result is the named group's document container, or null when the desktop has no
            // such group.
            if (SHARED_DOCUMENTS.equals(fName) ||
                fName == null ||
                fName.length() == 0) {
                if (containment != 1) {
                    return null;
                }
                return container.fFrame.getSharedDocumentContainer();
            }
            if (frame != null &&
                frame.isMainFrame() &&
                containment != 2) {
                return null;
            }
            DTGroup group = desktop.getGroup(fName);
            return (group != null) ? group.getDocumentContainer() : null;
        }
        int getChildCount() {
            return 0;
        }
        TreeState getChild(int i) {
            return null;
        }
        public boolean equals(Object obj) {
            return (obj instanceof DocumentsState) &&
                fName.equals(((DocumentsState)obj).fName);
        }
    }

    /**
     * State of a client frame in a nesting container.
     */
    private static class ViewState extends TreeState {
        String fName;
        String fTitle;

        ViewState(DTClientFrame frame, boolean retainPeer) {
            if (retainPeer) {
                fPeer = frame;
            }
            // Records the name and short title of the frame's client.
            fName = frame.getClient().getName();
            fTitle = frame.getClient().getShortTitle();
        }
        ViewState(SimpleElement xmlState) {
            if (xmlState.hasAttribute(TITLE_ATTRIBUTE)) {
                fTitle = xmlState.getAttribute(TITLE_ATTRIBUTE);
            }
            if (xmlState.hasAttribute(NAME_ATTRIBUTE)) {
                fName = xmlState.getAttribute(NAME_ATTRIBUTE);
            } else {
                fName = fTitle;
            }
        }
        Element toXML(Document doc) {
            Element xmlElement = doc.createElement(DTNestingContainer.VIEW_TAG);
            xmlElement.setAttribute(NAME_ATTRIBUTE, fName);
            xmlElement.setAttribute(TITLE_ATTRIBUTE, fTitle);
            return xmlElement;
        }
        DTContainer restore(DTNestingContainer container, boolean inactiveTabFlag) {
            DTClient client;
            Desktop desktop = container.fDesktop;
            // The client is looked up as a singleton by name within this container's group, or
            // with no group.
            String groupName = (container.fGroup == null) ? null : container.fGroup.getName();
            if ((client = desktop.getSingleton(fName, groupName)) == null) {
                // A missing client is reported only if the desktop never had one by that name;
                // either way the view is left out.
                if (!desktop.hadClient(fName, groupName)) {
                    // Report only if no such client ever existed.
                    Object args[] = {fName};
                    String errMsg = MessageFormat.format(
                            container.fDesktop.getString("error.ClassNotSpecified"),
                            args);
                    desktop.getErrorReportingStream().println(errMsg);
                }
                return null;
            }
            // Tabs that will not be selected get a surrogate component; the others are prepared to
            // show.
            if (inactiveTabFlag) {
                client.createSurrogateComponent();
            } else {
                client.prepareToShow();
            }
            DTLocation lastLocation = null;
            // A previous location of another kind is replaced by the location created from "N"
            // before the client is shown.
            if (client.getLastLocation() != null &&
                !(client.getLastLocation() instanceof DTNestedLocation)) {
                lastLocation = DTLocation.create("N");
            }
            desktop.setClientShowing(client, true, lastLocation, false);
            // A client left without a component is left out.
            if (client.getComponent() == null) {
                return null;
            }
            // The frame already has a parent, so the same view appears twice in the layout; the
            // duplicate is reported and skipped.
            if (client.getInternalFrame().getParent() != null) {
                Object args[] = {fName};
                String errMsg = MessageFormat.format(
                        container.fDesktop.getString("error.DuplicationInLayout" ),
                        args);
                desktop.getErrorReportingStream().println(errMsg);
                return null;
            }
            return client.getInternalFrame();
        }

        public int getChildCount() {
            return 0;
        }

        public TreeState getChild(int i) {
            return null;
        }

        /**
         * View states are equal when their names are equal, which is what lets getPreviousLocation
         * find a frame in a recorded hierarchy.
         */
        public boolean equals(Object obj) {
            return (obj instanceof ViewState) &&
                fName.equals(((ViewState)obj).fName);
        }
    }

    private static TreeState createChildState(
        DTContainer container,
        boolean proportionalDividers,
        boolean retainPeer) {
        // Types are tested in this order and the first match wins; any other container gives null.
        if (container instanceof DTSplitPane) {
            return new SplitState((DTSplitPane)container, proportionalDividers, retainPeer);
        }
        if (container instanceof DTTabbedPane) {
            return new TabState((DTTabbedPane)container, retainPeer);
        }
        if (container instanceof DTGroupFrame) {
            return new GroupState((DTGroupFrame)container, retainPeer);
        }
        if (container instanceof DTDocumentContainer) {
            return new DocumentsState((DTDocumentContainer)container, retainPeer);
        }
        if (container instanceof DTClientFrame) {
            return new ViewState((DTClientFrame)container, retainPeer);
        }
        return null;
    }

    private static TreeState createChildState(SimpleElement xmlState) throws DataFormatException {
        if (xmlState == null) {
            return null;
        }
        // Tags are compared case-sensitively; a null element or an unknown tag gives null.
        String tag = xmlState.getTagName();
        if (tag.equals(SPLIT_TAG)) {
            return new SplitState(xmlState);
        }
        if (tag.equals(TABBED_TAG)) {
            return new TabState(xmlState);
        }
        if (tag.equals(GROUP_TAG)) {
            return new GroupState(xmlState);
        }
        if (tag.equals(DOCUMENTS_TAG)) {
            return new DocumentsState(xmlState);
        }
        if (tag.equals(VIEW_TAG)) {
            return new ViewState(xmlState);
        }
        return null;
    }
}
