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

/**
 * This is the concrete class that captures all the authentication and authorisation
 * information for one session of interaction with a <code>JobManager</code>.
 */
public final class JobManagerAuthorisationContext implements AuthorisationContext {

    /* The JobManager that we are interacting with. */
    private JobManagerLocal fJobManager;

    /* The identity of the current user. */
    private UserIdentity fCurrentUser;

    /* The cached credentials used for authentication. */
    private CredentialStore<AuthenticationToken> fCredentialStore;

    /* The module that handles the prompting for and the invocation of authentication. */
    private RemoteAuthorisationModule fRemoteAuth;

    /**
     * Constructor. Creates a new JMAC with a credential store created by the
     * JobManager's remote authorisation module for its session.
     *
     * @param jobManager The JobManager this context interacts with.
     * @param credentialConsumerFactory The credential consumer factory to use.
     */
    public JobManagerAuthorisationContext(final JobManagerLocal jobManager,
                                          final CredentialConsumerFactory credentialConsumerFactory) {
        fJobManager = jobManager;
        // fRemoteAuth must be set before setCredentialConsumerFactory and createCredentialStore,
        // because both delegate to it. Reordering these lines would throw NullPointerException.
        fRemoteAuth = fJobManager.getRemoteAuth();
        setCredentialConsumerFactory(credentialConsumerFactory);
        // This store is created for this JobManager's session ID. fCurrentUser stays null until
        // setCurrentUser is called.
        fCredentialStore = fRemoteAuth.createCredentialStore(fJobManager.getSessionID());
    }

    /**
     * Constructor. Creates a new JMAC, but lets the caller of this constructor
     * override the credential store.
     *
     * @param jobManager The JobManager this context interacts with.
     * @param credentialConsumerFactory The credential consumer factory to use.
     * @param credentialStore The credential store to use.
     */
    public JobManagerAuthorisationContext(final JobManagerLocal jobManager, final CredentialConsumerFactory credentialConsumerFactory, final CredentialStore<AuthenticationToken> credentialStore) {
        fJobManager = jobManager;
        fRemoteAuth = fJobManager.getRemoteAuth();

        setCredentialConsumerFactory(credentialConsumerFactory);

        // The caller's store is used as given, and fCurrentUser stays null until setCurrentUser.
        fCredentialStore = credentialStore;
    }

    /**
     * Creates a JobManagerAuthorisationContext from the parameters. For
     * use only by createNew().
     *
     * @param jobManager The JobManager this context interacts with.
     * @param credentialConsumerFactory The credential consumer factory to use.
     * @param credentialStore The credential store to use.
     * @param userIdentity The current user.
     */
    private JobManagerAuthorisationContext(final JobManagerLocal jobManager,
                                           final CredentialConsumerFactory credentialConsumerFactory,
                                           final CredentialStore<AuthenticationToken> credentialStore,
                                           final UserIdentity userIdentity) {
        fJobManager = jobManager;
        fRemoteAuth = fJobManager.getRemoteAuth();
        setCredentialConsumerFactory(credentialConsumerFactory);
        fCredentialStore = credentialStore;
        // Only this constructor sets the current user directly, and it does so without checking
        // credentials.
        fCurrentUser = userIdentity;
    }

     /*
      * Creates a context for the given JobManager that shares this context's
      * credential store, consumer factory and current user.
      */
    public JobManagerAuthorisationContext createNew( final JobManagerLocal jobManager  ) {
        // The new context holds the same store reference, so revoking or restoring credentials
        // through either context changes both.
        return new JobManagerAuthorisationContext( jobManager, getCredentialConsumerFactory(), fCredentialStore, fCurrentUser );
    }


    /**
     * Prompt the user for a password + whatever else the consumer needs.
     *
     * @param attemptedID The user name that the caller would like to use.
     * @return The user identity that was chosen.
     * @throws MJSException  Thrown if there is an error with the jobmanager.
     * @throws RemoteException Thrown if there is a communication problem with the
     *                       jobmanager.
     */
    public UserIdentity promptForIdentity(final String attemptedID)
        throws MJSException, RemoteException {

        final UserIdentity user;

        // A null name falls back to the default identity rather than failing.
        if(attemptedID == null) {
            user = UserIdentity.createDefaultUserIdentity();
        } else {
            user = new UserIdentity(attemptedID);
        }

        /* A user already known to the JobManager needs no prompting. */
        if(fJobManager.userExists(user)) {
            return user;
        } else {
            return fRemoteAuth.promptForIdentity(user);
        }
    }

    /**
     * Set the current user identity for this context.
     *
     * @param newUser The new UserIdentity to be used for this context.
     */
    public void setCurrentUser(final UserIdentity newUser)
        throws MJSException, RemoteException {

        // An existing user must pass a credential check, and an unknown user is added. If either
        // call throws, the previous current user is kept.
        if(fJobManager.userExists(newUser)) {
            fJobManager.checkCredentialsUserOnly(this, newUser);
        } else {
            fJobManager.addNewUser(this, newUser);
        }

        fCurrentUser = newUser;
    }

    /**
     * @return The identity of the current user associated with this context.
     */
    @Override
    public UserIdentity getCurrentUser() {
        return fCurrentUser;
    }

    /**
     * Remove the cached credentials for the given user.
     *
     * @param toLogoutUser The user to logout, or null for the current user.
     */
    public void revokeAuthentication(UserIdentity toLogoutUser) {
        // A null argument means the current user.
        if (toLogoutUser == null) {
            toLogoutUser = fCurrentUser;
        }

        fCredentialStore.removeUser(toLogoutUser);
    }

    /**
     * @return The credential store associated with this context.
     */
    public CredentialStore<AuthenticationToken> getCredentialStore() {
        return fCredentialStore;
    }

    /**
     * Set the credential consumer to use to obtain user credentials.
     *
     * @param credentialConsumerFactory The credential consumer to use.
     */
    public void setCredentialConsumerFactory(final CredentialConsumerFactory credentialConsumerFactory) {
        // The factory is held by fRemoteAuth, not by this context, so the getter reads it back
        // from there.
        fRemoteAuth.setConsumerFactory(credentialConsumerFactory);
    }


    /**
     * Get the credential consumer factory for this context.
     * @return The credential consumer factory in use.
     */
    public CredentialConsumerFactory getCredentialConsumerFactory() {
        return fRemoteAuth.getConsumerFactory();
    }



    /**
     * Provide authenticated access to some operation.
     *
     * @param op       Operation to perform
     * @throws RemoteException
     *                  Any network error that occurs during the RMI call.
     * @throws MJSException
     *                  Any exception that occurs during the authentication
     *                  process.
     */
    @Override
    public <T> T invokeWithAuth(AbstractInvocationWithAuth<T> op)
            throws RemoteException, MJSException {

        // The exporter factory must be attached before the invocation, which runs on the next
        // line.
        op.setExporterFactory( fJobManager.getCredentialProviderExporterFactory() );

        // Now perform the operation with access limited to the current user's credentials.
        final FilteredCredentialStore filteredStore =
                new FilteredCredentialStore<>(fCredentialStore, fCurrentUser);
        // The filtered store limits the operation to the current user's cached credentials. The
        // cast to T is unchecked.
        return (T) fRemoteAuth.invokeWithAuth(op, filteredStore);
    }

    @Override
    public String toString() {
        return "JobManagerAuthorisationContext{" +
                "fCurrentUser=" + fCurrentUser +
                '}';
    }

    /**
     * Captures the current user, the consumer factory and a snapshot of the store. The result is
     * opaque, and only restoreFromMemento accepts it.
     */
    public Object createMemento() {
        return new JobManagerAuthorisationContextMemento(this);
    }

    /**
     * Restore this JobManagerAuthorisationContext to the previous state.
     * @param memento  Describes the state to restore to.
     */
    public void restoreFromMemento(final Object memento) {
        // A null memento also fails this test and gets IllegalArgumentException.
        if (memento instanceof JobManagerAuthorisationContextMemento) {
            ((JobManagerAuthorisationContextMemento)memento).restore(this);
        } else {
            throw new IllegalArgumentException("Can not restore from Memento that was not created by createMemento.");
        }
    }

    /**
     * Memento containing the state of a JobManagerAuthorisationContext.
     */
    private static class JobManagerAuthorisationContextMemento {
        private final UserIdentity fUserIdentity;
        private final CredentialConsumerFactory fConsumerFactory;
        private final CredentialStore.Memento<AuthenticationToken> fCredentialStoreMemento;

        private JobManagerAuthorisationContextMemento(final JobManagerAuthorisationContext authCtx) {
            // The snapshot is taken from the store's own memento, not the store reference. Restore
            // writes back into whichever store object the context holds then.
            fCredentialStoreMemento = authCtx.fCredentialStore.createMemento();
            fUserIdentity = authCtx.getCurrentUser();
            fConsumerFactory = authCtx.getCredentialConsumerFactory();
        }

        public void restore(final JobManagerAuthorisationContext authzCtx) {
            authzCtx.fCurrentUser = fUserIdentity;
            authzCtx.setCredentialConsumerFactory(fConsumerFactory);
            // The store is restored in place, so other contexts sharing it through createNew see
            // the restored state too.
            authzCtx.fCredentialStore.restoreFromMemento(fCredentialStoreMemento);
        }
    }
}
