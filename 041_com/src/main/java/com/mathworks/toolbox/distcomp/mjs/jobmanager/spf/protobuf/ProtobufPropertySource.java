/*
 * Reads values out of one field of a fixed protobuf message and converts each to a Java object
 * with the supplied converter. The constructor looks the field up by name and chooses once whether
 * get reads the next element of a repeated field or the single field value. Repeated reads walk
 * the elements in order from index 0, one per call, while single reads return the same field on
 * every call.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf;

import com.google.protobuf.Descriptors;
import com.google.protobuf.Message;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter.ProtoToJavaConverter;
import com.mathworks.toolbox.distcomp.mjs.workunit.PropertySource;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

final class ProtobufPropertySource<P, T> implements PropertySource<T> {
    private final Message fMessage;
    private final Descriptors.FieldDescriptor fFieldDescriptor;
    private final ProtoToJavaConverter<P, T> fConverter;
    private final Supplier<T> fValueSupplier;
    /**
     * Index of the next repeated element to read; getAndIncrement gives each call its own index,
     * so the first get reads element 0 and the third reads element 2.
     */
    private AtomicInteger fIndex = new AtomicInteger(0);

    ProtobufPropertySource(final Message message, final String fieldName, final ProtoToJavaConverter<P, T> converter) {
        fMessage = message;
        fFieldDescriptor = message.getDescriptorForType().findFieldByName(fieldName);
        assert(fFieldDescriptor != null) : "Specified field name does not exist in message: " + fieldName;
        fValueSupplier = fFieldDescriptor.isRepeated() ? this::getRepeated : this::getSingle;
        fConverter = converter;
    }

    @Override
    public T get() {
        return fValueSupplier.get();
    }

    private T getRepeated() {
        return fConverter.fromProto((P)fMessage.getRepeatedField(fFieldDescriptor, fIndex.getAndIncrement()));
    }

    private T getSingle() {
        return fConverter.fromProto((P)fMessage.getField(fFieldDescriptor));
    }
}
