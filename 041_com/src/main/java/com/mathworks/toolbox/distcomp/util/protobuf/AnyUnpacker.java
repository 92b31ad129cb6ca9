package com.mathworks.toolbox.distcomp.util.protobuf;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.mathworks.toolbox.distcomp.proto.Common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A class to unpack protocol buffers messages which have been stored in a type-safe wrapper.
 */
public final class AnyUnpacker {
    /**
     * Maps each type name to a prototype instance whose parser decodes that type. A
     * ConcurrentHashMap lets registration and unpacking run on different threads without extra
     * locking.
     */
    private static final Map<String, Message> REGISTERED_MESSAGES
        = new ConcurrentHashMap<String, Message>();

    /**
     * Constructor. Don't allow this class to be instantiated.
     */
    private AnyUnpacker() {
        // Do nothing.
    }

    /**
     * Register a new message that we have seen in the system. This enables us to unpack
     * messages of that type later on.
     * 
     * @param msg The message to register.
     */
    public static void registerMessage(final Message msg) {
        // putIfAbsent keeps the first instance registered under a name, so registering the same
        // type again changes nothing.
        REGISTERED_MESSAGES.putIfAbsent(AnyPacker.getTypeUrl(msg), msg);
    }

    /**
     * Unwrap the passed Any instance and return the Message which it encapsulates. This message
     * will need to be cast to the a type appropriate for the code using it.
     * 
     * @param any The Any message to unpack.
     * @return The 'Any's associated 'Message'.
     * @throws InvalidProtocolBufferException If the 'Any' wasn't used to encapsulate a Message
     *            understood by that message's parser.
     */
    public static Message unpack(final Common.Any any) throws InvalidProtocolBufferException {
        // A type must be registered before any Any carrying it is unpacked; this assert checks
        // that only when assertions are enabled.
        assert REGISTERED_MESSAGES.containsKey(any.getTypeUrl()) : "Type url for unknown message"
            + " specified: " + any.getTypeUrl();
        // The registered prototype's parser decides the concrete class of the returned Message.
        return REGISTERED_MESSAGES.get(any.getTypeUrl()).getParserForType()
                .parseFrom(any.getValue());
    }
}
