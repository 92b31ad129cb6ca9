package com.mathworks.mwt.undo;

/** Thrown when an edit cannot be redone. */
public class CannotRedoException extends RuntimeException {
    public CannotRedoException() {
    }

    public CannotRedoException(String message) {
        super(message);
    }
}
