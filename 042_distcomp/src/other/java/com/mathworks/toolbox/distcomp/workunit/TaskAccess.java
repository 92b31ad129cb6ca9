/*
 * Declares batched read access to tasks: each getter takes a Uuid array and returns an array of
 * results, and the interface also inherits NotifiableTaskReader. Its only writes are to log output
 * and to attaching or detaching command window output streams.
 */
package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.cwo.NotifiableTaskReader;
import com.mathworks.toolbox.distcomp.mjs.cwo.TaskCWOStreamIdentifier;
import com.mathworks.toolbox.distcomp.worker.Worker;
import com.mathworks.toolbox.distcomp.worker.WorkerProperties;

import java.io.InputStream;
import java.rmi.RemoteException;

import net.jini.id.Uuid;

public interface TaskAccess extends WorkUnitAccess, NotifiableTaskReader
{
    public boolean[] getCaptureCommandWindowOutput( Uuid[] ids ) throws java.rmi.RemoteException, MJSException;

    public int[] getNumOutArgs( Uuid[] ids ) throws java.rmi.RemoteException, MJSException;

    public byte[][] getErrorStruct( Uuid[] ids ) throws java.rmi.RemoteException, MJSException;

    public String[] getErrorMessage( Uuid[] ids ) throws java.rmi.RemoteException, MJSException;

    public String[] getErrorIdentifier( Uuid[] ids ) throws java.rmi.RemoteException, MJSException;

    public Worker[] getWorker( Uuid[] ids ) throws java.rmi.RemoteException, MJSException;

    /**
     * A second worker lookup that returns WorkerProperties instead of Worker objects.
     */
    public WorkerProperties[] getWorkerProperties( Uuid[] ids ) throws java.rmi.RemoteException, MJSException;

    public Uuid[] getJob( Uuid[] ids ) throws java.rmi.RemoteException, MJSException;

    public int[] getLogLevel( Uuid[] ids ) throws java.rmi.RemoteException, MJSException;

    public String[] getMLFunctionName( Uuid[] ids ) throws java.rmi.RemoteException, MJSException;

    public int[] getMaximumNumberOfRetries( Uuid[] ids ) throws java.rmi.RemoteException, MJSException;

    public int[] getAttemptedNumberOfRetries( Uuid[] ids ) throws java.rmi.RemoteException, MJSException;

    /**
     * The log text comes as a String array passed next to the ids, so a whole batch is written in
     * one call.
     */
    public void addToLogOutput( Uuid[] ids, String[] logOutputStrings ) throws java.rmi.RemoteException, MJSException;
    
    /**
     * Stream calls are keyed by TaskCWOStreamIdentifier rather than by task Uuid. Removal takes
     * only the identifiers, while adding also needs an InputStream array. Both declare
     * MJSException and RemoteException.
     */
    public void removeCommandWindowOutputStreamFromTask( TaskCWOStreamIdentifier[] cwoStreamIdentifiers ) throws MJSException, RemoteException;

    public void addCommandWindowOutputStreamToTask( TaskCWOStreamIdentifier[] cwoStreamIdentifiers, InputStream[] inputStreams ) throws RemoteException, MJSException;
}
