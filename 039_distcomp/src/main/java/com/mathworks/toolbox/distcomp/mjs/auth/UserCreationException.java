/*
 * Signals that creating a user was blocked, and carries a message ID that names the user by simple
 * username. The same ID serves as both the plain and the localized message.
 */
package com.mathworks.toolbox.distcomp.mjs.auth;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;

/**
 * Exception to indicate that user creation was blocked.
 */
public final class UserCreationException extends AuthorisationFailedException
{
    private final BaseMsgID fBaseMsgID;
    
    public UserCreationException( UserIdentity userIdentity ) 
    {
        super( userIdentity );
        // Assigned after super so getUserIdentity can be called, and assigned here because the
        // field is final.
        fBaseMsgID = new mjs.UserCreation( getUserIdentity().getSimpleUsername() );
    }
    
    @Override
    protected BaseMsgID getFilledMessage() 
    {
        return fBaseMsgID;
    }
    
    @Override
    protected BaseMsgID getFilledLocalizedMessage() 
    {
        return fBaseMsgID;
    }
}
