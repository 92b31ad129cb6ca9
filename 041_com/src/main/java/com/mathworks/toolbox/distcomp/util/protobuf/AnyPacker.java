package com.mathworks.toolbox.distcomp.util.protobuf;

import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.mathworks.toolbox.distcomp.proto.Common;

/**
 * A class to package up protocol buffers messages in a type-safe wrapper class.
 */
public final class AnyPacker {
    /**
     * Constructor. Don't allow this class to be instantiated.
     */
    private AnyPacker() {

    }

    /**
     * Wrap up the passed Message in an Any instance which stores its type information.
     * 
     * @param msg The Message to associate with this Any instance.
     * @return An Any instance encapsulating that message.
     */
    public static Common.Any pack(final Message msg) {
        final Common.Any.Builder builder = Common.Any.newBuilder();
        // Only the serialized bytes are stored here; the type name set next is what AnyUnpacker
        // uses to find a parser for them.
        builder.setValue(msg.toByteString());
        builder.setTypeUrl(getTypeUrl(msg));
        return builder.build();
    }

    /**
     * Get the type URL for the passed Message or MessageBuilder instance.
     * 
     * @param msg The Message or MessageBuilder for which to return the type ID string.
     * @return The type ID string for this Message or MessageBuilder.
     */
    static String getTypeUrl(final MessageOrBuilder msg) {
        // The package-qualified descriptor name, e.g. "pkg.MyMessage", serves as the type URL as
        // is, with no URL prefix added.
        return msg.getDescriptorForType().getFullName();
    }
}
