package com.mathworks.toolbox.distcomp.auth;

import com.mathworks.toolbox.distcomp.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.NewPasswordReturn;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialProviderImpl;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialStore;
import com.mathworks.toolbox.distcomp.mjs.MJSException;

import java.rmi.RemoteException;

/**
 * A subclass of AbstractInvocationWithAuth that is designed for use with adding a user to a cluster. It is
 * similar to InvocationWithAuth, except that it uses a new implementation of CredentialProvider
 * and prompts the user for the password for the new user.
 */
public abstract class InvocationNewUser extends AbstractInvocationWithAuth<Object>
{
    /**
     * Create a new invocation that will populate the password for the given user.
     */
    public InvocationNewUser(UserIdentity userID)
    {
        super(userID);
    }
    
    @Override
    public Object makeInvocation(CredentialStore<AuthenticationToken> credentialStore, 
            RemoteAuthorisationModule remoteModule) throws AuthorisationFailedException, RemoteException, MJSException
    {
        // A fresh provider is made for each call rather than the shared one. It is unexported in
        // the finally block.
        CredentialProviderImpl credentialProvider = makeCredentialProvider();
        setCredentialProvider(credentialProvider.getProxy());
        NewPasswordReturn returnValue = null;
        try
        {
            // There is no attempt limit. The loop ends only when invoke returns or throws
            // something other than an authorisation failure.
            while (true)
            {
                try
                {
                    return invoke();
                }
                catch (UserCreationException e)
                {
                    // Caught first so that a user creation failure propagates instead of prompting
                    // for another password.
                    throw e;
                }
                catch (AuthorisationFailedException e)
                {
                    returnValue = remoteModule.promptForNewPassword(getUserIdentity());
                    credentialProvider.getCredentialStore().putCredentials(
                            returnValue.getNewCredentials());
                }
            }
        }
        finally
        {
            // Only the last prompted credentials are saved, even when invoke later threw. Its new
            // credentials are then erased.
            if (returnValue != null)
            {
                credentialStore.putCredentials(returnValue.getNewToken(), 
                        returnValue.getRememberChoice());
                returnValue.getNewCredentials().erase();
            }
            credentialProvider.unexport();
        }
    }
}
