/*
 * Builds a Java ClientSecurityConfig from its protobuf message by turning the repeated digest and
 * encryption algorithm lists into sets of Java enums. Each list passes through the matching
 * converter in this package, whose lookup returns null for a protobuf value it has no entry for,
 * and those nulls are then removed.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter;

import com.mathworks.toolbox.distcomp.mjs.auth.modules.DatabaseDigestAlgorithm;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.crypto.ClientSecurityConfig;
import com.mathworks.toolbox.distcomp.proto.Security;
import com.mathworks.toolbox.distcomp.util.security.EncryptionAlgorithm;

import java.util.Set;
import java.util.stream.Collectors;

public final class ClientSecurityConfigConverter {
    private ClientSecurityConfigConverter() {
        // hide utility class constructor
    }

    public static ClientSecurityConfig fromProto(final Security.ClientSecurityConfig protoData) {
        // Duplicate entries in the repeated field collapse into one set element.
        final Set<DatabaseDigestAlgorithm> supportedDigestAlgorithms = protoData.getDigestConfig().getSupportedAlgorithmsList().stream()
                .map(DigestAlgorithmConverter::fromProto)
                .collect(Collectors.toSet());
        
        // unknown proto values map to null; drop them
        supportedDigestAlgorithms.remove(null);

        final Set<EncryptionAlgorithm> supportedEncryptionAlgorithms = protoData.getEncryptionConfig().getSupportedAlgorithmsList().stream()
                .map(EncryptionAlgorithmConverter::fromProto)
                .collect(Collectors.toSet());

        // Same filtering as for digests, so an unmapped encryption value is left out instead of
        // reaching the config as null.
        supportedEncryptionAlgorithms.remove(null);

        return new ClientSecurityConfig(supportedDigestAlgorithms, supportedEncryptionAlgorithms);
    }
}
