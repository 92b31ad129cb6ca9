package com.mathworks.mwt.undo;

/** Told when an undo manager's dirty state, undoability or redoability changes. */
public interface UndoManagerListener extends java.util.EventListener {
    void dirtyStateChanged(UndoEvent e);

    void undoabilityChanged(UndoEvent e);

    void redoabilityChanged(UndoEvent e);
}
