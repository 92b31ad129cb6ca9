/*
 * Checked exception that carries a message together with an underlying cause.
 */
package com.mathworks.toolbox.distcomp.storage;

public class StorageException extends Exception {

    /**
     * Sole constructor, so callers always pass both a message and a cause argument.
     */
    public StorageException(String message, Throwable cause){
        super(message, cause);
    }
}
