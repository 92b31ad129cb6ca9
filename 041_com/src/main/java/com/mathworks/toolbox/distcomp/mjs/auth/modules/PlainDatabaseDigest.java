/*
 * Hashes a password with a given salt using one digest algorithm fixed at construction, and wraps
 * the result in a new Erasable.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.modules;

import com.mathworks.toolbox.distcomp.mjs.auth.Erasable;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.DigestAlgorithm;

public final class PlainDatabaseDigest implements DatabaseDigest
{
    private final DigestAlgorithm fDigestAlgorithm;

    public PlainDatabaseDigest(final DigestAlgorithm algorithm)
    {
        fDigestAlgorithm = algorithm;
    }

    @Override
    public Erasable createHash(final Erasable password, final byte[] salt)
    {
        // The hashing is delegated to the shared CryptoModuleHelper instance, which gets the salt
        // as passed in.
        return new Erasable(CryptoModuleHelper.INSTANCE.hash(password, fDigestAlgorithm, salt));
    }

    @Override
    public String toString()
    {
        return "PlainDatabaseDigest{" + fDigestAlgorithm + "}";
    }
}
