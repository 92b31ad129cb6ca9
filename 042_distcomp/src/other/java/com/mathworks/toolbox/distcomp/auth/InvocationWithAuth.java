package com.mathworks.toolbox.distcomp.auth;

import com.mathworks.jmi.MatlabMCRFactory;
import com.mathworks.toolbox.distcomp.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.CurrentTokenReturn;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialProviderImpl;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialStore;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.util.MCRShutdownHandler;

import java.rmi.RemoteException;

/**
 * This is an abstract base class for invocations that need authentication. An invocation needs to
 * extend this class and implement the abstract method {@link #invoke()} To do an invocation the 
 * method {@link #makeInvocation(CredentialStore, RemoteAuthorisationModule)} should be called
 */
public abstract class InvocationWithAuth<T> extends AbstractInvocationWithAuth<T>
{
    /** The number of authentication attempts allowed for an invocation. */
    public static final int MAX_ATTEMPTS = 3;
    
    /** A shared instance of the credential provider. */
    private static CredentialProviderImpl<AuthenticationToken> sCachedCredentialProvider;
    
    public InvocationWithAuth(UserIdentity userID)
    {
        super(userID);
    }
    
    /**
     * Does an invocation that has one of the following results:
     * - it throws an AuthorisationFailedException
     * - it return a value
     * - it throws a RemoteException (which wasn't an AuthorisationFailedException)
     * If the result from the invocation is an AuthorisationFailedException then the user's
     * password will be prompted for (this may ask for the password of the current user
     * or it may ask for a different user).  It will do this for MAX_ATTEMPTS times.
     * Credentials obtained by prompting are put back into the credential store.
     */
    @Override
    public synchronized T makeInvocation(CredentialStore<AuthenticationToken> credentialStore, 
            RemoteAuthorisationModule remoteModule) throws AuthorisationFailedException, RemoteException, MJSException
    {
        synchronized (InvocationWithAuth.class)
        {
        // If we're interactive the user may be prompted for passwords,
        // otherwise no prompting is attempted at all
        int remainingAttempts = isInteractive() ? MAX_ATTEMPTS : 0;
        // Holds the last prompt result, which the finally block saves into the caller's store.
        CurrentTokenReturn returnValue = null;
        
        // Get the cached credential provider and set up its credential store
        // to be the same as the one passed in here. Finally register this
        // credential provider for the invocation.
        CredentialProviderImpl cachedCredentialProvider = getCachedProvider(this);
        // The shared provider is cleared and refilled so it holds only this call's credentials.
        cachedCredentialProvider.getCredentialStore().removeAllCredentials();
        cachedCredentialProvider.getCredentialStore().putAllCredentials(credentialStore.getAllCredentials());
        setCredentialProvider(cachedCredentialProvider.getProxy());
        
        // The invocation may be using a temporarily switched identity
        UserIdentity nextUserIdentity = getUserIdentity();
        try
        {
            while (true)
            {
                try
                {
                    return invoke();
                }
                catch (NoAuthorisedUserFoundException e)
                {
                    // Reset so that credentials from a prompt that still failed are never saved in
                    // finally.
                    returnValue = null;
                    // Check whether the current user has been authorised. If it has not,
                    // we may switch to a different identity (if switching is allowed)
                    if(!e.hasUserBeenChecked(nextUserIdentity))
                    {
                        // Without interaction no identity switch is offered and the failure is
                        // thrown at once.
                        if(!isInteractive())
                        {
                            throw new UnauthorisedUserException(nextUserIdentity);
                        }
                        else
                        {
                            returnValue = remoteModule.promptForTemporaryUserSwitch(e.getOwner());
                            // The next pass through the loop checks the identity chosen in the
                            // prompt.
                            nextUserIdentity = returnValue.getCurrentToken().getUserIdentity();
                        }
                    }
                    // Try to obtain a new password for the current user
                    else
                    {
                        AuthorisationFailedException userException = e.getUserException(nextUserIdentity);
                        // If the user is unknown there is not much that can be done (a new
                        // user cannot be added using this method)
                        if(userException instanceof UnknownUserException)
                        {
                            throw userException;
                        }
                        // Non-interactive calls start with 0 attempts and throw on the first
                        // failure. Interactive calls prompt at most MAX_ATTEMPTS times, so with 3
                        // the fourth failure is thrown.
                        if (remainingAttempts < 1)
                        {
                            throw userException;
                        }
                        remainingAttempts--;
                        // This is just to give a nicer error message
                        if (userException instanceof PasswordRetrievalException)
                        {
                            // A null exception makes the prompt show no specific error.
                            userException = null;
                        }
                        returnValue = remoteModule.promptForCurrentPassword(nextUserIdentity, userException);
                    }
                    // The prompted token is added to the shared provider before invoke is retried.
                    cachedCredentialProvider.getCredentialStore().putCredentials(returnValue.getCurrentToken());
                }
            }
        }
        finally
        {
            // This saves credentials only when the last prompt was not followed by another
            // authorisation failure.
            if(returnValue != null)
            {
                credentialStore.putCredentials(returnValue.getCurrentToken(), returnValue.getRememberChoice());
            }
        }
        }
    }
    
    /**
     * Get the cached credential provider or create one. The provider is unexported
     * on MCR shutdown.
     */
    private static synchronized <T> CredentialProviderImpl<AuthenticationToken> getCachedProvider(InvocationWithAuth<T> invocation) 
    throws RemoteException
    {
        // Created on first use and then reused by every invocation. The shutdown hook unexports it
        // when the MCR shuts down.
        if (sCachedCredentialProvider == null)
        {
            sCachedCredentialProvider = invocation.makeCredentialProvider();
            MCRShutdownHandler.addShutdownHook(MatlabMCRFactory.getForCurrentMCR(), new Thread() {
                @Override
                public void run()
                {
                    sCachedCredentialProvider.unexport();
                }
            });
        }
        return sCachedCredentialProvider;
    }
}
