package com.mathworks.toolbox.distcomp.mjs.pml;

/**
 * Interface describing a parallel job.
 */
public interface ParallelJob extends SimultaneousTasksJob {
}
