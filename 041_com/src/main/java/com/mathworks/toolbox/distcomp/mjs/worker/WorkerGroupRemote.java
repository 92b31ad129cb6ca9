package com.mathworks.toolbox.distcomp.mjs.worker;

import com.mathworks.toolbox.distcomp.mjs.service.DistcompServiceRemote;

import java.rmi.RemoteException;
import java.util.List;

/**
 * Remote view of a worker group. Every call can fail with RemoteException, so treat results as
 * possibly stale once the call returns.
 */
public interface WorkerGroupRemote
    extends DistcompServiceRemote {

    /**
     * Is the worker group empty?
     * @return true, if the group is empty (contains no workers)
     */
    public boolean                isEmpty() throws RemoteException;

    /**
     * Does the worker group contain any information OTHER than worker services?
     * @throws RemoteException
     */
    public boolean                isClean() throws RemoteException;
    
    /**
     * Does the worker group contain a worker service with the given name?
     * @throws RemoteException
     */
    public boolean                containsWorker(String name, boolean isCaseSensitive) throws RemoteException;


    /**
     * Does the worker group contain a worker service with the given name? The name is either case sensitive or not depending on the platform
     * (unix is case sensitive, windows is case insensitive)
     * @param name worker name
     * @return true if the worker is in the group
     * @see #containsWorker(String, boolean)
     * @throws RemoteException 
     */
    public boolean containsWorker(String name) throws RemoteException;
    
    /**
     * Get the worker service with the given name.
     * @return the worker proxy
     * @throws RemoteException
     */
    public WorkerProxy            getWorker(String name) throws RemoteException;


    /**
     * Get all workers in the group.
     * @throws RemoteException
     */
    public List<WorkerProxy>  getWorkers() throws RemoteException;

 

    /**
     * Creates a worker from config, adds it to the group, and returns its proxy. The persist flag
     * decides whether the addition is also written to disk, like the remove methods below.
     */
    public WorkerProxy  createAndAdd(
                            WorkerServiceConfiguration  config,
                            JobManagerConnector         connectionInfo,
                            boolean                     persist) throws RemoteException;


    /**
     * Remove a worker.
     * @return true if the worker was actually removed
     * @throws RemoteException
     */
    public boolean                removeWorker(
                                       String name,
                                       boolean persist) throws RemoteException;


    /**
     * Remove all workers.
     * @throws RemoteException
     */
    public void                   removeAllWorkers(boolean persist) throws RemoteException;


    /**
     * Remove a worker when it goes idle.
     * @throws RemoteException
     */
    public void                   removeWorkerOnIdle(
                                      String name,
                                      boolean  persist) throws RemoteException;


    /**
     * Remove all workers when they go idle.
     * @throws RemoteException
     */
    public void                   removeAllWorkersOnIdle(boolean persist) throws RemoteException;


}
