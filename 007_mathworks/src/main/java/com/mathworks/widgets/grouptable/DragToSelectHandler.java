/*
 * Implements rubber-band row selection on a JTable. A press that passes allowDragStart opens a
 * selection box, each drag resizes it, and releasing the mouse ends it. The caller drives
 * startDragging and drag, while the handler itself listens for release on the table to call drop.
 * After the first drag, a 10 ms Swing timer polls the pointer so the box keeps following the mouse
 * and ends when the button state changes. A SelectionPolicy, chosen from the modifier keys, turns
 * each change in the box's rows into selection-model edits. Listeners hear of every start, move
 * and drop, and paintSelection outlines the box on platforms other than Mac.
 */
package com.mathworks.widgets.grouptable;

import com.mathworks.util.MulticastChangeListener;
import com.mathworks.util.NativeJava;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellRenderer;

import static java.lang.Math.max;
import static java.lang.Math.min;

public class DragToSelectHandler {
    private final JTable fTable;
    private final MulticastChangeListener fChangeListeners;
    private final MouseListener fMouseListener;
    /**
     * Non-null only while a box is active; isSelecting and paintSelection depend on it.
     */
    private SelectionBox fSelectionBox;
    /**
     * Polling timer, created on the first drag and cleared by drop.
     */
    private Timer fDragDetector;
    private SelectionPolicy fPolicy;
    /**
     * Button state sampled at the start; the timer ends the drag when a later sample differs. Off
     * Windows and Mac every sample is 1, so this check never fires there.
     */
    private int fMouseButtonStateAtDragStart;
    /**
     * Set by the caller before startDragging; on platforms other than Mac, true blocks a new box.
     */
    private boolean fPressedOnAlreadySelectedRow;

    public void setPressedOnAlreadySelectedRow(boolean pressedOnAlreadySelectedRow) {
        this.fPressedOnAlreadySelectedRow = pressedOnAlreadySelectedRow;
    }

    public DragToSelectHandler(JTable component) {
        fTable = component;
        fChangeListeners = new MulticastChangeListener();
        // Placeholder until startDragging picks a policy from the modifiers.
        fPolicy = new ToggleSelectionPolicy(false);
        // Calls drop on every release over the table, whether or not a box is active; drop only
        // clears state and repaints.
        fMouseListener = new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                drop();
            }
        };
        fTable.addMouseListener(fMouseListener);
    }

    public void dispose() {
        fTable.removeMouseListener(fMouseListener);
    }

    /**
     * On platforms other than Mac, a press on an already selected row never starts a box. A press
     * outside every cell always does. Otherwise the press must fall outside the renderer's painted
     * content.
     */
    protected boolean allowDragStart(Point p) {
        if(!PlatformInfo.isMacintosh()){
            if(fPressedOnAlreadySelectedRow){
                return false;
            }
        }
        int row = fTable.rowAtPoint(p);
        int column = fTable.columnAtPoint(p);
        if (row == -1 || column == -1) {
            return true;
        }
        final TableCellRenderer renderer;

        // A GroupingTable prepares its renderer through setupRenderer instead of getCellRenderer.
        if(fTable instanceof GroupingTable){
           renderer = ((GroupingTable)fTable).setupRenderer(row, column);
        } else {
           renderer = fTable.getCellRenderer(row, column);
        }

        // Builds the component with selected false and focus true only to measure or hit-test its
        // content.
        Component component = renderer.getTableCellRendererComponent(fTable, fTable.getValueAt(row, column), false, true, row, column);
        Rectangle rectangle = fTable.getCellRect(row, column, true);

        // Non-rectangular renderers decide from a point relative to the cell. In column 0 the
        // point also shifts left by (level + 1) × indent, which assumes a GroupingTable; with
        // level 1 and indent 16 that is 32 px. A box may start only where right-click selection is
        // not allowed.
        if (renderer instanceof NonRectangularCellRenderer) {

            int iconIndent = 0;
            if (column < 1) {
                iconIndent = (((GroupingTable)fTable).getRowAt(row).getLevel() + 1) * ((GroupingTable)fTable).getIndent();
            }
            p.setLocation((int)(p.getX() - rectangle.getX() - iconIndent), (int) (p.getY() - rectangle.getY()));
            return !((NonRectangularCellRenderer) renderer).allowRightClickSelection(p);
        } else {
            final Dimension preferredSize = component.getPreferredSize();
            // A press farther right or lower than the preferred size, measured from the cell's
            // top-left corner, counts as blank space. With a preferred width of 80, a press 100 px
            // into the cell starts a box and one at 50 px does not.
            return p.getX() - rectangle.getX() > preferredSize.getWidth() || p.getY() - rectangle.getY() > preferredSize.getHeight();
        }
    }

    public boolean startDragging(Point dragOrigin, boolean isControlDown, boolean isShiftDown) {
        // Passes a copy because allowDragStart may move the point in place.
        if (allowDragStart(new Point(dragOrigin))) {
            fMouseButtonStateAtDragStart = captureMouseButtonState();
            fSelectionBox = new SelectionBox(dragOrigin);
            fPolicy = determineSelectionPolicy(isControlDown, isShiftDown);
            int row = fTable.rowAtPoint(dragOrigin);
            // A plain drag clears the selection and selects the row under the origin so the box
            // grows from it. With Control on Windows or Linux, an unselected origin row is added
            // at once.
            if (fPolicy.isCleanSlateRequired()) {
                fTable.clearSelection();
                if (row != -1) {
                    fTable.getSelectionModel().addSelectionInterval(row, row);
                }
            } else {
                if (isControlDown && !PlatformInfo.isMacintosh() &&row != -1 && !fTable.getSelectionModel().isSelectedIndex(row)) {
                    toggleRow(row);
                }
            }
            // Fires before any drag so listeners see isSelecting turn true.
            fChangeListeners.stateChanged(new ChangeEvent(this));
            return true;
        }
        return false;
    }

    public void drag(Point location) {
        if (fSelectionBox != null) {
            // The new box keeps the original start point; the policy compares old and new before
            // the swap to find rows whose membership changed.
            SelectionBox newBox = new SelectionBox(fSelectionBox, location);
            fPolicy.notifyChange(fSelectionBox, newBox);
            fSelectionBox = newBox;
            fTable.revalidate();
            fTable.repaint();
            fChangeListeners.stateChanged(new ChangeEvent(this));
            // Only the first drag creates the timer; later calls do nothing.
            startDragDetectorIfNecessary();
        }
    }

    public void drop() {
        // Clearing the box first makes isSelecting false before listeners are told. The rows
        // selected during the drag stay selected.
        fSelectionBox = null;
        fTable.revalidate();
        fTable.repaint();
        fChangeListeners.stateChanged(new ChangeEvent(this));
        stopDragDetector();
    }

    public void addChangeListener(ChangeListener listener) {
        fChangeListeners.addChangeListener(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        fChangeListeners.removeChangeListener(listener);
    }

    public boolean isSelecting() {
        return fSelectionBox != null;
    }

    public void paintSelection(Graphics g) {
        if (fSelectionBox != null && !PlatformInfo.isMacintosh()) {
            Border border = UIManager.getBorder("Table.focusCellHighlightBorder");
            Point upperLeft = fSelectionBox.getUpperLeftPoint();
            Point lowerRight = fSelectionBox.getLowerRightPoint();
            // Width and height are one less than the corner differences, matching the box's
            // rectangle.
            border.paintBorder(fTable, g, (int)upperLeft.getX(), (int)upperLeft.getY(), (int)(lowerRight.getX() - upperLeft.getX() - 1), (int)(lowerRight.getY() - upperLeft.getY() - 1));
        }
    }

    private void startDragDetectorIfNecessary() {
        if (fDragDetector == null) {
            // On each tick the drag ends if the button state differs from the start. Otherwise the
            // screen pointer is converted to table coordinates and fed to drag. With no pointer
            // info the tick does nothing. Off Windows and Mac, leaving the table ends the drag; on
            // those two, outside points are still passed and clamped by SelectionBox.
            fDragDetector = new Timer(10, new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    int state = captureMouseButtonState();
                    if (state != fMouseButtonStateAtDragStart) {
                        drop();
                    }
                    else {
                        PointerInfo info = MouseInfo.getPointerInfo();
                        if (info != null) {
                            Point p = info.getLocation();
                            if (p == null) {
                                drop();
                            } else {
                                SwingUtilities.convertPointFromScreen(p, fTable);
                                if (!(PlatformInfo.isWindows() || PlatformInfo.isMacintosh()) && !fTable.contains(p)) {
                                    drop();
                                } else {
                                    drag(p);
                                }
                            }
                        }
                    }
                }
            });
            fDragDetector.setRepeats(true);
            fDragDetector.start();
        }
    }

    private void stopDragDetector() {
        if (fDragDetector != null) {
            fDragDetector.stop();
            // Clearing the reference lets the next drag create a new timer.
            fDragDetector = null;
        }
    }

    /**
     * Runs the edits as one adjusting batch. If the lead row from before is still selected
     * afterwards, removing and re-adding it makes it the lead again; otherwise the lead stays
     * wherever the edits left it.
     */
    private void runAndPreserveLeadSelection(ParameterRunnable<ListSelectionModel> code) {
        ListSelectionModel model = fTable.getSelectionModel();
        int lead;
        model.setValueIsAdjusting(true);
        lead = model.getLeadSelectionIndex();
        code.run(model);
        if (model.isSelectedIndex(lead)) {
            model.removeSelectionInterval(lead, lead);
            model.addSelectionInterval(lead, lead);
        }
        model.setValueIsAdjusting(false);
    }

    private void toggleRow(final int row) {
        runAndPreserveLeadSelection(new ParameterRunnable<ListSelectionModel>() {
            @Override
            public void run(ListSelectionModel model) {
                if (model.isSelectedIndex(row)) {
                    model.removeSelectionInterval(row, row);
                } else {
                    model.addSelectionInterval(row, row);
                }
            }
        });
    }

    private SelectionPolicy determineSelectionPolicy(boolean isControlDown, boolean isShiftDown) {
        // Shift alone off Mac adds the box to the existing selection. Control, or Shift on Mac,
        // toggles rows without clearing. No modifier toggles after clearing. For example,
        // Shift+Control on Windows toggles without clearing.
        if(isShiftDown && !isControlDown && ! PlatformInfo.isMacintosh()){
            // Special highlighting of all selected rows if a drag-to-select originates on Win or Linux with the Shift key down.
            return new AddSelectionPolicy();
        }
        if ((isShiftDown && PlatformInfo.isMacintosh()) || isControlDown) {
            return new ToggleSelectionPolicy(false);
        }
        return new ToggleSelectionPolicy(true);
    }

    private static int captureMouseButtonState() {
        // On other platforms a constant is returned, so there the drag ends only by release or by
        // leaving the table.
        if(PlatformInfo.isWindows() || PlatformInfo.isMacintosh()){
            return NativeJava.getMouseButtonState();
        } else {
            return 1;
        }
    }

    /**
     * Strategy that turns a move from one box to the next into selection edits, and tells
     * startDragging whether to clear first.
     */
    private interface SelectionPolicy {
        void notifyChange(SelectionBox oldBox, SelectionBox newBox);
        boolean isCleanSlateRequired();
    }

    private final class ToggleSelectionPolicy implements SelectionPolicy {
        private final boolean iCleanSlateRequired;
        ToggleSelectionPolicy(boolean cleanSlateRequired) {
            iCleanSlateRequired = cleanSlateRequired;
        }
        @Override
        public void notifyChange(SelectionBox oldBox, SelectionBox newBox) {
            // Only rows between the old and new low edges, or between the old and new high edges,
            // can change membership. For a box going from 3..5 to 3..7 the candidates are {3, 5,
            // 6, 7}: rows 6 and 7 enter and are toggled, while rows 3 and 5 are in both boxes and
            // stay as they are.
            Set<Integer> maybeChange = new HashSet<Integer>();
            for (int i = min(oldBox.getLowRow(), newBox.getLowRow()); i <= max(oldBox.getLowRow(), newBox.getLowRow()); i++) {
                maybeChange.add(i);
            }
            for (int i = min(oldBox.getHighRow(), newBox.getHighRow()); i <= max(oldBox.getHighRow(), newBox.getHighRow()); i++) {
                maybeChange.add(i);
            }
            for (Integer row : maybeChange) {
                changeRowSelectionIfNecessary(oldBox, newBox, row);
            }
        }
        private void changeRowSelectionIfNecessary(SelectionBox oldBox, SelectionBox newBox, int row) {
            // Toggles the row when exactly one of the two boxes contains it.
            if (oldBox.containsRow(row) ^ newBox.containsRow(row)) {
                toggleRow(row);
            }
        }
        @Override
        public boolean isCleanSlateRequired() {
            return iCleanSlateRequired;
        }
    }

    private final class AddSelectionPolicy implements SelectionPolicy{
        /**
         * Snapshot of the rows selected when the policy is created at drag start.
         */
        private final Set<Integer> iOriginalRows = new TreeSet<Integer>();
        AddSelectionPolicy() {
            int[] selection = fTable.getSelectedRows();
            if(selection != null){
                for (int next : selection) {
                    iOriginalRows.add(next);
                }
            }
        }

        @Override
        public void notifyChange(SelectionBox oldBox, SelectionBox newBox) {
            // Rebuilds the selection on every change as the original rows plus every row in the
            // new box, so a row leaving the box is deselected unless it was originally selected.
            // With original {1} and box 4..6 the selection is {1, 4, 5, 6}; shrinking the box to
            // 4..5 gives {1, 4, 5}.
            final Set<Integer> selected = new TreeSet<Integer>(iOriginalRows);
            for(int i=newBox.getLowRow();i<=newBox.getHighRow();i++){
                selected.add(i);
            }
            runAndPreserveLeadSelection(new ParameterRunnable<ListSelectionModel>() {
                @Override
                public void run(ListSelectionModel model) {
                    model.clearSelection();
                    for(int next:selected){
                        model.addSelectionInterval(next,next);
                    }
                }
            });
        }

        @Override
        public boolean isCleanSlateRequired() {
            return false;
        }
    }

    /**
     * Snapshot of one drag position: the start point, the current end, corners clamped to the
     * table, and the cached row range.
     */
    private class SelectionBox {
        private final Point fStartPoint;
        private final Point fEndPoint;
        private final Point fUpperLeftPoint;
        private final Point fLowerRightPoint;
        private final Rectangle fRect;
        private final int fLowRow;
        private final int fHighRow;

        SelectionBox(Point startPoint) {
            fStartPoint = new Point(startPoint);
            fEndPoint = new Point(fStartPoint);
            fUpperLeftPoint = new Point(fStartPoint);
            fLowerRightPoint = new Point(fStartPoint);
            // A fresh box has zero size at the unclamped press point.
            fRect = new Rectangle(fStartPoint, new Dimension(0, 0));
            int[] range = calculateRowRange();
            fLowRow = range[0];
            fHighRow = range[1];
        }

        SelectionBox(SelectionBox priorSelection, Point newEndPoint){
            fStartPoint = new Point(priorSelection.getStartPoint());
            fEndPoint = new Point(newEndPoint);
            // Corners are the min and max of start and end, clamped to [0, width−1] and [0,
            // height−1]. For a 200×100 table, start (50,20) and end (300,−10) give an upper-left
            // of (50,0) and a lower-right of (199,20).
            fUpperLeftPoint = new Point(constrainToWidth((int)min(fStartPoint.getX(), fEndPoint.getX())), constrainToHeight((int)min(fStartPoint.getY(), fEndPoint.getY())));
            fLowerRightPoint = new Point(constrainToWidth((int)max(fStartPoint.getX(), fEndPoint.getX())), constrainToHeight((int)max(fStartPoint.getY(), fEndPoint.getY())));
            fRect = new Rectangle(fUpperLeftPoint, new Dimension((int)(fLowerRightPoint.getX() - fUpperLeftPoint.getX() - 1), (int)(fLowerRightPoint.getY() - fUpperLeftPoint.getY() - 1)));
            int[] range = calculateRowRange();
            fLowRow = range[0];
            fHighRow = range[1];
        }

        public Point getStartPoint() {
            return new Point(fStartPoint);
        }

        public Point getEndPoint() {
            return new Point(fEndPoint);
        }

        public Point getUpperLeftPoint() {
            return new Point(fUpperLeftPoint);
        }

        public Point getLowerRightPoint() {
            return new Point(fLowerRightPoint);
        }

        public Rectangle getRect() {
            return new Rectangle(fRect);
        }

        private int constrainToWidth(int x) {
            return max(0, min(fTable.getWidth() - 1, x));
        }

        private int constrainToHeight(int y) {
            return max(0, min(fTable.getHeight() - 1, y));
        }

        private int[] calculateRowRange() {
            int[] range = new int[2];
            // If the upper-left corner is not over a row, both ends are −1 and the box contains no
            // real row. Otherwise the low row is that row, and the high row is the one under the
            // lower-right corner, or the last row if that corner lies below every row.
            int lowRow = fTable.rowAtPoint(fUpperLeftPoint);
            if (lowRow < 0) {
                range[0] = -1;
                range[1] = -1;
            } else {
                range[0] = lowRow;
                int highRow = fTable.rowAtPoint(fLowerRightPoint);
                range[1] = highRow == -1 ? fTable.getRowCount() - 1 : highRow;
            }
            return range;
        }

        public int getLowRow(){
            return fLowRow;
        }

        public int getHighRow(){
            return fHighRow;
        }

        public boolean containsRow(int row) {
            // Inclusive at both ends.
            return fLowRow <= row && fHighRow >= row;
        }
    }
}
