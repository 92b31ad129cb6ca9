/*
 * Undo manager contract that takes in undoable edits as an UndoableEditListener and tracks whether
 * the content is dirty, with markers to set the clean or dirty state explicitly. Listeners can be
 * registered for undo and redo events, for changes in undo or redo availability, and for changes
 * in dirty state.
 */
package com.mathworks.mwswing.api;

import javax.swing.event.UndoableEditListener;

public interface ExtendedUndoManager extends UndoableEditListener {
    boolean isDirty();

    void setCleanMarker();

    void setDirtyMarker();

    void addUndoListener(UndoListener listener);

    void removeUndoListener(UndoListener listener);

    void addUndoabilityChangeListener(UndoabilityChangeListener listener);

    void removeUndoabilityChangeListener(UndoabilityChangeListener listener);

    void addDirtyStateChangeListener(DirtyStateChangeListener listener);

    void removeDirtyStateChangeListener(DirtyStateChangeListener listener);

    public void discardAllEdits();
}
