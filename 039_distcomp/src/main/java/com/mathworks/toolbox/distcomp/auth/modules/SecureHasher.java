/*
 * Hashes the bytes of an Erasable through the shared CryptoModuleHelper instance and wraps the
 * resulting hash bytes in a new Erasable.
 */
package com.mathworks.toolbox.distcomp.auth.modules;

import com.mathworks.toolbox.distcomp.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.auth.Erasable;

/**
 * Provides a hash implementation backed by CryptoModuleHelper.
 */
public class SecureHasher implements CryptoModule.Hasher {

    public SecureHasher() { }

    public Erasable createHash(final Erasable input) { 
        return new Erasable(CryptoModuleHelper.INSTANCE.hash(input.get()));
    }
}
