/*
 * Transfer form of ChainedAuthenticationToken: the identity, the hash bytes (encrypted or plain),
 * a flag saying which, and its own copy of the digest algorithm chain. unpack rebuilds a
 * ChainedAuthenticationToken and decrypts, with the session salt the receiver supplies, only when
 * the flag is set. No salt is stored in this object.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.credentials;

import com.mathworks.toolbox.distcomp.mjs.auth.CryptoException;
import com.mathworks.toolbox.distcomp.mjs.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.mjs.auth.EncryptedObject;
import com.mathworks.toolbox.distcomp.mjs.auth.Erasable;
import com.mathworks.toolbox.distcomp.mjs.auth.modules.DatabaseDigestAlgorithm;

import java.util.ArrayList;
import java.util.List;

final class EncryptedChainedAuthenticationToken implements TransferableCredentials
{
    private static final long serialVersionUID = 1L;

    private final UserIdentity fUserIdentity;
    private final EncryptedObject fEncryptedToken;
    private final List<DatabaseDigestAlgorithm> fDigestAlgorithmChain;

    private final boolean fEncrypted;

    EncryptedChainedAuthenticationToken(UserIdentity userIdentity, EncryptedObject encryptedToken, List<DatabaseDigestAlgorithm> digestAlgorithmChain, boolean isEncrypted)
    {
        fUserIdentity = userIdentity;
        fEncryptedToken = encryptedToken;
        // Copied into a new ArrayList here; the ChainedAuthenticationToken that unpack builds
        // copies it again.
        fDigestAlgorithmChain = new ArrayList<DatabaseDigestAlgorithm>(digestAlgorithmChain);
        fEncrypted = isEncrypted;
    }

    @Override
    public UserIdentity getUserIdentity()
    {
        return fUserIdentity;
    }

    @Override
    public ChainedAuthenticationToken unpack(byte[] sessionSalt, CryptoModule.Decryptor decryptor) throws CredentialCreationException
    {
        // Plain form: the decryptor and the salt are not used.
        if (!fEncrypted) {
            return unpack();
        }

        try {
            final Erasable unencryptedHashedBytes = decryptor.decryptWithSalt(fEncryptedToken, sessionSalt);

            return new ChainedAuthenticationToken(fUserIdentity,
                                                  unencryptedHashedBytes,
                                                  fDigestAlgorithmChain);
        } catch (CryptoException e) {
            // CryptoException becomes DecryptFailedException, tagged with the user identity.
            throw new DecryptFailedException(fUserIdentity, e);
        }
    }

    @SuppressWarnings("deprecation")
    public ChainedAuthenticationToken unpack()
    {
        // The EncryptedObject holds the plain hash bytes that ChainedAuthenticationToken.prepare()
        // put there.
        final Erasable unencryptedHashedBytes = new Erasable(fEncryptedToken.get());
        return new ChainedAuthenticationToken(fUserIdentity,
                                              unencryptedHashedBytes,
                                              fDigestAlgorithmChain);
    }

    @Override
    public String toString()
    {
        return "EncryptedChainedAuthenticationToken{" + getUserIdentity() + "}";
    }
}
