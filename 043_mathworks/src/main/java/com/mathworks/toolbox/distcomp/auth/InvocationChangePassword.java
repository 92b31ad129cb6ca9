package com.mathworks.toolbox.distcomp.auth;

import com.mathworks.toolbox.distcomp.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.ChangePasswordReturn;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialStore;

import java.rmi.RemoteException;

/**
 * A specialisation of {@link AbstractInvocationWithAuth} which assists in changing a
 * user's password. The invoking user's current token and the new credentials are
 * kept in separate stores.
 */
public abstract class InvocationChangePassword extends AbstractInvocationWithAuth<Object> {
    /**
     * The user whose failure decides whether a change-password prompt is offered; kept apart from
     * the process identity in the base class.
     */
    private final UserIdentity fInvokingUser;
    
    private CredentialProviderLocal fTokenProvider;
    
    /**
     * Constructor. 
     * @param processUserIdentity The identity of the process we'd like to log on as.
     * @param invokingUser The invoking user
     */
    public InvocationChangePassword(UserIdentity processUserIdentity, UserIdentity invokingUser) {
        super(processUserIdentity);
        fInvokingUser = invokingUser;
    }
    
    /**
     * Get the provider of the invoking user's current token.
     */
    public CredentialProviderLocal getTokenProvider() {
        return fTokenProvider;
    }
    
    public void setTokenProvider(CredentialProviderLocal tokenProvider) {
        fTokenProvider = tokenProvider;
    }
    
    @Override
    public Object makeInvocation(CredentialStore<AuthenticationToken> credentialStore, RemoteAuthorisationModule callbackHandler)
    throws AuthorisationFailedException, RemoteException {
        // Two separate stores: the current token is read through getTokenProvider, and the new
        // credentials through getCredentialProvider.
        CredentialStore<AuthenticationToken> tokenProvider = new CredentialStore<AuthenticationToken>();
        CredentialStore credentialProvider = new CredentialStore();
        setTokenProvider(tokenProvider.getProxy());
        setCredentialProvider(credentialProvider.getProxy());
        
        ChangePasswordReturn changePasswordReturn = null;
        try {
            while(true) {
                try {
                    final Object result = invokeAndUnwrapException();
                    if(changePasswordReturn != null) {
                        credentialStore.putCredentials(changePasswordReturn.getNewToken(), changePasswordReturn.getRememberChoice());
                    }
                    return result;
                } catch(final NoAuthorisedUserFoundException ex) {
                    // If the invoking user was never checked, a new password cannot help, so the
                    // failure is final.
                    if(!ex.hasUserBeenChecked(fInvokingUser)) {
                        throw new UnauthorisedUserException(fInvokingUser);
                    }
                    
                    changePasswordReturn = callbackHandler.promptForChangePassword(getUserIdentity(), fInvokingUser);
                    // A null prompt result leaves both stores unchanged, and the invocation fails.
                    if(changePasswordReturn != null) {
                        credentialProvider.putCredentials(changePasswordReturn.getNewCredentials());
                        tokenProvider.putCredentials(changePasswordReturn.getCurrentToken());
                    } else {
                        throw new UnauthorisedUserException(fInvokingUser);
                    }
                }
            }
        } finally {
            // Runs whether the last invocation returned or threw; the most recent prompt result
            // was saved to the caller's store only if it returned, and is erased either way.
            if(changePasswordReturn != null) {
                changePasswordReturn.getNewCredentials().erase();
            }
            // Both stores are unexported on every exit path, including exceptions.
            tokenProvider.unexport();
            credentialProvider.unexport();
        }
    }
}
