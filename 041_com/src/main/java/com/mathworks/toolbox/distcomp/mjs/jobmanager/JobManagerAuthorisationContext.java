/*
 * Binds authentication state, a current user identity and a credential store, to a
 * JobManagerLocal. Authenticated calls are routed through that job manager's
 * RemoteAuthorisationModule. The credential consumer factory is held by the module rather than by
 * this object, so each constructor fetches the module first. setCurrentUser re-authenticates or
 * registers the user before recording them, and invokeWithAuth then narrows the store to that
 * user. createNew and the memento methods copy or snapshot the user, factory and store for reuse
 * elsewhere.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.AbstractInvocationWithAuth;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationContext;
import com.mathworks.toolbox.distcomp.mjs.auth.RemoteAuthorisationModule;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.CredentialConsumerFactory;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialStore;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.FilteredCredentialStore;

import java.rmi.RemoteException;

public final class JobManagerAuthorisationContext implements AuthorisationContext {
    /*
     * We delegate calls to the JobManager.
     */
    private JobManagerLocal fJobManager;

    /**
     * Stays null after either public constructor until setCurrentUser or a memento restore assigns
     * it. The private constructor sets it directly.
     */
    private UserIdentity fCurrentUser;
    private CredentialStore<AuthenticationToken> fCredentialStore;

    /*
     * RemoteAuthorisationModule handles the auth stuff.
     */
    private RemoteAuthorisationModule fRemoteAuth;

    public JobManagerAuthorisationContext(final JobManagerLocal jobManager, final CredentialConsumerFactory consumerFactory) {
        this.fJobManager = jobManager;
        // Must run before setCredentialConsumerFactory, which writes through fRemoteAuth.
        // Reversing the order would dereference a null field.
        fRemoteAuth = fJobManager.getRemoteAuth();
        setCredentialConsumerFactory(consumerFactory);
        // The store is created from the job manager's session ID. The next constructor instead
        // takes a store supplied by the caller.
        fCredentialStore = fRemoteAuth.createCredentialStore(fJobManager.getSessionID());
    }

    public JobManagerAuthorisationContext(final JobManagerLocal jobManager, final CredentialConsumerFactory consumerFactory, final CredentialStore<AuthenticationToken> credentialStore) {
        this.fJobManager = jobManager;
        fRemoteAuth = fJobManager.getRemoteAuth();
        setCredentialConsumerFactory(consumerFactory);
        fCredentialStore = credentialStore;
    }

    private JobManagerAuthorisationContext(final JobManagerLocal jobManager,
                                           final CredentialConsumerFactory credentialConsumerFactory,
                                           final CredentialStore<AuthenticationToken> credentialStore,
                                           final UserIdentity userIdentity) {
        this.fJobManager = jobManager;
        fRemoteAuth = fJobManager.getRemoteAuth();
        setCredentialConsumerFactory(credentialConsumerFactory);
        fCredentialStore = credentialStore;
        fCurrentUser  = userIdentity;
    }

    public JobManagerAuthorisationContext createNew(final JobManagerLocal jobManager) {
        // The new context shares this context's credential store instance and current user. This
        // context's consumer factory is applied to the other job manager's auth module.
        return new JobManagerAuthorisationContext(jobManager, getCredentialConsumerFactory(), fCredentialStore, fCurrentUser);
    }

    public UserIdentity promptForIdentity(final String proposedAlias) throws MJSException, RemoteException {
        final UserIdentity userIdentity;
        // A null alias falls back to the default identity. An identity the job manager already
        // knows is returned without prompting.
        if (proposedAlias == null) {
            userIdentity = UserIdentity.createDefaultUserIdentity();
        } else {
            userIdentity = new UserIdentity(proposedAlias);
        }
        if (fJobManager.userExists2(userIdentity)) {
            return userIdentity;
        } else {
            return fRemoteAuth.promptForIdentity(userIdentity);
        }
    }

    public void setCurrentUser(final UserIdentity userIdentity) throws MJSException, RemoteException {
        // fCurrentUser is only assigned after the check or registration returns. If either call
        // throws, the previous user stays current.
        if (fJobManager.userExists2(userIdentity)) {
            /*
             * Existing users are only reauthenticated.
             */
            fJobManager.checkCredentialsUserOnly(this, userIdentity);
        } else {
            fJobManager.addNewUser(this, userIdentity);
        }
        fCurrentUser = userIdentity;
    }

    @Override
    public UserIdentity getCurrentUser() {
        return fCurrentUser;
    }

    public void revokeAuthentication(final UserIdentity user) {
        final UserIdentity userIdentity;
        // A null argument revokes the current user. If no user has been set, null is passed on to
        // removeUser.
        if (user == null) {
            userIdentity = fCurrentUser;
        } else {
            userIdentity = user;
        }
        fCredentialStore.removeUser(userIdentity);
    }

    public CredentialStore<AuthenticationToken> getCredentialStore() {
        return fCredentialStore;
    }

    public void setCredentialConsumerFactory(final CredentialConsumerFactory factory) {
        fRemoteAuth.setConsumerFactory(factory);
    }

    public CredentialConsumerFactory getCredentialConsumerFactory() {
        return fRemoteAuth.getConsumerFactory();
    }

    @Override
    public <T> T invokeWithAuth(final AbstractInvocationWithAuth<T> action) throws RemoteException, MJSException {
        // The exporter factory is attached to the action before the call. Credentials are filtered
        // to fCurrentUser so that only that user's tokens are offered.
        action.setExporterFactory(fJobManager.getCredentialProviderExporterFactory());
        final FilteredCredentialStore<AuthenticationToken> filteredCredentialStore = new FilteredCredentialStore<AuthenticationToken>(fCredentialStore, fCurrentUser);
        return fRemoteAuth.invokeWithAuth(action, filteredCredentialStore);
    }

    public String toString() {
        final StringBuilder sb = new StringBuilder("JobManagerAuthorisationContext{");
        sb.append("fCurrentUser=").append(fCurrentUser);
        sb.append('}');
        return sb.toString();
    }

    public Object createMemento() {
        return new JobManagerAuthorisationContextMemento(this);
    }

    public void restoreFromMemento(final Object aMemento) {
        // instanceof is false for null and for foreign objects, so both cause
        // IllegalArgumentException.
        if (aMemento instanceof JobManagerAuthorisationContextMemento) {
            (((JobManagerAuthorisationContextMemento) aMemento)).restore(this);
        } else {
            throw new IllegalArgumentException("Can not restore from Memento that was not created by createMemento.");
        }
    }

    private static class JobManagerAuthorisationContextMemento {
        private final UserIdentity fUserIdentity;
        private final CredentialConsumerFactory fConsumerFactory;
        private final CredentialStore.Memento<AuthenticationToken> fCredentialStoreMemento;

        private JobManagerAuthorisationContextMemento(final JobManagerAuthorisationContext jobManagerAuthorisationContext) {
            // Snapshots the store's contents through its own memento, so a later restore refills
            // the same store object.
            fCredentialStoreMemento = jobManagerAuthorisationContext.fCredentialStore.createMemento();
            fUserIdentity = jobManagerAuthorisationContext.getCurrentUser();
            fConsumerFactory = jobManagerAuthorisationContext.getCredentialConsumerFactory();
        }

        public void restore(final JobManagerAuthorisationContext jobManagerAuthorisationContext) {
            jobManagerAuthorisationContext.fCurrentUser = fUserIdentity;
            jobManagerAuthorisationContext.setCredentialConsumerFactory(fConsumerFactory);
            // The user field is assigned directly and the factory is set through the auth module.
            // The existing store is restored in place rather than replaced.
            jobManagerAuthorisationContext.fCredentialStore.restoreFromMemento(fCredentialStoreMemento);
        }
    }
}
