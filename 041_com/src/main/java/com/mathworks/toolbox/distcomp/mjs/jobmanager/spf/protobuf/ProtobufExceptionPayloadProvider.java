/*
 * Implemented by errors that can describe themselves as a protobuf exception payload.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf;

public interface ProtobufExceptionPayloadProvider {

    com.mathworks.toolbox.distcomp.proto.Error.ExceptionPayload.Builder toProtobufErrorPayload();
}
