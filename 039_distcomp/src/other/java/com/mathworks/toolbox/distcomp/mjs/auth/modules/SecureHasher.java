/*
 * Hashes the bytes of an Erasable through the shared CryptoModuleHelper and returns the digest
 * wrapped in a new Erasable.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.modules;

import com.mathworks.toolbox.distcomp.mjs.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.mjs.auth.Erasable;

public class SecureHasher implements CryptoModule.Hasher {
    
    @SuppressWarnings("PMD.ImmutableField")
    private static final long serialVersionUID = -4594861299123074841L;

    @Override
    public Erasable createHash(final Erasable input) {
        return new Erasable(
            CryptoModuleHelper.INSTANCE.hash(
                input.get()
            )
        );
    }
}
