/*
 * Turns any Throwable into an ExceptionPayload builder for the protobuf transport. toProto chooses
 * a path by exception type. Exceptions that supply their own payload are used as they are, and a
 * TransferableMJSException is unwrapped to its original exception and converted again. A protobuf
 * parse failure is wrapped in a message-identified exception and converted again. Anything else
 * gets a generic payload from createDefaultException.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter;

import com.google.protobuf.InvalidProtocolBufferException;
import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.TransferableMJSException;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.RecreatableMessageException;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.ProtobufExceptionPayloadProvider;
import com.mathworks.toolbox.distcomp.proto.Error;
import com.mathworks.toolbox.parallel.util.exceptions.ExceptionUtils;
import com.mathworks.util.MatlabIdentified;

import org.jetbrains.annotations.NotNull;

public final class ThrowableConverter 
{
    private ThrowableConverter() {
    }

    @NotNull
    public static Error.ExceptionPayload.Builder toProto(final Throwable throwable) {
        // The checks run in this order, so a throwable that is both a payload provider and one of
        // the later types uses its own payload.
        if (throwable instanceof ProtobufExceptionPayloadProvider) {
            // Endpoint can return protobuf message
            return ((ProtobufExceptionPayloadProvider)throwable).toProtobufErrorPayload();
        } else if (throwable instanceof TransferableMJSException) {
            // Pass on original exception
            return toProto(((TransferableMJSException) throwable).getOriginalException());
        } else if (throwable instanceof InvalidProtocolBufferException) {
            // Server can't make sense of protobuf message
            return toProto(new TransportDeserializationErrorException(throwable));
        } else {
            // Endpoint doesn't know how to return protobuf message
            return createDefaultExceptionPayload(throwable);
        }
    }

    public static Error.ExceptionPayload.Builder createDefaultExceptionPayload(final Throwable throwable) {
        return Error.ExceptionPayload.newBuilder().setException(createDefaultException(throwable));
    }

    public static Error.TransferableException.Builder createDefaultException(final Throwable throwable) {

        // Null yields an empty TransferableException builder with every field unset.
        if (throwable == null) {
            return Error.TransferableException.newBuilder();
        }

        final Error.TransferableException.Builder builder = Error.TransferableException.newBuilder();

        final StringConverter stringConverter = new StringConverter();

        // Exceptions carrying a MATLAB message ID keep it; all others share one fixed ID.
        builder.setMessageID(stringConverter.toProto(throwable instanceof MatlabIdentified ? ((MatlabIdentified) throwable).getMessageID() : "parallel:cluster:UnidentifiedJavaException"));
        // Each string goes through StringConverter because getMessage and getLocalizedMessage may
        // return null, and protobuf setters reject null.
        builder.setMessage(stringConverter.toProto(throwable.getMessage()));
        builder.setLocalizedMessage(stringConverter.toProto(throwable.getLocalizedMessage()));
        builder.setExceptionClass(stringConverter.toProto(throwable.getClass().getName()));
        builder.setStackTrace(stringConverter.toProto(ExceptionUtils.getStackTraceString(throwable)));

        return builder;
    }

    /**
     * Reports a protobuf message that could not be deserialized.
     */
    private static final class TransportDeserializationErrorException extends RecreatableMessageException
    {
        private static final long serialVersionUID = 1;
        
        private final String fCauseMessage;

        private TransportDeserializationErrorException(final Throwable cause) {
            super(cause);
            // The cause's localized message is kept so getBaseMsgID can build the message ID from
            // it later.
            this.fCauseMessage = cause.getLocalizedMessage();
        }
        
        @Override
        public BaseMsgID getBaseMsgID() {
            // Builds a new message ID on each call from the stored cause text.
            return new mjs.TransportDeserializationError(fCauseMessage);
        }
    }
}
