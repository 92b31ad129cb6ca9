/*
 * Holds an identity, an already-hashed password and the ordered list of database digest algorithms
 * behind it, and turns itself into an EncryptedChainedAuthenticationToken for transfer. Unlike
 * AuthenticationToken, it keeps the hash without any extra transformation. The constructor stores
 * hashedPassword.copy() and a new ArrayList of the chain, so later additions to or removals from
 * the caller's list do not reach this token. prepare encrypts with the session salt only when
 * asked and when the hash is non-empty; otherwise the bytes travel unencrypted.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.credentials;

import com.mathworks.toolbox.distcomp.mjs.auth.CryptoException;
import com.mathworks.toolbox.distcomp.mjs.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.mjs.auth.EncryptedObject;
import com.mathworks.toolbox.distcomp.mjs.auth.Erasable;
import com.mathworks.toolbox.distcomp.mjs.auth.modules.DatabaseDigestAlgorithm;
import com.mathworks.toolbox.distcomp.mjs.auth.modules.DigestChainer;
import com.mathworks.toolbox.distcomp.mjs.auth.modules.VerifyUserCredentials;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ChainedAuthenticationToken implements VerifyUserCredentials
{
    private final UserIdentity fUserIdentity;
    private final Erasable fHashedPassword;
    /**
     * Order is significant: equals and hashCode compare the lists element by element, in order.
     */
    private final List<DatabaseDigestAlgorithm> fDigestAlgorithmChain;

    public ChainedAuthenticationToken(UserIdentity userIdentity,
                                      Erasable hashedPassword,
                                      List<DatabaseDigestAlgorithm> digestAlgorithmChain)
    {
        fUserIdentity = userIdentity;
        fHashedPassword = hashedPassword.copy();
        fDigestAlgorithmChain = new ArrayList<DatabaseDigestAlgorithm>(digestAlgorithmChain);
    }

    public Erasable getHashedPassword()
    {
        // Returns the held Erasable itself, so erasing it through this reference also erases this
        // token's hash.
        return fHashedPassword;
    }

    public List<DatabaseDigestAlgorithm> getDigestAlgorithmChain()
    {
        // Read-only view; attempts to change it throw UnsupportedOperationException.
        return Collections.unmodifiableList(fDigestAlgorithmChain);
    }

    @Override
    public UserIdentity getUserIdentity()
    {
        return fUserIdentity;
    }

    @Override
    public TransferableCredentials prepare(boolean shouldEncrypt,
                                           byte[] sessionSalt,
                                           CryptoModule.Encryptor encryptionModule)
            throws CredentialCreationException
    {
        // Encryption is skipped for an empty hash even when requested. The session salt is used to
        // encrypt but, unlike EncryptedAuthenticationToken, it is not stored in the result.
        if (shouldEncrypt && fHashedPassword.get().length != 0) {
            try {
                EncryptedObject encryptedHashedBytes = encryptionModule.encryptWithSalt(fHashedPassword,
                                                                                        sessionSalt);
                return new EncryptedChainedAuthenticationToken(fUserIdentity,
                                                               encryptedHashedBytes,
                                                               fDigestAlgorithmChain,
                                                               true);
            } catch (CryptoException e) {
                throw new EncryptFailedException(fUserIdentity, e);
            }
        } else {
            return prepare();
        }
    }

    public TransferableCredentials prepare()
    {
        // This EncryptedObject holds plain bytes; the false flag tells unpack not to decrypt them.
        EncryptedObject unencryptedHashedBytes = new EncryptedObject(fHashedPassword.get());
        return new EncryptedChainedAuthenticationToken(fUserIdentity,
                                                       unencryptedHashedBytes,
                                                       fDigestAlgorithmChain,
                                                       false);
    }

    @Override
    public void erase()
    {
        fHashedPassword.erase();
    }

    @Override
    public String toString()
    {
        return "ChainedAuthenticationToken{" + fUserIdentity + "}";
    }

    @Override
    public boolean equals(final Object o)
    {
        if ((o != null) && (o instanceof ChainedAuthenticationToken)) {
            final ChainedAuthenticationToken oobject = (ChainedAuthenticationToken)o;

            // List.equals is order-sensitive, so two tokens with the same algorithms in a
            // different order are not equal.
            return fUserIdentity.equals(oobject.fUserIdentity)
                    && fHashedPassword.equals(oobject.fHashedPassword)
                    && fDigestAlgorithmChain.equals(oobject.fDigestAlgorithmChain);
        }

        return false;
    }

    @Override
    public int hashCode()
    {
        // Combines the same three fields that equals uses, with the usual multiplier of 31.
        int result = fUserIdentity.hashCode();
        result = (31 * result) + fHashedPassword.hashCode();
        result = (31 * result) + fDigestAlgorithmChain.hashCode();
        return result;
    }

    @Override
    public SaltedChainedAuthenticationToken digest(DigestChainer chainer, byte[] finalChainSalt)
    {
        return chainer.createChain(this, finalChainSalt);
    }
}
