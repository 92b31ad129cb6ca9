package com.mathworks.toolbox.distcomp.auth;

import com.mathworks.toolbox.distcomp.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.auth.credentials.Credentials;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.ChangePasswordReturn;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialProviderImpl;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialStore;

import java.rmi.RemoteException;

/**
 * A method that will attempt to change a password as well as running an
 * actual method.
 */
public abstract class InvocationChangePassword extends AbstractInvocationWithAuth<Object> {

    /**
     * This user may differ from the user whose password is changed; only this user is required to
     * have been checked.
     */
    private final UserIdentity fInvokingUser;
    private CredentialProviderLocal fTokenProvider;
    
    /**
     * Creates an invocation in interactive mode.
     * @param user The user whose password is to be changed.
     * @param invokingUser The user attempting the invocation.
     */
    public InvocationChangePassword(final UserIdentity user,
            final UserIdentity invokingUser) {
        super(user);
        fInvokingUser = invokingUser;
    }

    /**
     * Gets the token provider associated with this invocation.
     * @return The token provider associated with this invocation.
     */
    public CredentialProviderLocal getTokenProvider() {
        return fTokenProvider;
    }
    
    /**
     * Sets the token provider associated with this invocation.
     * @param tokenProvider The provider to set.
     */
    public void setTokenProvider(final CredentialProviderLocal tokenProvider) {
        fTokenProvider = tokenProvider;
    }
    
    /**
     * Implements a prompt for the user to change their password, retrying
     * the invocation until it succeeds or fails for another reason.
     */
    @Override
    public Object makeInvocation(final CredentialStore<AuthenticationToken> credentialStore,
            final RemoteAuthorisationModule authModule)
    throws AuthorisationFailedException, RemoteException {
        // Two separate providers are used, each with its own store. One holds the current token
        // and the other holds the new credentials, so neither can be read as the other.
        final CredentialProviderImpl<AuthenticationToken> tokenProvider = makeCredentialProvider();
        setTokenProvider(tokenProvider.getProxy());
        final CredentialProviderImpl<Credentials> credentialProvider = makeCredentialProvider();
        setCredentialProvider(credentialProvider.getProxy());
        ChangePasswordReturn pair = null;
        try {
            // If a prompt returns null, nothing new is stored and the invocation fails.
            while (true) { // Must break or return
                try {
                    final Object result = invokeAndUnwrapException();
                    if (pair != null) {
                        credentialStore.putCredentials(pair.getNewToken(), pair.getRememberChoice());
                    }
                    return result;
                } catch (NoAuthorisedUserFoundException e) {
                    // Only an invoking user that was actually checked gets a password prompt; any
                    // other user fails at once.
                    if (!e.hasUserBeenChecked(fInvokingUser)) {
                        /*
                         * The invoking user was not among the users checked,
                         * so this invocation fails.
                         */
                        throw new UnauthorisedUserException(fInvokingUser);
                    } else {
                        /*
                         * Obtain the current token and the new credentials
                         * from the user.
                         */
                        pair = authModule.promptForChangePassword(getUserIdentity(),
                                fInvokingUser);
                        if (pair != null) {
                            // Pass what the user gave us.
                            credentialProvider.getCredentialStore().putCredentials(
                                    pair.getNewCredentials());
                            // Supply the current token for the next attempt.
                            tokenProvider.getCredentialStore().putCredentials(
                                    pair.getCurrentToken());
                        } else {
                            throw new UnauthorisedUserException(fInvokingUser);
                        }
                    }
                }
            }
        } finally {
            // Only the latest prompt's result is handled. Its new token goes to the caller's store
            // only when the invocation returned; its plain credentials are erased either way.
            if (pair != null) {
                pair.getNewCredentials().erase();
            }
            // Both providers are unexported on every exit path.
            tokenProvider.unexport();
            credentialProvider.unexport();
        }
    }
}
