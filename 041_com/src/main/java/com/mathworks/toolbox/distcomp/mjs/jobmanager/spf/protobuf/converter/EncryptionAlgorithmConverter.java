/*
 * Translates encryption algorithms between the protobuf Security.EncryptionAlgorithm enum and the
 * Java EncryptionAlgorithm enum through two EnumMaps built once in a static block. Both tables
 * hold the same thirteen pairs, each constant mapped to the one of the same name, covering NONE,
 * the plain RSA and AES sizes and the bootstrap combinations of an RSA size with an AES size.
 * Reading from protobuf is lenient and returns null for an unlisted value, while writing to
 * protobuf asserts that the value is listed. ClientSecurityConfigConverter relies on the lenient
 * direction to leave unknown algorithms out of its sets.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.protobuf.converter;

import com.mathworks.toolbox.distcomp.proto.Security;
import com.mathworks.toolbox.distcomp.util.security.EncryptionAlgorithm;

import java.util.EnumMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

final class EncryptionAlgorithmConverter {
    /**
     * Initialised at its declaration, ahead of the static block, since static initialisers run in
     * textual order; EnumMap keeps its keys in enum order and its put rejects a null key.
     */
    private static final Map<Security.EncryptionAlgorithm, EncryptionAlgorithm> FROM_PROTO_MAP = new EnumMap<>(Security.EncryptionAlgorithm.class);
    /**
     * Final without an initialiser, so the static block must assign it exactly once before either
     * conversion method can run.
     */
    private static final Map<EncryptionAlgorithm, Security.EncryptionAlgorithm> TO_PROTO_MAP;

    static {
        // NONE is a real entry, so a protobuf NONE becomes Java NONE rather than the null used for
        // unlisted values.
        FROM_PROTO_MAP.put(Security.EncryptionAlgorithm.NONE, EncryptionAlgorithm.NONE);
        FROM_PROTO_MAP.put(Security.EncryptionAlgorithm.RSA1024, EncryptionAlgorithm.RSA1024);
        FROM_PROTO_MAP.put(Security.EncryptionAlgorithm.RSA2048, EncryptionAlgorithm.RSA2048);
        FROM_PROTO_MAP.put(Security.EncryptionAlgorithm.RSA4096, EncryptionAlgorithm.RSA4096);
        FROM_PROTO_MAP.put(Security.EncryptionAlgorithm.AES128, EncryptionAlgorithm.AES128);
        FROM_PROTO_MAP.put(Security.EncryptionAlgorithm.AES192, EncryptionAlgorithm.AES192);
        FROM_PROTO_MAP.put(Security.EncryptionAlgorithm.AES256, EncryptionAlgorithm.AES256);
        FROM_PROTO_MAP.put(Security.EncryptionAlgorithm.BOOTSTRAP_RSA2048_AES128, EncryptionAlgorithm.BOOTSTRAP_RSA2048_AES128);
        FROM_PROTO_MAP.put(Security.EncryptionAlgorithm.BOOTSTRAP_RSA4096_AES128, EncryptionAlgorithm.BOOTSTRAP_RSA4096_AES128);
        FROM_PROTO_MAP.put(Security.EncryptionAlgorithm.BOOTSTRAP_RSA2048_AES192, EncryptionAlgorithm.BOOTSTRAP_RSA2048_AES192);
        FROM_PROTO_MAP.put(Security.EncryptionAlgorithm.BOOTSTRAP_RSA4096_AES192, EncryptionAlgorithm.BOOTSTRAP_RSA4096_AES192);
        FROM_PROTO_MAP.put(Security.EncryptionAlgorithm.BOOTSTRAP_RSA2048_AES256, EncryptionAlgorithm.BOOTSTRAP_RSA2048_AES256);
        FROM_PROTO_MAP.put(Security.EncryptionAlgorithm.BOOTSTRAP_RSA4096_AES256, EncryptionAlgorithm.BOOTSTRAP_RSA4096_AES256);
        
        // Filled separately from the first table; an algorithm added to only one of them converts
        // in one direction and yields null in the other.
        TO_PROTO_MAP = new EnumMap<>(EncryptionAlgorithm.class);
        TO_PROTO_MAP.put(EncryptionAlgorithm.NONE, Security.EncryptionAlgorithm.NONE);
        TO_PROTO_MAP.put(EncryptionAlgorithm.RSA1024, Security.EncryptionAlgorithm.RSA1024);
        TO_PROTO_MAP.put(EncryptionAlgorithm.RSA2048, Security.EncryptionAlgorithm.RSA2048);
        TO_PROTO_MAP.put(EncryptionAlgorithm.RSA4096, Security.EncryptionAlgorithm.RSA4096);
        TO_PROTO_MAP.put(EncryptionAlgorithm.AES128, Security.EncryptionAlgorithm.AES128);
        TO_PROTO_MAP.put(EncryptionAlgorithm.AES192, Security.EncryptionAlgorithm.AES192);
        TO_PROTO_MAP.put(EncryptionAlgorithm.AES256, Security.EncryptionAlgorithm.AES256);
        TO_PROTO_MAP.put(EncryptionAlgorithm.BOOTSTRAP_RSA2048_AES128, Security.EncryptionAlgorithm.BOOTSTRAP_RSA2048_AES128);
        TO_PROTO_MAP.put(EncryptionAlgorithm.BOOTSTRAP_RSA4096_AES128, Security.EncryptionAlgorithm.BOOTSTRAP_RSA4096_AES128);
        TO_PROTO_MAP.put(EncryptionAlgorithm.BOOTSTRAP_RSA2048_AES192, Security.EncryptionAlgorithm.BOOTSTRAP_RSA2048_AES192);
        TO_PROTO_MAP.put(EncryptionAlgorithm.BOOTSTRAP_RSA4096_AES192, Security.EncryptionAlgorithm.BOOTSTRAP_RSA4096_AES192);
        TO_PROTO_MAP.put(EncryptionAlgorithm.BOOTSTRAP_RSA2048_AES256, Security.EncryptionAlgorithm.BOOTSTRAP_RSA2048_AES256);
        TO_PROTO_MAP.put(EncryptionAlgorithm.BOOTSTRAP_RSA4096_AES256, Security.EncryptionAlgorithm.BOOTSTRAP_RSA4096_AES256);
    }

    private EncryptionAlgorithmConverter() {
        // hide utility class
    }
    
    /**
     * EnumMap.get returns null for a null argument or an unlisted constant rather than throwing.
     */
    public static EncryptionAlgorithm fromProto(final Security.EncryptionAlgorithm protoData) {
        return FROM_PROTO_MAP.get(protoData);
    }

    @NotNull
    public static Security.EncryptionAlgorithm toProto(final EncryptionAlgorithm javaData) {
        // The check runs only with assertions enabled; without them an unlisted algorithm makes
        // get return null.
        assert TO_PROTO_MAP.containsKey(javaData);
        return TO_PROTO_MAP.get(javaData);
    }
}
