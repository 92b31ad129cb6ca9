/*
 * Callbacks that report the stages of a batch job run, including per-file completion with its
 * status, output and result.
 */
package com.mathworks.toolbox.slproject.extensions.batchjob.batchjob;

import java.io.File;

/**
 * Listener for communicating batch job progress.
 */
public interface BatchJobListener {

    public void starting(BatchJobDefinition batchJobDefinition);

    public void initializing();

    public void running(File file);

    public void completed(File file, BatchJobStatus status, String output, String result);

    public void finalizing();

    public void finished();
}
