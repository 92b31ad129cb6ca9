package com.mathworks.toolbox.distcomp.auth.credentials;

import com.mathworks.toolbox.distcomp.auth.AuthErrorCode;
import com.mathworks.toolbox.distcomp.auth.AuthorisationFailedException;

/**
 * Thrown when credentials could not be created.
 *
 */
public class CredentialCreationException extends AuthorisationFailedException
{
    /**
     * @param message                                                  
     *            description of the reason for failure                
     * @param user                                                     
     *            the user for which credential creation failed
     */
    public CredentialCreationException( String message, UserIdentity user ) 
    {
        // The identity stays with the failure so handlers can report which user it concerns.
        super( message, user );
    }

    
    /**
     * @param message                                                  
     *            description of the reason for failure                
     * @param user                                                     
     *            the user for which credential creation failed
     * @param cause                                                    
     *            the source of the failure
     */
    public CredentialCreationException( 
        String     message, 
        UserIdentity user,
        Throwable  cause )
    {
        // The underlying failure, such as a CryptoException from encryption or hashing, is kept as
        // the cause.
        super( message, user, cause );
    }

    protected CredentialCreationException(AuthErrorCode authErrorCode, UserIdentity user) {
        super(authErrorCode, user);
    }

    protected CredentialCreationException(AuthErrorCode authErrorCode, UserIdentity user, Throwable cause) {
        super(authErrorCode, user, cause);
    }
}
