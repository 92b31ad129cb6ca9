/*
 * Runs an authenticated call that creates a user. After each AuthorisationFailedException it
 * prompts for the new user's password, puts it in a credential store made for this call, and
 * retries. A UserCreationException ends the loop at once. Once any prompt has happened, the
 * finally block saves the resulting token to the caller's credentialStore with the chosen remember
 * setting. It then erases the plain credentials and unexports the store.
 */
package com.mathworks.toolbox.distcomp.auth;

import com.mathworks.toolbox.distcomp.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.NewPasswordReturn;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialStore;

import java.rmi.RemoteException;

/**
 * Invocation that prompts for the password of a new user and supplies it to the invoked method.
 */
public abstract class InvocationNewUser extends AbstractInvocationWithAuth<Object> {
    
    /**
     * Constructor.
     * @param processUserIdentity The identity of the new user.
     */
    public InvocationNewUser(UserIdentity processUserIdentity) {
        super(processUserIdentity);
    }

    @Override
    public Object makeInvocation(
            CredentialStore<AuthenticationToken> credentialStore,
            RemoteAuthorisationModule callbackHandler)
    throws AuthorisationFailedException, RemoteException {
        CredentialStore credentialProvider = new CredentialStore();
        setCredentialProvider(credentialProvider.getProxy());
        
        NewPasswordReturn newPasswordReturn = null;
        try {
            while(true) {
                try {
                    return invokeAndUnwrapException();
                } catch(final UserCreationException ex) {
                    throw ex;
                } catch(final AuthorisationFailedException ex) {
                    // Always prompt for the new password here.
                    newPasswordReturn = callbackHandler.promptForNewPassword(getUserIdentity());
                    credentialProvider.putCredentials(newPasswordReturn.getNewCredentials());
                }
            }
        } finally {
            // This runs whether the last invoke() returned or threw, so the latest prompt's token
            // reaches the caller's store in both cases; with no prompt, nothing is stored.
            if(newPasswordReturn != null) {
                credentialStore.putCredentials(newPasswordReturn.getNewToken(), newPasswordReturn.getRememberChoice());
                newPasswordReturn.getNewCredentials().erase();
            }
            // The store is unexported after the erase so that the store exported for this call
            // does not outlive it.
            credentialProvider.unexport();
        }
    }
}
