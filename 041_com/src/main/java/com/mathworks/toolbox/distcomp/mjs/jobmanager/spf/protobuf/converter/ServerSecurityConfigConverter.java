/*
 * Serializes a ServerSecurityConfig into its protobuf form, in that direction only. toProto
 * creates one outer builder and passes it to helpers that each fill one part: the encryption key
 * and algorithm, the digest algorithm chain and a fixed string encoding. It then adds the session
 * ID through UUIDConverter. The helpers only add to the builder, so their order does not change
 * the result.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter;

import com.google.protobuf.ByteString;
import com.mathworks.toolbox.distcomp.mjs.auth.modules.DatabaseDigestAlgorithm;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.crypto.ServerSecurityConfig;
import com.mathworks.toolbox.distcomp.proto.Security;

import org.jetbrains.annotations.NotNull;

public final class ServerSecurityConfigConverter
{
    private ServerSecurityConfigConverter() {

    }

    @NotNull 
    public static Security.ServerSecurityConfig toProto(final ServerSecurityConfig serverFlowInfo) {
        // A null config returns the default message rather than throwing.
        if (serverFlowInfo == null) {
            return Security.ServerSecurityConfig.getDefaultInstance();
        }

        final Security.ServerSecurityConfig.Builder builder = Security.ServerSecurityConfig.newBuilder();

        setEncryptionConfig(builder, serverFlowInfo);
        setDigestConfig(builder, serverFlowInfo);
        setStringEncoding(builder);

        builder.setSessionID(UUIDConverter.toProto(serverFlowInfo.getSessionID()));

        return builder.build();
    }

    private static void setEncryptionConfig(Security.ServerSecurityConfig.Builder securityBuilder, final ServerSecurityConfig serverFlowInfo) {
        final Security.ServerEncryptionConfig.Builder builder = Security.ServerEncryptionConfig.newBuilder();

        // ByteString.copyFrom copies the key bytes, so later changes to the source array do not
        // alter the message.
        builder.setKeyBytes(ByteString.copyFrom(serverFlowInfo.getEncryptionKey()));
        builder.setAlgorithm(EncryptionAlgorithmConverter.toProto(serverFlowInfo.getChosenEncryptionAlgorithm()));

        securityBuilder.setEncryptionConfig(builder);
    }

    private static void setDigestConfig(Security.ServerSecurityConfig.Builder securityBuilder, final ServerSecurityConfig serverFlowInfo) {
        final Security.ServerDigestConfig.Builder builder = Security.ServerDigestConfig.newBuilder();

        // Algorithms are appended in iteration order, so the repeated field keeps the order of the
        // chain.
        serverFlowInfo.getChosenDigestAlgorithmChain().forEach((DatabaseDigestAlgorithm algorithmType) -> {
            builder.addAlgorithmChain(DigestAlgorithmConverter.toProto((algorithmType)));
        });

        securityBuilder.setDigestConfig(builder);
    }

    private static void setStringEncoding(Security.ServerSecurityConfig.Builder securityBuilder) {
        // The encoding is always UTF16BE and does not depend on the config passed in.
        securityBuilder.setStringEncoding(Security.ServerSecurityConfig.StringEncoding.UTF16BE);
    }
}
