package com.mathworks.mwswing.undo;

import java.util.EventListener;

/**
 * Told by an MUndoManager when undo or redo becomes possible or impossible, and when its
 * document turns dirty or clean.
 */
public interface UndoManagerListener extends EventListener {
    void undoabilityChanged(boolean canUndo);

    void redoabilityChanged(boolean canRedo);

    void dirtyStateChanged(boolean isDirty);
}
