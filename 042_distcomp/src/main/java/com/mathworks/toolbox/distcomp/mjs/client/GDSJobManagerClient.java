/*
 * Serves read-only job manager queries directly from database storage. The constructor wraps the
 * given storage in DatabaseStorageWithWorkUnitInitializer. Its initializer is pointed at that same
 * storage for jobs, tasks, large data and appendable data. Job listings and credential updates go
 * straight to this wrapper. Each job, task or simultaneous-tasks access object it hands out is
 * built on the same wrapper instance. The cluster name and web-licensing answer are fixed
 * constants, and dispose has nothing to release.
 */
package com.mathworks.toolbox.distcomp.mjs.client;

import com.mathworks.toolbox.distcomp.auth.credentials.UserCredentials;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.storage.DatabaseStorage;
import com.mathworks.toolbox.distcomp.storage.DatabaseStorageWithWorkUnitInitializer;
import com.mathworks.toolbox.distcomp.storage.StorageException;
import com.mathworks.toolbox.distcomp.workunit.JobIDAndMLType;
import com.mathworks.toolbox.distcomp.workunit.WorkUnitInitializer;

import java.rmi.RemoteException;

public class GDSJobManagerClient implements ReadOnlyJobManagerClient {

    private final DatabaseStorage fDatabaseStorage;

    public GDSJobManagerClient(final DatabaseStorage databaseStorage) {
        // Construct database storage instance to be used here
        WorkUnitInitializer workUnitInitializer = new WorkUnitInitializer();
        // All four storage roles use the single database storage, so work units built by the
        // initializer read and write through the same backend.
        workUnitInitializer.setJobStorage(databaseStorage)
                .setTaskStorage(databaseStorage)
                .setLargeDataStorage(databaseStorage)
                .setAppendableDataStorage(databaseStorage);

        // The wrapper, not the raw storage passed in, is what every later call and access object
        // uses.
        fDatabaseStorage = new DatabaseStorageWithWorkUnitInitializer(databaseStorage, workUnitInitializer);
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
    public JobIDAndMLType[][] getJobs(final int[] states) throws RemoteException, StorageException {
        return fDatabaseStorage.readJobsAndTypesByState(states);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ReadOnlyClientJobAccess getReadOnlyJobAccess() throws RemoteException, MJSException {
        // A new access object is created on every call; none is cached, so several may coexist,
        // all sharing fDatabaseStorage.
        return new GDSClientJobAccess(fDatabaseStorage);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ReadOnlyClientTaskAccess getReadOnlyTaskAccess() throws RemoteException, MJSException {
        return new GDSClientTaskAccess(fDatabaseStorage);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ReadOnlyClientSimultaneousTasksJobAccess getReadOnlySimultaneousTasksJobAccess() throws RemoteException, MJSException {
        return new GDSClientSimultaneousTasksJobAccess(fDatabaseStorage);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void dispose() throws RemoteException, MJSException {
        // nothing required here
    }

    /**
     * The name is constant and does not depend on the storage or its credentials.
     */
    private static final String GDS_CLUSTER_NAME = "cloud"; //NON-NLS

    /**
     * Get the name of the jobmanager.
     *
     * @return the name of this JobManager service.
     * @throws RemoteException if the service is unavailable.
     */
    @Override
    public String getName() throws RemoteException {
        return GDS_CLUSTER_NAME;
    }

    @Override
    public boolean requireWebLicensing() throws RemoteException {
        // Unconditionally true for this client.
        return true;
    }

    @Override
    public void updateStorageCredentials(final UserCredentials userCredentials)
            throws MJSException, RemoteException {
        // The update goes to the shared wrapper, the same instance already passed to any access
        // objects created earlier.
        fDatabaseStorage.updateCredentials(userCredentials);
    }
}
