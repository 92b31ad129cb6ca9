package com.mathworks.toolbox.distcomp.auth;

import com.mathworks.toolbox.distcomp.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.auth.credentials.Credentials;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.NewPasswordReturn;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialProviderImpl;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialStore;

import java.rmi.RemoteException;

/**
 * Attempts a user creation, prompting for password if needed. It then
 * stores the password temporarily in the credential provider (and repeats),
 * and stores any new tokens returned.
 */
public abstract class InvocationNewUser extends AbstractInvocationWithAuth<Object> {

    /**
     * Creates an invocation in interactive mode.
     * @param user The user attempting the invocation.
     */
    public InvocationNewUser(final UserIdentity user) {
        super(user);
    }

    /**
     * Implements a prompt and attempt to log in.
     */
    @Override
    public Object makeInvocation(final CredentialStore<AuthenticationToken> credentialStore,
            final RemoteAuthorisationModule authModule)
    throws AuthorisationFailedException, RemoteException {
        final CredentialProviderImpl<Credentials> credentialProvider = makeCredentialProvider();
        setCredentialProvider(credentialProvider.getProxy());
        NewPasswordReturn nmp = null;
        try {
            while (true) { // Must break or return
                try {
                    // UserCreationException is handled ahead of AuthorisationFailedException, so a
                    // failed creation is rethrown without prompting.
                    return invokeAndUnwrapException();
                } catch (UserCreationException e) {
                    /*
                     * User creation failed; do not prompt for a password.
                     */
                    throw e;
                } catch (AuthorisationFailedException e) {
                    // Every other authorisation failure prompts again, and there is no attempt
                    // limit here.
                    nmp = authModule.promptForNewPassword(getUserIdentity());
                    credentialProvider.getCredentialStore().putCredentials(nmp.getNewCredentials());
                }
            }
        } finally {
            // The new token from the latest prompt is saved with the user's remember choice, and
            // the plain credentials are then erased.
            if (nmp != null) {
                credentialStore.putCredentials(nmp.getNewToken(), nmp.getRememberChoice());
                nmp.getNewCredentials().erase();
            }
            // The provider is unexported on every exit path.
            credentialProvider.unexport();
        }
    }
}
