/*
 * Signals that a user who logged on is not authorised, and carries a message ID built from that
 * user's simple username. The same ID is fixed once at construction and returned for both the
 * plain and the localized message.
 */
package com.mathworks.toolbox.distcomp.mjs.auth;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;

/**
 * Exception to indicate that a user logged on but was not authorised to do so.
 */
public final class UnauthorisedUserException extends AuthorisationFailedException
{
    private final BaseMsgID fBaseMsgID;
    
    public UnauthorisedUserException( UserIdentity userIdentity ) 
    {
        super( userIdentity );
        // Runs after the superclass constructor, so getUserIdentity can supply the username that
        // goes into the message.
        fBaseMsgID = new mjs.UnauthorisedUser( getUserIdentity().getSimpleUsername() );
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
