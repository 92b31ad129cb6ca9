package com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test;

/**
 * The Result subclass that signals success without any
 * extra info, warnings or failures attached to it.
 */
public class SuccessResult extends Result {
    
    /**
     * Construct an object that signals success.
     */
    public SuccessResult() {
        // Status is SUCCESS from construction, with no messages attached.
        setSuccess();
    }
}
