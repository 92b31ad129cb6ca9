package com.mathworks.widgets.grouptable.transfer;

import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.mwswing.datatransfer.MJDragCursorUtilities;
import com.mathworks.widgets.grouptable.EditOnClickHandler;
import com.mathworks.widgets.grouptable.Group;
import com.mathworks.widgets.grouptable.GroupingTable;
import com.mathworks.widgets.grouptable.NonRectangularCellRenderer;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;

/**
 * Controls the drag and drop policy for the table as well as cut/copy/paste.
 * Delegates to SendHandlers and ReceiveHandlers.
 */
public final class TransferController<T>
{
    private final GroupingTable<T> fTable;
    private final List<SendHandler<T>> fSendHandlers;
    private final List<ReceiveHandler<T>> fReceiveHandlers;
    /**
     * Written by the drop listener on every accepted drag event and read both there and in drop().
     * It holds the last active handler's shouldForceCopy answer and is not reset when the drag
     * leaves the table.
     */
    private boolean fForceCopy = false;


    public TransferController(GroupingTable<T> table)
    {
        fTable = table;
        // Handlers are consulted in the order they were added.
        fSendHandlers = new Vector<SendHandler<T>>();
        fReceiveHandlers = new Vector<ReceiveHandler<T>>();
        // Explicitly set the supported DnD actions (copy and move)
        fTable.setDropTarget(new DropTarget(fTable,
                                            DnDConstants.ACTION_COPY_OR_MOVE,
                                            new DropListener(),
                                            true));
        // The drag listener registers itself with the table's gesture recognizer in its
        // constructor, so no reference is kept here.
        new DragListener();
    }


    public void addSendHandler(SendHandler<T> handler)
    {
        fSendHandlers.add(handler);
    }

    public void addReceiveHandler(ReceiveHandler<T> handler)
    {
        fReceiveHandlers.add(handler);
    }

    public boolean canCut()
    {
        List<T> items = fTable.getSelectedItems();
        // An empty selection can never be cut, whatever the handlers accept.
        if (items.isEmpty()) {
            return false;
        }
        for (SendHandler<T> handler : fSendHandlers) {
            if (handler.supportsMove()) {
                if (handler.accept(items)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean canCopy()
    {
        List<T> items = fTable.getSelectedItems();
        if (items.isEmpty()) {
            return false;
        }
        for (SendHandler<T> handler : fSendHandlers) {
            if (handler.supportsCopy()) {
                if (handler.accept(items)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true if any ReceiveHandler accepts the system clipboard contents for the current selection.
     */
    public boolean canPaste()
    {
        List<T> selection = fTable.getSelectedItems();
        // A paste target exists only when exactly one item is selected; none or several give a
        // null target.
        T target = selection != null && selection.size() == 1 ? selection.get(0) : null;
        // Acceptance is checked against the system clipboard directly, with explicit set as for a
        // real paste.
        Transfer transfer = new Transfer(Toolkit.getDefaultToolkit().getSystemClipboard());
        for (ReceiveHandler<T> handler : fReceiveHandlers) {
            try {
                if (handler.accept(target, transfer, true)) {
                    return true;
                }
            }
            catch (IllegalStateException ise) {
                // Treated as not having an acceptable flavor
            }
            catch (NullPointerException npe) {
                // Treated as not having an acceptable flavor
            }
        }
        return false;
    }

    /**
     * Calls wrap() on each SendHandler that supports move and that accepts the selected items. Puts the resulting
     * Transferables in the clipboard in order. The order choice of the handlers is arbitrary.
     */
    public void cut()
    {
        // Stays null when no handler qualifies, and null is then handed to the clipboard manager.
        Transferable transferable = null;
        for (SendHandler<T> handler : fSendHandlers) {
            if (handler.supportsMove() && handler.accept(fTable.getSelectedItems())) {
                Transferable t = handler.wrap(fTable, fTable.getSelectedItems(), true);
                if (transferable == null) {
                    transferable = t;
                }
                else {
                    // Earlier handlers come first. When several provide the same flavor, the
                    // earliest one's data is returned.
                    transferable = TransferUtils.combineFlavors(transferable, t);
                }
            }
        }
        ClipboardManager.cut(transferable);
    }

    /**
     * Calls wrap() on each SendHandler that supports copy and that accepts the selected items. Puts the resulting
     * Transferables in the clipboard in order. The order choice of the handlers is arbitrary.
     */
    public void copy()
    {
        Transferable transferable = null;
        for (SendHandler<T> handler : fSendHandlers) {
            if (handler.supportsCopy() && handler.accept(fTable.getSelectedItems())) {
                Transferable t = handler.wrap(fTable, fTable.getSelectedItems(), true);
                if (transferable == null) {
                    transferable = t;
                }
                else {
                    // Same ordering as cut(): the earliest handler's data wins for a shared
                    // flavor.
                    transferable = TransferUtils.combineFlavors(transferable, t);
                }
            }
        }
        ClipboardManager.copy(transferable);
    }

    /**
     * Takes the Transferables from the clipboard via ClipboardManager.getContents(). Gives it to the
     * first ReceiveHandler that accepts the transferable (considering both the selection as a target and the
     * Transferable).
     */
    public void paste() {
        Transferable transferable = ClipboardManager.getContents();
        List<T> selection = fTable.getSelectedItems();
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        Transferable data = clipboard.getContents(null);
        // The transfer type comes from the system clipboard contents, while the data comes from
        // the clipboard manager. A type of -1 (no marker) makes the transfer external.
        int type = TransferUtils.getTransferType(data);
        T target = selection != null && selection.size() == 1 ? selection.get(0) : null;
        Transfer transfer = new Transfer(transferable);
        for (ReceiveHandler<T> handler : fReceiveHandlers) {
            // explicit should be true for paste
            if (handler.accept(target, transfer, /*explicit*/ true)) {
                boolean explicit = true;
                Status status = getTransfer(target, handler, transferable, explicit, type);
                fTable.addToWorkMonitor(status);
                // Only the first accepting handler performs the paste.
                break;
            }
        }
    }

    /**
     * Calls transfer() on the given handler and returns its status.
     */
    private Status getTransfer(T target, ReceiveHandler<T> handler, Transferable transferable, boolean explicit, int transfertype)
    {
        Transfer transfer = new Transfer(transferable);
        int transferType = transfertype;
        // -1 means no transfer type was attached to the transferable
        final boolean external = (transferType == -1);
        // Only ACTION_MOVE counts as a move; ACTION_COPY, ACTION_COPY_OR_MOVE and -1 all give
        // false.
        final boolean isMove = (transferType == DnDConstants.ACTION_MOVE);

        return handler.transfer(fTable, target, transfer, isMove, external, explicit);
    }

    private class DropListener extends DropTargetAdapter
    {
        /*
         * Drop has two responsibilities:
         * 1) To provide feedback to the drag source as to whether the drop will succeed/which action
         * 2) Delegate to the appropriate ReceiveHandler on drop()
         */

        /**
         * Current drop target
         */
        private T fDropTargetItem;

        /**
         * Current drop target row
         */
        private int fDropTargetRow;

        /**
         * Boolean to indicate whether the drag operation is selecting an item.
         */
        private boolean fSelectedDropTarget;

        /**
         * Handler that accepted the drop
         */
        private ReceiveHandler<T> fActiveHandler;


        @Override
        public void dragEnter(DropTargetDragEvent argEvent)
        {
            // Entering is handled as a drag over, so target, selection and acceptance are set from
            // the first event.
            this.dragOver(argEvent);
        }

        @Override
        public void dragOver(DropTargetDragEvent e)
        {
            // Scroll a little bit if necessary/possible
            int row = fTable.rowAtPoint(e.getLocation());
            // rowAtPoint gives -1 below the last row, and nothing is scrolled then.
            if (row != -1) {
                fTable.scrollRowToVisible(row);
            }

            // A drag-to-select drag is not a regular drag; let the drag-to-select handler update the selection
            if (isDragToSelectTransferable(e.getTransferable())) {
                fTable.getDragToSelectHandler().drag(e.getLocation());
                return;
            }

            // Before the first drag event the row field holds its default 0, not -1. The
            // selected-target flag is false then, so no row is deselected.
            final int priorDropTargetRow = fDropTargetRow;
            final boolean priorSelectedDropTarget = fSelectedDropTarget;
            final Transferable transferable = e.getTransferable();

            updateDropInfo((int)e.getLocation().getX(), (int)e.getLocation().getY(), transferable);
            // Revert selection to only old before considering new selection
            if (priorSelectedDropTarget && (priorDropTargetRow != fDropTargetRow) && priorDropTargetRow != -1) {
                fTable.getSelectionModel().removeSelectionInterval(priorDropTargetRow, priorDropTargetRow);
            }

            if (fActiveHandler == null) {
                // No handler accepted
                e.rejectDrag();
            }
            else {
                // The force-copy flag is refreshed before the drag is accepted, so it shapes the
                // action accepted on the current event and on the final drop.
                fForceCopy = fActiveHandler.shouldForceCopy(new Transfer(transferable));
                if (fForceCopy) {
                    e.acceptDrag(DnDConstants.ACTION_COPY);
                }
                else {
                    e.acceptDrag(e.getDropAction());
                }
                // Select the target row if it's not selected
                if (fDropTargetRow != priorDropTargetRow) {
                    if (fSelectedDropTarget && priorDropTargetRow != -1) {
                        // Remove prior selection
                        fTable.getSelectionModel().removeSelectionInterval(priorDropTargetRow, priorDropTargetRow);
                        fSelectedDropTarget = false;
                    }
                    if (fDropTargetRow != -1) {
                        final int[] selection = fTable.getSelectedRows();
                        // binarySearch is only defined on a sorted array.
                        Arrays.sort(selection);
                        if (Arrays.binarySearch(selection, fDropTargetRow) < 0) {
                            // Select only if it wasn't already selected
                            fTable.getSelectionModel().addSelectionInterval(fDropTargetRow, fDropTargetRow);
                            // The flag records that this listener added the row itself. Only such
                            // rows are removed again when the target moves or the drag exits.
                            fSelectedDropTarget = true;
                        }
                    }
                }
            }
        }

        @Override
        public void dragExit(DropTargetEvent argEvent)
        {
            // Only a row that dragOver added to the selection is removed; rows the user had
            // selected stay selected.
            if (fSelectedDropTarget && fDropTargetRow != -1) {
                fTable.getSelectionModel().removeSelectionInterval(fDropTargetRow, fDropTargetRow);
            }
            fDropTargetItem = null;
            fDropTargetRow = -1;
            fSelectedDropTarget = false;
        }

        @Override
        public void dropActionChanged(DropTargetDragEvent argEvent)
        {
            // A changed action is re-evaluated like a drag over, so the accepted action follows
            // it.
            this.dragOver(argEvent);
        }

        /**
         * Sets {@link #fDropTargetItem}, {@link #fDropTargetRow} and {@link #fActiveHandler}.
         */
        private void updateDropInfo(int x, int y, Transferable argData)
        {
            Point point = new Point(x, y);
            // Compute drop target
            fDropTargetRow = fTable.rowAtPoint(point);
            int column = fTable.columnAtPoint(point);

            // A point outside every column has no target row, even if rowAtPoint found one.
            if (column == -1) {
                fDropTargetRow = -1;
            }
            else if (fDropTargetRow != -1) {
                // Make sure that the point is on a row which has a non empty cell
                // Don't treat it as a drop target if it is on the empty portion of the cell
                if (!fTable.isRowSelected(fDropTargetRow)) {
                    // Don't worry about selected items. Need this for unselected items
                    // Emulate JTable.prepareRenderer(...) here, but based on the non-selected style
                    TableCellRenderer renderer = fTable.setupRenderer(fDropTargetRow, column);
                    // The component is prepared as unselected, matching the row's actual state, so
                    // its preferred size is the one that is drawn.
                    Component component = renderer.getTableCellRendererComponent(
                            fTable, fTable.getValueAt(fDropTargetRow, column), false, true, fDropTargetRow, column);
                    Rectangle rectangle = fTable.getCellRect(fDropTargetRow, column, true);

                    if (renderer instanceof NonRectangularCellRenderer) {
                        // Translate the point into the renderer's coordinates
                        int iconIndent = 0;
                        if ((fTable.getConfiguration()).getVisibleColumns().get(column).getKey().equalsIgnoreCase(ICONKEY)) {
                            // In the icon column the content starts after one indent per tree
                            // level plus one. For example, level 1 with an indent of 16 shifts the
                            // point 32 pixels left.
                            iconIndent = (fTable.getRowAt(fDropTargetRow).getLevel() + 1) * fTable.getIndent();
                        }

                        // x becomes relative to the cell's left edge and is shifted by the icon
                        // indent, while y becomes relative to the cell's top.
                        point.setLocation((int)(point.getX() - rectangle.getX()) - iconIndent, (int)(point.getY() - rectangle.getY()));
                        NonRectangularCellRenderer nonRectangularCellRenderer = (NonRectangularCellRenderer)renderer;
                        if (!nonRectangularCellRenderer.allowRightClickSelection(point)) {
                            fDropTargetRow = -1;
                        }
                    }
                    else {
                        // The hit area is clipped to the rendered content's preferred width,
                        // measured from the cell's left edge. For example, a 200-pixel cell whose
                        // content prefers 80 pixels only accepts points in its first 80 pixels.
                        rectangle.setSize((int)Math.min(rectangle.getWidth(), component.getPreferredSize().getWidth()), (int)rectangle.getHeight());
                        if (!rectangle.contains(point)) {
                            // Not on the cell's content
                            fDropTargetRow = -1;
                        }
                    }
                }
            }

            if (fDropTargetRow == -1) {
                fDropTargetItem = null;
                fActiveHandler = null;
                // Not dragging over a valid row: ask the handlers whether they accept a drop without a target item
                for (ReceiveHandler<T> handler : fReceiveHandlers) {
                    // With no row under the pointer, the first handler that accepts a null target
                    // becomes active. If none does, the drag is rejected.
                    if (handler.accept(null, new Transfer(argData), /*explicit*/ false)) {
                        fActiveHandler = handler;
                        return;
                    }
                }
                return;
            }

            // Reject groups
            fDropTargetItem = fTable.getItem(fDropTargetRow);
            // Group rows never become targets. An item that no handler accepts is also reset below
            // to no row, no item and no handler.
            if (!(fDropTargetItem instanceof Group)) {
                for (ReceiveHandler<T> handler : fReceiveHandlers) {
                    // The first handler in registration order that accepts the item wins.
                    if (handler.accept(fDropTargetItem, new Transfer(argData), /*not explicit*/ false)) {
                        fActiveHandler = handler;
                        return;
                    }
                }
            }

            // Reject anything else
            fDropTargetRow = -1;
            fDropTargetItem = null;
            fActiveHandler = null;
        }


        @Override
        public void drop(DropTargetDropEvent argEvent)
        {
            Transferable transferable = argEvent.getTransferable();
            // A drag-to-select drag ends in the drag-to-select handler
            if (isDragToSelectTransferable(transferable)) {
                fTable.getDragToSelectHandler().drop();
                return;
            }

            int transferType = argEvent.getDropAction();
            // A forced copy overrides the user's drop action, so getTransfer sees ACTION_COPY and
            // reports no move.
            if (fForceCopy) {
                transferType = DnDConstants.ACTION_COPY;
            }
            // If in copy mode, accept copy action (and override transfer type - otherwise, transfer will be
            // seen as a move even though user requested copy)
            argEvent.acceptDrop(transferType);

            boolean explicit = false;
            // A drop action is a DnDConstants value and never -1, so a drop is not reported as
            // external. explicit is false for every drop.
            Status status = getTransfer(fDropTargetItem, fActiveHandler, transferable, explicit, transferType);
            // The row is looked up by item rather than by reusing the stored row. A negative index
            // leaves the selection untouched.
            final int rowIndex = fTable.getGroupingModel().rowIndexOf(fDropTargetItem);
            // Select the drop target row if it is in the table
            if (rowIndex >= 0) {
                fTable.setSelectedRow(fTable.getRowAt(rowIndex));
            }

            fTable.addToWorkMonitor(status);
        }
    }

    private Transferable createDragToSelectTransferable()
    {
        // The marker is a one-element list holding the drag-to-select handler itself.
        return TransferUtils.wrapObjectList(Arrays.asList(fTable.getDragToSelectHandler()));
    }

    private boolean isDragToSelectTransferable(Transferable transferable)
    {
        final List<?> list = TransferUtils.unwrapObjectList(transferable);
        // Identity comparison means only a marker carrying this table's own drag-to-select handler
        // matches. Drags from other tables are treated as regular drags.
        return list != null && list.size() == 1 && list.get(0) == fTable.getDragToSelectHandler();
    }

    /**
     * Starts drags from the table and updates the drag cursor.
     */
    private class DragListener extends DragSourceAdapter implements DragGestureListener
    {


        DragListener()
        {
            DragSource source = new DragSource();
            source.createDefaultDragGestureRecognizer(fTable,
                                                      DnDConstants.ACTION_COPY_OR_MOVE,
                                                      this);
        }

        /**
         * Checks every input event of the gesture, not only the first; one event with Control held
         * is enough.
         */
        private boolean isControlDown(DragGestureEvent argEvent)
        {
            for (Iterator i = argEvent.iterator(); i.hasNext(); ) {
                if (((InputEvent) i.next()).isControlDown()) return true;
            }
            return false;
        }

        /**
         * Same rule as isControlDown, applied to Shift.
         */
        private boolean isShiftDown(DragGestureEvent argEvent)
        {
            for (Iterator i = argEvent.iterator(); i.hasNext(); ) {
                if (((InputEvent) i.next()).isShiftDown()) return true;
            }
            return false;
        }


        @Override
        public void dragGestureRecognized(DragGestureEvent argEvent)
        {
            // A pending click-to-edit timer and any active edit are ended before a drag starts, so
            // no editor stays open during the drag.
            if (fTable.getEditOnClickHandler() != null) {
                fTable.getEditOnClickHandler().cancelTimer();
            }
            fTable.stopOrCancelEditing();
            final Component component = argEvent.getComponent();
            final Point origin = SwingUtilities.convertPoint(component, argEvent.getDragOrigin(), fTable);

            // A true result means the gesture is a drag-to-select. It still runs as a real drag,
            // so the drop listener receives its drag and drop events.
            boolean startedDraggingSelected = fTable.getDragToSelectHandler().startDragging(
                origin,
                isControlDown(argEvent),
                isShiftDown(argEvent));
            // Drag-to-select: start a drag carrying the drag-to-select marker transferable
            if (startedDraggingSelected) {
                Transferable transferable = createDragToSelectTransferable();
                // Drag-to-select shows the default cursor and a blank 1x1 image instead of drag
                // feedback.
                argEvent.startDrag(Cursor.getDefaultCursor(),
                                   EMPTY_IMAGE,
                                   new Point(0, 0),
                                   transferable,
                                   this);
                return;
            }

            Transferable transferable = null;
            EditOnClickHandler<T> editHandler = fTable.getEditOnClickHandler();
            if (editHandler != null) {
                editHandler.cancelTimer();
            }
            // With nothing selected, or no handler accepting the selection, no drag is started.
            if (!fTable.getSelectedItems().isEmpty()) {
                for (SendHandler<T> handler : fSendHandlers) {
                    if (handler.accept(fTable.getSelectedItems())) {
                        // moveByDefault picks the action this handler's data is tagged with, and
                        // its wrap is told whether it is a move.
                        int transferType = (handler.moveByDefault()) ? DnDConstants.ACTION_MOVE : DnDConstants.ACTION_COPY;
                        Transferable t = handler.wrap(fTable, fTable.getSelectedItems(), transferType == DnDConstants.ACTION_MOVE);
                        t = TransferUtils.addTransferType(transferType, t);
                        if (transferable != null) {
                            // Each accepting handler's data is tagged with its own transfer type
                            // and put in front of what came before. So when several handlers
                            // accept, getTransferType reads the type of the last accepting
                            // handler.
                            transferable = TransferUtils.combineFlavors(t, transferable);
                        }
                        else {
                            transferable = t;
                        }
                    }
                }
            }
            if (transferable != null) {
                argEvent.startDrag(MJDragCursorUtilities.getCursor(7563),
                                   MJDragCursorUtilities.getMacImageToDrag(),
                                   new Point(0, 0),
                                   transferable,
                                   this);
            }
        }

        @Override
        public void dragExit(DragSourceEvent argEvent)
        {
            // Leaving a target resets the cursor; a null cursor leaves the current one unchanged.
            final Cursor cursor = MJDragCursorUtilities.getCursor(7563);
            if (cursor != null) {
                argEvent.getDragSourceContext().setCursor(cursor);
            }
        }

        @Override
        public void dragEnter(DragSourceDragEvent argEvent)
        {
            // The cursor follows the current drop action.
            argEvent.getDragSourceContext().setCursor(MJDragCursorUtilities.getCursor(argEvent.getDropAction()));
        }

        @Override
        public void dragOver(DragSourceDragEvent argEvent)
        {
            argEvent.getDragSourceContext().setCursor(MJDragCursorUtilities.getCursor(argEvent.getDropAction()));
        }

    }

    /**
     * Blank image used for drag-to-select drags.
     */
    private static final Image EMPTY_IMAGE = new BufferedImage(1,1,BufferedImage.TYPE_INT_ARGB);
    /**
     * Compared case-insensitively with the visible column's key to find the icon column.
     */
    private static final String ICONKEY = "icon";
}
