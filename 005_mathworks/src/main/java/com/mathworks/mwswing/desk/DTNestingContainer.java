/*
 * Manages the top of a docking layout: a Swing panel with a single child, which is a document
 * container, an internal frame, a tabbed pane or a tree of split panes, and rebuilds that tree as
 * occupants are added, removed, dragged or moved with keys. An add first resolves a container and
 * direction through getPreviousLocation or getRelativeLocation. addContainer then wraps that
 * container in a new split or tabbed pane, and removeContainer collapses a split or two-tab pane
 * back to its survivor. After each change updateOccupantLocations writes every occupant's path of
 * split directions into its DTNestedLocation, which later adds replay. Dragger and getDropLocation
 * turn mouse moves into a RelativeLocation, an outline and a drop, and the TreeState classes
 * snapshot, compare, serialize and rebuild the tree.
 */
package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.ControlKeyOverride;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.SimpleNodeList;
import com.mathworks.util.Assert;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FocusTraversalPolicy;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DragSource;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.DataFormatException;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The top level of the dock tree structure. It contains at most one child: a document
 * container, an internal frame, a tabbed pane or a split pane.
 *
 * Directions are SwingConstants.NORTH, EAST, SOUTH and WEST; 2 means tabbing onto a
 * container, 0 means leaving the occupant in place and 8 means the drop is rejected.
 */

class DTNestingContainer extends MJPanel implements DTContainer, DTDropTarget, ControlKeyOverride,
                                                    ItemListener {
    /** A DTFrame which can contain DTGroups as well as DTClients */
    protected DTMultipleClientFrame fFrame;
    /** The document container, internal frame, tabbed pane or split pane in this nesting container, or null if empty */
    protected DTContainer fChild;
    /** The group of the group frame that uses this container, if any. */
    private DTGroup fGroup;
    /** The tool bar container. This may be null. */
    private DTToolBarContainer fParentToolBarContainer;

    /** Reused by getDropLocation to reduce garbage. */
    private Point fScratchPoint = new Point();

    /**
     * True between beginClear and endClear. While set, remove only detaches occupants without
     * rebuilding splits or tabs, add and remove skip saving focus, and getNearestSelectable
     * returns null.
     */
    private boolean fIsClearing;
    /**
     * True only while restoreState runs. While set, add attaches its item listener but leaves the
     * layout alone, and structure changes do not save or return focus.
     */
    private boolean fIsRestoring;
    /**
     * True between beginMultipleRemove and endMultipleRemove. While set, updateOccupantLocations
     * returns at once, and the end call rebuilds every location in one pass.
     */
    private boolean fIsRemovingMultiple;

    private static final boolean HIDE_TABBED_TITLES = false;

    /** Controls the definition of the drop places that belong to this container
     *  rather than to one of its components. */
    private static final float OUTER_MARGIN_FRACTION = 0.15f;
    /** We don't want the margin to be too big in absolute terms even if the
     *  component is huge. */
    private static final int MAX_OUTER_MARGIN = 40;

    /** An inner component takes control away from the outer container until the
     *  location gets within this fraction of the component's edge. */
    private static final float INNER_MARGIN_FRACTION = 0.25f;
    /** We don't want the margin to be too big in absolute terms if the component is huge. */
    private static final int MAX_INNER_MARGIN = 100;

    /** Default values for minimum client size */
    private static final int MINIMUM_CLIENT_HEIGHT = 24;
    /**
     * Used by addContainer when it places a divider from a saved pixel size, so that the other
     * side keeps at least this many pixels.
     */
    private static final int MINIMUM_CLIENT_WIDTH  = 24;

    /** The input map shared by all nesting containers. */
    private static InputMap sInputMap;
    /** An action that selects the next selectable within this frame. */
    private static final String SELECT_NEXT_ACTION = "select-next";
    /** An action that selects the previous selectable within this frame. */
    private static final String SELECT_PREVIOUS_ACTION = "select-previous";
    /** An action that selects the next showing selectable within this frame. */
    private static final String SELECT_NEXT_SHOWING_ACTION = "select-next-showing";
    /** An action that selects the previous showing selectable within this frame. */
    private static final String SELECT_PREVIOUS_SHOWING_ACTION = "select-previous_showing";

    /** The XML tag for a DTSplitPane */
    static final String SPLIT_TAG = "Split";
    /** The XML attribute specifying whether a DTSplitPane is vertical or horizontal */
    private static final String ORIENTATION_ATTRIBUTE = "Orientation";
    /** DTSplitPane attribute value: equivalent to JSplitPane.VERTICAL_SPLIT */
    private static final String TOP_BOTTOM_VALUE = "topBottom";
    /** DTSplitPane attribute value: equivalent to JSplitPane.HORIZONTAL_SPLIT */
    private static final String LEFT_RIGHT_VALUE = "leftRight";
    /** The XML attribute specifying where a DTSplitPane is divided */
    private static final String POSITION_ATTRIBUTE = "Position";
    /** The XML tag for a DTTabbedPane */
    static final String TABBED_TAG = "Tabbed";
    /** The XML attribute specifying which side of the DTTabbedPane holds the tabs */
    private static final String PLACEMENT_ATTRIBUTE = "Placement";
    /** DTTabbedPane attribute value: equivalent to JTabbedPane.LEFT */
    private static final String LEFT_VALUE = "left";
    /** DTTabbedPane attribute value: equivalent to JTabbedPane.RIGHT */
    private static final String RIGHT_VALUE = "right";
    /** DTTabbedPane attribute value: equivalent to JTabbedPane.TOP */
    private static final String TOP_VALUE = "top";
    /** DTTabbedPane attribute value: equivalent to JTabbedPane.BOTTOM */
    private static final String BOTTOM_VALUE = "bottom";
    /** The XML attribute specifying which child of a DTTabbedPane is selected */
    private static final String SELECTED_ATTRIBUTE = "Selected";
    /** The XML tag for a DTGroupFrame */
    static final String GROUP_TAG = "Group";
    /** The XML tag for a group's DTDocumentContainer or the shared DTDocumentContainer */
    static final String DOCUMENTS_TAG = "Documents";
    /** The XML tag for a DTClientFrame */
    static final String VIEW_TAG = "View";
    /** The XML attribute holding the title of a view, group or documents state */
    private static final String TITLE_ATTRIBUTE = "Title";
    /** Title value that indicates that the state is for the shared documents */
    private static final String SHARED_DOCUMENTS = "Shared";

    /**
     * Creates an empty nesting container.
     *
     * @param frame The frame, or null if the frame is not yet known.
     */
    DTNestingContainer(DTMultipleClientFrame frame) {
        // The tool bar container is copied from the frame when one is given; setFrame fills it in
        // later when the frame arrives afterwards.
        fFrame = frame;
        if (fFrame != null) {
            fParentToolBarContainer = fFrame.getToolBarContainer();
        }
        setName("DesktopNestingContainer");
        // The single child is always added at BorderLayout.CENTER by replaceChild, so it fills the
        // panel.
        setLayout(new BorderLayout());

        // Set up key bindings
        setKeyBindings();

        // Block focus traversal policy definitions from any containers above this
        setFocusTraversalPolicy(new NoTraversalPolicy());
        // A focus cycle root whose policy returns null for every query leaves AWT traversal
        // nothing to step to inside this container; moving between occupants goes through the
        // bound key actions instead.
        setFocusCycleRoot(true);
    }

    /**
     * Creates a nesting container for a group frame, holding the group's document container.
     *
     * @param frame The external group frame that uses this nesting container
     */
    DTNestingContainer(DTGroupFrame frame) {
        // Delegates to the first constructor with the frame reported by the group's document
        // container, so fFrame, the key bindings and the focus policy are set up before the group
        // fields.
        this((DTMultipleClientFrame) frame.getDocumentContainer().getFrame());
        fGroup = frame.getGroup();
        DTDocumentContainer documents = frame.getDocumentContainer();
        add(documents, BorderLayout.CENTER);
        fChild = documents;
        // Replaces the tool bar container taken from fFrame by the group frame's own, so refreshes
        // after a change of child reach the group frame.
        fParentToolBarContainer = frame.getToolBarContainer();
    }

    /**
     * Returns the frame which owns this container.
     */
    DTFrame getFrame() {
        return fFrame;
    }

    /**
     * Sets the frame which owns this container.
     */
    void setFrame(DTFrame frame) {
        // Only multiple-client frames may own this container; the cast below throws for any other
        // frame type even when assertions are disabled.
        assert frame == null || frame instanceof DTMultipleClientFrame;
        fFrame = (DTMultipleClientFrame) frame;
        // A tool bar container already set, such as a group frame's, is kept rather than replaced
        // by the new frame's.
        if (fParentToolBarContainer == null && frame != null) {
            fParentToolBarContainer = frame.getToolBarContainer();
        }
    }

    /**
     * Set up the input map and action map for handling keys for this component.
     */
    protected void setKeyBindings() {
        // The input map is created once and shared by all nesting containers.
        if (sInputMap == null) {
            sInputMap = new InputMap();
            // Ctrl and Shift together, so the reverse bindings are Ctrl+Shift+F6 and
            // Ctrl+Shift+Tab.
            final int SHIFT_MOD = InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK;
            sInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F6, InputEvent.CTRL_MASK), SELECT_NEXT_ACTION);
            sInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F6, SHIFT_MOD), SELECT_PREVIOUS_ACTION);

            // The Tab pair maps to the showing variants, which pass true as the showing check to
            // getNext and getPrevious.
            sInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.CTRL_MASK), SELECT_NEXT_SHOWING_ACTION);
            sInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, SHIFT_MOD), SELECT_PREVIOUS_SHOWING_ACTION);
        }
        // Bound for WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so the keys work while focus is anywhere
        // inside an occupant of this container.
        setInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, sInputMap);

        // The input map is shared but each container gets its own actions, because the actions
        // read this container's fGroup, fFrame and getNext or getPrevious.
        ActionMap map = getActionMap();
        map.put(SELECT_NEXT_ACTION, new KeyNavigationAction(SELECT_NEXT_ACTION, true, false));
        map.put(SELECT_PREVIOUS_ACTION, new KeyNavigationAction(SELECT_PREVIOUS_ACTION, false, false));
        map.put(SELECT_NEXT_SHOWING_ACTION, new KeyNavigationAction(SELECT_NEXT_SHOWING_ACTION, true, true));
        map.put(SELECT_PREVIOUS_SHOWING_ACTION, new KeyNavigationAction(SELECT_PREVIOUS_SHOWING_ACTION, false, true));
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    // DTContainer interface

    /**
     * Adds an occupant at the requested location.
     */
    public void add(DTOccupant occupant, DTLocation location) {
        DTInternalFrame frame = occupant.getInternalFrame();
        // A docked frame here shows a title bar but no border; remove puts the border back when it
        // leaves.
        frame.setBorderVisible(false);
        frame.setTitleBarVisible(true);

        if (!fIsRestoring) {
            // Only update the container while we are not overwriting it
            DTNestedLocation nestedLocation = location instanceof DTNestedLocation ? (DTNestedLocation) location : new DTNestedLocation();
            RelativeLocation relativeLocation = null;
            if (nestedLocation.getHierarchy() != null) {
                // It will be easiest to get the relative location if the occupant has a
                // DTNestedLocation with a saved hierarchy.
                relativeLocation = getPreviousLocation(occupant, nestedLocation);
            }
            if (relativeLocation == null) {
                // No previous location information was found
                relativeLocation = getRelativeLocation(nestedLocation);
            }

            // Actually process the add
            addContainer(frame, relativeLocation, nestedLocation);
        }

        // Make the frame visible when it gets selected
        frame.addItemListener(this);
    }

    /**
     * Removes an occupant from the container, saving its bounds and the layout hierarchy in
     * its location so that it can be put back later.
     */
    public void remove(DTOccupant occupant) {
        DTInternalFrame frame = occupant.getInternalFrame();
        DTLocation location = occupant.getLocation();

        // Bounds are saved before the structure changes, because saveBounds reads the frame's
        // current size and its parent's size. The RootState snapshot records the layout as it
        // stands, this frame included, for getPreviousLocation to search when the occupant
        // returns.
        if (!fIsClearing) {
            // Only update the occupant if we are actually undocking the frame
            Component parent = frame.getParent();

            if (location instanceof DTNestedLocation) {
                // Save the original nested location so it may be used to restore the occupant
                saveBounds(frame);
                ((DTNestedLocation) location).setHierarchy(new RootState(fChild, false, false));
            }

            // Actually process the remove
            removeContainer(frame);

            // Checked after removeContainer: a pane reduced to one tab has been replaced in its
            // parent and has no parent any more, so only a pane that survives is told.
            if (parent instanceof DTTabbedPane && parent.getParent() != null) {
                // We unplugged a frame in a tabbed pane which is still in the container
                // so tell the pane about it so it can update the selection history
                ((DTTabbedPane) parent).allRestored();
            }
        } else {
            // While clearing, the layout is not rebuilt: a frame that is the sole child is taken
            // straight out of this panel, and any other frame is removed by its own parent
            // container.
            if (frame == fChild) {
                // Special case for clearing the whole nesting container
                remove(frame);
            } else {
                // Let the parent container remove it
                ((DTContainer) frame.getParent()).remove(occupant);
            }
        }

        // These steps run in both branches: the selection listener comes off, title bar and border
        // are restored, and the location is detached from this container before the occupant's
        // location is cleared.
        frame.removeItemListener(this);
        frame.setTitleBarVisible(true);
        frame.setBorderVisible(true);
        location.setContainer(null);

        // Tell the occupant it is no longer docked
        occupant.setLocation(null);
    }

    /**
     * Replaces the current child with the new child.
     */
    public void replaceChild(Component oldChild, Component newChild) {
        // Re-setting the current child only refreshes its title bar, because a lone internal frame
        // is shown without one; no components are moved and the tool bar is not refreshed.
        if (fChild == newChild) {
            // A sole internal frame needs no title bar
            if (newChild instanceof DTInternalFrame) {
                ((DTInternalFrame) newChild).setTitleBarVisible(false);
            }
            return;
        }

        // A displaced internal frame gets its title bar back, since it will sit inside a split or
        // tabbed pane or float.
        if (oldChild != null) {
            remove(oldChild);
            if (oldChild instanceof DTInternalFrame) {
                ((DTInternalFrame) oldChild).setTitleBarVisible(true);
            }
        }
        // The new child must be a DTContainer or null; the cast throws for any other component.
        fChild = (DTContainer) newChild;
        if (newChild == null) {
            // Focus is requested on the container itself when it becomes empty.
            requestFocus();
        } else if (newChild != null) {
            if (newChild instanceof DTInternalFrame) {
                ((DTInternalFrame) newChild).setTitleBarVisible(false);
            }
            add(newChild, BorderLayout.CENTER);
        }
        // The tool bar container is refreshed after every real change of child.
        if (fParentToolBarContainer != null) {
            fParentToolBarContainer.refreshLastVisible();
        }
        revalidate();
        repaint();
    }

    /**
     * Get next (to the right) selectable after the argument.
     */
    public DTSelectable getNext(DTSelectable next, boolean doShowingCheck) {
        // Works from the component that holds the selectable: a client or group is mapped to its
        // internal frame.
        Component previousAscendant = null;
        DTSelectable nextSelectable = null;

        if (next instanceof DTClient) {
            previousAscendant = ((DTClient) next).getInternalFrame();
        } else if (next instanceof DTGroup) {
            previousAscendant = ((DTGroup) next).getInternalFrame();
        } else if (next instanceof Component) {
            previousAscendant = (Component) next;
        }

        // Climbs the ancestors, and the first DTContainer below this one that can name a next
        // selectable answers. Example: a frame in a tabbed pane inside a split asks the tabbed
        // pane first, then the split.
        while (nextSelectable == null && previousAscendant != null && previousAscendant != this) {
            previousAscendant = previousAscendant.getParent();
            if (previousAscendant instanceof DTContainer && previousAscendant != this) {
                nextSelectable = ((DTContainer) previousAscendant)
                                 .getNext(next, doShowingCheck);
            }
        }

        // With no answer from any ancestor the search wraps to the first selectable of fChild;
        // passing null as the argument therefore returns the first selectable in the layout.
        if (nextSelectable == null && fChild != null) {
            nextSelectable = fChild.getNext(null, doShowingCheck);
        }

        return nextSelectable;
    }

    /**
     * Get previous (to the left) selectable before the argument.
     */
    public DTSelectable getPrevious(DTSelectable previous, boolean doShowingCheck) {
        // Mirrors getNext: the argument is mapped to its holding component, ancestors are asked in
        // turn, and the search wraps to the last selectable of fChild.
        Component previousAscendant = null;
        DTSelectable previousSelectable = null;

        if (previous instanceof DTClient) {
            previousAscendant = ((DTClient) previous).getInternalFrame();
        } else if (previous instanceof DTGroup) {
            previousAscendant = ((DTGroup) previous).getInternalFrame();
        } else if (previous instanceof Component) {
            previousAscendant = (Component) previous;
        }

        while (previousSelectable == null && previousAscendant != null && previousAscendant != this) {
            previousAscendant = previousAscendant.getParent();
            if (previousAscendant instanceof DTContainer && previousAscendant != this) {
                previousSelectable = ((DTContainer) previousAscendant)
                                     .getPrevious(previous, doShowingCheck);
            }
        }

        if (previousSelectable == null && fChild != null) {
            previousSelectable = fChild.getPrevious(null, doShowingCheck);
        }

        return previousSelectable;
    }

    /**
     * A frame inside a tabbed pane has its tab brought forward first, then the frame is grown if
     * it is below its minimum visible size.
     */
    public void toFront(DTOccupant frame, boolean ignoreOrder) {
        Container frameContainer = frame.getInternalFrame().getParent();
        if (frameContainer instanceof DTTabbedPane) {
            ((DTTabbedPane) frameContainer).toFront(frame, ignoreOrder);
        }
        ensureVisible(frame);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    // ControlKeyOverride

    public boolean canMoveWithKeys(DTOccupant occupant) {
        // Yes, unless this container has more than one occupant, and the occupant doesn't
        // have a real title bar. This is implemented by checking if fChild
        // is a DTInternalFrame, which means that it is not a DTDocumentContainer (with title
        // bar), DTTabbedPane (with tabs), or DTSplitPane (with a divider to move).
        return !(fChild instanceof DTInternalFrame);
    }

    public void startKeyMove(DTOccupant occupant) {
        // A drag is started just past the drag threshold so the mover counts as dragging at once;
        // one more single-pixel step follows on a later pass of the event queue.
        DTKeyControlledMover mover = new KeyControlledMover();
        mover.activate(occupant);
        mover.startDrag(DTDragDetector.DEFAULT_THRESHOLD.width + 1, 0);
        final DTKeyControlledMover finalMover = mover;
        // Move one more step once the drag has started
        SwingUtilities.invokeLater(new DeferredRunnable(5) {
            public void doTask() {
                finalMover.startDrag(1, 0);
            }
        });
    }

    /**
     * Resizing needs a divider to move, so a frame with no split pane among its ancestors cannot
     * be resized with keys.
     */
    public boolean canResizeWithKeys(DTOccupant occupant) {
        // Resizing is possible when the frame is nested somewhere in a split pane.
        if (SwingUtilities.getAncestorOfClass(DTSplitPane.class, occupant.getInternalFrame()) == null) {
            return false;
        }

        return true;
    }

    public void startKeyResize(DTOccupant occupant) {
        // Each resize uses a fresh resizer tied to this container, whose getDragStartPoint below
        // finds the dividers.
        new KeyControlledResizer().activate(occupant, this);
    }

    /**
     * Looks down to find the neighboring container into which the dragged container could go.
     *
     * @param comp the component to explore to find the main container
     * @param dir direction from which the container is coming.
     */
    private DTContainer getNeighboringContainer(Component comp, int dir) {
        // We go down until we reach a top level container
        while (!(comp instanceof DTInternalFrame) && !(comp instanceof DTDocumentContainer) && comp != null) {
            // A tabbed pane is entered through its selected tab and a split pane through the side
            // picked by the direction, so the loop ends at the first internal frame or document
            // container, or at null.
            if (comp instanceof DTTabbedPane) {
                // If we are in a tabbed pane, we always navigate to the one which is selected
                comp = ((DTTabbedPane) comp).getSelectedComponent();
            } else if (comp instanceof DTSplitPane) {
                // In a split pane, choose the side depending on the direction
                DTSplitPane split = (DTSplitPane) comp;
                // NORTH takes a vertical split's bottom part and WEST a horizontal split's right
                // part; every other case takes the top or left component.
                switch (dir) {
                case SwingConstants.NORTH:
                    if (split.getOrientation() == JSplitPane.VERTICAL_SPLIT) {
                        comp = split.getBottomComponent();
                    } else {
                        comp = split.getTopComponent();
                    }
                    break;
                case SwingConstants.SOUTH:
                    comp = split.getTopComponent();
                    break;
                case SwingConstants.EAST:
                    comp = split.getLeftComponent();
                    break;
                case SwingConstants.WEST:
                    if (split.getOrientation() == JSplitPane.HORIZONTAL_SPLIT) {
                        comp = split.getRightComponent();
                    } else {
                        comp = split.getLeftComponent();
                    }
                    break;
                default:
                    break;
                }
            }
        }

        // Only a DTContainer is returned; reaching null gives null, and the caller then leaves the
        // point unchanged.
        if (comp instanceof DTContainer) {
            return (DTContainer) comp;
        } else {
            return null;          // Nothing was found
        }
    }

    private boolean isOppositeDirection(int dir1, int dir2) {
        // True only for EAST/WEST and NORTH/SOUTH in either order; any other value, such as 0 or
        // 2, gives false.
        return (dir1 == SwingConstants.EAST && dir2 == SwingConstants.WEST)
                || (dir1 == SwingConstants.WEST && dir2 == SwingConstants.EAST)
                || (dir1 == SwingConstants.NORTH && dir2 == SwingConstants.SOUTH)
                || (dir1 == SwingConstants.SOUTH && dir2 == SwingConstants.NORTH);
    }

    private int getOppositeDirection(int dir) {
        // Returns 0 for any value that is not one of the four compass directions.
        int opposite = 0;
        switch (dir) {
        case SwingConstants.EAST:
            opposite = SwingConstants.WEST;
            break;
        case SwingConstants.WEST:
            opposite = SwingConstants.EAST;
            break;
        case SwingConstants.NORTH:
            opposite = SwingConstants.SOUTH;
            break;
        case SwingConstants.SOUTH:
            opposite = SwingConstants.NORTH;
            break;
        }
        return opposite;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    // Structure management

    DTContainer getChild() {
        return fChild;
    }

    void beginClear() {
        // Bounds of every frame are saved first, while the tree is intact, so their locations keep
        // sizes and positions for a later restore. Calls run as beginClear, removals, then
        // endClear.
        fIsClearing = true;
        saveBounds(this);
    }

    void endClear() {
        // Whatever child is left is taken out of the panel; fChild is cleared directly, so
        // replaceChild is not run and the tool bar container is not refreshed.
        fIsClearing = false;
        if (fChild != null) {
            remove((Component)fChild);
            fChild = null;
        }
    }

    void beginMultipleRemove() {
        fIsRemovingMultiple = true;
    }

    void endMultipleRemove() {
        // Locations were not updated during the multiple removal, so they are all rebuilt here
        // from this container down.
        fIsRemovingMultiple = false;
        updateOccupantLocations(this);
    }

    DTSelectable getNearestSelectable(DTNestedLocation location) {
        // this shouldn't be called while we are clearing the entire frame
        if (fIsClearing) {
            return null;
        }
        RelativeLocation relativeLocation = getRelativeLocation(location);
        DTContainer container = relativeLocation.fContainer;
        if (container == null) {
            return null;
        } else {
            return container.getNext(null, true);
        }
    }

    protected RelativeLocation getRelativeLocation(DTNestedLocation location) {
        // Follows the saved path down through split panes while each step matches the split's
        // orientation, stopping at a non-split, a mismatched step or the end of the path. Example:
        // path WEST, NORTH over a left-right split whose left part is a top-bottom split ends at
        // that split's top component with i equal to 2.
        DTContainer container = fChild;
        int path = location.getPathLength();
        int i;
        // The last horizontal and vertical steps taken, defaulting to EAST and NORTH; they pick
        // the side when the path ends on a split pane.
        int previousHorizontalDir = SwingConstants.EAST;
        int previousVerticalDir = SwingConstants.NORTH;

        for (i = 0; i < path && container instanceof DTSplitPane; ++i) {
            int dir = location.getDirection(i);
            DTSplitPane split = (DTSplitPane) container;
            if (split.getOrientation() == JSplitPane.HORIZONTAL_SPLIT) {
                if (dir == SwingConstants.WEST) {
                    container = (DTContainer) split.getLeftComponent();
                } else if (dir == SwingConstants.EAST) {
                    container = (DTContainer) split.getRightComponent();
                } else {
                    break;
                }
                previousHorizontalDir = dir;
            } else {
                if (dir == SwingConstants.NORTH) {
                    container = (DTContainer) split.getTopComponent();
                } else if (dir == SwingConstants.SOUTH) {
                    container = (DTContainer) split.getBottomComponent();
                } else {
                    break;
                }
                previousVerticalDir = dir;
            }
        }
        // A path used up on a tabbed pane resolves to its first tab; getComponentAt(0) needs at
        // least one tab to be present.
        if (container instanceof DTTabbedPane && i == path) {
            container = (DTContainer) ((DTTabbedPane) container).getComponentAt(0);
        }

        RelativeLocation relativeLocation = new RelativeLocation();
        // A used-up path, or one that stopped at a tab step, means the occupant goes where the
        // container is: a leaf is tabbed onto, while a split is joined across its orientation.
        // Example: a left-right split with no vertical step yet yields NORTH.
        if (i >= path || location.getDirection(i) == 2) {
            if (container instanceof DTSplitPane) {
                if (((DTSplitPane) container).getOrientation() == JSplitPane.HORIZONTAL_SPLIT) {
                    relativeLocation.fDirection = previousVerticalDir;
                } else {
                    relativeLocation.fDirection = previousHorizontalDir;
                }
            } else {
                relativeLocation.fDirection = 2;
            }
        } else {
            // Otherwise the path stopped early and its last step is used, or the one before if
            // that was a tab step. Example: path WEST, NORTH when fChild is a single frame gives
            // NORTH of that frame.
            relativeLocation.fDirection = location.getDirection(path - 1);
            if (relativeLocation.fDirection == 2) {
                relativeLocation.fDirection = location.getDirection(path - 2);
            }
        }
        relativeLocation.setContainer(container);
        return relativeLocation;
    }

    protected RelativeLocation getPreviousLocation(DTOccupant occupant, DTNestedLocation location) {
        // Search for a previous sibling, since then we can link to it
        RelativeLocation relativeLocation = null;
        // Looks up this occupant's frame in the hierarchy saved at its removal; matching goes by
        // TreeState.equals, so by kind, shape and title rather than identity.
        TreeState state = ((RootState) location.getHierarchy()).findSubTree(createChildState(occupant.getInternalFrame(), false, false));
        // Only a frame that sat in a split has a sibling to link to. When that sibling was itself
        // a split or tabbed pane, an equal subtree is searched in the current layout, snapshotted
        // with peers so the live container can be returned.
        if (state != null && state.getParent() instanceof SplitState) {
            SplitState parent = (SplitState) state.getParent();
            TreeState sibling = parent.getSibling(state);
            if (sibling.getChildCount() > 0) {
                TreeState localState = new RootState(fChild, false, true);
                TreeState matchingState = localState.findSubTree(sibling);
                if (matchingState != null) {
                    relativeLocation = new RelativeLocation();
                    relativeLocation.setContainer(matchingState.fPeer);
                    // The last step of the occupant's saved path is its own side of the split it
                    // sat in, so adding beside the sibling in that direction restores the same
                    // side.
                    relativeLocation.fDirection = location.getDirection(location.getPathLength() - 1);
                }
            }
        }
        return relativeLocation;
    }

    protected void addContainer(DTContainer add, RelativeLocation relativeLocation, DTNestedLocation nestedLocation) {
        DTContainer relativeContainer = relativeLocation.getContainer();
        // With no container resolved, an empty nesting container simply takes the added one as its
        // child; otherwise the new container is placed relative to the current child.
        if (relativeContainer == null) {
            if (fChild == null) {
                // The special case of adding the first component in the nesting container
                replaceChild(null, (Component) add);
                // The top level child has to do nothing else
                updateOccupantLocations(this);
                invalidate();
                validate();
                repaint();
                return;
            }
            // Otherwise the new container goes next to the current child
            relativeContainer = fChild;
        }

        Component onFocus = null;
        if (!fIsRestoring && !fIsClearing) {
            // When the layout is restored or cleared, focus will be set separately
            onFocus = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
            // A focus owner outside this container is not tracked, since the restructuring below
            // does not touch it.
            if (onFocus != null && !SwingUtilities.isDescendingFrom(onFocus, this)) {
                onFocus = null;
            }
        }

        if (relativeLocation.fDirection == 2) {
            // Document containers are not tabbed, so split next to them instead
            if (add instanceof DTDocumentContainer) {
                relativeLocation.fDirection = SwingConstants.EAST;
            } else if (relativeContainer instanceof DTDocumentContainer) {
                relativeLocation.fDirection = SwingConstants.WEST;
            }
        }

        Container relativeParentContainer = ((Component) relativeContainer).getParent();
        // Every container in the tree has a parent here; fChild's parent is this panel.
        Assert._assert(relativeParentContainer != null);
        if (relativeLocation.fDirection == 2) {
            DTTabbedPane tabbedPane = null;

            if (relativeContainer instanceof DTTabbedPane) {
                // If we drop onto a DTTabbedPane then we use it
                tabbedPane = (DTTabbedPane) relativeContainer;
            } else if (relativeParentContainer instanceof DTTabbedPane) {
                // If we drop onto a component in a DTTabbedPane the we add to the tabs
                tabbedPane = (DTTabbedPane) relativeParentContainer;
            } else {
                // If we drop onto a normal component we create a new tab pane with
                // two tabs: the components of the new pane
                tabbedPane = new DTTabbedPane();
                ((DTContainer) relativeParentContainer)
                .replaceChild((Component) relativeContainer, tabbedPane);
                // Both the displaced and the added container are treated as internal frames, since
                // only their occupants can be added as tabs.
                tabbedPane.add(((DTInternalFrame) relativeContainer).getOccupant(), null);
            }
            tabbedPane.add(((DTInternalFrame) add).getOccupant(), null);
        } else {
            // We actually have a split pane, so initialize it including location
            boolean isHorizontalSplit = relativeLocation.fDirection != SwingConstants.NORTH
                                        && relativeLocation.fDirection != SwingConstants.SOUTH;
            int orientation = isHorizontalSplit ? JSplitPane.HORIZONTAL_SPLIT
                              : JSplitPane.VERTICAL_SPLIT;
            // The size is read before the split pane takes the container's place, because the
            // pixel placement below is computed against the old space.
            Dimension containerSize = ((Component) relativeContainer).getSize();
            DTSplitPane splitPane = new DTSplitPane(orientation);
            ((DTContainer) relativeParentContainer).replaceChild((Component) relativeContainer, splitPane);
            splitPane.setComponent((Component) add, relativeLocation.fDirection);
            splitPane.setUnoccupiedComponent((Component) relativeContainer);

            boolean setDefaultDividerSize = true;
            if (nestedLocation != null) {
                // Try to restore the saved divider location
                Dimension frameSize = nestedLocation.getFrameSize();
                Dimension parentSize = nestedLocation.getParentSize();
                // Saved sizes are used only when the new split has the same orientation as the
                // split the occupant last sat in, judged by the last step of its saved path.
                int insertionOrientation = getDeepestSplitOrientation(nestedLocation);
                if (frameSize != null && frameSize.width > 0 && frameSize.height > 0
                        && orientation == insertionOrientation) {
                    // When the old parent was a different height from the space being split now,
                    // the frame keeps its share as a fraction. Example: frame height 150 of a 600
                    // parent gives 0.25; added on the SOUTH side, the divider goes at 0.75.
                    if (!isHorizontalSplit && parentSize != null && parentSize.height > 0
                            && parentSize.height != containerSize.height) {
                        double dividerFraction = (double) frameSize.height / parentSize.height;
                        if (relativeLocation.fDirection != SwingConstants.NORTH) {
                            dividerFraction = 1 - dividerFraction; // float imprecision should be acceptable
                        }
                        splitPane.setDividerLocation(dividerFraction);
                        setDefaultDividerSize = false;
                    } else if (isHorizontalSplit && parentSize != null && parentSize.width > 0
                            && parentSize.width != containerSize.width) {
                        double dividerFraction = (double) frameSize.width / parentSize.width;
                        if (relativeLocation.fDirection != SwingConstants.WEST) {
                            dividerFraction = 1 - dividerFraction; // float imprecision should be acceptable
                        }
                        splitPane.setDividerLocation(dividerFraction);
                        setDefaultDividerSize = false;
                    } else {
                        /* The parent size is unchanged or unknown, so place the divider using the
                         * saved frame size in pixels.
                         */
                        int dividerLocation;
                        Insets paneInsets = splitPane.getInsets();
                        Insets parentInsets = splitPane.getParent().getInsets();
                        if (!isHorizontalSplit) {
                            // Example: available height 500, saved frame height 480, added NORTH:
                            // 480 plus the top inset leaves less than 24 below, so the divider is
                            // clamped to 476.
                            int availableHeight = containerSize.height - parentInsets.top - parentInsets.bottom;
                            if (relativeLocation.fDirection == SwingConstants.NORTH) {
                                dividerLocation = frameSize.height + paneInsets.top;
                                if (dividerLocation + MINIMUM_CLIENT_HEIGHT > availableHeight) {
                                    dividerLocation = availableHeight - MINIMUM_CLIENT_HEIGHT;
                                }
                            } else {
                                // For SOUTH the divider sits the frame height, the divider size
                                // and the bottom inset above the bottom, but never closer than the
                                // minimum height to the top.
                                dividerLocation = availableHeight - frameSize.height - splitPane.getDividerSize() - paneInsets.bottom;
                                if (dividerLocation < MINIMUM_CLIENT_HEIGHT) {
                                    dividerLocation = MINIMUM_CLIENT_HEIGHT;
                                }
                            }
                        } else {
                            int availableWidth = containerSize.width - parentInsets.left - parentInsets.right;
                            if (relativeLocation.fDirection == SwingConstants.WEST) {
                                dividerLocation = frameSize.width + paneInsets.left;
                                if (dividerLocation + MINIMUM_CLIENT_WIDTH > availableWidth) {
                                    dividerLocation = availableWidth - MINIMUM_CLIENT_WIDTH;
                                }
                            } else {
                                // Horizontal counterpart: for EAST the divider leaves the frame
                                // width, divider size and right inset to the right, but never less
                                // than the minimum width on the left.
                                dividerLocation = availableWidth - frameSize.width - splitPane.getDividerSize() - paneInsets.right;
                                if (dividerLocation < MINIMUM_CLIENT_WIDTH) {
                                    dividerLocation = MINIMUM_CLIENT_WIDTH;
                                }
                            }
                        }
                        splitPane.setDividerLocation(dividerLocation);
                        setDefaultDividerSize = false;
                    }
                }
            }
            // Example: a group frame added WEST of a view puts the divider at 0.667, two thirds
            // across; added EAST it goes at 0.333. Any other pair splits evenly at 0.5.
            if (setDefaultDividerSize) {
                // Groups and document containers get about two thirds of the space next to a view
                double dividerLocation = 0.5;
                if (add instanceof DTGroupFrame && relativeContainer instanceof DTClientFrame) {
                    dividerLocation = (relativeLocation.fDirection == SwingConstants.NORTH
                                       || relativeLocation.fDirection == SwingConstants.WEST) ? 0.667 : 0.333;
                } else if ((relativeContainer instanceof DTGroupFrame || relativeContainer instanceof DTDocumentContainer)
                           && add instanceof DTClientFrame) {
                    dividerLocation = (relativeLocation.fDirection == SwingConstants.SOUTH
                                       || relativeLocation.fDirection == SwingConstants.EAST) ? 0.667 : 0.333;
                }
                splitPane.setDividerLocation(dividerLocation);
            }

            if (relativeContainer instanceof DTTabbedPane) {
                // The tabbed pane's title bars may now be visible or not visible
                ((DTTabbedPane) relativeContainer).refresh();
            }
        }
        // Locations are rebuilt from the parent that received the new split or tabbed pane, which
        // holds every occupant whose path changed.
        updateOccupantLocations(relativeParentContainer);

        // Focus goes back only if the saved owner is still showing and still inside this container
        // after the restructuring.
        if (onFocus != null && onFocus.isShowing() && SwingUtilities.isDescendingFrom(onFocus, this)) {
            onFocus.requestFocusInWindow();
        }
        // The parent is validated at once so the new pane is laid out before control returns.
        relativeParentContainer.invalidate();
        relativeParentContainer.validate();
        relativeParentContainer.repaint();
    }

    protected void removeContainer(DTContainer container) {
        Component onFocus = null;
        // Same focus saving as addContainer, skipped while restoring or clearing.
        if (!fIsRestoring && !fIsClearing) {
            onFocus = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
            if (onFocus != null && !SwingUtilities.isDescendingFrom(onFocus, this)) {
                onFocus = null;
            }
        }

        Component removing = (Component) container;
        Container parentContainer = removing.getParent();
        Assert._assert(parentContainer != null);
        // In a split pane both sides are detached from the split first, then the remaining side
        // replaces the whole split in the grandparent.
        if (parentContainer instanceof DTSplitPane) {
            DTSplitPane splitPane = (DTSplitPane) parentContainer;
            Container parentParentContainer = splitPane.getParent();
            Component remaining = null;
            Component leftComponent = splitPane.getLeftComponent();
            Component rightComponent = splitPane.getRightComponent();

            splitPane.setLeftComponent(null);
            splitPane.setRightComponent(null);
            if (removing == leftComponent) {
                remaining = rightComponent;
            } else {
                remaining = leftComponent;
            }
            ((DTContainer) parentParentContainer).replaceChild(splitPane, remaining);
            if (remaining instanceof DTTabbedPane) {
                ((DTTabbedPane) remaining).refresh();
            }
            // Later updates start at the grandparent, since the split pane is no longer in the
            // tree.
            parentContainer = parentParentContainer;
        } else if (parentContainer instanceof DTTabbedPane) {
            DTTabbedPane tabbedPane = (DTTabbedPane) parentContainer;

            // The occupant leaves as a tab; a pane that still has two or more tabs stays as it is.
            tabbedPane.remove(((DTInternalFrame) container).getOccupant());

            if (tabbedPane.getTabCount() == 1) {
                // If we only had two tabs, now we only have one which becomes a single frame
                Component last = tabbedPane.getComponentAt(0);
                DTOccupant lastOccupant = ((DTInternalFrame) last).getOccupant();
                tabbedPane.remove(lastOccupant);
                // Outside clearing, a client left alone is asked to prepare its component, and the
                // frame is made visible before it takes the tabbed pane's place.
                if (!fIsClearing && lastOccupant instanceof DTClient) {
                    ((DTClient) lastOccupant).prepareToShowComponent();
                }
                last.setVisible(true);

                Container parentParentContainer = tabbedPane.getParent();
                ((DTContainer) parentParentContainer).replaceChild(tabbedPane, last);
                parentContainer = parentParentContainer;
            }
        } else if (parentContainer instanceof DTNestingContainer) {
            ((DTContainer) parentContainer).replaceChild(removing, null);
        }

        updateOccupantLocations(parentContainer);

        if (onFocus != null && onFocus.isShowing() && SwingUtilities.isDescendingFrom(onFocus, this)) {
            onFocus.requestFocusInWindow();
        }
        parentContainer.invalidate();
        parentContainer.validate();
        parentContainer.repaint();
        // The removed component is made visible again as it leaves, so it shows wherever it goes
        // next.
        removing.setVisible(true);
    }

    protected void updateOccupantLocations(Container container) {
        // Skipped during multiple removal; endMultipleRemove does one full update afterwards.
        if (fIsRemovingMultiple) {
            return;
        }
        // The path starts empty but rooted at this container and frame, is extended by the split
        // steps from here down to the given container, and is then pushed into every occupant
        // below it.
        DTNestedLocation absoluteLocation = new DTNestedLocation();

        // Insert the definition of this nesting container into the state
        absoluteLocation.setContainer(this);
        absoluteLocation.setFrame(fFrame);

        setDescendantLocations(container, getAncestry(container, absoluteLocation));
    }

    protected DTNestedLocation getAncestry(Component container, DTNestedLocation absoluteLocation) {
        // Recursion climbs to the outermost split first and appends each step on the way back, so
        // the path reads from the top. Example: the top part of a vertical split that is the left
        // part of a horizontal split gets WEST, NORTH. Any other parent ends the climb.
        Container parentContainer = container.getParent();
        if (parentContainer instanceof DTSplitPane) {
            DTNestedLocation parentAbsoluteLocation = getAncestry(parentContainer, absoluteLocation);

            int dir = -1;
            DTSplitPane parentSplitPane = (DTSplitPane) parentContainer;
            if (parentSplitPane.getOrientation() == JSplitPane.HORIZONTAL_SPLIT) {
                if (parentSplitPane.getLeftComponent() == container) {
                    dir = SwingConstants.WEST;
                } else {
                    dir = SwingConstants.EAST;
                }
            } else {
                if (parentSplitPane.getTopComponent() == container) {
                    dir = SwingConstants.NORTH;
                } else {
                    dir = SwingConstants.SOUTH;
                }
            }
            absoluteLocation = parentAbsoluteLocation.append(dir);
        }
        return absoluteLocation;
    }

    protected void setDescendantLocations(Component container, DTNestedLocation absoluteLocation) {
        // Left or top children get WEST or NORTH, right or bottom children EAST or SOUTH, and
        // recursion goes on below each.
        if (container instanceof DTSplitPane) {
            int leftDir = -1;
            int rightDir = -1;

            DTSplitPane splitPane = ((DTSplitPane) container);
            if (splitPane.getOrientation() == JSplitPane.HORIZONTAL_SPLIT) {
                leftDir = SwingConstants.WEST;
                rightDir = SwingConstants.EAST;
            } else {
                leftDir = SwingConstants.NORTH;
                rightDir = SwingConstants.SOUTH;
            }
            setDescendantLocations(splitPane.getLeftComponent(), absoluteLocation.append(leftDir));
            setDescendantLocations(splitPane.getRightComponent(), absoluteLocation.append(rightDir));
        } else if (container instanceof DTTabbedPane) {
            DTTabbedPane tabbedPane = (DTTabbedPane) container;
            // A tabbed pane adds one tab step, and each tab gets its own copy of that path.
            DTNestedLocation tabLocation = absoluteLocation.append(2);
            for (int i = 0; i < tabbedPane.getComponentCount(); ++i) {
                setDescendantLocations(tabbedPane.getComponent(i), new DTNestedLocation(tabLocation));
            }
        } else if (container instanceof DTInternalFrame) {
            DTInternalFrame frame = (DTInternalFrame) container;
            // Only set the location of the occupant within the main frame if it
            // is a client or this is the main frame.
            if (frame.getOccupant() instanceof DTClient || fFrame.isMainFrame()) {
                frame.getOccupant().setLocation(absoluteLocation);
            }
        } else if (container instanceof DTNestingContainer) {
            // For a nesting container the walk continues at this container's fChild.
            setDescendantLocations((Component) fChild, absoluteLocation);
        }
    }

    /**
     * Walks the same shapes as setDescendantLocations. For each docked frame with a nested
     * location it records screen position, size and parent size, which addContainer later uses to
     * place the divider.
     */
    protected void saveBounds(Component container) {
        if (container instanceof DTSplitPane) {
            DTSplitPane splitPane = (DTSplitPane) container;
            saveBounds(splitPane.getLeftComponent());
            saveBounds(splitPane.getRightComponent());
        } else if (container instanceof DTTabbedPane) {
            DTTabbedPane tabbedPane = (DTTabbedPane) container;
            for (int i = 0; i < tabbedPane.getComponentCount(); ++i) {
                saveBounds(tabbedPane.getComponent(i));
            }
        } else if (container instanceof DTInternalFrame) {
            DTInternalFrame component = (DTInternalFrame) container;
            DTLocation location = component.getOccupant().getLocation();
            if (location instanceof DTNestedLocation) {
                Point frameLocation = new Point();
                // The frame's origin, converted from frame coordinates to screen coordinates.
                SwingUtilities.convertPointToScreen(frameLocation, component);
                DTNestedLocation nestedLocation = (DTNestedLocation) location;
                nestedLocation.setFrameLocation(frameLocation.x, frameLocation.y);
                nestedLocation.setFrameSize(component.getWidth(), component.getHeight());
                Container parentPane = container.getParent();
                if (parentPane != null) {
                    nestedLocation.setParentSize(parentPane.getWidth(), parentPane.getHeight());
                }
            }
        } else if (container instanceof DTNestingContainer) {
            saveBounds((Component) fChild);
        }
    }

    /**
     * Only the last step of the path counts, because it tells which kind of split the occupant sat
     * in most directly.
     */
    private int getDeepestSplitOrientation(DTNestedLocation location) {
        int deepestDirection = -1;
        int path = location.getPathLength();
        if (path > 0) {
            deepestDirection = location.getDirection(path - 1);
        }

        int result;
        switch (deepestDirection) {
        case SwingConstants.EAST:
        case SwingConstants.WEST:
            result = JSplitPane.HORIZONTAL_SPLIT;
            break;
        case SwingConstants.SOUTH:
        case SwingConstants.NORTH:
            result = JSplitPane.VERTICAL_SPLIT;
            break;
        default:
            result = 2; // It doesn't matter so long as result does not match the orientation
            break;
        }
        return result;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    // DTDropTarget interface

    public DTLocation getDropLocation(Object load, int x, int y, DTLocation previous) {
        // The deepest component may lie inside a nested nesting container; in that case
        // the search starts from the parent of that nesting container.

        Component realTarget, target = SwingUtilities.getDeepestComponentAt(this, x, y);

        // No component at the point, for example outside this panel, gives no location.
        if (target == null) {
            return null;
        }
        Container nestingAncestor = SwingUtilities.getAncestorOfClass(DTNestingContainer.class, target);

        if (nestingAncestor != this) {
            realTarget = nestingAncestor.getParent();
        } else {
            realTarget = target;
        }

        // Reuse the previous location to minimize garbage.
        RelativeLocation dropLocation;
        // The location from the previous call is refilled rather than a new one made; Dragger
        // swaps two location objects so the refilled one is never the one it compares against.
        if (previous instanceof RelativeLocation) {
            dropLocation = (RelativeLocation) previous;
        } else {
            dropLocation = new RelativeLocation();
        }
        dropLocation.setContainer(null);
        dropLocation.fDirection = -1;

        DTInternalFrame dragging = ((DTOccupant) load).getInternalFrame();
        DTTitleBar bar = null;

        // A title bar, or a component directly inside one, decides the drop at once: the dragged
        // frame's own bar means leave in place, another frame's bar means tab onto it.
        if (realTarget instanceof DTTitleBar) {
            bar = (DTTitleBar) realTarget;
        } else if (realTarget.getParent() instanceof DTTitleBar) {
            bar = (DTTitleBar) realTarget.getParent();
        }
        if (bar != null) {
            Container frame = SwingUtilities.getAncestorOfClass(DTContainer.class, bar);
            if (frame == dragging) {
                dropLocation.setContainer(dragging);
                dropLocation.fDirection = 0;
                return dropLocation;
            } else {
                Container frameParent = frame.getParent();
                // Frames whose parent is a split, a tabbed pane or this container accept a tab
                // drop; others fall through to the edge checks.
                if (frameParent instanceof DTSplitPane || frameParent instanceof DTTabbedPane
                        || frameParent == this) {
                    dropLocation.setContainer((DTContainer) frame);
                    dropLocation.fDirection = 2;
                    return dropLocation;
                }
            }
        }

        // Then the outer margin of the whole container: within 15 percent of an edge, capped at 40
        // pixels, the drop splits the entire layout on that side.
        int pos = getProximity(x, y, getWidth(), getHeight(), OUTER_MARGIN_FRACTION,
                               MAX_OUTER_MARGIN);
        if (pos != 2) {
            dropLocation.setContainer(this);
            dropLocation.fDirection = pos;
            return dropLocation;
        }

        // Go up from the target to the nearest component that can take the drop.
        Component previousComponent = null;
        Component possibleDropLocation = null;
        previousComponent = realTarget;
        realTarget = realTarget.getParent();
        // Walks up from the target to the first ancestor that can take the drop: a group frame or
        // the tabbed pane around it, a tabbed pane, a client frame reached through a split, or a
        // document container when this container belongs to a group.
        while (realTarget != null && !(realTarget instanceof DTNestingContainer)) {
            if (realTarget instanceof DTGroupFrame) {
                if (realTarget.getParent() instanceof DTTabbedPane) {
                    possibleDropLocation = realTarget.getParent();
                } else {
                    possibleDropLocation = realTarget;
                }
            } else if (realTarget instanceof DTTabbedPane) {
                possibleDropLocation = realTarget;
            } else if (realTarget instanceof DTSplitPane && previousComponent instanceof DTClientFrame) {
                // Cater for the whole divider & client insets
                possibleDropLocation = previousComponent;
            } else if (fGroup != null && realTarget instanceof DTDocumentContainer) {
                // The document container only takes drops when this container belongs to a group
                possibleDropLocation = realTarget;
            }
            if (possibleDropLocation != null) {
                dropLocation.setContainer((DTContainer) possibleDropLocation);
                // Hovering over the dragged frame itself means leave it in place.
                if (possibleDropLocation == dragging) {
                    dropLocation.fDirection = 0;
                } else {
                    fScratchPoint.x = x;
                    fScratchPoint.y = y;
                    // The point is converted into the candidate's coordinates and tested against
                    // its inner margin of 25 percent, capped at 100 pixels; the middle of a
                    // document container cannot take a tab, so it becomes 8.
                    fScratchPoint = SwingUtilities.convertPoint(this, fScratchPoint,
                                                                possibleDropLocation);
                    dropLocation.fDirection = getProximity(fScratchPoint.x, fScratchPoint.y,
                                                           possibleDropLocation.getWidth(), possibleDropLocation.getHeight(),
                                                           INNER_MARGIN_FRACTION, MAX_INNER_MARGIN);
                    if (dropLocation.fDirection == 2
                            && possibleDropLocation instanceof DTDocumentContainer) {
                        dropLocation.fDirection = 8;
                    }
                }
                return dropLocation;
            }

            previousComponent = realTarget;
            realTarget = realTarget.getParent();
        }
        // Nothing suitable was found before a nesting container: the location has no container and
        // direction -1, which drop, outline and hint all ignore.
        return dropLocation;
    }

    int getProximity(int x, int y, int width, int height, float margin, int maxMargin) {
        // Margins are a fraction of each side, truncated, then capped. Example: 400 by 200 with
        // 0.15 and a cap of 40 gives 40 across and 30 down.
        int horizontalMargin = (int) (margin * width);
        int verticalMargin = (int) (margin * height);

        if (horizontalMargin > maxMargin) {
            horizontalMargin = maxMargin;
        }
        if (verticalMargin > maxMargin) {
            verticalMargin = maxMargin;
        }

        if (x <= horizontalMargin || x >= width - horizontalMargin || y <= verticalMargin
                || y >= height - verticalMargin) {
            // Decide by the diagonals of the component which edge is closest
            boolean upperRight = height * x > width * y;
            // upperRight holds above the top-left to bottom-right diagonal and upperLeft above the
            // other diagonal, splitting the rectangle into four triangles. Example: 400 by 200,
            // point (20, 100): 4000 is not above 40000 but is below 40000, so WEST.
            boolean upperLeft = height * x < height * width - width * y;
            if (upperRight) {
                if (upperLeft) {
                    return SwingConstants.NORTH;
                } else {
                    return SwingConstants.EAST;
                }
            } else {
                if (upperLeft) {
                    return SwingConstants.WEST;
                } else {
                    return SwingConstants.SOUTH;
                }
            }
        } else {
            // Inside the margins the point belongs to the component itself, reported as 2 for
            // tabbing.
            return 2;
        }
    }

    public String getDropHint(Object load, DTLocation whereTo) {
        if (whereTo != null && whereTo.getContainer() != null) {
            // Each direction maps to its hint text; -1, 8 and any other value give null.
            switch (((RelativeLocation) whereTo).fDirection) {
            case 2:
                return DTDragUtilities.getToTab(load);
            case SwingConstants.SOUTH:
                return DTDragUtilities.getToSouth(load);
            case SwingConstants.EAST:
                return DTDragUtilities.getToEast(load);
            case SwingConstants.WEST:
                return DTDragUtilities.getToWest(load);
            case SwingConstants.NORTH:
                return DTDragUtilities.getToNorth(load);
            case 0:
                return DTDragUtilities.getToLeaveHint(load);
            }
        }
        return null;
    }

    public void drawDropOutline(DTLocation whereTo) {
        if (whereTo == null || whereTo.getContainer() == null) {
            return;
        }

        RelativeLocation where = (RelativeLocation) whereTo;
        Component component = (Component) where.getContainer();
        // Outline the whole tabbed pane rather than a single tab's component.
        if (component.getParent() instanceof DTTabbedPane) {
            component = (Component) component.getParent();
        }

        int height = component.getHeight();
        int width = component.getWidth();
        switch (where.fDirection) {
        case 0:
            DTDragUtilities.drawOutline(component, 0, 0, width, height);
            break;
        case SwingConstants.SOUTH:
            // Each split direction outlines the half on that side; odd sizes go to the far half.
            // Example: EAST on a 301 wide pane starts at 150 and spans 151 pixels.
            int y = height >> 1;
            DTDragUtilities.drawOutline(component, 0, y, width, height - y);
            break;
        case SwingConstants.EAST:
            int x = width >> 1;
            DTDragUtilities.drawOutline(component, x, 0, width - x, height);
            break;
        case SwingConstants.WEST:
            DTDragUtilities.drawOutline(component, 0, 0, width >> 1, height);
            break;
        case SwingConstants.NORTH:
            DTDragUtilities.drawOutline(component, 0, 0, width, height >> 1);
            break;
        case 2:
            DTDragUtilities.drawTabbedOutline(component, 0, 0, width, height);
            break;
        }
    }

    public void drop(Object load, DTLocation whereTo) {
        if (whereTo == null || whereTo.getContainer() == null) {
            return;
        }

        RelativeLocation relativeLocation = (RelativeLocation) whereTo;
        // A rejected drop or a drop in place changes nothing.
        if (relativeLocation.fDirection == 8
                || relativeLocation.fDirection == 0) {
            // Rejected drops and drops in place change nothing
            return;
        }

        DTInternalFrame frame = ((DTOccupant) load).getInternalFrame();
        // The client's focus is saved before its frame is moved, so requestFocusLater at the end
        // can return to it.
        if (load instanceof DTClient) {
            ((DTClient) load).saveFocus();
        }

        DTContainer relativeContainer = relativeLocation.getContainer();
        DTContainer parentContainer = (DTContainer) ((Component) frame).getParent();

        // If the drop is inside this container, then the removal has to be performed as
        // part of the drop rather than by the undocking. The element is first removed
        // and then re-added.
        if (SwingUtilities.isDescendingFrom((Component) parentContainer, this)) {
            if (relativeContainer instanceof DTTabbedPane && relativeContainer == parentContainer) {
                // Tabbed Case:
                // If the pane has only two tabs, then after the frame is removed,
                // the pane will be replaced by one of them. In this case, we need
                // to replace the relative location with the other view in the pane.
                DTTabbedPane tabbedPane = (DTTabbedPane) relativeContainer;
                // Example: tabs A and B, dragging A onto its own pane: the pane will collapse into
                // B, so B becomes the target.
                if (tabbedPane.getTabCount() == 2) {
                    DTContainer first = (DTContainer) tabbedPane.getComponentAt(0);
                    if (first == frame) {
                        first = (DTContainer) tabbedPane.getComponentAt(1);
                    }
                    relativeLocation.setContainer(first);
                }
            }

            // The frame leaves its old place before it is added, so addContainer never sees it
            // twice in the tree.
            removeContainer(frame);
        }

        // A drop on the outer margin names this container; the new split is made around the
        // current child.
        if (relativeContainer == this) {
            relativeLocation.setContainer(fChild);
        }
        // No nested location is passed, so the divider gets its default position.
        addContainer(frame, relativeLocation, null);

        // A frame dropped into tabs is selected so it is the one shown.
        if (((Component) frame).getParent() instanceof DTTabbedPane) {
            DTTabbedPane tabbedPane = (DTTabbedPane) ((Component) frame).getParent();
            if (tabbedPane.getSelectedComponent() != frame) {
                tabbedPane.setSelectedComponent((Component) frame);
            }
        }
        // Set the focus using a delayed request
        ((DTOccupant) load).requestFocusLater();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    // Start of drag handling code

    /**
     * Generate a Dragger to manage the drag.
     */
    void startDrag(Object load, Component component) {
        // The Dragger registers itself on the component and removes itself on release, so no
        // reference is kept here.
        new Dragger(load, component);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    // Keeping selected frames visible

    /**
     * Makes a DTInternalFrame visible when it gets selected.
     */
    public void itemStateChanged(ItemEvent e) {
        // Only selection events act, making the newly selected frame's area large enough to show.
        if (e.getStateChange() == ItemEvent.SELECTED) {
            DTInternalFrame frame = (DTInternalFrame) e.getItem();
            if (frame != null) {
                ensureVisible(frame.getOccupant());
            }
        }
    }

    private void ensureVisible(DTOccupant component) {
        // The frame's minimum visible size is the target.
        DTInternalFrame frame = component.getInternalFrame();
        Dimension minimumSize = frame.getMinimumVisibleSize();
        ensureVisible(frame, minimumSize.width, minimumSize.height);
    }

    private void ensureVisible(Component component, int minimumWidth, int minimumHeight) {
        // Works upward: a component below the target size first makes its parent big enough for
        // the target plus the parent's divider or tab strip, then the parent's divider is moved to
        // give the component room.
        if (component.getWidth() < minimumWidth || component.getHeight() < minimumHeight) {
            Container parent = component.getParent();

            // Add the space taken up by dividers and tabs in the parent.
            int parentRequiredWidth  = 0;
            int parentRequiredHeight = 0;
            // The climb stops at the nesting container, whose own size is never changed here.
            if (parent == null || parent instanceof DTNestingContainer) {
                return;
            } else if (parent instanceof DTSplitPane) {
                if (((DTSplitPane)parent).getOrientation() == DTSplitPane.VERTICAL_SPLIT) {
                    parentRequiredHeight = ((DTSplitPane)parent).getDividerSize();
                } else {
                    parentRequiredWidth = ((DTSplitPane)parent).getDividerSize();
                }
            } else if (parent instanceof DTTabbedPane) {
                // The union of all tab rectangles is taken as the size of the tab strip; tabs with
                // no bounds are skipped.
                Rectangle boundsBounds = null;
                DTTabbedPane tabbedPane = (DTTabbedPane)parent;
                int tabCount = tabbedPane.getTabCount();
                for (int i=0; i<tabCount; ++i) {
                    Rectangle tabBounds = tabbedPane.getBoundsAt(i);
                    if (tabBounds != null) {
                        boundsBounds = (boundsBounds == null)?tabBounds:boundsBounds.union(tabBounds);
                    }
                }

                if (boundsBounds != null) {
                    // Top or bottom tabs cost height; left or right tabs cost width.
                    if (tabbedPane.getTabPlacement() == DTTabbedPane.TOP || tabbedPane.getTabPlacement() == DTTabbedPane.BOTTOM) {
                        parentRequiredHeight = boundsBounds.height;
                    } else {
                        parentRequiredWidth = boundsBounds.width;
                    }
                }
            }

            // Recursively make sure that the enclosing container is big enough to show
            // the component properly.
            ensureVisible(parent, minimumWidth + parentRequiredWidth, minimumHeight + parentRequiredHeight);

            // Move any divider out of the way
            if (parent instanceof DTSplitPane) {
                boolean dividerMoved = false;
                DTSplitPane splitPane = (DTSplitPane)parent;

                if (splitPane.getOrientation() == DTSplitPane.VERTICAL_SPLIT) {
                    // Example: a 400 high vertical split with a 6 pixel divider has 394 usable; a
                    // bottom component needing 150 with the divider at 300 gets it moved to 244.
                    int effectiveHeight = splitPane.getHeight() - splitPane.getDividerSize();
                    if (effectiveHeight > 0) {
                        if (component == splitPane.getBottomComponent()) {
                            if (effectiveHeight - splitPane.getDividerLocation() < minimumHeight) {
                                int newLocation = effectiveHeight - minimumHeight;
                                if (newLocation < 0) {
                                    newLocation = 0;
                                }
                                splitPane.setDividerLocation(newLocation);
                                dividerMoved = true;
                            }
                        } else {
                            // A top component needs the divider at least its minimum height down,
                            // but never past the usable height.
                            if (splitPane.getDividerLocation() < minimumHeight) {
                                splitPane.setDividerLocation(Math.min(effectiveHeight, minimumHeight));
                                dividerMoved = true;
                            }
                        }
                    }
                } else {
                    int effectiveWidth = splitPane.getWidth() - splitPane.getDividerSize();
                    if (effectiveWidth > 0) {
                        if (component == splitPane.getRightComponent()) {
                            if (effectiveWidth - splitPane.getDividerLocation() < minimumWidth) {
                                int newLocation = effectiveWidth - minimumWidth;
                                if (newLocation < 0) {
                                    newLocation = 0;
                                }
                                splitPane.setDividerLocation(newLocation);
                                dividerMoved = true;
                            }
                        } else {
                            if (splitPane.getDividerLocation() < minimumWidth) {
                                splitPane.setDividerLocation(Math.min(effectiveWidth, minimumWidth));
                                dividerMoved = true;
                            }
                        }
                    }
                }

                // Layout is redone at once so the new sizes are in place when the level below
                // checks its own divider.
                if (dividerMoved) {
                    splitPane.doLayout();
                }
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    // Reading and writing state and xml

    Object getState(boolean recordDividerFraction) {
        // RootState records the whole structure.
        return new RootState(fChild, recordDividerFraction, false);
    }

    void restoreState(Object state) {
        // Set while the RootState builds a new tree, so any add that arrives during the rebuild
        // only attaches listeners.
        fIsRestoring = true;
        DTContainer newChild = ((RootState) state).restore(this);
        // An empty or unresolvable state leaves the current child; otherwise the new tree replaces
        // it and all locations are written once.
        if (newChild != null) {
            replaceChild((Component)fChild, (Component)newChild);
            // Update the locations now that the structure is complete.
            updateOccupantLocations(this);
        }
        fIsRestoring = false;
    }

    /**
     * This is static, so it can be used before a new nesting container is created.
     */
    static Element stateToXML(Object in, Document document) {
        // Returns null for a state with no child.
        return ((RootState) in).toXML(document);
    }

    /**
     * This is static, so it can be used before a new nesting container is created.
     */
    static Object stateFromXML(SimpleElement root) throws DataFormatException {
        // Throws DataFormatException for split or tab elements with bad attributes or too few
        // children.
        return new RootState(root);
    }

    //  static is used for these so that we can have a standalone TreeState
    //  representing data from a valid XML document without having direct access to
    //  a DTNestingContainer instance.

    /**
     * Creates a TreeState, and if requested, records the container as its peer.
     */
    private static TreeState createChildState(DTContainer container, boolean doDividerFraction, boolean doPeer) {
        // doPeer decides whether each state remembers its live container, which
        // getPreviousLocation uses to map a matching subtree back into the layout; other kinds of
        // container give null.
        TreeState state = null;
        if (container instanceof DTSplitPane) {
            state = new SplitState((DTSplitPane) container, doDividerFraction, doPeer);
        } else if (container instanceof DTTabbedPane) {
            state = new TabState((DTTabbedPane) container, doPeer);
        } else if (container instanceof DTGroupFrame) {
            state = new GroupState((DTGroupFrame) container, doPeer);
        } else if (container instanceof DTDocumentContainer) {
            state = new DocumentsState((DTDocumentContainer) container, doPeer);
        } else if (container instanceof DTClientFrame) {
            state = new ViewState((DTClientFrame) container, doPeer);
        }
        return state;
    }

    /**
     * Build a TreeState from an element of an XML document.
     */
    private static TreeState createChildState(SimpleElement element) throws DataFormatException {
        // Unknown tag names give null, which split parsing skips.
        if (element == null) {
            return null;
        }

        String elementName = element.getTagName();
        TreeState state = null;
        if (elementName.equals(SPLIT_TAG)) {
            state = new SplitState(element);
        } else if (elementName.equals(TABBED_TAG)) {
            state = new TabState(element);
        } else if (elementName.equals(GROUP_TAG)) {
            state = new GroupState(element);
        } else if (elementName.equals(DOCUMENTS_TAG)) {
            state = new DocumentsState(element);
        } else if (elementName.equals(VIEW_TAG)) {
            state = new ViewState(element);
        }

        return state;
    }

    /**
     * This stores the arrangement of occupants as a tree for unparsed xml
     */
    abstract static class TreeState {
        /** The parent state, if any */
        TreeState fParent;
        /** The container that is modeled by this state, if recorded */
        DTContainer fPeer;

        /**
         * Produces one element for this node with its children nested inside it.
         */
        abstract Element toXML(Document document);
        /**
         * Reconstructs the DTContainer
         */
        abstract DTContainer restore(DTNestingContainer host, boolean intact);
        void setParent(TreeState parent) {
            fParent = parent;
        }
        TreeState getParent() {
            return fParent;
        }

        abstract int getChildCount();
        abstract TreeState getChild(int index);

        /**
         * Compares shape only: the same number of children, each equal in turn; subclasses add
         * their kind and title. Peers and divider positions are ignored, so a saved tree can match
         * a live one.
         */
        public boolean equals(Object o) {
            if (!(o instanceof TreeState)) {
                return false;
            }
            TreeState tree = (TreeState) o;
            if (getChildCount() != tree.getChildCount()) {
                return false;
            }
            for (int i = 0, count = getChildCount(); i < count; ++i) {
                if (!getChild(i).equals(tree.getChild(i))) {
                    return false;
                }
            }
            return true;
        }

        TreeState findSubTree(TreeState subTree) {
            // Depth-first search over the descendants, not this node itself, returning the first
            // equal node in child order.
            for (int i = 0, count = getChildCount(); i < count; ++i) {
                TreeState state = getChild(i);
                if (state.equals(subTree)) {
                    return state;
                }
                TreeState subState = state.findSubTree(subTree);
                if (subState != null) {
                    return subState;
                }
            }
            return null;
        }
    }

    /**
     * The root of the state tree, holding the state of the nesting container's child.
     */
    private static class RootState extends TreeState {
        /** The TreeState of the one and only child */
        TreeState fChildState;

        RootState(DTContainer child, boolean doDividerFraction, boolean doPeer) {
            // A null child leaves fChildState null, and the root then counts as having no
            // children.
            if (child != null) {
                fChildState = createChildState(child, doDividerFraction, doPeer);
                fChildState.setParent(this);
            }
            if (doPeer) {
                fPeer = child;
            }
        }

        RootState(SimpleElement root) throws DataFormatException {
            fChildState = createChildState(root);
            fChildState.setParent(this);
        }

        Element toXML(Document document) {
            if (fChildState == null) {
                return null;
            } else {
                return fChildState.toXML(document);
            }
        }

        DTContainer restore(DTNestingContainer host) {
            // A plain restore passes false as intact, so views prepare their real components.
            return restore(host, false);
        }

        DTContainer restore(DTNestingContainer host, boolean intact) {
            if (fChildState == null) {
                return null;
            } else {
                return fChildState.restore(host, intact);
            }
        }

        int getChildCount() {
            // One child at most, so findSubTree from the root searches exactly the child's tree.
            return (fChildState == null ? 0 : 1);
        }

        TreeState getChild(int index) {
            return fChildState;
        }
    }

    /**
     * This stores a document container: a group's, or the shared one.
     */
    private static class DocumentsState extends TreeState {
        /** The group name, or SHARED_DOCUMENTS if it is the shared document container */
        String fTitle;

        DocumentsState(DTDocumentContainer documentContainer, boolean doPeer) {
            if (doPeer) {
                fPeer = documentContainer;
            }
            DTGroup group = documentContainer.getGroup();
            // The shared document container has no group and is recorded under the shared title.
            fTitle = (group != null) ? group.getTitle() : SHARED_DOCUMENTS;
        }

        DocumentsState(SimpleElement documents) {
            fTitle = documents.getAttribute(TITLE_ATTRIBUTE);
        }

        Element toXML(Document document) {
            Element root = document.createElement(DOCUMENTS_TAG);
            root.setAttribute(TITLE_ATTRIBUTE, fTitle);
            return root;
        }

        DTContainer restore(DTNestingContainer host, boolean intact) {
            DTFrame frame = host.fFrame;
            Desktop desktop = frame.getDesktop();

            // Older layouts, when not inside a group's container, are rebuilt as a group frame
            // through GroupState.
            if (host.fGroup == null && desktop.getMajorVersionBeingRestored() <= 2) {
                // Layouts of major version 2 or older are restored as groups outside a group frame
                DTContainer replacement = new GroupState(fTitle).restore(host, intact);
                return replacement;
            }

            // The shared container comes back only when containment is 1; a group's container only
            // outside the main frame or when containment is 2. Otherwise null, and the enclosing
            // split collapses to its other side.
            int groupVisibility = desktop.getDocumentContainment();
            if (SHARED_DOCUMENTS.equals(fTitle) || fTitle == null || fTitle.length() == 0) {
                if (groupVisibility == 1) {
                    return host.fFrame.getSharedDocumentContainer();
                }
            } else {
                if (!frame.isMainFrame() || groupVisibility == 2) {
                    DTGroup group = desktop.getGroup(fTitle);
                    return (group != null) ? group.getDocumentContainer() : null;
                }
            }
            return null;
        }

        int getChildCount() {
            return 0;
        }

        TreeState getChild(int index) {
            return null;
        }

        public boolean equals(Object o) {
            // Documents states match on the superclass shape check and the title.
            return o instanceof DocumentsState && super.equals(o) && fTitle.equals((
                        (DocumentsState) o).fTitle);
        }
    }

    /**
     * This stores one group frame.
     */
    private static class GroupState extends TreeState {
        /** The group name, or SHARED_DOCUMENTS for the shared documents */
        String fTitle;

        GroupState(DTGroupFrame groupFrame, boolean doPeer) {
            if (doPeer) {
                fPeer = groupFrame;
            }
            DTGroup group = groupFrame.getGroup();
            fTitle = (group != null) ? group.getTitle() : SHARED_DOCUMENTS;
        }

        GroupState(SimpleElement groupElement) {
            fTitle = groupElement.getAttribute(TITLE_ATTRIBUTE);
        }

        GroupState(String title) {
            fTitle = title;
        }

        Element toXML(Document document) {
            Element root = document.createElement(GROUP_TAG);
            root.setAttribute(TITLE_ATTRIBUTE, fTitle);
            return root;
        }

        DTContainer restore(DTNestingContainer host, boolean intact) {
            DTFrame frame = host.fFrame;
            Desktop desktop = frame.getDesktop();

            int groupVisibility = desktop.getDocumentContainment();
            // A shared or empty title yields the shared documents frame when containment is 1 and
            // null otherwise.
            if (SHARED_DOCUMENTS.equals(fTitle) || fTitle == null || fTitle.length() == 0) {
                if (groupVisibility == 1) {
                    return host.fFrame.getSharedDocuments().getDocumentsFrame();
                }
                return null;
            }
            // A named group is restored only outside the main frame or when containment is 2, and
            // only if the desktop knows it; it is then registered with the host frame.
            if (frame.isMainFrame() && groupVisibility != 2) {
                return null;
            }
            DTGroup group = desktop.getGroup(fTitle);
            if (group == null) {
                return null;
            }
            DTInternalFrame groupFrame = group.getInternalFrame();
            host.fFrame.addGroup(group, null);
            return groupFrame;
        }

        int getChildCount() {
            return 0;
        }

        TreeState getChild(int index) {
            return null;
        }

        public boolean equals(Object o) {
            // Matches on title only; a group state has no children to compare.
            return o instanceof GroupState && fTitle.equals(((GroupState) o).fTitle);
        }
    }

    /**
     * This stores one client view
     */
    private static class ViewState extends TreeState {
        /** The short title of the client view, used to look up its singleton */
        String fTitle;

        ViewState(DTClientFrame clientFrame, boolean doPeer) {
            if (doPeer) {
                fPeer = clientFrame;
            }
            // The view is recorded by its client's short title, which restore uses to look up the
            // singleton.
            fTitle = clientFrame.getClient().getShortTitle();
        }

        ViewState(SimpleElement element) {
            fTitle = element.getAttribute(TITLE_ATTRIBUTE);
        }

        Element toXML(Document document) {
            Element root = document.createElement(VIEW_TAG);
            root.setAttribute(TITLE_ATTRIBUTE, fTitle);
            return root;
        }

        DTContainer restore(DTNestingContainer host, boolean intact) {
            Desktop desktop = host.fFrame.getDesktop();

            // The client is looked up by short title; an unknown title is reported on the
            // desktop's error stream and gives null.
            DTClient client = desktop.getSingleton(fTitle);

            if (client == null) {
                // No singleton is provided for this title, so report it
                Object[] parameter = new Object[] { fTitle };
                String message = MessageFormat.format(
                                     Desktop.sRes.getString("error.ClassNotSpecified"), parameter);
                desktop.getErrorReportingStream().println(message);
                return null;
            } else {
                // Tabs other than the selected one are restored intact, so their clients get a
                // surrogate component instead of preparing the real one.
                if (intact) {
                    client.createSurrogateComponent();
                } else {
                    client.prepareToShowComponent();
                }
            }

            DTLocation location = null;
            // A client whose last location was not docked is shown with a new location instead of
            // that one; otherwise null is passed.
            if (client.getLastLocation() != null && !client.getLastLocation().isDocked()) {
                location = DTLocation.create("N");
            }
            desktop.setClientShowing(client, true, location, false);

            if (client.getComponent() == null) {
                // The client has no component at this time, so nothing is rendered.
                return null;
            } else if (client.getInternalFrame().getParent() != null) {
                // A client can only occupy one place at a time,
                // so this only happens if the layout names it twice.
                Object[] parameter = new Object[] { fTitle };
                String message = MessageFormat.format(
                                     Desktop.sRes.getString("error.DuplicationInLayout"), parameter);
                desktop.getErrorReportingStream().println(message);
                return null;
            }
            return client.getInternalFrame();
        }

        public int getChildCount() {
            return 0;
        }

        public TreeState getChild(int index) {
            return null;
        }

        public boolean equals(Object o) {
            // View states match on the superclass shape check and the title.
            return o instanceof ViewState && super.equals(o) && fTitle.equals(((ViewState) o).fTitle);
        }
    }

    /**
     * This stores a tab pane, which has one tab per child.
     */
    private static class TabState extends TreeState {
        /** DTTabbedPane placement. */
        int fTabPlacement;
        /** The index of the selected child. */
        int fSelectedIndex;
        /** The children TreeState descendents. */
        List/*<TreeState>*/ fChildren = new ArrayList();

        TabState(DTTabbedPane tabbedPane, boolean doPeer) {
            if (doPeer) {
                fPeer = tabbedPane;
            }
            // Records placement, the selected index and one child state per tab; tab children are
            // never asked for divider fractions.
            fTabPlacement = tabbedPane.getTabPlacement();
            fSelectedIndex = tabbedPane.getSelectedIndex();

            for (int i = 0, count = tabbedPane.getTabCount(); i < count; ++i) {
                TreeState state = createChildState((DTContainer)tabbedPane.getComponentAt(i), false, doPeer);
                state.setParent(this);
                fChildren.add(state);
            }
        }

        TabState(SimpleElement tabbedElement) throws DataFormatException {
            // Placement must be one of the four names in any case; anything else, including a
            // missing value, throws.
            String placementValue = tabbedElement.getAttribute(PLACEMENT_ATTRIBUTE);
            if (TOP_VALUE.equalsIgnoreCase(placementValue)) {
                fTabPlacement = JTabbedPane.TOP;
            } else if (BOTTOM_VALUE.equalsIgnoreCase(placementValue)) {
                fTabPlacement = JTabbedPane.BOTTOM;
            } else if (LEFT_VALUE.equalsIgnoreCase(placementValue)) {
                fTabPlacement = JTabbedPane.LEFT;
            } else if (RIGHT_VALUE.equalsIgnoreCase(placementValue)) {
                fTabPlacement = JTabbedPane.RIGHT;
            } else {
                throw new DataFormatException("Unrecognized Placement: " + placementValue);
            }

            String selectedValue = tabbedElement.getAttribute(SELECTED_ATTRIBUTE);
            try {
                fSelectedIndex = Integer.parseInt(selectedValue);
            } catch (NumberFormatException e) {
                throw new DataFormatException("Invalid Selected: " + selectedValue);
            }

            SimpleNodeList kids = tabbedElement.getChildNodes();
            for (int i = 0, count = kids.getLength(); i < count; ++i) {
                TreeState state = createChildState((SimpleElement)kids.item(i));
                state.setParent(this);
                fChildren.add(state);
            }

            // Selected is checked only after the children are read, since it must index one of
            // them.
            if (fSelectedIndex < 0 || fSelectedIndex >= fChildren.size()) {
                throw new DataFormatException("Invalid Selected: " + selectedValue);
            }
        }

        Element toXML(Document document) {
            Element root = document.createElement(TABBED_TAG);
            String placementValue = null;

            // Any placement other than the four writes a null Placement.
            switch (fTabPlacement) {
            case JTabbedPane.TOP:
                placementValue = TOP_VALUE;
                break;
            case JTabbedPane.BOTTOM:
                placementValue = BOTTOM_VALUE;
                break;
            case JTabbedPane.LEFT:
                placementValue = LEFT_VALUE;
                break;
            case JTabbedPane.RIGHT:
                placementValue = RIGHT_VALUE;
                break;
            }
            root.setAttribute(PLACEMENT_ATTRIBUTE, placementValue);
            root.setAttribute(SELECTED_ATTRIBUTE, Integer.toString(fSelectedIndex));

            for (int i = 0, count = fChildren.size(); i < count; ++i) {
                root.appendChild(((TreeState) fChildren.get(i)).toXML(document));
            }
            return root;
        }

        DTContainer restore(DTNestingContainer host, boolean intact) {
            DTTabbedPane tabbedPane = new DTTabbedPane(fTabPlacement);
            int selectedIndex = fSelectedIndex;

            for (int i = 0, count = fChildren.size(); i < count; ++i) {
                // Only the selected child is restored fully; the others get surrogates.
                DTContainer child = ((TreeState)fChildren.get(i)).restore(host, (i != selectedIndex));
                // Children that cannot be restored are skipped, so later tabs move down and the
                // saved index may then name another tab or none.
                if (child != null) {
                    tabbedPane.add(((DTInternalFrame) child).getOccupant(), null);
                }
            }

            // Select after all tabs are added, without recording the selection history.
            while (selectedIndex < tabbedPane.getTabCount()) {
                tabbedPane.ignoreSelection(true);
                tabbedPane.setSelectedIndex(selectedIndex);
                tabbedPane.ignoreSelection(false);
                break;
            }
            // Initialize the selection history
            tabbedPane.allRestored();
            return tabbedPane;
        }

        int getChildCount() {
            return fChildren.size();
        }

        TreeState getChild(int index) {
            return (TreeState) fChildren.get(index);
        }

        public boolean equals(Object o) {
            // Tab states match on kind and shape only, so placement and selection do not affect
            // matching.
            return o instanceof TabState && super.equals(o);
        }
    }

    /**
     * This stores one split pane with two components, any of which could again be
     * a split pane.
     */
    private static class SplitState extends TreeState {
        /** The JSplitPane orientation */
        int fOrientation;
        /** -1 means not set */
        int fDividerPosition = -1;
        /** -1.0 means not set. */
        double fDividerFraction = -1;
        /** The top left split pane or document container or view. */
        TreeState fLeftChild;
        /** The bottom right split pane or document container or view. */
        TreeState fRightChild;

        SplitState(DTSplitPane splitPane, boolean isIntact, boolean doPeer) {
            if (doPeer) {
                fPeer = splitPane;
            }
            fOrientation = splitPane.getOrientation();
            // When the flag is true the divider is stored as a fraction of the pane's size,
            // otherwise as its pixel location. Example: divider at 199 in a 400 wide pane gives
            // 199.5 / 400, about 0.499.
            if (isIntact) {
                int fullSize = (fOrientation == JSplitPane.VERTICAL_SPLIT) ? splitPane.getHeight() : splitPane.getWidth();
                if (fullSize == 0) {
                    // The bounds have not yet been initialized, so there is
                    // no sensible fraction.
                    fDividerFraction = 0;
                } else {
                    // Record the divider location as a fraction of the full size
                    fDividerFraction = (splitPane.getDividerLocation() +0.5) / fullSize;
                }
            } else {
                fDividerPosition = splitPane.getDividerLocation();
            }
            fLeftChild = createChildState((DTContainer)splitPane.getLeftComponent(), isIntact, doPeer);
            fRightChild = createChildState((DTContainer)splitPane.getRightComponent(), isIntact, doPeer);
            fLeftChild.setParent(this);
            fRightChild.setParent(this);
        }

        SplitState(SimpleElement splitElement) throws DataFormatException {
            String orientationValue = splitElement.getAttribute(ORIENTATION_ATTRIBUTE);
            if (TOP_BOTTOM_VALUE.equalsIgnoreCase(orientationValue)) {
                fOrientation = JSplitPane.VERTICAL_SPLIT;
            } else if (LEFT_RIGHT_VALUE.equalsIgnoreCase(orientationValue)) {
                fOrientation = JSplitPane.HORIZONTAL_SPLIT;
            } else {
                throw new DataFormatException("Unrecognized Orientation: " + orientationValue);
            }

            // A value with no dot is read as pixels, one with a dot as a fraction that must lie
            // between 0 and 1; a missing Position leaves both unset.
            String positionValue = splitElement.getAttribute(POSITION_ATTRIBUTE);
            if (positionValue != null) {
                try {
                    if (positionValue.indexOf('.') == -1) {
                        fDividerPosition = Integer.parseInt(positionValue);
                    } else {
                        fDividerFraction = Double.parseDouble(positionValue);
                        if (fDividerFraction < 0 || fDividerFraction > 1) {
                            throw new DataFormatException("Invalid Position: " + positionValue);
                        }
                    }
                } catch (NumberFormatException e) {
                    throw new DataFormatException("Invalid Position: " + positionValue);
                }
            }

            SimpleNodeList kids = splitElement.getChildNodes();
            int i, count;
            // The first recognized child element becomes the left state and the next recognized
            // one the right; unrecognized tags are skipped and any further elements ignored.
            for (i = 0, count = kids.getLength(); i < count && fLeftChild == null; ++i) {
                fLeftChild = createChildState((SimpleElement)kids.item(i));
                if (fLeftChild != null) {
                    fLeftChild.setParent(this);
                }
            }
            for (; i < count && fRightChild == null; ++i) {
                fRightChild = createChildState((SimpleElement)kids.item(i));
                if (fRightChild != null) {
                    fRightChild.setParent(this);
                }
            }

            if (fLeftChild == null || fRightChild == null) {
                throw new DataFormatException(SPLIT_TAG + " must have two children");
            }
        }

        Element toXML(Document document) {
            Element root = document.createElement(SPLIT_TAG);
            root.setAttribute(ORIENTATION_ATTRIBUTE, (fOrientation == JSplitPane.VERTICAL_SPLIT)
                              ? TOP_BOTTOM_VALUE : LEFT_RIGHT_VALUE);
            // Pixels take precedence over the fraction; with neither set no Position is written.
            if (fDividerPosition >= 0) {
                root.setAttribute(POSITION_ATTRIBUTE, Integer.toString(fDividerPosition));
            } else if (fDividerFraction >= 0) {
                // At most four decimal places
                NumberFormat format = NumberFormat.getNumberInstance(Locale.US);
                format.setMaximumFractionDigits(4);
                root.setAttribute(POSITION_ATTRIBUTE, format.format(fDividerFraction));
            }

            root.appendChild(fLeftChild.toXML(document));
            root.appendChild(fRightChild.toXML(document));
            return root;
        }

        DTContainer restore(DTNestingContainer host, boolean intact) {
            DTSplitPane splitPane = new DTSplitPane(fOrientation);
            DTContainer firstComponent = fLeftChild.restore(host, intact);
            DTContainer secondComponent = fRightChild.restore(host, intact);

            // Both sides are restored before deciding: a null side lets the other replace the
            // whole split, and two null sides give null.
            if (firstComponent == null) {
                return secondComponent;
            } else if (secondComponent == null) {
                return firstComponent;
            }

            splitPane.setLeftComponent((Component) firstComponent);
            splitPane.setRightComponent((Component) secondComponent);
            // Pixels win over the fraction, as in toXML.
            if (fDividerPosition >= 0) {
                splitPane.setDividerLocation(fDividerPosition);
            } else if (fDividerFraction >= 0) {
                splitPane.setDividerLocation(fDividerFraction);
            }
            return splitPane;
        }

        int getChildCount() {
            return 2;
        }

        TreeState getChild(int index) {
            if (index == 0) {
                return fLeftChild;
            }
            if (index == 1) {
                return fRightChild;
            }
            return null;
        }

        public boolean equals(Object o) {
            // Split states match on kind and shape only; orientation and divider are ignored.
            return o instanceof SplitState && super.equals(o);
        }

        TreeState getSibling(TreeState child) {
            // Identity comparison: the child must be one of this split's own state objects,
            // otherwise null.
            if (child == fLeftChild) {
                return fRightChild;
            }
            if (child == fRightChild) {
                return fLeftChild;
            }
            return null;
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    // Inner classes

    private class RelativeLocation extends DTLocation {

        /** The direction in relation to the container. */
        int fDirection;

        /**
         * Equal when DTLocation's comparison holds and the directions match; Dragger relies on
         * this to redraw only when the drop place changes.
         */
        public boolean equals(Object o) {
            return o instanceof RelativeLocation && super.equals(o)
                   && fDirection == ((RelativeLocation) o).fDirection;
        }

        /**
         * Hashes on direction alone, consistent with equals since equal locations share a
         * direction.
         */
        public int hashCode() {
            return fDirection;
        }

    }

    /**
     * Bound to one of the four key names: forward picks getNext or getPrevious, and showing is
     * passed as the showing check.
     */
    private class KeyNavigationAction extends MJAbstractAction {

        /**
         * The key name, used to find the same action in an enclosing container when navigation is
         * passed on.
         */
        Object fActionKey;
        boolean fForward;
        boolean fShowing;

        KeyNavigationAction(Object actionKey, boolean forward, boolean showing) {
            fActionKey = actionKey;
            fForward = forward;
            fShowing = showing;
        }

        public void actionPerformed(ActionEvent e) {
            // Find the selected element
            DTSelectable selectable = (fGroup != null) ? fGroup.getSelectedClient() : fFrame.getSelection();

            if (selectable == null) {
                // If nothing is selected right now, then cycling won't go anywhere.
                return;
            }

            // In a group's container the walk starts from the group's selected client, elsewhere
            // from the frame's selection.
            DTSelectable next = null;
            if (fForward) {
                next = getNext(selectable, fShowing);
            } else {
                next = getPrevious(selectable, fShowing);
            }

            // A group in the main frame hands the key on when the cycle inside it ends, or when it
            // would step from a singleton client to a non-singleton one; the enclosing container's
            // action for the same key then runs from its own starting selection.
            if (fFrame.isMainFrame() && fGroup != null
                    && (next == null
                        || (next instanceof DTClient && !((DTClient) next).isSingleton() && selectable instanceof DTClient && ((DTClient) selectable).isSingleton()))) {
                // For a group in the main frame, navigation that leaves the group's
                // elements continues in the container of the group frame.
                DTNestingContainer container = (DTNestingContainer) SwingUtilities.getAncestorOfClass(DTNestingContainer.class,
                                               fGroup.getGroupFrame());
                if (container != null) {
                    // Forward the event to the action of that container.
                    Action action = container.getActionMap().get(fActionKey);
                    if (action != null) {
                        action.actionPerformed(e);
                    }
                }
            } else if (next != null) {
                next.setSelected(true);
            }
        }
    }

    /**
     * This is a listener that is attached to the source of a drag. It watches for mouse
     * movements and shows where the element would be dropped.
     */
    class Dragger extends MouseInputAdapter {

        /**
         * The frame of the dragged component, used for the desktop and for hint text.
         */
        DTFrame fFrame;

        Object fLoad;

        /**
         * Cursor restored after a rejected area and on release.
         */
        Cursor fSaveCursor;

        /**
         * Target of the latest move: this container, the external target, or null.
         */
        DTDropTarget fTarget;

        /**
         * Created on the first move outside this container and reused for the rest of the drag.
         */
        DTDropTarget fExternalTarget;

        /**
         * fDropLocation and fPreviousLocation are two objects swapped on every move, so
         * getDropLocation can refill one while the other still holds the last result.
         */
        DTLocation fDropLocation;

        DTLocation fPreviousLocation;

        Dragger(Object load, Component comp) {
            fLoad = load;
            // Registers on the dragged component; the drag ends on the first release that is not a
            // popup trigger.
            fFrame = (DTFrame) MJFrame.getFrame(comp);
            fSaveCursor = comp.getCursor();
            comp.addMouseListener(this);
            comp.addMouseMotionListener(this);
        }

        public void mouseDragged(MouseEvent e) {
            Component source = (Component) e.getSource();
            // In this container's coordinates; converted to screen coordinates only when the
            // external target takes over.
            Point screenPos = SwingUtilities.convertPoint(source, e.getPoint(),
                              DTNestingContainer.this);

            // Check whether we are still within the nesting container
            DTDropTarget previousTarget = fTarget;
            fTarget = null;
            DTLocation tempLocation = fPreviousLocation;
            fPreviousLocation = fDropLocation;
            fDropLocation = tempLocation;

            // The drag counts as inside for any point within the bounds, edges included.
            if (!(screenPos.x >= 0 && screenPos.x <= getWidth() && screenPos.y >= 0
                    && screenPos.y <= getHeight())) {
                if (fLoad instanceof DTClient && ((DTClient) fLoad).permitUserUndock()) {
                    // Outside the nesting container the external target takes over
                    if (fExternalTarget == null) {
                        fExternalTarget = new DTExternalTarget(fFrame.getDesktop(),
                                                               (DTClient) fLoad);
                    }
                    fTarget = fExternalTarget;
                    SwingUtilities.convertPointToScreen(screenPos, DTNestingContainer.this);
                } else if (fLoad instanceof DTGroup && ((DTGroup) fLoad).permitUserUndock()) {
                    if (fExternalTarget == null) {
                        fExternalTarget = new DTExternalTarget(fFrame.getDesktop(),
                                                               (DTGroup) fLoad);
                    }
                    fTarget = fExternalTarget;
                    SwingUtilities.convertPointToScreen(screenPos, DTNestingContainer.this);
                } else {
                    // An element that may not be undocked cannot go outside: the cursor shows
                    // no-drop, the previous outline is drawn once more and a hint is shown.
                    fTarget = null;
                    fDropLocation = null;
                    ((Component) e.getSource()).setCursor(DragSource.DefaultMoveNoDrop);
                    if (previousTarget != null) {
                        previousTarget.drawDropOutline(fPreviousLocation);
                        DTDragUtilities.showHint(fFrame,
                                                 Desktop.sRes.getString("status.MoveDocumentsElsewhere"));
                    }
                    return;
                }
            } else {
                fTarget = DTNestingContainer.this;
            }

            // The current location object is handed back to be refilled, as getDropLocation
            // expects.
            fDropLocation = fTarget.getDropLocation(fLoad, screenPos.x, screenPos.y, fDropLocation);

            // A rejected direction, from a document container's interior, shows the no-drop cursor
            // and a hint.
            if (fDropLocation instanceof RelativeLocation
                    && ((RelativeLocation) fDropLocation).fDirection == 8) {
                ((Component) e.getSource()).setCursor(DragSource.DefaultMoveNoDrop);
                if (previousTarget != null) {
                    previousTarget.drawDropOutline(fPreviousLocation);
                    DTDragUtilities.showHint(fFrame, Desktop.sRes.getString("status.MoveElsewhere"));
                }
                return;
            } else {
                ((Component) e.getSource()).setCursor(fSaveCursor);
            }

            // Outlines and hints change only when the location changed; the previous outline is
            // drawn once more before the new one, as on release.
            if (fPreviousLocation != fDropLocation && (fDropLocation == null
                    || !fDropLocation.equals(fPreviousLocation))) {
                if (previousTarget != null) {
                    previousTarget.drawDropOutline(fPreviousLocation);
                }
                fTarget.drawDropOutline(fDropLocation);
                String dragHint = fTarget.getDropHint(fLoad, fDropLocation);
                DTDragUtilities.showHint(fFrame, dragHint);
            }
        }

        public void mouseReleased(MouseEvent e) {
            // A popup trigger does not end the drag.
            if (e.isPopupTrigger() || MJUtilities.isPopupSuccesor(e)) {
                return;
            }
            Component source = (Component) e.getSource();
            source.removeMouseListener(this);
            source.removeMouseMotionListener(this);
            // A drop happens only when the last move found a target and a location.
            if (fTarget != null && fDropLocation != null) {
                fTarget.drawDropOutline(fDropLocation);
                fTarget.drop(fLoad, fDropLocation);
            }
            source.setCursor(fSaveCursor);
            DTDragUtilities.showHint(fFrame, null);
        }

    }

    private class KeyControlledMover extends DTKeyControlledMover {

        /**
         * The place targeted by the previous key step; it starts as the invoker itself with
         * direction 0.
         */
        RelativeLocation iLastLocation;

        public void activate(DTOccupant invoker) {
            super.activate(invoker);
            if (isActive()) {
                iLastLocation = new RelativeLocation();
                iLastLocation.fContainer = (DTContainer) fInvoker;
                iLastLocation.fDirection = 0;
            }
        }

        public void deactivate(boolean shouldDrop) {
            super.deactivate(shouldDrop);
            iLastLocation = null;
        }

        /**
         * Turns an arrow key into a point that getDropLocation will read as the next place. At the
         * outer level the same key stays put, the opposite key steps into the layout, and a
         * perpendicular key picks another outer edge. Inside, keys step across split dividers to
         * neighbors, falling back to the outer edge.
         */
        protected Point getNextPoint(Point currentPoint, int direction) {
            RelativeLocation location = new RelativeLocation();
            if (iLastLocation.fContainer == DTNestingContainer.this) {
                if (direction == iLastLocation.fDirection) {
                    return currentPoint;
                } else if (isOppositeDirection(iLastLocation.fDirection, direction)) {
                    DTContainer newLeaf = getNeighboringContainer((Component) fChild, direction);
                    if (newLeaf == null) {
                        return currentPoint;
                    }
                    location.fContainer = newLeaf;
                    location.fDirection = iLastLocation.fDirection;
                } else {
                    location.fContainer = DTNestingContainer.this;
                    location.fDirection = direction;
                }
            } else {
                // While the target is still the invoker itself, the key sets the direction, unless
                // a tabbed pane lies between the invoker and the nearest split or nesting
                // container.
                boolean goUp = (iLastLocation.fContainer == fInvoker);
                Container loop = fInvoker.getParent();
                while (goUp && loop != null && !(loop instanceof DTNestingContainer) && !(loop instanceof DTSplitPane)) {
                    if (loop instanceof DTTabbedPane) {
                        // A frame in a tabbed pane keeps its relative location
                        goUp = false;
                    }
                    loop = loop.getParent();
                }
                if (goUp) {
                    // If we moved away from the element, the relative direction
                    // is the one that was last invoked
                    iLastLocation.fDirection = direction;
                }
                // Direction 0 means the place is a container's middle: the key picks a side of
                // that container.
                if (iLastLocation.fDirection == 0) {
                    location.fContainer = iLastLocation.fContainer;
                    location.fDirection = direction;
                } else if (isOppositeDirection(iLastLocation.fDirection, direction)) {
                    location.fContainer = iLastLocation.fContainer;
                    if (iLastLocation.fContainer instanceof DTDocumentContainer) {
                        location.fDirection = direction;
                    } else {
                        location.fDirection = 0;
                    }
                } else if (iLastLocation.fDirection == direction) {
                    // Repeating a key looks up through the ancestors for a split in which the
                    // current place lies on the near side, then steps into the part beyond its
                    // divider.
                    Component child = (Component) iLastLocation.fContainer;
                    Container parent = child.getParent();
                    DTSplitPane splitPane = null;
                    Component neighbor = null;
                    boolean searchSuccess = false;
                    while (!searchSuccess && parent != null && parent != DTNestingContainer.this) {
                        if (parent instanceof DTSplitPane) {
                            splitPane = (DTSplitPane) parent;
                            switch (direction) {
                            case SwingConstants.EAST:
                                if (splitPane.getOrientation() == JSplitPane.HORIZONTAL_SPLIT) {
                                    if (splitPane.getLeftComponent() == child) {
                                        neighbor = splitPane.getRightComponent();
                                        searchSuccess = true;
                                    }
                                }
                                break;
                            case SwingConstants.WEST:
                                if (splitPane.getOrientation() == JSplitPane.HORIZONTAL_SPLIT) {
                                    if (splitPane.getRightComponent() == child) {
                                        neighbor = splitPane.getLeftComponent();
                                        searchSuccess = true;
                                    }
                                }
                                break;
                            case SwingConstants.NORTH:
                                if (splitPane.getOrientation() == JSplitPane.VERTICAL_SPLIT) {
                                    if (splitPane.getBottomComponent() == child) {
                                        neighbor = splitPane.getTopComponent();
                                        searchSuccess = true;
                                    }
                                }
                                break;
                            case SwingConstants.SOUTH:
                                if (splitPane.getOrientation() == JSplitPane.VERTICAL_SPLIT) {
                                    if (splitPane.getTopComponent() == child) {
                                        neighbor = splitPane.getBottomComponent();
                                        searchSuccess = true;
                                    }
                                }
                                break;
                            }
                        }
                        child = parent;
                        parent = child.getParent();
                    }
                    // With no such split the target becomes this container's outer edge in that
                    // direction.
                    if (!searchSuccess) {
                        location.fContainer = DTNestingContainer.this;
                        location.fDirection = direction;
                    } else {
                        DTContainer newLeaf = getNeighboringContainer(neighbor, direction);
                        if (newLeaf == null) {
                            return currentPoint;
                        }
                        location.fContainer = newLeaf;
                        // The neighbor is approached from the opposite side, so the next point
                        // lands at its edge facing the previous place.
                        location.fDirection = getOppositeDirection(direction);
                    }
                } else {
                    location.fContainer = iLastLocation.fContainer;
                    location.fDirection = direction;
                }
            }

            if (location.fContainer == null) {
                return currentPoint;
            }
            Component comp = (Component) location.getContainer();
            // The point starts at the centre and moves into the margin band of the requested edge,
            // where getProximity reports that side. Example: a 300 by 200 inner component has
            // margins 75 and 50, so NORTH gives (150, 45).
            Point point = new Point(comp.getWidth() / 2, comp.getHeight() / 2);
            float inFraction = (location.fContainer instanceof DTNestingContainer) ? OUTER_MARGIN_FRACTION
                               : INNER_MARGIN_FRACTION;
            int maxFraction = (location.fContainer instanceof DTNestingContainer) ? MAX_OUTER_MARGIN
                              : MAX_INNER_MARGIN;
            int horizontalMargin = (int) (inFraction * comp.getWidth());
            int verticalMargin = (int) (inFraction * comp.getHeight());
            if (horizontalMargin > maxFraction) {
                horizontalMargin = maxFraction;
            }
            if (verticalMargin > maxFraction) {
                verticalMargin = maxFraction;
            }
            switch (location.fDirection) {
            case SwingConstants.NORTH:
                point.y = verticalMargin - 5;
                break;
            case SwingConstants.EAST:
                point.x = comp.getWidth() - horizontalMargin + 5;
                break;
            case SwingConstants.SOUTH:
                point.y = comp.getHeight() - verticalMargin / 2 + 2;
                break;
            case SwingConstants.WEST:
                point.x = horizontalMargin - 5;
            }
            // Converted to screen coordinates, as the mover expects.
            SwingUtilities.convertPointToScreen(point, comp);
            iLastLocation = location;
            return point;
        }
    }

    private class KeyControlledResizer extends DTKeyControlledResizer {

        protected Point getDragStartPoint() {
            /* Start at the dividers of the nearest split panes around the invoker,
             * or at the invoker's center where there is none.
             */
            DTSplitPane east = null, west = null, north = null, south = null;
            Component comp = fInvoker;
            Container parent = fInvoker.getParent();

            // Climbs to this container and keeps, for each side, the innermost split in which the
            // invoker or one of its ancestors is that side's component.
            while (parent!=null && parent!=DTNestingContainer.this) {
                if (parent instanceof DTSplitPane) {
                    DTSplitPane splitter = (DTSplitPane) parent;
                    if (splitter.getOrientation() == DTSplitPane.HORIZONTAL_SPLIT) {
                        if (splitter.getLeftComponent() == comp && west==null) {
                            west = splitter;
                        }
                        if (splitter.getRightComponent() == comp && east==null) {
                            east = splitter;
                        }
                    } else {
                        if (splitter.getTopComponent() == comp && south==null) {
                            south = splitter;
                        }
                        if (splitter.getBottomComponent() == comp && north==null) {
                            north = splitter;
                        }
                    }
                }
                comp = parent;
                parent = parent.getParent();
            }

            // Get the midpoint of the resizing component
            Point mid = new Point(fInvoker.getWidth()/2, fInvoker.getHeight()/2);
            Point midContextOfNesting = SwingUtilities.convertPoint(fInvoker, mid, DTNestingContainer.this);

            Point nonDivergingPoint = new Point(midContextOfNesting);
            Point p = new Point();

            // A left-right split's divider centre gives x and a top-bottom split's gives y; a
            // coordinate with no split keeps the invoker's centre. Example: a divider at 200 with
            // size 6 gives 203 in that split's coordinates.
            DTSplitPane horizontalSplitter = (west!=null) ? west : east;
            if (horizontalSplitter!=null) {
                p.x = horizontalSplitter.getDividerLocation() + horizontalSplitter.getDividerSize() / 2;
                p = SwingUtilities.convertPoint(horizontalSplitter, p, DTNestingContainer.this);
                nonDivergingPoint.x = p.x;
            }

            DTSplitPane verticalSplitter = (south!=null) ? south : north;
            if (verticalSplitter!=null) {
                p.y = verticalSplitter.getDividerLocation() + verticalSplitter.getDividerSize() / 2;
                nonDivergingPoint.y = SwingUtilities.convertPoint(verticalSplitter, p, DTNestingContainer.this).y;
            }

            // Returned in screen coordinates, as the resizer expects.
            SwingUtilities.convertPointToScreen(nonDivergingPoint, DTNestingContainer.this);
            return nonDivergingPoint;
        }
    }

    /**
     * Blocks focus traversal within DTNestingContainer.
     */
    private class NoTraversalPolicy extends FocusTraversalPolicy {

        public Component getComponentAfter(Container focusCycleRoot, Component aComponent) {
            // Every query returns null, so traversal finds no component inside this focus cycle
            // root.
            return null;
        }

        public Component getComponentBefore(Container focusCycleRoot, Component aComponent) {
            return null;
        }

        public Component getFirstComponent(Container focusCycleRoot) {
            return null;
        }

        public Component getLastComponent(Container focusCycleRoot) {
            return null;
        }

        public Component getDefaultComponent(Container focusCycleRoot) {
            return null;
        }

    }

    /**
     * ControlKeyOverride: this container takes control keys meant for it.
     */
    public boolean wantKey(javax.swing.KeyStroke keyStroke, java.awt.Component component) {
        // Claims every key stroke for every component.
        return true;
    }
}
