package com.mathworks.toolbox.distcomp.pml;

import com.mathworks.toolbox.distcomp.workunit.JobAccessLocal;

/**
 * Local view of ParallelJobAccess.
 */
public interface ParallelJobAccessLocal extends ParallelJobAccess, JobAccessLocal { }
