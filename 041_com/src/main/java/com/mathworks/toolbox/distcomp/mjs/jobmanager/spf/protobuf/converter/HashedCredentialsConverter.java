/*
 * Converts hashed login credentials between the protobuf Security.HashedCredentials message and
 * ChainedAuthenticationToken. Each direction handles the user identity through
 * UserIdentityConverter, the hash bytes as a ByteString and the ordered chain of digest algorithms
 * through DigestAlgorithmConverter.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter;

import com.mathworks.toolbox.distcomp.mjs.auth.Erasable;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.ChainedAuthenticationToken;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.modules.DatabaseDigestAlgorithm;
import com.mathworks.toolbox.distcomp.proto.Security;

import java.util.List;
import java.util.stream.Collectors;

public final class HashedCredentialsConverter {
    private HashedCredentialsConverter() {
        // hide utility class constructor
    }

    public static ChainedAuthenticationToken convertFromProto(Security.HashedCredentials credentials) {
        // The chain keeps its protobuf order; an unlisted protobuf algorithm appears as a null
        // element here, since nothing filters it as ClientSecurityConfigConverter does.
        List<DatabaseDigestAlgorithm> digestChain = credentials.getAlgorithmChainList().stream()
                .map(DigestAlgorithmConverter::fromProto)
                .collect(Collectors.toList());

        UserIdentity userIdentity = UserIdentityConverter.fromProto(credentials.getUser());

        // toByteArray returns a fresh array, which the Erasable wraps.
        Erasable hashedPassword = new Erasable(credentials.getHashedCredentials().toByteArray());

        return new ChainedAuthenticationToken(userIdentity, hashedPassword, digestChain);
    }

    public static Security.HashedCredentials convertToProto(final ChainedAuthenticationToken javaData) {
        // A null token is sent as the default message: no user set, an empty hash and no
        // algorithms.
        if (javaData == null) {
            return Security.HashedCredentials.getDefaultInstance();
        }

        Security.HashedCredentials.Builder builder = Security.HashedCredentials.newBuilder()
                .setUser(UserIdentityConverter.toProto(javaData.getUserIdentity()))
                .setHashedCredentials(ByteArrayConverter.convertToProto(javaData.getHashedPassword().get()));

        // Algorithms are appended in list order, the same order convertFromProto reads them back.
        javaData.getDigestAlgorithmChain()
                .forEach(javaDigestAlgo -> builder.addAlgorithmChain(DigestAlgorithmConverter.toProto(javaDigestAlgo)));

        return builder.build();
    }
}
