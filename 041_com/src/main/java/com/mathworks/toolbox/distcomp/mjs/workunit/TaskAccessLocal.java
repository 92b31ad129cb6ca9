/*
 * Extends the remote task access with the calls that need an AuthorisationContext or move large
 * data. Bulk data such as command window output, input data, function code, output data and
 * warnings travels as LargeData arrays, and the failed-attempt history comes as arrays of
 * TaskInfo. Batch setters take task ids with matching value arrays, and submitResult reports one
 * task's result for a given attempt. initRemoteInputStreamExporterFactory supplies the exporter
 * used to make local command window streams reachable remotely.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationContext;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;
import com.mathworks.toolbox.distcomp.mjs.service.ExporterFactory;

import java.rmi.RemoteException;

import net.jini.id.Uuid;

public interface TaskAccessLocal extends TaskAccess, WorkUnitAccessLocal {

    /* Data */
    public LargeData[] getCommandWindowOutput(AuthorisationContext authorisationContext, Uuid[] uuids)
        throws RemoteException, MJSException;

    public LargeData[] getInputData(AuthorisationContext authorisationContext, Uuid[] uuids)
        throws RemoteException, MJSException;

    /**
     * Returns a nested array: in TaskAccessProxy each inner array lists TaskInfo entries whose
     * command window output and warnings are LargeData filled back in after transfer.
     */
    public TaskInfo[][] getFailedAttemptInformation(AuthorisationContext authorisationContext, Uuid[] uuids)
        throws RemoteException, MJSException;

    public LargeData[] getMLFunction(AuthorisationContext authorisationContext, Uuid[] uuids)
        throws RemoteException, MJSException;

    public LargeData[] getOutputData(AuthorisationContext authorisationContext, Uuid[] uuids)
        throws RemoteException, MJSException;

    /**
     * The only data getter here that takes no AuthorisationContext.
     */
    public LargeData[] getWarnings(Uuid[] uuids)
        throws RemoteException, MJSException;

    /* Setters */
    public void setAutoAttachedFileList(AuthorisationContext authorisationContext, Uuid[] uuids, String[][] autoAttachedFileList)
        throws RemoteException, MJSException;

    public void setCaptureCommandWindowOutput(AuthorisationContext authorisationContext, Uuid[] uuids, boolean[] captureCommandWindowOutput)
        throws RemoteException, MJSException;

    /**
     * In TaskAccessProxy, datas go through the large-data transfer helper, and the remote call
     * receives the array that helper supplies.
     */
    public void setInputData(AuthorisationContext authorisationContext, Uuid[] taskIDs, LargeData[] datas)
        throws RemoteException, MJSException;

    void setMLFunctionName(AuthorisationContext authorisationContext, Uuid[] uuids, String[] names) throws RemoteException, MJSException;

    public void setMLFunction(AuthorisationContext authorisationContext, Uuid[] taskIDs, LargeData[] datas)
        throws RemoteException, MJSException;

    public void setMaximumNumberOfRetries(AuthorisationContext authorisationContext, Uuid[] uuids, int[] maximumNumberOfRetries)
        throws RemoteException, MJSException;

    void setParallelPortInfo(AuthorisationContext authorisationContext, Uuid[] uuids, ParallelPortInfo[] parallelPortInfos) throws RemoteException, MJSException;

    void setNumOutArgs(AuthorisationContext authorisationContext, Uuid[] uuids, int[] numOutArgs) throws RemoteException, MJSException;

    /**
     * Takes a single task id, not an array, together with the attempt identifier; output, command
     * window output and warnings are LargeData while the error details stay plain values.
     */
    public void submitResult(AuthorisationContext authorisationContext,
                             Uuid taskID,
                             TaskAttemptIdentifier attemptIdentifier,
                             LargeData outputData,
                             byte[] errorStruct,
                             String errorMessage,
                             String errorIdentifier,
                             LargeData commandWindowOutput,
                             LargeData warnings) throws RemoteException, MJSException;

    /**
     * In TaskAccessProxy this must be called before addCommandWindowOutputStreamToTask, which
     * otherwise throws NullExporterFactoryException.
     */
    public void initRemoteInputStreamExporterFactory(ExporterFactory exporterFactory);
}
