/*
 * Signals that the logged-in user is not the administrator, and wraps an underlying cause together
 * with a fixed message ID that takes no username. toTransferableException copies several items
 * into a TransferableNotAdminUserException that can be sent to the client: the message ID, the
 * plain and localized text, the runtime class name, the stack trace as a string, and the user
 * identity.
 */
package com.mathworks.toolbox.distcomp.mjs.auth;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.parallel.util.exceptions.ExceptionUtils;

/**
 * Exception to indicate that the logged in user is not the administrator.
 * <br><br>
 * The username of the administrator is not included in the error message.
 */
public final class NotAdminUserException extends AuthorisationFailedException
{
    /**
     * Built with no arguments, unlike the other user exceptions in this package, so no username
     * enters the message.
     */
    private final BaseMsgID fBaseMsgID = new mjs.NotAdminUser();
    
    public NotAdminUserException( UserIdentity userIdentity, Throwable cause ) 
    {
        super( userIdentity, cause );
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
    public TransferableNotAdminUserException toTransferableException() 
    {
        // The first argument is the fixed server identifier. The stack trace is flattened to a
        // string by ExceptionUtils, and the recorded class name is this exception's runtime class.
        return new TransferableNotAdminUserException( "parallel:cluster:MJSServerError", getMessageID(),
                                                      getMessage(), getLocalizedMessage(),
                                                      getClass().getName(), ExceptionUtils.getStackTraceString( this ),
                                                      getUserIdentity() );
    }

    /**
     * Serialisable counterpart of NotAdminUserException.
     */
    public static final class TransferableNotAdminUserException extends AuthorisationFailedException.TransferableAuthorisationFailedException
    {
        private static final long serialVersionUID = 1L;
        
        /**
         * Private, so instances come only from NotAdminUserException.toTransferableException. It
         * adds nothing beyond its superclass.
         */
        private TransferableNotAdminUserException( String serverIdentifier, 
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
