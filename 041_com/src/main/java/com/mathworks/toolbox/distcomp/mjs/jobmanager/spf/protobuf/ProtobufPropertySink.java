package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf;

import com.google.protobuf.Descriptors;
import com.google.protobuf.Message;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter.JavaToProtoConverter;
import com.mathworks.toolbox.distcomp.mjs.workunit.PropertySink;

import java.util.function.Consumer;

/**
 * Aggregates the contents provided to its put method into the specified field of the builder created from the message
 * provided to the constructor.
 * If the field is repeated, each element provided to put will be added to the repeated field.
 * If the field is not repeated, each call to put will overwrite the value of the mutable message's specified field.
 */
final class ProtobufPropertySink<T> implements PropertySink<T> {

    private final Object fLock = new Object();
    private final Message.Builder fBuilder;
    private final Descriptors.FieldDescriptor fFieldDescriptor;
    private final JavaToProtoConverter<T, ?> fConverter;
    private final Consumer<T> fValueConsumer;

    /**
     * @param message message template which the object passed to each call to put will be built into. Fields of this object will
     *                be copied when the provided object's method toBuilder is called.
     * @param fieldName name of the specified field to be modified. This must exist as a field in the provided message.
     */
    ProtobufPropertySink(final Message message, final String fieldName, final JavaToProtoConverter<T, ?> converter) {
        fFieldDescriptor = message.getDescriptorForType().findFieldByName(fieldName);
        if (fFieldDescriptor == null) {
            throw new IllegalArgumentException("Invalid field name specified for message type: " + fieldName);
        } else {
            // The field kind is checked once here, so put never re-reads the descriptor. An
            // unknown name fails before any builder is created.
            fValueConsumer = fFieldDescriptor.isRepeated() ? this::putRepeated : this::putSingle;
        }
        // The builder starts from the template's contents, so fields already set in message are
        // kept in the final message.
        fBuilder = message.toBuilder();
        fConverter = converter;
    }

    @Override
    public void put(final T obj) {
        fValueConsumer.accept(obj);
    }

    private void putRepeated(final T obj) {
        // Message.Builder is not thread-safe, so every put and the final build share this one
        // lock.
        synchronized(fLock) {
            fBuilder.addRepeatedField(fFieldDescriptor, fConverter.toProto(obj));
        }
    }

    private void putSingle(final T obj) {
        synchronized(fLock) {
            // Each call replaces the previous value, so only the last put survives.
            fBuilder.setField(fFieldDescriptor, fConverter.toProto(obj));
        }
    }

    /**
     * Builds and returns all contents this object put to the message provided to its constructor.
     * After this method is called, put must no longer be called.
     */
    Message getFinalMessage() {
        synchronized (fLock) {
            return fBuilder.build();
        }
    }

}
