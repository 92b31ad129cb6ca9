/*
 * Records one insertion or deletion on a text model so it can be reversed and replayed. The
 * constructor copies the range from the event and, for deletions, the removed text. A done flag
 * decides whether undo or redo is allowed. Both wrap their model changes in suspend and resume of
 * undo notification so the reversal is not recorded as a new edit. merge lets an insert edit grow
 * to absorb a change that starts where it ends.
 */
package com.mathworks.mwt.text;

import com.mathworks.mwt.undo.CannotRedoException;
import com.mathworks.mwt.undo.CannotUndoException;
import com.mathworks.mwt.undo.UndoableEdit;

class UndoableTextEdit implements UndoableEdit {

    /**
     * The constructor accepts only events whose getType equals one of these two codes.
     */
    private static final int        INSERT = 1, DELETE = 2;

    private int                     fType;
    private MWTextModel             fModel;
    private boolean                 fHasBeenDone;
    private int                     fStart, fEnd;
    private String                  fText;
        
    public UndoableTextEdit(MWTextEvent ev) {
        super();
        if (ev.getType() != INSERT && ev.getType() != DELETE) {
            throw new IllegalArgumentException("Can't create an UndoableTextEdit from a text event " +
                "which is neither an INSERT nor a DELETE event");
        }
        fModel = ev.getModel();
        // The edit is built from an event for a change already applied, so it starts in the done
        // state.
        fHasBeenDone = true;
        fType = ev.getType();
        fStart = ev.getStart();
        fEnd = ev.getEnd();
        // Only deletions keep text up front; an insert's text is read from the model by
        // deleteAndRecord when it is undone.
        if (fType == DELETE) {
            fText = ev.getText();
        }
    }

    public MWTextModel getModel() {
        return fModel;
    }
    public int getType() {
        return fType;
    }
    public int getStart() {
        return fStart;
    }
    public int getEnd() {
        return fEnd;
    }
    public int getMin() {
        return Math.min(fStart, fEnd);
    }
    public int getMax() {
        return Math.max(fStart, fEnd);
    }

    public boolean canUndo() {
        return fHasBeenDone;
    }

    public void undo() throws CannotUndoException {
        if (!(canUndo())) {
            throw new CannotUndoException();
        }
        // Without suspension the model's own insert or delete would be recorded as new edits; the
        // finally block keeps the suspend and resume calls balanced even if the change throws.
        fModel.suspendUndoNotification();
        try {
            if (fType == INSERT) {
                deleteAndRecord();
            } else {
                insertAndRecord();
            }
            fHasBeenDone = false;
        } finally {
            fModel.resumeUndoNotification();
        }
    }

    public boolean canRedo() {
        return !fHasBeenDone;
    }

    public void redo() throws CannotRedoException {
        if (!(canRedo())) {
            throw new CannotRedoException();
        }
        fModel.suspendUndoNotification();
        try {
            if (fType == INSERT) {
                insertAndRecord();
            } else {
                deleteAndRecord();
            }
            fHasBeenDone = true;
        } finally {
            fModel.resumeUndoNotification();
        }
    }
        
    private void deleteAndRecord() {
        // The text must be read before the delete, or it could not be reinserted later.
        fText = fModel.getText(fStart, fEnd);
        fModel.delete(fStart, fEnd);
    }    
    private void insertAndRecord() {
        // Taking the minimum handles ranges whose start is greater than their end.
        fModel.insert(Math.min(fStart, fEnd), fText);
        // The text is cleared because the next deleteAndRecord reads it again from the model.
        fText = null;    
    }

    public boolean merge(UndoableEdit any) {
        // Both edits must be in the done state, so an undone edit never absorbs another.
        if (!(any instanceof UndoableTextEdit) || !(canUndo()) || !((UndoableTextEdit)any).canUndo()) {
            return false;
        }
        UndoableTextEdit other = (UndoableTextEdit)any;
        if (fEnd != other.getStart()) {    
            return false;
        }
        if (fType == INSERT) {
            if (other.getType() == INSERT) {
                // adjacent inserts are always merged:
                fEnd = other.getEnd();
                return true;
            }
            // Example: insert 5-8, then a backward delete starting at 8 and ending at 6; 6 lies
            // between 5 and 8, so this edit becomes 5-6.
            if (other.getEnd() > fStart && other.getEnd() < fEnd) {
                fEnd = other.getEnd();
                return true;
            }
        }

        return false;        
    }

    public String getName() {
        return "";
    }

    public String toString() {
        String buf = "[";
        if (fHasBeenDone) {
            buf = buf + "*";
        }
        if (fType == INSERT) {
            buf = buf + "I" + fStart + "-" + fEnd;
        } else {
            buf = buf + "D" + fStart + "-" + fEnd + " '" + fText + "'";
        }
        buf = buf + "]";
        return buf;
    }

}
