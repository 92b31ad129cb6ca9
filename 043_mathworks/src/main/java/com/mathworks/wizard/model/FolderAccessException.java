package com.mathworks.wizard.model;

import java.io.IOException;

/**
 * <code>FolderAccessException</code> for an inaccessible folder.
 */
public final class FolderAccessException extends IOException {
    /**
     * Constructs an <code>FolderAccessException</code> with the
     * specified detail message.
     *
     * @param message The detail message.
     */
    public FolderAccessException(String message) {
        // Being an IOException, it is also caught by handlers for IOException.
        super(message);
    }
}
