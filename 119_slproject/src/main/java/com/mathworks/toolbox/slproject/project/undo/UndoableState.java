/*
 * Three states an Undoable reports for its undo or redo side.
 */
package com.mathworks.toolbox.slproject.project.undo;

public enum UndoableState {
    EMPTY,
    READY,
    ERROR
}
