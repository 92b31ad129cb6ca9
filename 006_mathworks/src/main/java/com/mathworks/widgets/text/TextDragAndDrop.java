/*
 * Handles drag and drop for one JTextComponent, acting as its drag-gesture listener, drag-source
 * listener and drop-target listener at once. The constructor installs a DropTarget and a gesture
 * recognizer wired to the pane's MWCaret; a recognized copy or move gesture starts a drag,
 * drop-target callbacks draw a one-pixel insertion marker, and drop inserts the string at the
 * offset under the pointer. The flags fIsDragSource and fLocalDrop, shared between the source and
 * target callbacks, tell dropIt whether a move may reorder text within this pane and tell
 * dragDropEnd whether a successful move elsewhere still has to cut the selection.
 */
package com.mathworks.widgets.text;

import com.mathworks.mwswing.datatransfer.DragAndDropUtilities;
import com.mathworks.mwswing.datatransfer.MJDragCursorUtilities;
import com.mathworks.mwswing.datatransfer.MWMouseDragGestureRecognizer;
import com.mathworks.util.Log;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.TooManyListenersException;

import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

// this class handles drag and drop for a text component.
class TextDragAndDrop implements DragGestureListener, DragSourceListener, DropTargetListener {
    private JTextComponent fPane;
    private DragSource fDragSource;

    /**
     * Set by drop on this pane and reset by the drag-source dragEnter; when true, dragDropEnd
     * skips the cut because dropIt has already moved the text.
     */
    private boolean fLocalDrop = false;
    /**
     * True from the drag-source dragEnter until dragDropEnd; dropIt treats every drop as a copy
     * unless this is set, so only text dragged from this pane can be moved.
     */
    private boolean fIsDragSource = false;

    /**
     * Document offset of the drop marker last drawn, or -1 when none is on screen.
     */
    private int fOldVerticalLinePos = -1;

    /**
     * Starts true because the constructor passes this object to the recognizer as its listener.
     */
    private boolean fIsRegistered = true;
    private TextMWMouseDragGestureRecognizer fTextMWMouseDragGestureRecognizer;

    // Constructor
    TextDragAndDrop(JTextComponent pane) {
        fPane = pane;
        fDragSource = DragSource.getDefaultDragSource();

        // create the drop target
        final DropTarget dropTarget = new DropTarget(fPane,this);
        fPane.setDropTarget(dropTarget);

        // create the gesture recognizer
        MWCaret caret = (MWCaret)pane.getCaret();


        // The cast above requires the pane's caret to be an MWCaret; the recognizer is given it so
        // mouse events can reach the caret.
        fTextMWMouseDragGestureRecognizer = new TextMWMouseDragGestureRecognizer(fDragSource, pane,
                                                                                 DnDConstants.ACTION_COPY_OR_MOVE,
                                                                                 this, caret);
    }

    private void removeDragGestureRecognizer() {
        // Once detached, no drag gestures reach dragGestureRecognized.
        fTextMWMouseDragGestureRecognizer.removeDragGestureListener(this);


        MWCaret caret = (MWCaret)fPane.getCaret();

        // pull the caret out in front again if we removed the gesture recognizer
        // so that mouse pressed and released events still go to it
        fPane.addMouseListener(caret);
        fPane.addMouseMotionListener(caret);
    }

    private void restoreDragGestureRecognizer() {
        try {
            // A drag-gesture recognizer holds a single listener, so adding one while another is
            // attached throws TooManyListenersException, and the forwarding setup below is then
            // skipped.
            fTextMWMouseDragGestureRecognizer.addDragGestureListener(this);

            MWCaret caret = (MWCaret)fPane.getCaret();
            fTextMWMouseDragGestureRecognizer.setForwardingListener(caret, caret, fPane);
        } catch(TooManyListenersException exc) {
            System.out.println("Too many listeners");
        }
    }

    // this is to allow turning drag recognition on and off
    public void changeDragRecognizerRegistration(boolean newState) {

        // Acting only on a change keeps repeated calls with the same value from detaching twice or
        // re-adding the listener and hitting TooManyListenersException.
        if (fIsRegistered != newState) {
            if (newState == true) {
                restoreDragGestureRecognizer();
            } else {
                removeDragGestureRecognizer();
            }
        }
        fIsRegistered = newState;
    }

    public void setDragAndDropEnabled(boolean enabled) {
        fTextMWMouseDragGestureRecognizer.enableDragAndDrop(enabled);
    }

    public boolean isDragAndDropEnabled() {
        // While recognition is switched off, dragging and dropping both report disabled, whatever
        // the recognizer's own flag says.
        if(!fIsRegistered) {
            return false;
        }
        return fTextMWMouseDragGestureRecognizer.isDragAndDropEnabled();
    }

    // DragGestureListener method
    public void dragGestureRecognized(final DragGestureEvent dge) {

        // if we're not editable, or drag and drop is disabled,
        // skip out, we don't want to drag
        if (!fPane.isEditable() || !isDragAndDropEnabled()) {
            return;
        }

        Cursor cursor;

        int action;
        action = dge.getDragAction();

        // get action from gesture
        if(action!=DnDConstants.ACTION_COPY && action!=DnDConstants.ACTION_MOVE) {
            return;
        } else {
            switch (action) {
                case DnDConstants.ACTION_COPY:
                    cursor = MJDragCursorUtilities.getCursor(1);
                    break;
                case DnDConstants.ACTION_MOVE:
                    cursor = MJDragCursorUtilities.getCursor(2);
                    break;
                default:
                    return;
            }
        }

        // MWKit builds the Transferable for the pane's content, with this object passed along.
        final Transferable selection = MWKit.getTransferable(fPane, this);

        try {
            // startDrag can throw, for example while another drag is in progress; the exception is
            // ignored and no drag begins.
            dge.startDrag(cursor, selection, this);
        }
        catch (Exception e) {
        }
    }


    // DragSourceListener methods
    public void dragEnter(final DragSourceDragEvent dsde) {

        // Runs each time the drag cursor enters a drop site, so fLocalDrop is cleared here and set
        // again only if drop lands on this pane.
        fIsDragSource=true;
        fLocalDrop=false;

        Cursor cursor = null;

        Cursor curDragCursor = dsde.getDragSourceContext().getCursor();

        // The cursor is replaced only when it differs from the one the action needs; for a copy
        // with cursor 1 already shown, cursor stays null and setCursor is not called. Any action
        // other than copy or move gets cursor 1.
        switch(dsde.getUserAction()) {
            case DnDConstants.ACTION_COPY:
                if (curDragCursor.equals(MJDragCursorUtilities.getCursor(1))) {
                    break; // no cursor change needed
                }
                cursor = MJDragCursorUtilities.getCursor(1);
                break;
            case DnDConstants.ACTION_MOVE:
                if (curDragCursor.equals(MJDragCursorUtilities.getCursor(2))) {
                    break; // no cursor change needed
                }
                cursor= MJDragCursorUtilities.getCursor(2);
                break;
            default:
                cursor = MJDragCursorUtilities.getCursor(1);
        }


        if(cursor!=null) {
            dsde.getDragSourceContext().setCursor(cursor);
        }
    }

    public void dragExit(final DragSourceEvent dsde) {
        // Leaving a drop site swaps in a different cursor; dragEnter and dragOver put the copy or
        // move cursor back on re-entry.
        dsde.getDragSourceContext().setCursor(MJDragCursorUtilities.getCursor(7563));
    }

    public void dragDropEnd(final DragSourceDropEvent dsde) {

        // a successful move to another target removes the dragged text from here

        if(dsde.getDropSuccess() &&  dsde.getDropAction()==DnDConstants.ACTION_MOVE) {
            // A move within this pane was already done by dropIt, so cutting here would remove the
            // wrong text. cut also places the selection on the clipboard.
            if(!fLocalDrop) {
                fPane.cut();
            }
        }

        // Cleared before the end event goes out, so later drops from outside are treated as
        // copies.
        fIsDragSource = false;
        DragAndDropUtilities.dragDropEndSendEvent(fPane);
    }

    public void dropActionChanged(final DragSourceDragEvent dsde) {
    }

    /**
     * Same cursor choice as the drag-source dragEnter, repeated on every pointer move but without
     * touching the flags.
     */
    public void dragOver(final DragSourceDragEvent dsde) {
        Cursor cursor = null;

        Cursor curDragCursor = dsde.getDragSourceContext().getCursor();

        switch(dsde.getUserAction()) {
            case DnDConstants.ACTION_COPY:
                if (curDragCursor.equals(MJDragCursorUtilities.getCursor(1))) {
                    break; // no cursor change needed
                }
                cursor = MJDragCursorUtilities.getCursor(1);
                break;
            case DnDConstants.ACTION_MOVE:
                if (curDragCursor.equals(MJDragCursorUtilities.getCursor(2))) {
                    break; // no cursor change needed
                }
                cursor= MJDragCursorUtilities.getCursor(2);
                break;
            default:
                cursor = MJDragCursorUtilities.getCursor(1);
        }

        if(cursor!=null) {
            dsde.getDragSourceContext().setCursor(cursor);
        }
    }

    private void clearVerticalLine() {
        try {
            if (fOldVerticalLinePos != -1) {
                // The marker was drawn straight onto the pane's Graphics, so repainting its
                // rectangle is what erases it.
                Rectangle r = fPane.modelToView(fOldVerticalLinePos);

                if (r != null) {
                    fPane.repaint(r);
                } else {
                    Exception e = new IllegalArgumentException("Null repaint rectangle in clearVerticalLine-- please geck.");
                    Log.logException(e);

                }
            }

            // Reset on every path, including a BadLocationException from an offset the document no
            // longer holds, so a stale marker position never suppresses the next draw.
            fOldVerticalLinePos = -1;
        } catch (BadLocationException exc) {
            fOldVerticalLinePos = -1;
        }
    }

    private void drawVerticalLine(final Point loc) {

        int pos = fPane.viewToModel(loc);

        // dragOver fires on every pointer move; drawing only when the offset changes avoids
        // flicker and needless repaints.
        if (fOldVerticalLinePos == pos) {
            // Unless the drop position moves, no new line is needed.
            return;
        }

        try {
            Rectangle r = fPane.modelToView(pos);

            Graphics g = fPane.getGraphics();

            // The old marker is cleared before the null checks, so it disappears even when the new
            // one cannot be drawn.
            clearVerticalLine();

            if (r == null || g == null) {
                return;
            }

            Color oldC = g.getColor();

            g.setColor(fPane.getCaretColor());

            // Draws a vertical line down the left edge of the offset's rectangle in the caret
            // colour: for r at x 40, y 16, height 16 it runs from (40,16) to (40,31).
            g.drawLine(r.x, r.y, r.x, r.y + r.height - 1);

            if (oldC != null) {
                g.setColor(oldC);
            }

            // The Graphics came from getGraphics, so it is released here; the offset is recorded
            // only after a successful draw.
            g.dispose();

            fOldVerticalLinePos = pos;


        } catch (final BadLocationException exc) {
            return;
        }
    }

    // DropTargetListener methods

    public void dragEnter(final DropTargetDragEvent dtde) {

        if(!fPane.isEditable()) {
            dtde.rejectDrag();
            return;
        }

        if(!isDragAndDropEnabled()) {
            dtde.rejectDrag();
            return;
        }

        // Only text arriving as stringFlavor is accepted, as either copy or move.
        if(dtde.isDataFlavorSupported(DataFlavor.stringFlavor)) {
            dtde.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
        } else {
            dtde.rejectDrag();
        }
    }

    public void dragOver(final DropTargetDragEvent dtde) {
        // The checks from dragEnter are repeated on each move because editability or the enabled
        // flag can change mid-drag; a refused position also erases the marker.
        if(!fPane.isEditable() || !isDragAndDropEnabled()
                || !dtde.isDataFlavorSupported(DataFlavor.stringFlavor)) {
            clearVerticalLine();
            dtde.rejectDrag();
            return;
        }
        drawVerticalLine( dtde.getLocation() );
    }

    public void dropActionChanged(final DropTargetDragEvent dtde) {
    }

    public void dragExit(final DropTargetEvent dte) {
        clearVerticalLine();
    }

    public void drop(final DropTargetDropEvent dtde) {

        // The marker is erased before any early return.
        clearVerticalLine();

        if(!fPane.isEditable()) {
            dtde.dropComplete(false);
            return;
        }

        // Set before the data is read, so dragDropEnd will not cut even if reading the drop fails.
        fLocalDrop = true;

        final String dropString = getDropString(dtde);

        // getDropString has already rejected or completed the drop on every null path, so nothing
        // more is owed here.
        if(dropString==null) {
            return;
        }

        final Point location = dtde.getLocation();
        // The drop offset comes from the pointer position, not from the caret.
        final int dropLocation = fPane.viewToModel(location);
        final boolean droppedOkay = dropIt(dropString, dropLocation, dtde.getDropAction());

        dtde.dropComplete(droppedOkay);
    }

    private String getDropString(final DropTargetDropEvent dtde) {
        final Transferable transferable = dtde.getTransferable();

        if(dtde.isDataFlavorSupported(DataFlavor.stringFlavor)) {
            // tell the source it was dropped successfully
            if(dtde.getDropAction()==DnDConstants.ACTION_MOVE) {
                dtde.acceptDrop(DnDConstants.ACTION_MOVE);
            } else if (dtde.getDropAction()==DnDConstants.ACTION_COPY) {
                dtde.acceptDrop(DnDConstants.ACTION_COPY);
            } else if (dtde.getDropAction() == DnDConstants.ACTION_COPY_OR_MOVE) {
                dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
            }
            else {
                dtde.rejectDrop();
                return null;
            }

            try {
                // The stringFlavor representation class is String, so the cast holds for data that
                // supports this flavor.
                return (String) transferable.getTransferData(DataFlavor.stringFlavor);
            } catch (final UnsupportedFlavorException exc) {
                dtde.dropComplete(false);
                return null;
            } catch (final IOException exc) {
                dtde.dropComplete(false);
                return null;
            }
        } else {
            dtde.rejectDrop();
            return null;
        }
    }

    private boolean dropIt(final String dropString, final int dropLocation,
                           final int action) {
        boolean result = true;

        // get the current selection before changing the caret position
        final int selectionStart = fPane.getSelectionStart();
        final int selectionEnd = fPane.getSelectionEnd();

        try {
            // drops coming from other sources are always treated as copies
            int modifiedAction = action;

            if (!fIsDragSource) {
                modifiedAction = DnDConstants.ACTION_COPY;
            }

            if(modifiedAction == DnDConstants.ACTION_MOVE) {
                // group the insert and remove into one block edit
                if ( fPane instanceof STPBaseModelInterface ) {
                    ((STPBaseModelInterface)fPane).startBlockEdit();
                }

                try {

                    fPane.setCaretPosition(dropLocation);
                    // Whichever edit lies later in the document goes first so the earlier offsets
                    // stay valid. Selection 5..10 dropped at 20: inserting at 20 leaves 5..10
                    // untouched, then five characters are removed at 5 and the text lands at 15.
                    // Dropped at 2: removing 5..10 leaves offset 2 unchanged, then the insert
                    // happens there.
                    if ( dropLocation > selectionEnd ) {
                        fPane.getDocument().insertString(dropLocation, dropString, null);
                        fPane.getDocument().remove(selectionStart, selectionEnd - selectionStart);
                    } else if (dropLocation < selectionStart) {
                        fPane.getDocument().remove(selectionStart, selectionEnd - selectionStart);
                        fPane.getDocument().insertString(dropLocation, dropString, null);
                    }
                } finally {
                    if ( fPane instanceof STPBaseModelInterface ) {
                        ((STPBaseModelInterface)fPane).endBlockEdit();
                    }
                }
            }
            else if(!fIsDragSource || !(dropLocation<selectionEnd &&
                    dropLocation>=selectionStart)) {
                fPane.setCaretPosition( dropLocation );
                fPane.getDocument().insertString(dropLocation, dropString, null);
            }

            // Raising the window and requesting focus lets the user keep typing at the drop point.
            final Window myTopFrame = SwingUtilities.getWindowAncestor(fPane);
            if (myTopFrame != null) {
                myTopFrame.toFront();
            }
            fPane.requestFocus();
        }
        catch(BadLocationException exc) {
            // A bad offset makes dropIt return false, which drop passes to dropComplete; the
            // repaint below runs either way.
            result = false;
        } finally {
            fPane.repaint();
        }
        return result;
    }

    /**
     * Adapts the recognizer to this pane by delegating selection questions to MWCaret: word and
     * line selection go through the pane's current caret instance, while hit testing, offsets and
     * word or line bounds use static MWCaret helpers.
     */
    private class TextMWMouseDragGestureRecognizer extends MWMouseDragGestureRecognizer {


        TextMWMouseDragGestureRecognizer(DragSource dragSource, JTextComponent comp,
                                         int dragAction, DragGestureListener listener,
                                         MWCaret caret) {
            super(dragSource, comp, dragAction, listener, caret, caret);
        }


        @Override
        public boolean isClickInSelection(MouseEvent e) {
            return MWCaret.isClickInSelection(e);
        }

        @Override
        public boolean doSelectWordAction(MouseEvent e) {
            final MWCaret caret = (MWCaret) fPane.getCaret();
            return caret.doSelectWordAction(e);
        }

        @Override
        public boolean doSelectLineAction(MouseEvent e) {
            final MWCaret caret = (MWCaret) fPane.getCaret();
            return caret.doSelectLineAction(e);
        }

        @Override
        public int getOffsetFromEvent(MouseEvent event) {
            return MWCaret.getOffsetFromEvent(event);
        }

        @Override
        public int getWordStart(Object c, int offset) {
            return MWCaret.getWordStart(c, offset);
        }

        @Override
        public int getWordEnd(Object c, int offset) {
            return MWCaret.getWordEnd(c, offset);
        }

        @Override
        public int getLineStart(Object c, int offset) {
            return MWCaret.getLineStart(c, offset);
        }

        @Override
        public int getLineEnd(Object c, int offset) {
            return MWCaret.getLineEnd(c, offset);
        }


    }
}
