package com.mathworks.toolbox.distcomp.mjs.auth;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.ChangePasswordReturn;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialProviderImpl;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialStore;

import java.rmi.RemoteException;

/**
 * Abstract class encompassing the logic for an {@link Invocation} which involves changing the user's password.
 * 
 * Is responsible for invoking the method specified by the {@link AbstractInvocationWithAuth#invoke()} method,
 * and returning the result of this invocation which will likely be Null.
 * 
 * If authentication or other authorisation falls then the associated exception will be used along with the
 * {@link RemoteAuthorisationModule} to prompt the user for the necessary information.
 * In this case the {@link ChangePasswordReturn} object containing the necessary information
 * to satisfy the {@link #invoke()} method.
 * 
 * If, after a set number of attempts, we are unable to retrieve the necessary information 
 * then an exception will be thrown.
 * 
 * <b>Abstract Methods:</b>
 * <p>{@link #invoke}</p>
 */
public abstract class InvocationChangePassword extends AbstractInvocationWithAuth<Object> {
    
    /**
     * The count is checked before it is decremented, so this allows 3 re-prompts. The 4th password
     * failure throws.
     */
    private static final int MAX_ATTEMPTS = 3;

    /**
     * This may differ from the queried user, for example when one user changes another's password.
     */
    private final UserIdentity fInvokingUser;
    /*
     * A CredentialProviderLocal for the client.
     * This handles the provision of the Authentication object.
     * 
     * To maintain stateless the JobManger will do on get and one push of an AuthenticationToken
     * via the CredentialProviderLocal object.
     */
    private CredentialProviderLocal fTokenProvider;
    
    /**
     * Construct a new InvocationChangePassword.
     * 
     * @param queryUser The identity for the user that requires a new password.
     * @param invokingUser the identity of the user running the invocation
     */
    public InvocationChangePassword(final UserIdentity queryUser, 
            final UserIdentity invokingUser) {
        super(queryUser);
        fInvokingUser = invokingUser;
    }

    /**
     * Obtain the CredentialProviderLocal for the client.
     * @return The equivalent proxy object for the CredentialProviderLocal which this client utilises
     */
    public CredentialProviderLocal getTokenProvider() {
        // This is null until makeInvocation has run, and the proxy is unexported once it returns.
        return fTokenProvider;
    }
    
    private void setTokenProvider(final CredentialProviderLocal tokenProxy) {
        fTokenProvider = tokenProxy;
    }
    
    /**
     * Helper method for {@link Invocation#makeInvocation(CredentialStore, RemoteAuthorisationModule)}.
     * Encapsulates the logic for this particular type of invocation.
     * 
     * {@inheritDoc}
     */
    @Override
    public Object makeInvocation(final CredentialStore<AuthenticationToken> credentialStore, final RemoteAuthorisationModule authModule) throws RemoteException, MJSException {
        // This provider carries the invoking user's current token. It is exposed through
        // getTokenProvider for invoke to hand out.
        final CredentialProviderImpl tokenProvider = makeCredentialProvider();
        setTokenProvider(tokenProvider.getProxy());
        
        // A second, separate provider carries the new credentials. The two are never mixed.
        final CredentialProviderImpl credentialProviderImpl = makeCredentialProvider();
        final CredentialProviderLocal credentialProxy = credentialProviderImpl.getProxy();
        setCredentialProvider(credentialProxy);
        
        // Try and make the invocation.
        // If we receive authorisation exceptions, prompt the user
        // then retry the invocation.
        // If we are still failing after a certain
        // number of attempts then surface an exception
        ChangePasswordReturn changePasswordReturn = null;
        try {
            int remainingAttempts = MAX_ATTEMPTS;
            while (true) {
                try {
                    final Object result = invoke();
                    // Only an accepted change saves the new token. The user's old token is removed
                    // first, so the store keeps only the new one.
                    if (changePasswordReturn != null) {
                        credentialStore.removeUser(getUserIdentity());
                        credentialStore.putCredentials(changePasswordReturn.getNewToken(), 
                                changePasswordReturn.getRememberChoice());
                    }
                    return result;
                } catch (final NoAuthorisedUserFoundException | NoAuthorisedUserFoundException.TransferableNoAuthorisedUserFoundException tnaf) {
                    boolean hasUserBeenChecked;
                    // The local exception and its transferable form are handled alike. Each is
                    // cast to reach hasUserBeenChecked.
                    if (tnaf instanceof NoAuthorisedUserFoundException) {
                        hasUserBeenChecked = ((NoAuthorisedUserFoundException) tnaf).hasUserBeenChecked(fInvokingUser);
                    } else if (tnaf instanceof NoAuthorisedUserFoundException.TransferableNoAuthorisedUserFoundException) {
                        hasUserBeenChecked = ((NoAuthorisedUserFoundException.TransferableNoAuthorisedUserFoundException) tnaf).hasUserBeenChecked(fInvokingUser);
                    } else { 
                        // With assertions disabled this falls through to false, which ends in
                        // UnauthorisedUserException.
                        assert (false) : "The caught exception should only be a "
                                + "NoAuthorisedUserFoundException or a TransferableNoAuthorisedUserFoundException.";
                        hasUserBeenChecked = false;
                    }
                    
                    // If the invoking user was never checked, that user is not authorised here.
                    // This throws without prompting.
                    if (!hasUserBeenChecked) {
                        throw new UnauthorisedUserException(fInvokingUser);
                    }                   
                
                    if (remainingAttempts < 1) {
                        throw new InvalidPasswordException(fInvokingUser);
                    }
                    remainingAttempts--;
                    // Prompts for both the current and the new password, for the queried user on
                    // behalf of the invoking user.
                    changePasswordReturn = authModule.promptForChangePassword(
                            getUserIdentity(), fInvokingUser);
                } catch (final AuthorisationFailedException.TransferableAuthorisationFailedException taue) {
                    // Only invalid-password failures are retried. Any other authorisation failure
                    // propagates unchanged.
                    if (!isInvalidPasswordException(taue)) {
                        throw taue;
                    }
                    if (remainingAttempts < 1) {
                        throw taue;
                    }
                    remainingAttempts--;
                    changePasswordReturn = authModule.promptForChangePassword(
                            getUserIdentity(), fInvokingUser, 
                            getExceptionForPrompt(taue));
                }

                // A null prompt result leaves both stores as they were, and the loop simply
                // retries invoke.
                if (changePasswordReturn != null) {
                    credentialProviderImpl.getCredentialStore().putCredentials(changePasswordReturn.getNewCredentials());
                    // The current token goes to the token provider, separate from the new
                    // credentials above.
                    tokenProvider.getCredentialStore().putCredentials(changePasswordReturn.getCurrentToken());
                }
            }
        } finally {
            // Runs on any exit while a prompt result is still held.
            if (changePasswordReturn != null) {
                // Erases the plain new credentials. The token saved on success is what remains.
                changePasswordReturn.getNewCredentials().erase();
            }
            // Both providers created here are unexported on every exit.
            tokenProvider.unexport();
            credentialProviderImpl.unexport();
        }
    }
}
