/*
 * Serves the read-only cluster client interface straight from an MJS database storage, not from a
 * running job manager process. The constructor wraps the given storage together with an
 * initializer that is wired to that same storage. Every job query and every job, task and
 * simultaneous-tasks access object then goes through that one wrapped instance. Questions about
 * live workers, hosts and lookup get fixed answers: zero counts, empty arrays, empty strings, and
 * true for secure communication. Credential updates are forwarded to the wrapped storage, and
 * dispose does nothing.
 */
package com.mathworks.toolbox.distcomp.mjs.client;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserCredentials;
import com.mathworks.toolbox.distcomp.mjs.storage.DatabaseStorage;
import com.mathworks.toolbox.distcomp.mjs.storage.DatabaseStorageWithWorkUnitInitializer;
import com.mathworks.toolbox.distcomp.mjs.storage.StorageException;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerProperties;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobIDAndMLType;
import com.mathworks.toolbox.distcomp.mjs.workunit.WorkUnitInitializer;

import java.rmi.RemoteException;

/**
 * Implementation of {@link ReadOnlyJobManagerClient} which looks directly at
 * the underlying database.
 */
public class GDSJobManagerClient implements ReadOnlyJobManagerClient {
    /** The connection to the database. */
    private final DatabaseStorage fDatabaseStorage;
    /**
     * Returned as is by getName; it is only stored here and is never checked against the database.
     */
    private final String fClusterName;

    /**
     * Both worker counts are reported as zero; nothing in this class reads live worker state.
     */
    private static final int NUM_IDLE_WORKERS = 0;
    private static final int NUM_BUSY_WORKERS = 0;
    /**
     * A zero-length array has no elements a caller could change, so this one instance is handed
     * out by both worker-property getters.
     */
    private static final WorkerProperties[] EMPTY_WORKER_PROPERTIES_ARRAY =
            new WorkerProperties[0];
    /**
     * Returned for the lookup URL, host name, computer type and cluster root, none of which this
     * class reads.
     */
    private static final String EMPTY_STRING = "";
    /**
     * Reported by isUsingSecureCommunication no matter how the storage connection was made.
     */
    private static final boolean IS_USING_SECURE_COMMUNICATION = true;

    /**
     * Construct a {@link GDSJobManagerClient}.
     * 
     * @param databaseStorage the MJS database that this connects to.
     * @param clusterName the name of the MJS cluster.
     */
    public GDSJobManagerClient(final DatabaseStorage databaseStorage,
                               final String clusterName) {
        // The initializer gets the same storage for jobs, tasks, large data and appendable data,
        // so all four of those lookups go back to the one storage passed in.
        final WorkUnitInitializer workUnitInitializer = new WorkUnitInitializer();
        workUnitInitializer
            .setJobStorage(databaseStorage)
            .setTaskStorage(databaseStorage)
            .setLargeDataStorage(databaseStorage)
            .setAppendableDataStorage(databaseStorage);

        // Only this wrapper is kept, not the raw storage, so every read below and every access
        // object created later goes through the initializer built above.
        fDatabaseStorage = new DatabaseStorageWithWorkUnitInitializer(
                databaseStorage, workUnitInitializer);
        fClusterName = clusterName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JobIDAndMLType[] getJobs() throws RemoteException, StorageException {
        return fDatabaseStorage.readJobsAndTypes();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JobIDAndMLType[][] getJobs(final int[] states)
            throws RemoteException, StorageException {
        // The states array is passed through unchanged; how the results are grouped in the
        // two-dimensional array is left to readJobsAndTypesByState.
        return fDatabaseStorage.readJobsAndTypesByState(states);
    }

    /** 
     * {@inheritDoc}
     */
    @Override
    public ReadOnlyClientJobAccess getReadOnlyJobAccess()
            throws RemoteException, MJSException {
        // A new access object is built on each call, and each one is given the same wrapped
        // storage held by this client.
        return new GDSClientJobAccess(fDatabaseStorage);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ReadOnlyClientTaskAccess getReadOnlyTaskAccess()
            throws RemoteException, MJSException {
        return new GDSClientTaskAccess(fDatabaseStorage);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ReadOnlyClientSimultaneousTasksJobAccess getReadOnlySimultaneousTasksJobAccess()
            throws RemoteException, MJSException {
        return new GDSClientSimultaneousTasksJobAccess(fDatabaseStorage);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void dispose() throws RemoteException, MJSException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() throws RemoteException {
        return fClusterName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean requireWebLicensing() throws RemoteException {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateStorageCredentials(final UserCredentials updatedCredentials)
            throws MJSException, RemoteException {
        // The credentials are updated on the wrapped storage, which is the same instance the
        // access objects above were given.
        fDatabaseStorage.updateCredentials(updatedCredentials);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getNumIdleWorkers() throws RemoteException {
        return NUM_IDLE_WORKERS;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getNumBusyWorkers() throws RemoteException {
        return NUM_BUSY_WORKERS;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public WorkerProperties[] getIdleWorkerProperties() throws RemoteException {
        return EMPTY_WORKER_PROPERTIES_ARRAY;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public WorkerProperties[] getBusyWorkerProperties() throws RemoteException {
        return EMPTY_WORKER_PROPERTIES_ARRAY;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getLookupURL() throws RemoteException {
        return EMPTY_STRING;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getHostName() throws RemoteException {
        return EMPTY_STRING;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getComputerMLType() throws RemoteException {
        return EMPTY_STRING;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getClusterMatlabRoot() throws RemoteException {
        return EMPTY_STRING;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isUsingSecureCommunication() throws RemoteException {
        return IS_USING_SECURE_COMMUNICATION;
    }
}
