package com.mathworks.toolbox.distcomp.mjs.client;

import com.mathworks.toolbox.distcomp.auth.credentials.UserCredentials;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.storage.StorageException;
import com.mathworks.toolbox.distcomp.workunit.JobIDAndMLType;

import java.rmi.RemoteException;

/**
 * Read-only entry points for a job manager client. dispose and updateStorageCredentials still act
 * on the client or on storage.
 */
public interface ReadOnlyJobManagerClient
{
    public JobIDAndMLType[] getJobs() throws RemoteException, StorageException;

    public JobIDAndMLType[][] getJobs(int[] stateMasks) throws RemoteException, StorageException;

    public ReadOnlyClientJobAccess getReadOnlyJobAccess() throws RemoteException, MJSException;

    public ReadOnlyClientTaskAccess getReadOnlyTaskAccess() throws RemoteException, MJSException;

    public ReadOnlyClientSimultaneousTasksJobAccess getReadOnlySimultaneousTasksJobAccess() throws RemoteException, MJSException;

    /**
     * This declares RemoteException and MJSException, though ProxiedJobManagerClient.dispose
     * throws neither.
     */
    public void dispose() throws RemoteException, MJSException;

    public String getName() throws RemoteException;

    /**
     * Check to see if this mjs requires web licensing.
     * @return true if this mjs requires web licensing, false otherwise
     */

    public boolean requireWebLicensing() throws RemoteException;

    /**
     * Update the credentials in the storage for the current user.
     *
     * @param userCredentials the credentials that should be used as the standard for the user
     * @throws MJSException if there is an error storing the credentials
     * @throws RemoteException if the call is over RMI and this cannot complete normally
     */
    public void updateStorageCredentials(UserCredentials userCredentials) throws MJSException, RemoteException;

}
