package com.mathworks.toolbox.distcomp.mjs.storage.fileblobs;

/**
 * The tree structure is fixed and each value from the underlying source can be
 * only be used once. If there are more values requested for use than the source
 * of values can provide, then this exception is thrown.
 */

public class ValuesExhaustedException extends RuntimeException {

    /**
     * Unchecked, so iterator callers need not declare it.
     */
    public ValuesExhaustedException(String message) {
        super(message);
    }
}
