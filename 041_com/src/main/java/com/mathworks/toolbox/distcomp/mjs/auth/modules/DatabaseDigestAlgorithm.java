/*
 * Pairs each database password digest with two suppliers. One builds the server-side
 * DatabaseDigest and the other builds the matching Java client Hasher. The plain constants provide
 * only the database digest, and their client supplier throws. The BITMANIP constants pair a
 * BitManipDatabaseDigest with a SecureHasher for the same DigestAlgorithm.
 * getFromClientDigestAlgorithm maps a client algorithm back to its BITMANIP constant.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.modules;

import com.mathworks.toolbox.distcomp.mjs.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.DigestAlgorithm;

import java.util.function.Supplier;

/**
 * Enum of digest algorithms that can be used to hash passwords.
 */
public enum DatabaseDigestAlgorithm
{
    /**
     * Plain digests have no client-side counterpart, so createJavaClientDigest throws for this
     * constant and the four that follow.
     */
    SHA1(
        () -> new PlainDatabaseDigest(DigestAlgorithm.SHA1),
        () ->
        {
            throw new UnsupportedOperationException(
                "Java client digest not implemented for given database digest");
        }
    ),
    SHA256(
        () -> new PlainDatabaseDigest(DigestAlgorithm.SHA256),
        () ->
        {
            throw new UnsupportedOperationException(
                "Java client digest not implemented for given database digest");
        }
    ),
    SHA384(
        () -> new PlainDatabaseDigest(DigestAlgorithm.SHA384),
        () ->
        {
            throw new UnsupportedOperationException(
                "Java client digest not implemented for given database digest");
        }
    ),
    SHA512(
        () -> new PlainDatabaseDigest(DigestAlgorithm.SHA512),
        () ->
        {
            throw new UnsupportedOperationException(
                "Java client digest not implemented for given database digest");
        }
    ),
    PBKDF2_SHA256(
        () -> new PlainDatabaseDigest(DigestAlgorithm.PBKDF2_SHA256),
        () ->
        {
            throw new UnsupportedOperationException(
                "Java client digest not implemented for given database digest");
        }
    ),
    /**
     * BITMANIP constants are the only ones whose client supplier returns a Hasher, and they are
     * the targets of getFromClientDigestAlgorithm.
     */
    SHA1_BITMANIP(
        () -> new BitManipDatabaseDigest(DigestAlgorithm.SHA1),
        () -> new SecureHasher(DigestAlgorithm.SHA1)
    ),
    SHA256_BITMANIP(
        () -> new BitManipDatabaseDigest(DigestAlgorithm.SHA256),
        () -> new SecureHasher(DigestAlgorithm.SHA256)
    ),
    SHA384_BITMANIP(
        () -> new BitManipDatabaseDigest(DigestAlgorithm.SHA384),
        () -> new SecureHasher(DigestAlgorithm.SHA384)
    ),
    SHA512_BITMANIP(
        () -> new BitManipDatabaseDigest(DigestAlgorithm.SHA512),
        () -> new SecureHasher(DigestAlgorithm.SHA512)
    );

    /**
     * Each supplier builds a new object per call. The transient modifier has no effect because
     * Java serializes an enum constant only by its name.
     */
    private final transient Supplier<DatabaseDigest> fDatabaseDigestSupplier;
    private final transient Supplier<CryptoModule.Hasher> fJavaClientDigestSupplier;

    DatabaseDigestAlgorithm(Supplier<DatabaseDigest> databaseDigestSupplier,
                            Supplier<CryptoModule.Hasher> javaClientDigestSupplier)
    {
        fDatabaseDigestSupplier = databaseDigestSupplier;
        fJavaClientDigestSupplier = javaClientDigestSupplier;
    }

    /**
     * A new DatabaseDigest is returned on each call.
     */
    public DatabaseDigest createDatabaseDigest()
    {
        return fDatabaseDigestSupplier.get();
    }

    /**
     * Throws UnsupportedOperationException for every constant without the BITMANIP suffix.
     */
    public CryptoModule.Hasher createJavaClientDigest()
    {
        return fJavaClientDigestSupplier.get();
    }

    /**
     * Handles four client algorithms, mapping SHA256 to SHA256_BITMANIP and likewise for the
     * others. Any other value, such as PBKDF2_SHA256, throws UnsupportedOperationException. A null
     * argument throws NullPointerException at the switch.
     */
    public static DatabaseDigestAlgorithm getFromClientDigestAlgorithm(
        DigestAlgorithm clientDigestAlgorithm)
    {
        switch(clientDigestAlgorithm)
        {
            case SHA1:
            {
                return SHA1_BITMANIP;
            }
            case SHA256:
            {
                return SHA256_BITMANIP;
            }
            case SHA384:
            {
                return SHA384_BITMANIP;
            }
            case SHA512:
            {
                return SHA512_BITMANIP;
            }
            default:
            {
                throw new UnsupportedOperationException(
                    "Java client digest does not have a corresponding database digest");
            }
        }
    }
}
