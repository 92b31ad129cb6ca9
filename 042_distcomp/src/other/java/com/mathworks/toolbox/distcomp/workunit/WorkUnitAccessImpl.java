package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.auth.AuthorisationFailedException;
import com.mathworks.toolbox.distcomp.auth.AuthorisationModule;
import com.mathworks.toolbox.distcomp.auth.UnknownUserException;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.distcompobjects.DistcompProxy;
import com.mathworks.toolbox.distcomp.jobmanager.JobManagerProxy;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.service.ExporterFactory;
import com.mathworks.toolbox.distcomp.storage.CredentialStorageException;
import com.mathworks.toolbox.distcomp.storage.StorageCache;
import com.mathworks.toolbox.distcomp.storage.WorkUnitNotFoundException;

import java.rmi.RemoteException;
import java.rmi.server.ExportException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import net.jini.id.Uuid;

/**
 * Implementation of WorkUnitAccessRemote, an interface to access to work units.
 */
public abstract class WorkUnitAccessImpl extends DistcompListenableAccessImpl
    implements WorkUnitAccessRemote {

    private AuthorisationModule fAuthorisationModule;

    protected WorkUnitAccessImpl(final long aSharedDataId,
                                 final StorageCache aStorage,
                                 final String aRecoveryDirectory,
                                 final JobManagerProxy aJobManager,
                                 final AuthorisationModule aAuthoriser,
                                 final ExporterFactory aExporterFactory)
        throws ExportException, DistcompProxy.SerializeProxyException {
        super(aSharedDataId, aStorage, aRecoveryDirectory, aJobManager, aExporterFactory);
        fAuthorisationModule = aAuthoriser;
    }

    protected final AuthorisationModule getAuthorisationModule() {
        return fAuthorisationModule;
    }
    
    /**
     * Checks if the logged in user can write to the work unit
     * @param aWorkUnit the workunit to try and write to.
     * @param aCredentialProvider the credential store for the user trying to work with the work unit.
     */
    protected void checkCredentials(final WorkUnit aWorkUnit, 
                                    final CredentialProviderLocal aCredentialProvider)
        throws AuthorisationFailedException, CredentialStorageException { 

        final UserIdentity owner = new UserIdentity(aWorkUnit.getUserName());

        final List<UserIdentity> authorized = new LinkedList<UserIdentity>();
        for (final String user : aWorkUnit.getAuthorisedUsers()) {
            authorized.add(new UserIdentity(user));
        }

        final AuthorisationModule authorisationModule = getAuthorisationModule();
        authorisationModule.checkCredentials(owner, authorized, aCredentialProvider);
    }

    protected void checkCredentials(final Uuid aWorkUnitId, 
                                    final CredentialProviderLocal aCredentialProvider) 
        throws CredentialStorageException, AuthorisationFailedException {
        try {
            checkCredentials(fStorage.readWorkUnit(aWorkUnitId), aCredentialProvider);
        } catch (final WorkUnitNotFoundException cause) {
            throw new CredentialStorageException("Credential check failed because work unit "
                                                 + "with id: " + aWorkUnitId + " did not exist "
                                                 + "in storage", cause);
        }
    }

    /**
     * Checks if the logged in user is the owner of the work unit.
     * @param aWorkUnit the workunit to try and write to.
     * @param aCredentialProvider the credential store for the user trying to work with the workunit.
     */
    protected void checkCredentialsOnlyOwner(final WorkUnit aWorkUnit,
                                             final CredentialProviderLocal aCredentialProvider)
        throws AuthorisationFailedException, CredentialStorageException {
        final UserIdentity owner = new UserIdentity(aWorkUnit.getUserName());
        final List<UserIdentity> empty = new LinkedList<UserIdentity>();

        final AuthorisationModule authorisationModule = getAuthorisationModule();
        authorisationModule.checkCredentials(owner, empty, aCredentialProvider);
    }
                                             
    /**
     * Check whether the authentication module knows about the given user
     * @param aUserName the user identifier to check
     * @throws UnknownUserException if not known
     * @throws CredentialStorageException if there was a problem checking credentials
     */
    protected void checkUserExists(final String aUserName)
        throws UnknownUserException, CredentialStorageException {
        final UserIdentity user = new UserIdentity(aUserName);
        final AuthorisationModule authorisationModule = getAuthorisationModule();
        if (!authorisationModule.userExists(user)) {
            throw new UnknownUserException(user);
        }
    }    

    /**
     * Get the timeout for the given work unit(s).
     * @param aWorkUnitIds the ids of the work units that the timeout is being requested for
     * @return the timeout for the work unit(s)
     * @throws RemoteException if there was a network problem
     * @throws MJSException if there was a general problem
     */
    public long[] getTimeout(final Uuid[] aWorkUnitIds)
        throws RemoteException, MJSException {

        final long[] returnValue = (long[]) 
            accessInvocation(new AccessInvocationSmallReturn(aWorkUnitIds) {

                long[] iTimeouts = new long[aWorkUnitIds.length];

                @Override
                public void invoke(final WorkUnit aWorkUnit, final int aIndex) throws MJSException {
                    iTimeouts[aIndex] = aWorkUnit.getTimeout();
                }

                @Override
                protected Object getReturnValue() {
                    return iTimeouts;
                }

            });

        return returnValue;
    }

    /**
     * Get the num for the given work unit(s).
     * @param aWorkUnitIds the ids of the work units that the num is being requested for
     * @return the num for the work unit(s)
     * @throws RemoteException if there was a network problem
     * @throws MJSException if there was a general problem
     */
    public long[] getNum(final Uuid[] aWorkUnitIds)
        throws RemoteException, MJSException {

        final long[] returnValue = (long[])
            accessInvocation(new AccessInvocationSmallReturn(aWorkUnitIds) {

                long[] iNums = new long[aWorkUnitIds.length];

                @Override
                public void invoke(final WorkUnit aWorkUnit, final int aIndex) throws MJSException {
                    iNums[aIndex] = aWorkUnit.getNum();
                }

                @Override
                protected Object getReturnValue() {
                    return iNums;
                }

            });

        return returnValue;
    }

    /**
     * Get the state for the given work unit(s).
     * @param aWorkUnitIds the ids of the work units that the state is being requested for
     * @return the state for the work unit(s)
     * @throws RemoteException if there was a network problem
     * @throws MJSException if there was a general problem
     */
    public int[] getState(final Uuid[] aWorkUnitIds)
        throws RemoteException, MJSException {

        final int[] returnValue = (int[])
            accessInvocation(new AccessInvocationSmallReturn(aWorkUnitIds) {

                int[] iStates = new int[aWorkUnitIds.length];

                @Override
                public void invoke(final WorkUnit aWorkUnit, final int aIndex) throws MJSException {
                    iStates[aIndex] = aWorkUnit.getState();
                }

                @Override
                protected Object getReturnValue() {
                    return iStates;
                }

            });

        return returnValue;
    }

    /**
     * Get the create time for the given work unit(s).
     * @param aWorkUnitIds the ids of the work units that the create time is being requested for
     * @return the create time for the work unit(s)
     * @throws RemoteException if there was a network problem
     * @throws MJSException if there was a general problem
     */
    public Date[] getCreateTime(final Uuid[] aWorkUnitIds)
        throws RemoteException, MJSException {

        final Date[] returnValue = (Date[])
            accessInvocation(new AccessInvocationSmallReturn(aWorkUnitIds) {

                Date[] iCreateTimes = new Date[aWorkUnitIds.length];

                @Override
                public void invoke(final WorkUnit aWorkUnit, final int aIndex) throws MJSException {
                    iCreateTimes[aIndex] = aWorkUnit.getCreateTime();
                }

                @Override
                protected Object getReturnValue() {
                    return iCreateTimes;
                }

            });

        return returnValue;
    }

    /**
     * Get the start time for the given work unit(s).
     * @param aWorkUnitIds the ids of the work units that the start time is being requested for
     * @return the start time for the work unit(s)
     * @throws RemoteException if there was a network problem
     * @throws MJSException if there was a general problem
     */
    public Date[] getStartTime(final Uuid[] aWorkUnitIds)
        throws RemoteException, MJSException {

        final Date[] returnValue = (Date[])
            accessInvocation(new AccessInvocationSmallReturn(aWorkUnitIds) {

                Date[] iStartTimes = new Date[aWorkUnitIds.length];

                @Override
                public void invoke(final WorkUnit aWorkUnit, final int aIndex) throws MJSException {
                    iStartTimes[aIndex] = aWorkUnit.getStartTime();
                }

                @Override
                protected Object getReturnValue() {
                    return iStartTimes;
                }

            });

        return returnValue;
    }

    /**
     * Get the finish time for the given work unit(s).
     * @param aWorkUnitIds the ids of the work units that the finish time is being requested for
     * @return the finish time for the work unit(s)
     * @throws RemoteException if there was a network problem
     * @throws MJSException if there was a general problem
     */
    public Date[] getFinishTime(final Uuid[] aWorkUnitIds)
        throws RemoteException, MJSException {

        final Date[] returnValue = (Date[])
            accessInvocation(new AccessInvocationSmallReturn(aWorkUnitIds) {

                Date[] iFinishTimes = new Date[aWorkUnitIds.length];

                @Override
                public void invoke(final WorkUnit aWorkUnit, final int aIndex) throws MJSException {
                    iFinishTimes[aIndex] = aWorkUnit.getFinishTime();
                }

                @Override
                protected Object getReturnValue() {
                    return iFinishTimes;
                }

            });

        return returnValue;
    }

    /**
     * Get the running time for the given work unit(s).
     * @param aWorkUnitIds the ids of the work units that the running time is being requested for
     * @return the running time for the work unit(s)
     * @throws RemoteException if there was a network problem
     * @throws MJSException if there was a general problem
     */
    public long[] getRunningDuration(final Uuid[] aWorkUnitIds)
        throws RemoteException, MJSException {

        final long[] returnValue = (long[])
            accessInvocation(new AccessInvocationSmallReturn(aWorkUnitIds) {

                long[] iRunningDurations = new long[aWorkUnitIds.length];

                @Override
                public void invoke(final WorkUnit aWorkUnit, final int aIndex) throws MJSException {
                    iRunningDurations[aIndex] = aWorkUnit.getRunningDuration();
                }

                @Override
                protected Object getReturnValue() {
                    return iRunningDurations;
                }

            });

        return returnValue;
    }


    /**
     * Set the timeout for the given work unit(s).
     * @param aWorkUnitIds the ids of the work units that the timeout is being set for
     * @param aTimeouts the new timeout for the work unit(s)
     * @param aCredentialProvider the credential provider for the user trying to confirm that he is able to set the timeout
     * @throws MJSException if there was a general problem
     */
    public void setTimeout(final Uuid[] aWorkUnitIds,
                           final long[] aTimeouts, 
                           final CredentialProviderLocal aCredentialProvider)
        throws MJSException {

        accessInvocation(new AccessInvocationWithoutReturn(aWorkUnitIds) {

                @Override
                public void invoke(final WorkUnit aWorkUnit, final int aIndex) throws MJSException {
                    checkCredentials(aWorkUnit, aCredentialProvider);
                    aWorkUnit.setTimeout(aTimeouts[aIndex]);
                }
            });

    }

    /**
     * Get the names for the given work unit(s).
     * @param aWorkUnitIds the ids of the work units that the name is being requested for
     * @return the names for the work unit(s)
     * @throws RemoteException if there was a network problem
     * @throws MJSException if there was a general problem
     */
    public String[] getName(final Uuid[] aWorkUnitIds)
        throws RemoteException, MJSException {

        final String[] returnValue = (String[]) 
            accessInvocation(new AccessInvocationSmallReturn(aWorkUnitIds) {

                String[] iNames = new String[aWorkUnitIds.length];

                @Override
                public void invoke(final WorkUnit aWorkUnit, final int aIndex) throws MJSException {
                    iNames[aIndex] = aWorkUnit.getName();
                }

                @Override
                protected Object getReturnValue() {
                    return iNames;
                }

            });

        return returnValue;
    }

    /**
     * Set the names for the given work unit(s).
     * @param aWorkUnitIds the ids of the work units that the name is being set for
     * @param aNames the new names for the work unit(s)
     * @param aCredentialProvider the credential provider to confirm that the user trying access to work units are authorized to do so.
     * @throws MJSException if there was a general problem
     */
    public void setName(final Uuid[] aWorkUnitIds,
                        final String[] aNames,
                        final CredentialProviderLocal aCredentialProvider)
        throws MJSException {

        accessInvocation(new AccessInvocationWithoutReturn(aWorkUnitIds) {

                @Override
                public void invoke(final WorkUnit aWorkUnit, final int aIndex) throws MJSException {
                    checkCredentials(aWorkUnit, aCredentialProvider);
                    aWorkUnit.setName(aNames[aIndex]);
                }
            });
         
    }

    /**
     * Cancels the given work unit(s).
     * @param aWorkUnitIds the ids of the work units that they be cancelled
     * @param aAuditIDs the audit id for each unit
     * @param aCredentialProvider the credential provider to confirm that the user trying access to work units are authorized to do so.
     * @throws MJSException if there was a general problem
     */
    public void cancel(final Uuid[] aWorkUnitIds, 
                       final String[] aAuditIDs,
                       final CredentialProviderLocal aCredentialProvider)
        throws MJSException {

        accessInvocation(new AccessInvocationWithoutReturn(aWorkUnitIds) {

                @Override
                public void invoke(final WorkUnit aWorkUnit, final int aIndex) throws MJSException {
                    checkCredentials(aWorkUnit, aCredentialProvider);
                    aWorkUnit.cancel(aAuditIDs[aIndex]);
                }
            });
    }

    /**
     * Destroy the work unit(s).
     * @param aWorkUnitIds the ids of the work units that they be destroyed
     * @param aCredentialProvider the credential provider to confirm that the user trying access to work units are authorized to do so.
     * @throws MJSException if there was a general problem
     */
    public void destroy(final Uuid[] aWorkUnitIds,
                        final CredentialProviderLocal aCredentialProvider) throws MJSException {

            accessInvocation(new AccessInvocationWithoutReturn(aWorkUnitIds) {

                    @Override
                    public void invoke(final WorkUnit aWorkUnit, final int aIndex) throws MJSException {
                        checkCredentials(aWorkUnit, aCredentialProvider);
                        aWorkUnit.destroy();
                    }
                });
    }

    /**
     * Rerun the work unit(s) if it can otherwise cancel it.
     * @param aWorkUnitIds the ids of the work units to rerun or cancel
     * @param aAuditIDs the audit id for each unit
     * @throws RemoteException if there was a network problem
     * @throws MJSException if there was a general problem
     */
    public void rerunOrCancel(final Uuid[] aWorkUnitIds, 
                              final String[] aAuditIDs) 
        throws RemoteException, MJSException {

        accessInvocation(new AccessInvocationWithoutReturn(aWorkUnitIds) {

                @Override
                public void invoke(final WorkUnit aWorkUnit, final int aIndex) throws MJSException {

                    aWorkUnit.rerunOrCancel(aAuditIDs[aIndex]);
                }
            });

    }

}
