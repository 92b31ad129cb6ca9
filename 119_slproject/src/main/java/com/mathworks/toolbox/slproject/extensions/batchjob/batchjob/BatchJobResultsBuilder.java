/*
 * Gathers per-file results while a job runs and wraps them into a BatchJobResults. Results go into
 * a ConcurrentHashMap, so several threads may record them at once.
 */
package com.mathworks.toolbox.slproject.extensions.batchjob.batchjob;

import java.io.File;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Mutable, thread-safe builder of batch job results.
 * This builder will record the results of individual tasks and
 * aggregate the results.
 */
public class BatchJobResultsBuilder {

    private final BatchJobDefinition fDefinition;

    /**
     * ConcurrentHashMap rejects null keys, so setResult with a null file throws
     * NullPointerException.
     */
    private final Map<File, BatchJobResults.Result> fResultsMap;

    public BatchJobResultsBuilder(BatchJobDefinition batchJobDefinition) {
        fDefinition = batchJobDefinition;
        fResultsMap = new ConcurrentHashMap<File, BatchJobResults.Result>();
    }

    /**
     * A second call for the same file replaces the earlier result.
     */
    public void setResult(File file, BatchJobStatus status, String output, String result) {
        ImmutableResult immutableResult = new ImmutableResult(status, output, result);
        fResultsMap.put(file, immutableResult);
    }

    public BatchJobResults build() {
        // The live map is handed over, not copied, so results set after build also show through
        // the built object. Only the completion time is fixed at this call.
        return new ImmutableResults(fDefinition, fResultsMap);
    }

    private static class ImmutableResults implements BatchJobResults {

        private final BatchJobDefinition fDefinition;

        private final Map<File, BatchJobResults.Result> fResultsMap;

        private final Date fCompletionDate;

        private ImmutableResults(BatchJobDefinition batchJobDefinition, Map<File, BatchJobResults.Result> resultsMap) {
            fDefinition = batchJobDefinition;
            fResultsMap = resultsMap;
            // Completion time is the moment build was called, not when the last result was
            // recorded.
            fCompletionDate = new Date();
        }

        @Override
        public BatchJobDefinition getDefinition() {
            return fDefinition;
        }

        @Override
        public BatchJobResults.Result getResult(File file) {
            // Lookup uses File equality, so the file must match the one passed to setResult; an
            // unknown file gives null.
            return fResultsMap.get(file);
        }

        @Override
        public Date getCompletionTime() {
            return fCompletionDate;
        }
    }

    private static class ImmutableResult implements BatchJobResults.Result {

        private final BatchJobStatus fStatus;

        private final String fOutput;

        private final String fResult;

        private ImmutableResult(BatchJobStatus status, String output, String result) {

            fStatus = status;
            fOutput = output;
            fResult = result;
        }

        @Override
        public BatchJobStatus getStatus() {
            return fStatus;
        }

        @Override
        public String getOutput() {
            return fOutput;
        }

        @Override
        public String getReturnedOutput() {
            // Kept apart from getOutput: the results pane shows this value, not the captured
            // output.
            return fResult;
        }
    }
}
