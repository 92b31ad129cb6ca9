package com.mathworks.toolbox.distcomp.storage.fileblobs;

/**
 * Raise this exception if anything goes wrong with the file pool
 */
public class RandomAccessFilePoolException extends Exception {
    
    /**
     * Construct an exception with the specified detail message.
     * @param message - The supplied error message
     */
    public RandomAccessFilePoolException(String message, Throwable cause) {
        // The cause is kept, so callers can see the underlying open failure.
        super(message, cause);
    }
}
