/*
 * Holds an identity and a plain password and offers three ways onward: hash it into an
 * AuthenticationToken with a supplied hasher, package it as EncryptedPlainCredentials for
 * transfer, or pass it to a DigestChainer. getPassword hands out copies, and
 * createAuthenticationToken erases its copy once hashing ends, even when the hasher throws.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.credentials;

import com.mathworks.toolbox.distcomp.mjs.auth.CryptoException;
import com.mathworks.toolbox.distcomp.mjs.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.mjs.auth.EncryptedObject;
import com.mathworks.toolbox.distcomp.mjs.auth.Erasable;
import com.mathworks.toolbox.distcomp.mjs.auth.modules.DigestChainer;
import com.mathworks.toolbox.distcomp.mjs.auth.modules.RunAsUserCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.modules.VerifyUserCredentials;

/**
 * Represents the most basic unencrypted scheme for encapsulating a user name and their password.
 */
public class PlainCredentials implements VerifyUserCredentials, RunAsUserCredentials
{
    private UserIdentity fUserIdentity;
    /**
     * Held directly, not copied, so erasing the caller's Erasable also erases it here. The
     * protected copy constructor shares this same object, so calling erase on either instance
     * clears the password for both.
     */
    private Erasable fPlainPassword;

    public PlainCredentials(UserIdentity userIdentity, Erasable password)
    {
        fUserIdentity = userIdentity;
        fPlainPassword = password;
    }

    protected PlainCredentials(PlainCredentials original)
    {
        this(original.fUserIdentity, original.fPlainPassword);
    }

    @Override
    public UserIdentity getUserIdentity()
    {
        return fUserIdentity;
    }

    @Override
    public Erasable getPassword()
    {
        // Each call returns a new copy; createAuthenticationToken shows the pattern of copying,
        // using and then erasing it.
        return fPlainPassword.copy();
    }

    public AuthenticationToken createAuthenticationToken(CryptoModule.Hasher hasher)
    {
        final Erasable password = getPassword();
        try {
            final Erasable hashedPassword = hasher.createHash(password);
            return new AuthenticationToken(fUserIdentity, hashedPassword, hasher.getDigestAlgorithm());
        } finally {
            password.erase();
        }
    }

    @Override
    public void erase()
    {
        fPlainPassword.erase();
    }

    @Override
    public EncryptedPlainCredentials prepare(boolean shouldEncrypt,
                                             byte[] sessionSalt,
                                             CryptoModule.Encryptor encryptor)
            throws CredentialCreationException
    {
        // Unlike the token types, an empty password is still encrypted when encryption is
        // requested; with shouldEncrypt false, the password goes unencrypted.
        if (!shouldEncrypt) {
            return new EncryptedPlainCredentials(fUserIdentity, fPlainPassword);
        } else {
            try {
                final EncryptedObject passwordCipherText = encryptor.encryptWithSalt(fPlainPassword, sessionSalt);
                // The session salt travels with the ciphertext.
                return new EncryptedPlainCredentials(fUserIdentity, passwordCipherText, sessionSalt);
            } catch (CryptoException e) {
                throw new EncryptFailedException(fUserIdentity, e);
            }
        }
    }

    @Override
    public SaltedChainedAuthenticationToken digest(DigestChainer chainer, byte[] finalChainSalt)
    {
        return chainer.createChain(this, finalChainSalt);
    }
}
