/*
 * Signals that a user logged on but was not recognised, and carries a message ID naming the user's
 * simple username. One constructor also records an underlying cause. toTransferableException
 * copies the message data, class name, stack trace string and user identity into a
 * TransferableUnknownUserException. A NoAuthorisedUserFoundException can hold that object as one
 * user's entry.
 */
package com.mathworks.toolbox.distcomp.mjs.auth;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.parallel.util.exceptions.ExceptionUtils;

/**
 * Exception to indicate that a user logged on but was not recognised.
 */
public final class UnknownUserException extends AuthorisationFailedException
{
    private final BaseMsgID fBaseMsgID;
    
    public UnknownUserException( UserIdentity userIdentity ) 
    {
        super( userIdentity );
        // Assigned in each constructor rather than at declaration, because the username comes from
        // getUserIdentity after the superclass constructor has run.
        fBaseMsgID = new mjs.UnknownUser( getUserIdentity().getSimpleUsername() );
    }
    
    public UnknownUserException( UserIdentity userIdentity, Throwable cause ) 
    {
        super( userIdentity, cause );
        // Produces the same message as the constructor without a cause. The cause is passed only
        // to the superclass and does not change the message ID.
        fBaseMsgID = new mjs.UnknownUser( getUserIdentity().getSimpleUsername() );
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
    
    @Override
    public TransferableUnknownUserException toTransferableException() 
    {
        // Declared to return TransferableUnknownUserException, so callers holding this type need
        // no cast to reach the specific transferable class.
        return new TransferableUnknownUserException( "parallel:cluster:MJSServerError", getMessageID(),
                                                     getMessage(), getLocalizedMessage(),
                                                     getClass().getName(), ExceptionUtils.getStackTraceString( this ),
                                                     getUserIdentity() );
    }
    
    /**
     * Serialisable counterpart of UnknownUserException.
     */
    public static final class TransferableUnknownUserException extends AuthorisationFailedException.TransferableAuthorisationFailedException
    {
        private static final long serialVersionUID = 1L;
        
        /**
         * Private, reached only through toTransferableException. It passes every value straight to
         * the superclass.
         */
        private TransferableUnknownUserException( String serverIdentifier,
                                                  String messageID,
                                                  String message,
                                                  String localizedMessage, 
                                                  String exceptionCauseClassName,
                                                  String stackTrace,
                                                  UserIdentity userIdentity ) 
        {
            super( serverIdentifier, messageID, message, localizedMessage, exceptionCauseClassName, stackTrace, userIdentity );
        }
    }
}
