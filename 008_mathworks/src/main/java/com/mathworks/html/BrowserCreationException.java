package com.mathworks.html;

/** A browser component could not be made. */
public class BrowserCreationException extends Exception {
    /** Why the browser could not be made. */
    public enum Reason { INSTANTIATION_ERROR }

    public BrowserCreationException(String message) {
        super(message);
    }

    public BrowserCreationException(Reason reason, Throwable cause) {
        super(reason.name(), cause);
    }
}
