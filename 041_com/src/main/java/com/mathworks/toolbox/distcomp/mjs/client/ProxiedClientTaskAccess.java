/*
 * Exposes task records to client code by forwarding each call to a local task access object and
 * wrapping it with InterruptibleUtils.execute, so whatever the call throws reaches the caller as a
 * CallableExecutionException. The shared work-unit operations (names, timeouts, state, times,
 * cancel, destroy) come from ProxiedClientWorkUnitAccess, built on the same local access object;
 * this class adds the task-specific reads and writes. Every setter, submitResult and a few reads
 * pass the stored authorisation context, while most getters forward only the task IDs. The class
 * keeps no state beyond the two references fixed at construction.
 */
package com.mathworks.toolbox.distcomp.mjs.client;

import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationContext;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;
import com.mathworks.toolbox.distcomp.mjs.worker.Worker;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerProperties;
import com.mathworks.toolbox.distcomp.mjs.workunit.ParallelPortInfo;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskAccessLocal;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskAttemptIdentifier;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskInfo;
import com.mathworks.toolbox.distcomp.util.CallableExecutionException;
import com.mathworks.toolbox.distcomp.util.InterruptibleUtils;

import net.jini.id.Uuid;

public final class ProxiedClientTaskAccess extends ProxiedClientWorkUnitAccess implements ClientTaskAccess {
    /**
     * Held here as well as in the superclass because the superclass stores it privately and only
     * as a WorkUnitAccessLocal, while the task calls below need the TaskAccessLocal type; both
     * fields refer to the same object.
     */
    private final TaskAccessLocal fTaskAccess;
    /**
     * Same context the superclass keeps; duplicated because the superclass field is private. It is
     * handed to each local call that takes a context as its first argument.
     */
    private final AuthorisationContext fAuthorisationContext;

    /**
     * Package-private, so only code in this package builds these; the superclass receives the same
     * taskAccess and context, so shared and task-specific calls reach one local object under one
     * context.
     */
    ProxiedClientTaskAccess(final TaskAccessLocal taskAccess, final AuthorisationContext authorisationContext) {
        super(taskAccess, authorisationContext);
        fTaskAccess = taskAccess;
        fAuthorisationContext = authorisationContext;
    }

    @Override
    public String[][] getAutoAttachedFileList(final Uuid[] taskIDs) throws CallableExecutionException {
        // This read forwards only the IDs, with no authorisation context, whereas the matching
        // setter below passes the context.
        return InterruptibleUtils.execute(() -> fTaskAccess.getAutoAttachedFileList(taskIDs));
    }

    @Override
    public LargeData[] getCommandWindowOutput(final Uuid[] taskIDs) throws CallableExecutionException {
        // The reads of command window output, input data, function and output data carry the
        // authorisation context; the plain getters near the end of the class do not.
        return InterruptibleUtils.execute(() -> fTaskAccess.getCommandWindowOutput(fAuthorisationContext, taskIDs));
    }

    @Override
    public LargeData[] getInputData(final Uuid[] taskIDs) throws CallableExecutionException {
        return InterruptibleUtils.execute(() -> fTaskAccess.getInputData(fAuthorisationContext, taskIDs));
    }

    @Override
    public LargeData[] getMLFunction(final Uuid[] taskIDs) throws CallableExecutionException {
        return InterruptibleUtils.execute(() -> fTaskAccess.getMLFunction(fAuthorisationContext, taskIDs));
    }

    @Override
    public LargeData[] getOutputData(final Uuid[] taskIDs) throws CallableExecutionException {
        return InterruptibleUtils.execute(() -> fTaskAccess.getOutputData(fAuthorisationContext, taskIDs));
    }

    @Override
    public void setAutoAttachedFileList(final Uuid[] taskIDs, final String[][] fileArgs) throws CallableExecutionException {
       // taskIDs and fileArgs go to the local access exactly as given; any check that they are the
       // same length or that their entries pair up is left to that object.
       InterruptibleUtils.execute(() -> fTaskAccess.setAutoAttachedFileList(fAuthorisationContext, taskIDs, fileArgs));
    }

    @Override
    public void setCaptureCommandWindowOutput(final Uuid[] taskIDs, final boolean[] newValues) throws CallableExecutionException {
        // Same pattern as every setter here: the context comes first, then the ID array, then the
        // new values array, and the void call is run through InterruptibleUtils.execute so
        // interruption and failures surface as CallableExecutionException.
        InterruptibleUtils.execute(() -> fTaskAccess.setCaptureCommandWindowOutput(fAuthorisationContext, taskIDs, newValues));
    }

    @Override
    public void setInputData(final Uuid[] taskIDs, final LargeData[] newValues) throws CallableExecutionException {
        InterruptibleUtils.execute(() -> fTaskAccess.setInputData(fAuthorisationContext, taskIDs, newValues));
    }

    @Override
    public void setMLFunctionName(final Uuid[] taskIDs, final String[] newValues) throws CallableExecutionException {
        InterruptibleUtils.execute(() -> fTaskAccess.setMLFunctionName(fAuthorisationContext, taskIDs, newValues));
    }

    @Override
    public void setMLFunction(final Uuid[] taskIDs, final LargeData[] newValues) throws CallableExecutionException {
        InterruptibleUtils.execute(() -> fTaskAccess.setMLFunction(fAuthorisationContext, taskIDs, newValues));
    }

    @Override
    public void setMaximumNumberOfRetries(final Uuid[] taskIDs, final int[] newValues) throws CallableExecutionException {
        InterruptibleUtils.execute(() -> fTaskAccess.setMaximumNumberOfRetries(fAuthorisationContext, taskIDs, newValues));
    }

    @Override
    public void setParallelPortInfo(final Uuid[] taskIDs, final ParallelPortInfo[] newValues) throws CallableExecutionException {
        InterruptibleUtils.execute(() -> fTaskAccess.setParallelPortInfo(fAuthorisationContext, taskIDs, newValues));
    }

    @Override
    public void setNumOutArgs(final Uuid[] taskIDs, final int[] newValues) throws CallableExecutionException {
        InterruptibleUtils.execute(() -> fTaskAccess.setNumOutArgs(fAuthorisationContext, taskIDs, newValues));
    }

    @Override
    public void submitResult(final Uuid taskID,
                             final TaskAttemptIdentifier taskAttemptID,
                             final LargeData outputData,
                             final byte[] errorStruct,
                             final String errorIdentifier,
                             final String errorMessage,
                             final LargeData commandWindowOutput,
                             final LargeData warnings) throws CallableExecutionException {
        // Unlike the array-based setters, this reports the result of one task attempt: one task
        // ID, one attempt identifier, and the output, error and warning fields passed through
        // unchanged, together with the authorisation context.
        InterruptibleUtils.execute(()-> fTaskAccess.submitResult(fAuthorisationContext, taskID, taskAttemptID, outputData, errorStruct, errorIdentifier, errorMessage, commandWindowOutput, warnings));
    }

    @Override
    public TaskInfo[][] getFailedAttemptInformation(final Uuid[] taskIDs) throws CallableExecutionException {
        // Gives back a nested array, one TaskInfo array per requested task ID, and, like the data
        // reads above, needs the authorisation context.
        return InterruptibleUtils.execute(() -> fTaskAccess.getFailedAttemptInformation(fAuthorisationContext, taskIDs));
    }

    @Override
    public boolean[] getCaptureCommandWindowOutput(final Uuid[] itemIDs) throws CallableExecutionException {
        // From here to the end of the class each getter forwards only the ID array, without the
        // authorisation context.
        return InterruptibleUtils.execute(() -> fTaskAccess.getCaptureCommandWindowOutput(itemIDs));
    }

    @Override
    public int[] getNumOutArgs(final Uuid[] itemIDs) throws CallableExecutionException {
        return InterruptibleUtils.execute(() -> fTaskAccess.getNumOutArgs(itemIDs));
    }

    @Override
    public byte[][] getErrorStruct(final Uuid[] taskIDs) throws CallableExecutionException {
       return InterruptibleUtils.execute(() -> fTaskAccess.getErrorStruct(taskIDs));
    }

    @Override
    public String[] getErrorMessage(final Uuid[] taskIDs) throws CallableExecutionException {
        return InterruptibleUtils.execute(() -> fTaskAccess.getErrorMessage(taskIDs));
    }

    @Override
    public String[] getErrorIdentifier(final Uuid[] taskIDs) throws CallableExecutionException {
        return InterruptibleUtils.execute(() -> fTaskAccess.getErrorIdentifier(taskIDs));
    }

    @Override
    public LargeData[] getWarnings(final Uuid[] taskIDs) throws CallableExecutionException {
        return InterruptibleUtils.execute(() -> fTaskAccess.getWarnings(taskIDs));
    }

    @Override
    public Worker[] getWorker(final Uuid[] taskIDs) throws CallableExecutionException {
        // Returns Worker objects from the local access as they are; no lookup or conversion
        // happens in this class.
        return InterruptibleUtils.execute(() -> fTaskAccess.getWorker(taskIDs));
    }

    @Override
    public WorkerProperties[] getWorkerProperties(final Uuid[] taskIDs) throws CallableExecutionException {
        return InterruptibleUtils.execute(() -> fTaskAccess.getWorkerProperties(taskIDs));
    }

    @Override
    public Uuid[] getJob(final Uuid[] taskIDs) throws CallableExecutionException {
        return InterruptibleUtils.execute(() -> fTaskAccess.getJob(taskIDs));
    }

    @Override
    public String[] getMLFunctionName(final Uuid[] taskIDs) throws CallableExecutionException {
        return InterruptibleUtils.execute(() -> fTaskAccess.getMLFunctionName(taskIDs));
    }

    @Override
    public int[] getMaximumNumberOfRetries(final Uuid[] taskIDs) throws CallableExecutionException {
        return InterruptibleUtils.execute(() -> fTaskAccess.getMaximumNumberOfRetries(taskIDs));
    }

    @Override
    public int[] getAttemptedNumberOfRetries(final Uuid[] taskIDs) throws CallableExecutionException {
        return InterruptibleUtils.execute(() -> fTaskAccess.getAttemptedNumberOfRetries(taskIDs));
    }

    @Override
    public ParallelPortInfo[] getParallelPortInfo(final Uuid[] taskIDs) throws CallableExecutionException {
        // Read counterpart of setParallelPortInfo; like the other plain getters it passes no
        // authorisation context.
        return InterruptibleUtils.execute(() -> fTaskAccess.getParallelPortInfo(taskIDs));
    }
}
