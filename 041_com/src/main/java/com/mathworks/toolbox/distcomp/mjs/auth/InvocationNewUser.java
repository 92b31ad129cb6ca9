package com.mathworks.toolbox.distcomp.mjs.auth;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.NewPasswordReturn;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialProviderImpl;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialStore;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.NoCredentialsException;

import java.rmi.RemoteException;

/**
 * Abstract class encompassing the logic for an {@link Invocation} which will result in a new
 * user being added to the system.<p>
 * 
 * Is responsible for invoking the method specified by the {@link AbstractInvocationWithAuth#invoke()} method,
 * and returning the result of this invocation - which will likely be Null for these types of operations.
 * <p>
 * If authentication or other authorisation falls then the associated exception will be used along with the
 * {@link RemoteAuthorisationModule} to prompt the user for the necessary information.
 * In this case the {@link PlainCredentials} object containing the necessary information
 * to satisfy the {@link #invoke()} method.<p>
 * 
 * If, after a set number of attempts, we are unable to retrieve the necessary information 
 * then an exception will be thrown.
 * </p>
 * 
 * <b>Abstract Methods:</b>
 * <p>{@link #invoke}</p>
 */
public abstract class InvocationNewUser extends AbstractInvocationWithAuth<Object> {
    
    /**
     * The count is checked before it is decremented, so invalid passwords allow 3 re-prompts. The
     * 4th such failure is rethrown.
     */
    private static final int MAX_ATTEMPTS = 3;
    
    /**
     * Construct a new InvocationNewUser
     * 
     * @param queryUser The identity of the new user to be added to the system
     */
    public InvocationNewUser(final UserIdentity queryUser) {
        super(queryUser);
    }

    /**
     * Helper method for {@link Invocation#makeInvocation(CredentialStore, RemoteAuthorisationModule)}.
     * Encapsulates the logic for this particular type of invocation.
     * 
     * {@inheritDoc}
     */
    @Override
    public Object makeInvocation(final CredentialStore<AuthenticationToken> credentialStore, final RemoteAuthorisationModule authModule) throws RemoteException, MJSException {
        // Set up our own credential provider proxy object.
        // Configure the credential provider with the credential store
        final CredentialProviderImpl credentialProviderImpl = makeCredentialProvider();
        final CredentialProviderLocal credentialProxy = credentialProviderImpl.getProxy();
        setCredentialProvider(credentialProxy);
        
        // Try and make the invocation.
        // If we receive authentication exceptions, prompt the user
        // then retry the invocation.
        // This time it should hopefully suceed.
        NewPasswordReturn newPasswordReturn = null;
        try {
            int remainingAttempts = MAX_ATTEMPTS;
            while (true) {
                try {
                    // Returning here still runs the finally block, which saves the new token if a
                    // prompt took place.
                    return invoke();
                } catch (final NoCredentialsException | NoCredentialsException.TransferableNoCredentialsException nce) {
                    // Missing credentials prompt without using up an attempt, because no password
                    // has been rejected yet.
                    newPasswordReturn = authModule.promptForNewPassword(getUserIdentity());
                } catch (final AuthorisationFailedException.TransferableAuthorisationFailedException taue) {
                    // Only invalid-password failures are retried. Other authorisation failures
                    // propagate unchanged.
                    if (!isInvalidPasswordException(taue)) { throw taue; }
                    
                    if (remainingAttempts < 1) {
                        // Cleared before rethrowing so the finally block does not save a token for
                        // a rejected password.
                        newPasswordReturn = null;
                        throw taue;
                    }

                    remainingAttempts--;
                    newPasswordReturn = authModule.promptForNewPassword(getUserIdentity(), 
                            getExceptionForPrompt(taue));
                }
                    
                // Set by whichever catch ran, so it holds the latest entry for the retry.
                credentialProviderImpl.getCredentialStore().putCredentials(newPasswordReturn.getNewCredentials());
            }
        } finally {
            // Saves the new token into the caller's store, honouring the remember choice, on
            // success or any exit that still holds a prompt result.
            if (newPasswordReturn != null) {
                credentialStore.putCredentials(newPasswordReturn.getNewToken(), 
                        newPasswordReturn.getRememberChoice());
                // The plain credentials are erased once the token has been saved.
                newPasswordReturn.getNewCredentials().erase();
            }
            // Unexports the provider on every exit.
            credentialProviderImpl.unexport();
        }
    }
}
