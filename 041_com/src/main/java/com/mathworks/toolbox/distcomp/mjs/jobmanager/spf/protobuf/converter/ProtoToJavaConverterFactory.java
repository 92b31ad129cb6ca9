/*
 * Supplies a ProtoToJavaConverter bound to a given TransferableDataSource, so a converter can pull
 * streamed data while it decodes.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter;

import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.TransferableDataSource;

public interface ProtoToJavaConverterFactory<P, T>
{
    ProtoToJavaConverter<P,T> create(final TransferableDataSource transferableDataSource);
}
