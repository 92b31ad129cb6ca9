/*
 * Transfer form for the bytes of a SerializableCredentials. One constructor takes ciphertext and
 * sets the encrypted flag; the other wraps plain bytes and clears it. unpack returns
 * SerializableCredentials, decrypting with the given salt only in the encrypted form and turning
 * CryptoException into DecryptFailedException.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.credentials;

import com.mathworks.toolbox.distcomp.mjs.auth.CryptoException;
import com.mathworks.toolbox.distcomp.mjs.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.mjs.auth.EncryptedObject;
import com.mathworks.toolbox.distcomp.mjs.auth.Erasable;

final class EncryptedSerializableCredentials implements TransferableCredentials
{
    private static final long serialVersionUID = 0L;

    private final UserIdentity fUserIdentity;
    private final EncryptedObject fEncryptedBytes;

    private final boolean fEncrypted;

    /**
     * The overload is chosen by argument type: an EncryptedObject is treated as ciphertext and an
     * Erasable as plain bytes.
     */
    EncryptedSerializableCredentials(UserIdentity userIdentity, EncryptedObject encryptedBytes)
    {
        fUserIdentity = userIdentity;
        fEncryptedBytes = encryptedBytes;
        fEncrypted = true;
    }

    EncryptedSerializableCredentials(UserIdentity userIdentity, Erasable unencryptedBytes)
    {
        fUserIdentity = userIdentity;
        fEncryptedBytes = new EncryptedObject(unencryptedBytes.get());
        fEncrypted = false;
    }

    @Override
    public UserIdentity getUserIdentity()
    {
        return fUserIdentity;
    }

    @Override
    public SerializableCredentials unpack(byte[] salt, CryptoModule.Decryptor decryptor) throws CredentialCreationException
    {
        if (!fEncrypted) {
            // Plain form ignores salt and decryptor; the bytes are rewrapped in a new Erasable.
            return new SerializableCredentials(fUserIdentity, new Erasable(fEncryptedBytes.get()));
        }

        try {
            final Erasable bytes = decryptor.decryptWithSalt(fEncryptedBytes, salt);

            return new SerializableCredentials(fUserIdentity, bytes);
        } catch (CryptoException e) {
            throw new DecryptFailedException(fUserIdentity, e);
        }
    }
}
