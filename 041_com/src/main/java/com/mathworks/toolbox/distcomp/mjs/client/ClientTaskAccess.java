/*
 * Declares batched calls for reading and changing task properties: the function to run and its
 * input, output argument count, retry limits, parallel port details, captured command window
 * output, warnings, error details and the worker used. It extends ClientWorkUnitAccess, so the
 * name, state, timing, cancel and destroy calls apply here too. Each batched call takes an array
 * of Uuids first and can fail with CallableExecutionException; submitResult alone handles a single
 * task.
 */
package com.mathworks.toolbox.distcomp.mjs.client;

import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;
import com.mathworks.toolbox.distcomp.mjs.worker.Worker;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerProperties;
import com.mathworks.toolbox.distcomp.mjs.workunit.ParallelPortInfo;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskAttemptIdentifier;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskInfo;
import com.mathworks.toolbox.distcomp.util.CallableExecutionException;

import net.jini.id.Uuid;

/**
 * Interface that provides access to TaskAccess.
 */
public interface ClientTaskAccess extends ClientWorkUnitAccess {

    String[][] getAutoAttachedFileList(Uuid[] taskIds)
     throws CallableExecutionException;
    
     LargeData[] getCommandWindowOutput(Uuid[] imuuidItems)
     throws CallableExecutionException;

     LargeData[] getInputData(Uuid[] imuuidItems)
     throws CallableExecutionException;

     LargeData[] getMLFunction(Uuid[] imuuidItems)
     throws CallableExecutionException;

     LargeData[] getOutputData(Uuid[] imuuidItems)
     throws CallableExecutionException;

     /**
      * Returns a jagged TaskInfo array, so each result slot can list several failed attempts.
      */
     TaskInfo[][] getFailedAttemptInformation(Uuid[] imuuidItems)
     throws CallableExecutionException;

     boolean[] getCaptureCommandWindowOutput(Uuid[] imuuidItems)
     throws CallableExecutionException;

     int[] getNumOutArgs(Uuid[] imuuidItems)
     throws CallableExecutionException;

     /**
      * Error details are split over three getters: the error struct as raw bytes, the message and
      * the identifier. submitResult takes the same three pieces.
      */
     byte[][] getErrorStruct(Uuid[] imuuidItems)
     throws CallableExecutionException;
    
     String[] getErrorMessage(Uuid[] imuuidItems)
     throws CallableExecutionException;

     String[] getErrorIdentifier(Uuid[] imuuidItems)
     throws CallableExecutionException;
    
     LargeData[] getWarnings(Uuid[] imuuidItems)
     throws CallableExecutionException;

     Worker[] getWorker(Uuid[] imuuidItems)
     throws CallableExecutionException;

     WorkerProperties[] getWorkerProperties(Uuid[] imuuidItems)
     throws CallableExecutionException;

     Uuid[] getJob(Uuid[] imuuidItems)
     throws CallableExecutionException;

     String[] getMLFunctionName(Uuid[] imuuidItems)
     throws CallableExecutionException;

     /**
      * The maximum retry count has a setter below, while the attempted count has no setter in this
      * interface.
      */
     int[] getMaximumNumberOfRetries(Uuid[] imuuidItems)
     throws CallableExecutionException;

     int[] getAttemptedNumberOfRetries(Uuid[] imuuidItems)
     throws CallableExecutionException;

     ParallelPortInfo[] getParallelPortInfo(Uuid[] imuuidItems)
     throws CallableExecutionException;

     void setAutoAttachedFileList(Uuid[] imuuidItems, String[][] fileMappingLists)
     throws CallableExecutionException;

     void setCaptureCommandWindowOutput(Uuid[] imuuidItems, boolean[] captureCommandWindowOutput)
     throws CallableExecutionException;

     void setInputData(Uuid[] imuuidItems, LargeData[] inputData)
     throws CallableExecutionException;

     void setMLFunctionName(Uuid[] imuuidItems, String[] MLFunctionNames)
     throws CallableExecutionException;

     void setMLFunction(Uuid[] imuuidItems, LargeData[] MLFunction)
     throws CallableExecutionException;

     void setMaximumNumberOfRetries(Uuid[] imuuidItems, int[] maximumNumberOfRetries)
     throws CallableExecutionException;

     void setParallelPortInfo(Uuid[] imuuidItems, ParallelPortInfo[] parallelPortInfo)
     throws CallableExecutionException;

     void setNumOutArgs(Uuid[] imuuidItems, int[] numOutArgs)
     throws CallableExecutionException;

    /**
     * Unlike the batched calls, this reports one attempt of one task: the TaskAttemptIdentifier
     * names the attempt, and the output, error bytes, identifier, message, warnings and command
     * window output all arrive together in a single call.
     */
    void submitResult(
                        final Uuid task,
                        final TaskAttemptIdentifier attemptID,
                        final LargeData outputData,
                        final byte[] serializedErrorData,
                        final String errorIdentifier,
                        final String errorMessage,
                        final LargeData warnings,
                        final LargeData commandWindowOutput) throws CallableExecutionException;

}
