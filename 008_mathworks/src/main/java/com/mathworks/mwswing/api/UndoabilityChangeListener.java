/*
 * Callback told separately when undo or redo availability changes.
 */
package com.mathworks.mwswing.api;

public interface UndoabilityChangeListener {

    void undoabilityChanged(boolean isUndoable);

    void redoabilityChanged(boolean isRedoable);
}
