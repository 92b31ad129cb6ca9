/*
 * Translates password digest algorithms between the protobuf Security.DigestAlgorithm enum and the
 * Java DatabaseDigestAlgorithm enum through two EnumMaps filled in a static block. Both tables
 * hold the same nine pairs, each constant mapped to its namesake, so a value converted one way and
 * back comes out unchanged. ClientSecurityConfigConverter and HashedCredentialsConverter call the
 * static methods; the class has no instances.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter;

import com.mathworks.toolbox.distcomp.mjs.auth.modules.DatabaseDigestAlgorithm;
import com.mathworks.toolbox.distcomp.proto.Security;

import java.util.EnumMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

final class DigestAlgorithmConverter {
    private  DigestAlgorithmConverter() {
        // hide utility class constructor
    }

    /**
     * Initialised at its declaration, which runs before the static block below because static
     * initialisers execute in textual order; the block then fills it.
     */
    private static final Map<Security.DigestAlgorithm, DatabaseDigestAlgorithm> FROM_PROTO_MAP = new EnumMap<>(Security.DigestAlgorithm.class);

    /**
     * Final with no initialiser, so the static block must assign it exactly once before either
     * method can use it.
     */
    private static final Map<DatabaseDigestAlgorithm, Security.DigestAlgorithm> TO_PROTO_MAP;

    static {
        FROM_PROTO_MAP.put(Security.DigestAlgorithm.SHA1, DatabaseDigestAlgorithm.SHA1);
        FROM_PROTO_MAP.put(Security.DigestAlgorithm.SHA256, DatabaseDigestAlgorithm.SHA256);
        FROM_PROTO_MAP.put(Security.DigestAlgorithm.SHA384, DatabaseDigestAlgorithm.SHA384);
        FROM_PROTO_MAP.put(Security.DigestAlgorithm.SHA512, DatabaseDigestAlgorithm.SHA512);
        FROM_PROTO_MAP.put(Security.DigestAlgorithm.SHA1_BITMANIP, DatabaseDigestAlgorithm.SHA1_BITMANIP);
        FROM_PROTO_MAP.put(Security.DigestAlgorithm.SHA256_BITMANIP, DatabaseDigestAlgorithm.SHA256_BITMANIP);
        FROM_PROTO_MAP.put(Security.DigestAlgorithm.SHA384_BITMANIP, DatabaseDigestAlgorithm.SHA384_BITMANIP);
        FROM_PROTO_MAP.put(Security.DigestAlgorithm.SHA512_BITMANIP, DatabaseDigestAlgorithm.SHA512_BITMANIP);
        FROM_PROTO_MAP.put(Security.DigestAlgorithm.PBKDF2_SHA256, DatabaseDigestAlgorithm.PBKDF2_SHA256);

        // The reverse table is built by hand, not by inverting the first; an algorithm added to
        // only one table converts in one direction and gives null in the other.
        TO_PROTO_MAP = new EnumMap<>(DatabaseDigestAlgorithm.class);
        TO_PROTO_MAP.put(DatabaseDigestAlgorithm.SHA1, Security.DigestAlgorithm.SHA1);
        TO_PROTO_MAP.put(DatabaseDigestAlgorithm.SHA256, Security.DigestAlgorithm.SHA256);
        TO_PROTO_MAP.put(DatabaseDigestAlgorithm.SHA384, Security.DigestAlgorithm.SHA384);
        TO_PROTO_MAP.put(DatabaseDigestAlgorithm.SHA512, Security.DigestAlgorithm.SHA512);
        TO_PROTO_MAP.put(DatabaseDigestAlgorithm.SHA1_BITMANIP, Security.DigestAlgorithm.SHA1_BITMANIP);
        TO_PROTO_MAP.put(DatabaseDigestAlgorithm.SHA256_BITMANIP, Security.DigestAlgorithm.SHA256_BITMANIP);
        TO_PROTO_MAP.put(DatabaseDigestAlgorithm.SHA384_BITMANIP, Security.DigestAlgorithm.SHA384_BITMANIP);
        TO_PROTO_MAP.put(DatabaseDigestAlgorithm.SHA512_BITMANIP, Security.DigestAlgorithm.SHA512_BITMANIP);
        TO_PROTO_MAP.put(DatabaseDigestAlgorithm.PBKDF2_SHA256, Security.DigestAlgorithm.PBKDF2_SHA256);
    }

    @NotNull
    public static Security.DigestAlgorithm toProto(final DatabaseDigestAlgorithm javaData) {
        // The assertion runs only when assertions are enabled; without them an unlisted algorithm
        // makes get return null.
        assert TO_PROTO_MAP.containsKey(javaData);
        return TO_PROTO_MAP.get(javaData);
    }

    public static DatabaseDigestAlgorithm fromProto(final Security.DigestAlgorithm protoData) {
        // No assertion in this direction: an unlisted or null value returns null, which
        // ClientSecurityConfigConverter drops from its set.
        return FROM_PROTO_MAP.get(protoData);
    }
}
