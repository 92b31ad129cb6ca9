package com.mathworks.mwt.undo;

import java.util.EventObject;

/**
 * An undoable edit that happened (type 1, EDIT_HAPPENED), or a change of an undo manager's
 * dirty state (2), undoability (3) or redoability (4).
 */
public class UndoEvent extends EventObject {
    public static final int EDIT_HAPPENED = 1;
    public static final int DIRTY_STATE_CHANGED = 2;
    public static final int UNDOABILITY_CHANGED = 3;
    public static final int REDOABILITY_CHANGED = 4;

    private final int fType;
    private final UndoableEdit fEdit;

    public UndoEvent(Object source, UndoableEdit edit) {
        super(source);
        fType = EDIT_HAPPENED;
        fEdit = edit;
    }

    public UndoEvent(Object source, int type) {
        super(source);
        fType = type;
        fEdit = null;
    }

    public int getType() {
        return fType;
    }

    public UndoableEdit getEdit() {
        return fEdit;
    }

    /** Folds this event's edit into the earlier edit e; true when it did. None is folded here. */
    public boolean combineWith(UndoableEdit e) {
        return false;
    }
}
