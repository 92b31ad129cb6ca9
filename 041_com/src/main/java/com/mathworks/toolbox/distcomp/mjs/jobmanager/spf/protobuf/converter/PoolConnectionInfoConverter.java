/*
 * Converts pool connection details (connection attempt, host and port) between the Java
 * PoolConnectionInfo value and its protobuf message in both directions, copying the three fields
 * one to one.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter;

import com.mathworks.toolbox.distcomp.mjs.workunit.PoolConnectionInfo;
import com.mathworks.toolbox.distcomp.proto.Properties;

import org.jetbrains.annotations.NotNull;

public final class PoolConnectionInfoConverter implements SymmetricProtoJavaConverter<Properties.PoolConnectionInfo, PoolConnectionInfo>
{
    @NotNull
    @Override
    public Properties.PoolConnectionInfo toProto(final PoolConnectionInfo poolConnectionInfo) {
        // A null input yields the protobuf default instance, so the result is never null and every
        // field reads as its protobuf default.
        if (poolConnectionInfo == null) {
            return Properties.PoolConnectionInfo.getDefaultInstance();
        }

        return Properties.PoolConnectionInfo.newBuilder().setAttempt(poolConnectionInfo.getAttempt()).setHost(poolConnectionInfo.getHost()).setPort(poolConnectionInfo.getPort()).build();
    }

    @Override
    public PoolConnectionInfo fromProto(final Properties.PoolConnectionInfo poolConnectionInfo) {
        // The message must be non-null, since its getters are called directly.
        return new PoolConnectionInfo(poolConnectionInfo.getAttempt(), poolConnectionInfo.getHost(), poolConnectionInfo.getPort());
    }
}
