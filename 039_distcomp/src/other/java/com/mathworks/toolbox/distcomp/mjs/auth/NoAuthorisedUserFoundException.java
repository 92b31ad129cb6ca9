/*
 * Records, for each user identity, the authorisation failure that user hit, so a caller can report
 * every reason once no user was authorised. Callers add failures with put and query them with
 * hasUserBeenChecked and getUserException. toTransferableException turns the whole map into a
 * serialisable TransferableNoAuthorisedUserFoundException. That object holds a per-user map of
 * transferable failures and answers the same two queries on the receiving side.
 */
package com.mathworks.toolbox.distcomp.mjs.auth;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.parallel.util.exceptions.ExceptionUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Exception thrown to indicate that no users were authorised.
 * <br><br>
 * This class collects the AuthorisationFailedException of each checked user.
 */
public final class NoAuthorisedUserFoundException extends AuthorisationFailedException
{
    /**
     * Keyed through HashMap, so lookups depend on UserIdentity's equals and hashCode. A second put
     * for the same identity replaces the first failure.
     */
    private final Map<UserIdentity, AuthorisationFailedException> fUserExceptions = new HashMap<UserIdentity, AuthorisationFailedException>();
    private final BaseMsgID fBaseMsgID = new mjs.NoAuthorisedUserFound();
    
    /**
     * lastUser goes to the superclass as this exception's own identity. The per-user failures
     * start empty and are added afterwards through put.
     */
    public NoAuthorisedUserFoundException( UserIdentity lastUser ) 
    {
        super( lastUser );
    }
    
    @Override
    protected BaseMsgID getFilledMessage() { return fBaseMsgID; }
    
    @Override
    protected BaseMsgID getFilledLocalizedMessage() { return fBaseMsgID; }
    
    public void put( UserIdentity userIdentity, AuthorisationFailedException exception ) 
    {
        // Checked only when assertions are enabled. It keeps a container exception from being
        // stored as one user's failure.
        assert !(exception instanceof NoAuthorisedUserFoundException) :
            "A NoAuthorisedUserFoundException (a container exception class) cannot be the cause of an authorisation failure.";
            
        fUserExceptions.put( userIdentity, exception ); 
    }

    public boolean hasUserBeenChecked( UserIdentity userIdentity )
    {
        // True only for identities recorded through put, the same as a containsKey check.
        return fUserExceptions.keySet().contains( userIdentity );
    }
    
    public AuthorisationFailedException getUserException( UserIdentity userIdentity ) 
    {
        // Returns null for an identity that was never recorded.
        return fUserExceptions.get( userIdentity ); 
    }

    @Override
    public TransferableNoAuthorisedUserFoundException toTransferableException() 
    {
        // A fresh map sized to the current entry count. Failures put on this exception after
        // conversion do not reach a transferable copy already made.
        final Map<UserIdentity, AuthorisationFailedException.TransferableAuthorisationFailedException> userExceptionsTransferable =
            new HashMap<UserIdentity, AuthorisationFailedException.TransferableAuthorisationFailedException>(fUserExceptions.size());
        
        for( Map.Entry<UserIdentity,AuthorisationFailedException> userException : fUserExceptions.entrySet() ) {
            // Each stored failure supplies its own transferable form. For example, an
            // UnknownUserException entry becomes a TransferableUnknownUserException.
            userExceptionsTransferable.put(userException.getKey(), userException.getValue().toTransferableException() );
        }
        
        return new TransferableNoAuthorisedUserFoundException( "parallel:cluster:MJSServerError", getMessageID(),
                                                               getMessage(), getLocalizedMessage(),
                                                               getClass().getName(), ExceptionUtils.getStackTraceString( this ),
                                                               getUserIdentity(), userExceptionsTransferable );
    }
    
    /**
     * Serialisable counterpart of NoAuthorisedUserFoundException.
     */
    public static final class TransferableNoAuthorisedUserFoundException extends AuthorisationFailedException.TransferableAuthorisationFailedException
    {
        private static final long serialVersionUID = 1L;
        
        private final Map<UserIdentity, AuthorisationFailedException.TransferableAuthorisationFailedException> fUserExceptions;
        
        private TransferableNoAuthorisedUserFoundException( String serverIdentifier,
                                                            String messageID,
                                                            String message,
                                                            String localizedMessage, 
                                                            String exceptionCauseClassName,
                                                            String stackTrace,
                                                            UserIdentity lastUser,
                                                            Map<UserIdentity, AuthorisationFailedException.TransferableAuthorisationFailedException> userExceptions )
        {
            super( serverIdentifier, messageID, message, localizedMessage, exceptionCauseClassName, stackTrace, lastUser );
            // Keeps the map it is given rather than a copy. The constructor is private, so
            // toTransferableException is the only caller that supplies it.
            fUserExceptions = userExceptions;
        }
        public boolean hasUserBeenChecked( UserIdentity userIdentity )
        {
            // False for any identity that had no entry when the transferable form was built.
            return fUserExceptions.keySet().contains( userIdentity );
        }
        public TransferableAuthorisationFailedException getUserException(UserIdentity userIdentity)
        {
            // Returns null for an identity that has no entry.
            return fUserExceptions.get( userIdentity );
        }
    }
}
