/*
 * Declares the local, authorised side of task access: it extends TaskAccess and
 * WorkUnitAccessLocal and adds reads and writes of bulk task content as LargeData, such as input,
 * output, function and command window output. Most methods take an AuthorisationContext first and
 * a Uuid array of tasks next, in place of the credential provider used by JobAccessRemote.
 * getLogOutput and initRemoteInputStreamExporterFactory are the two that take no context.
 */
package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.auth.AuthorisationContext;
import com.mathworks.toolbox.distcomp.auth.AuthorisationFailedException;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.datastore.DataStoreException;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;
import com.mathworks.toolbox.distcomp.service.ExporterFactory;

import java.rmi.RemoteException;

import net.jini.id.Uuid;

public interface TaskAccessLocal extends TaskAccess, WorkUnitAccessLocal
{
    public LargeData[] getCommandWindowOutput( AuthorisationContext context,
                                               Uuid[] ids ) throws AuthorisationFailedException, java.rmi.RemoteException, MJSException;

    public LargeData[] getInputData( AuthorisationContext context,
                                     Uuid[] ids ) throws AuthorisationFailedException, java.rmi.RemoteException, MJSException;

    /**
     * Unlike the LargeData readers around it, this takes no AuthorisationContext and returns plain
     * strings.
     */
    public String[] getLogOutput( Uuid[] ids ) throws java.rmi.RemoteException, MJSException;

    /* FailedTaskInfo data */
    public TaskInfo[][] getFailedAttemptInformation( AuthorisationContext context,
    												 Uuid[] ids ) throws java.rmi.RemoteException, MJSException;
    
    /**
     * Reads the function body as LargeData. setMLFunctionName and setMLFunction below write the
     * name and the body separately.
     */
    public LargeData[] getMLFunction( AuthorisationContext context,
                                      Uuid[] ids ) throws AuthorisationFailedException, java.rmi.RemoteException, MJSException;

    public LargeData[] getOutputData( AuthorisationContext context,
                                      Uuid[] ids ) throws AuthorisationFailedException, java.rmi.RemoteException, MJSException;

    public void setCaptureCommandWindowOutput( AuthorisationContext context,
                                               Uuid[] ids,
                                               boolean[] isCaptured ) throws AuthorisationFailedException, java.rmi.RemoteException, MJSException;

    /**
     * setInputData, setMLFunctionName and setMLFunction are the setters that also declare
     * DataStoreException. The scalar setters do not.
     */
    public void setInputData( AuthorisationContext context,
                              Uuid[] ids,
                              LargeData[] datas ) throws AuthorisationFailedException, java.rmi.RemoteException, DataStoreException, MJSException;

    public void setLogLevel( AuthorisationContext context,
                             Uuid[] ids,
                             int[] logLevels ) throws AuthorisationFailedException, java.rmi.RemoteException, MJSException;

    public void setMLFunctionName( AuthorisationContext context,
                                   Uuid[] ids,
                                   String[] mlFunctionNames ) throws AuthorisationFailedException, java.rmi.RemoteException, DataStoreException, MJSException;

    public void setMLFunction( AuthorisationContext context,
                               Uuid[] ids,
                               LargeData[] mlFunction ) throws AuthorisationFailedException, java.rmi.RemoteException, DataStoreException, MJSException;

    public void setMaximumNumberOfRetries( AuthorisationContext context,
    									   Uuid[] ids,
    									   int[] maximumNumberOfRetries ) throws AuthorisationFailedException, java.rmi.RemoteException, MJSException;
    
    public void setNumOutArgs( AuthorisationContext context,
                               Uuid[] ids,
                               int[] numOutArgs ) throws AuthorisationFailedException, java.rmi.RemoteException, MJSException;

    /**
     * Each argument after ids is an array of its own, so a batch of results is reported in one
     * call. Unlike the other writers here, it declares no AuthorisationFailedException.
     */
    public void submitResult( AuthorisationContext context,
                              Uuid[] ids,
                              LargeData[] outputData,
                              byte[][] errorStruct,
                              String[] errorMessage,
                              String[] errorIdentifier,
                              LargeData[] commandWindowOutput) throws java.rmi.RemoteException, MJSException;

    /**
     * Takes only the factory and returns nothing, so it sets state on this accessor rather than
     * acting on any task.
     */
    public void initRemoteInputStreamExporterFactory(ExporterFactory exporterFactory);

}
