package com.mathworks.mwswing;

import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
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

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.SwingConstants;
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
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * <code>MJTree</code> is a subclass of <code>JTree</code> that adds additional
 * selection functionality to the <code>JTree</code> class.
 */
public class MJTree extends JTree implements CellPainterProvider, Antialiasable
{
    /** @exclude */
    public interface AppearanceFocusReflector {
        public void setBackgroundSelectionColor(Color aColor);
        
        public Color getBackgroundSelectionColor();
        
        public void setTextSelectionColor(Color aColor);
        
        public Color getTextSelectionColor();
    }

    protected boolean fRightSelectionEnabled;
    protected boolean fLooseSelectionEnabled = true;
    private boolean fFirstCharacterNavigationEnabled = true;
    private boolean fIsProcessingKeyEvent;
    private boolean fIsSelectionLocked;
    private boolean fIsCellViewerEnabled;
    private boolean fSelectionAppearanceReflectsFocus = true;
    protected MouseDragGestureRecognizer fDragRecognizer;
    /**
     * -1 means no press is waiting for its release to apply a selection change.
     */
    protected int fSuppressedIndex = -1;
    protected CellViewer fCellViewer;
    /**
     * -1 means the pointer is over no row for the cell viewer.
     */
    protected int fViewerRow = -1;
    private KeyListener fKeyListener;
    private TreeModelListener fModelChangeListener;
    private TreeModelListener fModelSafetyListener;
    private TreeSelectionListener fSelectionSafetyListener;
    private Color fSaveSelectionBackground, fSaveSelectionForeground;
    private boolean fAntialiased;
    
    public MJTree()
    {
        super();
        initialize();
    }
    
    public MJTree(Hashtable value)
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
    
    public MJTree (Vector value)
    {
        super(value);
        initialize();
    }
    
    private void initialize()
    {
        addSelfListeners();
    }
    
    /** 
     * Turns on text anti-aliasing for this component if the argument is 
     * <code>true</code>.
     * @param aa The new anti-aliasing setting
     */
    public void setAntialiased(boolean aa)
    {
        // Repainting happens only when the setting actually changes.
        if(fAntialiased != aa) {
            fAntialiased = aa;
            repaint();
        }
    }
    
    /** 
     * Returns the anti-aliasing setting for this component.
     * @return Whether this component is anti-aliased
     */
    public boolean isAntialiased()
    {
        return fAntialiased;
    }

    /** @exclude */
    public void paint(Graphics g)
    {
        // Anti-aliasing is switched on only for this paint and switched off afterwards. A Graphics
        // that already had it on is passed through unchanged.
        if(fAntialiased && !GraphicsUtils.isTextAntialiased((Graphics2D)g)) {
            GraphicsUtils.setTextAntialiased((Graphics2D)g, true);
            super.paint(g);
            GraphicsUtils.setTextAntialiased((Graphics2D)g, false);
        }
        else {
            super.paint(g);
        }
    }
    
    private void addSelfListeners()
    {
        LocalMouseListener lml = new LocalMouseListener();
        this.addMouseListener(lml);
        this.addMouseMotionListener(lml);
        fKeyListener = new LocalKeyListener();
        // The default of true means every tree registers with the shared dispatcher at
        // construction.
        if (fSelectionAppearanceReflectsFocus)
            addFocusListener(sAppearanceFocusDispatcher);
        fModelChangeListener = new ModelChangeListener();
        this.getModel().addTreeModelListener(fModelChangeListener);
        // Safety listeners exist only when threading checks are enabled. They assert the event
        // thread for model, selection and property changes, but only while the tree is showing.
        if(MJUtilities.threadingChecksEnabled()){
            fModelSafetyListener = new ModelSafetyListener();
            fSelectionSafetyListener = new SelectionSafetyListener();
            this.getModel().addTreeModelListener(fModelSafetyListener);
            this.getSelectionModel().addTreeSelectionListener(fSelectionSafetyListener);
            this.addPropertyChangeListener(new PropertySafetyListener(this));
        }
    }
    
    /** @exclude */
    public void setRightSelectionEnabled(boolean enabled)
    {
        fRightSelectionEnabled = enabled;
    }
    
    /** @exclude */
    public boolean isRightSelectionEnabled()
    {
        return fRightSelectionEnabled;
    }
    
    /** @exclude */
    public void setLooseSelectionEnabled(boolean enabled)
    {
        fLooseSelectionEnabled = enabled;
    }
    
    /** @exclude */
    public boolean isLooseSelectionEnabled()
    {
        return fLooseSelectionEnabled;
    }

    /**
     * Specifies whether selections can be made by first-character
     * navigation from the keyboard.  Other methods of making selections, such
     * as the mouse, are unaffected by the enabled state of first-character
     * navigation.
     *
     * <p>By default, first-character navigation is enabled.
     *
     * @param enable either <code>true</code> to enable first-character
     * navigation or <code>false</code> to disable it
     * @see #isFirstCharacterNavigationEnabled
     * @see #getNextMatch
     */
    public void setFirstCharacterNavigationEnabled(boolean enable)
    {
        fFirstCharacterNavigationEnabled = enable;
    }

    /**
     * Returns whether selections can be made based on first-character
     * navigation.
     *
     * @return <code>true</code> if selections can be made based on
     * first-character navigation
     * @see #setFirstCharacterNavigationEnabled
     * @see #getNextMatch
     */
    public boolean isFirstCharacterNavigationEnabled()
    {
        return fFirstCharacterNavigationEnabled;
    }

    /**
     * Enables or disables cell viewers for this tree.  A cell viewer shows the
     * cell under the mouse pointer when it should be shown, as decided by
     * <code>shouldShowCellViewer</code>.
     *
     * @param enabled <code>true</code> to enable cell viewers
     * @see #isCellViewerEnabled
     */	
    public void setCellViewerEnabled(boolean enabled)
    {
        if (enabled == fIsCellViewerEnabled)
            return;

        if (enabled && fCellViewer == null)
            fCellViewer = CellViewer.getInstance();
        // Disabling cancels a pending show or hides a viewer belonging to this tree. The shared
        // viewer instance stays referenced afterwards.
        if (!enabled && fCellViewer != null) {
            if (fCellViewer.isShowPending(this))
                fCellViewer.cancelShow();
            else if (fCellViewer.isShowing(this))
                fCellViewer.hide();
        }
        fIsCellViewerEnabled = enabled;
    }

    /**
     * Returns whether cell viewers are enabled for this tree.
     *
     * @return <code>true</code> if cell viewers are enabled
     * @see #setCellViewerEnabled
     */
    public boolean isCellViewerEnabled()
    {
        return fIsCellViewerEnabled;
    }

    /**
     * Sets whether to vary the selection appearance based on the focused
     * state of the tree.  While the tree is unfocused, the secondary selection
     * colors are used by a cell renderer that is a
     * <code>DefaultTreeCellRenderer</code> or implements
     * <code>AppearanceFocusReflector</code>.
     *
     * @param reflect whether to vary the selection appearance based on the
     * focused state of the component
     * @see #selectionAppearanceReflectsFocus
     */
    public void setSelectionAppearanceReflectsFocus(boolean reflect)
    {
        // The shared focus dispatcher is added or removed only on a real change, so it is never
        // registered twice.
        if ((reflect) && (!fSelectionAppearanceReflectsFocus))
            addFocusListener(sAppearanceFocusDispatcher);
        else if ((!reflect) && (fSelectionAppearanceReflectsFocus))
            removeFocusListener(sAppearanceFocusDispatcher);
        fSelectionAppearanceReflectsFocus = reflect;
    }

    /**
     * Returns whether to vary the selection appearance based on focused state.
     *
     * @return whether to vary the selection appearance based on the focused
     * state of the component
     * @see #setSelectionAppearanceReflectsFocus
     */
    public boolean selectionAppearanceReflectsFocus()
    {
        return fSelectionAppearanceReflectsFocus;
    }

    /** @exclude */
    public void setModel(TreeModel newModel)
    {
        if (fModelChangeListener != null) {
            // Listeners move from the old model to the new one before super.setModel, while
            // getModel still returns the old model. The null check on the listener fields is
            // needed because the JTree constructors call setModel before initialize has created
            // them. A null new model only detaches them, and a null old model has none to detach.
            if (getModel() != null)
                getModel().removeTreeModelListener(fModelChangeListener);
            if (newModel != null)
                newModel.addTreeModelListener(fModelChangeListener);
        }
        if (fModelSafetyListener != null) {
            if (getModel() != null)
                getModel().removeTreeModelListener(fModelSafetyListener);
            if (newModel != null)
                newModel.addTreeModelListener(fModelSafetyListener);
        }
        super.setModel(newModel);
    }

    /** @exclude */
    public void setSelectionModel(TreeSelectionModel newModel)
    {
        if (fSelectionSafetyListener != null) {
            getSelectionModel().removeTreeSelectionListener(fSelectionSafetyListener);
            if (newModel != null)
                newModel.addTreeSelectionListener(fSelectionSafetyListener);
        }
        super.setSelectionModel(newModel);
    }

    /** @exclude */
    protected void processKeyEvent(KeyEvent e)
    {
        switch(e.getID()) {
        case KeyEvent.KEY_TYPED:
            fKeyListener.keyTyped(e);
            break;
        case KeyEvent.KEY_PRESSED:
            fKeyListener.keyPressed(e);
            break;
        case KeyEvent.KEY_RELEASED:
            fKeyListener.keyReleased(e);
            break;
        }
        // A consumed event skips super.processKeyEvent entirely, so neither other key listeners
        // nor key bindings see it. The flag lets getNextMatch tell keyboard-driven searches from
        // programmatic calls.
        if (!e.isConsumed()) {
            fIsProcessingKeyEvent = true;
            super.processKeyEvent(e);
            fIsProcessingKeyEvent = false;
        }
    }

    /** @exclude */
    public TreePath getNextMatch(String prefix, int startingRow,
        Position.Bias bias)
    {
        // Disabling first-character navigation only blocks searches made during key processing.
        // Direct calls still search normally.
        if (fFirstCharacterNavigationEnabled || !fIsProcessingKeyEvent)
            return super.getNextMatch(prefix, startingRow, bias);
        else
            return null;
    }

    /**
     * Adds a mouse listener to this tree.  If the specified listener is a
     * <code>MouseDragGestureRecognizer</code>, it becomes the drag gesture
     * recognizer used by this tree's mouse event handling.
     *
     * @param listener the listener to add
     * @see java.awt.dnd.MouseDragGestureRecognizer
     */
    public void addMouseListener(MouseListener listener)
    {
        super.addMouseListener(listener);
        if (listener instanceof MouseDragGestureRecognizer)
            fDragRecognizer = (MouseDragGestureRecognizer) listener;
    }

    /**
     * Removes a mouse listener from this tree.  If the listener is the drag
     * gesture recognizer used by this tree, it is no longer used.
     *
     * @param listener the listener to remove
     */
    public void removeMouseListener(MouseListener listener)
    {
        super.removeMouseListener(listener);
        if (listener == fDragRecognizer) {
            fDragRecognizer = null;
            // Dropping the recognizer also drops any pending release action.
            fSuppressedIndex = -1;
        }
    }

    /** @exclude */
    protected void processMouseEvent(MouseEvent e)
    {
        // Whenever cell viewers are enabled, fCellViewer is non-null, because setCellViewerEnabled
        // creates it before setting the flag.
        if (fIsCellViewerEnabled && fCellViewer.wasJustClicked(this) &&
            (e.getID() == MouseEvent.MOUSE_PRESSED || e.getID() == 
             MouseEvent.MOUSE_RELEASED || e.getID() == 
             MouseEvent.MOUSE_CLICKED))
        {
            // When the cell viewer reports it was just clicked, press, release and click events
            // are rebuilt with a click count one higher. The default handling then treats the
            // earlier click on the viewer as part of this click sequence.
            e = new MouseEvent(e.getComponent(), e.getID(), e.getWhen(),
                e.getModifiers(), e.getX(), e.getY(), e.getClickCount() + 1,
                e.isPopupTrigger(), e.getButton());
        }

        // A left press on a selected row of a multiple selection is passed
        // only to the drag gesture recognizer, so that the selection survives
        // a drag.  The selection change for that row is applied on release.

        if (fDragRecognizer != null) {
            int id = e.getID();
            if (id == MouseEvent.MOUSE_PRESSED) {
                int index = getRowForLocation(e.getX(), e.getY());
                // isSelectionEmpty is checked before getSelectionRows so the rows array is never
                // read for an empty selection. A press off any row gives index -1, and
                // isRowSelected(-1) is false, so that press is not suppressed.
                if ((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0 &&
                    getSelectionModel().getSelectionMode() != TreeSelectionModel.SINGLE_TREE_SELECTION &&
                    !isSelectionEmpty() &&
                    getSelectionRows().length > 1 &&
                    isRowSelected(index))
                {
                    // Only indicate a drag gesture if some row other than
                    // this one is currently selected.
                    fDragRecognizer.mousePressed(e);
                    fSuppressedIndex = index;
                    // Returning here skips both super.processMouseEvent and the Mac lock below.
                    // Neither the default handling nor other mouse listeners see this press, so
                    // the multiple selection stays intact for a drag.
                    return;
                }
                // Any other press clears the pending row, so a later release never acts on a stale
                // row.
                fSuppressedIndex = -1;
            } else if (id == MouseEvent.MOUSE_RELEASED) {
                // The selection change held back at press time is applied on release. Control
                // removes the row, Shift extends from the anchor, and otherwise the row becomes
                // the only selection. The release itself still reaches the default handling below.
                if (fSuppressedIndex != -1) {
                    if (e.isControlDown() && isRowSelected(fSuppressedIndex))
                        removeSelectionInterval(fSuppressedIndex, fSuppressedIndex);
                    else if (e.isShiftDown())
                        extendSelection(getPathForRow(fSuppressedIndex));
                    else
                        setSelectionInterval(fSuppressedIndex, fSuppressedIndex);
                    fSuppressedIndex = -1;
                }
            }
        }

        // On the Mac a left-button popup trigger on a selected row must not
        // change the selection, so the selection is locked until the default
        // processing is done.

        if (PlatformInfo.isMacintosh() && e.isPopupTrigger() &&
            SwingUtilities.isLeftMouseButton(e) && !e.isShiftDown() &&
            getSelectionModel().getSelectionMode() != TreeSelectionModel.
                SINGLE_TREE_SELECTION)
        {
            int index = getRowForLocation(e.getX(), e.getY());
            // The lock holds only for the super.processMouseEvent call and is cleared right after
            // it. While it is set, every selection-changing override at the end of this class does
            // nothing.
            fIsSelectionLocked = index != -1 && isRowSelected(index);
        }
        super.processMouseEvent(e);
        fIsSelectionLocked = false;
    }

    void extendSelection(TreePath path)
    {
        TreePath anchor = getAnchorSelectionPath();
        int anchorIndex = (anchor == null ? -1 : getRowForPath(anchor));
        int index = getRowForPath(path);
        // With no anchor, or an anchor row that is not visible, only the given row is selected.
        if (anchorIndex == -1)
            setSelectionRow(index);
        else {
            if (anchorIndex < index)
                setSelectionInterval(anchorIndex, index);
            else
                setSelectionInterval(index, anchorIndex);
            // Anchor and lead are set explicitly after the interval: the anchor stays where it was
            // and the lead is the released row.
            setAnchorSelectionPath(anchor);
            setLeadSelectionPath(path);
        }
    }

    /** @exclude */
    protected void processMouseMotionEvent(MouseEvent e)
    {
        if (fDragRecognizer != null && e.getID() ==
            MouseEvent.MOUSE_DRAGGED && SwingUtilities.isLeftMouseButton(e))
        {
            fDragRecognizer.mouseDragged(e);
        } else {
            super.processMouseMotionEvent(e);
        }
    }

    /** @exclude */
    private class LocalMouseListener extends MouseInputAdapter
    {
        Point fLastMousePoint;

        public void mousePressed(MouseEvent e)
        {
            // Any press cancels a pending viewer show, even on a disabled tree.
            if (fIsCellViewerEnabled && fCellViewer.isShowPending())
                fCellViewer.cancelShow();
            if (!isEnabled())
                return;
            boolean isRight = SwingUtilities.isRightMouseButton(e);
            boolean isMiddle = SwingUtilities.isMiddleMouseButton(e);
            // This reads as (right button without right selection) or any middle button. Middle
            // presses never change the selection here.
            if (!fRightSelectionEnabled && isRight || isMiddle)
                return;
            if (!fLooseSelectionEnabled && !fRightSelectionEnabled)
                return;
            int x = e.getX();
            int y = e.getY();
            int index = getRowForLocation(x, y);
            // Non-right presses on a row are left to the default handling.
            if (index != -1 && !isRight)
                return;
            if (index == -1 && fLooseSelectionEnabled) {
                index = getClosestRowForLocation(x, y);
                // With loose selection, a press beside the rows selects the closest row. A press
                // below the bottom of the last row selects nothing.
                if (index != -1 && index == getRowCount() - 1) {
                    Rectangle bounds = getRowBounds(index);
                    if (y > bounds.y + bounds.height)
                        index = -1;
                }
                if (index != -1) {
                    TreePath path = getPathForRow(index);
                    if (!getModel().isLeaf(path.getLastPathComponent())) {
                        Rectangle bounds = getRowBounds(index);
                        // For an expandable row, a press left of the cell inside the expand-handle
                        // zone is left to the UI. Without BasicTreeUI, the defaults 16 and 20
                        // apply. For example, bounds.x=40 gives a zone from x=20 to x=36.
                        if (x < bounds.x) {
                            // A press on the expand handle is left to the UI.
                            int iconWidth = 16;
                            int indent = 20;
                            TreeUI ui = getUI();
                            if (ui instanceof BasicTreeUI) {
                                BasicTreeUI basicUI = (BasicTreeUI) ui;
                                iconWidth = basicUI.getExpandedIcon().getIconWidth();
                                indent = basicUI.getRightChildIndent() + 2;
                            }
                            int minX = bounds.x - indent;
                            int maxX = minX + iconWidth;
                            if (x >= minX && x <= maxX)
                                return;
                        }
                    }
                }
            }
            if (index == -1)
                return;
            // A right press on an already selected row keeps the whole selection, so an action on
            // the press applies to it.
            if (fRightSelectionEnabled && isRight && isRowSelected(index))
                return;
            if (e.isControlDown()) {
                if (isRowSelected(index))
                    removeSelectionInterval(index, index);
                else
                    addSelectionInterval(index, index);
                TreePath path = getPathForRow(index);
                setAnchorSelectionPath(path);
                setLeadSelectionPath(path);
            } else if (e.isShiftDown()) {
                TreePath anchor = getAnchorSelectionPath();
                if (anchor != null && getSelectionModel().getSelectionMode() !=
                    TreeSelectionModel.SINGLE_TREE_SELECTION)
                {
                    int ai = getRowForPath(anchor);
                    if (ai < index)
                        setSelectionInterval(ai, index);
                    else
                        setSelectionInterval(index, ai);
                    // The anchor is put back after the interval is set, so repeated Shift presses
                    // keep extending from the same row.
                    setAnchorSelectionPath(anchor);
                }
                else if (!isRowSelected(index) || getSelectionCount() > 1)
                    setSelectionInterval(index, index);
                setLeadSelectionPath(getPathForRow(index));
            } else if (!isRowSelected(index) || getSelectionCount() > 1) {
                setSelectionInterval(index, index);
            }
        }

        public void mouseMoved(MouseEvent e)
        {
            if (!fIsCellViewerEnabled)
                return;
            Point point = e.getPoint();
            int index = getRowForLocation(point.x, point.y);
            // The viewer is updated only when the pointer moves to a different row. Within the
            // same row, only the stored point changes.
            if (index != fViewerRow) {
                if (fCellViewer.isShowPending())
                    fCellViewer.cancelShow();
                if (index == -1) {
                    if (fCellViewer.isShowing(MJTree.this))
                        fCellViewer.hide();
                } else if (shouldShowCellViewer(index)) {
                    Component renderer = getCellPainter(index);
                    Dimension preferredSize = renderer.getPreferredSize();
                    Rectangle cellBounds = getRowBounds(index);
                    Dimension offset = getCellViewerOffset(index);
                    int alignment = (renderer instanceof JLabel ?
                        ((JLabel)renderer).getHorizontalAlignment() :
                        SwingConstants.LEFT);
                    if (constrainViewerToCellHeight())
                        preferredSize.height = cellBounds.height;
                    fLastMousePoint = point;
                    fCellViewer.show(MJTree.this, preferredSize, cellBounds,
                        alignment, offset, point);
                } else if (fCellViewer.isShowing(MJTree.this)) {
                    fCellViewer.hide();
                }
                // The row is recorded even when it is -1 or no viewer was shown, so the next move
                // within that row does nothing.
                fViewerRow = index;
            } else if (fLastMousePoint != null) {
                // This moves the same Point object that was handed to fCellViewer.show, instead of
                // replacing it.
                fLastMousePoint.setLocation(point.x, point.y);
            }
        }

        public void mouseEntered(MouseEvent e)
        {
            // Unless the viewer was recently shown for this tree, entering resets the viewer row
            // so the row under the pointer is evaluated again. Entering with the left or right
            // button down does not trigger that evaluation.
            if (fIsCellViewerEnabled && !fCellViewer.wasRecentlyShown(MJTree.this))
                fViewerRow = -1;
            if (!(SwingUtilities.isLeftMouseButton(e) ||
                SwingUtilities.isRightMouseButton(e)))
            {
                mouseMoved(e);
            }
        }

        public void mouseExited(MouseEvent e)
        {
            if (fIsCellViewerEnabled) {
                if (fCellViewer.isShowPending())
                    fCellViewer.cancelShow();
                // While the viewer is showing, it is told that the pointer left. The viewer row is
                // kept, so re-entry through the viewer does not re-show it.
                if (fCellViewer.isShowing(MJTree.this))
                    fCellViewer.mouseExitedClient();
                else
                    fViewerRow = -1;
            }
        }
    }

    /**
     * Returns the cell painter for the cell that is currently being viewed by
     * the cell viewer if any.  If no cell viewer is being shown, this method
     * returns <code>null</code>.
     *
     * @return the cell painter for the cell currently being shown by a cell viewer or
     * <code>null</code>
     */
    public Component getCellPainter()
    {
        if (fViewerRow == -1) {
            return null;
        } else {
            return getCellPainter(fViewerRow);
        }
    }

    /**
     * Returns the cell painter responsible for drawing the cell for the
     * specified row.
     *
     * @param row the row whose cell painter is to be returned
     * @return the cell painter responsible for drawing the cell for the
     * specified row
     */
    protected Component getCellPainter(int row)
    {
        Object obj = getPathForRow(row).getLastPathComponent();
        TreeCellRenderer renderer = getCellRenderer();
        // The painter is asked with hasFocus false. The row must be a valid row, or getPathForRow
        // yields no path to read.
        return renderer.getTreeCellRendererComponent(this, obj, isRowSelected(row),
            isExpanded(row), getModel().isLeaf(obj), row, false);
    }

    private static Dimension sCellViewerOffset = new Dimension();

    /**
     * Returns the offset of the cell viewer for the specified row.  By
     * default, the offset is zero.
     *
     * @param row the row whose cell viewer offset is to be returned
     * @return the offset of the cell viewer for the specified row
     */
    protected Dimension getCellViewerOffset(int row)
    {
        // This one shared Dimension is reset and returned on every call, so callers must not keep
        // it. Overrides may return their own instance.
        sCellViewerOffset.width = 0;
        sCellViewerOffset.height = 0;
        return sCellViewerOffset;
    }

    /**
     * Returns whether a cell viewer should be shown for the specified row.  If
     * <code>true</code> is returned, the cell viewer is shown; otherwise, no
     * cell viewer is shown.
     *
     * @param row the row of the cell
     * @return whether a cell viewer should be shown
     */
    protected boolean shouldShowCellViewer(int row)
    {
        Rectangle visibleRect = getVisibleRect();
        Rectangle cellBounds = getRowBounds(row);
        Component renderer = getCellPainter(row);
        boolean show = CellViewer.shouldShow(visibleRect, cellBounds,
            renderer.getPreferredSize(), (renderer instanceof JLabel ?
                ((JLabel)renderer).getHorizontalAlignment() :
                SwingConstants.LEFT));
        return show;
    }

    /**
     * Returns whether the height of the cell viewer should be explicitly set to
     * the height of the cell.  By default, this method always returns
     * <code>true</code>.
     *
     * @return whether the height of the cell viewer should be explicitly set to
     * the height of the cell
     */
    protected boolean constrainViewerToCellHeight()
    {
        return true;
    }

    /** @exclude */
    private class LocalKeyListener extends KeyAdapter
    {
        boolean fPressConsumed;
        public void keyPressed(KeyEvent e)
        {
            fPressConsumed = false;
            TreePath current = getSelectionPath();
            if (current == null)
                return;
            if (e.getKeyCode() == KeyEvent.VK_ADD) {
                Object node = current.getLastPathComponent();
                // The node must be a TreeNode because getVisibleNodeCount walks TreeNode children.
                // A node from a model that uses other node types is not expanded by '+'.
                if (isCollapsed(current) && node instanceof TreeNode &&
                    !((TreeNode)node).isLeaf())
                {
                    expandPath(current);
                    if (getScrollsOnExpand()) {
                        int row = getRowForPath(current);
                        // getVisibleNodeCount counts the node itself plus its visible descendants.
                        // For example, a node at row 5 with 3 visible children gives 4, so rows 5
                        // through 8 are made visible.
                        ensureRowsAreVisible(row,
                            row + getVisibleNodeCount((TreeNode)node, current) - 1);
                    }
                    e.consume();
                }
            } else if (e.getKeyCode() == KeyEvent.VK_SUBTRACT ||
                e.getKeyChar() == '-' && e.getKeyLocation() == KeyEvent.KEY_LOCATION_NUMPAD)
            {
                if (isExpanded(current)) {
                    collapsePath(current);
                    e.consume();
                }
            } else if (e.getKeyCode() == KeyEvent.VK_MULTIPLY ||
                e.getKeyChar() == '*' && e.getKeyLocation() == KeyEvent.KEY_LOCATION_NUMPAD)
            {
                Object node = current.getLastPathComponent();
                if (node instanceof TreeNode && !((TreeNode)node).isLeaf()) {
                    expandRecursively(current);
                    e.consume();
                }
            }
            // The press result is remembered so the matching typed and released events are
            // consumed too. This keeps, for example, a numpad '+' that expanded a node from also
            // reaching the default key handling as a typed character.
            fPressConsumed = e.isConsumed();
        }

        public void keyTyped(KeyEvent e)
        {
            if (fPressConsumed)
                e.consume();
        }

        public void keyReleased(KeyEvent e)
        {
            if (fPressConsumed)
                e.consume();
        }
    }

    /**
     * Expands the node specified by the path and all descendent nodes.  If the
     * node has no children, it has no effect.
     *
     * @param path the path to the first node to expand
     */	
    protected void expandRecursively(TreePath path)
    {
        TreeModel model = getModel();
        Object node = path.getLastPathComponent();
        int n = model.getChildCount(node);
        if (n == 0) {
            // node is a leaf
            return;
        }
        expandPath(path);
        // The whole subtree is expanded recursively from the model. A node with no children is not
        // expanded.
        for (int i = 0; i < n; i++) {
            Object child = model.getChild(node, i);
            expandRecursively(path.pathByAddingChild(child));
        }
    }

    /** @exclude */
    private class ModelChangeListener implements TreeModelListener
    {
        public void treeNodesChanged(TreeModelEvent e)
        {
            hideViewer();
        }

        public void treeNodesInserted(TreeModelEvent e)
        {
            hideViewer();
        }

        public void treeNodesRemoved(TreeModelEvent e)
        {
            hideViewer();
        }

        public void treeStructureChanged(TreeModelEvent e)
        {
            hideViewer();
        }

        private void hideViewer()
        {
            if (fIsCellViewerEnabled) {
                if (fCellViewer.isShowPending(MJTree.this))
                    fCellViewer.cancelShow();
                else if (fCellViewer.isShowing(MJTree.this))
                    fCellViewer.hide();
            }
        }
    }
    
    private class ModelSafetyListener implements TreeModelListener{
        public void treeNodesChanged(TreeModelEvent event) {
            if(MJTree.this.isShowing())
                MJUtilities.assertIsEventThread();
        }
        public void treeNodesInserted(TreeModelEvent event) {
            if(MJTree.this.isShowing())
                MJUtilities.assertIsEventThread();
        }
        public void treeNodesRemoved(TreeModelEvent event) {
            if(MJTree.this.isShowing())
                MJUtilities.assertIsEventThread();
        }
        public void treeStructureChanged(TreeModelEvent event) {
            if(MJTree.this.isShowing())
                MJUtilities.assertIsEventThread();
        }    
    }
    
    private class SelectionSafetyListener implements TreeSelectionListener {
        public void valueChanged(TreeSelectionEvent e) {
            if(MJTree.this.isShowing())
                MJUtilities.assertIsEventThread();
        }    
    }

    /**
     * Ensures that all rows <code>start</code> through <code>end</code> are
     * visible.  The rows must be between 0 and the number of rows in the tree
     * minus 1 inclusive.
     */
    private void ensureRowsAreVisible(int start, int end)
    {
        // A range outside 0 to getRowCount()-1 is ignored without scrolling.
        if (start >= 0 && end < getRowCount()) {
            if (start != end) {
                Rectangle startRect = getPathBounds(getPathForRow(start));
                Rectangle vRect = getVisibleRect();
                Rectangle testRect = startRect;
                // The scroll rectangle starts at the top of the start row and is 1 pixel wide at
                // the current x, so horizontal scrolling is unchanged. For example, with the start
                // row at y=100 and a viewport 200 high, the loop stops at the first row whose
                // bottom passes y=300.
                int verticalAmount = startRect.y;
                int endY = verticalAmount + vRect.height;
                for (int i = start + 1; i <= end; i++) {
                    testRect = getPathBounds(getPathForRow(i));
                    if (testRect.y + testRect.height > endY) {
                        // Didn't fit.
                        i = end;
                    }
                }
                // Scroll to make the areas visible.
                scrollRectToVisible(new Rectangle(vRect.x, verticalAmount, 1,
                    testRect.y + testRect.height - verticalAmount));
            } else {
                Rectangle scrollBounds = getPathBounds(getPathForRow(start));
                if (scrollBounds != null)
                    scrollRectToVisible(scrollBounds);
            }
        }
    }

    private int getVisibleNodeCount(TreeNode treeNode, TreePath path)
    {
        // A collapsed node counts as one visible row, however many children it has.
        if (!isExpanded(path))
            return 1;
        int n = treeNode.getChildCount();
        int total = 1;
        for (int i = 0; i != n; ++i) {
            TreeNode kid = treeNode.getChildAt(i);
            total += getVisibleNodeCount(kid, path.pathByAddingChild(kid));
        }
        return total;
    }

    ///// SELECTION SAFETY WRAPPERS: no change while the selection is locked
    
    public void addSelectionInterval(int index0, int index1) {
        if(!fIsSelectionLocked)
            super.addSelectionInterval(index0, index1);
    }

    public void addSelectionPath(TreePath path) {
        if(!fIsSelectionLocked)
            super.addSelectionPath(path);
    }

    public void addSelectionPaths(TreePath[] paths) {
        if(!fIsSelectionLocked)
            super.addSelectionPaths(paths);
    }

    public void addSelectionRow(int row) {
        if(!fIsSelectionLocked)
            super.addSelectionRow(row);
    }

    public void addSelectionRows(int[] rows) {
        if(!fIsSelectionLocked)
            super.addSelectionRows(rows);
    }

    public void clearSelection() {
        if(!fIsSelectionLocked)
            super.clearSelection();
    }

    public void removeSelectionInterval(int index0, int index1) {
        if(!fIsSelectionLocked)
            super.removeSelectionInterval(index0, index1);
    }

    public void removeSelectionPath(TreePath path) {
        if(!fIsSelectionLocked)
            super.removeSelectionPath(path);
    }

    public void removeSelectionPaths(TreePath[] paths) {
        if(!fIsSelectionLocked)
            super.removeSelectionPaths(paths);
    }

    public void removeSelectionRow(int row) {
        if(!fIsSelectionLocked)
            super.removeSelectionRow(row);
    }

    public void removeSelectionRows(int[] rows) {
        if(!fIsSelectionLocked)
            super.removeSelectionRows(rows);
    }

    public void setAnchorSelectionPath(TreePath tp) {
        if(!fIsSelectionLocked)
            super.setAnchorSelectionPath(tp);
    }

    public void setLeadSelectionPath(TreePath tp) {
        if(!fIsSelectionLocked)
            super.setLeadSelectionPath(tp);
    }

    public void setSelectionInterval(int index0, int index1) {
        if(!fIsSelectionLocked)
            super.setSelectionInterval(index0, index1);
    }

    public void setSelectionPath(TreePath path) {
        if(!fIsSelectionLocked)
            super.setSelectionPath(path);
    }

    public void setSelectionPaths(TreePath[] paths) {
        if(!fIsSelectionLocked)
            super.setSelectionPaths(paths);
    }

    public void setSelectionRow(int row) {
        if(!fIsSelectionLocked)
            super.setSelectionRow(row);
    }

    public void setSelectionRows(int[] rows) {
        if(!fIsSelectionLocked)
            super.setSelectionRows(rows);
    }
    
    //
    // theme appearance/focus control code for selection
    // 
    // appearance focus listeners to adjust the selection colors in the
    // cell renderer appropriately.
    static class TreeAppearanceFocusListener implements AppearanceFocusListener
    {
        public void appearanceFocusLost(AppearanceFocusEvent e)
        {
            if ( e.getComponent() instanceof MJTree )
            {
                MJTree ttree = (MJTree) e.getComponent();
                if ( ttree.fSaveSelectionBackground != null ) return;

                Color sb = null;
                Color sf = null;
                Color secsb = MJUtilities.getSecondarySelectionBackground(ttree);
                Color secsf = MJUtilities.getSecondarySelectionForeground(ttree);

                boolean reflectorFound = false;

                // A DefaultTreeCellRenderer is checked first, so one that also implements
                // AppearanceFocusReflector is handled through its own colour methods.
                if (ttree.getCellRenderer() instanceof DefaultTreeCellRenderer)
                {
                    DefaultTreeCellRenderer dtcr = (DefaultTreeCellRenderer) ttree.getCellRenderer();
                    sb = dtcr.getBackgroundSelectionColor();
                    sf = dtcr.getTextSelectionColor();
                    dtcr.setBackgroundSelectionColor(secsb);
                    dtcr.setTextSelectionColor(secsf);
                    reflectorFound = true;
                }
                else if(ttree.getCellRenderer() instanceof AppearanceFocusReflector)
                {
                    AppearanceFocusReflector r = (AppearanceFocusReflector) ttree.getCellRenderer();
                    sb =r.getBackgroundSelectionColor();
                    sf = r.getTextSelectionColor();
                    r.setBackgroundSelectionColor(secsb);
                    r.setTextSelectionColor(secsf);
                    reflectorFound = true;
                }

                // On focus loss, the renderer's current selection colours are saved and the
                // secondary ones are swapped in. With any other renderer the saved colours become
                // null and nothing is repainted.
                ttree.fSaveSelectionBackground = sb;
                ttree.fSaveSelectionForeground = sf;

                if ( reflectorFound ) ttree.repaint();
            }
        }

        public void appearanceFocusGained(AppearanceFocusEvent e)
        {
            if ( e.getComponent() instanceof MJTree )
            {
                MJTree ttree = (MJTree) e.getComponent();

                Color sb = ttree.fSaveSelectionBackground;
                Color sf = ttree.fSaveSelectionForeground;

                boolean reflectorFound = false;

                if (ttree.getCellRenderer() instanceof DefaultTreeCellRenderer)
                {
                    DefaultTreeCellRenderer dtcr = (DefaultTreeCellRenderer) ttree.getCellRenderer();
                    // Only non-null saved colours are restored, to whatever renderer is installed
                    // when focus returns. The saved values are then cleared.
                    if ( sb != null ) dtcr.setBackgroundSelectionColor(sb);
                    if ( sf != null ) dtcr.setTextSelectionColor(sf);
                    reflectorFound = true;
                }
                else if(ttree.getCellRenderer() instanceof AppearanceFocusReflector)
                {
                    AppearanceFocusReflector r = (AppearanceFocusReflector) ttree.getCellRenderer();
                    if ( sb != null ) r.setBackgroundSelectionColor(sb);
                    if ( sf != null ) r.setTextSelectionColor(sf);
                    reflectorFound = true;
                }

                ttree.fSaveSelectionBackground = null;
                ttree.fSaveSelectionForeground = null;

                if ( reflectorFound ) ttree.repaint();
            }
        }
    }
    
    private static AppearanceFocusDispatcher sAppearanceFocusDispatcher = new AppearanceFocusDispatcher();
    /**
     * One static dispatcher with one listener serves every tree. The listener finds the tree from
     * the event's component.
     */
    static
    {
        sAppearanceFocusDispatcher.addAppearanceFocusListener(new TreeAppearanceFocusListener());
    }
    
}
