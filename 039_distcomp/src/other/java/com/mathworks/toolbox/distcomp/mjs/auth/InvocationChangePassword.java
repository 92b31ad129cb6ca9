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
 * An implementation of the Invocation interface that performs Password Change behaviour on the
 * client. If the client has not entered in the correct user name or password, for either the admin
 * user or the user to be changed, alter the password accordingly.
 *
 * @see com.mathworks.toolbox.distcomp.mjs.auth.Invocation
 * @see InvocationNewUser
 * @see InvocationWithAuth
 */
public abstract class InvocationChangePassword extends AbstractInvocationWithAuth<Object> {

    /**
     * The user performing the change. Only a failed check of this user leads to a prompt.
     */
    private final UserIdentity fInvokingUser;
    private CredentialProviderLocal fTokenProvider;

    /**
     * Construct an Invocation with the given users.
     *
     * @param user
     *            The user to which the password change applies to.
     * @param invokingUser
     *            The user making the password change.
     */
    public InvocationChangePassword(final UserIdentity user, final UserIdentity invokingUser) {
        super(user);
        fInvokingUser = invokingUser;
    }

    /**
     * Retrieve the credential provider being used by this invocation to allow transfer of the
     * CurrentTokenAndChoice necessary to perform a non-interactive password change.
     *
     * @return the credential provider being used by this invocation.
     */
    public CredentialProviderLocal getTokenProvider() {
        return fTokenProvider;
    }

    /**
     * Set the credential provider to be used by this invocation.
     *
     * @param provider
     *            The provider to use.
     */
    public void setTokenProvider(final CredentialProviderLocal provider) {
        fTokenProvider = provider;
    }

    /**
     * There is no attempt counter, so the loop ends only by returning or by an exception.
     */
    @Override
    public Object makeInvocation(final CredentialStore<AuthenticationToken> model,
            final RemoteAuthorisationModule remote) throws AuthorisationFailedException,
            RemoteException, MJSException {

        // Two providers are used. The token one serves the invoking user's current token, and the
        // credential one serves the new password.
        final CredentialProviderImpl<AuthenticationToken> tokenProvider =
                makeCredentialProvider();
        setTokenProvider(tokenProvider.getProxy());

        final CredentialProviderImpl credentialProvider=
                makeCredentialProvider();
        setCredentialProvider(credentialProvider.getProxy());

        ChangePasswordReturn cpr = null;
        try {
            while (true) {
                try {
                    final Object result = invoke();
                    if (cpr != null) {
                        model.removeUser(getUserIdentity());
                        model.putCredentials(cpr.getNewToken(), cpr.getRememberChoice());
                    }
                    return result;
                } catch (NoAuthorisedUserFoundException | NoAuthorisedUserFoundException.TransferableNoAuthorisedUserFoundException except) {

                    final boolean userCollected;
                    if (except instanceof NoAuthorisedUserFoundException) {
                        final NoAuthorisedUserFoundException nauf = (NoAuthorisedUserFoundException) except;
                        // Both exception forms answer the same question: whether the invoking user
                        // was checked.
                        userCollected = nauf.hasUserBeenChecked(fInvokingUser);
                    } else if (except instanceof NoAuthorisedUserFoundException.TransferableNoAuthorisedUserFoundException) {
                        final NoAuthorisedUserFoundException.TransferableNoAuthorisedUserFoundException nauf
                                = (NoAuthorisedUserFoundException.TransferableNoAuthorisedUserFoundException) except;
                        userCollected = nauf.hasUserBeenChecked(fInvokingUser);
                    } else {
                        assert false : "The caught exception should only be a NoAuthorisedUserFoundException or "
                                + "a TransferableNoAuthorisedUserFoundException.";
                        userCollected = false;
                    }

                    // There is no failed authentication to report because the invoking user
                    // has not been checked.
                    if (!userCollected) {
                        throw new UnauthorisedUserException(fInvokingUser);
                    }

                    // Retrieve the new password information.
                    cpr = remote.promptForChangePassword(getUserIdentity(), fInvokingUser);

                    if (cpr != null) {
                        // Store the new credentials.
                        credentialProvider.getCredentialStore().putCredentials(cpr.getNewCredentials());
                        // Add the currentTokenAndChoice to the token store to ensure the
                        // authentication credentials can be used.
                        tokenProvider.getCredentialStore().putCredentials(cpr.getCurrentToken());
                    } else {
                        throw new UnauthorisedUserException(fInvokingUser);
                    }
                }
            }
        } finally {
            // Runs whenever a prompt returned data, whether the loop ended by return or by
            // exception. It erases the new password; the new token was saved above only if the
            // invocation returned. Both providers are unexported on every exit.
            if (cpr != null) {
                cpr.getNewCredentials().erase();
            }
            tokenProvider.unexport();
            credentialProvider.unexport();
        }
    }
}
