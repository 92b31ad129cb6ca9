package com.mathworks.toolbox.parallel.keytool;

import java.security.GeneralSecurityException;
import java.security.KeyPair;

/*
 * Stand-in for the host's key tool key generator (com.mathworks.toolbox.parallel.keytool, in no
 * part): a new RSA key pair from the JDK. Called members only.
 */
public final class KeyPairGenerator {

    private static final int KEY_BITS = 2048;

    private KeyPairGenerator() {
    }

    public static KeyPair generateKeyPair() throws GeneralSecurityException {
        final java.security.KeyPairGenerator generator = java.security.KeyPairGenerator.getInstance("RSA");
        generator.initialize(KEY_BITS);
        return generator.generateKeyPair();
    }
}
