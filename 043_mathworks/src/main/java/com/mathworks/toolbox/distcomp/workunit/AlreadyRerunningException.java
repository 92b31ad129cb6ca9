/*
 * Thrown as a WorkUnitStateException when a job is already being rerun; the constructors without a
 * message use a fixed default text.
 */
package com.mathworks.toolbox.distcomp.workunit;

/**
 * Exception indicating that a job is already being rerun.
 */
public class AlreadyRerunningException extends WorkUnitStateException {
    public AlreadyRerunningException() {
        super("The job is already being rerun.");
    }

    public AlreadyRerunningException(String msg) {
        super(msg);
    }

    public AlreadyRerunningException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public AlreadyRerunningException(Throwable cause) {
        super("The job is already being rerun.", cause);
    }
}
