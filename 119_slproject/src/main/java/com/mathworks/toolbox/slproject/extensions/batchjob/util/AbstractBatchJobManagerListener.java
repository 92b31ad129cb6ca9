/*
 * Gives the BatchJobManagerListener callbacks listed here empty bodies, so a subclass overrides
 * only the events it cares about, as the progress listener does for starting, initializing,
 * running, finalizing and finished. Any event a subclass leaves alone, such as completed or
 * resultsUpdated, is simply ignored.
 */
package com.mathworks.toolbox.slproject.extensions.batchjob.util;

import com.mathworks.toolbox.slproject.extensions.batchjob.BatchJobManagerListener;
import com.mathworks.toolbox.slproject.extensions.batchjob.batchjob.BatchJobDefinition;
import com.mathworks.toolbox.slproject.extensions.batchjob.batchjob.BatchJobStatus;

import java.io.File;

public abstract class AbstractBatchJobManagerListener implements BatchJobManagerListener {
    @Override
    public void commandUpdated() {
    }

    @Override
    public void fileListUpdated() {
    }

    @Override
    public void resultsUpdated() {
    }

    @Override
    public void starting(BatchJobDefinition definition) {
    }

    @Override
    public void initializing() {
    }

    @Override
    public void running(File file) {
    }

    @Override
    public void completed(File file, BatchJobStatus status, String errorId, String errorMessage) {
    }

    @Override
    public void finalizing() {
    }

    @Override
    public void finished() {
    }
}
