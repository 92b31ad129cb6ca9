package com.mathworks.toolbox.distcomp.mjs.auth;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.SignedPlainCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.NewPasswordReturn;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialProviderImpl;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialStore;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.NoCredentialsException;

import java.rmi.RemoteException;

/**
 * Abstract class encompassing the logic for an {@link Invocation} which will result in a new admin
 * user being added to the system.
 * 
 * Is responsible for invoking the method specified by the {@link AbstractInvocationWithAuth#invoke()} method,
 * and returning the result of this invocation which will likely be Null.
 * <p>
 * If authentication or other authorisation falls then the associated exception will be used along with the
 * {@link RemoteAuthorisationModule} to prompt the user for the necessary information.
 * In this case the {@link PlainCredentials} object containing the necessary information
 * to satisfy the {@link #invoke()} method.
 * 
 * If not able to retrieve the necessary information needed to solve this invocation
 * then an exception will be thrown.
 * </p>
 * 
 * <b>Abstract Methods:</b>
 * <p>{@link #invoke}</p>
 */
public abstract class InvocationNewAdminUser extends AbstractInvocationWithAuth<Object> {
    
    /**
     * The signer to use when signing new credentials
     */
    private SignatureModule.Signer fSigner;
    /**
     * Construct a new InvocationNewAdminUser
     * @param queryUser The identity of the new admin user to be added to the system
     * @param signer The signer used to sign the new credentials
     */
    public InvocationNewAdminUser(final UserIdentity queryUser, final SignatureModule.Signer signer) {
        // The signer is kept to sign each set of credentials the user enters.
        super(queryUser);
        fSigner = signer;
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
            // There is no attempt limit. The loop ends only when invoke succeeds or a
            // non-authorisation exception comes from invoke or the prompt.
            for (;;) {
                try {
                    return invoke();
                } catch (final AuthorisationFailedException | AuthorisationFailedException.TransferableAuthorisationFailedException afe) {  
                    // Missing credentials prompt with no error shown. Any other authorisation
                    // failure is passed to the prompt to explain the retry.
                    if (afe instanceof NoCredentialsException || afe instanceof NoCredentialsException.TransferableNoCredentialsException) {
                        newPasswordReturn = authModule.promptForNewPassword(getUserIdentity());
                    } else {
                        newPasswordReturn = authModule.promptForNewPassword(getUserIdentity(), getExceptionForPrompt(afe));
                    }
                    // Sign credentials with custom key
                    final SignedPlainCredentials credentials = SignedPlainCredentials.create(newPasswordReturn.getNewCredentials(), fSigner);
                    // Credentials are signed before they go into the store, so the job manager
                    // receives only signed credentials.
                    credentialProviderImpl.getCredentialStore().putCredentials(credentials);
                }
            }
        } finally {
            if (newPasswordReturn != null) {
                // Only the latest prompt result is erased. Nothing from this invocation is saved
                // into the caller's credentialStore.
                newPasswordReturn.getNewCredentials().erase();
            }
            // Unexports the provider on every exit.
            credentialProviderImpl.unexport();
        }
    }
}
