package com.mathworks.mwt.text;

import com.mathworks.mwt.undo.CannotRedoException;
import com.mathworks.mwt.undo.CannotUndoException;
import com.mathworks.mwt.undo.UndoableEdit;
import com.mathworks.util.ObjBuffer;

/*
 * An ordered collection of UndoableEdits.
 */
class UndoableCompoundEdit implements UndoableEdit {
    /**
     * The list of edits
     */
    private ObjBuffer fEdits;

    /**
     * The ID for this compound edit.  Ultimately this is a label value
     * (it will be used such as "undo typing" or "undo paste").
     */
    private String fCommandID;

    /**
     * Create an empty compound edit with no command ID.
     */
    public UndoableCompoundEdit() {
        // getName then returns "", which never equals "Delete" or "Typing", so combineWith rejects
        // such edits.
        this("");
    }


    /**
     * Creates an empty compound edit.
     *
     * @param commandID Label for this compound edit
     */
    public UndoableCompoundEdit(String commandID) {
        fCommandID = commandID;
        fEdits = new ObjBuffer();
    }


    /**
     * @return true if no edits have been recorded
     */
    public boolean isEmpty() {
        return fEdits.length() == 0;
    }


    /**
     * @return the label for this compound edit, which
     *         ultimately indicates what this command does from
     *         a user's standpoint.
     */
    public String getCommandID() {
        return fCommandID;
    }


    /**
     * @return Name of this edit (the "presentation name" for undo or redo),
     *         which ultimately is a label indicating what this command does
     *         from a user's standpoint.
     */
    public String getName() {
        return fCommandID;
    }


    /**
     * Get the edit at location i, where i starts at zero.
     */
    public UndoableEdit getEditAt(int i) {
        // Valid indices are 0 to numEdits()-1. Any index on an empty compound throws.
        if (i < 0 || i > fEdits.length() - 1)
            throw new IllegalArgumentException();

        return (UndoableEdit) fEdits.getAt(i);
    }


    /**
     * @return Number of individual edits making up this compound edit
     */
    public int numEdits() {
        return fEdits.length();
    }


    /**
     * @return first edit in compound edit or null if no edits so far
     */
    public UndoableEdit getFirstEdit() {
        if (fEdits.length() == 0)
            return null;

        return getEditAt(0);
    }


    /**
     * @return last edit in compound edit or null if no edits so far
     */
    public UndoableEdit getLastEdit() {
        if (fEdits.length() == 0)
            return null;

        return getEditAt(fEdits.length() - 1);
    }


    /**
     * @param edit UndoableEdit to merge into this command
     * @return always true
     *
     * <p>merge() may take the "edit" passed in as its own,
     * or it may fold it into the most recent edit.
     */
    public boolean merge(UndoableEdit edit) {
        if (edit instanceof UndoableCompoundEdit) {
            // If I'm merging in a compound edit, iterate through
            // that edit's sub-edits and merge them all into my own.
            UndoableCompoundEdit compound = (UndoableCompoundEdit) edit;

            // ensureCapacity() call is an optimization which does
            // not alter behavior.
            fEdits.ensureCapacity(fEdits.length() + compound.numEdits());
            // Nested compounds are flattened: each child goes through merge on its own. Only
            // non-compound edits are ever stored, and each may fold into the current last text
            // edit.
            for (int i = 0; i < compound.numEdits(); i++)
                merge(compound.getEditAt(i));

        } else {
            // The edit is a new undoable interval. See if it qualifies
            // as a modification to the most recent interval and if so, just
            // merge it
            UndoableEdit latest = getLastEdit();
            // Only an UndoableTextEdit in last place can absorb the new edit. Any other kind, for
            // example one added through addEdit, is followed by a plain append.
            if (latest == null ||
                    !(latest instanceof UndoableTextEdit) ||
                    !((UndoableTextEdit) latest).merge(edit)) {
                // Couldn't merge with the lastEdit, or the last edit was not
                // an UndoableTextEdit. Append it to the edit stream
                fEdits.append(edit);
            }
        }

        // Returns true whether the edit was folded in or appended.
        return true;
    }


    /**
     * Undo()
     *
     * To undo us we must undo all of our subordinate edits.
     * We do so *in reverse order* so that they unwind successfully.
     */
    public void undo() throws CannotUndoException {
        // Undone newest first, because each later edit's positions assume the earlier ones are
        // still applied.
        for (int i = fEdits.length() - 1; i >= 0; i--) {
            getEditAt(i).undo();
        }
    }


    /**
     * Redo()
     *
     * To redo us we must redo all of our subordinate edits.
     */
    public void redo() throws CannotRedoException {
        int length = fEdits.length();

        // Redone oldest first, replaying them in the order they were originally applied.
        for (int i = 0; i < length; i++) {
            getEditAt(i).redo();
        }
    }


    public String toString() {
        String result = "[CompoundEdit " + fCommandID + "\n";
        int length = fEdits.length();

        for (int i = 0; i < length; i++) {
            result += "      " + getEditAt(i).toString() + "\n";
        }
        result += "  ]";

        return result;
    }
}
