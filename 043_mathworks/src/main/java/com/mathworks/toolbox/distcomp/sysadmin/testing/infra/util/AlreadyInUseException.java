/*
 * Checked exception built from a description message alone, with no cause.
 */
package com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util;

public class AlreadyInUseException extends Exception {
    public AlreadyInUseException(String description) {
        super(description);
    }
}
