/*
 * Gives a text pane text drag-and-drop, acting both as the source of drags started on its
 * selection and as the drop target for incoming text. A mouse gesture recognizer built around the
 * pane's MWCaret calls dragGestureRecognized, which starts a drag carrying the selection. The
 * source callbacks keep the cursor in step with the copy or move action, and dragDropEnd removes
 * moved text that landed elsewhere. As a target, the pane accepts only string data, paints a
 * caret-coloured insertion line while a drag passes over, and on drop inserts or moves the text.
 * The flags fIsDragSource and fLocalDrop, shared by both roles, tell a drop within the same pane
 * from one across panes.
 */
package com.mathworks.widgets.text;

import com.mathworks.mwswing.datatransfer.DragAndDropUtilities;
import com.mathworks.mwswing.datatransfer.MJDragCursorUtilities;
import com.mathworks.mwswing.datatransfer.MJTransferable;
import com.mathworks.mwswing.datatransfer.MWMouseDragGestureRecognizer;
import com.mathworks.mwswing.datatransfer.TextSelection;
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

/**
 * This class handles *Text* drag and drop actions between text panes.
 */
class TextDragAndDrop implements DragGestureListener,
                                 DragSourceListener,
                                 DropTargetListener {
    /**
     * Document offset where the drop-position line was last painted, or -1 when none is showing;
     * clearVerticalLine repaints that spot and resets it.
     */
    private int fOldVerticalLinePos = -1;
    private JTextComponent fPane;
    private DragSource fDragSource;

    // MWTextDragRecognizer recognizes user-initiated drag-and-drop events.
    private TextMWMouseDragGestureRecognizer fTextMWMouseDragGestureRecognizer;
    /**
     * Starts true because the constructor hands this object to the recognizer as its gesture
     * listener; changeDragRecognizerRegistration keeps this flag in step with that link.
     */
    private boolean fIsRegistered = true;

    TextDragAndDrop(JTextComponent pane) {
        fPane = pane;

        fDragSource = DragSource.getDefaultDragSource();

        // Set up this class as the DropTarget for this pane.
        DropTarget dropTarget = new DropTarget(fPane, this);
        // Installing the target routes the pane's incoming drags to the DropTargetListener methods
        // below.
        fPane.setDropTarget(dropTarget);

        // The pane's caret must be an MWCaret, or this cast throws ClassCastException; the
        // recognizer and both registration methods rely on it.
        MWCaret mwc = (MWCaret)pane.getCaret();
        // This creates the drag and drop recognizer for drag/drop of text
        // selections.
        fTextMWMouseDragGestureRecognizer =
            new TextMWMouseDragGestureRecognizer(fDragSource, fPane, DnDConstants.ACTION_COPY_OR_MOVE, this, mwc);
    }

    /**
     * Remove the drag/drop recognizer from the list of listeners.
     */
    private void removeDragGestureRecognizer() {
        // Remove the recognizer from the list of listeners.
        fTextMWMouseDragGestureRecognizer.removeDragGestureListener(this);

        // Allow mouse events to sneak past, since the recognizer usually consumes them.
        // In particular, they're used by the the caret.
        MWCaret mwc = (MWCaret)fPane.getCaret();
        fPane.addMouseListener(mwc);
        fPane.addMouseMotionListener(mwc);
    }

    /**
     * Add a the drag/drop recognizer to the list of listeners.
     */
    private void restoreDragGestureRecognizer() {
        try {
            // Listen for drags and drops.
            fTextMWMouseDragGestureRecognizer.addDragGestureListener(this);

            MWCaret mwc = (MWCaret)fPane.getCaret();
            fTextMWMouseDragGestureRecognizer.setForwardingListener(mwc, mwc, fPane);
        } catch (TooManyListenersException ex) {
            System.out.println("Too many listeners");
        }
    }

    /**
     * Add or remove the drag/drop recognizer from the list of listeners,
     * depending on the user's preference.
     * @param isRegistered true to add the recognizer, false to remove it.
     */
    public void changeDragRecognizerRegistration(boolean isRegistered) {
        // Remove or replace the listener, if necessary.
        if (fIsRegistered != isRegistered) {
            // Only a real change toggles the link, so repeated calls with the same value neither
            // add a second listener nor remove one that is absent.
            if (isRegistered) {
                restoreDragGestureRecognizer();
            } else {
                removeDragGestureRecognizer();
            }
        }
        fIsRegistered = isRegistered;
    }

    /**
     * Allows User to set the component drag-n-drop enabled.
     */
    public void setDragAndDropEnabled(boolean enabled) {
        fTextMWMouseDragGestureRecognizer.enableDragAndDrop(enabled);
    }

    /**
     * Returns whether this component is drag-n-drop enabled.
     */
    public boolean isDragAndDropEnabled() {
        // An unregistered recognizer counts as disabled whatever its own enable flag says, so both
        // starting a drag and accepting a drop stop.
        if (!fIsRegistered) {
            return false;
        } else {
            return fTextMWMouseDragGestureRecognizer.isDragAndDropEnabled();
        }
    }

    // The following interface implementations are from DragGestureListener
    public void dragGestureRecognized(DragGestureEvent dge) {
        // Read-only panes and disabled drag-and-drop never start a drag.
        if (!(fPane.isEditable() && isDragAndDropEnabled())) {
            return;
        }

        int userAction = dge.getDragAction();

        // Only a plain copy or move gesture proceeds; the action chosen here also picks the
        // starting cursor.
        if (userAction != DnDConstants.ACTION_COPY &&
            userAction != DnDConstants.ACTION_MOVE)
            return;

        Cursor c = null;
        switch (userAction) {
        case DnDConstants.ACTION_COPY :
            c = MJDragCursorUtilities.getCursor(DnDConstants.ACTION_COPY);
            break;
        case DnDConstants.ACTION_MOVE :
            c = MJDragCursorUtilities.getCursor(DnDConstants.ACTION_MOVE);
            break;
        default :
            return;
        }

        // Two transferables are combined, the kit's own for this pane and a plain-text one built
        // from the selected text, so a target can take whichever flavor it supports.
        Transferable t1 = MWKit.getTransferable(fPane, this);

        Transferable t2 = TextSelection.getTransferable(fPane.getSelectedText());
        Transferable[] transObject = {t1, t2};
        Transferable t = MJTransferable.getCombinedTransferable(transObject);
        try {
            dge.startDrag(c, t, this);
        } catch (Exception e) {
            // The drag could not be started; ignore.
        }
    }

    // The following interface implementations are from DragSourceListener

    public void dragEnter(DragSourceDragEvent dsde) {
        Cursor newCursor = null;

        // This source callback fires only for drags this object started, so it marks the drag as
        // coming from this pane and clears any local-drop mark left from an earlier drag.
        fIsDragSource = true;   // a drag is from same text pane.
        fLocalDrop = false;
        {
            Cursor currentCursor = dsde.getDragSourceContext().getCursor();
            // The cursor is replaced only when it differs from the one for the current action; any
            // action other than move or copy shows the copy cursor.
            switch (dsde.getUserAction()) {
            case DnDConstants.ACTION_MOVE :
                if (!currentCursor.equals(MJDragCursorUtilities.getCursor(DnDConstants.ACTION_MOVE))) {
                    newCursor = MJDragCursorUtilities.getCursor(DnDConstants.ACTION_MOVE);
                }
                break;
            case DnDConstants.ACTION_COPY :
                if (!currentCursor.equals(MJDragCursorUtilities.getCursor(DnDConstants.ACTION_COPY))) {
                    newCursor = MJDragCursorUtilities.getCursor(DnDConstants.ACTION_COPY);
                }
                break;
            default :
                newCursor = MJDragCursorUtilities.getCursor(DnDConstants.ACTION_COPY);
                break;
            }

            if (newCursor != null) {
                dsde.getDragSourceContext().setCursor(newCursor);
            }
        }
    }

    public void dragExit(DragSourceEvent dse) {
        // Sets the source cursor back when the drag leaves a drop site.
        dse.getDragSourceContext().setCursor(MJDragCursorUtilities.getCursor(7563));
    }

    public void dragDropEnd(DragSourceDropEvent dsde) {
        // Only remove the selection for a successful move to another pane.
        if ((dsde.getDropSuccess()) && ((dsde.getDropAction() & DnDConstants.ACTION_MOVE) != 0) && (fLocalDrop == false) && fIsDragSource) {
            fPane.replaceSelection("");
        }

        // Clearing the flag makes a later drop from outside this pane count as a copy in dropIt.
        fIsDragSource = false;
        DragAndDropUtilities.dragDropEndSendEvent(fPane);
    }

    public void dropActionChanged(DragSourceDragEvent dsde) {
        ; // Use default behavior
    }

    // Used when determining if text is being dragged to another pane or
    // dropped in the same pane.
    private boolean fLocalDrop = false;
    private boolean fIsDragSource = false;  // indicates if a drag is from same text pane

    public void dragOver(DragSourceDragEvent dsde) {
        Cursor newCursor = null;

        {
            Cursor currentCursor = dsde.getDragSourceContext().getCursor();
            // Same cursor rule as the source dragEnter, reapplied as the user action changes
            // during the drag.
            switch (dsde.getUserAction()) {
            case DnDConstants.ACTION_MOVE :
                if (!currentCursor.equals(MJDragCursorUtilities.getCursor(DnDConstants.ACTION_MOVE))) {
                    newCursor = MJDragCursorUtilities.getCursor(DnDConstants.ACTION_MOVE);
                }
                break;
            case DnDConstants.ACTION_COPY :
                if (!currentCursor.equals(MJDragCursorUtilities.getCursor(DnDConstants.ACTION_COPY))) {
                    newCursor = MJDragCursorUtilities.getCursor(DnDConstants.ACTION_COPY);
                }
                break;
            default :
                newCursor = MJDragCursorUtilities.getCursor(DnDConstants.ACTION_COPY);
                break;
            }

            if (newCursor != null) {
                dsde.getDragSourceContext().setCursor(newCursor);
            }
        }
    }

    // The following interface implementations are from DropTargetListener

    private void clearVerticalLine() {
        try {
            // Repainting the rectangle of the old position lets the pane redraw over the line that
            // drawVerticalLine painted directly onto its graphics.
            if (fOldVerticalLinePos != -1) {
                Rectangle rect = fPane.modelToView(fOldVerticalLinePos);
                if (rect != null) {
                    fPane.repaint(rect);
                } else {
                    Log.logException(new IllegalArgumentException("Null repaint rectangle in clearVerticalLine-- please geck."));
                }
            }

            // The position is reset on both the normal and the bad-location path, so a stale
            // offset is never repainted again.
            fOldVerticalLinePos = -1;
        } catch (BadLocationException ble) {
            fOldVerticalLinePos = -1;
        }
    }

    private void drawVerticalLine(Point location) {
        int viewPos = fPane.viewToModel(location);

        // Skipping an unchanged position avoids clearing and redrawing the same line on every
        // dragOver.
        if (fOldVerticalLinePos == viewPos) {
            return;
        }

        try {
            // The new rectangle is looked up before clearing, so a bad offset leaves the old line
            // and its stored position as they were.
            Rectangle visibleRect = fPane.modelToView(viewPos);
            Graphics g = fPane.getGraphics();
            clearVerticalLine();

            if (visibleRect == null || g == null) {
                return;
            }

            Color oldColor = g.getColor();
            g.setColor(fPane.getCaretColor());
            // Drawn at the left edge of the character box and one pixel short of its height so it
            // stays inside it; a box at y=20 with height 15 gives a line from y=20 to y=34.
            g.drawLine(visibleRect.x, visibleRect.y, visibleRect.x, visibleRect.y + visibleRect.height - 1);
            if (oldColor != null) {
                g.setColor(oldColor);
            }
            // getGraphics returns a new context, which is released here once the line is drawn.
            g.dispose();

            fOldVerticalLinePos = viewPos;
        } catch (BadLocationException ble) {
            // Do nothing.
        }
    }

    public void dragEnter(DropTargetDragEvent dtde) {
        if (!fPane.isEditable()) {
            dtde.rejectDrag();
            return;
        }

        if (!isDragAndDropEnabled()) {
            dtde.rejectDrag();
            return;
        }

        // Only string data is accepted, for copy or move alike.
        if (dtde.isDataFlavorSupported(DataFlavor.stringFlavor)) {
            dtde.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
        } else {
            dtde.rejectDrag();
        }
    }

    public void dragOver(DropTargetDragEvent dtde) {
        // Any rejection also erases an indicator left from an earlier accepted position.
        if (!fPane.isEditable() || !isDragAndDropEnabled()
                || !dtde.isDataFlavorSupported(DataFlavor.stringFlavor)) {
            clearVerticalLine();
            dtde.rejectDrag();
            return;
        }
        drawVerticalLine(dtde.getLocation());
    }

    public void dropActionChanged(DropTargetDragEvent dtde) { ; }

    public void dragExit(DropTargetEvent dte) {
        clearVerticalLine();
    }

    public void drop(DropTargetDropEvent dtde) {
        clearVerticalLine();

        if (!fPane.isEditable()) {
            dtde.dropComplete(false);
            return;
        }

        // string to drop
        fLocalDrop = true;
        // fLocalDrop is set before the transfer so that, when this same object is also the source,
        // its dragDropEnd knows the text was already placed here.
        String dropString = getDropString(dtde);

        // A null string means getDropString already rejected the drop or completed it as failed.
        if (dropString == null) {
            return;
        }

        Point location = dtde.getLocation();
        // viewToModel turns the mouse point into the document offset where the text goes.
        dtde.dropComplete(dropIt(dropString, fPane.viewToModel(location), dtde.getDropAction()));
    }

    // Helper method.
    // Returns null if the drop failed.  Otherwise returns the string to drop.
    private String getDropString(DropTargetDropEvent dtde) {
        Transferable t = dtde.getTransferable();

        if (dtde.isDataFlavorSupported(DataFlavor.stringFlavor)) {
            // The drop is accepted with exactly the action requested; any other action is
            // rejected.
            if (dtde.getDropAction() == DnDConstants.ACTION_MOVE) {
                dtde.acceptDrop(DnDConstants.ACTION_MOVE);
            } else if (dtde.getDropAction() == DnDConstants.ACTION_COPY) {
                dtde.acceptDrop(DnDConstants.ACTION_COPY);
            } else if (dtde.getDropAction() == DnDConstants.ACTION_COPY_OR_MOVE) {
                dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
            } else {
                dtde.rejectDrop();
                return null;
            }
        } else {
            dtde.rejectDrop();
            return null;
        }

        String dropString = null;
        try {
            // A failed transfer completes the drop as unsuccessful, so the caller sees null and
            // stops.
            dropString = (String)t.getTransferData(DataFlavor.stringFlavor);
        } catch (UnsupportedFlavorException ufe) {
            dtde.dropComplete(false);
            return null;
        } catch (IOException ioe) {
            // This string can't be dropped.
            dtde.dropComplete(false);
            return null;
        }

        return dropString;
    }

    // Helper method.  Returns whether or not the drop was successful.
    private boolean dropIt(String text, int position, int action) {
        // Selection bounds are captured before any change, because setCaretPosition below
        // collapses the selection.
        final int caretPos = fPane.getSelectionStart();
        final int markPos = fPane.getSelectionEnd();
        boolean result = true;
        // Text from another source is always copied; removing the original is left to that source.
        if (!fIsDragSource) {
            action = DnDConstants.ACTION_COPY;
        }

        try {
            // If we want a move, delete the selected string and insert the text at the drop spot.
            if (action == DnDConstants.ACTION_MOVE) {
                // The remove and insert are bracketed by startBlockEdit and endBlockEdit when the
                // pane supports them, with endBlockEdit in finally so it runs even if an edit
                // throws.
                if (fPane instanceof STPBaseModelInterface) {
                    ((STPBaseModelInterface)fPane).startBlockEdit();
                }
                try {
                    fPane.setCaretPosition(position);
                    // The order keeps offsets valid: inserting after the selection first leaves
                    // caretPos and markPos unchanged, while removing first is harmless when the
                    // drop point lies before the selection. For selection 5..8 and a drop at 12,
                    // the text goes in at 12, then 5..8 is removed, leaving it at 9..12; a drop at
                    // any offset from 5 through 8 changes nothing.
                    if (position > markPos) {
                        fPane.getDocument().insertString(position, text, null);
                        fPane.getDocument().remove(caretPos, markPos - caretPos);
                    } else if (position < caretPos) {
                        fPane.getDocument().remove(caretPos, markPos - caretPos);
                        fPane.getDocument().insertString(position, text, null);
                    }
                } finally {
                    if (fPane instanceof STPBaseModelInterface) {
                        ((STPBaseModelInterface)fPane).endBlockEdit();
                    }
                }
            } else { // DnDConstants.ACTION_COPY
                // We're done if: (1) it was a local drop and (2) the drop position is within the selection area.
                if (!(fIsDragSource && position < markPos && position >= caretPos)) {
                    fPane.setCaretPosition(position);
                    fPane.getDocument().insertString(position, text, null);
                }
            }

            // The receiving window is raised and the pane focused so typing continues where the
            // text was dropped.
            Window w = SwingUtilities.getWindowAncestor(fPane);
            if (w != null) {
                w.toFront();
            }
            fPane.requestFocus();
        } catch (BadLocationException e) {
            // A bad offset is reported as failure through dropComplete; the pane is repainted
            // either way.
            result = false;
        } finally {
            fPane.repaint();
        }
        return result;
    }

    /**
     * Recognizer whose word, line and selection hit tests delegate to MWCaret, passing the pane's
     * caret to the base class in two roles.
     */
    private class TextMWMouseDragGestureRecognizer extends MWMouseDragGestureRecognizer {
        TextMWMouseDragGestureRecognizer(DragSource dragSource,
                                         JTextComponent c,
                                         int sourceActions,
                                         DragGestureListener dgl,
                                         MWCaret mwc) {
            super(dragSource, c, sourceActions, dgl, mwc, mwc);
        }

        public boolean isClickInSelection(MouseEvent event) {
            return MWCaret.isClickInSelection(event);
        }

        public boolean doSelectWordAction(MouseEvent event) {
            // The caret is fetched on each call, so a caret replaced after construction is the one
            // used.
            MWCaret mwc = (MWCaret)fPane.getCaret();
            return mwc.doSelectWordAction(event);
        }

        public boolean doSelectLineAction(MouseEvent event) {
            MWCaret mwc = (MWCaret)fPane.getCaret();
            return mwc.doSelectLineAction(event);
        }

        public int getOffsetFromEvent(MouseEvent event) {
            return MWCaret.getOffsetFromEvent(event);
        }

        public int getWordStart(Object toa, int pos) {
            return MWCaret.getWordStart(toa, pos);
        }

        public int getWordEnd(Object toa, int pos) {
            return MWCaret.getWordEnd(toa, pos);
        }

        public int getLineStart(Object toa, int pos) {
            return MWCaret.getLineStart(toa, pos);
        }

        public int getLineEnd(Object toa, int pos) {
            return MWCaret.getLineEnd(toa, pos);
        }
    }
}
