package com.mathworks.toolbox.distcomp.mjs.auth.modules;

import com.mathworks.toolbox.distcomp.mjs.auth.Erasable;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.DigestAlgorithm;

/**
 * A {@link DatabaseDigest} that simply applies a single {@link DigestAlgorithm} with a salt, and 
 * formats the resulting hash.
 */
public final class BitManipDatabaseDigest implements DatabaseDigest
{
    private final DigestAlgorithm fDigestAlgorithm;
    
    /**
     * Construct a database digest, using the specified {@link DigestAlgorithm}
     * 
     * @param digestAlgorithm to use.
     */
    public BitManipDatabaseDigest(final DigestAlgorithm digestAlgorithm)
    {
        fDigestAlgorithm = digestAlgorithm;
    }
    
    /**
     * Hashes the base hash with the salt using the configured algorithm, then formats the result
     * with formatHashedPassword.
     */
    @Override
    public Erasable createHash(final Erasable baseHash,
                               final byte[] salt)
    {
        return AuthenticationToken.formatHashedPassword(new Erasable(CryptoModuleHelper.INSTANCE.hash(baseHash, fDigestAlgorithm, salt)));
    }

    /** {@inheritDoc} */
    @Override()
    public String toString()
    {
        return "BitManipDatabaseDigest{" + fDigestAlgorithm + "}";
    }
}
