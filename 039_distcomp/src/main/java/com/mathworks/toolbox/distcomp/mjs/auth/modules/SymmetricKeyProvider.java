package com.mathworks.toolbox.distcomp.mjs.auth.modules;

import com.mathworks.toolbox.distcomp.mjs.auth.CryptoException;

import java.security.Key;

/**
 * Provides a symmetric (e.g. AES) Java Key.
 */
public interface SymmetricKeyProvider {
    
    /**
     * Returns the symmetric key.
     */
    Key getKey() throws CryptoException;
}
