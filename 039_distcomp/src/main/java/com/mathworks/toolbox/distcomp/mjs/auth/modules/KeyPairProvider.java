package com.mathworks.toolbox.distcomp.mjs.auth.modules;

import com.mathworks.toolbox.distcomp.mjs.auth.CryptoException;

import java.security.KeyPair;

/**
 * Obtains a key pair.
 */
public interface KeyPairProvider {
    
    /**
     * Returns the pre-existing or newly created key pair.
     */
    KeyPair getKeyPair() throws ModuleCreationException, CryptoException;
}
