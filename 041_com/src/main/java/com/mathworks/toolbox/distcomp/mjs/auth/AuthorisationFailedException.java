/*
 * Authorisation failure tied to a user identity, with its text built from two message-ID hooks
 * that subclasses supply. It can leave the server in two forms. toProtobufErrorPayload builds a
 * protobuf payload with code AUTHENTICATION that carries the simple username.
 * toTransferableException copies the message ID, texts, concrete class name and stack trace into a
 * TransferableAuthorisationFailedException that keeps the same identity. Apart from the hooks,
 * everything derives from the identity given at construction.
 */
package com.mathworks.toolbox.distcomp.mjs.auth;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.TransferableMJSException;
import com.mathworks.toolbox.distcomp.mjs.TransferableMJSExceptionProvider;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.ProtobufExceptionPayloadProvider;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter.ThrowableConverter;
import com.mathworks.toolbox.distcomp.proto.Common;
import com.mathworks.toolbox.distcomp.proto.Error;
import com.mathworks.toolbox.distcomp.proto.Error.ExceptionPayload;
import com.mathworks.toolbox.distcomp.proto.Error.ExceptionPayload.Builder;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.distcomp.util.protobuf.AnyPacker;
import com.mathworks.toolbox.parallel.util.exceptions.ExceptionUtils;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

/**
 * Failure Due to Authorisation Failures.
 *
 */
public abstract class AuthorisationFailedException extends MJSException
                                                   implements I18nMatlabIdentifiedException,
                                                              TransferableMJSExceptionProvider,
                                                              ProtobufExceptionPayloadProvider {
    /**
     * Set once by either constructor, which does not check it. getErrorData reads its simple
     * username and toTransferableException hands it on, so the receiving side can still tell which
     * user failed.
     */
    private final UserIdentity fUserIdentity;
    private final I18nMessageCreator fMessageCreator = new XMLMessageCreator();

    protected AuthorisationFailedException(UserIdentity userIdentity) {
        super();
        fUserIdentity = userIdentity;
    }

    protected AuthorisationFailedException(UserIdentity userIdentity, Throwable e) {
        super(e);
        fUserIdentity = userIdentity;
    }

    public UserIdentity getUserIdentity() {
        return fUserIdentity;
    }

    @Override
    public Builder toProtobufErrorPayload() {
        // Starts from the generic payload for this throwable, then sets the authentication data
        // and code. Protobuf setters replace earlier values, so these two override anything the
        // default builder put in those fields.
        Builder b = ThrowableConverter.createDefaultExceptionPayload(this);
        // The builder from getErrorData is built here and wrapped by AnyPacker so it fits the
        // payload's generic error-data field.
        b.setErrorData( AnyPacker.pack( getErrorData().build() ) );
        b.setCode( ExceptionPayload.ErrorCode.AUTHENTICATION );
        return b;
    }
    
    /**
     * Only the simple username is copied into the protobuf UserIdentity; no other part of the
     * identity is sent.
     */
    Error.AuthenticationErrorData.Builder getErrorData() {
        Error.AuthenticationErrorData.Builder b = Error.AuthenticationErrorData.newBuilder();
        b.setUser( Common.UserIdentity.newBuilder().setUsername( fUserIdentity.getSimpleUsername() ) );
        return b;
    }

    /**
     * These two hooks are all a subclass must supply: getMessage and getMessageID use the first,
     * and getLocalizedMessage uses the second.
     */
    protected abstract BaseMsgID getFilledMessage();
    protected abstract BaseMsgID getFilledLocalizedMessage();

    @Override
    public String getMessage() {
        return fMessageCreator.createMessage(getFilledMessage());
    }

    @Override
    public String getLocalizedMessage() {
        return fMessageCreator.createLocalizedMessage(getFilledLocalizedMessage());
    }

    @Override
    public String getMessageID() {
        return fMessageCreator.createMessageID(getFilledMessage());
    }

    @Override
    public TransferableAuthorisationFailedException toTransferableException() {
        // The first argument is the same fixed transferable ID for every authorisation failure.
        // The original class name passed here is the concrete subclass, which is what
        // isInvalidPasswordException and isInvalidUserException compare against. This exception
        // itself becomes the cause.
        return new TransferableAuthorisationFailedException(
            "parallel:cluster:MJSServerError",
            getMessageID(),
            getMessage(),
            getLocalizedMessage(),
            this.getClass().getName(),
            ExceptionUtils.getStackTraceString(this),
            this,
            fUserIdentity);
    }

    /**
     * Returned to the client with the original authorisation failure as a
     * cause.
     *
     */
    public static class TransferableAuthorisationFailedException extends TransferableMJSException {
        private static final long serialVersionUID = 1L;
        /**
         * Kept so a client holding only the transferable form can still name the user, as
         * getExceptionForPrompt does when it builds its shorter prompt message.
         */
        private final UserIdentity fUserIdentity;

        protected TransferableAuthorisationFailedException(final String transferableExceptionID,
                                                           final String exceptionMessageID,
                                                           final String exceptionMessage,
                                                           final String localizedExceptionMessage,
                                                           final String originalExceptionClass,
                                                           final String originalStackTrace,
                                                           final Throwable cause,
                                                           final UserIdentity userIdentity) {
            super(transferableExceptionID,
                  exceptionMessageID,
                  exceptionMessage,
                  localizedExceptionMessage,
                  originalExceptionClass,
                  originalStackTrace,
                  cause);
            fUserIdentity = userIdentity;
        }

        public UserIdentity getUserIdentity() {
            return fUserIdentity;
        }
    }
}
