/*
 * Checked exception that XTest throws when its input has not been set.
 */
package com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util;

public class UnsetAttributeException extends Exception {
    public UnsetAttributeException(String description) {
        super(description);
    }
}
