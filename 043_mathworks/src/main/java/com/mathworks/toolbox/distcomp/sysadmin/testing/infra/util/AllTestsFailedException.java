/*
 * Checked exception carrying only a description message, with no cause.
 */
package com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util;

public class AllTestsFailedException extends Exception {
    public AllTestsFailedException(String description) {
        super(description);
    }
}
