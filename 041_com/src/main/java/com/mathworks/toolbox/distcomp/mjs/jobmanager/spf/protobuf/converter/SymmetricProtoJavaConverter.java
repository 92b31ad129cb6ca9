/*
 * Combines both conversion directions for one protobuf type and Java type pair.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter;

public interface SymmetricProtoJavaConverter<P,T> extends ProtoToJavaConverter<P,T>, JavaToProtoConverter<T,P>
{

}
