/*
 * Carries the identity, hashed bytes, algorithm and session salt of an AuthenticationToken in
 * transferable form, with a flag that says whether the bytes are ciphertext. unpack reverses
 * AuthenticationToken.prepare: encrypted bytes are decrypted with the salt the caller supplies,
 * plain bytes are wrapped directly, and either way a new AuthenticationToken is built.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.credentials;

import com.mathworks.toolbox.distcomp.mjs.auth.CryptoException;
import com.mathworks.toolbox.distcomp.mjs.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.mjs.auth.EncryptedObject;
import com.mathworks.toolbox.distcomp.mjs.auth.Erasable;

/**
 * Represents an encrypted scheme for transporting {@link AuthenticationToken AuthenticationToken}s.
 */
public final class EncryptedAuthenticationToken implements TransferableCredentials
{
    /**
     * EMPTY passes a null algorithm; readResolve replaces a null algorithm with SHA1, but only
     * when an instance is deserialized.
     */
    public static final EncryptedAuthenticationToken EMPTY = new EncryptedAuthenticationToken(
            new UserIdentity("nobody"),
            new Erasable(),
            null);
    private static final long serialVersionUID = 9127054695638359201L;

    private final UserIdentity fUserIdentity;
    private final EncryptedObject fEncryptedToken;
    private final DigestAlgorithm fDigestAlgorithm;
    /**
     * A private copy of the salt given at construction; only readResolve reads it, while unpack
     * uses the salt its caller passes in.
     */
    private final byte[] fSalt;
    private final boolean fEncrypted;

    /**
     * Creates an unencrypted instance from the supplied hashed password.
     */
    EncryptedAuthenticationToken(UserIdentity userIdentity, Erasable hashedPassword, DigestAlgorithm algorithm)
    {
        // The empty salt and the false flag mark the bytes as plain.
        this(userIdentity, new EncryptedObject(hashedPassword.get()), algorithm, new byte[0], false);
    }
    /**
     * Package-private constructor; the session salt is copied.
     */
    EncryptedAuthenticationToken(UserIdentity userIdentity,
                                 EncryptedObject encryptedToken,
                                 DigestAlgorithm algorithm,
                                 byte[] sessionSalt,
                                 boolean isEncrypted)
    {
        fUserIdentity = userIdentity;
        fEncryptedToken = encryptedToken;
        fDigestAlgorithm = algorithm;
        // Copying means later changes to the caller's array do not alter this token; a null salt
        // throws NullPointerException here.
        fSalt = new byte[sessionSalt.length];
        System.arraycopy(sessionSalt, 0, fSalt, 0, sessionSalt.length);
        fEncrypted = isEncrypted;
    }

    @Override
    public UserIdentity getUserIdentity()
    {
        return fUserIdentity;
    }

    @Override
    public AuthenticationToken unpack(byte[] sessionSalt, CryptoModule.Decryptor decryptor) throws CredentialCreationException
    {
        // Plain tokens ignore both sessionSalt and decryptor.
        if (!fEncrypted) {
            return unpack();
        }
        try {
            Erasable decryptedHashedPassword = decryptor.decryptWithSalt(fEncryptedToken, sessionSalt);
            return new AuthenticationToken(fUserIdentity, decryptedHashedPassword, fDigestAlgorithm);
        } catch (CryptoException e) {
            throw new DecryptFailedException(fUserIdentity, e);
        }
    }

    @SuppressWarnings("deprecation")
    public AuthenticationToken unpack()
    {
        final Erasable decryptedHashedPassword = new Erasable(fEncryptedToken.get());
        return new AuthenticationToken(fUserIdentity, decryptedHashedPassword, fDigestAlgorithm);
    }

    /**
     * Java serialization calls this after reading an instance; a null algorithm from the stream
     * becomes SHA1, with every other field carried over.
     */
    private Object readResolve()
    {
        if (fDigestAlgorithm == null) {
            return new EncryptedAuthenticationToken(fUserIdentity, fEncryptedToken, DigestAlgorithm.SHA1, fSalt, fEncrypted);
        }

        return this;
    }
}
