/*
 * Extends JList with optional right-button selection, drag-sweep selection, a shared pop-up cell
 * viewer for rows wider than the view, text antialiasing, and secondary selection colors while the
 * list lacks focus. Mouse events pass through processMouseEvent and processMouseMotionEvent, which
 * rewrite or withhold them before Swing handles them. LocalMouseListener drives the cell viewer
 * and right-button selection, and it shares fViewerIndex with getCellPainter. A selection lock set
 * around a Mac popup trigger is honored by the four selection-changing overrides at the end. When
 * threading checks are enabled, extra listeners assert that model, selection and property changes
 * on a showing list happen on the event thread.
 */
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
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MouseInputAdapter;

public class MJList extends JList implements CellPainterProvider, Antialiasable {

    /**
     * When true, a right-button press selects rows as a left press would.
     */
    protected boolean fRightSelectionEnabled;
    /**
     * Captured in addMouseListener; while set, presses and drags are fed to it directly so a press
     * on a multi-row selection can start a drag without collapsing the selection.
     */
    protected MouseDragGestureRecognizer fDragRecognizer;
    /**
     * Row whose press was withheld from Swing so that its selection change can be applied on
     * release; -1 when none is pending.
     */
    protected int fSuppressedIndex = -1;

    protected CellViewer fCellViewer;
    /**
     * Row the cell viewer was last evaluated for, or -1; mouseMoved only acts when the row under
     * the pointer differs from it.
     */
    protected int fViewerIndex = -1;
    private boolean fIsCellViewerEnabled;

    // ------------------------------------------------------------------------

    // Keeps the selection unchanged while a Mac popup trigger is processed
    private boolean fIsSelectionLocked;

    /**
     * Cancels or hides the cell viewer whenever the model changes; setModel moves it to each new
     * model.
     */
    private ListDataListener fModelChangeListener;
    private ListDataListener fModelSafetyListener;
    private ListSelectionListener fSelectionSafetyListener;

    /**
     * One Dimension shared by every list and reused by each getCellViewerOffset call, so a caller
     * must read it before the next call.
     */
    private static Dimension sCellViewerOffset = new Dimension();

    private boolean fDragSelectionEnabled = false;
    private boolean fSelectionAppearanceReflectsFocus = true;
    /**
     * Non-null only while the secondary colors are shown after focus loss; holds the real
     * selection colors to restore when focus returns.
     */
    private Color fSaveSelectionBackground;
    private Color fSaveSelectionForeground;

    private boolean fAntialiased;

    /**
     * One dispatcher serves all instances; its single listener swaps selection colors on whichever
     * MJList the event names.
     */
    private static AppearanceFocusDispatcher sAppearanceFocusDispatcher;
    static {
        sAppearanceFocusDispatcher = new AppearanceFocusDispatcher();
        sAppearanceFocusDispatcher.addAppearanceFocusListener(
            new ListAppearanceFocusListener());
    }

    public MJList() {
        initialize();
    }

    /**
     * @param dataModel the data model for this list
     */

    public MJList(ListModel dataModel) {
        super(dataModel);
        initialize();
    }

    /**
     * @param listData the data for this list
     */

    public MJList(Object[] listData) {
        super(listData);
        initialize();
    }

    /**
     * @param listData the data for this list
     */

    public MJList(Vector listData) {
        super(listData);
        initialize();
    }

    private void initialize() {
        addSelfListeners();
    }

    private void addSelfListeners() {
        LocalMouseListener mouseListener = new LocalMouseListener();
        addMouseListener(mouseListener);
        addMouseMotionListener(mouseListener);

        // fSelectionAppearanceReflectsFocus starts true, so every new list registers the focus
        // dispatcher here.
        if(fSelectionAppearanceReflectsFocus) {
            addFocusListener(sAppearanceFocusDispatcher);
        }

        fModelChangeListener = new ModelChangeListener();
        getModel().addListDataListener(fModelChangeListener);

        // The safety listeners exist only when checks are on; setModel and setSelectionModel move
        // them only when they were created.
        if (MJUtilities.threadingChecksEnabled()) {
            fModelSafetyListener = new ModelSafetyListener();
            fSelectionSafetyListener = new SelectionSafetyListener();
            getModel().addListDataListener(fModelSafetyListener);
            getSelectionModel().addListSelectionListener(fSelectionSafetyListener);
            addPropertyChangeListener(new PropertySafetyListener(this));
        }
    }

    public void setRightSelectionEnabled(boolean rightSelectionEnabled) {
        this.fRightSelectionEnabled = rightSelectionEnabled;
    }

    public boolean isRightSelectionEnabled() {
        return fRightSelectionEnabled;
    }

    public void setDragSelectionEnabled(boolean dragSelectionEnabled) {
        this.fDragSelectionEnabled = dragSelectionEnabled;
    }

    public boolean isDragSelectionEnabled() {
        return fDragSelectionEnabled;
    }

    public void setCellViewerEnabled(boolean cellViewerEnabled) {
        if (cellViewerEnabled == fIsCellViewerEnabled) {
            return;
        }
        // The viewer comes from CellViewer.getInstance and is kept after disabling, so enabling
        // again reuses it.
        if (cellViewerEnabled && fCellViewer == null) {
            fCellViewer = CellViewer.getInstance();
        }
        // A pending or visible viewer owned by this list is cancelled or hidden so it does not
        // outlive the disable.
        if (!cellViewerEnabled && fCellViewer != null) {
            if (fCellViewer.isShowPending(this)) {
                fCellViewer.cancelShow();
            } else if (fCellViewer.isShowing(this)) {
                fCellViewer.hide();
            }
        }
        fIsCellViewerEnabled = cellViewerEnabled;
    }

    public boolean isCellViewerEnabled() {
        return fIsCellViewerEnabled;
    }

    public void setSelectionAppearanceReflectsFocus(boolean selectionAppearanceReflectsFocus) {
        // Only a real transition adds or removes the dispatcher, so repeating a value never
        // registers it twice.
        if(selectionAppearanceReflectsFocus && !fSelectionAppearanceReflectsFocus) {
            addFocusListener(sAppearanceFocusDispatcher);
        } else if(!selectionAppearanceReflectsFocus && fSelectionAppearanceReflectsFocus) {
            removeFocusListener(sAppearanceFocusDispatcher);
        }
        fSelectionAppearanceReflectsFocus = selectionAppearanceReflectsFocus;
    }

    public boolean selectionAppearanceReflectsFocus() {
        return fSelectionAppearanceReflectsFocus;
    }

    public void setModel(ListModel newModel) {
        // getModel still returns the old model here, so listeners are detached from it and
        // attached to the new one before super.setModel swaps them; the null checks skip listeners
        // never created.
        if (fModelChangeListener != null) {
            getModel().removeListDataListener(fModelChangeListener);
            if (newModel != null) {
                newModel.addListDataListener(fModelChangeListener);
            }
        }

        if (fModelSafetyListener != null) {
            getModel().removeListDataListener(fModelSafetyListener);
            if (newModel != null) {
                newModel.addListDataListener(fModelSafetyListener);
            }
        }

        super.setModel(newModel);
    }

    public void setSelectionModel(ListSelectionModel selectionModel) {
        if (fSelectionSafetyListener != null) {
            getSelectionModel().removeListSelectionListener(fSelectionSafetyListener);
            selectionModel.addListSelectionListener(fSelectionSafetyListener);
        }
        super.setSelectionModel(selectionModel);
    }

    public void setAntialiased(boolean antialiased) {
        if (fAntialiased != antialiased) {
            fAntialiased = antialiased;
            repaint();
        }
    }

    public boolean isAntialiased() {
        return fAntialiased;
    }

    public void paint(Graphics g) {
        // Antialiasing is turned on only for this paint and turned off afterwards; a Graphics that
        // already antialiases text is left untouched.
        if (fAntialiased && !GraphicsUtils.isTextAntialiased((Graphics2D) g)) {
            GraphicsUtils.setTextAntialiased((Graphics2D) g, true);
            super.paint(g);
            GraphicsUtils.setTextAntialiased((Graphics2D) g, false);
        } else {
            super.paint(g);
        }
    }

    public void addMouseListener(MouseListener listener) {
        super.addMouseListener(listener);
        // A MouseDragGestureRecognizer registered as a mouse listener is remembered so
        // processMouseEvent can hand it presses that Swing never sees.
        if (listener instanceof MouseDragGestureRecognizer) {
            fDragRecognizer = (MouseDragGestureRecognizer) listener;
        }
    }

    public void removeMouseListener(MouseListener listener) {
        super.removeMouseListener(listener);
        // Removing the recognizer also drops any deferred press, since no release would complete
        // it.
        if (listener == fDragRecognizer) {
            fDragRecognizer = null;
            fSuppressedIndex = -1;
        }
    }

    protected void processMouseEvent(MouseEvent event) {
        if (fIsCellViewerEnabled) {
            // Right after the cell viewer was clicked for this list, press, release and click
            // events get a click count one higher, so a click arriving with count 1 is processed
            // as count 2.
            if (fCellViewer.wasJustClicked(this)) {
                if (event.getID() == MouseEvent.MOUSE_PRESSED ||
                    event.getID() == MouseEvent.MOUSE_RELEASED ||
                    event.getID() == MouseEvent.MOUSE_CLICKED) {

                    event = new MouseEvent(
                        event.getComponent(),
                        event.getID(),
                        event.getWhen(),
                        event.getModifiers(),
                        event.getX(),
                        event.getY(),
                        event.getClickCount() + 1,
                        event.isPopupTrigger(),
                        event.getButton());
                }
            }
        }

        if (fDragRecognizer != null) {
            int clickIndex;
            int id = event.getID();
            // Example: with rows 2, 3 and 5 selected in a multi-selection mode, a left press on
            // row 3 goes only to the recognizer, fSuppressedIndex becomes 3, and the method
            // returns before Swing can collapse the selection to row 3.
            if (id == MouseEvent.MOUSE_PRESSED) {
                clickIndex = locationToIndex(event.getPoint());
                if ((event.getModifiers() & MouseEvent.BUTTON1_MASK) != 0) {
                    if ((getSelectionMode() != ListSelectionModel.SINGLE_SELECTION)
                         && (getSelectedIndices().length > 1)) {
                        if (isSelectedIndex(clickIndex)) {
                            // Do nothing, but pass event to the drag gesture recognizer,
                            // and defer processing until mouse is released:
                            fDragRecognizer.mousePressed(event);
                            fSuppressedIndex = clickIndex;
                            return;
                        }
                    }
                }
                // Any other press clears a stale deferred index and continues to Swing normally.
                fSuppressedIndex = -1;
            }

            else if (id == MouseEvent.MOUSE_RELEASED && fSuppressedIndex != -1) {
                // The release completes the withheld press on the saved row through
                // MJUtilities.handleMouseReleased, then still reaches Swing below.
                MJUtilities.handleMouseReleased(event, fSuppressedIndex,
                    getSelectionModel());
                fSuppressedIndex = -1;
            }
        }

        // On the Mac a popup trigger can arrive as a left press; if it lands on an already
        // selected row the selection is locked so Swing's press handling cannot change it.
        if ( PlatformInfo.isMacintosh() && event.isPopupTrigger() &&
            SwingUtilities.isLeftMouseButton(event) && !event.isShiftDown() &&
            getSelectionModel().getSelectionMode() != ListSelectionModel.SINGLE_SELECTION ) {
            int clickIndex = locationToIndex(event.getPoint());
            fIsSelectionLocked = ((clickIndex != -1) && isSelectedIndex(clickIndex));
        }

        super.processMouseEvent(event);
        // The lock lasts for this one event only, so it is cleared whether or not it was set.
        fIsSelectionLocked = false;
    }

    protected void processMouseMotionEvent(MouseEvent event) {
        // With a recognizer present, drags go only to it and Swing's own drag handling never runs.
        if (fDragRecognizer != null && event.getID() == MouseEvent.MOUSE_DRAGGED) {
            fDragRecognizer.mouseDragged(event);
        }

        else if (event.getID() == MouseEvent.MOUSE_DRAGGED && fDragSelectionEnabled) {
            if (!fRightSelectionEnabled && SwingUtilities.isRightMouseButton(event)) {
                return;
            }

            // locationToIndex returns the nearest row even for points below the last one, so the
            // bounds check limits sweeping to points inside a real cell.
            int clickIndex = locationToIndex(event.getPoint());
            if (clickIndex != -1) {
                Rectangle cellBounds = getCellBounds(clickIndex, clickIndex);
                if (cellBounds != null && cellBounds.contains(event.getPoint())) {
                    int anchorIndex = getAnchorSelectionIndex();
                    // Example: anchor 2, lead 5, pointer now over row 4; rows 2 through 5 are
                    // removed and 2 through 4 added back, leaving 2 to 4 selected while rows
                    // outside 2 to 5 keep their state.
                    removeSelectionInterval(anchorIndex, getLeadSelectionIndex());
                    addSelectionInterval(anchorIndex, clickIndex);
                }
            }
        }
        else {
            super.processMouseMotionEvent(event);
        }
    }

    private class LocalMouseListener extends MouseInputAdapter {

        /**
         * The Point last passed to the cell viewer; later moves within the same row update this
         * object in place instead of calling show again.
         */
        Point fLastMousePoint;

        public void mousePressed(MouseEvent event) {
            // Any press cancels a pending viewer show, even on a disabled list.
            if (fIsCellViewerEnabled && fCellViewer.isShowPending()) {
                fCellViewer.cancelShow();
            }

            if (!isEnabled()) return;

            if (fRightSelectionEnabled && SwingUtilities.isRightMouseButton(event)) {
                int clickIndex = locationToIndex(event.getPoint());
                if (clickIndex == -1) return;

                // Get current anchor:

                int anchorIndex = getAnchorSelectionIndex();

                // Ctrl toggles the clicked row, Shift extends from an existing anchor, and a plain
                // press selects the row only when it is not already selected, so right-pressing
                // inside a multi-row selection keeps it.
                if (event.isControlDown()) {
                    if (isSelectedIndex(clickIndex)) {
                        removeSelectionInterval(clickIndex, clickIndex);
                    }
                    else {
                        addSelectionInterval(clickIndex, clickIndex);
                    }
                }
                else if (event.isShiftDown() && anchorIndex != -1) {
                    setSelectionInterval(anchorIndex, clickIndex);
                }
                else {
                    if (!isSelectedIndex(clickIndex)) {
                        setSelectionInterval(clickIndex, clickIndex);
                    }
                }
                return;
            }
        }

        public void mouseMoved(MouseEvent event) {
            if (!fIsCellViewerEnabled) return;

            Point point = event.getPoint();
            int index = locationToIndex(point);
            // Work is done only when the pointer enters a different row or leaves all rows; a
            // pending show for the previous row is cancelled first.
            if (index != fViewerIndex) {
                if (fCellViewer.isShowPending()) {
                    fCellViewer.cancelShow();
                }
                if (index == -1) {
                    if (fCellViewer.isShowing(MJList.this)) {
                        fCellViewer.hide();
                    }
                }
                else if (shouldShowCellViewer(index)) {
                    Component component = getCellPainter(index);
                    Dimension contentDimension = component.getPreferredSize();
                    Rectangle cellBounds = getCellBounds(index, index);
                    Dimension offset = getCellViewerOffset(index);
                    int horizontalAlignment = (component instanceof JLabel) ? ((JLabel) component).getHorizontalAlignment() : JLabel.LEFT;
                    // By default the viewer's height is forced to the row height, keeping only the
                    // renderer's preferred width.
                    if (constrainViewerToCellHeight()) {
                        contentDimension.height = cellBounds.height;
                    }

                    fLastMousePoint = point;
                    fCellViewer.show(MJList.this, contentDimension,
                                              cellBounds, horizontalAlignment,
                                              offset, point);
                }
                else if (fCellViewer.isShowing(MJList.this)) {
                    fCellViewer.hide();
                }
                // Recorded even when nothing is shown, so the row is not evaluated again until the
                // pointer leaves it.
                fViewerIndex = index;
            }
            else if (fLastMousePoint != null) {
                fLastMousePoint.setLocation(point.x, point.y);
            }
        }

        public void mouseEntered(MouseEvent event) {
            if (fIsCellViewerEnabled) {
                // Resetting fViewerIndex makes the following mouseMoved evaluate the row afresh;
                // it is kept when the viewer was just shown, so re-entering from it does not
                // restart the show.
                if (!fCellViewer.wasRecentlyShown(MJList.this)) {
                    fViewerIndex = -1;
                }
            }
            // The viewer is evaluated on entry only when neither left nor right button is held.
            if (!SwingUtilities.isLeftMouseButton(event) && !SwingUtilities.isRightMouseButton(event)) {
                mouseMoved(event);
            }
        }

        public void mouseExited(MouseEvent event) {
            if (fIsCellViewerEnabled) {
                if (fCellViewer.isShowPending()) {
                    fCellViewer.cancelShow();
                }
                // While this list's viewer shows, the viewer is told the pointer left instead of
                // being hidden; otherwise the row is forgotten so that re-entry evaluates it
                // again.
                if (fCellViewer.isShowing(MJList.this)) {
                    fCellViewer.mouseExitedClient();
                }
                else {
                    fViewerIndex = -1;
                }
            }
        }
    }

    /**
     * Returns the renderer component for the row the viewer tracks, or null when no row is
     * tracked.
     */
    public Component getCellPainter() {
        return fViewerIndex == -1
               ? null
               : getCellPainter(fViewerIndex);
    }

    /**
     * The renderer is asked with the row's own selection state and with cell focus always false.
     */
    protected Component getCellPainter(int index) {
        ListCellRenderer renderer = getCellRenderer();
        return renderer.getListCellRendererComponent(this,
                                                     getModel().getElementAt(index),
                                                     index,
                                                     isSelectedIndex(index),
                                                     false);
    }

    /**
     * Subclasses can override this to shift the viewer; the default zeroes and returns the shared
     * static Dimension.
     */
    protected Dimension getCellViewerOffset(int index) {
        sCellViewerOffset.width = 0;
        sCellViewerOffset.height = 0;
        return sCellViewerOffset;
    }

    /**
     * The size comparison is left to CellViewer.shouldShow, given the visible area, the row
     * bounds, the renderer's preferred size and its alignment, with LEFT for non-label renderers.
     */
    protected boolean shouldShowCellViewer(int index) {
        Rectangle visibleRect = getVisibleRect();
        Rectangle cellBounds = getCellBounds(index, index);
        Component component = getCellPainter(index);
        Dimension contentDimension = component.getPreferredSize();
        int horizontalAlignment = (component instanceof JLabel) ? ((JLabel) component).getHorizontalAlignment() : JLabel.LEFT;
        return CellViewer.shouldShow(visibleRect, cellBounds, contentDimension,
                                     horizontalAlignment);
    }

    protected boolean constrainViewerToCellHeight() {
        return true;
    }

    /**
     * Any insertion, removal or change in the model cancels or hides this list's viewer, since the
     * row it shows may no longer match.
     */
    private class ModelChangeListener implements ListDataListener {

        public void intervalAdded(ListDataEvent event) {
            hideViewer();
        }

        public void intervalRemoved(ListDataEvent event) {
            hideViewer();
        }

        public void contentsChanged(ListDataEvent event) {
            hideViewer();
        }

        private void hideViewer() {
            if (fIsCellViewerEnabled) {
                if (fCellViewer.isShowPending(MJList.this)) {
                    fCellViewer.cancelShow();
                }
                else if (fCellViewer.isShowing(MJList.this)) {
                    fCellViewer.hide();
                }
            }
        }
    }

    /**
     * Each check runs only while the list is showing, so a list not on screen may be filled from
     * any thread.
     */
    private class ModelSafetyListener implements ListDataListener {

        public void intervalAdded(ListDataEvent event) {
            if (isShowing()) {
                MJUtilities.assertIsEventThread();
            }
        }

        public void intervalRemoved(ListDataEvent event) {
            if (isShowing()) {
                MJUtilities.assertIsEventThread();
            }
        }

        public void contentsChanged(ListDataEvent event) {
            if (isShowing()) {
                MJUtilities.assertIsEventThread();
            }
        }
    }

    private class SelectionSafetyListener implements ListSelectionListener {

        public void valueChanged(ListSelectionEvent event) {
            if (isShowing()) {
                MJUtilities.assertIsEventThread();
            }
        }
    }

    /**
     * Losing focus stores the list's selection colors and shows the secondary ones; gaining focus
     * restores the stored ones.
     */
    static class ListAppearanceFocusListener implements AppearanceFocusListener {

        public void appearanceFocusLost(AppearanceFocusEvent event) {
            if (event.getComponent() instanceof MJList) {
                MJList list = (MJList) event.getComponent();
                // A stored background means the secondary colors are already in place, so a
                // repeated loss returns early and the real colors are not overwritten.
                if (list.fSaveSelectionBackground != null) return;
                list.fSaveSelectionBackground = null;
                list.fSaveSelectionForeground = null;

                Color selectionBackground = list.getSelectionBackground();
                Color selectionForeground = list.getSelectionForeground();

                // The stored fields are null at this point, so these setters reach Swing directly;
                // storing afterwards routes later setter calls into the stored fields.
                list.setSelectionBackground(MJUtilities.getSecondarySelectionBackground(list));
                list.setSelectionForeground(MJUtilities.getSecondarySelectionForeground(list));

                list.fSaveSelectionBackground = selectionBackground;
                list.fSaveSelectionForeground = selectionForeground;

                list.repaint();
            }
        }

        public void appearanceFocusGained(AppearanceFocusEvent event) {
            if (event.getComponent() instanceof MJList) {
                MJList list = (MJList) event.getComponent();
                if(list.fSaveSelectionBackground != null) {
                    Color selectionBackground = list.fSaveSelectionBackground;
                    // Each field is cleared before its setter runs, so the setter applies the
                    // color in Swing instead of storing it again.
                    list.fSaveSelectionBackground = null;
                    list.setSelectionBackground(selectionBackground);
                }
                if(list.fSaveSelectionForeground != null) {
                    Color selectionForeground = list.fSaveSelectionForeground;
                    list.fSaveSelectionForeground = null;
                    list.setSelectionForeground(selectionForeground);
                }
                list.repaint();
            }
        }
    }

    /**
     * While secondary colors are shown, a new selection color is kept for restoring rather than
     * displayed; otherwise it applies at once.
     */
    public void setSelectionBackground(Color c) {
        if(fSaveSelectionBackground == null) {
            super.setSelectionBackground(c);
        } else {
            fSaveSelectionBackground = c;
        }
    }

    public void setSelectionForeground(Color c) {
        if(fSaveSelectionForeground == null) {
            super.setSelectionForeground(c);
        } else {
            fSaveSelectionForeground = c;
        }
    }

    // Do not allow selection to change while locked.

    public void addSelectionInterval(int anchor, int lead) {
        if (!fIsSelectionLocked) {
            super.addSelectionInterval(anchor, lead);
        }
    }

    public void clearSelection() {
        if (!fIsSelectionLocked) {
            super.clearSelection();
        }
    }

    public void removeSelectionInterval(int index0, int index1) {
        if (!fIsSelectionLocked) {
            super.removeSelectionInterval(index0, index1);
        }
    }

    public void setSelectionInterval(int anchor, int lead) {
        if (!fIsSelectionLocked) {
            super.setSelectionInterval(anchor, lead);
        }
    }
}
