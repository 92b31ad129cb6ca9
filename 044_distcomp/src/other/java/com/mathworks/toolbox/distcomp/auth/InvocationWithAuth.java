package com.mathworks.toolbox.distcomp.auth;

import com.mathworks.jmi.MatlabMCRFactory;
import com.mathworks.toolbox.distcomp.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.CurrentTokenReturn;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialProviderImpl;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialStore;
import com.mathworks.toolbox.distcomp.util.MCRShutdownHandler;

import java.rmi.RemoteException;

/**
 * A method invocation that requires authentication. It prompts for the
 * current password, or for a temporary user switch, when authorisation
 * fails, and retries the invocation.
 * 
 * @param <T> the return type of the method being invoked
 */
public abstract class InvocationWithAuth<T> extends AbstractInvocationWithAuth<T> {

    /** Maximum number of password prompts in interactive mode. */
    public static final int MAX_ATTEMPTS = 3;
    /**
     * One provider is shared by all instances. It is created on first use and unexported by a
     * shutdown hook.
     */
    private static CredentialProviderImpl<AuthenticationToken> sCachedCredentialProvider;
    
    /**
     * Creates an invocation in interactive mode.
     * @param user The user attempting the invocation.
     */
    public InvocationWithAuth(final UserIdentity user) {
        super(user);
    }

    /**
     * Implements a password prompt and temporary user prompt if no authorised
     * user can be found.
     */
    @Override
    public synchronized T makeInvocation(final CredentialStore<AuthenticationToken> credentialStore,
            final RemoteAuthorisationModule authModule)
    throws AuthorisationFailedException, RemoteException {
        synchronized (InvocationWithAuth.class) {
        // In non-interactive mode a password failure is rethrown at once, but a missing-owner
        // failure still throws UnauthorisedUserException.
        int attemptsLeft = isInteractive() ? MAX_ATTEMPTS : 0;
        final CredentialProviderImpl<AuthenticationToken> tokenProvider = getCachedProvider(this);
        // The shared provider is reseeded from the caller's store on every call, so tokens held
        // from an earlier invocation are replaced.
        tokenProvider.getCredentialStore().initializeAsCopyOf(credentialStore);
        setCredentialProvider(tokenProvider.getProxy());
        CurrentTokenReturn ptr = null;
        try {
            while (true) { // will return or throw
                try {
                    return invokeAndUnwrapException();
                } catch (NoAuthorisedUserFoundException e) {
                    // Cleared on each failure, so the finally block saves a token only when the
                    // latest prompted attempt did not fail with NoAuthorisedUserFoundException.
                    ptr = null;
                    // If the user was not among those checked, the prompt switches to the owner
                    // instead. That path uses no attempts.
                    if (!e.hasUserBeenChecked(getUserIdentity())) {
                        if (!isInteractive()) {
                            throw new UnauthorisedUserException(getUserIdentity());
                        }
                        /*
                         * Ask the user to switch temporarily to the owner.
                         */
                        ptr = authModule.promptForTemporaryUserSwitch(e.getOwner());
                    } else {
                        /*
                         * We have failed to authorise this user. The
                         * method invocation fails unless attemptsLeft is
                         * positive and the user is known.
                         */
                        AuthorisationFailedException exception = e.getUserException(getUserIdentity());
                        // An unknown user is never prompted, even with attempts left.
                        if (exception instanceof UnknownUserException) {
                            throw exception;
                        }
                        // nothing will be stored if an exception is thrown here
                        if (attemptsLeft < 1) {
                            // With MAX_ATTEMPTS of 3 the user is prompted at most three times; the
                            // fourth failure is rethrown.
                            throw exception;
                        }
                        --attemptsLeft;
                        // A password retrieval failure is not passed to the prompt as the reason
                        // for asking again.
                        if (exception instanceof PasswordRetrievalException) {
                            exception = null;
                        }
                        /*
                         * A token is obtained from the user to prove
                         * identity and passed on via the token provider.
                         */
                        ptr = authModule.promptForCurrentPassword(getUserIdentity(),
                                exception);
                    }
                    // Make sure credential provider is ready with next attempt.
                    tokenProvider.getCredentialStore().putCredentials(
                            ptr.getCurrentToken());
                }
            }
        } finally {
            // The token is saved to the caller's store only as the user chose, through the
            // remember choice.
            if (ptr != null) {
                credentialStore.putCredentials(ptr.getCurrentToken(),
                        ptr.getRememberChoice());
            }
        }
        }
    }

    /**
     * Created from the first invocation's exporter factory; factories set on later invocations are
     * not used by this provider. The hook unexports it when the MCR shuts down.
     */
    private static synchronized <T> CredentialProviderImpl<AuthenticationToken> getCachedProvider(
            final InvocationWithAuth<T> invocation) throws RemoteException {
        if (sCachedCredentialProvider == null) {
            sCachedCredentialProvider = invocation.makeCredentialProvider();
            MCRShutdownHandler.addShutdownHook(MatlabMCRFactory.getForCurrentMCR(),
                    new Thread() {
                @Override
                public void run() {
                    sCachedCredentialProvider.unexport();
                }
            });
        }
        return sCachedCredentialProvider;
    }
}
