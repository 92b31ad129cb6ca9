package com.mathworks.toolbox.distcomp.mjs.auth;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.NewPasswordReturn;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialProviderImpl;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialStore;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.NoCredentialsException;

import java.rmi.RemoteException;

/**
 * An implementation of the Invocation interface that performs New User behaviour on the client. If
 * the client has not entered in the correct user name or password, request a new password.
 *
 * @see com.mathworks.toolbox.distcomp.mjs.auth.Invocation
 * @see InvocationWithAuth
 */
public abstract class InvocationNewUser extends AbstractInvocationWithAuth<Object> {

    /**
     * Construct an Invocation with the given user.
     *
     * @param user
     *            The user to use for this invocation.
     */
    public InvocationNewUser(final UserIdentity user) {
        super(user);
    }

    @Override
    public Object makeInvocation(final CredentialStore<AuthenticationToken> model,
            final RemoteAuthorisationModule remote)
        throws RemoteException, MJSException {

        final CredentialProviderImpl credentialProvider = makeCredentialProvider();
        setCredentialProvider(credentialProvider.getProxy());

        NewPasswordReturn npr = null;
        try {
            while (true) {
                try {
                    return invoke();
                } catch (NoCredentialsException | NoCredentialsException.TransferableNoCredentialsException except) {
                    npr = remote.promptForNewPassword(getUserIdentity());
                    // Assuming everything goes okay with the login, this will be committed back
                    // to the client model
                    credentialProvider.getCredentialStore().putCredentials(npr.getNewCredentials());
                }
            }
        } finally {
            // Commits the last prompted token with its remember choice, then erases the plain
            // password. The provider is unexported on every exit.
            if (npr != null) {
                model.putCredentials(npr.getNewToken(), npr.getRememberChoice());
                npr.getNewCredentials().erase();
            }
            credentialProvider.unexport();
        }


    }
}
