/*
 * Implements the hasher without hashing: createHash returns a new Erasable over the bytes of the
 * input, so equal inputs give equal outputs and the output reveals the input.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.modules;

import com.mathworks.toolbox.distcomp.mjs.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.mjs.auth.Erasable;

public class TrivialHasher implements CryptoModule.Hasher {
    
    @SuppressWarnings("PMD.ImmutableField")
    private static final long serialVersionUID = 5400751805056814267L;

    @Override
    public Erasable createHash(final Erasable input) {
        return new Erasable(input.get());
    }
}
