package com.mathworks.mwt.text;

import com.mathworks.mwt.undo.CannotRedoException;
import com.mathworks.mwt.undo.CannotUndoException;
import com.mathworks.mwt.undo.UndoableEdit;

/**
 * Storage and play back of changes to a document.
 *
 * Hold onto information enough to undo or redo the effects
 * of a deletion or insertion of text into the document.
 */
class UndoableTextEdit implements UndoableEdit {

    /**
     * These match the type codes of TextInsEvent (1) and TextDelEvent (2). Style events (3) are
     * rejected by the constructor.
     */
    private static final int INSERT = 1;
    private static final int DELETE = 2;

    private int fType;
    private MWTextModel fModel;
    private boolean fHasBeenDone;
    private int fStart;
    private int fEnd; // a la python slice: one past last item
    private String fText;


    /**
     * Construct a new UndoableEdit which holds a complete log of
     * a single insertion or deletion of text in the text buffer.
     *
     * <p>The buffer is already in the state to be left by the
     * event parameter: any undo has to undo *past* the effects
     * of the plugged in event.
     *
     * @param event Information on the individual text change we are logging
     */
    public UndoableTextEdit(MWTextEvent event) {
        // The type is checked before any field is set, so a rejected event leaves no partial edit.
        if (event.getType() != INSERT &&
            event.getType() != DELETE) {
            throw new IllegalArgumentException("Can't create an UndoableTextEdit" +
                    " from a text event which is neither an INSERT nor a DELETE event");
        }

        fModel = event.getModel();
        // Built after the change is already in the model, so the edit starts in the "done" state.
        fHasBeenDone = true;

        // initialize data members from the data of the event
        fType = event.getType();
        fStart = event.getStart();
        fEnd = event.getEnd();

        // If the event was a deletion, then we log
        // the text that once was located at the location
        // being deleted, so that if and when we're
        // asked to, we can (re)insert it.
        if (fType == DELETE)
            fText = event.getText();
    }


    /**
     * @return text model that this undoable edit was created in
     */
    public MWTextModel getModel() {
        return fModel;
    }

    /**
     * @return type of this edit (INSERT or DELETE)
     */
    public int getType() {
        return fType;
    }

    /**
     * @return start location of edit
     */
    public int getStart() {
        return fStart;
    }

    /**
     * @return end location of edit
     */
    public int getEnd() {
        return fEnd;
    }

    /**
     * @return position of edit (min of start & end)
     */
    public int getMin() {
        // Start and end may come in either order (a deletion can end below its start), so callers
        // needing a position use min or max.
        return Math.min(fStart, fEnd);
    }

    /**
     * @return position of edit (max of start & end)
     */
    public int getMax() {
        return Math.max(fStart, fEnd);
    }

    /**
     * @return true if undo() is possible
     */
    public boolean canUndo() {
        return fHasBeenDone;
    }

    public void undo() throws CannotUndoException {
        if (!canUndo()) {
            throw new CannotUndoException();
        }

        // Suspended so the model changes made here are not recorded as new edits. The finally
        // block keeps the suspend/resume pair balanced even if the change throws. In that case
        // fHasBeenDone is left unchanged, so the undo can be attempted again.
        fModel.suspendUndoNotification();
        try {
            // Transform myself into the undo
            if (fType == INSERT) {
                deleteAndRecord();
            } else {
                insertAndRecord();
            }

            // The most recently performed edit has just become
            // the most recently undone edit
            fHasBeenDone = false;
        } finally {
            fModel.resumeUndoNotification();
        }
    }

    /**
     * @return true if redo() is possible
     */
    public boolean canRedo() {
        return !fHasBeenDone;
    }


    public void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }
        // Same suspend/resume pairing as undo, for the same reason.
        fModel.suspendUndoNotification();

        try {
            // Transform myself back into the edit
            if (fType == INSERT) {
                insertAndRecord();
            } else {
                deleteAndRecord();
            }

            // The most recently undone edit has just become
            // the most recently performed edit
            fHasBeenDone = true;
        } finally {
            fModel.resumeUndoNotification();
        }
    }


    /**
     * We are an UndoableEdit which describes a deletion of text.
     * We delete the indicated text from the model to which we're registered.
     */
    private void deleteAndRecord() {
        // Remember the text being deleted, then perform the delete
        fText = fModel.getText(fStart, fEnd);
        // The text must be read before the delete, since it is gone afterwards. It is what the
        // next insertAndRecord puts back.
        fModel.delete(fStart, fEnd);
    }

    /**
     * We are an UndoableEdit which describes an insertion of text.
     * We insert our internal text to the model to which we're registered.
     */
    private void insertAndRecord() {
        // Inserts at the lower of start and end. The text is then dropped, because the model holds
        // it again and deleteAndRecord will re-read it.
        fModel.insert(Math.min(fStart, fEnd), fText);
        fText = null;
    }


    /**
     * @return Name of this edit (the "presentation name" for undo or redo), but
     *         an individual undoable edit does not have an interesting name.
     */
    public String getName() {
        return "";
    }

    /**
     * @param edit UndoableEdit to merge into this command
     */
    public boolean merge(UndoableEdit edit) {
        // If that edit has no chance of being an UndoableTextEdit, quit
        // Also, we can only merge when both edits are currently done
        if (!(edit instanceof UndoableTextEdit) || !canUndo() ||
            !((UndoableTextEdit) edit).canUndo()) {
            return false;
        }

        // Otherwise, go ahead and merge the two edits, if they're contiguous
        UndoableTextEdit textEdit = (UndoableTextEdit) edit;
        // Don't try to merge if there's a gap between the two
        if (fEnd != textEdit.getStart()) {
            return false;
        }

        // Example of an insertion continuing: insert 3-5 followed by insert 5-7 becomes insert
        // 3-7.
        if (fType == INSERT) {
            if (textEdit.getType() == INSERT) {
                // The user is continuing to type new characters to an
                // existing insertion
                fEnd = textEdit.getEnd();
                return true;
            } else {
                // We can only merge if the deletion removes a subset of
                // the inserted characters.
                if (textEdit.getEnd() > fStart &&
                        textEdit.getEnd() < fEnd) {
                    // Backspace inside a fresh insertion shrinks it. For example, insert 3-8
                    // followed by a delete from 8 to 7 becomes insert 3-7. The merged deletion
                    // keeps no record of its own.
                    fEnd = textEdit.getEnd();
                    return true;
                } else {
                    return false;
                }
            }
        } else {
            // A deletion is never merged with a following edit.
            return false;
        }

    }

    /**
     * For debugging, describe this edit as a String
     */
    public String toString() {
        String result = "[";
        if (fHasBeenDone) {
            // "*" marks an edit that is currently done, meaning it can be undone.
            result += "*";
        }

        if (fType == INSERT) {
            result += "I" + fStart + "-" + fEnd;
        } else {
            result += "D" + fStart + "-" + fEnd + " '" + fText + "'";
        }
        result += "]";

        return result;
    }

}
