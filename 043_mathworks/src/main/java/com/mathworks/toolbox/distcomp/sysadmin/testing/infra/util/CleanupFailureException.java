/*
 * Checked exception taking a message and, through the second constructor, an underlying cause.
 */
package com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util;

public class CleanupFailureException extends Exception {
    public CleanupFailureException(String message) {
        super(message);
    }

    public CleanupFailureException(String message, Throwable cause) {
        super(message, cause);
    }
}
