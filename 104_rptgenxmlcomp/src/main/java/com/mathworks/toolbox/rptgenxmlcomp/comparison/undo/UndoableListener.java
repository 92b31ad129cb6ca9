/*
 * Callback UndoRedoStack invokes when its undo or redo stacks may have changed.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.undo;

public interface UndoableListener {

    void onStateChange();
}
