/*
 * Concurrent job on the server that keeps all behaviour of SimultaneousTasksJobImpl, only
 * returning ConcurrentJobSingleTaskException from oneTaskOnlyException and printing its type as
 * concurrent job.
 */
package com.mathworks.toolbox.distcomp.pml;

import com.mathworks.toolbox.distcomp.mjs.MJSException;

/**
 * Server side implementation of a concurrent job.
 */
public class ConcurrentJobImpl extends SimultaneousTasksJobImpl {
    public ConcurrentJobImpl(final long creatorID, final int jobsOnQueue, final String properties) {
        super(creatorID, jobsOnQueue, properties);
    }

    @Override
    protected MJSException oneTaskOnlyException() {
        return new ConcurrentJobSingleTaskException();
    }

    @Override
    public String workUnitTypeForPrinting() {
        return "concurrent job";
    }
}
