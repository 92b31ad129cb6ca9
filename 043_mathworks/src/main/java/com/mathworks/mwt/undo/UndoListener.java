package com.mathworks.mwt.undo;

/** Told when an undoable edit happens. */
public interface UndoListener extends java.util.EventListener {
    void undoableEditHappened(UndoEvent e);
}
