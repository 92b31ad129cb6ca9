/*
 * Unchecked exception taking a message and optionally a cause, so callers need not declare it.
 */
package com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util;

public class UnresolvableDependencyException extends RuntimeException {
    public UnresolvableDependencyException(String s) {
        super(s);
    }

    public UnresolvableDependencyException(String s, Throwable cause) {
        super(s, cause);
    }
}
