package com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util;

/**
 * Tests that do not complete as expected due to some test-infrastructure failure
 * (e.g., failing to restart services) or due to a change in application preferences
 * (e.g., IPv4 vs. IPv6) **should always** throw this exception.
 */
public class TestFailureException extends Exception {
    public TestFailureException(String message) {
        super(message);
    }

    /**
     * Use this form when the failure comes from another exception, so the original cause and stack
     * trace are preserved.
     */
    public TestFailureException(String message, Throwable cause) {
        super(message, cause);
    }
}
