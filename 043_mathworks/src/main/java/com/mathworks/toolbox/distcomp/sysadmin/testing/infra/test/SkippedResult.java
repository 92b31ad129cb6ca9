package com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test;

/**
 * The Result subclass that specialises in signaling
 * 'skipped' results.
 */
public class SkippedResult extends Result {
    
    public SkippedResult(final String reason) {
        // Status is SKIPPED from construction, and the reason is returned by toString.
        setSkipped(reason);
    }
}
