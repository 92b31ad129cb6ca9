package com.mathworks.toolbox.distcomp.mjs.auth.modules;

import com.mathworks.toolbox.distcomp.mjs.auth.Erasable;

/**
 * Takes in an Erasable password and provides a digest. Allows authenticators
 * to calculate their hash differently according to whatever hash is provided
 * in the database.
 */
public interface DatabaseDigest
{
    /**
     * Creates a final digest of some form from the erasable, without a salt. This digest will
     * be ready to be stored in the database. Leaves the erasable unaltered.
     *
     * @param erasable to be hashed.
     * @return the hash in {@code Erasable} form,
     */
    default Erasable createHash(Erasable erasable)
    {
        // Passes a null salt, so every implementation must accept null for the salt parameter.
        return createHash(erasable, null);
    }


    /**
     * Creates a final digest of some form from the erasable. This digest will
     * be ready to be stored in the database. Leaves the erasable unaltered.
     *
     * @param erasable to be hashed.
     * @param salt to be added to the digest, if necessary.
     * @return the hash in {@code Erasable} form,
     */
    Erasable createHash(Erasable erasable, byte[] salt);
}
