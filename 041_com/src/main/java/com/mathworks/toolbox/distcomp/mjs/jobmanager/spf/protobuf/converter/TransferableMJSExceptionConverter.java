/*
 * Encodes a TransferableMJSException as a TransferableException message. The message ID, class
 * name and stack trace come from the original exception the wrapper records, not from the wrapper
 * itself. Every string goes through StringConverter, so null values become empty strings.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter;

import com.mathworks.toolbox.distcomp.mjs.TransferableMJSException;
import com.mathworks.toolbox.distcomp.proto.Error;

import org.jetbrains.annotations.NotNull;

public final class TransferableMJSExceptionConverter
{
    private TransferableMJSExceptionConverter() {

    }

    @NotNull
    public static Error.TransferableException toProto(final TransferableMJSException transferableMJSException) {
        // A null input returns the default instance, so the result is never null.
        if (transferableMJSException == null) {
            return Error.TransferableException.getDefaultInstance();
        } else {
            final Error.TransferableException.Builder builder = Error.TransferableException.newBuilder();

            final StringConverter stringConverter = new StringConverter();

            builder.setMessageID(stringConverter.toProto(transferableMJSException.getOriginalExceptionMessageID()));
            // Both message texts come from the wrapper's own getMessage and getLocalizedMessage.
            builder.setMessage(stringConverter.toProto(transferableMJSException.getMessage()));
            builder.setLocalizedMessage(stringConverter.toProto(transferableMJSException.getLocalizedMessage()));
            builder.setExceptionClass(stringConverter.toProto(transferableMJSException.getOriginalExceptionClass()));
            builder.setStackTrace(stringConverter.toProto(transferableMJSException.getOriginalExceptionStackTrace()));

            return builder.build();
        }
    }
}
