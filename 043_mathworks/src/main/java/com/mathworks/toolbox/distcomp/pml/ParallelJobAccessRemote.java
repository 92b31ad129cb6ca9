package com.mathworks.toolbox.distcomp.pml;

import com.mathworks.toolbox.distcomp.workunit.JobAccessRemote;

/**
 * Remote view of ParallelJobAccess.
 */
public interface ParallelJobAccessRemote extends ParallelJobAccess, JobAccessRemote { }
