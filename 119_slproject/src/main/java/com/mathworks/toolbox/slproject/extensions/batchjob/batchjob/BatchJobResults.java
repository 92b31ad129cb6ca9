/*
 * Read-only view of a finished batch job: its definition, the time it completed, and a per-file
 * result.
 */
package com.mathworks.toolbox.slproject.extensions.batchjob.batchjob;

import java.io.File;
import java.util.Date;

/**
 * Immutable, queryable results of a batch job.
 */
public interface BatchJobResults {

    public BatchJobDefinition getDefinition();

    /**
     * Callers in this document treat null as meaning the file has no recorded result.
     */
    public Result getResult(File file);

    public Date getCompletionTime();

    public static interface Result {

        public BatchJobStatus getStatus();

        public String getOutput();

        public String getReturnedOutput();
    }
}
