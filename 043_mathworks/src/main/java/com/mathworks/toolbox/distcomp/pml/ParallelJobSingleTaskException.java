package com.mathworks.toolbox.distcomp.pml;

import com.mathworks.toolbox.distcomp.workunit.JobStateException;

/**
 * Thrown when a call would give a parallel job a second task.
 */
public final class ParallelJobSingleTaskException extends JobStateException {

    private static final long serialVersionUID = 1L;

    public ParallelJobSingleTaskException() {
        super("A parallel job can have only one task.");
    }
}
