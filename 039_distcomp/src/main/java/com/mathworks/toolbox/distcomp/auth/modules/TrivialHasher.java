package com.mathworks.toolbox.distcomp.auth.modules;

import com.mathworks.toolbox.distcomp.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.auth.Erasable;

/**
 * A do nothing implementation of the <code>CryptoModule.Hasher</code> interface.
 */
public class TrivialHasher implements CryptoModule.Hasher {
    /**
     * Merely return the original user input as the hash.
     */
    public Erasable createHash(final Erasable input) {
        // No hashing takes place: the result holds the same bytes as input, so a stored "hash"
        // equals the plain text.
        return new Erasable(input.get());
    }
}
