/*
 * Pairs a PropertyGet with the ProtobufPropertySink it writes into. The constructor builds the
 * PropertyGet around the given sink and records the property name from the get method. After the
 * access layer has run the get, getFinalMessage reads the converted protobuf result back from that
 * same sink.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf;

import com.google.protobuf.Message;
import com.mathworks.toolbox.distcomp.mjs.workunit.PropertyGet;
import com.mathworks.toolbox.distcomp.mjs.workunit.PropertyGetMethod;

final class ProtobufPropertyGet<T, W> {
    private final PropertyGet<T, W> fPropertyGet;
    private final ProtobufPropertySink<T> fSink;
    private final String fPropertyName;

    ProtobufPropertyGet(final PropertyGetMethod<T, ? super W> javaMethod,
                        final ProtobufPropertySink<T> sink) {
        this.fPropertyGet = new PropertyGet<>(javaMethod, sink);
        this.fSink = sink;
        this.fPropertyName = javaMethod.getPropertyName();
    }

    String getPropertyName() {
        return fPropertyName;
    }

    PropertyGet<T, W> getPropertyGet() {
        return fPropertyGet;
    }

    Message getFinalMessage() {
        return fSink.getFinalMessage();
    }
}
