/*
 * Declares remote batch reads of task properties, each taking an array of task Uuids and able to
 * fail with RemoteException or MJSException. It also lets a caller attach command window output
 * streams to tasks and detach them by TaskCWOStreamIdentifier. Through NotifiableTaskReader it
 * takes part in notifying the service about stream data.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.cwo.NotifiableTaskReader;
import com.mathworks.toolbox.distcomp.mjs.cwo.TaskCWOStreamIdentifier;
import com.mathworks.toolbox.distcomp.mjs.worker.Worker;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerProperties;

import java.io.InputStream;
import java.rmi.RemoteException;

import net.jini.id.Uuid;

public interface TaskAccess extends WorkUnitAccess, NotifiableTaskReader {

    public String[][] getAutoAttachedFileList(Uuid[] uuids) throws RemoteException, MJSException;

    public boolean[] getCaptureCommandWindowOutput(Uuid[] uuids) throws RemoteException, MJSException;

    public int[] getNumOutArgs(Uuid[] uuids) throws RemoteException, MJSException;

    public byte[][] getErrorStruct(Uuid[] uuids) throws RemoteException, MJSException;

    public String[] getErrorMessage(Uuid[] uuids) throws RemoteException, MJSException;

    public String[] getErrorIdentifier(Uuid[] uuids) throws RemoteException, MJSException;

    Worker[] getWorker(Uuid[] uuids) throws RemoteException, MJSException;

    WorkerProperties[] getWorkerProperties(Uuid[] uuids) throws RemoteException, MJSException;

    /**
     * Returns the ids of the owning jobs as Uuids, not Job objects as Task.getJob does.
     */
    Uuid[] getJob(Uuid[] uuids) throws RemoteException, MJSException;

    public String[] getMLFunctionName(Uuid[] uuids) throws RemoteException, MJSException;

    public int[] getMaximumNumberOfRetries(Uuid[] uuids) throws RemoteException, MJSException;

    public int[] getAttemptedNumberOfRetries(Uuid[] uuids) throws RemoteException, MJSException;

    public ParallelPortInfo[] getParallelPortInfo(Uuid[] uuids) throws RemoteException, MJSException;

    /**
     * Counterpart of addCommandWindowOutputStreamToTask, using the same identifiers that were
     * passed when the streams were added.
     */
    void removeCommandWindowOutputStreamFromTask(TaskCWOStreamIdentifier[] streamIDs) throws MJSException, RemoteException;

    /**
     * Identifiers and streams are parallel arrays; TaskAccessProxy pairs them by index.
     */
    void addCommandWindowOutputStreamToTask(TaskCWOStreamIdentifier[] streamIDs, InputStream[] streams) throws RemoteException, MJSException;

}
