package com.mathworks.mwt.undo;

/** An edit that can be undone and redone; its name labels the Undo and Redo menu items. */
public interface UndoableEdit {
    String getName();

    void undo() throws CannotUndoException;

    void redo() throws CannotRedoException;
}
