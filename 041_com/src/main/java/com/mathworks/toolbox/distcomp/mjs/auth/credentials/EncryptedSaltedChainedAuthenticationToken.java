/*
 * Pairs an EncryptedChainedAuthenticationToken with the final chain salt so that both travel
 * together. unpack unpacks the inner token with the session salt and decryptor, then rewraps it
 * with the same final salt as a SaltedChainedAuthenticationToken. The final salt is passed on by
 * reference and is not encrypted.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.credentials;

import com.mathworks.toolbox.distcomp.mjs.auth.CryptoModule;

final class EncryptedSaltedChainedAuthenticationToken implements TransferableCredentials
{
    private static final long serialVersionUID = 1L;

    private final EncryptedChainedAuthenticationToken fEncryptedChainedAuthenticationToken;
    private final byte[] fFinalChainSalt;

    EncryptedSaltedChainedAuthenticationToken(EncryptedChainedAuthenticationToken authenticationToken,
                                              byte[] finalChainSalt)
    {
        fEncryptedChainedAuthenticationToken = authenticationToken;
        fFinalChainSalt = finalChainSalt;
    }

    @Override
    public UserIdentity getUserIdentity()
    {
        return fEncryptedChainedAuthenticationToken.getUserIdentity();
    }

    @Override
    public NontransferableCredentials unpack(byte[] sessionSalt, CryptoModule.Decryptor decryptor) throws CredentialCreationException
    {
        // Any DecryptFailedException from the inner unpack reaches the caller unchanged.
        return new SaltedChainedAuthenticationToken(fEncryptedChainedAuthenticationToken.unpack(sessionSalt, decryptor),
                                                    fFinalChainSalt);
    }

    @Override
    public String toString()
    {
        return "EncryptedSaltedChainedAuthenticationToken{" + getUserIdentity() + "}";
    }
}
