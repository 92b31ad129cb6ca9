package com.mathworks.toolbox.distcomp.auth;

import com.mathworks.jmi.MatlabMCRFactory;
import com.mathworks.toolbox.distcomp.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.CurrentTokenReturn;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialProviderImpl;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialStore;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialTransferException;
import com.mathworks.toolbox.distcomp.auth.credentials.store.NoCredentialsException;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.util.MCRShutdownHandler;

import java.rmi.RemoteException;

/**
 * An invocation that wraps a function call to the mjs with the additional functionality
 *  of authorisation.
 *
 * @param <T> The return type of the function call.
 */
public abstract class InvocationWithAuth<T> extends AbstractInvocationWithAuth<T> {
    
    /** Maximum number of attempts to ask for a user password.*/
    public static final int MAX_ATTEMPTS = 3;

    /** A credential provider that is cached to prevent too many exports.*/
    private static CredentialProviderImpl<AuthenticationToken> sCachedCredentialProvider;

    /**
     * Creates an invocation with authorisation.
     * 
     * @param user The user that wishes to make the invocation.
     */
    public InvocationWithAuth(UserIdentity user) {
        super(user);
    }
    
    /**
     * Authorises and makes an invocation to the MJS.
     * 
     * @param credentialStore The storage facility that holds the passwords. If the passwords change, then this 
     * is updated.
     * @param authorisationModule Used to prompt for new credentials when credentials are unknown or invalid.
     * @return The return value of this invocation, of type T.
     * @throws AuthorisationFailedException If an authorisation check fails during each invocation or while 
     * getting new credentials.
     * @throws RemoteException If a network failure occurs during invocation.
     * @throws MJSException The invocation failed.
     */
    @Override
    public synchronized T makeInvocation(CredentialStore<AuthenticationToken> credentialStore,
                                         RemoteAuthorisationModule authorisationModule) throws AuthorisationFailedException, RemoteException, MJSException {
        synchronized (InvocationWithAuth.class) {
        // Retrieve and export remote credential provider, this is cached to stop multiple exports
        // on the caller side.
        int remainingAttempts = isInteractive() ? MAX_ATTEMPTS : 0;
        // The provider is shared by every invocation, so its store is cleared and refilled from
        // this call's credentialStore before it is used.
        CredentialProviderImpl<AuthenticationToken> credentialProvider = getCachedProvider(this);
        // Clearing first keeps tokens left by an earlier invocation, including prompted ones, out
        // of this one.
        credentialProvider.getCredentialStore().removeAllCredentials();
        credentialProvider.getCredentialStore().putAllCredentials(credentialStore.getAllCredentials());
        setCredentialProvider(credentialProvider.getProxy());
        CurrentTokenReturn currentCredential = null;
        UserIdentity usernameToCheck = getUserIdentity();
        try {
            while (true) {
                try {
                    return invoke();
                } catch (NoAuthorisedUserFoundException nauf) {
                    // Reset so that if a prompt throws, the finally block does not save a
                    // credential from an earlier round.
                    currentCredential = null;
                    // When the cluster never checked this user, only switching user can help; this
                    // branch does not use up an attempt.
                    if (!nauf.hasUserBeenChecked(usernameToCheck)) {
                        if (!isInteractive()) {
                            throw new UnauthorisedUserException(usernameToCheck);
                        }
                        // Prompt for a switch of user.
                        currentCredential = authorisationModule.promptForTemporaryUserSwitch(nauf.getOwner());
                        // Later rounds check the switched-to user, not the one the invocation was
                        // created for.
                        usernameToCheck = currentCredential.getCurrentToken().getUserIdentity();
                    } else {
                        AuthorisationFailedException authorisationFailedException = nauf.getUserException(usernameToCheck);
                        if (authorisationFailedException instanceof UnknownUserException
                            || authorisationFailedException instanceof CredentialTransferException) {
                            throw authorisationFailedException;
                        }
                        // remainingAttempts starts at MAX_ATTEMPTS (3) when interactive and 0
                        // otherwise. A non-interactive caller rethrows the first failure; an
                        // interactive one gets at most 3 password prompts, so at most 4
                        // invocations.
                        if (remainingAttempts < 1) {
                            throw authorisationFailedException;
                        }
                        remainingAttempts--;
                        // Missing credentials reach the prompt as null instead of as an error.
                        if (authorisationFailedException instanceof NoCredentialsException) {
                            authorisationFailedException = null;
                        }
                        // Prompt for a new password for usernameToCheck.
                        currentCredential = authorisationModule.promptForCurrentPassword(usernameToCheck, authorisationFailedException);
                    }
                    // Store the most recent credentials retrieved into the credentialProvider 
                    // for future authorisation.
                    credentialProvider.getCredentialStore().putCredentials(currentCredential.getCurrentToken());
                }
            }
        } finally {
            // This runs on every exit. A credential is saved only if one was prompted for and no
            // authorisation failure followed, because each failure clears currentCredential first.
            if (currentCredential != null) {
                credentialStore.putCredentials(currentCredential.getCurrentToken(), 
                                               currentCredential.getRememberChoice());
            }
        }
        }
    }


    /**
     * Gets the credential provider and stores it in cache, to prevent extra exports.
     * 
     * @param invoc The invocation that needs to get the credentials provider for.
     * @return The cached credential provider.
     * @throws RemoteException If a network failure occurs.
     */
    private static synchronized <T>
        CredentialProviderImpl<AuthenticationToken> getCachedProvider(InvocationWithAuth<T> invoc) throws RemoteException {
        // The provider is created and exported once for the class and reused afterwards. The
        // shutdown hook unexports it when the MCR shuts down.
        if (sCachedCredentialProvider == null) {
            sCachedCredentialProvider = invoc.makeCredentialProvider();
            MCRShutdownHandler.addShutdownHook(MatlabMCRFactory.getForCurrentMCR(), new Thread() {

                @Override
                public void run() {
                    sCachedCredentialProvider.unexport();
                }
                
            });
        }
        return sCachedCredentialProvider;
    }
}
