package com.mathworks.toolbox.rptgenxmlcomp.comparison.undo;

/**
 * State of one stack. EMPTY is checked first, then the top command alone decides READY or ERROR.
 */
public enum UndoableState {

    /**
     * Stack is empty.
     */
    EMPTY,
    /**
     * Stack is ready for use. In undo stack, it means the top command is
     * undoable. In redo stack, it means the top command is executable.
     */
    READY,
    /**
     * Stack is in an error state. In undo stack, it means the top command is
     * not undoable. In redo stack, it means the top command is not executable.
     */
    ERROR
}
