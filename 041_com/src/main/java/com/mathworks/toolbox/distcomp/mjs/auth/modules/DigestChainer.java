package com.mathworks.toolbox.distcomp.mjs.auth.modules;

import com.mathworks.toolbox.distcomp.mjs.auth.Erasable;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.ChainedAuthenticationToken;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.PlainCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.SaltedChainedAuthenticationToken;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

/**
 * A class to handle the chaining of digest algorithms (and salts). Given
 * a list of database digests, applies each of those digest algorithms to the
 * password. Incorporates a cache for final hashes of credentials.
 */
public final class DigestChainer

{
    private final List<DatabaseDigestAlgorithm> fDatabaseDigestAlgorithms;
    private final List<DatabaseDigest> fDatabaseDigests;
    private final DigestCache fDatabaseTokenCache;

    /**
     * The lists are parallel: entry i of databaseDigests must implement algorithm i, and both must
     * be the same length, since the chain check reads one list and the hashing loop the other. The
     * copies keep later changes to the caller's lists out.
     */
    DigestChainer(List<DatabaseDigestAlgorithm> databaseDigestAlgorithms,
                  List<DatabaseDigest> databaseDigests,
                  DigestCache digestCache)
    {
        fDatabaseDigestAlgorithms = new ArrayList<>(databaseDigestAlgorithms);
        fDatabaseDigests = new ArrayList<>(databaseDigests);
        fDatabaseTokenCache = digestCache;
    }

    /**
     * Convenience method. Called from plain, non-chained credentials.
     *
     * @param credentials to be used to produce the hash
     * @param salt to be used to produce the hash
     * @return a chained token
     */
    public SaltedChainedAuthenticationToken createChain(PlainCredentials credentials, byte[] salt)
    {
        // Plain credentials start with an empty chain, so every server digest is applied from
        // level 0.
        return createChain(new ChainedAuthenticationToken(credentials.getUserIdentity(),
                                                          credentials.getPassword(),
                                                          new ArrayList<>()), salt);
    }

    /**
     * Convenience method. Called from a non-chained, client-hashed token.
     *
     * @param token to be used to produce the hash
     * @param salt to be used to produce the hash
     * @return a chained token
     */
    public SaltedChainedAuthenticationToken createChain(AuthenticationToken token, byte[] salt)
    {
        // A client-hashed token counts as one finished level, the BITMANIP entry for its client
        // algorithm. The server list must start with that entry or the chain is rejected.
        return createChain(
            new ChainedAuthenticationToken(
                token.getUserIdentity(),
                new Erasable(token.getHashedPassword()),
                Collections.singletonList(
                    DatabaseDigestAlgorithm.getFromClientDigestAlgorithm(token.getDigestAlgorithm()))
                ),
            salt);
    }

    /**
     * Creates a chained token from an incoming chained token. Presumes that the client-side
     * digests match the server-side digests. If this isn't actually the case, this call
     * will fail horrendously and produce garbage.
     *
     * @param token to be used to produce the hash
     * @param salt to be used to produce the hash
     * @return a chained token, or null if the token's chain is invalid
     */
    public SaltedChainedAuthenticationToken createChain(ChainedAuthenticationToken token, byte[] salt)
    {
        // Valid chains must start with the digest algorithms used to produce them in the list
        if (token.getDigestAlgorithmChain().size() > fDatabaseDigestAlgorithms.size()
                || !token.getDigestAlgorithmChain()
                   .equals(fDatabaseDigestAlgorithms.subList(0, token.getDigestAlgorithmChain().size())))
        {
            PackageInfo.LOGGER.log(Level.WARNING, "Received digest token with invalid chain");
            return null;
        }

        // Example: server list [SHA256_BITMANIP, PBKDF2_SHA256] and token chain [SHA256_BITMANIP]
        // pass the check; the loop starts at level 1, the last, so only the salted final hash
        // runs. A chain equal to the full list skips the loop and keeps the token's hash
        // unchanged.
        Erasable chainedPassword = token.getHashedPassword();

        for (int level = token.getDigestAlgorithmChain().size(); level < fDatabaseDigests.size(); ++level)
        {
            // Only the last level takes the salt and goes through the cache; earlier levels hash
            // with a null salt.
            if (level == fDatabaseDigests.size() - 1)
            {
                chainedPassword = applyFinalSaltedHash(chainedPassword, salt, token.getUserIdentity());
            }
            else
            {
                chainedPassword = fDatabaseDigests.get(level).createHash(chainedPassword, null);
            }
        }

        // The result always records the full server chain, whatever chain the token had.
        return new SaltedChainedAuthenticationToken(
            new ChainedAuthenticationToken(
                token.getUserIdentity(),
                chainedPassword,
                fDatabaseDigestAlgorithms), salt);
    }

    /**
     * Applies the final salted hash to the password. If this hash has already been computed
     * and is still held in the DigestCache, then return the cached value.
     *
     * @param erasable to be hashed
     * @param salt to use in the hash
     * @param userIdentity for logging
     * @return the chained value for the password
     */
    private Erasable applyFinalSaltedHash(Erasable erasable, byte[] salt, UserIdentity userIdentity)
    {
        // The cache key is the input to the final hash plus the salt, so the same input and salt
        // reuse the stored hash instead of recomputing it.
        Erasable databaseHash = fDatabaseTokenCache.get(erasable.get(), salt);

        // Use and return the cached value if present.
        if (databaseHash != null)
        {
            PackageInfo.LOGGER.log(Level.FINEST, "Using cached hash for user " + userIdentity.getSimpleUsername());
        }
        else
        {
            // Otherwise hash the value, add it to the cache, and then return the hash.
            databaseHash = fDatabaseDigests.get(fDatabaseDigests.size() - 1).createHash(erasable, salt);

            // The cached Erasable is the same object returned to the caller.
            fDatabaseTokenCache.add(erasable.get(), salt, databaseHash);
            PackageInfo.LOGGER.log(Level.FINEST, "Added cached hash for user " + userIdentity.getSimpleUsername());
        }

        return databaseHash;
    }
}
