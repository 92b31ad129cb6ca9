/*
 * Server-side base for remote work-unit access. It holds an authorisation module, a buffer factory
 * for large data and an in-memory transfer limit, all set once in the constructor. Credential
 * checks turn a work unit, given directly, by id or by id array, into an owner plus
 * authorised-user identities and pass them to the authorisation module. Lookups by id go through
 * the subclass's readWorkUnit. The wrap helpers flatten the large data items of task or job infos
 * into one array, wrap it in a single call, then write the wrapped items back in the same slot
 * order.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.TransferableMJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationFailedException;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationModule;
import com.mathworks.toolbox.distcomp.mjs.auth.UnknownUserException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.mjs.datastore.BufferedDataStoreReader;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeDataBufferFactory;
import com.mathworks.toolbox.distcomp.mjs.storage.CredentialStorageErrorCode;
import com.mathworks.toolbox.distcomp.mjs.storage.CredentialStorageException;
import com.mathworks.toolbox.distcomp.mjs.storage.StorageException;
import com.mathworks.toolbox.distcomp.mjs.storage.WorkUnitNotFoundException;
import com.mathworks.toolbox.distcomp.mjs.storage.WorkUnitStorage;

import java.util.LinkedList;
import java.util.List;

import net.jini.id.Uuid;

public abstract class WorkUnitAccessImpl extends DistcompListenableAccessImpl implements
                                                                              WorkUnitAccessRemote {

    /**
     * Used by wrapLargeDataItems; protected so subclasses can reach it directly.
     */
    protected LargeDataBufferFactory fLargeDataBufferFactory;
    /**
     * Only exposed through getMaxTransferInMemory; nothing in this class reads it otherwise.
     */
    private final long fMaxTransferInMemory;
    private AuthorisationModule fAuthorisationModule;

    protected WorkUnitAccessImpl(long proxyID,
                                 WorkUnitStorage storage,
                                 AuthorisationModule authorisationModule,
                                 LargeDataBufferFactory bufferFactory,
                                 long maxTransferInMemory) {
        super(proxyID, storage);
        fAuthorisationModule = authorisationModule;
        fLargeDataBufferFactory = bufferFactory;
        fMaxTransferInMemory = maxTransferInMemory;
    }

    protected final AuthorisationModule getAuthorisationModule() {
        return fAuthorisationModule;
    }

    /**
     * Wraps the owner name and each authorised user name in a UserIdentity, keeping the unit's
     * order, and lets the authorisation module decide. An empty authorised-user array yields an
     * empty list.
     */
    protected void checkCredentials(final WorkUnit workUnit,
                                          CredentialProviderLocal credentialProvider)
        throws AuthorisationFailedException, CredentialStorageException {
        final UserIdentity workUnitOwner = new UserIdentity(workUnit.getUserName());
        final List<UserIdentity> authorisedUsers = new LinkedList<UserIdentity>();
        for (String authorisedUser : workUnit.getAuthorisedUsers()) {
            authorisedUsers.add( new UserIdentity(authorisedUser) );
        }
        getAuthorisationModule().checkCredentials(workUnitOwner,
                                                  authorisedUsers,
                                                  credentialProvider);
    }

    /**
     * Reads the unit first. A missing unit is rethrown as CredentialCheckFailureException carrying
     * the id, so callers see a credential failure rather than a not-found error. Other
     * StorageExceptions from readWorkUnit propagate unchanged.
     */
    protected void checkCredentials(final Uuid workUnitID,
                                          CredentialProviderLocal credentialProvider)
        throws MJSException {
        try {
            checkCredentials(readWorkUnit(workUnitID), credentialProvider);
        } catch (WorkUnitNotFoundException ex) {
            throw new CredentialCheckFailureException(ex, workUnitID);
        }
    }

    // Allow subclasses to return a WorkUnitImpl subclass
    protected abstract WorkUnitImpl readWorkUnit(
        Uuid workUnitID) throws StorageException;

    /**
     * Checks ids in array order and stops at the first failure, so later ids are not checked. An
     * empty array passes without any check.
     */
    protected void checkCredentials(final Uuid[] workUnitIDs,
                                          CredentialProviderLocal credentialProvider)
        throws MJSException {
        for (Uuid workUnitID : workUnitIDs) {
            checkCredentials(workUnitID, credentialProvider);
        }
    }

    /**
     * Ties a not-found cause and the work unit id to the CredentialCheckFailure error code.
     */
    private static final class CredentialCheckFailureException extends CredentialStorageException {

        CredentialCheckFailureException(WorkUnitNotFoundException workUnitNotFoundException,
                                        Uuid workUnitID) {
            super(CredentialStorageErrorCode.CredentialCheckFailure, workUnitNotFoundException, workUnitID);
        }
    }

    /**
     * Passes an empty authorised-user list, so the unit's authorised users are ignored and only
     * the owner is considered.
     */
    protected void checkCredentialsOnlyOwner(final WorkUnit workUnit,
                                             CredentialProviderLocal credentialProvider)
        throws AuthorisationFailedException, CredentialStorageException {
        final UserIdentity workUnitOwner = new UserIdentity(workUnit.getUserName());
        getAuthorisationModule().checkCredentials(workUnitOwner,
                                                  new LinkedList<UserIdentity>(), // empty list
                                                  credentialProvider);
    }

    /**
     * Throws UnknownUserException built from the same identity when the module reports the user
     * does not exist.
     */
    protected void checkUserExists(String userName)
        throws UnknownUserException, CredentialStorageException {
        UserIdentity userIdentity = new UserIdentity(userName);
        if (!getAuthorisationModule().userExists(userIdentity)) {
            throw new UnknownUserException(userIdentity);
        }
    }

    /**
     * Uses two slots per task: input data at 2k and the ML function at 2k+1. For example, 3 tasks
     * give a 6-slot array, and the second task uses slots 2 and 3.
     */
    protected void wrapTaskInfoDataStoreItems(final TaskInfo[] taskInfos)
        throws TransferableMJSException {
        LargeData[] largeDataArray = new LargeData[taskInfos.length * 2];
        int i = 0;
        for (TaskInfo taskInfo : taskInfos) {
            largeDataArray[i++] = taskInfo.getInputData();
            largeDataArray[i++] = taskInfo.getMLFunction();
        }
        wrapLargeDataItems(largeDataArray);
        // Resetting the index makes the write-back read slots in exactly the order they were
        // filled, so each task gets its own wrapped items.
        i = 0;
        for (TaskInfo taskInfo : taskInfos) {
            taskInfo.setInputData(largeDataArray[i++]);
            taskInfo.setMLFunction(largeDataArray[i++]);
        }
    }

    /**
     * Uses four slots per job: file dependency data, job scope data, attached file paths and the
     * MATLAB Drive path map. For example, 2 jobs give 8 slots, and the second job uses slots 4 to
     * 7.
     */
    protected void wrapJobInfoDataStoreItems(final JobInfo[] jobInfos)
        throws TransferableMJSException {
        LargeData[] largeDataArray = new LargeData[jobInfos.length * 4];
        int i = 0;
        for (JobInfo jobInfo : jobInfos) {
            largeDataArray[i++] = jobInfo.getFileDepData();
            largeDataArray[i++] = jobInfo.getJobScopeData();
            largeDataArray[i++] = jobInfo.getAttachedFilePaths();
            largeDataArray[i++] = jobInfo.getMATLABDrivePathMap();
        }
        wrapLargeDataItems(largeDataArray);
        // The write-back must read the four fields in the same order they were stored, or items
        // would land on the wrong fields.
        i = 0;
        for (JobInfo jobInfo : jobInfos) {
            jobInfo.setFileDepData(largeDataArray[i++]);
            jobInfo.setJobScopeData(largeDataArray[i++]);
            jobInfo.setAttachedFilePaths(largeDataArray[i++]);
            jobInfo.setMATLABDrivePathMap(largeDataArray[i++]);
        }
    }

    /**
     * The wrap helpers read their results back from this same array, so they rely on the wrapped
     * items being placed into the original slots.
     */
    protected void wrapLargeDataItems(LargeData[] largeDataArray)
        throws TransferableMJSException {
        BufferedDataStoreReader.wrapLargeDataItems(fLargeDataBufferFactory, largeDataArray);
    }

    /**
     * Returns the limit fixed at construction.
     */
    protected long getMaxTransferInMemory() {
        return fMaxTransferInMemory;
    }
}
