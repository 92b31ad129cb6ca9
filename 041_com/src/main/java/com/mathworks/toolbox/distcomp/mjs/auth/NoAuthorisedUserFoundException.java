/*
 * Records why authorisation failed for each user identity that was tried and turns that record
 * into a single error for the client. Callers create the exception for one identity, then call put
 * once per checked identity; the map keeps entries in the order they were added. Two conversions
 * read the map. toProtobufErrorPayload picks the first invalid-password or invalid-user entry, and
 * toTransferableException picks the first invalid-user entry. If neither finds such an entry, the
 * protobuf payload reports NO_AUTHORISED_USER, and the transferable form carries every entry
 * converted.
 */
package com.mathworks.toolbox.distcomp.mjs.auth;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter.ThrowableConverter;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter.UserIdentityConverter;
import com.mathworks.toolbox.distcomp.proto.Error.AuthenticationErrorData;
import com.mathworks.toolbox.distcomp.proto.Error.AuthenticationErrorData.Cause;
import com.mathworks.toolbox.distcomp.proto.Error.ExceptionPayload.Builder;
import com.mathworks.toolbox.distcomp.proto.Error.ExceptionPayload.ErrorCode;
import com.mathworks.toolbox.distcomp.util.protobuf.AnyPacker;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.mathworks.toolbox.parallel.util.exceptions.ExceptionUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Thrown when the user cannot be authorised by the service - includes the reason(s) why user was not authorised
 */
public final class NoAuthorisedUserFoundException extends AuthorisationFailedException {
    /**
     * Insertion-ordered, so the scans below find the earliest-added matching failure; keyed by
     * UserIdentity equality.
     */
    private final Map<UserIdentity, AuthorisationFailedException> fUserExceptions = new LinkedHashMap<UserIdentity, AuthorisationFailedException>();
    private final BaseMsgID fBaseMsgID;
    
    public NoAuthorisedUserFoundException(UserIdentity username) {
        super(username);
        // Unlike the per-user exceptions, this message ID takes no username argument.
        fBaseMsgID = new mjs.NoAuthorisedUserFound();
    }
    
    @Override
    public Builder toProtobufErrorPayload() {
        // An empty map skips the loop and falls through to the generic NO_AUTHORISED_USER payload.
        for (UserIdentity userIdentity : fUserExceptions.keySet()) {
            final AuthorisationFailedException failedEx = getUserException(userIdentity);
            // Only these two types short-circuit; any other recorded failure, such as
            // UnknownUserException, is passed over here.
            if (failedEx instanceof InvalidPasswordException || failedEx instanceof InvalidUserException) {
                PackageInfo.LOGGER.log(DistcompLevel.SEVERE, "Invalid user credentials provided: ", failedEx);
                final Builder errBuilder = ThrowableConverter.createDefaultExceptionPayload(failedEx);
                errBuilder.setCode(ErrorCode.AUTHENTICATION);
                // Sends that entry's own error data, so the client sees its specific cause instead
                // of the container's.
                errBuilder.setErrorData(AnyPacker.pack(failedEx.getErrorData().build()));
                return errBuilder;
            } 
        }

        PackageInfo.LOGGER.log(DistcompLevel.SEVERE, "No authorised user provided ");
        final Builder errBuilder = ThrowableConverter.createDefaultExceptionPayload(this);
        errBuilder.setCode(ErrorCode.AUTHENTICATION);
        final AuthenticationErrorData.Builder errData = AuthenticationErrorData.newBuilder();
        // Uses the identity given to the constructor, not any identity from the map.
        errData.setUser(UserIdentityConverter.toProto(getUserIdentity()));
        errData.setCause(Cause.NO_AUTHORISED_USER);
        errBuilder.setErrorData(AnyPacker.pack(errData.build()));
        return errBuilder;

    }

    /**
     * The plain and the localized message share one message ID.
     */
    @Override
    protected BaseMsgID getFilledMessage() {
        return fBaseMsgID;
    }

    @Override
    protected BaseMsgID getFilledLocalizedMessage() {
        return fBaseMsgID;
    }

    /**
     * Add a user that has been checked, along with a short explanatory message of why AuthorisationFailedException occurred
     */
    public void put(final UserIdentity username, final AuthorisationFailedException exception) {
        // This check runs only when assertions are enabled; without them, a nested container is
        // stored like any other failure.
        assert ! ( exception instanceof NoAuthorisedUserFoundException ) : "A "+NoAuthorisedUserFoundException.class.getSimpleName()+" (a container exception class) cannot be the cause of an authorisation failure.";
        // A repeated username replaces the earlier exception but keeps its original position in
        // the iteration order.
        fUserExceptions.put(username, exception);
    }
    
    /**
     * Check if a username has already been checked
     */
    boolean hasUserBeenChecked(final UserIdentity username) {
        return fUserExceptions.keySet().contains(username);
    }
    
    /**
     * Retreive the exception associated with a check of the provided UserIdentity
     */
    AuthorisationFailedException getUserException(final UserIdentity username) {
        return fUserExceptions.get(username);
    }
    
    /**
     * Unlike toProtobufErrorPayload, an InvalidPasswordException alone does not short-circuit
     * here.
     */
    @Override
    public TransferableAuthorisationFailedException toTransferableException() {
        // If we find an InvalidUserException, then we only want that exception to
        // be sent to the client
        for ( Entry<UserIdentity,AuthorisationFailedException> entry : fUserExceptions.entrySet() ) {
            // The first InvalidUserException in insertion order is returned on its own, dropping
            // all other entries.
            if ( entry.getValue() instanceof InvalidUserException ) {
                return entry.getValue().toTransferableException();
            }
        }
        // Otherwise, send all the entries across
        Map<UserIdentity,TransferableAuthorisationFailedException> exceptions = new HashMap<UserIdentity, TransferableAuthorisationFailedException>( fUserExceptions.size() );
        for ( Entry<UserIdentity,AuthorisationFailedException> entry : fUserExceptions.entrySet() ) {
            // Each failure is converted through its own toTransferableException, so subclasses
            // keep their transferable types.
            exceptions.put( entry.getKey(), entry.getValue().toTransferableException() );
        }
        return new TransferableNoAuthorisedUserFoundException("parallel:cluster:MJSServerError",
                                                              getMessageID(),
                                                              getMessage(), 
                                                              getLocalizedMessage(), 
                                                              getClass().getName(), 
                                                              ExceptionUtils.getStackTraceString(this),
                                                              this,
                                                              getUserIdentity(), 
                                                              exceptions);
    }
    
    /**
     * Client-side counterpart that carries the per-user transferable failures for lookup by
     * identity.
     */
    public static final class TransferableNoAuthorisedUserFoundException extends TransferableAuthorisationFailedException {
        private static final long serialVersionUID = 1L;
        
        private final Map<UserIdentity,TransferableAuthorisationFailedException> fUserExceptions;

        private TransferableNoAuthorisedUserFoundException(final String messageCatalog,
                                                           final String messageID,
                                                           final String message,
                                                           final String localizedMessage,
                                                           final String remoteClassName,
                                                           final String stackTrace,
                                                           final Throwable cause,
                                                           final UserIdentity username,
                                                           final Map<UserIdentity,TransferableAuthorisationFailedException> userExceptions) {
            super(messageCatalog,
                  messageID,
                  message,
                  localizedMessage,
                  remoteClassName, 
                  stackTrace,
                  cause,
                  username);
            // Keeps the map it is handed; toTransferableException always passes a freshly built
            // map.
            fUserExceptions = userExceptions;
        }

        boolean hasUserBeenChecked(final UserIdentity username) {
            return fUserExceptions.keySet().contains( username );
        }
        
        TransferableAuthorisationFailedException getUserException(final UserIdentity username) {
            return fUserExceptions.get( username );
        }
        
    }
}
