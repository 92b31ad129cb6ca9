package com.mathworks.toolbox.distcomp.auth.credentials.consumer;

import com.mathworks.toolbox.distcomp.auth.AuthorisationFailedException;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;

/**
 * Raised when no new credentials were given to the CredentialConsumer.
 *
 */
public class NoCredentialsEnteredException extends AuthorisationFailedException
{
    public NoCredentialsEnteredException( UserIdentity id )
    {
        // The message uses UserIdentity.toString, e.g. "No credentials were entered for user
        // CORP\alice"; a null id prints as "null".
        super( "No credentials were entered for user " + id, id );
    }
    
    public NoCredentialsEnteredException( UserIdentity id, Throwable t )
    {
        super( "No credentials were entered for user " + id, id, t );
    }
}
