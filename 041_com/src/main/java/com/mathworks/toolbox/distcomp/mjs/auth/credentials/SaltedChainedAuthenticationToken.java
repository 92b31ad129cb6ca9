/*
 * Wraps a ChainedAuthenticationToken together with a final chain salt, the result that
 * DigestChainer.createChain returns. Identity, hashed bytes, erase and prepare all delegate to the
 * inner token. prepare wraps the inner token's transfer form, with the same salt, in an
 * EncryptedSaltedChainedAuthenticationToken, which unpacks back to this type.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.credentials;

import com.mathworks.toolbox.distcomp.mjs.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.mjs.auth.Erasable;

import java.util.Arrays;

public final class SaltedChainedAuthenticationToken implements NontransferableCredentials
{
    private final ChainedAuthenticationToken fChainedAuthenticationToken;
    private final byte[] fFinalChainSalt;

    public SaltedChainedAuthenticationToken(ChainedAuthenticationToken authenticationToken, byte[] finalChainSalt)
    {
        fChainedAuthenticationToken = authenticationToken;
        // The salt array is stored by reference, and getFinalChainSalt returns that same array, so
        // changing its contents changes this token's equals and hashCode.
        fFinalChainSalt = finalChainSalt;
    }

    public Erasable getHashedBytes()
    {
        return fChainedAuthenticationToken.getHashedPassword();
    }

    public byte[] getFinalChainSalt()
    {
        return fFinalChainSalt;
    }

    @Override
    public UserIdentity getUserIdentity()
    {
        return fChainedAuthenticationToken.getUserIdentity();
    }

    @Override
    public TransferableCredentials prepare(boolean shouldEncrypt,
                                           byte[] sessionSalt,
                                           CryptoModule.Encryptor encryptionModule)
            throws CredentialCreationException
    {
        // The cast holds because ChainedAuthenticationToken.prepare returns an
        // EncryptedChainedAuthenticationToken on both of its paths.
        return new EncryptedSaltedChainedAuthenticationToken((EncryptedChainedAuthenticationToken)
                fChainedAuthenticationToken.prepare(shouldEncrypt, sessionSalt, encryptionModule),
                                                             fFinalChainSalt);
    }

    @Override
    public void erase()
    {
        // Erases only the hash; the final chain salt is left unchanged.
        fChainedAuthenticationToken.erase();
    }

    @Override
    public boolean equals(final Object o)
    {
        if ((o != null) && (o instanceof SaltedChainedAuthenticationToken)) {
            final SaltedChainedAuthenticationToken oobject = (SaltedChainedAuthenticationToken)o;
            
            // Arrays.equals compares salt contents, not references, and treats two null salts as
            // equal.
            return fChainedAuthenticationToken.equals(oobject.fChainedAuthenticationToken)
                    && Arrays.equals(fFinalChainSalt, oobject.fFinalChainSalt);
        }
        
        return false;
    }

    @Override
    public int hashCode()
    {
        int result = fChainedAuthenticationToken.hashCode();
        result = (31 * result) + Arrays.hashCode(fFinalChainSalt);
        return result;
    }

    @Override
    public String toString()
    {
        return "SaltedChainedAuthenticationToken{" + getUserIdentity() + "}";
    }
}
