/*
 * Unchecked exception, so callers need not declare or catch it.
 */
package com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util;

public class ParsingException extends RuntimeException {
    public ParsingException(String description) {
        super(description);
    }
}
