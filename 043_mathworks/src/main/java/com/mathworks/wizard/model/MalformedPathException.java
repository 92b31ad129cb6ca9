package com.mathworks.wizard.model;

/**
 * <code>MalformedPathException</code> for an invalid path.
 */
public final class MalformedPathException extends Exception {
    /**
     * Constructs an <code>MalformedPathException</code> with the
     * specified detail message.
     *
     * @param message The detail message.
     */
    public MalformedPathException(String message) {
        // A checked exception outside IOException, so IOException handlers do not catch it.
        super(message);
    }
}
