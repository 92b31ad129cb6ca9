package com.mathworks.toolbox.distcomp.admincenter.testing.infra;

/**
 * Part of the infrastructure; notified when all tests have completed.
 */
public interface CompletionObserver {
    
    /**
     * Called by a TestSet when all TestResults have been returned by
     * servants.
     */
    public void allComplete();
}
