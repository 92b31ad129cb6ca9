package com.mathworks.toolbox.distcomp.auth;

import com.mathworks.toolbox.distcomp.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.ChangePasswordReturn;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialProviderImpl;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialStore;
import com.mathworks.toolbox.distcomp.mjs.MJSException;

import java.rmi.RemoteException;

/**
 * Carries out an authentication based invocation where an admin or operator
 * user is changing the password of another user.
 */
public abstract class InvocationChangePassword extends AbstractInvocationWithAuth<Object> {

    /**
     * The user performing the change. The user being changed is held by the superclass.
     */
    private final UserIdentity fInvokingUser;

    /**
     * Null until makeInvocation runs. It is replaced with a new proxy on each call.
     */
    private CredentialProviderLocal fTokenProvider;

    /**
     * @param accessedUser The user who is being changed.
     * @param invokingUser The user doing the changing.
     */
    public InvocationChangePassword(UserIdentity accessedUser, UserIdentity invokingUser) {
        super(accessedUser);
        fInvokingUser = invokingUser;
    }

    public CredentialProviderLocal getTokenProvider() {
        return fTokenProvider;
    }

    public void setTokenProvider(CredentialProviderLocal provider) {
        fTokenProvider = provider;
    }

    @Override
    public Object makeInvocation(CredentialStore<AuthenticationToken> credStore, RemoteAuthorisationModule module)
            throws AuthorisationFailedException, RemoteException, MJSException {
        /*
         * Before we try to do anything, we have to export our credentials over
         * RMI so that the server can access them.
         */
        CredentialProviderImpl tokenProviderImpl = makeCredentialProvider();
        // Two separate providers are exported: one for the current token and one for the new
        // credentials. Both are unexported in the finally block.
        setTokenProvider(tokenProviderImpl.getProxy());
        CredentialProviderImpl credentialProviderImpl = makeCredentialProvider();
        setCredentialProvider(credentialProviderImpl.getProxy());

        // At the start, we don't have a ChangePasswordReturn
        ChangePasswordReturn cpr = null;

        try {
            /*
             * Carry out the invocation a number of times until it either
             * succeeds with valid credentials, or the user gives up.
             */
            while (true) {
                // The loop is left only by a successful return or by an exception, from invoke,
                // from the prompt, or the UnauthorisedUserException below.
                try {
                    final Object result = invoke();
                    if (cpr != null) {
                        credStore.putCredentials(cpr.getNewToken(), cpr.getRememberChoice());
                    }
                    return result;
                } catch (NoAuthorisedUserFoundException e) {
                    /*
                     * If the invoking user has not been checked, the invoking
                     * user is not authorised.
                     */
                    if (!(e.hasUserBeenChecked(fInvokingUser))) {
                        // If the invoking user's credentials were never checked, the invoking user
                        // is rejected without prompting.
                        throw new UnauthorisedUserException(fInvokingUser);
                    }
                    /*
                     * Otherwise, get the module to prompt us for credentials
                     * for the changing user.
                     */
                    cpr = module.promptForChangePassword(getUserIdentity(), fInvokingUser);
                    /*
                     * If the prompter produced a non-null return, we can store
                     * the new credentials in the providers.
                     */
                    if (cpr != null) {
                        // A null prompt result leaves both providers unchanged, and the invocation
                        // fails.
                        credentialProviderImpl.getCredentialStore().putCredentials(cpr.getNewCredentials());
                        tokenProviderImpl.getCredentialStore().putCredentials(cpr.getCurrentToken());
                    } else {
                        throw new UnauthorisedUserException(fInvokingUser);
                    }
                }
            }
        } finally {
            /*
             * If we have a ChangePasswordReturn, its new token was put in the local
             * credential store when the invocation returned.
             */
            if (cpr != null) {
                // We erase the new credentials, because we don't need them any
                // more.
                cpr.getNewCredentials().erase();
            }

            // Unexported on every exit path, so the server cannot read the credentials after this
            // call returns or throws.
            tokenProviderImpl.unexport();
            credentialProviderImpl.unexport();
        }
    }

}
