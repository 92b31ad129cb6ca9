package com.mathworks.mwt.text;

import com.mathworks.mwt.undo.CannotRedoException;
import com.mathworks.mwt.undo.CannotUndoException;
import com.mathworks.mwt.undo.UndoableEdit;
import com.mathworks.util.ObjBuffer;

/**
 * Ordered list of the edits made by one command. Its name is the command ID, which combineWith
 * compares.
 */
class UndoableCompoundEdit implements UndoableEdit {

    private ObjBuffer   fEdits;
    private String      fCommandID;            // name of the command this compound edit represents

    public UndoableCompoundEdit() {
        this("");            
    }

    public UndoableCompoundEdit(String cmdID) {
        super();
        fCommandID = cmdID;
        fEdits = new ObjBuffer();
    }

    public boolean isEmpty() {
        return fEdits.length() == 0;
    }

    public String getCommandID() {
        return fCommandID;
    }

    public String getName() {
        return fCommandID;        
    }
        
    public UndoableEdit getEditAt(int ind) {
        // Out-of-range indexes throw IllegalArgumentException rather than an index exception.
        if (ind < 0 || ind > fEdits.length()-1) {
            throw new IllegalArgumentException();
        }
        return (UndoableEdit)fEdits.getAt(ind);
    }

    public int numEdits() {
        return fEdits.length();
    }
    public UndoableEdit getFirstEdit() {
        
        return fEdits.length() == 0 ? null : getEditAt(0);
    }

    public UndoableEdit getLastEdit() {
        return fEdits.length() == 0 ? null : getEditAt(fEdits.length()-1);
    }

    /* Merging in compound edits is controlled by simple rules:
     *
     *  Compound edits can be merged with anything:
     *      A merged compound edit has each of its edits merged in turn.
     *      Any other edit is merged with the last edit in the list.
     *      If the merge succeeds, merging is finished for that edit.  If it fails,
     *      the edit to be merged is added to the end of the list.
     */
    public boolean merge(UndoableEdit any) {
        // Nested compound edits are flattened: each inner edit is merged on its own, so it may
        // coalesce with the current last edit. Merging always succeeds.
        if (any instanceof UndoableCompoundEdit) {
            UndoableCompoundEdit ce = (UndoableCompoundEdit)any;
            // ensure enough room to concatenate any edit in
            // the compound edit:
            fEdits.ensureCapacity(fEdits.length() + ce.numEdits());
            // concatenate:
            for (int i = 0; i < ce.numEdits(); i++) {
                merge(ce.getEditAt(i));
            }
            return true;
        } else {
            // handle the merge here.
            UndoableEdit lastOp = getLastEdit();
            // Only the last edit is tried, and only a text edit can absorb another; anything else
            // is appended.
            if (lastOp != null && lastOp instanceof UndoableTextEdit) {
                if (((UndoableTextEdit)lastOp).merge(any)) {
                    return true;
                }
            }
            fEdits.append(any);
            return true;
        }
    }
        
    public void undo() throws CannotUndoException {
        // Runs in reverse order, since each edit's positions assume the edits before it are in
        // place. Example: insert 0-2 followed by delete 0-1 must undo the delete before removing
        // 0-2. An empty list does nothing.
        int start = fEdits.length()-1;
        int end = 0;
        int step = -1;
        for (int i = start; i >= end; i = i + step) {
            getEditAt(i).undo();
        }
    }

    public void redo() throws CannotRedoException {
        int start = 0;
        int end = fEdits.length();
        int step = 1;
        for (int i = start; i < end; i = i + step) {
            getEditAt(i).redo();
        }
    }
     
    public String toString() {
        String buf = "[CompoundEdit " + fCommandID + "\n";            
        for (int i = 0, n = fEdits.length(); i < n; i++) {
            buf = buf + "      " + getEditAt(i).toString() + "\n";
        }
        buf = buf + "  ]";
        return buf;
    }
}
