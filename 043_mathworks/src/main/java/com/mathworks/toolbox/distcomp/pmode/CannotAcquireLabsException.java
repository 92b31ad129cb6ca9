/*
 * Checked exception that only passes a caller-supplied message up to Exception.
 */
package com.mathworks.toolbox.distcomp.pmode;

public class CannotAcquireLabsException extends Exception {
    public CannotAcquireLabsException(String message) {
        super(message);
    }
}
