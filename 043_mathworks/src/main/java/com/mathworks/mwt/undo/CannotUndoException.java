package com.mathworks.mwt.undo;

/** Thrown when an edit cannot be undone. */
public class CannotUndoException extends RuntimeException {
    public CannotUndoException() {
    }

    public CannotUndoException(String message) {
        super(message);
    }
}
