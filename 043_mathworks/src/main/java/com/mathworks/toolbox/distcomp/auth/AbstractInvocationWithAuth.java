/*
 * Base class for an authenticated remote call that returns T. It holds the non-null identity to
 * act as, an optional local credential provider and an interactive flag that starts as true.
 * Subclasses implement invoke() to make the call and makeInvocation() to drive it.
 * makeInvocation() may set the credential provider before calling invokeAndUnwrapException(),
 * which turns a RemoteException wrapping an AuthorisationWrapperException back into its
 * AuthorisationFailedException.
 */
package com.mathworks.toolbox.distcomp.auth;

import com.mathworks.toolbox.distcomp.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialStore;

import java.rmi.RemoteException;

public abstract class AbstractInvocationWithAuth<T> {
    private UserIdentity fUserIdentity;
    /**
     * Stays null until setCredentialProvider is called; the subclasses here set it inside
     * makeInvocation to the proxy of a store created for that call.
     */
    private CredentialProviderLocal fCredentialProvider;
    private boolean fInteractive;

    public AbstractInvocationWithAuth(UserIdentity userIdentity) {
        // Rejecting null here means getUserIdentity never returns null, since the field has no
        // setter.
        if(userIdentity == null) {
            throw new NullPointerException("User identity must not be null");
        }
        fUserIdentity = userIdentity;
        // The call counts as interactive unless setInteractive(false) is called afterwards.
        fInteractive = true;
    }

    public CredentialProviderLocal getCredentialProvider() {
        return fCredentialProvider;
    }

    public void setCredentialProvider(CredentialProviderLocal tokenProvider) {
        fCredentialProvider = tokenProvider;
    }
    
    public UserIdentity getUserIdentity() {
        return fUserIdentity;
    }
    
    public boolean isInteractive() {
        return fInteractive;
    }

    public void setInteractive(boolean interactive) {
        fInteractive = interactive;
    }
        
    /**
     * Drives one authenticated call: credentialStore is the caller's store for tokens, and
     * callbackHandler is asked for passwords when the call fails authorisation.
     */
    public abstract T makeInvocation(final CredentialStore<AuthenticationToken> credentialStore, 
                                     final RemoteAuthorisationModule callbackHandler)
        throws AuthorisationFailedException, RemoteException;
    
    /**
     * Attempt to perform the necessary method invocation.
     * 
     * @throws RemoteException
     */
    public abstract T invoke() 
        throws RemoteException;
    
    /**
     * Invokes {@link #invoke()} and, if the resulting RemoteException directly wraps an
     * {@link AuthorisationWrapperException}, re-throws the wrapped
     * AuthorisationFailedException instead.
     * 
     * @throws AuthorisationFailedException
     * @throws RemoteException
     */
    protected final T invokeAndUnwrapException() 
        throws AuthorisationFailedException, RemoteException {
        try {
            return invoke();
        } catch(RemoteException ex) {
            // Only the direct cause is checked, so a plain RemoteException, or a wrapper nested
            // one level deeper, is re-thrown unchanged below.
            if(ex.getCause() instanceof AuthorisationWrapperException) {
                // The wrapper's getCause() already returns AuthorisationFailedException, so the
                // unwrapped exception matches this method's throws clause.
                throw ((AuthorisationWrapperException)ex.getCause()).getCause();
            }
            throw ex;
        }
    }
}
