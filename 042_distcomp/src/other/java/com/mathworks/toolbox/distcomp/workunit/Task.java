/*
 * Declares a single task's view: plain getters for its function name, output count, error details,
 * worker, owning job and retry counts, and setters that can each throw MJSException.
 */
package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.datastore.TransferableData;
import com.mathworks.toolbox.distcomp.worker.Worker;

import net.jini.id.Uuid;

public interface Task extends WorkUnit
{
    public boolean isCaptureCommandWindowOutput();

    public int getNumOutArgs();

    public byte[] getErrorStruct();

    public String getErrorMessage();

    public String getErrorIdentifier();

    public Worker getWorker();

    public Uuid getJob();

    public int getLogLevel();

    /**
     * Together with getAttemptedNumberOfRetries and getFailedAttemptInformation, this lets a
     * caller compare the retry limit with the attempts already made.
     */
    public int getMaximumNumberOfRetries();

    public int getAttemptedNumberOfRetries();

    public FailedTaskInfo[] getFailedAttemptInformation();

    public String getMLFunctionName();

    public void setMLFunctionName( String mlFunctionName ) throws MJSException;

    public void setCaptureCommandWindowOutput( boolean captureCommandWindowOutput ) throws MJSException;

    public void setNumOutArgs( int numOutArgs ) throws MJSException;

    public void setLogLevel( int logLevel ) throws MJSException;

    public void addToLogOutput( String logOutput ) throws MJSException;

    public void setMaximumNumberOfRetries( int maximumNumberOfRetries ) throws MJSException;

    /**
     * Reports outcome and captured output in one call: the output data, the three error fields and
     * the command window output arrive together.
     */
    public void submitResult( TransferableData outputData,
        byte[] errorStruct,
        String errorMessage,
        String errorIdentifier,
        TransferableData commandWindowOutput ) throws MJSException;
    
    public void writeCommandWindowOutput( byte[] commandWindowOutput ) throws MJSException;
}
