package com.mathworks.html;

/** A browser component could not be made. */
public class BrowserCreationException extends Exception {
    public BrowserCreationException(String message) {
        super(message);
    }
}
