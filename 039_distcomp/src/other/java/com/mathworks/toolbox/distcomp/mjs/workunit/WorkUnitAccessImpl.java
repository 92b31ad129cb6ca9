/*
 * Implements the work unit access operations over a WorkUnitStorage, handling one batch of ids per
 * call. Each public method builds an anonymous invocation object whose invoke(workUnit, index)
 * reads or changes one work unit, passes it to the inherited accessInvocation, and turns any
 * Throwable into a TransferableMJSException. Getters fill a result array sized to uuids.length in
 * the object's initializer and return it from getReturnValue. setTimeout, setName, cancel and
 * destroy first check the caller's credentials against the unit's owner and authorised users
 * through the instance's AuthorisationModule; rerunOrCancel makes no such check.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.TransferableMJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationFailedException;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationModule;
import com.mathworks.toolbox.distcomp.mjs.auth.UnknownUserException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.mjs.storage.CredentialStorageErrorCode;
import com.mathworks.toolbox.distcomp.mjs.storage.CredentialStorageException;
import com.mathworks.toolbox.distcomp.mjs.storage.WorkUnitNotFoundException;
import com.mathworks.toolbox.distcomp.mjs.storage.WorkUnitStorage;
import com.mathworks.toolbox.distcomp.mjs.workunit.messages.UserDefinedCancelMessage;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import net.jini.id.Uuid;

public abstract class WorkUnitAccessImpl extends DistcompListenableAccessImpl implements WorkUnitAccessRemote {
    /**
     * Set once in the constructor and read through getAuthorisationModule by every credential and
     * user check.
     */
    private AuthorisationModule fAuthorisationModule;
    /**
     * id and storage go to the superclass; only the authorisation module is kept here.
     */
    protected WorkUnitAccessImpl(final long id, final WorkUnitStorage storage, final AuthorisationModule authModule) {
        super(id, storage);
        fAuthorisationModule = authModule;
    }
    
    /**
     * Final, so subclasses can read the module but cannot override how it is obtained.
     */
    protected final AuthorisationModule getAuthorisationModule() {
        return fAuthorisationModule;
    }
    
    /**
     * Builds the owner identity from the unit's user name and one UserIdentity per authorised
     * user, in array order, then leaves the decision to the authorisation module. For example,
     * authorised users {"a", "b"} yield a two-element list. An empty array gives an empty list,
     * which is the same request checkCredentialsOnlyOwner makes.
     */
    protected void checkCredentials(final WorkUnit workUnit, final CredentialProviderLocal credentialProvider)
    throws AuthorisationFailedException, CredentialStorageException {
        final UserIdentity userIdentity = new UserIdentity(workUnit.getUserName());
        final List authoriseds = new LinkedList();
        final String[] authorisedUsers = workUnit.getAuthorisedUsers();
        // A null authorised-users array throws NullPointerException here, before the module is
        // consulted.
        for( int i=0; i < authorisedUsers.length; i++ ) {
            authoriseds.add( new UserIdentity(authorisedUsers[i]) );
        }
        getAuthorisationModule().checkCredentials(userIdentity, authoriseds, credentialProvider);
    }

    /**
     * Reads the unit from storage before checking. A missing unit comes out as a credential check
     * failure that carries the id, not as WorkUnitNotFoundException.
     */
    protected void checkCredentials(final Uuid uuid, final CredentialProviderLocal credentialProvider) throws MJSException {
        try {
            checkCredentials( fStorage.readWorkUnit(uuid), credentialProvider );
        } catch (WorkUnitNotFoundException wunfe) {
            throw new CredentialCheckFailureException(wunfe, uuid);
        }
    }
    
    /**
     * Carries the CredentialCheckFailure code, the not-found exception as its cause and the id as
     * its only message argument.
     */
    private static final class CredentialCheckFailureException extends CredentialStorageException {
        CredentialCheckFailureException(final WorkUnitNotFoundException wunfe, final Uuid uuid) {
            super(CredentialStorageErrorCode.CredentialCheckFailure, wunfe, new Object[] { uuid });
        }
    }
    
    /**
     * Passes an empty authorised-user list, so the owner identity is the only one offered to the
     * authorisation module.
     */
    protected void checkCredentialsOnlyOwner(final WorkUnit workUnit, final CredentialProviderLocal credentialProvider)	throws AuthorisationFailedException, CredentialStorageException {
        final UserIdentity userIdentity = new UserIdentity(workUnit.getUserName());
        getAuthorisationModule().checkCredentials(userIdentity, new LinkedList(), credentialProvider);
    }
    
    /**
     * Throws UnknownUserException when the authorisation module reports the name as unknown, and
     * returns normally otherwise.
     */
    protected void checkUserExists(final String userName) throws UnknownUserException, CredentialStorageException {
        final UserIdentity userIdentity = new UserIdentity(userName);
        // Storage errors during the lookup propagate as the declared CredentialStorageException.
        if (!getAuthorisationModule().userExists(userIdentity) ) {
            throw new UnknownUserException(userIdentity);
        }
    }
    
    // Methods corresponding to the access interface.
    public long[] getTimeout(final Uuid[] uuids) throws RemoteException, TransferableMJSException {
        try {
            // The instance initializer runs while the anonymous object is being built, before
            // accessInvocation is called, so the array exists before any invoke. A null uuids
            // fails there with NullPointerException, which the catch wraps like any other error.
            return (long[]) accessInvocation(new AccessInvocationSmallReturn(uuids) {
                private long[] iTimeouts;
                {
                    iTimeouts = new long[uuids.length];
                }
                public void invoke(WorkUnit workUnit, int index) throws MJSException {
                    iTimeouts[index] = workUnit.getTimeout();
                }
                // Returns the same array the invoke calls filled, and the caller casts it to
                // long[].
                protected Object getReturnValue() {
                    return iTimeouts;
                }
            });
        } catch (Throwable e) {
            // Catching Throwable means runtime errors and storage failures alike reach the caller
            // as TransferableMJSException.
            throw TransferableMJSException.createException(e);
        }
    }
    
    public long[] getNum(final Uuid[] uuids) throws RemoteException, TransferableMJSException {
        try {
            return (long[]) accessInvocation(new AccessInvocationSmallReturn(uuids) {
                private long[] iNums;
                {
                    iNums = new long[uuids.length];
                }
                public void invoke(WorkUnit workUnit, int index) throws MJSException {
                    iNums[index] = workUnit.getNum();
                }
                protected Object getReturnValue() {
                    return iNums;
                }
            });
        } catch (Throwable e) {
            throw TransferableMJSException.createException(e);
        }
    }
    
    public int[] getState(final Uuid[] uuids) throws RemoteException, TransferableMJSException {
        try {
            // Collects each unit's int state code, as returned by WorkUnit.getState, without
            // translation.
            return (int[]) accessInvocation(new AccessInvocationSmallReturn(uuids) {
                private int[] iStates;
                {
                    iStates = new int[uuids.length];
                }
                public void invoke(WorkUnit workUnit, int index) throws MJSException {
                    iStates[index] = workUnit.getState();
                }
                protected Object getReturnValue() {
                    return iStates;
                }
            });
        } catch (Throwable e) {
            throw TransferableMJSException.createException(e);
        }
    }
    
    public Date[] getCreateTime(final Uuid[] uuids) throws RemoteException, TransferableMJSException {
        try {
            // A new Date array starts with null entries, so any slot that invoke does not fill
            // stays null.
            return (Date[]) accessInvocation(new AccessInvocationSmallReturn(uuids) {
                private Date[] iCreateTimes;
                {
                    iCreateTimes = new Date[uuids.length];
                }
                public void invoke(WorkUnit workUnit, int index) throws MJSException {
                    iCreateTimes[index] = workUnit.getCreateTime();
                }
                protected Object getReturnValue() {
                    return iCreateTimes;
                }
            });
        } catch (Throwable e) {
            throw TransferableMJSException.createException(e);
        }
    }
    
    public Date[] getStartTime(final Uuid[] uuids) throws RemoteException, TransferableMJSException {
        try {
            return (Date[]) accessInvocation(new AccessInvocationSmallReturn(uuids) {
                private Date[] iStartTimes;
                {
                    iStartTimes = new Date[uuids.length];
                }
                public void invoke(WorkUnit workUnit, int index) throws MJSException {
                    iStartTimes[index] = workUnit.getStartTime();
                }
                protected Object getReturnValue() {
                    return iStartTimes;
                }
            });
        } catch (Throwable e) {
            throw TransferableMJSException.createException(e);
        }
    }
    
    public Date[] getFinishTime(final Uuid[] uuids) throws RemoteException, TransferableMJSException {
        try {
            return (Date[]) accessInvocation(new AccessInvocationSmallReturn(uuids) {
                private Date[] iFinishTimes;
                {
                    iFinishTimes = new Date[uuids.length];
                }
                public void invoke(WorkUnit workUnit, int index) throws MJSException {
                    iFinishTimes[index] = workUnit.getFinishTime();
                }
                protected Object getReturnValue() {
                    return iFinishTimes;
                }
            });
        } catch (Throwable e) {
            throw TransferableMJSException.createException(e);
        }
    }
    
    public long[] getRunningDuration(final Uuid[] uuids) throws RemoteException, TransferableMJSException {
        try {
            // Durations are copied straight from each unit's getRunningDuration, with no unit
            // conversion.
            return (long[]) accessInvocation(new AccessInvocationSmallReturn(uuids) {
                private long[] iRunningDurations;
                {
                    iRunningDurations = new long[uuids.length];
                }
                public void invoke(WorkUnit workUnit, int index) throws MJSException {
                    iRunningDurations[index] = workUnit.getRunningDuration();
                }
                protected Object getReturnValue() {
                    return iRunningDurations;
                }
            });
        } catch (Throwable e) {
            throw TransferableMJSException.createException(e);
        }
    }
    
    public void setTimeout(final Uuid[] uuids, final long[] timeouts, final CredentialProviderLocal credentialProvider) throws TransferableMJSException {
        try {
            // AccessInvocationWithoutReturn produces no result, so the call's value is ignored.
            accessInvocation(new AccessInvocationWithoutReturn(uuids) {
                public void invoke(WorkUnit workUnit, int index) throws MJSException {
                    // Credentials are checked for each unit before the change, so a failed check
                    // throws and leaves this unit's timeout untouched. The qualified this reaches
                    // the enclosing class's overload that takes a WorkUnit.
                    WorkUnitAccessImpl.this.checkCredentials(workUnit, credentialProvider);
                    // timeouts is read at the unit's index, so it must be at least as long as
                    // uuids. A shorter array throws ArrayIndexOutOfBoundsException, which the
                    // catch below wraps.
                    workUnit.setTimeout(timeouts[index]);
                }});
        } catch (Throwable e) {
            throw TransferableMJSException.createException(e);
        }
    }
    
    public String[] getName(final Uuid[] uuids) throws RemoteException, TransferableMJSException {
        try {
            // Names are gathered without any credential check, unlike setName.
            return (String[]) accessInvocation(new AccessInvocationSmallReturn(uuids) {
                private String[] iNames;
                {
                    iNames = new String[uuids.length];
                }
                public void invoke(WorkUnit workUnit, int index) throws MJSException {
                    iNames[index] = workUnit.getName();
                }
                protected Object getReturnValue() {
                    return iNames;
                }
            });
        } catch (Throwable e) {
            throw TransferableMJSException.createException(e);
        }
    }
    
    public void setName(final Uuid[] uuids, final String[] names, final CredentialProviderLocal credentialProvider) throws TransferableMJSException {
        try {
            accessInvocation(new AccessInvocationWithoutReturn(uuids) {
                public void invoke(WorkUnit workUnit, int index) throws MJSException {
                    WorkUnitAccessImpl.this.checkCredentials(workUnit, credentialProvider);
                    // names is indexed like uuids, and a null entry is passed to the unit as it
                    // is.
                    workUnit.setName(names[index]);
                }});
        } catch (Throwable e) {
            throw TransferableMJSException.createException(e);
        }
    }
    
    public void cancel(final Uuid[] uuids, final String[] messages, final CredentialProviderLocal credentialProvider)  throws TransferableMJSException {
        try {
            accessInvocation(new AccessInvocationWithoutReturn(uuids) {
                public void invoke(WorkUnit workUnit, int index) throws MJSException {
                    WorkUnitAccessImpl.this.checkCredentials(workUnit, credentialProvider);
                    // Each free-text message is wrapped in a UserDefinedCancelMessage before the
                    // unit is cancelled, so messages must cover every index in uuids.
                    workUnit.cancel(new UserDefinedCancelMessage(messages[index]));
                }});
        } catch (Throwable e) {
            throw TransferableMJSException.createException(e);
        }
    }
    
    public void destroy(final Uuid[] uuids, final CredentialProviderLocal credentialProvider) throws TransferableMJSException {
        try {
            accessInvocation(new AccessInvocationWithoutReturn(uuids) {
                public void invoke(WorkUnit workUnit, int index) throws MJSException {
                    // No argument array is needed here, so only uuids decides which units are
                    // reached, and the credential check still runs first for each one.
                    WorkUnitAccessImpl.this.checkCredentials(workUnit, credentialProvider);
                    workUnit.destroy();
                }});
        } catch (Throwable e) {
            throw TransferableMJSException.createException(e);
        }
    }
    
    public void rerunOrCancel( final Uuid[] uuids, final String[] messages ) throws RemoteException, TransferableMJSException {
        try {
            accessInvocation(new AccessInvocationWithoutReturn(uuids) {
                public void invoke(WorkUnit workUnit, int index) throws MJSException {
                    // No credential provider is accepted and no check is made on this path. Each
                    // message is wrapped as a UserDefinedCancelMessage, and the choice between
                    // rerun and cancel is left to the unit's own rerunOrCancel.
                    workUnit.rerunOrCancel(new UserDefinedCancelMessage(messages[index]));
                }});
        } catch (Throwable e) {
            throw TransferableMJSException.createException(e);
        }
    }
}
