package com.mathworks.mwswing;

import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.dnd.MouseDragGestureRecognizer;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.plaf.TreeUI;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.text.Position;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Hybrid JTree that adds on additional functionality.
 *
 * <P>The MJTree adds the following functionality:
 *
 * <OL type=disc>
 * <LI><P>Enabling of selection by
 * right or loose clicking.  <B>setRightSelectionEnabled()</B> controls right clicking,
 * and <B>setLooseSelectionEnabled()</B> controls loose clicking.
 *
 * <LI><P>When right or loose clicking on a row, the clicked row is
 * selected immediately, without waiting for mouse release.  By contrast,
 * if you left click on a selected row of a multiple selection while drag/drop
 * is enabled, no selection change occurs until mouse release.
 *
 * <LI><P>Enabling of drag/drop gesture recognition.  The <b>addMouseListener</b>
 * method is overridden so that installing any MouseListener that is in fact a
 * MouseDragGestureRecognizer enables drag/drop functionality.  The MouseListener
 * installed must be an instance of MouseDragGestureRecognizer, and not simply
 * a MouseListener.
 *
 * <LI><P>Enabling of enhanced navigation functions on KeyEvents.  <B>setFirst-
 * CharacterNavigationEnabled()</B> controls character navigation.
 *
 * <LI><P>A way to control minimum row height based on font size.  The row height
 * is recomputed whenever the font changes.
 *
 * </OL>
 */
public class MJTree
    extends JTree implements CellViewerCustomizer<Integer>
{
    private boolean fRightSelectionEnabled;
    private boolean fLooseSelectionEnabled = true;
    private boolean fFirstCharacterNavigationEnabled = true;
    private boolean fIsProcessingKeyEvent;
    private boolean fIsSelectionLocked;
    private boolean fSelectionAppearanceReflectsFocus = true;
    private int fMinimumRowHeight = 16;

    // Drag/drop suppression.
    protected MouseDragGestureRecognizer fDragRecognizer;
    /**
     * -1 means no press is waiting for its deferred selection change.
     */
    protected int fSuppressedIndex = -1;
    private CellViewerUtils.Context fCellViewerContext;
    private CellViewerCustomizer<Integer> fDefaultCellViewerCustomizer;
    private KeyListener fKeyListener;
    private TreeModelListener fModelSafetyListener;
    private TreeSelectionListener fSelectionSafetyListener;
    private Color fSaveSelectionBackground;
    private Color fSaveSelectionForeground;

    /**
     * One dispatcher serves every MJTree. The static listener tells trees apart by the event's
     * component.
     */
    private static AppearanceFocusDispatcher sAppearanceFocusDispatcher
        = new AppearanceFocusDispatcher();

    static {
        // Registered once per class, not per instance.
        sAppearanceFocusDispatcher.addAppearanceFocusListener(new TreeAppearanceFocusListener());
    }
    
    public MJTree()
    {
        super();
        initialize();
    }

    public MJTree(Hashtable<?, ?> value)
    {
        super(value);
        initialize();
    }

    public MJTree(Object[] value)
    {
        super(value);
        initialize();
    }

    public MJTree(TreeModel newModel)
    {
        super(newModel);
        initialize();
    }

    public MJTree(TreeNode root)
    {
        super(root);
        initialize();
    }

    public MJTree(TreeNode root, boolean asksAllowsChildren)
    {
        super(root, asksAllowsChildren);
        initialize();
    }

    public MJTree(Vector<?> value)
    {
        super(value);
        initialize();
    }

    private void initialize()
    {
        addSelfListeners();
        // Field initializers such as fMinimumRowHeight run only after super() returns, so any row
        // height computed during the superclass constructor saw 0. It is recomputed here with the
        // real minimum.
        updateRowHeight();
    }

    private void addSelfListeners()
    {
        // The CellViewerCustomizer methods below delegate to this default, except
        // constrainViewerToCellHeight.
        fDefaultCellViewerCustomizer = new DefaultTreeCellViewerCustomizer(this);
        LocalMouseListener listener = new LocalMouseListener();
        addMouseListener(listener);
        addMouseMotionListener(listener);
        // This listener is never registered with addKeyListener. processKeyEvent calls it directly
        // so it always runs first.
        fKeyListener = new LocalKeyListener();
        if (fSelectionAppearanceReflectsFocus) {
            addFocusListener(sAppearanceFocusDispatcher);
        }
        if (MJUtilities.threadingChecksEnabled()) {
            fModelSafetyListener = new ModelSafetyListener();
            fSelectionSafetyListener = new SelectionSafetyListener();
            // Both listeners exist only when threading checks are enabled. The setModel and
            // setSelectionModel overrides move them only in that case.
            getModel().addTreeModelListener(fModelSafetyListener);
            getSelectionModel().addTreeSelectionListener(fSelectionSafetyListener);
            addPropertyChangeListener(new PropertySafetyListener(this));
        }
    }

    /**
     * Set whether right mouse button clicks affect selections.
     * <p>
     * If set to true, then right clicks on non-selected elements will
     * select the row, and right clicks on selected elements will
     * leave the selection unchanged.
     * @param enabled true to enable
     */
    public void setRightSelectionEnabled (boolean enabled)
    {
        fRightSelectionEnabled = enabled;
    }
    
    /**
     * Get the state of enabling of right mouse button preprocessing.
     * @return true if enabled
     */
    public boolean isRightSelectionEnabled()
    {
        return fRightSelectionEnabled;
    }
    
    /**
     * Set whether mouse clicks that are not on a row select the closest row.
     * <p>
     * If set to true, then clicks beside a row select the closest row, while
     * clicks below the end of the last row leave the selection unchanged.
     * @param enabled true to enable
     */
    public void setLooseSelectionEnabled (boolean enabled)
    {
        fLooseSelectionEnabled = enabled;
    }

    /**
     * Get the state of the enabling of loose selection, where mouse clicks
     * that are not on a row select the closest row.
     * @return true if enabled
     */
    public boolean isLooseSelectionEnabled()
    {
        return fLooseSelectionEnabled;
    }

    /**
     * Set whether <B>getNextMatch</B> can be called on character KeyEvents.
     * @param enabled true to enable
     */
    public void setFirstCharacterNavigationEnabled(boolean enabled)
    {
        fFirstCharacterNavigationEnabled = enabled;
    }

    /**
     * Get the state of enabling of <B>getNextMatch</B> on character KeyEvents.
     * @return true if enabled
     */
    public boolean isFirstCharacterNavigationEnabled()
    {
        return fFirstCharacterNavigationEnabled;
    }

    /**
     * Set the minimum height of rows in the tree.  The tree's row height is set to the
     * larger of this minimum height and the font height plus two.
     * @param height minimum row height
     */
    public void setMinimumRowHeight(int height)
    {
        fMinimumRowHeight = height;
        updateRowHeight();
    }

    private void updateRowHeight()
    {
        // When changing font sizes, JTree appears to not perform adjustment of row height to
        // compensate for new font height, so the row height is set again here.
        Font f = getFont();
        if (f != null) {
            FontMetrics fm = getFontMetrics(f);
            if (fm != null) {
                // For example, a font height of 14 gives max(16, 16) = 16, and a font height of 18
                // gives 20.
                setRowHeight(Math.max(fMinimumRowHeight, fm.getHeight() + 2));
                return;
            }
        }
        // With no font or no metrics, only the minimum can be applied.
        setRowHeight(fMinimumRowHeight);
    }

    /**
     * Control installation of a cell viewer on the MJTree.
     * @param enabled true to install a cell viewer.  Default is it be off
     */
    public void setCellViewerEnabled(boolean enabled)
    {
        // Installing and uninstalling are both idempotent. Repeated calls with the same value do
        // nothing.
        if (enabled && fCellViewerContext == null)
            fCellViewerContext = CellViewerUtils.installCellViewer(this);
        if (!enabled && fCellViewerContext != null) {
            fCellViewerContext.uninstall();
            fCellViewerContext = null;
        }
    }

    /**
     * Determine whether a cell viewer is installed on the MJTree, or not.
     * @return true if a cell viewer is installed
     */
    public boolean isCellViewerEnabled()
    {
        return fCellViewerContext != null;
    }

    /**
     * Set whether the selection appearance changes as the focus changes,
     * or if it stays the same regardless.
     * @param enabled true for appearance changes according to focus
     */
    public void setSelectionAppearanceReflectsFocus(boolean enabled)
    {
        // The shared dispatcher is added or removed only when the state actually changes, so it is
        // never registered twice and never removed when absent.
        if (enabled && !fSelectionAppearanceReflectsFocus)
            addFocusListener(sAppearanceFocusDispatcher);
        else if (!enabled && fSelectionAppearanceReflectsFocus)
            removeFocusListener(sAppearanceFocusDispatcher);
        fSelectionAppearanceReflectsFocus = enabled;
    }

    /**
     * Determine is the selection appearance is set to change according to the
     * focus, or if it stays the same regardless.  The default behavior is
     * for the selection appearance to change according to the focus.
     * @return true if appearance changes according to focus
     */
    public boolean selectionAppearanceReflectsFocus()
    {
        return fSelectionAppearanceReflectsFocus;
    }

    /**
     * Set font for the MJTree.
     * @param font Font object for rendering components
     */
    public void setFont(Font font)
    {
        super.setFont(font);
        // A null font leaves the row height unchanged.
        if (font != null)
            updateRowHeight();
    }

    public void setModel(TreeModel model)
    {
        if (fModelSafetyListener != null) {
            // The safety listener moves from the old model to the new one before the swap, so the
            // checks always watch the current model. A null model simply drops it.
            if (getModel() != null)
                getModel().removeTreeModelListener(fModelSafetyListener);
            if (model != null)
                model.addTreeModelListener(fModelSafetyListener);
        }
        super.setModel(model);
    }

    public void setSelectionModel(TreeSelectionModel sel)
    {
        if (fSelectionSafetyListener != null) {
            getSelectionModel().removeTreeSelectionListener(fSelectionSafetyListener);
            if (sel != null)
                sel.addTreeSelectionListener(fSelectionSafetyListener);
        }
        super.setSelectionModel(sel);
    }

    /**
     * Processing of key events that handles the keypad expansion keys and
     * the switch for <code>getNextMatch</code>.
     * @param event KeyEvent
     */
    protected void processKeyEvent(KeyEvent event)
    {
        // Deliver the KeyEvent to the local key listener by type.
        switch (event.getID()) {
        case KeyEvent.KEY_TYPED:
            // The local listener sees the event before the superclass dispatches it to registered
            // listeners and key bindings, so a press it consumes never reaches them.
            fKeyListener.keyTyped(event);
            break;
        case KeyEvent.KEY_PRESSED:
            fKeyListener.keyPressed(event);
            break;
        case KeyEvent.KEY_RELEASED:
            fKeyListener.keyReleased(event);
            break;
        default:
            break;
        }
        // If the local key listener has not consumed the KeyEvent then dispatch.
        if (!event.isConsumed()) {
            // The flag is true only while the superclass dispatches the event, which lets
            // getNextMatch tell typed prefix navigation apart from direct calls.
            fIsProcessingKeyEvent = true;
            super.processKeyEvent(event);
            fIsProcessingKeyEvent = false;
        }
    }

    /**
     * Handles the keypad add, subtract and multiply keys for expanding and collapsing nodes.
     */
    private class LocalKeyListener extends KeyAdapter {
        // True if the last key press was consumed.
        private boolean fPressConsumed;

        // Consume the key press if it expanded or collapsed a node, so that the matching
        // typed and released events are consumed as well.
        public void keyPressed(KeyEvent event) {
            int jValue;
            setPressConsumed(false);

            // Get path to selected item.
            TreePath path = getSelectionPath();
            if (path == null)
                return;
            // Process keypad add.
            if (event.getKeyCode() == KeyEvent.VK_ADD) {
                // Expand currently selected path.
                Object comp = path.getLastPathComponent();
                // Only collapsed, non-leaf TreeNode values expand. Nodes of other types are left
                // alone and the key is not consumed.
                if (isCollapsed(path) && (comp instanceof TreeNode) && !((TreeNode)comp).isLeaf()) {
                    expandPath(path);
                    // Scroll the expanded rows into view.
                    if (getScrollsOnExpand()) {
                        jValue = getRowForPath(path);
                        // The range covers the node and its visible descendants, e.g. row 5 with
                        // three visible children gives rows 5 to 8.
                        ensureRowsAreVisible(jValue, jValue +
                                getVisibleNodeCount((TreeNode)comp, path) - 1);
                    }
                    event.consume();
                }
            } // Process keypad subtract.
            else if (event.getKeyCode() == KeyEvent.VK_SUBTRACT ||
                    (event.getKeyChar() == '-' &&
                    event.getKeyLocation() == KeyEvent.KEY_LOCATION_NUMPAD)) {
                if (isExpanded(path)) {
                    collapsePath(path);
                    event.consume();
                }
            } // Process keypad multiply.
            else if (event.getKeyCode() == KeyEvent.VK_MULTIPLY ||
                    (event.getKeyChar() == '*' &&
                     event.getKeyLocation() == KeyEvent.KEY_LOCATION_NUMPAD)) {
                // Expand all nodes.
                Object comp = path.getLastPathComponent();
                if ((comp instanceof TreeNode) && !((TreeNode)comp).isLeaf()) {
                    expandRecursively(path);
                    event.consume();
                }
            }
            // Remember whether the press was consumed.
            setPressConsumed(event.isConsumed());
        }
        public void keyTyped(KeyEvent event) {
            // Consume key typed event if the key press was consumed.
            if (isPressConsumed())
                event.consume();
        }
        public void keyReleased(KeyEvent event) {
            // Consume key released event if the key press was consumed.
            if (isPressConsumed())
                event.consume();
        }
        // Whether the last key press was consumed.
        public boolean isPressConsumed() {
            return fPressConsumed;
        }
        // Update whether the last key press was consumed.
        public void setPressConsumed(boolean state) {
            fPressConsumed = state;
        }
    }

    /**
     * Does nothing if the node has no children.
     * Otherwise, recursively expands all nodes from given path down.
     */
    protected void expandRecursively(TreePath path) {
        int i, c;
        TreeModel model = getModel();
        Object node = path.getLastPathComponent();
        // Get number of children.
        c = model.getChildCount(node);
        // If no children - terminate recursion.
        if (c == 0)
            return;
        // Expand path.
        expandPath(path);
        // Recursively process children.
        for (i = 0; i < c; i++)
            expandRecursively(path.pathByAddingChild(model.getChild(node, i)));
    }
   
    @Override
    public TreePath getNextMatch(String prefix,
                         int startRow,
                         Position.Bias bias)
    {
        // Disabling first-character navigation blocks only calls made during key processing.
        // Direct calls from code still search normally.
        if (!fFirstCharacterNavigationEnabled && fIsProcessingKeyEvent)
            return null;

        return super.getNextMatch(prefix, startRow, bias);
    }

    // Easy enough to trap drag gesture recognizer at the MouseListener level.
    /**
     * Adds a mouse listener, remembering it if it is a drag gesture recognizer.
     * @param listener mouse listener
     */
    public void addMouseListener(MouseListener listener)
    {
        super.addMouseListener(listener);
        // Only the most recently added recognizer is remembered.
        if (listener instanceof MouseDragGestureRecognizer)
            fDragRecognizer = (MouseDragGestureRecognizer)listener;
    }

    /**
     * Removes a mouse listener, forgetting it if it is the drag gesture recognizer.
     * @param listener mouse listener
     */
    public void removeMouseListener(MouseListener listener)
    {
        super.removeMouseListener(listener);
        // Dropping the recognizer also discards any pending suppressed row, so a later release
        // applies no deferred change.
        if (listener == fDragRecognizer) {
            fDragRecognizer = null;
            fSuppressedIndex = -1;
        }
    }

    /**
     * Private variant of MouseEvent processing
     * @param event mouse event
     */
    protected void processMouseEvent(MouseEvent event)
    {
        processMouseEventImpl(event);
    }

    /**
     * Implementation of MouseEvent processing
     * @param event mouse event
     */
    public final void processMouseEventImpl(MouseEvent event)
    {
        if (fCellViewerContext != null)
            event = fCellViewerContext.adjustMouseEvent(event);
        // Drag/drop suppression.
        // Intercept mouse pressed.
        if (fDragRecognizer != null) {
            int id = event.getID();
            // The index is -1 when the point is off every row. isRowSelected(-1) is false, so such
            // a press is never suppressed.
            int index = getRowForLocation(event.getX(), event.getY());
            // Only suppress if something is selected.
            if (id == MouseEvent.MOUSE_PRESSED) {
                // Suppress only for left button presses.
                if ((event.getModifiers() & InputEvent.BUTTON1_MASK) != 0
                          // Never suppress single selection mode.
                          && getSelectionModel().getSelectionMode() != TreeSelectionModel.SINGLE_TREE_SELECTION
                          && !isSelectionEmpty()
                          // Knock out one-selected case.
                          && (getSelectionRows().length) > 1
                          // Suppress if pressed index is already selected.
                          && isRowSelected(index)) {
                    // Locking here makes every selection mutator below a no-op while the
                    // superclass handles this press, so pressing an already selected row of a
                    // multi-selection keeps the whole selection intact for a drag instead of
                    // collapsing it to the pressed row.
                    fIsSelectionLocked = true;
                    // Remembers the pressed row so the deferred selection change can be applied on
                    // release; -1 means nothing is pending.
                    fSuppressedIndex = index;
                } else
                    fSuppressedIndex = -1;
            } // Intercept mouse released.
            else if (id == MouseEvent.MOUSE_RELEASED) {
                if (fSuppressedIndex != -1) {
                    // The press was suppressed, so the selection change is applied now, against
                    // the row that was pressed. How it changes depends on the release event and on
                    // whether the row under the release point is selected.
                    MultiSelectionEventType.getMouseReleasedSelectionType(event, isRowSelected(index)).performOnTree(this, fSuppressedIndex);
                    fSuppressedIndex = -1;
                }
            }
        }

        // Mac Jtree improvement.
        if (PlatformInfo.isMacintosh() &&
                event.isPopupTrigger() &&
                SwingUtilities.isLeftMouseButton(event) &&
                !event.isShiftDown() &&
                // Never suppress single selection mode.
                getSelectionModel().getSelectionMode() != TreeSelectionModel.SINGLE_TREE_SELECTION) {
            // Set isSelectionLocked.
            int index = getRowForLocation(event.getX(), event.getY());
            // On the Mac, a left-button popup trigger on a row that is already selected keeps the
            // current selection, so the popup acts on all selected rows. A row of -1 or an
            // unselected row leaves the selection unlocked.
            fIsSelectionLocked = index != -1 && isRowSelected(index);
        }
        // Standard.
        super.processMouseEvent(event);
        // Reset.
        fIsSelectionLocked = false;
    }
        
    void extendSelection(TreePath path)
    {
        TreePath lastPath = getAnchorSelectionPath();
        int min;
        if (lastPath == null)
            min = -1;
        else
            min = getRowForPath(lastPath);

        int max = getRowForPath(path);
        if (min == -1)
            setSelectionRow(max);
        else {
            if (min < max)
                setSelectionInterval(min, max);
            else
                setSelectionInterval(max, min);
            // setSelectionInterval resets anchor and lead, so both are reapplied. An anchor that
            // is not visible has row -1 and is treated like no anchor.
            setAnchorSelectionPath(lastPath);
            setLeadSelectionPath(path);
        }
    }

    /**
     * Private variant of MouseMotionEvent processing.  The event is passed
     * to the installed gesture recognizer if:<p>
     * 1) The event is a mouse drag<br>
     * 2) The left mouse button is down<br>
     * 3) A non-null drag gesture recognizer is installed<p>
     * Otherwise the event is processed normally.
     * @param event MouseEvent to processed.
     */
    protected void processMouseMotionEvent(MouseEvent event)
    {
        // Left-button drags go only to the recognizer while one is installed, so the standard
        // handling never sees them and cannot change the selection during a drag.
        if (fDragRecognizer != null && event.getID() == MouseEvent.MOUSE_DRAGGED &&
                SwingUtilities.isLeftMouseButton(event))
            fDragRecognizer.mouseDragged(event);
        else
            super.processMouseMotionEvent(event);
    }

    /**
     * MouseInputAdapter used to affect enhanced selection behavior, via convenience methods of JTree.  Note that the standard
     * Java JTree will not set selection bindings on mouse pressed event if the the tree is not enabled, so this is replicated
     * here.  Something as simple as sampling isEnabled() on each mouse press event is less intrusive than explicitly gating the
     * contents of the mousePressed method, with it's imbedded return for the enhanced right mouse case.
     */
    private class LocalMouseListener extends MouseInputAdapter
    {
        public void mousePressed(MouseEvent event)
        {
            // Standard.
            if (!isEnabled()) 
                return;

            boolean isRight = MJUtilities.isRightMouseButton(event);
            boolean isMiddle = SwingUtilities.isMiddleMouseButton(event);
            // Middle mouse button disabled.
            if (((!fRightSelectionEnabled && isRight) || isMiddle) ||
                // Both right and loose selection disabled.
                (!fLooseSelectionEnabled && !fRightSelectionEnabled))
                return;
            int x = event.getX(), y = event.getY();
            int jValue = getRowForLocation(x, y);
            // Non-right clicks directly on a row are left to the standard handling.
            if (jValue != -1 && !isRight)
                return;
            else if (jValue == -1 && fLooseSelectionEnabled) {
                jValue = getClosestRowForLocation(x, y);
                // The closest row to a click below the whole tree is the last row. A click below
                // its bottom edge selects nothing, e.g. bounds.y 80 with height 16 ignores any y
                // above 96.
                if (jValue != -1 && jValue == getRowCount() - 1) {
					Rectangle bounds = getRowBounds(jValue);
					if (y > bounds.y + bounds.height)
						jValue = -1;
                }
                if (jValue != -1) {
                    TreePath path = getPathForRow(jValue);
                    if (!getModel().isLeaf(path.getLastPathComponent())) {
                        // Check child indentation.
						int leftBounds = 16;
						int indent = 20;
						Rectangle b = getRowBounds(jValue);
						TreeUI ui = getUI();
						if (ui instanceof BasicTreeUI) {
							BasicTreeUI basicUI = (BasicTreeUI)ui;
							leftBounds = basicUI.getExpandedIcon().getIconWidth();
							indent = basicUI.getRightChildIndent() + 2;
						}
		
					    if (x < b.x) {
							// The expand handle occupies [b.x - indent, b.x - indent +
							// leftBounds]. With b.x 40, indent 20 and an icon width of 16, clicks
							// at x 20 to 36 are left to the toggle.
							int tooFarLeft = (b.x - indent);
					        // If the user clicked on the + box, leave it to the expansion handling.
					        if (x >= tooFarLeft && x <= (tooFarLeft + leftBounds)) {
                            return;
							}
						}
	                }
                }
            }
            if (jValue == -1)
                return;

            // A right click on a selected row keeps a multi-selection, e.g. for a popup menu
            // acting on it.
            if (fRightSelectionEnabled && isRight && isRowSelected(jValue))
                return;

            if(event.isControlDown()) {
                if(isRowSelected(jValue))
                    removeSelectionInterval(jValue, jValue);
                else
                    addSelectionInterval(jValue, jValue);
                TreePath mouseIndex = getPathForRow(jValue);
                setAnchorSelectionPath(mouseIndex);
                setLeadSelectionPath(mouseIndex);
            } else if(event.isShiftDown()) {
                TreePath anchorPath = getAnchorSelectionPath();
                if (anchorPath == null ||
                    getSelectionModel().getSelectionMode() == TreeSelectionModel.SINGLE_TREE_SELECTION) {
                    // When the row is already the only selection, nothing is set, which avoids a
                    // redundant selection event.
                    if (!isRowSelected(jValue) || getSelectionCount() > 1)
                        setSelectionInterval(jValue, jValue);
                } else {
                    int min = getRowForPath(anchorPath);
                    if(min < jValue)
                        setSelectionInterval(min, jValue);
                    else
                        setSelectionInterval(jValue, min);
                    // setSelectionInterval moves the anchor, so the original anchor is restored to
                    // keep later shift-clicks extending from it.
                    setAnchorSelectionPath(anchorPath);
                }
                setLeadSelectionPath(getPathForRow(jValue));
            } else {
                if (!isRowSelected(jValue) || getSelectionCount() > 1)
                    setSelectionInterval(jValue, jValue);
            }
        }
    }

    public Component getCellPainter(Integer row)
    {
        return fDefaultCellViewerCustomizer.getCellPainter(row);
    }
    public Dimension getCellViewerOffset(Integer row)
    {
        return fDefaultCellViewerCustomizer.getCellViewerOffset(row);
    }
    public boolean shouldShowCellViewer(Integer row)
    {
        return fDefaultCellViewerCustomizer.shouldShowCellViewer(row);
    }
    /**
     * The viewer is always kept within the height of its cell.
     */
    public boolean constrainViewerToCellHeight()
    {
        return true;
    }
    /**
     * Each check asserts the event thread only while the tree is showing, so a model may be built
     * or changed elsewhere before the tree is displayed.
     */
    private class ModelSafetyListener implements TreeModelListener
    {
        public void treeNodesChanged(TreeModelEvent e)
        {
            if (isShowing())
                MJUtilities.assertIsEventThread();
        }

        public void treeNodesInserted(TreeModelEvent e)
        {
            if (isShowing())
                MJUtilities.assertIsEventThread();
        }

        public void treeNodesRemoved(TreeModelEvent e)
        {
            if (isShowing())
                MJUtilities.assertIsEventThread();
        }

        public void treeStructureChanged(TreeModelEvent e)
        {
            if (isShowing())
                MJUtilities.assertIsEventThread();
        }
    }

    private class SelectionSafetyListener implements TreeSelectionListener
    {
        public void valueChanged(TreeSelectionEvent e)
        {
            if (isShowing())
                MJUtilities.assertIsEventThread();            
        }
    }

    /**
     * Method to show an interval of rows in the tree, by scrolling if needed.
     * The logic here is very similar to that in the JTree method scrollPathToVisible.
     * @param firstRow First row of interval to be scrolled to.
     * @param lastRow Last row of interval to be scrolled to.
     * @see javax.swing.JTree#scrollPathToVisible
     */
    private void ensureRowsAreVisible(int firstRow, int lastRow)
    {
        // Invalid intervals are ignored.
        if (firstRow >= 0 && lastRow < getRowCount()) {
            // A single row is scrolled to directly. A null bounds, e.g. for a row that is not
            // shown, scrolls nothing.
            if (firstRow == lastRow) {
                Rectangle nodeBounds = getPathBounds(getPathForRow(firstRow));
                if (nodeBounds != null)
                    scrollRectToVisible(nodeBounds);
            } else {
                Rectangle firstNodeBounds = getPathBounds(getPathForRow(firstRow));
                Rectangle visRect = getVisibleRect();
                Rectangle nodeBounds = firstNodeBounds;
                int firstNodeTopYValue = firstNodeBounds.y;
                // The targetted visible rectangle bottom is needed.
                int visibleRectBottomY = firstNodeTopYValue + visRect.height;
                // Find the last row that still fits below the first row in the visible height.
                for (int i = firstRow + 1; i <= lastRow; i++) {
                    nodeBounds = getPathBounds(getPathForRow(i));
                    if ((nodeBounds.y + nodeBounds.height) > visibleRectBottomY)
                        // Truncate iteration at violation.
                        i = lastRow;
                }
                // nodeBounds is the last (i.e. bottom) bounding rectangle.
                // Instead of scrolling to last, which could scroll below the firstRow, we scroll to the
                // rectangle spanning from the top of firstNodeBounds to the bottom of nodeBounds.
                scrollRectToVisible(new Rectangle(visRect.x, firstNodeTopYValue, 1,
                        (nodeBounds.y + nodeBounds.height) - firstNodeTopYValue));
            }
        }
    }

    /**
     * Determine the number of visible nodes (for all purposes, rows) from the given node and path.
     * Method is called recursively.
     * @param node Base node for determining number of visible children.
     * @param path Base tree path for determining number of visible children.
     */
    private int getVisibleNodeCount(TreeNode node, TreePath path)
    {
        // Base node itself is visible, so starts at 1.
        if (!isExpanded(path))
            return 1;
        int i, count = 1, children = node.getChildCount();
        for (i = 0; i != children; i++)
            count += getVisibleNodeCount(node.getChildAt(i), path.pathByAddingChild(node.getChildAt(i)));
        return count;
    }

	/**
	 * All selection mutators below ignore calls while fIsSelectionLocked is set. That flag is only
	 * set inside processMouseEventImpl and is cleared before that method returns.
	 */
	@Override
    public void addSelectionInterval(int index0, int index1) {
        if (!fIsSelectionLocked)
            super.addSelectionInterval(index0, index1);
    }
    
	@Override
    public void addSelectionPath(TreePath path) {
        if (!fIsSelectionLocked)
            super.addSelectionPath(path);
    }

	@Override
    public void addSelectionPaths(TreePath[] paths) {
        if (!fIsSelectionLocked)
            super.addSelectionPaths(paths);
    }
    
	@Override
    public void addSelectionRow(int row) {
        if (!fIsSelectionLocked)
            super.addSelectionRow(row);
    }

	@Override
    public void addSelectionRows(int[] rows) {
        if (!fIsSelectionLocked)
            super.addSelectionRows(rows);
    }

	@Override
    public void clearSelection() {
        if (!fIsSelectionLocked)
            super.clearSelection();
    }

	@Override
    public void removeSelectionInterval(int index0, int index1) {
        if (!fIsSelectionLocked)
            super.removeSelectionInterval(index0, index1);
    }

	@Override
    public void removeSelectionPath(TreePath path) {
        if (!fIsSelectionLocked)
            super.removeSelectionPath(path);
    }

	@Override
    public void removeSelectionPaths(TreePath[] paths) {
        if (!fIsSelectionLocked)
            super.removeSelectionPaths(paths);
    }

	@Override
    public void removeSelectionRow(int row) {
        if (!fIsSelectionLocked)
            super.removeSelectionRow(row);
    }

	@Override
    public void removeSelectionRows(int[] rows) {
        if (!fIsSelectionLocked)
            super.removeSelectionRows(rows);
    }

	@Override
    public void setAnchorSelectionPath(TreePath newPath) {
        if (!fIsSelectionLocked)
            super.setAnchorSelectionPath(newPath);
    }

	@Override
    public void setLeadSelectionPath(TreePath newPath) {
        if (!fIsSelectionLocked)
            super.setLeadSelectionPath(newPath);
    }
    
	@Override
    public void setSelectionInterval(int index0, int index1) {
        if (!fIsSelectionLocked)
            super.setSelectionInterval(index0, index1);
    }

	@Override
    public void setSelectionPath(TreePath path) {
        if (!fIsSelectionLocked)
            super.setSelectionPath(path);
    }

	@Override
    public void setSelectionPaths(TreePath[] paths) {
        if (!fIsSelectionLocked)
            super.setSelectionPaths(paths);
    }

	@Override
    public void setSelectionRow(int row) {
        if (!fIsSelectionLocked)
            super.setSelectionRow(row);
    }

	@Override
    public void setSelectionRows(int[] rows) {
        if (!fIsSelectionLocked)
            super.setSelectionRows(rows);
    }

    /**
     * On focus loss, the renderer's selection colors are saved on the tree and replaced by the
     * unfocused ones. On focus gain they are put back. Both branches act only when the renderer is
     * a DefaultTreeCellRenderer.
     */
    static class TreeAppearanceFocusListener implements AppearanceFocusListener {
        public void appearanceFocusLost(AppearanceFocusEvent fe) {
            if (fe.getComponent() instanceof MJTree) {
                MJTree tree = (MJTree)fe.getComponent();
                if (tree.fSaveSelectionBackground != null) return;
                Color bgSelect = null, fgSelect = null;
                Color lostBgSelect = ColorUtils.getUnfocusedSelectionBackgroundColor(tree);
                Color lostFgSelect = ColorUtils.getUnfocusedSelectionForegroundColor(tree);
                if (tree.getCellRenderer() instanceof DefaultTreeCellRenderer) {
                    DefaultTreeCellRenderer cellRenderer = (DefaultTreeCellRenderer)
                        tree.getCellRenderer();
                    bgSelect = cellRenderer.getBackgroundSelectionColor();
                    fgSelect = cellRenderer.getTextSelectionColor();
                    cellRenderer.setBackgroundSelectionColor(lostBgSelect);
                    cellRenderer.setTextSelectionColor(lostFgSelect);
                    tree.repaint();
                }
                // If the renderer is not a DefaultTreeCellRenderer, null is saved, and a later
                // gain then restores nothing.
                tree.fSaveSelectionBackground = bgSelect;
                tree.fSaveSelectionForeground = fgSelect;
            }
        }
        public void appearanceFocusGained(AppearanceFocusEvent fe) {
            if (fe.getComponent() instanceof MJTree) {
                MJTree tree = (MJTree)fe.getComponent();
                // Restore.
                Color bgSelect = tree.fSaveSelectionBackground;
                Color fgSelect = tree.fSaveSelectionForeground;
                if (tree.getCellRenderer() instanceof DefaultTreeCellRenderer) {
                    DefaultTreeCellRenderer cellRenderer = (DefaultTreeCellRenderer)
                        tree.getCellRenderer();
                    if (bgSelect != null)
                        cellRenderer.setBackgroundSelectionColor(bgSelect);
                    if (fgSelect != null)
                        cellRenderer.setTextSelectionColor(fgSelect);
                    tree.repaint();
                }
                // Clearing the saved colors keeps a repeated gain from reapplying stale colors.
                tree.fSaveSelectionBackground = null;
                tree.fSaveSelectionForeground = null;
            }
        }
    }
}
