package com.mathworks.mwswing.api;

/**
 * This interface should be implemented by classes that would like to be notified of
 * ExtendedUndoManager undo or redo events.
 */
public interface UndoListener {

    /**
     * A single undo event has occurred..
     */
    void undo();

    /**
     * A single redo event has occurred.
     */
    void redo();
}
