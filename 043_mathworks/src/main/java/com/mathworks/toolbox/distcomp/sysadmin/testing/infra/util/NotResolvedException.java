/*
 * Checked exception whose only constructor takes both a message and a cause.
 */
package com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util;

public class NotResolvedException extends Exception {
    public NotResolvedException(String message, Throwable cause) {
        super(message, cause);
    }
}
